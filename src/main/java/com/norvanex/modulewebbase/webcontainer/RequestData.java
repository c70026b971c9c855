/*
 * Read-only accessors that let engine-neutral clients inspect a request's URL, frame, redirect,
 * gesture, method and headers.
 */
package com.norvanex.modulewebbase.webcontainer;

import android.net.Uri;

import java.util.Map;

/**
 * Engine-neutral view of a resource request.
 */
public interface RequestData {

    Uri getUrl();

    boolean isForMainFrame();

    boolean isRedirect();

    boolean hasGesture();

    String getMethod();

    Map<String, String> getRequestHeaders();
}
