/*
 * Serves files from one folder over a local HTTP/1.1 socket. start binds and runs an acceptor
 * thread that gives each connection its own thread. Each thread runs handle: it reads the request
 * line, skips the headers, maps the target through resolve, and writes a header plus the file
 * bytes. Every response closes its connection afterwards.
 */
package com.norvanex.modulebase.server;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

/**
 * Minimal HTTP/1.1 server on 127.0.0.1 (see bindAddress) that answers GET requests with files
 * under root. The request path is the file's absolute path ("/data/.../files/crx/ext/popup.html"),
 * or a path relative to root. Anything outside root, or not a file, gets 404.
 */
public class FileServer {

    public static final int DEFAULT_PORT = 10625;

    private final int port;
    private final File root;

    public FileServer(int port, File root) {
        this.port = port;
        this.root = root;
    }

    /** Binds the port and serves on a background thread; fails if the port is taken. */
    public void start() throws IOException {
        // Backlog of 50 pending connections. Binding happens here on the caller's thread, so a
        // port conflict throws from start rather than inside the thread.
        final ServerSocket serverSocket = new ServerSocket(port, 50, bindAddress());
        Thread acceptor = new Thread(new Runnable() {
            @Override
            public void run() {
                // The loop ends only when accept throws, for example once the server socket is
                // closed, and that ends the acceptor thread.
                while (!serverSocket.isClosed()) {
                    try {
                        final Socket socket = serverSocket.accept();
                        // One thread per connection, so a slow client does not hold up the accept
                        // loop.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                handle(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        return;
                    }
                }
            }
        }, "FileServer-" + port);
        // As a daemon thread, the acceptor does not keep the process alive by itself.
        acceptor.setDaemon(true);
        acceptor.start();
    }

    /** The address to listen on; null means every interface. */
    protected InetAddress bindAddress() throws IOException {
        return InetAddress.getByName("127.0.0.1");
    }

    private void handle(Socket socket) {
        try {
            BufferedReader reader = new BufferedReader(
                    new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
            String requestLine = reader.readLine();
            String line;
            // Headers are read up to the blank line so that the whole request is consumed before
            // the reply is written.
            while ((line = reader.readLine()) != null && !line.isEmpty()) {
                // headers are not used
            }
            OutputStream out = socket.getOutputStream();
            // requestLine is null when the client closes without sending anything, which is then
            // answered with 405.
            String[] parts = requestLine == null ? new String[0] : requestLine.split(" ");
            if (parts.length < 2 || !"GET".equals(parts[0])) {
                writeHead(out, "405 Method Not Allowed", "text/plain", 0);
            } else {
                File file = resolve(parts[1]);
                if (file == null) {
                    writeHead(out, "404 Not Found", "text/plain", 0);
                } else {
                    // Content-Length comes from file.length() before streaming starts, so a file
                    // that changes while it is being sent can make the two disagree.
                    writeHead(out, "200 OK", mimeType(file.getName()), file.length());
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int n;
                        while ((n = in.read(buffer)) != -1) {
                            out.write(buffer, 0, n);
                        }
                    } finally {
                        in.close();
                    }
                }
            }
            out.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // The socket is always closed, which matches the "Connection: close" header: there is
            // one request per connection.
            try {
                socket.close();
            } catch (IOException ignored) {
            }
        }
    }

    /** The file a request target names, or null when it is missing or outside root. */
    private File resolve(String target) throws IOException {
        // The query string is not part of the file path, so "/a.html?v=2" serves "/a.html".
        int query = target.indexOf('?');
        if (query >= 0) {
            target = target.substring(0, query);
        }
        // "+" is escaped first so URLDecoder keeps a literal plus instead of turning it into a
        // space. "/a+b%20c.txt" decodes to "/a+b c.txt".
        String path = URLDecoder.decode(target.replace("+", "%2B"), "UTF-8");
        String rootPath = root.getCanonicalPath();
        // The target is tried first as an absolute path and then relative to root. With root
        // "/data/files", "/x.html" lies outside it, so it becomes "/data/files/x.html".
        File file = new File(path).getCanonicalFile();
        if (!isInside(file, rootPath)) {
            file = new File(root, path).getCanonicalFile();
        }
        // Directories and missing files both resolve to null and get 404.
        return isInside(file, rootPath) && file.isFile() ? file : null;
    }

    private static boolean isInside(File file, String rootPath) {
        String p = file.getPath();
        // The separator suffix keeps "/data/files2" from matching root "/data/files".
        return p.equals(rootPath) || p.startsWith(rootPath + File.separator);
    }

    private static String mimeType(String name) {
        // The type is guessed only from the file-name extension. Unknown extensions are sent as a
        // generic binary type.
        String type = URLConnection.guessContentTypeFromName(name);
        return type == null ? "application/octet-stream" : type;
    }

    private static void writeHead(OutputStream out, String status, String type, long length) throws IOException {
        // The wildcard CORS header lets pages from any origin read the responses.
        String head = "HTTP/1.1 " + status + "\r\n"
                + "Content-Type: " + type + "\r\n"
                + "Content-Length: " + length + "\r\n"
                + "Access-Control-Allow-Origin: *\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.UTF_8));
    }
}
