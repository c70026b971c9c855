/*
 * Loads a text file from the app's bundled assets in one call.
 */
package com.norvanex.modulewebbase.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

public class AssetUtils {

    /**
     * Reads an asset file as UTF-8 text; null when it cannot be read.
     */
    public static String readText(Context context, String path) {
        try (InputStream in = context.getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // Copies in 4096-byte chunks until read returns -1; decoding only after the loop keeps
            // UTF-8 characters split across two chunks intact.
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // Any read failure, a missing asset included, ends as null after the stream is closed.
            e.printStackTrace();
            return null;
        }
    }
}
