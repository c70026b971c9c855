/*
 * Requests are dispatched on host plus path, and each result handler asks found() for one page of
 * rows of its kind, then renders them in its client's layout. Each engine's own page parameter is
 * first turned into a zero-based row offset: sogou p=2 gives (2-1)*10 = 20. Every thumbnail
 * address is derived from the hash of the row's url, so the same row always names the same
 * picture, and thumbnail() draws it when it is requested.
 */
package server;

import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Stand-in server (stubs/server): the outside search services the program fetches from. Search
 * suggestions (suggestion.baidu.com/su, google.com/complete/search) come from data/suggest.txt;
 * the sources of the aggregated search page (web results of m.baidu.com/s, www.google.com/search
 * and m.sogou.com, short videos of m.baidu.com/sf/vsearch, news of m.toutiao.com, articles of
 * weixin.sogou.com, pictures of image.so.com/j, apps of server-m.pp.cn) answer the rows of
 * data/search.tsv of their kind that hold every word sent, ten to a page, each in the page or
 * JSON layout its client reads. image.so.com/t/NAME.png draws the thumbnails those rows name.
 */
final class SearchSites implements Site {
    private static final int PAGE = 10;

    @Override
    public String[] hosts() {
        return new String[]{"suggestion.baidu.com", "google.com", "www.google.com", "m.baidu.com", "m.sogou.com",
                "server-m.pp.cn", "m.toutiao.com", "weixin.sogou.com", "image.so.com"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Site.params(exchange);
        String where = Site.host(exchange) + exchange.getRequestURI().getPath();
        switch (where) {
            case "suggestion.baidu.com/su": {
                String word = p.getOrDefault("wd", "");
                StringJoiner list = new StringJoiner(",", "[", "]");
                for (String s : suggestions(word)) {
                    list.add(OutsideSites.quote(s));
                }
                if ("opensearch".equals(p.get("action"))) {
                    Site.json(exchange, "[" + OutsideSites.quote(word) + "," + list + "]");
                } else {
                    Site.reply(exchange, 200, "text/javascript",
                            "window.baidu.sug({q:" + OutsideSites.quote(word) + ",p:false,s:" + list + "})");
                }
                return;
            }
            case "google.com/complete/search": {
                StringBuilder xml = new StringBuilder("<?xml version=\"1.0\"?><toplevel>");
                for (String s : suggestions(p.getOrDefault("q", ""))) {
                    xml.append("<CompleteSuggestion><suggestion data=\"").append(OutsideSites.html(s))
                            .append("\"/></CompleteSuggestion>");
                }
                Site.reply(exchange, 200, "text/xml", xml.append("</toplevel>").toString());
                return;
            }
            case "www.google.com/search":
                google(exchange, p.getOrDefault("q", ""), OutsideSites.number(p.getOrDefault("start", ""), 0));
                return;
            case "m.baidu.com/s":
                // the search page takes the words as wd, or as word in the engine list's address
                baidu(exchange, p.getOrDefault("wd", p.getOrDefault("word", "")), OutsideSites.number(p.getOrDefault("pn", ""), 0));
                return;
            case "m.baidu.com/sf/vsearch":
                // its client counts pages from 1: pn=10 is the first
                shortVideos(exchange, p.getOrDefault("word", ""), OutsideSites.number(p.getOrDefault("pn", ""), 10) - PAGE);
                return;
            case "m.sogou.com/web/search/ajax_query.jsp":
            case "m.sogou.com/web/searchList.jsp":
                // the aggregated search's query, and the search page of the served engine list
                sogou(exchange, p.getOrDefault("keyword", ""), (OutsideSites.number(p.getOrDefault("p", ""), 1) - 1) * PAGE);
                return;
            case "server-m.pp.cn/StoreSearchController/search":
                apps(exchange, p.getOrDefault("q", ""));
                return;
            case "m.toutiao.com/search/":
                news(exchange, p.getOrDefault("keyword", ""), OutsideSites.number(p.getOrDefault("offset", ""), 0));
                return;
            case "weixin.sogou.com/weixin":
                articles(exchange, p.getOrDefault("query", ""), (OutsideSites.number(p.getOrDefault("page", ""), 1) - 1) * PAGE);
                return;
            case "image.so.com/j":
                // its client counts pages from 1 and sends the page with a 0 after it: pn=10 is the first
                pictures(exchange, p.getOrDefault("q", ""), OutsideSites.number(p.getOrDefault("pn", ""), 10) - PAGE);
                return;
            default:
                if (where.startsWith("image.so.com/t/") && where.endsWith(".png")) {
                    thumbnail(exchange, where);
                } else {
                    Site.reply(exchange, 404, "text/plain", "not found");
                }
        }
    }

    /** The phrases of data/suggest.txt that hold the word, those starting with it first; at most ten. */
    private static List<String> suggestions(String word) throws IOException {
        List<String> first = new ArrayList<>();
        List<String> then = new ArrayList<>();
        String w = word.trim().toLowerCase(Locale.ROOT);
        for (String[] row : OutsideSites.rows("suggest.txt", 1)) {
            String phrase = row[0].toLowerCase(Locale.ROOT);
            if (!w.isEmpty() && phrase.startsWith(w)) {
                first.add(row[0]);
            } else if (OutsideSites.matches(word, row[0])) {
                then.add(row[0]);
            }
        }
        first.addAll(then);
        return OutsideSites.page(first, 0, PAGE);
    }

    /** The rows of data/search.tsv (kind, title, url, text, extra) of that kind holding the query, one page of them. */
    private static List<String[]> found(String kind, String query, int offset) throws IOException {
        List<String[]> rows = new ArrayList<>();
        for (String[] row : OutsideSites.rows("search.tsv", 5)) {
            if (row[0].equals(kind) && OutsideSites.matches(query, row[1], row[3])) {
                rows.add(row);
            }
        }
        return OutsideSites.page(rows, offset, PAGE);
    }

    /** The address of a row's thumbnail, drawn by this site. */
    private static String thumb(String[] row) {
        return "https://image.so.com/t/" + Integer.toHexString(row[2].hashCode()) + ".png";
    }

    private static void baidu(HttpExchange exchange, String query, int offset) throws IOException {
        StringBuilder b = new StringBuilder("<div id=\"results\">");
        for (String[] r : found("web", query, offset)) {
            b.append("<div class=\"result\" data-log=\"").append(OutsideSites.html("{\"mu\":" + OutsideSites.quote(r[2]) + "}"))
                    .append("\"><h3><span class=\"c-title-text\">").append(OutsideSites.html(r[1]))
                    .append("</span></h3><section><div class=\"c-line-clamp3\">").append(OutsideSites.html(r[3]))
                    .append("</div><div class=\"c-flexbox\"><span class=\"single-text\">").append(OutsideSites.html(r[4]))
                    .append("</span></div></section></div>");
        }
        Site.reply(exchange, 200, "text/html", OutsideSites.document(query + " - Baidu", b.append("</div>")));
    }

    private static void google(HttpExchange exchange, String query, int offset) throws IOException {
        StringBuilder b = new StringBuilder("<div id=\"search\">");
        for (String[] r : found("web", query, offset)) {
            // the snippet comes first in the block the link sits two levels down in
            b.append("<div class=\"g\"><div class=\"s\">").append(OutsideSites.html(r[3]))
                    .append("</div><div class=\"r\"><a href=\"").append(OutsideSites.html(r[2])).append("\"><h3>")
                    .append(OutsideSites.html(r[1])).append("</h3></a></div></div>");
        }
        Site.reply(exchange, 200, "text/html", OutsideSites.document(query + " - Google", b.append("</div>")));
    }

    private static void sogou(HttpExchange exchange, String query, int offset) throws IOException {
        StringBuilder b = new StringBuilder();
        for (String[] r : found("web", query, offset)) {
            b.append("<div class=\"vrResult\"><h3><a class=\"resultLink\" href=\"")
                    .append(OutsideSites.html("/web/uID?id=" + Integer.toHexString(r[2].hashCode()) + "&url=" + OutsideSites.encode(r[2])))
                    .append("\">").append(OutsideSites.html(r[1])).append("</a></h3><div class=\"clamp3\">")
                    .append(OutsideSites.html(r[3])).append("</div><img src=\"").append(thumb(r))
                    .append("\"><cite class=\"citeurl\">").append(OutsideSites.html(OutsideSites.hostOf(r[2]))).append("</cite></div>");
        }
        Site.reply(exchange, 200, "text/html", b.toString());
    }

    private static void shortVideos(HttpExchange exchange, String query, int offset) throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] r : found("video", query, offset)) {
            list.add(OutsideSites.object("title", r[1], "nickname", r[4], "avatar", "", "imgSrc", thumb(r), "src", r[2],
                    "h5Url", r[2]));
        }
        Site.json(exchange, "{\"errno\":0,\"data\":{\"dataList\":" + list + "}}");
    }

    private static void apps(HttpExchange exchange, String query) throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] r : found("app", query, 0)) {
            list.add(OutsideSites.object("name", r[1], "downloadUrl", r[2], "appDesc", r[3], "iconUrl", thumb(r),
                    "screenshots", thumb(r)));
        }
        // "data" is itself JSON text, as the client reads it
        Site.json(exchange, "{\"code\":0,\"data\":" + OutsideSites.quote("{\"content\":" + list + "}") + "}");
    }

    private static void news(HttpExchange exchange, String query, int offset) throws IOException {
        StringBuilder dom = new StringBuilder();
        for (String[] r : found("news", query, offset)) {
            // the client drops every double quote of this markup, so no attribute value holds a space
            dom.append("<div class=\"result-content\"><a href=\"")
                    .append(OutsideSites.html("/search/jump?id=" + Integer.toHexString(r[2].hashCode()) + "&url=" + OutsideSites.encode(r[2])))
                    .append("\">").append(OutsideSites.html(r[1])).append("</a><span class=\"l-source-min-width\">")
                    .append(OutsideSites.html(r[4])).append("</span><img src=\"").append(thumb(r)).append("\"></div>");
        }
        Site.json(exchange, "{\"count\":10,\"offset\":" + offset + ",\"dom\":" + OutsideSites.quote(dom.toString()) + "}");
    }

    private static void articles(HttpExchange exchange, String query, int offset) throws IOException {
        StringBuilder b = new StringBuilder("<ul class=\"news-list\">");
        for (String[] r : found("article", query, offset)) {
            String link = OutsideSites.html("/link?url=" + OutsideSites.encode(r[2]));
            b.append("<li><div class=\"img-box\"><a href=\"").append(link).append("\"><img src=\"")
                    .append(thumb(r).substring("https:".length())).append("\"></a></div><div class=\"txt-box\"><h3><a href=\"")
                    .append(link).append("\">").append(OutsideSites.html(r[1])).append("</a></h3><p class=\"txt-info\">")
                    .append(OutsideSites.html(r[3])).append("</p><div class=\"s-p\">").append(OutsideSites.html(r[4]))
                    .append("</div></div></li>");
        }
        Site.reply(exchange, 200, "text/html", OutsideSites.document(query, b.append("</ul>")));
    }

    private static void pictures(HttpExchange exchange, String query, int offset) throws IOException {
        StringJoiner list = new StringJoiner(",", "[", "]");
        for (String[] r : found("image", query, offset)) {
            list.add(OutsideSites.object("title", r[1], "dspurl", OutsideSites.hostOf(r[2]), "img", thumb(r), "link", r[2]));
        }
        Site.json(exchange, "{\"list\":" + list + "}");
    }

    /** A plain picture whose colour follows its name. */
    private static void thumbnail(HttpExchange exchange, String name) throws IOException {
        BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((name.hashCode() & 0xff) / 255f, 0.4f, 0.85f));
        g.fillRect(0, 0, image.getWidth(), image.getHeight());
        g.dispose();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        Site.reply(exchange, 200, "image/png", png.toByteArray());
    }
}
