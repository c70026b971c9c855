package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.file.Files;

/**
 * Stand-in server (stubs/server): the download site of the ad-block filter lists
 * (easylist-downloads.adblockplus.org), from which the ad blocker takes its default list. It hands
 * out the lists kept in data/rules/ under their file names; data/rules/easylistchina.txt is a
 * short list in the Adblock Plus filter syntax.
 */
final class RuleListSite implements Site {
    @Override
    public String[] hosts() {
        return new String[]{"easylist-downloads.adblockplus.org"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().substring(1);
        if (name.matches("[\\w.-]+\\.txt") && Files.isRegularFile(DATA.resolve("rules").resolve(name))) {
            Site.reply(exchange, 200, "text/plain", Site.data("rules/" + name));
        } else {
            Site.reply(exchange, 404, "text/plain", "not found");
        }
    }
}
