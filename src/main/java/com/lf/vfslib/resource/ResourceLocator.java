package com.lf.vfslib.resource;

/**
 * Locates the resources of this package, such as deploy.properties.
 */
public final class ResourceLocator {

  private ResourceLocator() {
  }

}
