package com.norvanex.modulewebbase.webcontainer;

/**
 * Progress of a find-in-page search, in the order of WebView.FindListener.
 */
public interface FindResultListener {

    void onFindResultReceived(int activeMatchOrdinal, int numberOfMatches, boolean isDoneCounting);
}
