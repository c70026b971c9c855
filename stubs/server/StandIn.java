/*
 * Acts as a loopback-only HTTP proxy that answers requests for a fixed set of hosts from the Site
 * handlers registered in main, instead of reaching the network.
 */
package server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stand-in server (stubs/server): plays on 127.0.0.1 every outside server the program fetches
 * from, as an HTTP proxy on the port of the setting "standin.port" (default 8899). A proxied
 * request ("GET http://host/...") goes to the Site playing that host; "CONNECT host:443" is
 * accepted and the tunnel fed to a local HTTPS server whose certificate names every host played.
 * At each start it makes that key store with keytool and writes the matching trust store,
 * target/standin/truststore.p12 (password "changeit"), for javax.net.ssl.trustStore. Each request
 * is logged on the console. Run (after a build): mvn -q exec:java
 */
public final class StandIn {
    static final String PASSWORD = "changeit";
    private static final Map<String, Site> SITES = new LinkedHashMap<>();
    private static final ExecutorService POOL = Executors.newCachedThreadPool();

    private StandIn() {
    }

    public static void main(String[] args) throws Exception {
        List<Site> sites = new ArrayList<>(List.of(ProductSites.all()));
        sites.addAll(List.of(OutsideSites.all()));
        for (Site site : sites) {
            for (String host : site.hosts()) {
                SITES.put(host, site);
            }
        }
        File dir = new File(System.getProperty("standin.dir", "target/standin"));
        InetSocketAddress local = new InetSocketAddress(InetAddress.getLoopbackAddress(), 0);
        HttpServer http = HttpServer.create(local, 0);
        HttpsServer https = HttpsServer.create(local, 0);
        https.setHttpsConfigurator(new HttpsConfigurator(sslContext(dir)));
        for (HttpServer server : new HttpServer[]{http, https}) {
            server.createContext("/", StandIn::dispatch);
            server.setExecutor(POOL);
            server.start();
        }
        int port = Integer.getInteger("standin.port", 8899);
        ServerSocket proxy = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("Stand-in on 127.0.0.1:" + port + " playing " + SITES.keySet());
        System.out.println("Trust store: " + new File(dir, "truststore.p12").getAbsolutePath()
                + " (password " + PASSWORD + ")");
        while (true) {
            Socket client = proxy.accept();
            POOL.execute(() -> tunnel(client, http.getAddress().getPort(), https.getAddress().getPort()));
        }
    }

    private static void dispatch(HttpExchange exchange) throws IOException {
        String host = Site.host(exchange);
        Site site = SITES.get(host);
        String scheme = exchange instanceof com.sun.net.httpserver.HttpsExchange ? "https" : "http";
        String path = exchange.getRequestURI().getRawPath()
                + (exchange.getRequestURI().getRawQuery() == null ? "" : "?" + exchange.getRequestURI().getRawQuery());
        try {
            if (site == null) {
                // Unlike an ordinary proxy, a plain request for a host that no Site plays is never
                // fetched from the network; it gets a 502 here.
                Site.reply(exchange, 502, "text/plain", "not played here: " + host);
            } else {
                site.handle(exchange);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Site.reply(exchange, 500, "text/plain", String.valueOf(e));
        } finally {
            System.out.println(exchange.getResponseCode() + " " + exchange.getRequestMethod() + " "
                    + scheme + "://" + host + path);
        }
    }

    /** Hands the client's connection to the HTTP server, or after a CONNECT to the HTTPS one. */
    private static void tunnel(Socket client, int httpPort, int httpsPort) {
        try (Socket socket = client) {
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream head = new ByteArrayOutputStream();
            int last = 0;
            int c;
            // the request line and, for a CONNECT, its headers up to the empty line
            while ((c = in.read()) != -1) {
                head.write(c);
                if (c == '\n' && !head.toString(StandardCharsets.ISO_8859_1).startsWith("CONNECT ")) {
                    break;
                }
                if (c == '\n' && last == '\n') {
                    break;
                }
                if (c != '\r') {
                    last = c;
                }
            }
            String line = head.toString(StandardCharsets.ISO_8859_1);
            boolean connect = line.startsWith("CONNECT ");
            // Likewise, a CONNECT for a host no Site plays is refused with 502 rather than
            // tunnelled outward, and an accepted CONNECT always ends at the local HTTPS server,
            // never at the real host.
            if (connect && !SITES.containsKey(line.substring(8, Math.max(8, line.indexOf(':', 8))))) {
                System.out.println("502 " + line.substring(0, line.indexOf('\r') < 0 ? line.length() : line.indexOf('\r')));
                socket.getOutputStream().write("HTTP/1.1 502 Bad Gateway\r\nContent-Length: 0\r\n\r\n"
                        .getBytes(StandardCharsets.ISO_8859_1));
                return;
            }
            try (Socket server = new Socket(InetAddress.getLoopbackAddress(), connect ? httpsPort : httpPort)) {
                if (connect) {
                    socket.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n"
                            .getBytes(StandardCharsets.ISO_8859_1));
                } else {
                    server.getOutputStream().write(head.toByteArray());
                }
                POOL.execute(() -> copy(server, socket));
                copy(socket, server);
            }
        } catch (IOException e) {
            // the client or the server closed the connection
        }
    }

    private static void copy(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // closed
        }
    }

    /**
     * A new key pair and certificate for every host played, made with keytool, and a trust store
     * holding that certificate.
     */
    private static SSLContext sslContext(File dir) throws Exception {
        dir.mkdirs();
        File keys = new File(dir, "keystore.p12");
        keys.delete();
        StringBuilder names = new StringBuilder();
        for (String host : SITES.keySet()) {
            names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
        }
        String keytool = System.getProperty("java.home") + File.separator + "bin" + File.separator + "keytool";
        // keytool makes a new self-signed certificate on each start, so a client that trusts only
        // the usual public authorities rejects it; it must use the freshly written truststore.p12
        // instead.
        Process process = new ProcessBuilder(keytool, "-genkeypair", "-alias", "standin", "-keyalg", "RSA",
                "-keysize", "2048", "-validity", "365", "-dname", "CN=stand-in", "-ext", names.toString(),
                "-storetype", "PKCS12", "-keystore", keys.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .inheritIO().start();
        if (process.waitFor() != 0) {
            throw new IOException("keytool failed");
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(keys)) {
            keyStore.load(in, PASSWORD.toCharArray());
        }
        KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("standin", keyStore.getCertificate("standin"));
        try (FileOutputStream out = new FileOutputStream(new File(dir, "truststore.p12"))) {
            trust.store(out, PASSWORD.toCharArray());
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keyStore, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
