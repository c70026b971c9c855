/*
 * Holds compile-time constants giving the module's package name and build type, with debug mode
 * switched on.
 */
package com.norvanex.modulewebuc;

/**
 * Build constants of this module.
 */
public final class ModuleConfig {
    public static final String PACKAGE_NAME = "com.norvanex.modulewebuc";
    public static final String BUILD_TYPE = "debug";
    public static final boolean DEBUG = Boolean.parseBoolean("true");
}
