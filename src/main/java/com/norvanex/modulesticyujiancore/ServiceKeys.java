/*
 * Holds one public string constant, KEY, for other code to read.
 */
package com.norvanex.modulesticyujiancore;

public class ServiceKeys {
    public static final String KEY = "YOUR_APP_KEY";
}
