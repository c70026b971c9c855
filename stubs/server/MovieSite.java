package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;

/**
 * Stand-in server (stubs/server): the video site search the aggregated search page asks for series
 * and films (so.iqiyi.com/so/q_WORD) and the film site it asks for the first one's score
 * (m.douban.com/search/?query=TITLE). It answers the movies of data/movies.tsv (title, type,
 * introduction, player, picture, episode addresses, score) whose title or introduction holds every
 * word, in the page layout the search's built-in selectors read: episodes as album items, a film as
 * its one play button; on m.douban.com those whose title holds every word, each with its score.
 */
final class MovieSite implements Site {
    @Override
    public String[] hosts() {
        return new String[]{"so.iqiyi.com", "m.douban.com"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (Site.host(exchange).equals("m.douban.com") && path.equals("/search/")) {
            scores(exchange, Site.params(exchange).getOrDefault("query", ""));
            return;
        }
        if (!Site.host(exchange).equals("so.iqiyi.com") || !path.startsWith("/so/q_")) {
            Site.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String query = path.substring("/so/q_".length());
        StringBuilder b = new StringBuilder("<div class=\"qy-search-result-con\">");
        for (String[] m : OutsideSites.rows("movies.tsv", 7)) {
            if (!OutsideSites.matches(query, m[0], m[2])) {
                continue;
            }
            String[] episodes = m[5].split("\\s+");
            b.append("<div class=\"qy-search-result-item\"><img class=\"qy-mod-cover\" src=\"").append(OutsideSites.html(m[4]))
                    .append("\"><h3 class=\"main-tit\">").append(OutsideSites.html(m[0]))
                    .append("</h3><span class=\"item-type\">").append(OutsideSites.html(m[1]))
                    .append("</span><p class=\"info-des\">").append(OutsideSites.html(m[2]))
                    .append("</p><span class=\"player-name\">").append(OutsideSites.html(m[3])).append("</span>");
            if (episodes.length > 1) {
                b.append("<div class=\"qy-search-result-album\"><div class=\"album-head\">")
                        .append(episodes.length).append("</div><div class=\"album-list\">");
                for (int i = 0; i < episodes.length; i++) {
                    b.append("<div class=\"album-item\"><a href=\"").append(OutsideSites.html(episodes[i])).append("\">")
                            .append(i + 1).append("</a></div>");
                }
                b.append("</div></div>");
            } else {
                b.append("<a class=\"qy-search-result-btn\" href=\"").append(OutsideSites.html(episodes[0])).append("\">")
                        .append("立即播放</a>");
            }
            b.append("</div>");
        }
        Site.reply(exchange, 200, "text/html", OutsideSites.document(query, b.append("</div>")));
    }

    /** The search page: the films whose title holds every word, each a link with its title and score. */
    private static void scores(HttpExchange exchange, String query) throws IOException {
        StringBuilder b = new StringBuilder("<div class=\"page\"><div class=\"search-module\"><div class=\"search-results\">"
                + "<ul><li class=\"search-module-movie\"><ul class=\"search_results_subjects\">");
        List<String[]> rows = OutsideSites.rows("movies.tsv", 7);
        for (int i = 0; i < rows.size(); i++) {
            String[] m = rows.get(i);
            if (OutsideSites.matches(query, m[0])) {
                b.append("<li><a href=\"/movie/subject/").append(i + 1).append("/\"><div class=\"subject-info\">")
                        .append("<span class=\"subject-title\">").append(OutsideSites.html(m[0]))
                        .append("</span><p class=\"rating\"><span class=\"rating-stars\"></span><span>")
                        .append(OutsideSites.html(m[6])).append("</span></p></div></a></li>");
            }
        }
        Site.reply(exchange, 200, "text/html", OutsideSites.document(query, b.append("</ul></li></ul></div></div></div>")));
    }
}
