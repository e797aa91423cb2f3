package com.lf.commons.i18n;

import java.util.Vector;

/**
 * A locale with a three-letter language (ISO 639-2) and a country, shown as language_COUNTRY.
 */
public class Locale {

  private final String language;
  private final String country;

  public Locale(String language, String country) {
    this.language = language;
    this.country = country;
  }

  public String toString() {
    return language + '_' + country;
  }

  public boolean equals(Object o) {
    return (o instanceof Locale) && toString().equals(o.toString());
  }

  public int hashCode() {
    return toString().hashCode();
  }

  /**
   * The two-letter (ISO 639-1) forms of the same locale, such as en_US for eng_US.
   */
  public static Vector<Locale> getLocaleSynonyms(Locale locale) {
    Vector<Locale> synonyms = new Vector<Locale>();
    for (String iso : java.util.Locale.getISOLanguages())
      if (!iso.equals(locale.language) && new java.util.Locale(iso).getISO3Language().equals(locale.language))
        synonyms.add(new Locale(iso, locale.country));
    return synonyms;
  }

}
