/*
 * Registers a Dropbox scheme with Commons VFS. Names are parsed as host URLs with default port
 * 443, and each new root becomes a DbxFileSystem whose API client is authorized by the user-info
 * part of the URL. The capability list is shared with DbxFileSystem, so the provider and its file
 * systems advertise the same read-only set.
 */
package com.lf.vfslib.dropbox;

import com.dropbox.core.DbxRequestConfig;
import com.dropbox.core.v2.DbxClientV2;
import com.lf.vfslib.VFSLib;

import java.util.Arrays;
import java.util.Collection;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.HostFileNameParser;

/**
 * Read-only Dropbox provider for dropbox://ACCESS_TOKEN@dropbox.com/path, one API client per token.
 */
public class DbxFileProvider extends AbstractOriginatingFileProvider {

  static final Collection<Capability> CAPABILITIES = Arrays.asList(Capability.GET_TYPE, Capability.READ_CONTENT, Capability.LIST_CHILDREN, Capability.GET_LAST_MODIFIED, Capability.URI);

  private final Object appInfo;
  private final DbxRequestConfig requestConfig;
  private final VFSLib vfsLib;

  public DbxFileProvider(Object appInfo, Object requestConfig, VFSLib vfsLib) {
    this.appInfo = appInfo;
    // Casting here makes a request config of the wrong type fail at construction, not when the
    // first file system is created.
    this.requestConfig = (DbxRequestConfig) requestConfig;
    this.vfsLib = vfsLib;
    setFileNameParser(new HostFileNameParser(443));
  }

  @Override
  protected FileSystem doCreateFileSystem(FileName name, FileSystemOptions options) {
    return new DbxFileSystem(name, new DbxClientV2(requestConfig, ((GenericFileName) name).getUserName()), options);
  }

  @Override
  public Collection<Capability> getCapabilities() {
    return CAPABILITIES;
  }
}
