/*
 * Build-time constants for this module: package name, build type and logging switch.
 */
package com.norvanex.modulewebsys;

public final class WebSysConfig {
  public static final String PACKAGE_NAME = "com.norvanex.modulewebsys";
  public static final String BUILD_TYPE = "debug";
  public static final boolean ENABLE_LOG = Boolean.parseBoolean("true");
}
