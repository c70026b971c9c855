/*
 * Extracts a zip file into a destination directory, skipping entries that are empty or could land
 * outside it. unzip opens the file as a stream and hands it to unzipStream. unzipStream walks the
 * entries in order, creating directories and copying file bytes through a pooled buffer. Errors
 * are logged and reported as false rather than thrown, and entries written before a failure stay
 * on disk.
 */
package com.alipay.mobile.aompfilemanager.utils.zip;

import android.text.TextUtils;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.nebula.util.H5IOUtils;
import com.alipay.mobile.nebula.util.H5Log;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-wallet-aompfilemanager")
public final class ZipUtils {

    private static boolean unzipStream(InputStream isUnZip, String destPath) {
        boolean unZipState = true;
        ZipInputStream zipIn = null;
        // Borrowed from the H5IOUtils pool and handed back in the finally block.
        byte[] buf = H5IOUtils.getBuf(2048);
        try {
            zipIn = new ZipInputStream(new BufferedInputStream(isUnZip));

            ZipEntry zipEntry;
            while ((zipEntry = zipIn.getNextEntry()) != null) {
                String name = zipEntry.getName();
                if (TextUtils.isEmpty(name)){
                    H5Log.w("TinyAppZipUtils", "zipEntry is illegal");
                    continue;
                }

                //过滤文件不合法问题
                if (name.startsWith("../") || name.endsWith("/..") || name.contains("/../")) {
                    H5Log.w("TinyAppZipUtils", "zipEntry is illegal");
                    continue;
                }

                // The name is appended with no separator, so destPath needs a trailing "/". For
                // example, "/data/out/" plus "img/a.png" gives "/data/out/img/a.png".
                File file = new File(destPath + name);
                // Second filter, on resolved paths, for names that pass the text checks.
                if (!isInsideDest(file, destPath)) {
                    H5Log.w("TinyAppZipUtils", "zipEntry is illegal");
                    continue;
                }
                if (zipEntry.isDirectory()) {
                    file.mkdirs();
                } else {
                    File parent = file.getParentFile();
                    if (!parent.exists()) {
                        parent.mkdirs();
                    }
                    FileOutputStream fileOut = null;
                    try {
                        fileOut = new FileOutputStream(file);
                        int readedBytes = 0;
                        // read returns -1 at the end of the current entry, so each loop copies
                        // exactly one entry's bytes.
                        while ((readedBytes = zipIn.read(buf)) > 0) {
                            fileOut.write(buf, 0, readedBytes);
                        }
                    } finally {
                        H5IOUtils.closeQuietly(fileOut);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure, including an IOException from isInsideDest, stops processing of all
            // remaining entries.
            H5Log.e("TinyAppZipUtils", e);
            unZipState = false;
        } finally {
            H5IOUtils.returnBuf(buf);
            // Closing the ZipInputStream also closes the stream passed in, including the
            // FileInputStream opened by unzip.
            H5IOUtils.closeQuietly(zipIn);
        }
        return unZipState;
    }

    private static boolean isInsideDest(File file, String destPath) throws IOException {
        // Canonical paths resolve "." and ".." segments and symbolic links, so both sides are
        // compared in resolved form.
        String base = new File(destPath).getCanonicalPath();
        String target = file.getCanonicalPath();
        if (target.equals(base)) {
            return true;
        }
        // Adding the separator keeps "/data/out" from matching "/data/outer/x". For example,
        // destPath "/data/out/" canonicalizes to "/data/out" and becomes "/data/out/".
        if ((destPath.endsWith("/") || destPath.endsWith(File.separator)) && !base.endsWith(File.separator)) {
            base = base + File.separator;
        }
        return target.startsWith(base);
    }

    /**
     * 解压到文件
     */
    public static boolean unzip(String unZipFileName, String destPath) {
        // Stays false when the file cannot be opened.
        boolean unZipState = false;
        try {
            InputStream isUnZip = new FileInputStream(unZipFileName);
            unZipState = unzipStream(isUnZip, destPath);
        } catch (FileNotFoundException e) {
            H5Log.e("TinyAppZipUtils", "exception", e);
        }
        return unZipState;
    }
}
