package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URI;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in server (stubs/server): the product's own servers that the program fetches from: the
 * API (ProductApi), the icon hosts and the shopping-link service on
 * gw.vendor-pay.example.
 */
final class ProductSites {
    private ProductSites() {
    }

    static Site[] all() {
        return new Site[]{new ProductApi(), new Icons(), new ShoppingLinks()};
    }

    /**
     * static.browser.example: the engine and app icons named in the program; down.*.example: the
     * file-type icons ("res_pdf.png") of search results; file.vendorweb.example: the icons of the
     * site drawer's whois and server cards.
     */
    static final class Icons implements Site {
        @Override
        public String[] hosts() {
            return new String[]{"static.browser.example", "down.vendor-web.example", "down.appweb.example",
                    "down.webhost.example", "file.vendorweb.example"};
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if (path.endsWith(".png")) {
                Site.reply(exchange, 200, "image/png", ProductApi.icon(path));
            } else {
                Site.reply(exchange, 404, "text/plain", "not found");
            }
        }
    }

    /**
     * gw.vendor-pay.example: tbk-master/tests/othertomy.php turns the address of a shop's page
     * (a host of data/shops.txt) into a short share link on this host, which leads back to it.
     */
    static final class ShoppingLinks implements Site {
        private final Map<String, String> links = new ConcurrentHashMap<>();

        @Override
        public String[] hosts() {
            return new String[]{"gw.vendor-pay.example"};
        }

        @Override
        public void handle(HttpExchange exchange) throws IOException {
            String path = exchange.getRequestURI().getPath();
            if (path.equals("/tbk-master/tests/othertomy.php")) {
                String url = Site.params(exchange).getOrDefault("url", "");
                String host;
                try {
                    host = String.valueOf(URI.create(url.trim()).getHost());
                } catch (IllegalArgumentException e) {
                    host = "";
                }
                for (String shop : Site.data("shops.txt").split("\n")) {
                    if (!shop.isBlank() && (host.equals(shop.trim()) || host.endsWith("." + shop.trim()))) {
                        String id = ProductApi.md5(url).substring(0, 10);
                        links.put(id, url);
                        Site.json(exchange, "{\"code\":0,\"data\":{\"shareUrl\":\"https://gw.vendor-pay.example/s/" + id + "\"}}");
                        return;
                    }
                }
                Site.json(exchange, "{\"code\":1,\"msg\":\"not a shop's page\"}");
            } else if (path.startsWith("/s/") && links.containsKey(path.substring(3))) {
                exchange.getResponseHeaders().set("Location", links.get(path.substring(3)));
                Site.reply(exchange, 302, "text/plain", "");
            } else {
                Site.reply(exchange, 404, "text/plain", "not found");
            }
        }
    }
}
