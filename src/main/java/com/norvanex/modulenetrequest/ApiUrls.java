package com.norvanex.modulenetrequest;

/**
 * Addresses of the product server. API calls go to "<host>/index.php/api/<Controller>/<action>";
 * pages of the mobile site live under "<site>/index.php/m/" (getBaseUrl), help pages on the club
 * site.
 * <p>
 * The system property "lineght.api.base" (e.g. "http://127.0.0.1:8080/index.php/api"), read
 * once, points every API address at another server. Without it the API host is the first of
 * API_HOSTS, and reportServiceFailure moves on to the next one.
 * <p>
 * Getters whose address ends with "=" (or "?t=") expect the caller to append the value.
 */
public class ApiUrls {

    /** Hosts serving the product API, in failover order. */
    public static final String[] API_HOSTS = {"api.browser.example", "api.app.example"};

    private static final String API_PATH = "/index.php/api";

    private static final String CLUB_URL = "https://club.webpay.example/index.php/";

    private static final String BASE_OVERRIDE = trimSlash(System.getProperty("lineght.api.base"));

    private static volatile int hostIndex;

    private static String trimSlash(String url) {
        if (url == null || url.trim().isEmpty()) {
            return null;
        }
        url = url.trim();
        return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
    }

    /** The API base, e.g. "https://api.browser.example/index.php/api". */
    private static String api() {
        if (BASE_OVERRIDE != null) {
            return BASE_OVERRIDE;
        }
        return "https://" + API_HOSTS[hostIndex] + API_PATH;
    }

    private static String api(String path) {
        return api() + path;
    }

    /** A page of the mobile site. */
    private static String page(String name) {
        return getBaseUrl() + "/index.php/m/" + name;
    }

    /** The API server's root, e.g. "https://api.browser.example" (no trailing slash). */
    private static String apiRoot() {
        String api = api();
        return api.endsWith(API_PATH) ? api.substring(0, api.length() - API_PATH.length()) : api;
    }

    /**
     * The site root (no trailing slash): the API host without its first label, e.g.
     * "https://browser.example", whose pages WebPageUtils.isUrlWhitelisted takes as the
     * product's own; with the system property, the root of that server.
     */
    public static String getBaseUrl() {
        if (BASE_OVERRIDE != null) {
            return apiRoot();
        }
        String host = API_HOSTS[hostIndex];
        return "https://" + host.substring(host.indexOf('.') + 1);
    }

    /**
     * Called when the service check on url failed: switches to the next API host, unless the
     * host has already been switched or the base is set by the system property.
     */
    public static synchronized void reportServiceFailure(String url) {
        if (BASE_OVERRIDE == null && url != null && url.startsWith(api())) {
            hostIndex = (hostIndex + 1) % API_HOSTS.length;
        }
    }

    /** Service check; answers JSON with "state" 0 when the host works. */
    public static String serviceUrl() {
        return api("/Index/service");
    }

    /** Help and info pages; callers append e.g. "single.html" or "archives/13/". */
    public static String clubUrl() {
        return CLUB_URL;
    }

    /** The light navigation home page. */
    public static String solightUrl() {
        return page("solight");
    }

    public static String emailBindUrl() {
        return page("bindemail");
    }

    public static String bookmarkIndexUrl() {
        return page("bookmark");
    }

    public static String webIconUrl() {
        return apiRoot() + "/static/images/webicon.png";
    }

    // account

    public static String captchaUrl() {
        return api("/User/captcha");
    }

    public static String passwordLoginUrl() {
        return api("/User/login");
    }

    public static String registerUrl() {
        return api("/User/register");
    }

    public static String verifyPhoneCodeUrl() {
        return api("/User/verifyphone");
    }

    public static String phoneCodeLoginUrl() {
        return api("/User/phonelogin");
    }

    public static String qqLoginUrl() {
        return api("/User/qqlogin");
    }

    public static String qqBindUrl() {
        return api("/User/qqbind");
    }

    public static String getWxLoginCheckUrl() {
        return api("/User/wxlogin");
    }

    public static String waitWxBindUrl() {
        return api("/User/wxbind");
    }

    public static String editHeadImgUrl() {
        return api("/User/editimg");
    }

    public static String editNicknameUrl() {
        return api("/User/editname");
    }

    /** The caller appends a timestamp. */
    public static String vipStatusUrl() {
        return api("/User/vip?t=");
    }

    public static String uploadDataUrl() {
        return api("/User/upload");
    }

    public static String launcherIconsUrl() {
        return api("/User/icons");
    }

    public static String sendSmsUrl() {
        return api("/Sms/send");
    }

    public static String verifyCodeUrl() {
        return api("/Sms/verify");
    }

    /** Multipart upload of one image (part "file"); answers its URL. */
    public static String uploadUrl() {
        return api("/Upload/image");
    }

    public static String feedbackUrl() {
        return api("/Feedback/add");
    }

    // cloud bookmarks

    public static String bookmarkAddUrl() {
        return api("/Bookmark/add");
    }

    public static String getUploadBookmarkUrl() {
        return bookmarkAddUrl();
    }

    public static String bookmarkDeleteUrl() {
        return api("/Bookmark/delete");
    }

    public static String getDeleteBookmarkUrl() {
        return bookmarkDeleteUrl();
    }

    public static String bookmarkGetUrl() {
        return api("/Bookmark/get");
    }

    // scripts and extensions

    public static String jsListUrl() {
        return api("/Js/list");
    }

    /** The caller appends the script id. */
    public static String jsScriptUrl() {
        return api("/Js/detail?id=");
    }

    public static String uploadJsUrl() {
        return api("/Js/upload");
    }

    public static String tempApiScriptUrl() {
        return api("/Js/tempapi");
    }

    public static String chromeScriptUrl() {
        return api("/Js/chrome");
    }

    public static String crxUrl() {
        return api("/Crx/list");
    }

    // start-up settings and remote configuration

    public static String settleUrl() {
        return api("/Settle/index");
    }

    /** The caller appends its version code. */
    public static String updateInfoUrl() {
        return api("/Settle/update?version=");
    }

    public static String noticesUrl() {
        return api("/Notice/list");
    }

    public static String shareImagesUrl() {
        return api("/Share/images");
    }

    public static String whiteListUrl() {
        return api("/Sniff/white");
    }

    public static String adblockHostsUrl() {
        return api("/Adblock/hosts");
    }

    public static String searchEnginesUrl() {
        return api("/Engine/list");
    }

    public static String cloudSearchUrl() {
        return api("/Engine/cloud");
    }

    public static String parmSafeUrl() {
        return api("/Param/safe");
    }

    public static String parmIqyUrl() {
        return api("/Param/iqy");
    }

    public static String desktopPageUrl() {
        return api("/Param/desktop");
    }

    public static String pageSourceUrl() {
        return api("/Param/source");
    }

    public static String videoBlockUrl() {
        return api("/Param/videoblock");
    }

    // search

    /** The caller appends the query. */
    public static String searchUrl() {
        return api("/Search/index?wd=");
    }

    /** The caller appends the query. */
    public static String searchPicUrl() {
        return api("/Search/pic?wd=");
    }

    /** The caller appends the query. */
    public static String searchMusicUrl() {
        return api("/Search/music?wd=");
    }

    /** Parcel tracking; the caller appends the tracking number. */
    public static String getFastUrl() {
        return api("/Search/fast?wd=");
    }

    public static String searchSoUrl() {
        return api("/So/search");
    }

    public static String newSoUrl() {
        return api("/So/news");
    }

    /** Complaints about a search result (form fields context, liyou). */
    public static String whiteSetUrl() {
        return api("/White/set");
    }

    /** Complaints about a parse result (form fields context, liyou). */
    public static String parseUrl() {
        return api("/Parse/set");
    }

    public static String lightAppUrl() {
        return api("/Lightapp/list");
    }

    public static String lightAppSearchUrl() {
        return api("/Lightapp/search");
    }

    // forum

    /** Forum entry (form fields cookie, info); answers the banners and topics. */
    public static String forumLoginUrl() {
        return api("/Luntan/login");
    }

    /** The posts of a topic; the caller appends the topic id. */
    public static String forumPostsUrl() {
        return api("/Luntan/posts?topic=");
    }

    // playing on other devices

    public static String togetherSetUrl() {
        return api("/Together/set");
    }

    public static String tvPlayerSetUrl() {
        return api("/Tvplayer/set");
    }

    public static String dlanSdkUrl() {
        return api("/Dlan/sdk");
    }

    /** Hosts a sniffed m3u8 playlist (form fields url, content); answers {"url": ...}. */
    public static String m3u8SetUrl() {
        return api("/M3u8/set");
    }

    /** QR code image; the caller appends the Base64 text and further options. */
    public static String qrcodeBuildUrl() {
        return api("/Qrcode/build?text=");
    }
}
