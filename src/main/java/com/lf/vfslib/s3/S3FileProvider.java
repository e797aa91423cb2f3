/*
 * Registers an S3 scheme. Names are parsed as host URLs that default to port 443, and each root
 * becomes an S3FileSystem that builds its client from that root name.
 */
package com.lf.vfslib.s3;

import com.lf.vfslib.VFSLib;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

import org.apache.commons.vfs2.Capability;
import org.apache.commons.vfs2.FileName;
import org.apache.commons.vfs2.FileSystem;
import org.apache.commons.vfs2.FileSystemOptions;
import org.apache.commons.vfs2.provider.AbstractOriginatingFileProvider;
import org.apache.commons.vfs2.provider.GenericFileName;
import org.apache.commons.vfs2.provider.HostFileNameParser;

/**
 * Read-only Amazon S3 provider: s3://ACCESS_KEY:SECRET_KEY@ENDPOINT[:PORT]/bucket/key (HTTPS, path-style).
 */
public class S3FileProvider extends AbstractOriginatingFileProvider {

  /**
   * The unmodifiable wrapper keeps callers of getCapabilities from changing the shared list, which
   * S3FileSystem also copies.
   */
  static final Collection<Capability> CAPS = Collections.unmodifiableList(Arrays.asList(Capability.GET_TYPE,
      Capability.READ_CONTENT, Capability.LIST_CHILDREN, Capability.GET_LAST_MODIFIED, Capability.URI));

  private final VFSLib vfsLib;

  public S3FileProvider(VFSLib vfsLib) {
    this.vfsLib = vfsLib;
    setFileNameParser(new HostFileNameParser(443));
  }

  @Override
  protected FileSystem doCreateFileSystem(FileName rootName, FileSystemOptions options) {
    // The cast holds because HostFileNameParser produces GenericFileName roots.
    return new S3FileSystem((GenericFileName) rootName, options);
  }

  @Override
  public Collection<Capability> getCapabilities() {
    return CAPS;
  }

}
