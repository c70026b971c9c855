/*
 * Implements MySettings as a placeholder that keeps no state: every setter discards its argument
 * and every getter returns a fixed default, false for booleans, 0 for ints and null for objects.
 * Because nothing is stored, a value set through this object is never read back; for example
 * setTextZoom(150) followed by getTextZoom() yields 0.
 */
package com.norvanex.modulewebuc.client;

import android.content.Context;

import com.uc.webview.export.WebView;
import com.norvanex.modulewebbase.MySettings;

public class SettingsStub implements MySettings {
    /**
     * The hit-test result is accepted but neither stored nor read, so any value, including null,
     * is fine.
     */
    public SettingsStub(WebView.HitTestResult result) {
    }

    @Override
    public void setSupportZoom(boolean b) {

    }

    /**
     * Stays false regardless of any earlier setSupportZoom call.
     */
    @Override
    public boolean supportZoom() {
        return false;
    }


    @Override
    public boolean getMediaPlaybackRequiresUserGesture() {
        return false;
    }

    @Override
    public void setMediaPlaybackRequiresUserGesture(boolean b) {

    }

    @Override
    public boolean getBuiltInZoomControls() {
        return false;
    }

    @Override
    public void setBuiltInZoomControls(boolean b) {

    }

    @Override
    public boolean getDisplayZoomControls() {
        return false;
    }

    @Override
    public void setDisplayZoomControls(boolean b) {

    }

    /**
     * File and content access both read as disabled, since no setting is kept.
     */
    @Override
    public boolean getAllowFileAccess() {
        return false;
    }

    @Override
    public void setAllowFileAccess(boolean b) {

    }

    @Override
    public boolean getAllowContentAccess() {
        return false;
    }

    @Override
    public void setAllowContentAccess(boolean b) {

    }

    @Override
    public boolean getLoadWithOverviewMode() {
        return false;
    }

    @Override
    public void setLoadWithOverviewMode(boolean b) {

    }

    @Override
    public boolean getSaveFormData() {
        return false;
    }

    @Override
    public void setSaveFormData(boolean b) {

    }

    @Override
    public boolean getSavePassword() {
        return false;
    }

    @Override
    public void setSavePassword(boolean b) {

    }

    /**
     * Returns 0 rather than a percentage such as 100, so code that divides or scales by this value
     * must handle zero.
     */
    @Override
    public int getTextZoom() {
        return 0;
    }

    @Override
    public void setTextZoom(int textZoom) {

    }

    @Override
    public TextSize getTextSize() {
        // This getter, getDefaultZoom, getLayoutAlgorithm and getPluginState all return null, so
        // callers must null-check before switching on the enum, which would otherwise throw
        // NullPointerException.
        return null;
    }

    @Override
    public void setTextSize(TextSize textSize) {

    }

    @Override
    public ZoomDensity getDefaultZoom() {
        return null;
    }

    @Override
    public boolean getUseWideViewPort() {
        return false;
    }

    @Override
    public void setUseWideViewPort(boolean b) {

    }

    @Override
    public void setSupportMultipleWindows(boolean b) {

    }

    @Override
    public boolean supportMultipleWindows() {
        return false;
    }

    @Override
    public LayoutAlgorithm getLayoutAlgorithm() {
        return null;
    }

    @Override
    public void setLayoutAlgorithm(LayoutAlgorithm layoutAlgorithm) {

    }


    /**
     * Every font-family getter returns null instead of a family name.
     */
    @Override
    public String getStandardFontFamily() {
        return null;
    }

    @Override
    public void setStandardFontFamily(String s) {

    }

    @Override
    public String getFixedFontFamily() {
        return null;
    }

    @Override
    public void setFixedFontFamily(String s) {

    }

    @Override
    public String getSansSerifFontFamily() {
        return null;
    }

    @Override
    public void setSansSerifFontFamily(String s) {

    }

    @Override
    public String getSerifFontFamily() {
        return null;
    }

    @Override
    public void setSerifFontFamily(String s) {

    }

    @Override
    public String getCursiveFontFamily() {
        return null;
    }

    @Override
    public void setCursiveFontFamily(String s) {

    }

    @Override
    public String getFantasyFontFamily() {
        return null;
    }

    @Override
    public void setFantasyFontFamily(String s) {

    }



    /**
     * All four font-size getters return 0.
     */
    @Override
    public int getMinimumFontSize() {
        return 0;
    }

    @Override
    public void setMinimumFontSize(int fontSize) {

    }

    @Override
    public int getMinimumLogicalFontSize() {
        return 0;
    }

    @Override
    public void setMinimumLogicalFontSize(int fontSize) {

    }

    @Override
    public int getDefaultFontSize() {
        return 0;
    }

    @Override
    public void setDefaultFontSize(int fontSize) {

    }

    @Override
    public int getDefaultFixedFontSize() {
        return 0;
    }

    @Override
    public void setDefaultFixedFontSize(int fontSize) {

    }

    @Override
    public boolean getLoadsImagesAutomatically() {
        return false;
    }

    @Override
    public void setLoadsImagesAutomatically(boolean loadsImageEnable) {

    }

    @Override
    public boolean getBlockNetworkImage() {
        return false;
    }

    @Override
    public void setBlockNetworkImage(boolean blockNetworkImage) {

    }

    /**
     * Reports JavaScript as disabled even right after setJavaScriptEnabled(true), because the
     * setter stores nothing.
     */
    @Override
    public boolean getJavaScriptEnabled() {
        return false;
    }

    @Override
    public void setJavaScriptEnabled(boolean flag) {

    }

    /**
     * Setters with no matching getter, such as this path and the app-cache settings, likewise have
     * no effect.
     */
    @Override
    public void setGeolocationDatabasePath(String databasePath) {

    }

    @Override
    public void setAppCacheEnabled(boolean flag) {

    }

    @Override
    public void setAppCachePath(String appCachePath) {

    }

    @Override
    public boolean getDatabaseEnabled() {
        return false;
    }

    @Override
    public void setDatabaseEnabled(boolean flag) {

    }
    @Override
    public boolean getDomStorageEnabled() {
        return false;
    }

    @Override
    public void setDomStorageEnabled(boolean flag) {

    }

    @Override
    public String getDatabasePath() {
        return null;
    }

    @Override
    public void setDatabasePath(String databasePath) {

    }

    @Override
    public void setGeolocationEnabled(boolean flag) {

    }

    @Override
    public boolean getAllowUniversalAccessFromFileURLs() {
        return false;
    }

    @Override
    public void setAllowUniversalAccessFromFileURLs(boolean flag) {

    }

    @Override
    public boolean getAllowFileAccessFromFileURLs() {
        return false;
    }

    @Override
    public void setAllowFileAccessFromFileURLs(boolean flag) {

    }

    @Override
    public PluginState getPluginState() {
        return null;
    }

    @Override
    public void setPluginState(PluginState state) {

    }

    @Override
    public boolean getJavaScriptCanOpenWindowsAutomatically() {
        return false;
    }

    @Override
    public void setJavaScriptCanOpenWindowsAutomatically(boolean flag) {

    }

    @Override
    public String getDefaultTextEncodingName() {
        return null;
    }

    @Override
    public void setDefaultTextEncodingName(String encoding) {

    }

    /**
     * Both user-agent getters return null, and getDefaultUserAgent ignores the Context it is
     * given.
     */
    @Override
    public String getUserAgentString() {
        return null;
    }

    @Override
    public void setUserAgentString(String ua) {

    }

    @Override
    public String getDefaultUserAgent(Context context) {
        return null;
    }

    @Override
    public void setNeedInitialFocus(boolean flag) {

    }

    /**
     * Cache mode reads as 0 whatever mode was set.
     */
    @Override
    public int getCacheMode() {
        return 0;
    }

    @Override
    public void setCacheMode(int mode) {

    }

    /**
     * The last three setters, for the fast scroller, page cache capacity and mixed-content mode,
     * are accepted and ignored like the rest.
     */
    @Override
    public void setEnableFastScroller(boolean b) {

    }

    @Override
    public void setPageCacheCapacity(int i) {

    }

    @Override
    public void setMixedContentMode(int i) {

    }
}
