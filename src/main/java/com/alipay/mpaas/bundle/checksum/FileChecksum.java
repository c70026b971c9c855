package com.alipay.mpaas.bundle.checksum;

import com.alipay.mobile.framework.MpaasClassInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

/**
 * The file intends to define a few functions about check sum.
 *
 * <p>This is pure Java implementation.
 */
@MpaasClassInfo(ExportJarName = "unknown", Level = "framework", Product = ":android-phone-mobilecommon-dynamicrelease")
public final class FileChecksum {

    /**
     * Compute CRC32 of a given file, or -1 if the file cannot be read.
     */
    public static long computeCrc32(File file) {
        // The checksum is only complete once every byte has passed through this stream, so the
        // value is read after the loop ends.
        CRC32 crc32 = new CRC32();
        FileInputStream is = null;
        CheckedInputStream checkedIs = null;
        long value;
        try {
            is = new FileInputStream(file);
            checkedIs = new CheckedInputStream(is, crc32);
            // Read all to ensure computation of checksum
            while (checkedIs.read() != -1) {
            }
            value = crc32.getValue();
        } catch (IOException e) {
            e.printStackTrace();
            // CRC32 values are never negative, so -1 cannot be confused with a real checksum.
            value = -1L;
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // This closes the same file a second time through the wrapper; a second close of a
            // FileInputStream does nothing.
            if (checkedIs != null) {
                try {
                    checkedIs.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return value;
    }
}
