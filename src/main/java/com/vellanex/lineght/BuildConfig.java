package com.vellanex.lineght;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.vellanex.lineght";
  public static final String BUILD_TYPE = "debug";
  public static final int VERSION_CODE = 193;
  public static final String VERSION_NAME = "2.0.5.4";
}
