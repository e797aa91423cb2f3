/*
 * Looks up numbered messages for one identifier. Messages are loaded lazily in pages of a hundred
 * codes from '<range>.conf' files under a base VFS path, and each page is cached by its four-digit
 * range. getMessage turns a code into its number and range, then reads key '<id>-<number>' from
 * the cached page, loading that page the first time it is missed.
 */
package com.lf.commons.msg;

import com.lf.commons.config.Configuration;
import com.lf.commons.core.CommonsSettings;
import com.lf.commons.i18n.Locale;
import com.lf.vfslib.net.VFSFileSystemManager;

import java.beans.Beans;
import java.text.DecimalFormat;
import java.util.Hashtable;

import org.apache.commons.vfs2.FileObject;

public class MessageCache {

  protected Hashtable<String,Configuration> cachePagesByRange;
  protected Locale locale;
  protected String id;
  protected FileObject path;

  public MessageCache() throws InstantiationException {
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  }

  public MessageCache(Locale locale, String id, FileObject path) {
    if ((locale == null) || (id == null) || (path == null))
      throw new IllegalArgumentException();
    this.cachePagesByRange = new Hashtable<String,Configuration>(0);
    this.locale = locale;
    this.id = id;
    this.path = path;
  }

  protected void finalize() throws Throwable {
    super.finalize();
    if (cachePagesByRange != null)
      cachePagesByRange.clear();
  }

  /**
   * Example with id "ERR": code "1234" gives range "1200" and key "ERR-1234", and with prefix the
   * result starts "ERR-1234: "; code "5" gives range "0000" and key "ERR-0005". A null code, or
   * one with no digits after its last hyphen, yields null.
   */
  public synchronized String getMessage(String code, boolean prefix) {
    String range;
    int num;
    try {
      num = Integer.parseInt(code);
      range = new DecimalFormat("0000").format(100 * Math.floor(num/100.0));
    } catch (Exception e) {
      try {
        int index = code.lastIndexOf('-');
        // Only the digits after the last hyphen count: "ABC-1234" gives 1234 and, as for plain
        // codes, range 1200.
        num = Integer.parseInt(code.substring(index + 1));
        range = new DecimalFormat("0000").format(100 * Math.floor(num/100.0));
      } catch (Exception e2) {
        return null;
      }
    }
    String fullnum = new DecimalFormat("0000").format(num);
    // A page not yet in the cache is null, so page.contains throws and the catch below loads it;
    // an existing page whose lookup throws yields null instead.
    Configuration page = cachePagesByRange.get(range);
    String pre;
    try {
      pre = prefix ? (id + '-' + fullnum + ": ") : "";
      if (!page.contains(id + '-' + fullnum))
        return null;
      return pre + page.getObject(id + '-' + fullnum, String.class.getName());
    } catch (Exception e) {
      if (page == null) {
        page = new Configuration();
        try {
          String path = this.path.getName().getURI() + '/' + range + ".conf";
          VFSFileSystemManager vfsmanager = CommonsSettings.getManagerClasspath();
          FileObject target = vfsmanager.resolveFile(path);
          page.read(target.getContent().getInputStream());
        } catch (Exception e1) {
          // No page available
        }
        // The page is cached even when reading failed, so an unreadable range is not read again on
        // later lookups.
        cachePagesByRange.put(range, page);
        pre = prefix ? (id + '-' + fullnum + ": ") : "";
        if (!page.contains(id + '-' + fullnum))
          return null;
        return pre + page.getObject(id + '-' + fullnum, String.class.getName());
      } else
        return null;
    }
  }

}
