package com.norvanex.modulebase.file;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;
import android.webkit.URLUtil;

import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Addresses without a scheme ("www.a.com/x") are read as http. Parts that are missing come back
 * as "", never null.
 */
public class UrlUtils {

    private static final Pattern HTTP_URL = Pattern.compile("https?://[^\\s\"',\\[\\]<>]+");

    /**
     * Second-level labels under which a country code domain sells names, as in "sina.com.cn".
     */
    private static final List<String> SECOND_LEVEL = Arrays.asList("com", "net", "org", "gov", "edu", "co", "ac");

    private static Uri parse(String url) {
        String text = url == null ? "" : url.trim();
        return Uri.parse(text.contains("://") ? text : "http://" + text);
    }

    private static String orEmpty(String value) {
        return value == null ? "" : value;
    }

    /**
     * "https://m.baidu.com:8080/s?wd=1" gives "m.baidu.com". Per-site rows (permissions, blocks)
     * are keyed by this.
     */
    public static String getHost(String url) {
        return orEmpty(parse(url).getHost());
    }

    /**
     * The host for display, without a leading "www.".
     */
    public static String getHostName(String url) {
        String host = getHost(url);
        return host.startsWith("www.") ? host.substring(4) : host;
    }

    /**
     * Same as getHost, so lookups by it find the per-site rows saved under getHost.
     */
    public static String getSingleHost(String url) {
        return getHost(url);
    }

    public static String getSingleDomain(String url) {
        return getHost(url);
    }

    /**
     * Scheme and host, e.g. "https://m.baidu.com": a valid URL for CookieManager and one key per
     * site.
     */
    public static String getDomain(String url) {
        Uri uri = parse(url);
        return uri.getScheme() + "://" + orEmpty(uri.getHost());
    }

    /**
     * Scheme, host and port, e.g. "http://127.0.0.1:8080".
     */
    public static String getOrigin(String url) {
        Uri uri = parse(url);
        return uri.getScheme() + "://" + orEmpty(uri.getEncodedAuthority());
    }

    /**
     * The registered domain: "m.baidu.com" gives "baidu.com" and "news.sina.com.cn" gives
     * "sina.com.cn". IP addresses come back whole.
     */
    public static String getRootDomain(String url) {
        String host = getHost(url);
        String[] labels = host.split("\\.");
        int count = labels.length;
        if (count <= 2 || host.matches("[\\d.]+")) {
            return host;
        }
        int keep = labels[count - 1].length() == 2 && SECOND_LEVEL.contains(labels[count - 2]) ? 3 : 2;
        return TextUtils.join(".", Arrays.copyOfRange(labels, count - keep, count));
    }

    /**
     * Host and path without scheme, query or fragment: "https://a.com/login?x=1" gives
     * "a.com/login". Saved form data and accounts are keyed by this.
     */
    public static String getHostAndPath(String url) {
        Uri uri = parse(url);
        return orEmpty(uri.getHost()) + orEmpty(uri.getPath());
    }

    /**
     * The page key for saved form data, the same as getHostAndPath so readers and writers agree.
     */
    public static String getPath(String url) {
        return getHostAndPath(url);
    }

    public static String getFaviconUrl(String url) {
        return AppUtils.getFaviconUrl(url);
    }

    /**
     * True for text to open as an address rather than search for: a URL with a scheme
     * ("about:blank", "https://…") or a bare web address ("baidu.com/s"), never text with spaces.
     */
    public static boolean isUrl(String text) {
        String value = text.trim();
        return !value.contains(" ") && (URLUtil.isValidUrl(value) || Patterns.WEB_URL.matcher(value).matches());
    }

    /**
     * True for the browser's own search address, AppConstants.SEARCH_URL_PREFIX followed by the
     * words.
     */
    public static boolean isSearchKeyword(String url) {
        return url.startsWith(AppConstants.SEARCH_URL_PREFIX);
    }

    /**
     * Hands the address to another app: "intent:" URIs as the intent they describe, any other
     * scheme (weixin://, tel:, …) as a view request. Does nothing when no app takes it.
     */
    public static void openUrl(String url) {
        try {
            Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.setComponent(null);
            intent.setSelector(null);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            BaseApplication.getInstance().startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Every http(s) address in the text, in order, whether it is a JSON array (slashes escaped as
     * "\/" or not) or one address per line.
     */
    public static ArrayList<String> parseJiexiList(String text) {
        ArrayList<String> urls = new ArrayList<>();
        Matcher matcher = HTTP_URL.matcher(text.replace("\\/", "/"));
        while (matcher.find()) {
            urls.add(matcher.group());
        }
        return urls;
    }
}
