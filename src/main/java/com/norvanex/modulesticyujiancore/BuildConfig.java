package com.norvanex.modulesticyujiancore;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.norvanex.modulesticyujiancore";
  public static final String BUILD_TYPE = "debug";
}
