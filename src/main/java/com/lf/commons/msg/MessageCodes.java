/*
 * Maps each locale to its MessageCache and passes lookups to it, optionally running literal
 * replacements over the text it finds.
 */
package com.lf.commons.msg;

import com.lf.commons.i18n.Locale;
import com.lf.commons.lang.StringUtils;

import java.util.Hashtable;

/**
 * The message codes of one prefix, with one cache per supported locale; an unknown code or
 * locale gives null.
 */
public class MessageCodes {

  /**
   * MessageFactory fills this map with one cache per supported locale folder. A locale missing
   * from it yields null from every lookup.
   */
  protected Hashtable<Locale,MessageCache> cachesByLocale = new Hashtable<Locale,MessageCache>();

  public String getMessage(String code, Locale locale, boolean prefix) {
    MessageCache cache = cachesByLocale.get(locale);
    return (cache != null) ? cache.getMessage(code, prefix) : null;
  }

  public String getMessageReplace(String code, Locale locale, boolean prefix, String regex, String replacement) {
    return getMessageReplace(code, locale, prefix, new String[]{regex}, new String[]{replacement});
  }

  public String getMessageReplace(String code, Locale locale, boolean prefix, String[] regex, String[] replacement) {
    String message = getMessage(code, locale, prefix);
    // Replacements run in array order, each on the previous result, so a later regex can match
    // text that an earlier replacement put in. The regex and replacement arrays are paired by
    // index, and a null message skips the loop.
    for (int i = 0; (message != null) && (i < regex.length); i++)
      message = StringUtils.safeReplaceAll(message, regex[i], replacement[i]);
    return message;
  }

}
