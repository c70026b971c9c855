package com.norvanex.modulewebbase.webcontainer;

/**
 * The engine page view (system or UC) behind a BrowserView, as the web view client sees it.
 */
public interface ParentWebView {

    String getWebkey();

    String getUrl();

    VideoView2 getVideoview();

    /**
     * Whether the last navigation was started by a touch of the user.
     */
    boolean isTrueouchByUser();

    /**
     * Stored credentials for the host and realm as {user, password}, or null.
     */
    String[] getHttpAuthUsernamePassword(String host, String realm);
}
