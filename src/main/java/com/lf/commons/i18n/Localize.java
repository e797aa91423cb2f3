package com.lf.commons.i18n;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Default (English) texts of a class, given on its constructor.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.CONSTRUCTOR)
public @interface Localize {

  Variable[] value();

  @Retention(RetentionPolicy.RUNTIME)
  @Target({})
  @interface Variable {
    String name();
    String value();
  }

}
