package com.norvanex.modulewebbase.webcontainer;

import android.graphics.Bitmap;

/**
 * One entry of a BackForwardList.
 */
public interface WebHistoryItem {

    Bitmap getFavicon();

    String getOriginalUrl();

    String getTitle();

    String getUrl();
}
