package com.norvanex.modulebase.file;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /**
     * Asks the system crop screen to cut source to aspectX:aspectY, scale it to outputX by
     * outputY px and write a PNG to output; the result comes back with requestCode.
     */
    public static void cropImage(Activity activity, Uri source, Uri output, int aspectX, int aspectY,
                                 int outputX, int outputY, int requestCode) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(source, "image/*");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, output);
        intent.putExtra("outputFormat", "PNG");
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * The file path of a picked image, see FileUtils.getRealPath.
     */
    public static String getPathFromUri(Context context, Uri uri) {
        return FileUtils.getRealPath(context, uri);
    }
}
