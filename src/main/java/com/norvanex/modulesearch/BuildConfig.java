package com.norvanex.modulesearch;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.norvanex.modulesearch";
  public static final String BUILD_TYPE = "debug";
}
