package com.alipay.mobile.quinox.utils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for mPaaS Quinox's FileUtil: deleting and listing files.
 */
public final class FileUtil {

    /** Deletes one file; true if it is gone afterwards. */
    public static boolean deleteSingleFileImmediately(File file) {
        return file.delete() || !file.exists();
    }

    /** Deletes a file, or a directory with everything in it; true if it is gone afterwards. */
    public static boolean deleteFile(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        return deleteSingleFileImmediately(file);
    }

    /** Every regular file under dir, at any depth. */
    public static File[] listFiles(File dir) {
        List<File> files = new ArrayList<>();
        addFiles(dir, files);
        return files.toArray(new File[0]);
    }

    private static void addFiles(File dir, List<File> files) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            if (child.isDirectory()) {
                addFiles(child, files);
            } else {
                files.add(child);
            }
        }
    }
}
