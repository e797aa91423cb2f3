/*
 * Wraps construction by class name and invocation of public methods so that any exception
 * collapses to a null result. This covers failed lookups, access errors and exceptions thrown
 * inside the constructor or method.
 */
package com.lf.commons.lang;

/**
 * Reflective construction and invocation; a failure returns null, printing the cause unless
 * silent. Null parameter types mean no parameters.
 */
public class ReflectionUtils {

  public static Object newInstance(boolean silent, String className, Class[] types, Object... args) {
    try {
      // getConstructor finds only public constructors whose parameter types match exactly.
      return Class.forName(className).getConstructor((types != null) ? types : new Class[0]).newInstance(args);
    } catch (Exception e) {
      if (!silent)
        e.printStackTrace();
      return null;
    }
  }

  public static Object newInstance(String className, boolean silent, String[] typeNames, Object... args) {
    // Each type name is resolved before the class itself, so one unknown name returns null without
    // trying any constructor.
    Class[] types = new Class[(typeNames != null) ? typeNames.length : 0];
    try {
      for (int i = 0; i < types.length; i++)
        types[i] = Class.forName(typeNames[i]);
    } catch (Exception e) {
      if (!silent)
        e.printStackTrace();
      return null;
    }
    return newInstance(silent, className, types, args);
  }

  public static Object invoke(boolean silent, Object target, String method, Class[] types, Object... args) {
    try {
      // The method is looked up on the target's runtime class and must be public. A void method
      // returns null, which cannot be told apart from a failure.
      return target.getClass().getMethod(method, (types != null) ? types : new Class[0]).invoke(target, args);
    } catch (Exception e) {
      if (!silent)
        e.printStackTrace();
      return null;
    }
  }

}
