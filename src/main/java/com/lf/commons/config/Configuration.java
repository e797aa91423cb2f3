package com.lf.commons.config;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Hashtable;

/**
 * Values read from UTF-8 lines of the form key=value; empty lines and lines starting with # are
 * skipped. Only the first '=' separates, so keys may hold ':' and values '='.
 */
public class Configuration {

  protected Hashtable<String,Object> cache = new Hashtable<String,Object>();

  public void read(InputStream stream) throws IOException {
    BufferedReader reader = new BufferedReader(new InputStreamReader(stream, StandardCharsets.UTF_8));
    for (String line; (line = reader.readLine()) != null;) {
      int index = line.indexOf('=');
      if (!line.trim().startsWith("#") && (index > 0))
        cache.put(line.substring(0, index).trim(), line.substring(index + 1));
    }
  }

  public boolean contains(String key) {
    return cache.containsKey(key);
  }

  public Object getObject(String key, String typeName) {
    try {
      return getObject(key, Class.forName(typeName));
    } catch (ClassNotFoundException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /**
   * The value converted by the type's String constructor; a missing key throws
   * IllegalArgumentException.
   */
  public Object getObject(String key, Class type) {
    if (!contains(key))
      throw new IllegalArgumentException("No value for " + key);
    try {
      return type.getConstructor(String.class).newInstance(cache.get(key));
    } catch (ReflectiveOperationException e) {
      throw new IllegalArgumentException(e);
    }
  }

  public Hashtable<String,Object> getCache() {
    return cache;
  }

  public void clear() {
    cache.clear();
  }

}
