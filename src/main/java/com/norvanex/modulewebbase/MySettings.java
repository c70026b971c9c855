/*
 * Declares the web settings a tab can read or change, as getter and setter pairs, some one-way
 * members and four enums that stand in for engine enum types. Callers hold only this interface, so
 * each engine's implementation decides how a value maps onto its own settings. Some values can
 * only be set, such as the geolocation and app cache members, initial focus, fast scroller, page
 * cache and mixed content; getDefaultZoom and getDefaultUserAgent can only be read.
 */
package com.norvanex.modulewebbase;

import android.content.Context;

/**
 * Engine-neutral web settings. The system and UC engines each wrap their own WebSettings in this
 * interface, so tab code never touches an engine type.
 */
public interface MySettings {

    void setSupportZoom(boolean support);

    /**
     * Getter for setSupportZoom; it and supportMultipleWindows drop the get prefix.
     */
    boolean supportZoom();

    boolean getMediaPlaybackRequiresUserGesture();

    void setMediaPlaybackRequiresUserGesture(boolean require);

    boolean getBuiltInZoomControls();

    void setBuiltInZoomControls(boolean enabled);

    boolean getDisplayZoomControls();

    void setDisplayZoomControls(boolean enabled);

    boolean getAllowFileAccess();

    void setAllowFileAccess(boolean enabled);

    boolean getAllowContentAccess();

    void setAllowContentAccess(boolean enabled);

    boolean getLoadWithOverviewMode();

    void setLoadWithOverviewMode(boolean overview);

    boolean getSaveFormData();

    void setSaveFormData(boolean save);

    boolean getSavePassword();

    void setSavePassword(boolean save);

    /**
     * Text zoom is a plain int beside the TextSize enum below; this interface does not tie the two
     * together.
     */
    int getTextZoom();

    void setTextZoom(int textZoom);

    TextSize getTextSize();

    void setTextSize(TextSize textSize);

    /**
     * Read-only here: no setter exists for the default zoom.
     */
    ZoomDensity getDefaultZoom();

    boolean getUseWideViewPort();

    void setUseWideViewPort(boolean use);

    void setSupportMultipleWindows(boolean support);

    boolean supportMultipleWindows();

    LayoutAlgorithm getLayoutAlgorithm();

    void setLayoutAlgorithm(LayoutAlgorithm algorithm);

    String getStandardFontFamily();

    void setStandardFontFamily(String font);

    String getFixedFontFamily();

    void setFixedFontFamily(String font);

    String getSansSerifFontFamily();

    void setSansSerifFontFamily(String font);

    String getSerifFontFamily();

    void setSerifFontFamily(String font);

    String getCursiveFontFamily();

    void setCursiveFontFamily(String font);

    String getFantasyFontFamily();

    void setFantasyFontFamily(String font);

    int getMinimumFontSize();

    void setMinimumFontSize(int size);

    int getMinimumLogicalFontSize();

    void setMinimumLogicalFontSize(int size);

    int getDefaultFontSize();

    void setDefaultFontSize(int size);

    int getDefaultFixedFontSize();

    void setDefaultFixedFontSize(int size);

    boolean getLoadsImagesAutomatically();

    void setLoadsImagesAutomatically(boolean load);

    boolean getBlockNetworkImage();

    void setBlockNetworkImage(boolean flag);

    boolean getJavaScriptEnabled();

    void setJavaScriptEnabled(boolean flag);

    /**
     * Write-only: no getter exists for the geolocation path, the app cache members or the
     * geolocation flag, so their values cannot be read back through this interface.
     */
    void setGeolocationDatabasePath(String databasePath);

    void setAppCacheEnabled(boolean flag);

    void setAppCachePath(String appCachePath);

    boolean getDatabaseEnabled();

    void setDatabaseEnabled(boolean flag);

    boolean getDomStorageEnabled();

    void setDomStorageEnabled(boolean flag);

    String getDatabasePath();

    void setDatabasePath(String databasePath);

    void setGeolocationEnabled(boolean flag);

    boolean getAllowUniversalAccessFromFileURLs();

    void setAllowUniversalAccessFromFileURLs(boolean flag);

    boolean getAllowFileAccessFromFileURLs();

    void setAllowFileAccessFromFileURLs(boolean flag);

    PluginState getPluginState();

    void setPluginState(PluginState state);

    boolean getJavaScriptCanOpenWindowsAutomatically();

    void setJavaScriptCanOpenWindowsAutomatically(boolean flag);

    String getDefaultTextEncodingName();

    void setDefaultTextEncodingName(String encoding);

    String getUserAgentString();

    void setUserAgentString(String ua);

    /**
     * The only member that needs a Context.
     */
    String getDefaultUserAgent(Context context);

    void setNeedInitialFocus(boolean flag);

    /**
     * Cache mode and mixed content mode are raw ints with no constants declared here, so callers
     * must pass values the implementing engine accepts.
     */
    int getCacheMode();

    void setCacheMode(int mode);

    void setEnableFastScroller(boolean flag);

    void setPageCacheCapacity(int i);

    void setMixedContentMode(int mode);

    /**
     * Declared from smallest to largest, so ordinal order follows size.
     */
    enum TextSize {SMALLEST, SMALLER, NORMAL, LARGER, LARGEST}

    enum ZoomDensity {FAR, MEDIUM, CLOSE}

    enum LayoutAlgorithm {NORMAL, SINGLE_COLUMN, NARROW_COLUMNS, TEXT_AUTOSIZING}

    enum PluginState {ON, ON_DEMAND, OFF}
}
