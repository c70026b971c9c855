package com.norvanex.modulecomom;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.norvanex.modulecomom";
  public static final String BUILD_TYPE = "debug";
}
