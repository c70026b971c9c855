package com.norvanex.modulecommon.activitys;

/**
 * A light app whose pages load in the system WebView rather than the UC core.
 */
public class LightSysApp extends LightApp {
}
