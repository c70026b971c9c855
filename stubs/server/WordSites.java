package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Stand-in server (stubs/server): the text services the program fetches from. The translation API
 * (fanyi-api.baidu.com/api/trans/vip/translate) translates each line of q word by word with the
 * small dictionary data/dict.tsv (columns en, zh, jp, fra; longest entry first, unknown words kept
 * as they are); it checks that every field the API takes is there, but not the signature, whose
 * key it does not have. The quote service (v1.hitokoto.cn) answers a quote drawn at random from
 * data/quotes.tsv.
 */
final class WordSites implements Site {
    private static final List<String> LANGUAGES = List.of("en", "zh", "jp", "fra");

    @Override
    public String[] hosts() {
        return new String[]{"fanyi-api.baidu.com", "v1.hitokoto.cn"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Site.params(exchange);
        String where = Site.host(exchange) + exchange.getRequestURI().getPath();
        if (where.equals("fanyi-api.baidu.com/api/trans/vip/translate")) {
            translate(exchange, p);
        } else if (where.equals("v1.hitokoto.cn/")) {
            List<String[]> quotes = OutsideSites.rows("quotes.tsv", 4);
            int id = ThreadLocalRandom.current().nextInt(quotes.size());
            String[] q = quotes.get(id);
            Site.json(exchange, "{\"id\":" + (id + 1) + ",\"hitokoto\":" + OutsideSites.quote(q[0]) + ",\"type\":"
                    + OutsideSites.quote(q[3]) + ",\"from\":" + OutsideSites.quote(q[1]) + ",\"from_who\":"
                    + (q[2].isEmpty() ? "null" : OutsideSites.quote(q[2])) + ",\"length\":" + q[0].length() + "}");
        } else {
            Site.reply(exchange, 404, "text/plain", "not found");
        }
    }

    private static void translate(HttpExchange exchange, Map<String, String> p) throws IOException {
        for (String field : new String[]{"q", "from", "to", "appid", "salt", "sign"}) {
            if (p.getOrDefault(field, "").isEmpty()) {
                Site.json(exchange, "{\"error_code\":\"54000\",\"error_msg\":\"PARAM_FROM_TO_OR_Q_EMPTY\"}");
                return;
            }
        }
        String q = p.get("q");
        String from = p.get("from");
        String to = p.get("to");
        if (!LANGUAGES.contains(to)) {
            Site.json(exchange, "{\"error_code\":\"58001\",\"error_msg\":\"INVALID_TO_PARAM\"}");
            return;
        }
        if (from.equals("auto")) {
            from = q.matches("(?s).*[\\u3040-\\u30ff].*") ? "jp" : q.matches("(?s).*\\p{IsHan}.*") ? "zh" : "en";
        } else if (!LANGUAGES.contains(from)) {
            Site.json(exchange, "{\"error_code\":\"58000\",\"error_msg\":\"INVALID_FROM_PARAM\"}");
            return;
        }
        List<String[]> dictionary = OutsideSites.rows("dict.tsv", LANGUAGES.size());
        StringJoiner results = new StringJoiner(",", "[", "]");
        for (String line : q.split("\n")) {
            results.add(OutsideSites.object("src", line, "dst", translate(line, from, to, dictionary)));
        }
        Site.json(exchange, "{\"from\":\"" + from + "\",\"to\":\"" + to + "\",\"trans_result\":" + results + "}");
    }

    /** The line with each dictionary entry of the source language, longest first, put in the target one. */
    private static String translate(String line, String from, String to, List<String[]> dictionary) {
        if (from.equals(to)) {
            return line;
        }
        int source = LANGUAGES.indexOf(from);
        int target = LANGUAGES.indexOf(to);
        boolean spacedSource = from.equals("en") || from.equals("fra");
        String lower = line.toLowerCase(Locale.ROOT);
        List<String> pieces = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            if (Character.isWhitespace(line.charAt(i))) {
                i++;
                continue;
            }
            String best = null;
            int length = 0;
            for (String[] entry : dictionary) {
                String key = entry[source].toLowerCase(Locale.ROOT);
                int end = i + key.length();
                if (!key.isEmpty() && !entry[target].isEmpty() && key.length() > length && lower.startsWith(key, i)
                        && (!spacedSource || end == line.length() || !Character.isLetter(line.charAt(end)))) {
                    best = entry[target];
                    length = key.length();
                }
            }
            if (best == null) {
                // an unknown word, or sign, stays as it is
                length = 1;
                while (spacedSource && Character.isLetter(line.charAt(i)) && i + length < line.length()
                        && Character.isLetter(line.charAt(i + length))) {
                    length++;
                }
                best = line.substring(i, i + length);
            }
            pieces.add(best);
            i += length;
        }
        if (to.equals("en") || to.equals("fra")) {
            return String.join(" ", pieces).replaceAll(" ([,.!?;:])", "$1");
        }
        return String.join("", pieces);
    }
}
