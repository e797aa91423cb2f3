/*
 * Starts the web application in an embedded Tomcat on a free port, fetches its index page over
 * HTTP, and checks the version heading and the configured base URL and log file shown there, and
 * that the text null appears nowhere.
 */
package com.lf.vfslib.web.servlet;

import static org.junit.Assert.*;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.startup.Tomcat;
import org.junit.Test;

public class IndexServletTest {

  @Test
  public void servesIndexPage() throws Exception {
    // The web application of src/main/webapp, as its web.xml maps it, in an embedded Tomcat
    Tomcat tomcat = new Tomcat();
    tomcat.setBaseDir(Files.createTempDirectory("tomcat").toString());
    tomcat.setPort(0);
    tomcat.getConnector();
    // Without Tomcat's default web.xml, only the application's own mappings can answer the
    // request.
    tomcat.setAddDefaultWebXmlToWebapp(false);
    tomcat.addWebapp("/vfslib", new java.io.File("src/main/webapp").getAbsolutePath());
    tomcat.start();
    // Port 0 was only a request; getLocalPort gives the port actually bound.
    try (InputStream in = new URL("http://localhost:" + tomcat.getConnector().getLocalPort() + "/vfslib/").openStream()) {
      String page = new String(in.readAllBytes(), StandardCharsets.UTF_8);
      assertTrue(page, page.contains("<h2>VFSLib Web Service 1.0 Build 1 (2026-12-17)</h2>"));
      assertTrue(page, page.contains("<b>Base URL</b></td><td>&nbsp;&nbsp;</td><td colspan=\"5\" nowrap>http://localhost:8080/vfslib/<"));
      assertTrue(page, page.contains("nowrap>logs/vfslib.log<"));
      assertFalse(page, page.contains("null"));
    } finally {
      tomcat.stop();
      tomcat.destroy();
    }
  }

}
