/*
 * Checks the shared settings against the bundled resources. It covers user locale handling,
 * localized texts with literal replacements, release notes, message codes and their pages, the
 * network manager's schemes, and VFSLib's refusal of blank schemes.
 */
package com.lf.vfslib.core;

import static org.junit.Assert.*;

import com.lf.commons.core.CommonsSettings;
import com.lf.commons.i18n.Locale;
import com.lf.commons.i18n.Localize;
import com.lf.commons.msg.MessageCache;
import com.lf.commons.msg.MessageCodes;
import com.lf.vfslib.VFSLib;
import com.lf.vfslib.net.VFSFileSystemManager;
import com.lf.vfslib.web.servlet.IndexServlet;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

public class VFSLibSettingsTest {

  /**
   * The expected default user locale, in the three-letter language form.
   */
  private final Locale eng = new Locale("eng", "US");

  @Localize({@Localize.Variable(name = "GREETING", value = "Hello %name%")})
  public VFSLibSettingsTest() {
  }

  @Test
  public void localesAndTexts() {
    VFSLibSettings settings = VFSLibSettings.getSharedInstance();
    assertEquals(eng, settings.getUserLocale());
    // Setting the two-letter form is expected to store its three-letter synonym.
    settings.setUserLocale(new Locale("en", "US"));
    assertEquals("eng_US", settings.getUserLocale().toString());
    // Setting fra_FR must throw IllegalArgumentException.
    assertThrows(IllegalArgumentException.class, () -> settings.setUserLocale(new Locale("fra", "FR")));
    assertEquals("Service start", VFSLibSettings.getUserText(IndexServlet.class, "SERVICE_START"));
    // The replacement "$1" must come back literally, not as a regex group reference.
    assertEquals("Hello $1", VFSLibSettings.getUserText(VFSLibSettingsTest.class, "GREETING", new String[]{"%name%"}, new String[]{"$1"}));
    assertNotNull(settings.getReleaseNotes().getProperty("1.0"));
  }

  @Test
  public void messageCodes() throws Exception {
    MessageCodes codes = VFSLibSettings.getSharedInstance().getMessageCodes();
    String text = codes.getMessage("VFSLIB-0013", eng, false);
    // With the prefix flag, the same text is expected to gain the code and ": " in front.
    assertEquals("VFSLIB-0013: " + text, codes.getMessage("VFSLIB-0013", eng, true));
    // The parentheses only form a regex group; the whole match is still replaced.
    assertEquals("The texts file texts.conf could not be read", codes.getMessageReplace("0001", eng, false, "(%file%)", "texts.conf"));
    // An unknown code gives null rather than an exception.
    assertNull(codes.getMessage("VFSLIB-0099", eng, true));
    // Plain and hyphenated codes of one number are looked up in the same page
    Path folder = Files.createTempDirectory("codes");
    Files.write(folder.resolve("0100.conf"), "T-0150=found".getBytes());
    // The cache reads straight from the temporary folder, since the classpath manager also
    // resolves file: URIs.
    MessageCache cache = new MessageCache(eng, "T", CommonsSettings.getManagerClasspath().resolveFile(folder.toUri().toString()));
    assertEquals("found", cache.getMessage("T-0150", false));
    // The page is named 0100.conf, yet code 150, given without prefix or zeros, must resolve like
    // T-0150.
    assertEquals("found", cache.getMessage("150", false));
  }

  @Test
  public void networkManagerSchemes() {
    VFSFileSystemManager manager = VFSLibSettings.getManagerNetwork();
    // The network manager must lack the in-memory, classpath, temporary and archive schemes while
    // keeping ftp, http, sftp and file.
    for (String scheme : new String[]{"ram", "res", "tmp", "zip", "tgz", "jar"})
      assertFalse(scheme, manager.hasProvider(scheme));
    for (String scheme : new String[]{"ftp", "http", "sftp", "file"})
      assertTrue(scheme, manager.hasProvider(scheme));
  }

  @Test
  public void blankSchemesRefused() {
    VFSLib lib = VFSLib.getSharedInstance();
    assertRefused("VFSLIB-0013", () -> lib.setSchemeDropbox(" "));
    assertRefused("VFSLIB-0018", () -> lib.setSchemeGoogleDrive(""));
    assertRefused("VFSLIB-0022", () -> lib.setSchemeAmazonS3("\t"));
  }

  private void assertRefused(String code, ThrowingRunnable call) {
    String message = assertThrows(IllegalArgumentException.class, call).getMessage();
    // Each message must start with its code and ": " and end with the blank-scheme wording.
    assertTrue(message, message.matches(code + ": .*scheme must not be blank"));
  }

}
