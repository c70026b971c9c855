package server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.util.Map;

/**
 * Stand-in server (stubs/server): the pages of the product's mobile site on browser.example
 * (ApiUrls.getBaseUrl() + "/index.php/m/..."), which the program takes as its own site
 * (WebPageUtils.isUrlWhitelisted) and so gives its page bridge, JSInterface: the site's index
 * (the home tile "Coupons"), the light navigation page (solight), the bookmark import page
 * (bookmark: a bookmarks file chosen or pasted goes to JSInterface.addBookMark as
 * [{"folder","title","url"}]) and the e-mail binding page (bindemail: posts the address with the
 * user's key from JSInterface.getLoginKey back to itself, and the account keeps it). The index
 * lists a coupon link for each shop of data/shops.txt.
 */
final class MobileSite {
    static final String PATH = "/index.php/m/";

    private MobileSite() {
    }

    /** Answers a page of the site; false for a path it does not hold. */
    static boolean handle(HttpExchange exchange, String name, Accounts accounts) throws IOException {
        switch (name) {
            case "":
                StringBuilder shops = new StringBuilder("<h1>Coupons</h1><ul>");
                // coupon links (uland.taobao.com), which the light-app screen hands to its shopping
                // path: a share link from gw.vendor-pay.example, then the shopping SDK
                for (String[] shop : OutsideSites.rows("shops.txt", 1)) {
                    shops.append("<li><a href=\"https://uland.taobao.com/coupon/edetail?shop=").append(OutsideSites.html(shop[0]))
                            .append("\">").append(OutsideSites.html(shop[0])).append("</a></li>");
                }
                page(exchange, "Coupons", shops.append("</ul><p><a href=\"solight\">Light apps</a></p>"));
                return true;
            case "solight":
                StringBuilder apps = new StringBuilder("<form onsubmit=\"JSInterface.GoSearch(this.q.value);return false\">"
                        + "<input name=\"q\" type=\"search\"><button>Search</button></form><ul>");
                for (JsonElement each : JsonParser.parseString(Site.data("lightapps.json")).getAsJsonArray()) {
                    JsonObject app = each.getAsJsonObject();
                    apps.append("<li><a href=\"").append(OutsideSites.html(app.get("url").getAsString())).append("\">")
                            .append(OutsideSites.html(app.get("name").getAsString())).append("</a> ")
                            .append(OutsideSites.html(app.get("intro").getAsString())).append("</li>");
                }
                page(exchange, "Light apps", apps.append("</ul>"));
                return true;
            case "bookmark":
                page(exchange, "Import bookmarks", "<p>Choose a bookmarks file (HTML) or paste it below.</p>"
                        + "<input type=\"file\" accept=\".html,.htm,text/html\" onchange=\"var r=new FileReader();"
                        + "r.onload=function(){document.getElementById('t').value=r.result};r.readAsText(this.files[0])\">"
                        + "<textarea id=\"t\" rows=\"8\" style=\"width:100%\"></textarea><button onclick=\"send()\">Import</button>"
                        + "<p id=\"m\"></p><script>"
                        // each link with the folder (H3) of the list it stands in; the browser's own
                        // top folder, the bookmarks bar, counts as none
                        + "function send(){var d=new DOMParser().parseFromString(document.getElementById('t').value,'text/html');"
                        + "var out=[];d.querySelectorAll('a[href]').forEach(function(a){var h=a.closest('dl');h=h&&h.previousElementSibling;"
                        + "var f=h&&h.tagName=='H3'&&!h.hasAttribute('personal_toolbar_folder')?h.textContent.trim():'';"
                        + "out.push({folder:f,title:a.textContent.trim(),url:a.getAttribute('href')});});"
                        + "if(!out.length){document.getElementById('m').textContent='No bookmarks found';return;}"
                        + "JSInterface.addBookMark(JSON.stringify(out));}</script>");
                return true;
            case "bindemail":
                Map<String, String> p = Site.params(exchange);
                if ("POST".equals(exchange.getRequestMethod())) {
                    String email = p.getOrDefault("email", "").trim();
                    JsonObject user = email.contains("@") ? accounts.bindEmail(p.getOrDefault("key", ""), email) : null;
                    page(exchange, "Bind e-mail", user != null ? "<p>Bound: " + OutsideSites.html(email) + "</p>"
                            : "<p>Not bound: log in and give an e-mail address.</p><a href=\"bindemail\">Back</a>");
                } else {
                    page(exchange, "Bind e-mail", "<form method=\"post\"><input type=\"hidden\" name=\"key\" id=\"k\">"
                            + "<input name=\"email\" type=\"email\" required><button>Bind</button></form><script>"
                            + "var k=JSInterface.getLoginKey();document.getElementById('k').value=k;"
                            + "if(!k){JSInterface.doLoginKey();}</script>");
                }
                return true;
            default:
                return false;
        }
    }

    private static void page(HttpExchange exchange, String title, CharSequence body) throws IOException {
        Site.reply(exchange, 200, "text/html", "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + body + "</body></html>");
    }
}
