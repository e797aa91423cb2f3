/*
 * Registers Dropbox, Google Drive and Amazon S3 file providers with a Commons VFS
 * DefaultFileSystemManager under configurable scheme names. Each addProvider method first confirms
 * that the service's client classes are on the classpath, then builds the provider and registers
 * it under the current scheme. The convenience overloads create the client objects by reflection,
 * so no service type appears in their signatures. On a missing library or a failed registration,
 * the method logs a warning, prints a user message to standard error and returns null instead of
 * throwing. Scheme setters only affect providers added after them, because the scheme is read at
 * registration time.
 */
package com.lf.vfslib;

import com.lf.commons.i18n.Localize;
import com.lf.commons.lang.ReflectionUtils;
import com.lf.vfslib.core.VFSLibSettings;
import com.lf.vfslib.dropbox.DbxFileProvider;
import com.lf.vfslib.gdrive.GDriveFileProvider;
import com.lf.vfslib.s3.S3FileProvider;

import java.util.Arrays;
import java.util.logging.Level;

import org.apache.commons.vfs2.impl.DefaultFileSystemManager;

/**
 * Optional VFS functionalities additional to those provided by default.
 */
public final class VFSLib {

  /**
   * Created lazily by getSharedInstance; the public constructor allows independent instances with
   * their own scheme names.
   */
  private static VFSLib sharedInstance = null;

  /**
   * Default scheme names; each addProvider call uses the value held at the moment it runs.
   */
  private String schemeDropbox = "dropbox";
  private String schemeGoogleDrive = "gdrive";
  private String schemeAmazonS3 = "s3";

  /**
   * Declares localizable text variables with default English values; %days% and %timeout% are
   * placeholders inside the texts.
   */
  @Localize({@Localize.Variable(name = "TRIAL_HINT_CLI_SINGLE", value = "You are using an evaluation license (1 day left).\\nIf you find this software useful, please obtain a commercial license.\\nThis message disappears automatically after %timeout% seconds."),
      @Localize.Variable(name = "TRIAL_HINT_CLI_MULTI", value = "You are using an evaluation license (%days% days left).\\nIf you find this software useful, please obtain a commercial license.\\nThis message disappears automatically after %timeout% seconds."),
      @Localize.Variable(name = "TRIAL_HINT_CONTINUE", value = "Continue Evaluation"),
      @Localize.Variable(name = "TRIAL_HINT_BUY", value = "Buy License"),
      @Localize.Variable(name = "TRIAL_HINT_EXIT", value = "Exit"),
      @Localize.Variable(name = "TRIAL_HINT_SINGLE", value = "<html>You are using an evaluation license (1 day left). If you find<br>this software useful, please obtain a commercial license.<br>&nbsp;<p>How would you like to proceed?</html>"),
      @Localize.Variable(name = "TRIAL_HINT_MULTI", value = "<html>You are using an evaluation license (%days% days left). If you find<br>this software useful, please obtain a commercial license.<br>&nbsp;<p>How would you like to proceed?</html>"),
      @Localize.Variable(name = "TRIAL_HINT_TITLE", value = "VFSLib Evaluation License")})
  public VFSLib() {
  }

  /**
   * Synchronized so that concurrent first calls share one instance.
   */
  public synchronized static VFSLib getSharedInstance() {
    if (sharedInstance == null)
      sharedInstance = new VFSLib();
    return sharedInstance;
  }

  // Dropbox

  public void setSchemeDropbox(String scheme) {
    if (scheme == null)
      throw new NullPointerException();
    // A blank or whitespace-only scheme is logged and rejected; a valid value is stored untrimmed,
    // so any surrounding spaces stay in the registered scheme.
    if (scheme.trim().isEmpty()) {
      VFSLibSettings.logMessage("VFSLIB-0013", Level.WARNING);
      throw new IllegalArgumentException(VFSLibSettings.getUserMessage("VFSLIB-0013"));
    }
    this.schemeDropbox = scheme;
  }

  public String getSchemeDropbox() {
    return schemeDropbox;
  }

  public DbxFileProvider addProviderDropbox(DefaultFileSystemManager manager, String appkey, String appsecret, String clientidentifier, String language) {
    if (manager == null)
      throw new NullPointerException();
    if (appkey == null)
      throw new NullPointerException();
    if (appsecret == null)
      throw new NullPointerException();
    if (clientidentifier == null)
      throw new NullPointerException();
    if (language == null)
      throw new NullPointerException();
    // Checked before reflection so that a missing SDK returns null rather than reaching the
    // reflective construction.
    if (!checkLibsDropbox())
      return null;
    boolean silent = true;
    // Silent mode is passed to every reflective call here; the Dropbox app info takes the key and
    // secret, and the request config takes the client identifier and language.
    Object appinfo = ReflectionUtils.newInstance(silent, "com.dropbox.core.DbxAppInfo", new Class[]{String.class,String.class}, appkey, appsecret);
    Object reqconfig = ReflectionUtils.newInstance(silent, "com.dropbox.core.DbxRequestConfig", new Class[]{String.class,String.class}, clientidentifier, language);
    return addProviderDropbox(manager, appinfo, reqconfig);
  }

  public DbxFileProvider addProviderDropbox(DefaultFileSystemManager manager, Object appinfo, Object reqconfig) {
    if (manager == null)
      throw new NullPointerException();
    if (appinfo == null)
      throw new NullPointerException();
    if (reqconfig == null)
      throw new NullPointerException();
    if (!checkLibsDropbox())
      return null;
    // The provider is returned only when both construction and registration succeed; a provider
    // that was built but rejected by the manager is discarded, and null is returned.
    boolean ok = false;
    DbxFileProvider provider = null;
    try {
      provider = new DbxFileProvider(appinfo, reqconfig, this);
      manager.addProvider(this.schemeDropbox, provider);
      ok = true;
    } catch (Exception e) {
      VFSLibSettings.logMessage("VFSLIB-0017", Level.WARNING);
      System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0017"));
    }
    return (ok) ? provider : null;
  }

  /**
   * Probes one Dropbox SDK class and one Jackson core class; the first missing one makes the check
   * fail with a logged warning.
   */
  private static boolean checkLibsDropbox() {
    try {
      Class.forName("com.dropbox.core.DbxSdkVersion");
      Class.forName("com.fasterxml.jackson.core.Version");
      return true;
    } catch (Exception e) {
      VFSLibSettings.logMessage("VFSLIB-0016", Level.WARNING);
      System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0016"));
      return false;
    }
  }

  // Google Drive

  public void setSchemeGoogleDrive(String scheme) {
    if (scheme == null)
      throw new NullPointerException();
    // Same rule as the Dropbox setter: blank values are rejected, and others are stored as given.
    if (scheme.trim().isEmpty()) {
      VFSLibSettings.logMessage("VFSLIB-0018", Level.WARNING);
      throw new IllegalArgumentException(VFSLibSettings.getUserMessage("VFSLIB-0018"));
    }
    this.schemeGoogleDrive = scheme;
  }

  public String getSchemeGoogleDrive() {
    return schemeGoogleDrive;
  }

  public GDriveFileProvider addProviderGoogleDrive(DefaultFileSystemManager manager, String clientid, String clientsecret, String appname, String redirecturi) {
    if (manager == null)
      throw new NullPointerException();
    if (clientid == null)
      throw new NullPointerException();
    if (clientsecret == null)
      throw new NullPointerException();
    if (appname == null)
      throw new NullPointerException();
    if (redirecturi == null)
      throw new NullPointerException();
    if (!checkLibsGoogleDrive())
      return null;
    boolean silent = true;
    // The HTTP transport and JSON factory are created with their no-argument constructors.
    Object httptransport = ReflectionUtils.newInstance(silent, "com.google.api.client.http.javanet.NetHttpTransport", null, new Object[0]);
    Object jsonfactory = ReflectionUtils.newInstance(silent, "com.google.api.client.json.jackson2.JacksonFactory", null, new Object[0]);
    String[] scopes = {"https://www.googleapis.com/auth/drive"};
    // This overload names parameter types as strings, since the Google classes cannot be
    // referenced directly; the builder gets the transport, JSON factory, client id, client secret
    // and a one-element scope list for full Drive access.
    Object builder = ReflectionUtils.newInstance("com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow$Builder", silent, new String[] {"com.google.api.client.http.HttpTransport","com.google.api.client.json.JsonFactory","java.lang.String","java.lang.String","java.util.Collection"}, httptransport, jsonfactory, clientid, clientsecret, Arrays.asList(scopes));
    // The online access type and automatic approval prompt are set on the builder before build()
    // produces the authorization flow passed on below.
    ReflectionUtils.invoke(silent, builder, "setAccessType", new Class[] {String.class}, "online");
    ReflectionUtils.invoke(silent, builder, "setApprovalPrompt", new Class[] {String.class}, "auto");
    Object authflow = ReflectionUtils.invoke(silent, builder, "build", null);
    return addProviderGoogleDrive(manager, authflow, appname, redirecturi);
  }

  public GDriveFileProvider addProviderGoogleDrive(DefaultFileSystemManager manager, Object authflow, String appname, String redirecturi) {
    if (manager == null)
      throw new NullPointerException();
    if (authflow == null)
      throw new NullPointerException();
    if (appname == null)
      throw new NullPointerException();
    if (redirecturi == null)
      throw new NullPointerException();
    // Checked again because callers may reach this overload directly with their own flow object.
    if (!checkLibsGoogleDrive())
      return null;
    boolean ok = false;
    GDriveFileProvider provider = null;
    try {
      provider = new GDriveFileProvider(authflow, appname, redirecturi, this);
      manager.addProvider(this.schemeGoogleDrive, provider);
      ok = true;
    } catch (Exception e) {
      VFSLibSettings.logMessage("VFSLIB-0019", Level.WARNING);
      System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0019"));
    }
    return (ok) ? provider : null;
  }

  /**
   * All eight classes must load: Google API client, Drive service, Gson and Jackson JSON
   * factories, the JDO data store, OAuth signing and javax.annotation; any absence returns false.
   */
  private static boolean checkLibsGoogleDrive() {
    try {
      Class.forName("com.google.api.client.googleapis.GoogleUtils");
      Class.forName("com.google.api.services.drive.Drive");
      Class.forName("com.google.api.client.http.EmptyContent");
      Class.forName("com.google.api.client.json.gson.GsonFactory");
      Class.forName("com.google.api.client.json.jackson2.JacksonFactory");
      Class.forName("com.google.api.client.extensions.jdo.JdoDataStoreFactory");
      Class.forName("com.google.api.client.auth.oauth.OAuthSigner");
      Class.forName("javax.annotation.CheckForNull");
      return true;
    } catch (Exception e) {
      VFSLibSettings.logMessage("VFSLIB-0020", Level.WARNING);
      System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0020"));
      return false;
    }
  }

  // Amazon S3

  public void setSchemeAmazonS3(String scheme) {
    if (scheme == null)
      throw new NullPointerException();
    // Blank S3 schemes are rejected like those of the other setters; valid ones are stored
    // untrimmed.
    if (scheme.trim().isEmpty()) {
      VFSLibSettings.logMessage("VFSLIB-0022", Level.WARNING);
      throw new IllegalArgumentException(VFSLibSettings.getUserMessage("VFSLIB-0022"));
    }
    this.schemeAmazonS3 = scheme;
  }

  public String getSchemeAmazonS3() {
    return schemeAmazonS3;
  }

  /**
   * Unlike the other services, no credentials are passed here; the provider receives only this
   * VFSLib instance.
   */
  public S3FileProvider addProviderAmazonS3(DefaultFileSystemManager manager) {
    if (manager == null)
      throw new NullPointerException();
    if (!checkLibsAmazonS3())
      return null;
    boolean ok = false;
    S3FileProvider provider = null;
    try {
      provider = new S3FileProvider(this);
      // As with the other providers, a failure here logs VFSLIB-0023 and yields null.
      manager.addProvider(this.schemeAmazonS3, provider);
      ok = true;
    } catch (Exception e) {
      VFSLibSettings.logMessage("VFSLIB-0023", Level.WARNING);
      System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0023"));
    }
    return (ok) ? provider : null;
  }

  private static boolean checkLibsAmazonS3() {
    try {
      // A single S3 SDK class serves as the presence check for the Amazon library.
      Class.forName("com.amazonaws.services.s3.iterable.S3Versions");
      return true;
    } catch (Exception e) {
      VFSLibSettings.logMessage("VFSLIB-0024", Level.WARNING);
      System.err.println(VFSLibSettings.getUserMessage("VFSLIB-0024"));
      return false;
    }
  }

}
