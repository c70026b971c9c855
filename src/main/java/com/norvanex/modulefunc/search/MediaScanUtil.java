package com.norvanex.modulefunc.search;

import android.content.Context;
import android.media.MediaScannerConnection;

/**
 * Tells the media store about a saved file so galleries and players list it.
 */
public class MediaScanUtil {

    public static void scanFile(String path, Context context) {
        MediaScannerConnection.scanFile(context, new String[]{path}, null, null);
    }
}
