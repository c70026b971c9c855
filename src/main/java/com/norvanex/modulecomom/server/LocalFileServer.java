package com.norvanex.modulecomom.server;

import com.norvanex.modulebase.server.FileServer;

import java.io.File;
import java.net.InetAddress;

/**
 * A FileServer that listens on every interface, so a casting device on the same network can
 * fetch the file. Requests name the file by its absolute path; root is the file or its folder.
 */
public class LocalFileServer extends FileServer {

    public LocalFileServer(int port, File root) {
        super(port, root);
    }

    @Override
    protected InetAddress bindAddress() {
        return null;
    }
}
