/*
 * Exposes two methods to JavaScript in a WebView: a nested-MD5 key derived from a URL, and
 * playback progress forwarded to the hosting Context.
 */
package com.norvanex.modulemovie.search;

import android.content.Context;
import android.webkit.JavascriptInterface;

import com.norvanex.modulebase.file.Md5Utils;

public class VideoJsBridge {
    Context context;
    private final TimeUpdateListener listener;
    public interface TimeUpdateListener {
        void onTimeUpdate(long currentTime, long duration);
    }

    public VideoJsBridge(Context context) {
        this.context = context;
        // The context must implement TimeUpdateListener, or this cast throws ClassCastException at
        // construction.
        listener = (TimeUpdateListener) context;
    }

    @JavascriptInterface
    public String chargeKey(String url) {
        return Md5Utils.md5(Md5Utils.md5("REPLACE_WITH_SALT") + Md5Utils.md5(url));
    }

    @JavascriptInterface
    public void notifyVideoTimeUpdate(long currentTime, long duration) {
        listener.onTimeUpdate(currentTime,duration);
    }
}
