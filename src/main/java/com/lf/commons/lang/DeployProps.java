package com.lf.commons.lang;

import java.beans.Beans;
import java.io.InputStream;
import java.util.Date;
import java.util.Properties;

public final class DeployProps {

  private Properties props;

  public DeployProps() throws InstantiationException {
    if (!Beans.isDesignTime())
      throw new InstantiationException("Do not use this constructor!");
  }

  public DeployProps(InputStream stream) {
    props = new Properties();
    // Load errors are swallowed, which leaves empty or partial properties, and the getters then
    // return null.
    try {
      props.load(stream);
    } catch (Exception e) {
    }
  }

  public String getVersion() {
    return props.getProperty("VERSION");
  }

  public String getBuild() {
    return props.getProperty("BUILD");
  }

  public Date getDate() {
    return DateUtils.getDescriptorDate(props);
  }

  public String getCopyright() {
    return props.getProperty("COPYRIGHT");
  }

}
