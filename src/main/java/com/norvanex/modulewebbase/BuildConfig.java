package com.norvanex.modulewebbase;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String BUILD_TYPE = "debug";
  public static final String PACKAGE_NAME = "com.norvanex.modulewebbase";
}
