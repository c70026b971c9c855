package browser.ui.activities;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

/**
 * The product's API server for a test class, on 127.0.0.1 with ApiUrls pointed at it (the
 * "lineght.api.base" setting): it answers each path with its reply and keeps, by path, each
 * request's body, or its raw query when the body is empty.
 */
public final class LocalApiServer {
    public final Map<String, String> replies = new ConcurrentHashMap<>();
    public final Map<String, String> requests = new ConcurrentHashMap<>();
    /** "http://127.0.0.1:port" */
    public final String host;
    private final HttpServer server;

    /**
     * emptyStatus is the status of a path without a reply; beforeReply runs with the path before
     * the server answers it.
     */
    public LocalApiServer(int emptyStatus, Consumer<String> beforeReply) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            beforeReply.accept(path);
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            requests.put(path, body.isEmpty() ? String.valueOf(exchange.getRequestURI().getRawQuery()) : body);
            byte[] bytes = replies.getOrDefault(path, "").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(bytes.length == 0 ? emptyStatus : 200, bytes.length == 0 ? -1 : bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty("lineght.api.base", host + "/api");
    }

    /** A port free on this machine. */
    public static int freePort() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    public void stop() {
        System.clearProperty("lineght.api.base");
        server.stop(0);
    }
}
