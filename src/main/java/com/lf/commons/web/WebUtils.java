/*
 * Detects Tomcat by checking whether the catalina.home system property is set.
 */
package com.lf.commons.web;

public class WebUtils {

  public static boolean isTomcatJVM() {
  return (System.getProperty("catalina.home") != null);
  }

}
