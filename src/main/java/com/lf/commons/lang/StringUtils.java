package com.lf.commons.lang;

import java.util.regex.Matcher;

public class StringUtils {

  /**
   * Replaces every match of the regex by the replacement taken literally, so '$' and '\' in it
   * are kept as they are.
   */
  public static String safeReplaceAll(String text, String regex, String replacement) {
    return text.replaceAll(regex, Matcher.quoteReplacement(replacement));
  }

}
