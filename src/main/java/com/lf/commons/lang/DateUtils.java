package com.lf.commons.lang;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Properties;

public class DateUtils {

  /**
   * Retrieves the date from the properties based on stored date representation (pattern and locale)
   * @param props Deployment properties
   * @return Date or null if descriptor date does not exist or the format is invalid
   */
  public static Date getDescriptorDate(Properties props) {
    String date = props.getProperty("DATE");
    String pattern = props.getProperty("DATE_PATTERN");
    String locale = props.getProperty("DATE_LOCALE");
    return getDate(date,pattern,locale);
  }

  /**
   * Returns null instead of throwing when any argument is null, the pattern is invalid or the text
   * does not parse.
   */
  public static Date getDate(String date, String pattern, String locale) {
    try {
      SimpleDateFormat formatter = new SimpleDateFormat(pattern, new Locale(locale));
      // Parsing starts at index 0 and ignores any text after a matched date.
      return formatter.parse(date, new ParsePosition(0));
    } catch (Exception e) {
      return null;
    }
  }

}
