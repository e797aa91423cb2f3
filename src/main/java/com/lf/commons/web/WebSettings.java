/*
 * Loads general properties from the classpath resource /commons.properties and per-locale web
 * texts from webtexts.conf under the localization folder of the com.lf.commons.core.i18n base.
 * getSharedInstance hands out a lazily built shared instance, and getLogFile reads WEB_LOG_FILE
 * from the loaded properties.
 */
package com.lf.commons.web;

import com.lf.commons.i18n.I18NConfiguration;
import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;
import com.lf.commons.web.responder.DateResponder;
import com.lf.commons.web.responder.PingResponder;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import org.apache.commons.vfs2.FileObject;

public class WebSettings {

  private static WebSettings sharedInstance;

  private Properties config = new Properties();
  private PingResponder pingResponder = new PingResponder();
  private DateResponder dateResponder = new DateResponder();

  private String i18nBase;
  private Hashtable<Locale,I18NConfiguration> i18nTexts;
  private Vector<Locale> localesWithSynonyms;
  private Vector<Locale> localesWithoutSynonyms;
  private Locale logLocale = new Locale("eng", "US");

  /**
   * Load failures are swallowed, so construction does not fail on a missing resource; missing
   * properties make getLogFile return null.
   */
  public WebSettings() {
    // Load configuration
    try {
      URL target = WebSettings.class.getResource("/commons.properties");
      InputStream istream = target.openStream();
      config.load(istream);
      istream.close();
    } catch (Exception e) {
      // Do not bother with any errors...
    }
    // Load multilingual web texts for each supported locale
    try {
      i18nBase = "com.lf.commons.core.i18n";
      // Locales are fetched both with and without synonyms, but texts are read only for the list
      // without them.
      localesWithSynonyms = I18NUtils.getSupportedLocales(i18nBase, this, true);
      localesWithoutSynonyms = I18NUtils.getSupportedLocales(i18nBase, this, false);
      i18nTexts = new Hashtable<Locale,I18NConfiguration>(1);
      for (Locale locale : localesWithoutSynonyms) {
        I18NConfiguration i18nconfig = new I18NConfiguration();
        String target = "webtexts.conf";
        try {
          FileObject path = I18NUtils.getLocalizationVFS(i18nBase, locale, this);
          InputStream stream = path.getChild(target).getContent().getInputStream();
          i18nconfig.read(stream);
          stream.close();
        } catch (Exception e) {
          // The stack trace is printed, but the locale still gets an entry holding an empty or
          // partial configuration.
          e.printStackTrace();
        }
        i18nTexts.put(locale, i18nconfig);
      }
    } catch (Exception e) {
      // Do not bother with any errors...
    }
  }

  protected void finalize() throws Throwable {
    super.finalize();
    if (config != null)
      config.clear();
    if (i18nTexts != null)
      i18nTexts.clear();
    if (localesWithSynonyms != null)
      localesWithSynonyms.removeAllElements();
    if (localesWithoutSynonyms != null)
      localesWithoutSynonyms.removeAllElements();
  }

  public String getLogFile() {
    return config.getProperty("WEB_LOG_FILE");
  }

  /**
   * Synchronized so that concurrent first calls build a single instance; the public constructor
   * still allows separate ones.
   */
  public static synchronized WebSettings getSharedInstance() {
    if (sharedInstance == null)
      sharedInstance = new WebSettings();
    return sharedInstance;
  }

}
