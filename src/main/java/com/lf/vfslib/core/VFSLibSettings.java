package com.lf.vfslib.core;

import com.lf.commons.core.CommonsSettings;
import com.lf.commons.dialog.ReleaseNotes;
import com.lf.commons.i18n.I18NConfiguration;
import com.lf.commons.i18n.I18NUtils;
import com.lf.commons.i18n.Locale;
import com.lf.commons.lang.DeployProps;
import com.lf.commons.lang.StringUtils;
import com.lf.commons.msg.MessageCodes;
import com.lf.commons.msg.MessageFactory;
import com.lf.commons.web.WebUtils;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.resource.ResourceLocator;

import java.beans.Beans;
import java.io.InputStream;
import java.net.URL;
import java.util.Date;
import java.util.Iterator;
import java.util.Properties;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.vfs2.FileObject;

public class VFSLibSettings
{
	protected static VFSLibSettings sharedInstance;
	protected static VFSFileSystemManager vfsManagerNetwork;
	public static final String MSG_PREFIX = "VFSLIB";
	public static final String LOG_PREFIX = "[vfslib] ";
	//
	private String i18nBase;
	private MessageCodes mcodes;
	private Logger logger;
	private Locale userLocale;
	private Locale logLocale;
	private I18NConfiguration i18nTexts;
	private I18NConfiguration englishTexts;
	private DeployProps version;
	private FileObject i18nReleaseNotes;
	private Date start;
	private Properties config = new Properties();

	public VFSLibSettings()
	{
		super();
		// Only the first instance becomes the shared one. Later direct constructions build
		// separate objects that getSharedInstance never returns.
		if (sharedInstance == null)
		{
			sharedInstance = this;
		}
		start = new Date();
		// vfslib.properties is read only under Tomcat. Elsewhere config stays empty and the
		// deployment getters return null.
		if (WebUtils.isTomcatJVM())
		{
			this.loadProperties();
		}
		// This system property affects the whole JVM and routes every commons-logging user to
		// NoOpLog.
		System.setProperty("org.apache.commons.logging.Log", "org.apache.commons.logging.impl.NoOpLog"); //$NON-NLS-1$ //$NON-NLS-2$
		logLocale = new Locale("eng", "US");
		version = new DeployProps(ResourceLocator.class.getResourceAsStream("deploy.properties"));
		// Logging is off until setLogger supplies another logger, so check() and the log helpers
		// print nothing by default.
		logger = Logger.getLogger(this.getClass().getName());
		logger.setLevel(Level.OFF);
		i18nBase = "com.lf.vfslib.core.i18n";
		try
		{
			// i18nBase must be assigned first, because message codes and locale texts are both
			// resolved from it. If creation fails, mcodes stays null.
			mcodes = MessageFactory.createMessageCodes(VFSLibSettings.MSG_PREFIX, i18nBase, this);
		} catch (Exception E)
		{
		}
		try
		{
			this.setUserLocale(new Locale("eng", "US"));
		} catch (Exception E)
		{
			E.printStackTrace();
		}
	}

	/**
	 * Clears the loaded properties and user texts. The English texts and the static shared
	 * instance are left as they are.
	 */
	@Override
	protected void finalize() throws Throwable
	{
		super.finalize();
		if (config != null)
		{
			config.clear();
		}
		if (i18nTexts != null)
		{
			i18nTexts.clear();
		}
	}

	/**
	 * The manager is created once, on first call. Synchronization keeps concurrent first callers
	 * on one instance. Each listed scheme is passed to removeOperationProvider only at creation.
	 */
	public synchronized static VFSFileSystemManager getManagerNetwork()
	{
		if (vfsManagerNetwork == null)
		{
			vfsManagerNetwork = new VFSFileSystemManager();
			String[] ignore = new String[]{"ram", "res", "tmp", "ear", "jar", "par", "sar", "war", "ejb3", "bz2", "gz",
					"tar", "tbz2", "tgz", "zip",};
			for (String s : ignore)
			{
				vfsManagerNetwork.removeOperationProvider(s);
			}
		}
		return vfsManagerNetwork;
	}

	/**
	 * Reports through the current logger, so results are visible only after setLogger.
	 */
	public void check()
	{
		if (i18nBase != null)
		{
			logger.log(Level.CONFIG, LOG_PREFIX + "Internationalization path is present");
		} else
		{
			logger.log(Level.SEVERE, MSG_PREFIX + "-0005: Internationalization path could not be found");
		}
		String test = mcodes.getMessage("0000", logLocale, true);
		if (test != null)
		{
			logger.log(Level.CONFIG, LOG_PREFIX + "Message codes successfully loaded");
		} else
		{
			logger.log(Level.SEVERE, MSG_PREFIX + "-0002: Message codes not available");
		}
		if (version.getVersion() != null)
		{
			logger.log(Level.CONFIG, LOG_PREFIX + "Build properties successfully loaded");
		} else
		{
			logger.log(Level.SEVERE, MSG_PREFIX + "-0003: Build properties not available");
		}
	}

	public String getI18NBase()
	{
		return i18nBase;
	}

	public I18NConfiguration getI18NTexts()
	{
		return i18nTexts;
	}

	/**
	 * English texts are loaded lazily from logLocale. A failed read is swallowed and the empty
	 * configuration is still cached, so the file is never read again.
	 */
	public synchronized I18NConfiguration getEnglishTexts()
	{
		String target;
		FileObject path;
		InputStream stream;
		if (englishTexts == null)
		{
			englishTexts = new I18NConfiguration();
			target = "texts.conf";
			try
			{
				path = I18NUtils.getLocalizationVFS(i18nBase, logLocale, this);
				stream = path.getChild(target).getContent().getInputStream();
				try (stream)
				{
					englishTexts.read(stream);
				}
			} catch (Exception E)
			{
			}
			if (englishTexts.getCache().isEmpty())
			{
				logger.log(Level.WARNING,
						LOG_PREFIX + mcodes.getMessageReplace("0001", logLocale, true, "(%file%)", target));
			}
		}
		return englishTexts;
	}

	/**
	 * At design time nothing is localized, so tools can instantiate components without loaded
	 * texts.
	 */
	public static void localize(Object target, Class targetclazz)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		if (Beans.isDesignTime())
		{
			return;
		} else
		{
			settings.getI18NTexts().localize(target, targetclazz, 1);
		}
	}

	/**
	 * Returns 0 at design time without touching the texts.
	 */
	public static int extractLocalization(Object target)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		if (Beans.isDesignTime())
		{
			return 0;
		} else
		{
			return settings.getI18NTexts().extractLocalization(target, 1);
		}
	}

	public MessageCodes getMessageCodes()
	{
		return mcodes;
	}

	public Logger getLogger()
	{
		return logger;
	}

	/**
	 * A null logger is rejected. The logger is also handed to CommonsSettings, so both libraries
	 * write to the same logger.
	 */
	public void setLogger(Logger logger)
	{
		if (logger != null)
		{
			this.logger = logger;
			this.logger.log(Level.CONFIG, LOG_PREFIX + "Setting new logger with log level " + logger.getLevel());
			CommonsSettings.getSharedInstance().setLogger(logger);
		} else
		{
			throw new NullPointerException("Invalid logger");
		}
	}

	public Locale getUserLocale()
	{
		return userLocale;
	}

	/**
	 * The locale must appear in the list that includes synonyms, or IllegalArgumentException is
	 * thrown. A synonym is then replaced by the first canonical locale whose synonym list contains
	 * it. Asking for the current locale returns without reloading anything.
	 */
	public void setUserLocale(Locale locale) throws IllegalArgumentException
	{
		Vector<Locale> locales;
		locales = this.getSupportedLocales(true);
		if (!locales.contains(locale))
		{
			throw new IllegalArgumentException("Unsupported locale " + locale);
		}
		locales = this.getSupportedLocales(false);
		if (!locales.contains(locale))
		{
			for (Locale l : locales)
			{
				Vector<Locale> syn = Locale.getLocaleSynonyms(l);
				if (syn.contains(locale))
				{
					locale = l;
					break;
				}
			}
		}
		if (locale.equals(userLocale))
		{
			// Save resources once locale has been initialized
			return;
		}
		// The texts are read into a new configuration that replaces i18nTexts only once loaded, so
		// a failed load keeps the previous locale and its texts.
		if (i18nTexts == null)
		{
			i18nTexts = new I18NConfiguration();
		}
		I18NConfiguration texts = new I18NConfiguration();
		String target;
		FileObject path;
		InputStream stream;
		target = "texts.conf";
		try
		{
			path = I18NUtils.getLocalizationVFS(i18nBase, locale, this);
			stream = path.getChild(target).getContent().getInputStream();
			try (stream)
			{
				texts.read(stream);
			}
		} catch (Exception E)
		{
		}
		if (texts.getCache().isEmpty())
		{
			logger.log(Level.WARNING, LOG_PREFIX + mcodes.getMessageReplace("0001", logLocale, true, "(%file%)", target));
			// The exception reaches the constructor, which only prints it. userLocale is left
			// unset there.
			throw new IllegalArgumentException("No texts for locale " + locale);
		} else
		{
			logger.log(Level.CONFIG, LOG_PREFIX + "Loaded internationalized texts " + target);
			i18nTexts = texts;
			userLocale = locale;
		}
		target = "release_notes.xml";
		try
		{
			path = I18NUtils.getLocalizationVFS(i18nBase, locale, this);
			// If this lookup throws, the FileObject from an earlier locale is kept, and no warning
			// is logged for it.
			i18nReleaseNotes = path.getChild(target);
		} catch (Exception E)
		{
		}
		if (i18nReleaseNotes == null)
		{
			logger.log(Level.WARNING, LOG_PREFIX + mcodes.getMessageReplace("0026", logLocale, true, "(%file%)", target));
		}
		// CommonsSettings receives the resolved canonical locale, and only after the texts loaded.
		CommonsSettings.getSharedInstance().setUserLocale(userLocale);
	}

	public Vector<Locale> getSupportedLocales(boolean synonyms)
	{
		return I18NUtils.getSupportedLocales(i18nBase, this, synonyms);
	}

	public Locale getLogLocale()
	{
		return logLocale;
	}

	public DeployProps getDeployProps()
	{
		return version;
	}

	/**
	 * Lazily creates the shared instance unless a constructor call already registered one.
	 */
	public synchronized static VFSLibSettings getSharedInstance()
	{
		if (sharedInstance == null)
		{
			sharedInstance = new VFSLibSettings();
		}
		return sharedInstance;
	}

	public static void log(Level level, String message)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		settings.getLogger().log(level, LOG_PREFIX + message);
	}

	public static void logMessage(Level level, String message)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		settings.getLogger().log(level, LOG_PREFIX + message);
	}

	/**
	 * Unlike log(), these code-based helpers add no LOG_PREFIX. The text comes from the message
	 * codes in the log locale.
	 */
	public static void logMessage(String code, Level level)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		String message = settings.getMessageCodes().getMessage(code, settings.getLogLocale(), true);
		settings.getLogger().log(level, message);
	}

	public static void logMessage(String code, Level level, String regex, String replacement)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		String message = settings.getMessageCodes().getMessageReplace(code, settings.getLogLocale(), true, regex, replacement);
		settings.getLogger().log(level, message);
	}

	public static void logMessage(String code, Level level, String[] regex, String[] replacement)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		String message = settings.getMessageCodes().getMessageReplace(code, settings.getLogLocale(), true, regex, replacement);
		settings.getLogger().log(level, message);
	}

	public static String getUserMessage(String code)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		return settings.getMessageCodes().getMessage(code, settings.getUserLocale(), true);
	}

	public static String getEnglishMessage(String code)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		return settings.getMessageCodes().getMessage(code, settings.getLogLocale(), true);
	}

	public static String getUserMessage(String code, boolean prefix)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		return settings.getMessageCodes().getMessage(code, settings.getUserLocale(), prefix);
	}

	public static String getUserMessage(String code, String[] regex, String[] replacement, boolean prefix)
	{
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		return settings.getMessageCodes().getMessageReplace(code, settings.getUserLocale(), prefix, regex, replacement);
	}

	/**
	 * User internationalized texts are accessed for those texts involved in the User Interface Localization
	 * process. Texts are looked up in the texts loaded for the user locale, falling back to the localization
	 * value of the class when the lookup fails.
	 *
	 * @param clazz    Class target
	 * @param variable Variable name
	 * @return Text value of `variable' or the full variable name (class:variable) if text cannot be found.
	 */
	public static String getUserText(Class clazz, String variable)
	{
		VFSLibSettings settings;
		String value = null;
		String fullvariable = null;
		try
		{
			settings = VFSLibSettings.getSharedInstance();
			fullvariable = clazz.getName() + ':' + variable;
			value = (String) settings.getI18NTexts().getObject(fullvariable, String.class);
		} catch (Exception E)
		{
			try
			{
				value = I18NUtils.getLocalizationValue(clazz, variable);
			} catch (Exception Ex)
			{
			}
		}
		// The key itself is returned when nothing was found.
		return value != null ? value : fullvariable;
	}

	/**
	 * English internationalized texts are referenced for those texts requiring a static reference.
	 * Texts are looked up in the English texts, falling back to the localization value of the class
	 * when the lookup fails.
	 *
	 * @param clazz    Class target
	 * @param variable Variable name
	 * @return Text value of `variable' or the full variable name (class:variable) if text cannot be found.
	 */
	public static String getEnglishText(Class clazz, String variable)
	{
		String value = null;
		String fullvariable = null;
		VFSLibSettings settings = VFSLibSettings.getSharedInstance();
		try
		{
			fullvariable = clazz.getName() + ':' + variable;
			value = (String) settings.getEnglishTexts().getObject(fullvariable, String.class);
		} catch (Exception E)
		{
			try
			{
				value = I18NUtils.getLocalizationValue(clazz, variable);
			} catch (Exception Ex)
			{
			}
		}
		return value != null ? value : fullvariable;
	}

	/**
	 * English internationalized texts are referenced for those texts requiring a static reference in a way that
	 * those variables referenced on the target by the `variable' argument are replaced by the string values
	 * array provided. If indexed variables are missing on the text to be processed, no substitution operation is performed.
	 *
	 * @param clazz       Class target
	 * @param variable    Variable name
	 * @param regex       Callback variable array
	 * @param replacement Replacement array
	 * @return Text value with variables replaced
	 */
	public static String getEnglishText(Class clazz, String variable, String[] regex, String[] replacement)
	{
		try
		{
			String value = VFSLibSettings.getEnglishText(clazz, variable);
			if (value == null)
			{
				return variable;
			} else
			{
				// regex and replacement are paired by index. A shorter replacement array or a null
				// array is caught, and the bare variable name is returned instead of the text.
				for (int i = 0; i < regex.length; i++)
				{
					value = StringUtils.safeReplaceAll(value, regex[i], replacement[i]);
				}
				return value;
			}
		} catch (Exception E)
		{
			return variable;
		}
	}

	/**
	 * Similar to {@link #getEnglishText(Class, String)}, but in this case the text returned by this method
	 * is already localized based on the value set in the <em>locale</em> user property
	 *
	 * @param clazz       Class target
	 * @param variable    Variable name
	 * @param regex       Callback variable array
	 * @param replacement Replacement array
	 * @return Text value with variables replaced, or `variable' if there is no value available
	 * @see #getEnglishText(Class, String, String[], String[])
	 */
	public static String getUserText(Class clazz, String variable, String[] regex, String[] replacement)
	{
		String value;
		try
		{
			value = VFSLibSettings.getUserText(clazz, variable);
			if (value == null)
			{
				return variable;
			} else
			{
				// Same pairing rule as the English variant. Any failure returns the bare variable
				// name.
				for (int i = 0; i < regex.length; i++)
				{
					value = StringUtils.safeReplaceAll(value, regex[i], replacement[i]);
				}
				return value;
			}
		} catch (Exception E)
		{
			return variable;
		}
	}

	public Date getStartDate()
	{
		return start;
	}

	public FileObject getReleaseNotesURL()
	{
		return i18nReleaseNotes;
	}

	/**
	 * A ReleaseNotes object is returned even when reading fails, for example when no notes file
	 * was located. In that case it holds only what was read before the failure.
	 */
	public ReleaseNotes getReleaseNotes()
	{
		ReleaseNotes notes = null;
		try
		{
			notes = new ReleaseNotes();
			InputStream istream = i18nReleaseNotes.getContent().getInputStream();
			try (istream)
			{
				notes.read(istream);
			}
		} catch (Exception E)
		{
		}
		return notes;
	}

	public String getDeploymentRoot()
	{
		return config.getProperty("WEB_DEPLOYMENT_ROOT");
	}

	public String getDeploymentDescriptor()
	{
		return config.getProperty("WEB_DEPLOYMENT_DESCRIPTOR");
	}

	public String getXMLEncoding()
	{
		return config.getProperty("WEB_XML_ENCODING");
	}

	public String getLogDateFormat()
	{
		return config.getProperty("WEB_LOG_DATE_FORMAT");
	}

	public String getLogPrefix()
	{
		return config.getProperty("WEB_LOG_PREFIX");
	}

	public String getBaseURL()
	{
		return config.getProperty("WEB_BASE_URL");
	}

	/**
	 * A missing resource surfaces as an exception and yields false. The constructor ignores this
	 * result.
	 */
	private boolean loadProperties()
	{
		URL target;
		boolean success = true;
		try
		{
			target = VFSLibSettings.class.getResource("/vfslib.properties");
			InputStream istream = target.openStream();
			try (istream)
			{
				config.load(istream);
			}
		} catch (Exception E)
		{
			success = false;
			if (WebUtils.isTomcatJVM())
			{
				E.printStackTrace();
			}
		}
		return success;
	}
}
