package com.lf.commons.i18n;

import com.lf.commons.config.Configuration;

import java.lang.reflect.Field;

/**
 * Texts keyed fully.qualified.Class:VARIABLE. Depth counts the classes up the hierarchy, 1 being
 * the class itself.
 */
public class I18NConfiguration extends Configuration {

  /**
   * Sets each String field that a class declares, named like one of its variables, to its text.
   */
  public void localize(Object target, Class clazz, int depth) {
    for (Class c = clazz; (c != null) && (depth-- > 0); c = c.getSuperclass())
      for (Localize.Variable variable : I18NUtils.getLocalizationVariables(c)) {
        try {
          Field field = c.getDeclaredField(variable.name());
          if (field.getType() != String.class)
            continue;
          String key = c.getName() + ':' + variable.name();
          field.setAccessible(true);
          field.set(target, contains(key) ? cache.get(key) : variable.value());
        } catch (Exception e) {
          // No such field
        }
      }
  }

  /**
   * Adds the default texts of the target's class not held yet, and returns how many were added.
   */
  public int extractLocalization(Object target, int depth) {
    int added = 0;
    for (Class c = target.getClass(); (c != null) && (depth-- > 0); c = c.getSuperclass())
      for (Localize.Variable variable : I18NUtils.getLocalizationVariables(c))
        if (cache.putIfAbsent(c.getName() + ':' + variable.name(), variable.value()) == null)
          added++;
    return added;
  }

}
