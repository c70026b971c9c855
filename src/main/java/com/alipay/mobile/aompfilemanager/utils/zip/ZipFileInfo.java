/*
 * Scans a zip archive's entry list once to report its total uncompressed and compressed sizes and
 * whether any entry name has a ".." path segment. open is the only way to build an instance; it
 * fills every field and closes the archive before returning. The getters therefore report a
 * snapshot, and no file handle stays open.
 */
package com.alipay.mobile.aompfilemanager.utils.zip;

import com.alipay.mobile.framework.MpaasClassInfo;
import com.alipay.mobile.nebula.util.H5Log;

import java.io.IOException;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * Zip 文件描述
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "product", Product = ":android-phone-wallet-aompfilemanager")
public final class ZipFileInfo {

    private String path;
    private boolean opened;
    private long totalSize;
    private long compressedSize;
    /**
     * Set once any entry name matches a ".." pattern, and never cleared afterwards.
     */
    private boolean unsafe;

    private ZipFileInfo() {

    }

    public final boolean isOpened() {
        return opened;
    }

    public final long getCompressedSize() {
        return compressedSize;
    }

    public final long getTotalSize() {
        return totalSize;
    }

    public final boolean isUnsafe() {
        return unsafe;
    }

    public static ZipFileInfo open(String path) throws IOException{
        ZipFile zipFile = null;
        ZipFileInfo zipFileInfo;
        try {
            zipFile = new ZipFile(path);
            zipFileInfo = new ZipFileInfo();
            zipFileInfo.path = path;
            zipFileInfo.opened = true;
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry zipEntry = entries.nextElement();
                String name = zipEntry.getName();
                if (!zipFileInfo.unsafe){
                    // "../x" matches the prefix test, "a/.." the suffix test, "a/../b" the middle
                    // test, and ".." alone the equality test.
                    zipFileInfo.unsafe = name.equals("..") || name.startsWith("../") || name.endsWith("/..") || name.contains("/../");
                }
                zipFileInfo.totalSize +=zipEntry.getSize();
                zipFileInfo.compressedSize +=zipEntry.getCompressedSize();
            }
            return zipFileInfo;
        } catch (Exception e) {
            // The exception propagates unchanged, and the finally block still closes the archive.
            throw e;
        } finally {
            closeZipFile(zipFile);
        }
    }

    /**
     * Close failures are only logged, so they never replace the result or an exception from open.
     */
    private static void closeZipFile(ZipFile zipFile) {
        if (zipFile != null) {
            try {
                zipFile.close();
            } catch (Exception e) {
                H5Log.e("ZipFileInfo", e);
            }
        }
    }

}
