package com.norvanex.modulefunc.search;

import android.content.Context;

import com.norvanex.modulebase.file.FileOpener;

import java.io.File;

/**
 * Opens a saved file with the app that fits its type (videos in the app's player).
 */
public class FilePreviewHelper {

    public static void preview(String path, Context context) {
        new FileOpener(context).openFileFromView(new File(path).getName(), path, null);
    }
}
