/*
 * Registers a Google Drive scheme. The user-info part of each root name is used directly as an
 * OAuth bearer access token. The Drive client is built from the authorization flow's HTTP
 * transport and JSON factory, which are the only parts of the flow used here. Port 443 is the
 * default when the URL gives none.
 */
package com.lf.vfslib.gdrive;

import com.google.api.client.auth.oauth2.BearerToken;
import com.google.api.client.auth.oauth2.Credential;
import com.google.api.client.googleapis.auth.oauth2.GoogleAuthorizationCodeFlow;
import com.google.api.services.drive.Drive;
import com.lf.vfslib.VFSLib;

import java.util.Collection;
import java.util.List;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.HostFileNameParser;

/**
 * Read-only Google Drive provider: gdrive://ACCESS_TOKEN@drive.google.com/path.
 */
public class GDriveFileProvider extends AbstractOriginatingFileProvider {

  static final Collection<Capability> CAPS = List.of(Capability.GET_TYPE, Capability.READ_CONTENT, Capability.LIST_CHILDREN, Capability.GET_LAST_MODIFIED, Capability.URI);
  private final GoogleAuthorizationCodeFlow flow;
  private final String appName;
  private final String redirectUri;
  private final VFSLib vfsLib;

  public GDriveFileProvider(Object authFlow, String appName, String redirectUri, VFSLib vfsLib) {
    // Casting here makes an authorization flow of the wrong type fail at construction.
    this.flow = (GoogleAuthorizationCodeFlow) authFlow;
    this.appName = appName;
    this.redirectUri = redirectUri;
    this.vfsLib = vfsLib;
    setFileNameParser(new HostFileNameParser(443));
  }

  @Override
  protected FileSystem doCreateFileSystem(FileName root, FileSystemOptions options) {
    // The credential holds only the access token taken from the URL and sends it as a bearer token
    // in the Authorization header.
    Credential cred = new Credential(BearerToken.authorizationHeaderAccessMethod()).setAccessToken(((GenericFileName) root).getUserName());
    // The application name is attached to the requests this client makes.
    Drive drive = new Drive.Builder(flow.getTransport(), flow.getJsonFactory(), cred).setApplicationName(appName).build();
    return new GDriveFileSystem(root, drive, options);
  }

  @Override
  public Collection<Capability> getCapabilities() {
    return CAPS;
  }

}
