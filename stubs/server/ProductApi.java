package server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.sun.net.httpserver.HttpExchange;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.HexFormat;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in server (stubs/server): the product API at "https://api.browser.example/index.php/api/"
 * (and its failover host api.app.example), with its static files under "/static/". Lists come
 * from the data files; what the program sends (scripts, cloud bookmarks, icons, feedback, cast
 * links, playlists, images) is kept while the stand-in runs and handed back. The account
 * endpoints are answered by Accounts; the mobile site's pages on browser.example by MobileSite.
 */
final class ProductApi implements Site {
    private static final String API = "/index.php/api/";
    private final Gson gson = new Gson();
    private final Accounts accounts = new Accounts();
    /** Scripts uploaded through Js/upload, after those of the data file. */
    private final List<JsonObject> uploadedScripts = new CopyOnWriteArrayList<>();
    /** Cloud bookmarks by user key. */
    private final Map<String, List<JsonObject>> bookmarks = new ConcurrentHashMap<>();
    /** The home icons each user last posted to Feedback/add, and the other feedback. */
    private final Map<String, String> icons = new ConcurrentHashMap<>();
    private final Map<String, String> userData = new ConcurrentHashMap<>();
    private final Map<String, String> tvLinks = new ConcurrentHashMap<>();
    /** Uploaded images and hosted playlists, by their path under /static/. */
    private final Map<String, byte[]> files = new ConcurrentHashMap<>();
    private int nextId = 1000;

    @Override
    public String[] hosts() {
        return new String[]{"api.browser.example", "api.app.example", "browser.example"};
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/static/")) {
            staticFile(exchange, path.substring("/static/".length()));
            return;
        }
        if (path.equals("/index.php/m/search") || path.equals("/index.php/m/news")) {
            // the pages the subscription sources of So/search and So/news read with selectors
            page(exchange, path.endsWith("news") ? "news.json" : "search.json", Site.params(exchange).getOrDefault("wd", ""));
            return;
        }
        if (path.startsWith(MobileSite.PATH) && MobileSite.handle(exchange, path.substring(MobileSite.PATH.length()), accounts)) {
            return;
        }
        if (!path.startsWith(API)) {
            Site.reply(exchange, 404, "text/plain", "not found");
            return;
        }
        String action = path.substring(API.length());
        Map<String, String> p = Site.params(exchange);
        if (accounts.handle(action, p, exchange)) {
            return;
        }
        String base = "https://" + Site.host(exchange);
        switch (action) {
            case "Index/service":
                Site.json(exchange, "{\"state\":0}");
                break;
            case "Settle/index":
                JsonObject settle = new JsonObject();
                settle.addProperty("status", "ok");
                settle.addProperty("configUrl", base + API + "Settle/config");
                settle.addProperty("suggestData", base + API + "Settle/suggest?wd=%s");
                Site.json(exchange, settle.toString());
                break;
            case "Settle/config":
                Site.reply(exchange, 200, "text/plain", Site.data("parsers.txt"));
                break;
            case "Settle/suggest":
                suggest(exchange, p.getOrDefault("wd", ""));
                break;
            case "Settle/update":
                update(exchange, p.getOrDefault("version", "0"));
                break;
            case "Js/list":
                JsonArray list = new JsonArray();
                for (JsonObject script : scripts()) {
                    JsonObject entry = new JsonObject();
                    for (String key : new String[]{"id", "jsdefault", "jseffective"}) {
                        entry.add(key, script.get(key));
                    }
                    entry.addProperty("md5", md5(script.get("jsconttent").getAsString()));
                    list.add(entry);
                }
                Site.json(exchange, list.toString());
                break;
            case "Js/detail":
                JsonObject script = null;
                for (JsonObject each : scripts()) {
                    if (each.get("id").getAsString().equals(p.get("id"))) {
                        script = each.deepCopy();
                        script.addProperty("md5", md5(each.get("jsconttent").getAsString()));
                    }
                }
                Site.reply(exchange, script == null ? 404 : 200, "application/json",
                        script == null ? "{\"status\":-1}" : script.toString());
                break;
            case "Js/upload":
                jsUpload(exchange, p);
                break;
            case "Js/tempapi":
                Site.reply(exchange, 200, "application/javascript", Site.data("tempapi.js"));
                break;
            case "Js/chrome":
                Site.reply(exchange, 200, "application/javascript", Site.data("chrome.js"));
                break;
            case "Crx/list":
                JsonArray crx = JsonParser.parseString(Site.data("extensions.json")).getAsJsonArray();
                for (JsonElement each : crx) {
                    String key = each.getAsJsonObject().get("crxkey").getAsString();
                    each.getAsJsonObject().addProperty("icon_image", base + "/static/images/" + key + ".png");
                    each.getAsJsonObject().addProperty("downloadurl", base + "/static/crx/" + key + ".crx");
                }
                JsonObject lists = new JsonObject();
                lists.add("lists", crx);
                Site.json(exchange, lists.toString());
                break;
            case "Engine/list":
            case "Engine/cloud":
            case "Notice/list":
            case "Sniff/white":
            case "Adblock/hosts":
            case "Share/images":
            case "So/search":
            case "So/news":
            case "Param/iqy":
            case "Param/safe":
                Site.json(exchange, Site.data(action.replace('/', '-').toLowerCase(Locale.ROOT) + ".json"));
                break;
            case "Param/desktop":
                // the desktop user agent: the one the request was sent with
                Site.reply(exchange, 200, "text/plain", String.valueOf(exchange.getRequestHeaders().getFirst("User-Agent")));
                break;
            case "Param/source":
            case "Param/videoblock":
                Site.reply(exchange, 200, "text/plain", Site.data(action.replace('/', '-').toLowerCase(Locale.ROOT) + ".txt"));
                break;
            case "Search/index":
            case "Search/pic":
                search(exchange, action.equals("Search/pic") ? "search-pic.json" : "search.json", p.getOrDefault("wd", ""));
                break;
            case "Search/music":
                music(exchange, p.getOrDefault("wd", ""));
                break;
            case "Search/fast":
                JsonObject parcels = JsonParser.parseString(Site.data("parcels.json")).getAsJsonObject();
                JsonElement parcel = parcels.get(p.getOrDefault("wd", "").trim());
                Site.reply(exchange, 200, "text/plain", parcel == null ? "" : parcel.getAsString());
                break;
            case "Lightapp/list":
            case "Lightapp/search":
                lightApps(exchange, p.get("key"), Integer.parseInt(p.getOrDefault("page", "1")));
                break;
            case "Luntan/login":
            case "Luntan/posts":
                forum(exchange, action, p);
                break;
            case "Bookmark/get":
            case "Bookmark/add":
            case "Bookmark/delete":
                bookmark(exchange, action, p);
                break;
            case "Feedback/add":
                // the icon editor posts the home icons here and reads them back from User/icons
                String content = p.getOrDefault("content", "");
                if (content.trim().startsWith("[")) {
                    icons.put(p.getOrDefault("key", ""), content);
                } else {
                    System.out.println("Feedback from " + p.get("key") + ": " + content);
                }
                Site.reply(exchange, 200, "text/plain", "success");
                break;
            case "User/icons":
                Site.json(exchange, icons.getOrDefault(p.getOrDefault("key", ""), "[]"));
                break;
            case "User/upload":
                userData.put(p.getOrDefault("cookie", ""), p.getOrDefault("data", ""));
                Site.reply(exchange, 200, "text/plain", "success");
                break;
            case "Upload/image":
                byte[] image = Multipart.file(exchange, "file");
                if (image == null) {
                    Site.json(exchange, "{\"code\":1,\"msg\":\"no file\"}");
                    break;
                }
                String name = "uploads/" + md5(new String(image, StandardCharsets.ISO_8859_1)) + ".png";
                files.put(name, image);
                Site.json(exchange, "{\"code\":0,\"url\":\"" + base + "/static/" + name + "\",\"fileurl\":\"" + base + "/static/" + name + "\"}");
                break;
            case "M3u8/set":
                String playlist = "m3u8/" + md5(p.getOrDefault("url", "")) + ".m3u8";
                files.put(playlist, p.getOrDefault("content", "").getBytes(StandardCharsets.UTF_8));
                Site.json(exchange, "{\"url\":\"" + base + "/static/" + playlist + "\"}");
                break;
            case "Together/set":
                // watching together is for members, and the stand-in has none
                Site.json(exchange, "{\"status\":\"fail\",\"msg\":\"not a member\"}");
                break;
            case "Tvplayer/set":
                String key = p.getOrDefault("key", "");
                String link = p.getOrDefault("url", "");
                boolean again = link.equals(tvLinks.put(key, link));
                Site.json(exchange, "{\"status\":\"" + (again ? "chongfu" : "success") + "\"}");
                break;
            case "Dlan/sdk":
                String url = p.getOrDefault("key", "");
                boolean web = url.startsWith("http://") || url.startsWith("https://");
                JsonObject answer = new JsonObject();
                answer.addProperty("status", web ? 0 : 1);
                answer.addProperty("result", web ? url : "not a web address");
                JsonObject msg = new JsonObject();
                msg.add("msg", answer);
                Site.json(exchange, msg.toString());
                break;
            case "White/set":
            case "Parse/set":
                System.out.println("Complaint (" + action + "): " + p.get("context") + " / " + p.get("liyou"));
                Site.json(exchange, "{\"status\":\"success\"}");
                break;
            case "Qrcode/build":
                qrcode(exchange, p);
                break;
            default:
                Site.reply(exchange, 404, "text/plain", "no such endpoint: " + action);
        }
    }

    private List<JsonObject> scripts() throws IOException {
        List<JsonObject> all = new CopyOnWriteArrayList<>();
        for (JsonElement each : JsonParser.parseString(Site.data("scripts.json")).getAsJsonArray()) {
            all.add(each.getAsJsonObject());
        }
        all.addAll(uploadedScripts);
        return all;
    }

    /** A script written in the program's editor; it is listed from now on, off by default. */
    private synchronized void jsUpload(HttpExchange exchange, Map<String, String> p) throws IOException {
        JsonObject script;
        try {
            script = JsonParser.parseString(p.getOrDefault("string", "")).getAsJsonObject();
        } catch (RuntimeException e) {
            Site.reply(exchange, 200, "text/plain", "upload failed: not a script");
            return;
        }
        if (!script.has("jsname") || !script.has("jsconttent")) {
            Site.reply(exchange, 200, "text/plain", "upload failed: a script needs a name and code");
            return;
        }
        script.addProperty("id", nextId++);
        script.addProperty("jsdefault", "1");
        script.addProperty("jseffective", "1");
        script.addProperty("author", p.getOrDefault("cookie", "nologin"));
        uploadedScripts.add(script);
        Site.reply(exchange, 200, "text/plain", "upload succeeded: " + script.get("jsname").getAsString());
    }

    private void suggest(HttpExchange exchange, String word) throws IOException {
        JsonArray found = new JsonArray();
        for (String line : Site.data("words.txt").split("\n")) {
            if (!word.isEmpty() && !line.isBlank() && line.contains(word)) {
                found.add(line.trim());
            }
        }
        JsonArray reply = new JsonArray();
        reply.add(word);
        reply.add(found);
        Site.json(exchange, reply.toString());
    }

    /** The newer version of update.json when the program's version code is below it. */
    private void update(HttpExchange exchange, String version) throws IOException {
        JsonObject latest = JsonParser.parseString(Site.data("update.json")).getAsJsonObject();
        int current;
        try {
            current = Integer.parseInt(version.trim());
        } catch (NumberFormatException e) {
            current = 0;
        }
        if (current < latest.get("version").getAsInt()) {
            latest.addProperty("status", "loadok");
            Site.json(exchange, latest.toString());
        } else {
            Site.json(exchange, "{\"status\":\"latest\"}");
        }
    }

    private void search(HttpExchange exchange, String file, String word) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonElement each : JsonParser.parseString(Site.data(file)).getAsJsonArray()) {
            JsonObject item = each.getAsJsonObject();
            if (!word.isEmpty() && (item.get("title").getAsString().contains(word)
                    || item.get("introduction").getAsString().contains(word))) {
                found.add(item);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("status", found.size() > 0 ? "success" : "empty");
        reply.add("result", found);
        Site.json(exchange, reply.toString());
    }

    private void page(HttpExchange exchange, String file, String word) throws IOException {
        StringBuilder html = new StringBuilder("<!DOCTYPE html><html><body>");
        for (JsonElement each : JsonParser.parseString(Site.data(file)).getAsJsonArray()) {
            JsonObject item = each.getAsJsonObject();
            String title = item.get("title").getAsString();
            String intro = item.get("introduction").getAsString();
            if (!word.isEmpty() && (title.contains(word) || intro.contains(word))) {
                html.append("<div class=\"item\"><a class=\"title\" href=\"").append(item.get("url").getAsString())
                        .append("\">").append(title).append("</a><p class=\"intro\">").append(intro).append("</p></div>");
            }
        }
        Site.reply(exchange, 200, "text/html", html.append("</body></html>").toString());
    }

    private void music(HttpExchange exchange, String word) throws IOException {
        for (JsonElement each : JsonParser.parseString(Site.data("music.json")).getAsJsonArray()) {
            JsonObject song = each.getAsJsonObject();
            if (!word.isEmpty() && (song.get("song_name").getAsString().contains(word)
                    || song.get("artist_name").getAsString().contains(word))) {
                Site.json(exchange, song.toString());
                return;
            }
        }
        Site.reply(exchange, 200, "text/plain", "");
    }

    /** Ten light apps a page, those whose name holds the key when one is sent. */
    private void lightApps(HttpExchange exchange, String key, int page) throws IOException {
        JsonArray found = new JsonArray();
        for (JsonElement each : JsonParser.parseString(Site.data("lightapps.json")).getAsJsonArray()) {
            String name = each.getAsJsonObject().get("name").getAsString();
            if (key == null || name.toLowerCase(Locale.ROOT).contains(key.toLowerCase(Locale.ROOT))) {
                found.add(each);
            }
        }
        JsonArray reply = new JsonArray();
        for (int i = (page - 1) * 10; i >= 0 && i < found.size() && i < page * 10; i++) {
            reply.add(found.get(i));
        }
        Site.json(exchange, reply.toString());
    }

    private void forum(HttpExchange exchange, String action, Map<String, String> p) throws IOException {
        JsonObject forum = JsonParser.parseString(Site.data("forum.json")).getAsJsonObject();
        JsonObject data = new JsonObject();
        if (action.equals("Luntan/login")) {
            data.add("ad", forum.get("ad"));
            data.add("topic", forum.get("topic"));
        } else {
            JsonArray posts = new JsonArray();
            for (JsonElement post : forum.getAsJsonArray("posts")) {
                if (post.getAsJsonObject().getAsJsonObject("topic").get("id").getAsString().equals(p.get("topic"))) {
                    posts.add(post);
                }
            }
            data.add("posts", posts);
        }
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        Site.json(exchange, reply.toString());
    }

    /** The cloud bookmarks of the user key sent: "url" is the bookmark as the program's JSON. */
    private synchronized void bookmark(HttpExchange exchange, String action, Map<String, String> p) throws IOException {
        String key = p.getOrDefault("key", "");
        if (key.isEmpty() || !accounts.knows(key)) {
            Site.json(exchange, "{\"status\":-1,\"detail\":\"fail: not logged in\"}");
            return;
        }
        List<JsonObject> list = bookmarks.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>());
        if (action.equals("Bookmark/get")) {
            Site.json(exchange, gson.toJson(list));
        } else if (action.equals("Bookmark/add")) {
            JsonObject mark = new JsonObject();
            mark.addProperty("id", nextId++);
            mark.addProperty("name", p.getOrDefault("name", ""));
            mark.addProperty("url", p.getOrDefault("url", ""));
            mark.addProperty("date", String.valueOf(System.currentTimeMillis() / 1000));
            list.add(mark);
            Site.json(exchange, "{\"detail\":\"saved\",\"yunid\":" + mark.get("id") + "}");
        } else {
            boolean removed = list.removeIf(mark -> mark.get("id").getAsString().equals(p.get("id")));
            Site.json(exchange, removed ? "{\"detail\":\"deleted\"}" : "{\"detail\":\"fail: no such bookmark\"}");
        }
    }

    /** QR code of the Base64 text, drawn with ZXing in the colours and size asked for. */
    private void qrcode(HttpExchange exchange, Map<String, String> p) throws IOException {
        String text = new String(Base64.getMimeDecoder().decode(p.getOrDefault("text", "").replace(' ', '+')), StandardCharsets.UTF_8);
        int size = Integer.parseInt(p.getOrDefault("size", "300"));
        BitMatrix matrix;
        try {
            matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size,
                    Map.of(EncodeHintType.MARGIN, Integer.parseInt(p.getOrDefault("padding", "10")) / 10));
        } catch (WriterException | IllegalArgumentException e) {
            Site.reply(exchange, 400, "text/plain", "cannot encode: " + e.getMessage());
            return;
        }
        int fg = Integer.parseInt(p.getOrDefault("foreground", "#000000").substring(1), 16);
        int bg = Integer.parseInt(p.getOrDefault("background", "#ffffff").substring(1), 16);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                image.setRGB(x, y, matrix.get(x, y) ? fg : bg);
            }
        }
        Site.reply(exchange, 200, "image/png", png(image));
    }

    /**
     * Files under /static/: what was uploaded, the extensions of extensions.json zipped from
     * data/crx/KEY/, and icons (a letter on a coloured square) for every other image name.
     */
    private void staticFile(HttpExchange exchange, String name) throws IOException {
        byte[] stored = files.get(name);
        if (stored != null) {
            Site.reply(exchange, 200, name.endsWith(".m3u8") ? "application/vnd.apple.mpegurl" : "image/png", stored);
        } else if (name.startsWith("crx/") && name.endsWith(".crx")) {
            Path dir = Site.DATA.resolve(name.substring(0, name.length() - 4));
            if (!Files.isDirectory(dir)) {
                Site.reply(exchange, 404, "text/plain", "no such extension");
                return;
            }
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(bytes); var paths = Files.list(dir)) {
                for (Path file : (Iterable<Path>) paths.sorted()::iterator) {
                    zip.putNextEntry(new ZipEntry(file.getFileName().toString()));
                    zip.write(Files.readAllBytes(file));
                    zip.closeEntry();
                }
            }
            Site.reply(exchange, 200, "application/x-chrome-extension", bytes.toByteArray());
        } else if (name.endsWith(".png")) {
            Site.reply(exchange, 200, "image/png", icon(name));
        } else {
            Site.reply(exchange, 404, "text/plain", "not found");
        }
    }

    static byte[] icon(String name) throws IOException {
        String base = name.substring(name.lastIndexOf('/') + 1).replaceFirst("^(engine_|icon_|res_)", "");
        BufferedImage image = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor((base.hashCode() & 0xff) / 255f, 0.5f, 0.8f));
        g.fillRect(0, 0, 64, 64);
        g.setColor(Color.WHITE);
        g.setFont(new Font(Font.SANS_SERIF, Font.BOLD, 40));
        g.drawString(base.isEmpty() ? "?" : base.substring(0, 1).toUpperCase(Locale.ROOT), 18, 46);
        g.dispose();
        return png(image);
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    static String md5(String text) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
