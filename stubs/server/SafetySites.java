package server;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in server (stubs/server): the site-safety lookups of the site panel. Records come from
 * data/site-records.tsv (host; ICP owner, owner kind, licence, site name; registrar, registrant,
 * mail, registered, expires; IP address, location), verdicts from data/unsafe-hosts.tsv (host,
 * reason); a host matches a row for itself or a domain above it. It plays the ICP record page
 * (micp.chinaz.com/?query=HOST), the URL check (urlsec.qq.com/check.html, the verdict under "msg"),
 * whois and server info (tenapi.cn/whois/, /serverinfo/), the WeChat check and signed ICP lookup
 * (study.appvendor.example/index.php/api/web/wxdect, wxdectba; the signature is not checked, its key
 * being unknown here) and the visitors' comments (api.appvendor.example/index.php/api/Comment/get,
 * set), kept per host while the stand-in runs.
 */
final class SafetySites implements Site {
    private final Map<String, List<String[]>> comments = new ConcurrentHashMap<>();

    @Override
    public String[] hosts() {
        return new String[]{"micp.chinaz.com", "urlsec.qq.com", "tenapi.cn", "study.appvendor.example",
                "api.appvendor.example"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Map<String, String> p = Site.params(exchange);
        String where = Site.host(exchange) + exchange.getRequestURI().getPath();
        String host = p.getOrDefault("host", p.getOrDefault("query", p.getOrDefault("url", ""))).trim();
        String[] record = find("site-records.tsv", 12, host);
        String[] unsafe = find("unsafe-hosts.tsv", 2, host);
        switch (where) {
            case "micp.chinaz.com/":
                icpPage(exchange, host, record == null || record[1].isEmpty() ? null : record);
                return;
            case "urlsec.qq.com/check.html":
                Site.json(exchange, OutsideSites.object("host", host, "level", unsafe == null ? "safe" : "risk",
                        "msg", unsafe == null ? "未发现风险，可以放心访问" : "该网址存在风险：" + unsafe[1]));
                return;
            case "tenapi.cn/whois/":
                if (record == null || record[5].isEmpty()) {
                    Site.json(exchange, "{\"code\":404,\"msg\":\"no whois record\"}");
                } else {
                    Site.json(exchange, "{\"code\":200,\"msg\":\"success\",\"data\":" + OutsideSites.object("domain", record[0],
                            "registrar", record[5], "registrant", record[6], "mail", record[7], "registration", record[8],
                            "expiration", record[9]) + "}");
                }
                return;
            case "tenapi.cn/serverinfo/":
                if (record == null || record[10].isEmpty()) {
                    Site.json(exchange, "{\"code\":404,\"msg\":\"no server record\"}");
                } else {
                    Site.json(exchange, "{\"code\":200,\"msg\":\"success\",\"ip\":" + OutsideSites.quote(record[10])
                            + ",\"position\":" + OutsideSites.quote(record[11]) + "}");
                }
                return;
            case "study.appvendor.example/index.php/api/web/wxdect":
                Site.json(exchange, "{\"StateCode\":1,\"Result\":" + OutsideSites.quote(unsafe == null
                        ? "微信内可正常访问" : "已被微信拦截：" + unsafe[1]) + "}");
                return;
            case "study.appvendor.example/index.php/api/web/wxdectba":
                if (record == null || record[1].isEmpty()) {
                    Site.json(exchange, "{\"StateCode\":0,\"Result\":\"没有查询到备案信息\"}");
                } else {
                    Site.json(exchange, "{\"StateCode\":1,\"Result\":" + OutsideSites.object("CompanyName", record[1],
                            "CompanyType", record[2], "SiteLicense", record[3], "SiteName", record[4]) + "}");
                }
                return;
            case "api.appvendor.example/index.php/api/Comment/get": {
                StringJoiner list = new StringJoiner(",", "[", "]");
                for (String[] c : comments.getOrDefault(host, List.of())) {
                    list.add(OutsideSites.object("nickname", c[0], "img", c[1], "ms", c[2]));
                }
                Site.json(exchange, "{\"code\":1,\"msg\":\"success\",\"result\":" + list + "}");
                return;
            }
            case "api.appvendor.example/index.php/api/Comment/set": {
                String key = p.getOrDefault("cookie", "");
                String text = p.getOrDefault("ms", "").trim();
                if (host.isEmpty() || key.isEmpty() || text.isEmpty()) {
                    Site.json(exchange, "{\"code\":0,\"msg\":\"fail\"}");
                    return;
                }
                // a visitor shows under a name and picture made from the user key it signs with
                String id = Integer.toHexString(key.hashCode());
                comments.computeIfAbsent(host, h -> new CopyOnWriteArrayList<>())
                        .add(new String[]{"网友" + id, "https://image.so.com/t/" + id + ".png", text});
                Site.json(exchange, "{\"code\":1,\"msg\":\"success\"}");
                return;
            }
            default:
                Site.reply(exchange, 404, "text/plain", "not found");
        }
    }

    /** The row of the data file for the host or the nearest domain above it; null for none. */
    private static String[] find(String file, int columns, String host) throws IOException {
        String[] best = null;
        for (String[] row : OutsideSites.rows(file, columns)) {
            if ((host.equals(row[0]) || host.endsWith("." + row[0])) && (best == null || row[0].length() > best[0].length())) {
                best = row;
            }
        }
        return best;
    }

    /** The record page, with the record's table as the fourth block of #icp-cont. */
    private static void icpPage(HttpExchange exchange, String host, String[] record) throws IOException {
        StringBuilder b = new StringBuilder("<div id=\"icp-cont\"><h2>ICP备案查询</h2><p class=\"query\">")
                .append(OutsideSites.html(host)).append("</p><div class=\"tips\">数据来自工信部备案系统</div>");
        if (record == null) {
            b.append("<div class=\"none\"><p>没有查询到备案信息</p></div>");
        } else {
            b.append("<div class=\"record\"><table><tbody>");
            String[] names = {"主办单位名称", "主办单位性质", "网站备案号", "网站名称"};
            for (int i = 0; i < names.length; i++) {
                b.append("<tr><th>").append(names[i]).append("</th><td class=\"z-tl\">")
                        .append(OutsideSites.html(record[i + 1])).append("</td></tr>");
            }
            b.append("</tbody></table></div>");
        }
        Site.reply(exchange, 200, "text/html", OutsideSites.document(host, b.append("</div>")));
    }
}
