package com.lf.commons.dialog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Release notes, one entry per version, read from the XML form of java.util.Properties.
 */
public class ReleaseNotes extends Properties {

  public void read(InputStream stream) throws IOException {
    loadFromXML(stream);
  }

}
