/*
 * Holds three protected resource caches that subclasses create and fill; finalization empties
 * whichever of them exist.
 */
package com.lf.commons.model;

import java.util.Hashtable;

public abstract class ApplicationModel {

  /* Caching */
  protected Hashtable<String,Object> cacheResourceByID;
  protected Hashtable<String,Object> cacheConfigurablesByID;
  protected Hashtable<String,Object> cacheOptionUnitsByID;

  /**
   * Each cache stays null until a subclass assigns it, hence the null checks.
   */
  protected void finalize() throws Throwable {
    super.finalize();
    if (cacheResourceByID != null)
      cacheResourceByID.clear();
    if (cacheConfigurablesByID != null)
      cacheConfigurablesByID.clear();
    if (cacheOptionUnitsByID != null)
      cacheOptionUnitsByID.clear();
  }

}
