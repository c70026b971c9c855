/*
 * Empty WebChromeClient subclass used as the base for the anonymous chrome clients of these views.
 */
package com.norvanex.modulefunc.syswebview;

import android.webkit.WebChromeClient;

public class DefaultChromeClient extends WebChromeClient {
}
