/*
 * Holds library-wide settings: a lazily created shared instance that carries a logger and the user
 * locale, plus a lazily created classpath file system manager that every caller shares. Both
 * static getters are synchronized on the class, so concurrent first calls still create only one
 * object.
 */
package com.lf.commons.core;

import com.lf.commons.i18n.Locale;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.util.logging.Level;
import java.util.logging.Logger;

public class CommonsSettings {

  private static CommonsSettings sharedInstance;
  private static VFSFileSystemManager vfsManagerClasspath;
  public static final transient String LOG_PREFIX = "[commons] ";

  private Logger logger;
  private Locale userLocale;

  public CommonsSettings() {
    // Logging is off until setLogger supplies another logger
    logger = Logger.getLogger(this.getClass().getName());
    logger.setLevel(Level.OFF);
  }

  public static synchronized CommonsSettings getSharedInstance() {
    if (sharedInstance == null)
      sharedInstance = new CommonsSettings();
    return sharedInstance;
  }

  /**
   * The manager that reads the classpath (res:) and what it points at (file:, jar:).
   */
  public static synchronized VFSFileSystemManager getManagerClasspath() {
    if (vfsManagerClasspath == null)
      vfsManagerClasspath = new VFSFileSystemManager();
    return vfsManagerClasspath;
  }

  public void setLogger(Logger logger) {
    // A null logger is refused before the field changes, so the previous logger stays in use.
    if (logger == null)
      throw new NullPointerException("Invalid logger");
    this.logger = logger;
    // The message goes through the new logger at CONFIG level, so it appears only if that logger
    // admits CONFIG.
    logger.log(Level.CONFIG, LOG_PREFIX + "Setting new logger with log level " + logger.getLevel());
  }

  public void setUserLocale(Locale locale) {
    // Null is accepted here and is logged as "null".
    userLocale = locale;
    logger.log(Level.CONFIG, LOG_PREFIX + "User locale " + userLocale);
  }

}
