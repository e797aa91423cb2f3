/*
 * Holds the Dropbox API client that each DbxFileObject of this root reaches through
 * getAbstractFileSystem, and creates those objects on demand.
 */
package com.lf.vfslib.dropbox;

import com.dropbox.core.v2.DbxClientV2;

import java.util.Collection;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileObject;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractFileName;
import org.apache.commons.vfs2.provider.AbstractFileSystem;

/**
 * The Dropbox of one access token; its files share one API client.
 */
public class DbxFileSystem extends AbstractFileSystem {

  final DbxClientV2 client;

  protected DbxFileSystem(FileName rootName, DbxClientV2 client, FileSystemOptions options) {
    // The null parent layer means this file system is not stacked on another file.
    super(rootName, null, options);
    this.client = client;
  }

  @Override
  protected void addCapabilities(Collection<Capability> caps) {
    // Copies the provider's list, so the file system and the provider advertise the same
    // capabilities.
    caps.addAll(DbxFileProvider.CAPABILITIES);
  }

  @Override
  protected FileObject createFile(AbstractFileName name) {
    return new DbxFileObject(name, this);
  }
}
