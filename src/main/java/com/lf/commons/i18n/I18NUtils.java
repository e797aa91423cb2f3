package com.lf.commons.i18n;

import com.lf.commons.core.CommonsSettings;

import java.lang.reflect.Constructor;
import java.util.Enumeration;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.FileType;
import org.apache.commons.vfs2.provider.res.ResourceFileSystemConfigBuilder;

/**
 * The texts of an i18n base (a package) live in one classpath folder per locale, named like
 * eng_US, read through the classpath manager with the class loader of the referring object.
 */
public class I18NUtils {

  public static FileObject getLocalizationVFS(String base, Locale locale, Object ref) throws FileSystemException {
    return resolve(base.replace('.', '/') + '/' + locale, ref);
  }

  private static FileObject resolve(String path, Object ref) throws FileSystemException {
    FileSystemOptions options = new FileSystemOptions();
    ResourceFileSystemConfigBuilder.getInstance().setClassLoader(options, ref.getClass().getClassLoader());
    return CommonsSettings.getManagerClasspath().resolveFile("res:" + path, options);
  }

  /**
   * The locales with a folder under the base, followed by their synonyms when asked; empty when
   * the base has no folder.
   */
  public static Vector<Locale> getSupportedLocales(String base, Object ref, boolean synonyms) {
    Vector<Locale> locales = new Vector<Locale>();
    try {
      for (FileObject child : resolve(base.replace('.', '/'), ref).getChildren()) {
        String[] name = child.getName().getBaseName().split("_");
        if ((child.getType() == FileType.FOLDER) && (name.length == 2))
          locales.add(new Locale(name[0], name[1]));
      }
    } catch (FileSystemException e) {
      return locales;
    }
    if (synonyms)
      for (Locale locale : new Vector<Locale>(locales))
        locales.addAll(Locale.getLocaleSynonyms(locale));
    return locales;
  }

  static Vector<Localize.Variable> getLocalizationVariables(Class clazz) {
    Vector<Localize.Variable> variables = new Vector<Localize.Variable>();
    for (Constructor constructor : clazz.getDeclaredConstructors()) {
      Localize localize = (Localize) constructor.getAnnotation(Localize.class);
      if (localize != null)
        for (Localize.Variable variable : localize.value())
          variables.add(variable);
    }
    return variables;
  }

  /**
   * The default text that the class gives the variable with @Localize, or null.
   */
  public static String getLocalizationValue(Class clazz, String variable) {
    for (Localize.Variable v : getLocalizationVariables(clazz))
      if (v.name().equals(variable))
        return v.value();
    return null;
  }

  /**
   * The first of the request's accepted locales that is supported, else the fallback.
   */
  public static Locale getBestLocaleWeb(HttpServletRequest request, Vector<Locale> locales, Locale fallback) {
    for (Enumeration<java.util.Locale> e = request.getLocales(); e.hasMoreElements();) {
      java.util.Locale next = e.nextElement();
      Locale locale = new Locale(next.getLanguage(), next.getCountry());
      if (locales.contains(locale))
        return locale;
    }
    return fallback;
  }

}
