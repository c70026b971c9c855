/*
 * Module constants: the package name, an enabled flag that parses to true, and a debug log tag.
 */
package com.norvanex.modulecolorful;

public final class ColorfulConfig {

    public static final String PACKAGE_NAME = "com.norvanex.modulecolorful";

    public static final boolean ENABLED = Boolean.parseBoolean("true");

    public static final String DEBUG_TAG = "debug";
}
