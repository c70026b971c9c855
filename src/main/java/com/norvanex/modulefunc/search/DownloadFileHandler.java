package com.norvanex.modulefunc.search;

import android.content.Context;

import com.norvanex.modulebase.file.FileOpener;

/**
 * What happens to a file once its download has finished: it is announced to the media store, and a
 * downloaded extension (.crx) is installed.
 */
public class DownloadFileHandler {

    public static void onDownloadComplete(String path, Context context) {
        MediaScanUtil.scanFile(path, context);
        FileOpener opener = new FileOpener(context);
        if (opener.isCrx(opener.getExtension(path))) {
            opener.addCrx(path);
        }
    }
}
