package com.norvanex.modulebase.file;

import java.io.IOException;
import java.net.ServerSocket;

public class PortUtils {

    /**
     * Tries up to 100 random ports from min to max and returns the first that can be bound. The
     * port is closed again before returning, so another process could still take it first.
     * Throws IllegalStateException when none was free.
     */
    public static int findFreePort(int min, int max) {
        for (int i = 0; i < 100; i++) {
            int port = RandomUtils.randomInt(min, max);
            try (ServerSocket socket = new ServerSocket(port)) {
                return socket.getLocalPort();
            } catch (IOException ignored) {
                // In use, try another one.
            }
        }
        throw new IllegalStateException("No free port between " + min + " and " + max);
    }

    public static int randomPort(int min, int max) {
        return findFreePort(min, max);
    }
}
