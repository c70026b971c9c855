package com.alipay.mobile.nebula.util;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayDeque;

/**
 * Stand-in for mPaaS Nebula's H5IOUtils: byte buffers lent from a small pool, and quiet closing.
 */
public final class H5IOUtils {
    private static final int POOL_SIZE = 4;
    private static final ArrayDeque<byte[]> POOL = new ArrayDeque<>();

    /** A buffer of at least the given length, from the pool when one fits. */
    public static synchronized byte[] getBuf(int length) {
        for (byte[] buf : POOL) {
            if (buf.length >= length) {
                POOL.remove(buf);
                return buf;
            }
        }
        return new byte[length];
    }

    /** Gives a buffer from getBuf back to the pool. */
    public static synchronized void returnBuf(byte[] buf) {
        if (buf != null && POOL.size() < POOL_SIZE) {
            POOL.push(buf);
        }
    }

    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
