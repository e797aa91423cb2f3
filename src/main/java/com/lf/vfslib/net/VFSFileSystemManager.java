package com.lf.vfslib.net;

import org.apache.commons.vfs2.FileSystemException;
import org.apache.commons.vfs2.impl.StandardFileSystemManager;

/**
 * A standard file system manager with the standard providers, initialized on construction.
 */
public class VFSFileSystemManager extends StandardFileSystemManager {

  public VFSFileSystemManager() {
    try {
      // The standard providers.xml lies beside StandardFileSystemManager, not beside this class
      setConfiguration(StandardFileSystemManager.class.getResource("providers.xml"));
      init();
    } catch (FileSystemException e) {
      throw new IllegalStateException(e);
    }
  }

  /**
   * Takes the provider of the scheme out of this manager.
   */
  public void removeOperationProvider(String scheme) {
    removeProvider(scheme);
  }

}
