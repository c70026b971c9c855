/*
 * Unpacks a zip archive into a folder on disk and refuses any entry whose canonical path would
 * leave that folder.
 */
package com.norvanex.modulebase.file;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public class ZipUtil {

    /**
     * Extracts every entry of zip below outDir, creating folders as needed and overwriting files.
     * An entry whose path would land outside outDir ("../x") throws IOException.
     */
    public static void unzip(File zip, String outDir) throws IOException {
        // Making the root canonical lets its path be compared string-wise with each entry's
        // canonical target, once "..", "." and symlinks are resolved.
        File root = new File(outDir).getCanonicalFile();
        try (ZipFile zipFile = new ZipFile(zip)) {
            Enumeration<? extends ZipEntry> entries = zipFile.entries();
            while (entries.hasMoreElements()) {
                ZipEntry entry = entries.nextElement();
                File target = new File(root, entry.getName()).getCanonicalFile();
                // Appending the separator stops a sibling such as "/out2" from passing as inside
                // "/out". An entry that resolves to outDir itself also fails this test.
                if (!target.getPath().startsWith(root.getPath() + File.separator)) {
                    throw new IOException("Entry outside target folder: " + entry.getName());
                }
                if (entry.isDirectory()) {
                    target.mkdirs();
                    continue;
                }
                // Parent folders are created here because an archive may list a file without a
                // directory entry for its folder.
                target.getParentFile().mkdirs();
                // Both streams close at the end of each entry, and the file is truncated and
                // rewritten when it already exists.
                try (InputStream in = zipFile.getInputStream(entry);
                     OutputStream out = new FileOutputStream(target)) {
                    byte[] buffer = new byte[8192];
                    int read;
                    while ((read = in.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                }
            }
        }
    }
}
