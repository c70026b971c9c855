/*
 * Converts between typed input and URLs. formatUrl uses isIpAddress, DOMAIN_SUFFIXES and
 * containsSpecialChar to decide whether input is an address or a search, and builds search URLs
 * from the engine tag in BrowserSettings. extractQuery goes the other way, matching a URL against
 * the engine templates from SearchEngines. All methods are static and keep no state.
 */
package com.norvanex.modulesearch.utils;

import android.content.Context;
import android.text.TextUtils;

import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulewebbase.utils.SearchEngines;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UrlUtils {

    /**
     * formatUrl takes the first entry that occurs anywhere in the input, so earlier entries win.
     * For example, ".com" is tried before ".com.cn", and repeated entries never decide the result.
     */
    public static final String[] DOMAIN_SUFFIXES = new String[]{".com", ".club", ".net", ".cn", ".xyz", ".org", ".info",
            ".com.cn", ".net.cn", ".name", ".wang", ".cc", ".top", ".gov", ".me", ".mobi", ".asia", ".biz", ".info", ".tv", ".hk",
            ".公司", ".中国", ".网络", ".live", ".vip", ".ltd", ".work", ".icu", ".store", ".art", ".pro", ".tech",
            ".online", ".ink", ".link", ".com.cn", ".net.cn", ".ac.cn", ".world", ".中文网", ".fashion", ".yoga", ".beer", ".luxe", ".网址", ".love", ".购物", ".chat", ".group", ".pub",
            ".run", ".city", ".red", ".网店", ".kim", ".blue", ".pet", ".移动", ".ski", ".pink", ".space", ".host", ".fun", ".design", ".wiki", ".video", ".company",
            ".plus", ".center", ".cool", ".fund", ".gold", ".guru", ".life", ".show", ".team", ".today", ".email", ".zone", ".social", ".bio", ".black", ".green", ".lotto", ".organic", ".poker",
            ".promo", ".vote", ".archi", ".voto", ".网站", ".商店", ".企业", ".娱乐", ".游戏",
            ".fit", ".website", ".press", ".在线", ".app", ".tv", ".io", ".co"};


    /**
     * A space, underscore, newline, tab or any listed ASCII or full-width punctuation makes
     * formatUrl treat the input as a search even if it contains a suffix. For example, "what is
     * .com" becomes a search.
     */
    public static boolean containsSpecialChar(String str) {
        String regEx = "[ _`~!@$^*()|{}';',\\[\\]<>~！@￥……*（）——+|{}【】‘；：”“’。，、？]|\n|\r|\t";
        Pattern p = Pattern.compile(regEx);
        Matcher m = p.matcher(str);
        return m.find();
    }

    /**
     * Turns typed input into a URL: domains and IP addresses get an http:// prefix,
     * anything else becomes a query for the current search engine.
     */
    public static String formatUrl(String thing) {
        // Null or empty input comes back unchanged, and so does an address with a scheme
        // ("https://…"), which TabController.openUrl also hands in.
        if (thing != null && thing.matches("(?s)[a-zA-Z][a-zA-Z0-9+.-]*://.*")) {
            return thing;
        }
        String url = thing;
        // Input with ':' is tested as an IP using the text before the first colon. Otherwise
        // the whole input is tested.
        String[] tempip = new String[]{thing};
        if (thing != null && thing.length() > 0) {
            if (thing.contains(":")) {
                tempip = thing.split(":");
            }
            boolean iskeyword = false;
            if (!isIpAddress(tempip[0])) {
                int i = 0;
                for (; i < DOMAIN_SUFFIXES.length; i++) {
                    // The loop stops at the first suffix found in the input, unless the input is
                    // exactly that suffix. If no suffix qualifies, i ends at
                    // DOMAIN_SUFFIXES.length and the input is treated as a search.
                    if (thing.contains(DOMAIN_SUFFIXES[i]) && !thing.equals(DOMAIN_SUFFIXES[i])
                            && !containsSpecialChar(thing)) {
                        break;
                    }
                }
                if (i < DOMAIN_SUFFIXES.length) {
                    if (!thing.endsWith(DOMAIN_SUFFIXES[i])) {
                        if (!thing.contains(DOMAIN_SUFFIXES[i] + "/") &&
                                !thing.contains(DOMAIN_SUFFIXES[i] + "#") &&
                                !thing.contains(DOMAIN_SUFFIXES[i] + "?") &&
                                !thing.contains(DOMAIN_SUFFIXES[i] + ":")) {
                            iskeyword = true;
                        } else {
                            iskeyword = false;
                        }
                    } else {
                        iskeyword = false;
                    }
                } else {
                    iskeyword = true;
                }
                if (!iskeyword) {
                    String temp = thing.replace(DOMAIN_SUFFIXES[i], "");
                    if (temp.contains(".") && !temp.startsWith(".")) {
                        url = "http://" + thing;
                    } else if (temp.contains(".") && temp.startsWith(".")) {
                        url = "http://www" + thing;
                    } else {
                        url = "http://" + thing;
                    }
                } else {
                    if (!thing.startsWith("http://") & !thing.startsWith("https://")) {
                        try {
                            // If the tag contains "%s", the UTF-8 form-encoded input takes its
                            // place; otherwise the encoded input is appended. For example, "hello
                            // world" is encoded as "hello+world". Any exception leaves url as the
                            // raw input.
                            String engine = BrowserSettings.getInstance().getSearchEngineTag();
                            if (engine.contains("%s")) {
                                url = String.format(engine, URLEncoder.encode(url, "utf-8"));
                            } else {
                                url = engine + URLEncoder.encode(url, "utf-8");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else {
                url = "http://" + thing;
            }
        }
        return url;
    }


    /**
     * Strips a search engine result URL down to its query; returns the input unchanged
     * when no known engine matches.
     */
    public static String extractQuery(String thing, Context mct) {
        boolean returnorin = true;
        String url = thing;
        // Input without "://" is returned unchanged, and a null input throws before the try.
        if (thing.contains("://")) {
            try {
                ArrayList<SearchEnigneBean> mlist = SearchEngines.getInstance(mct).getEngines();
                for (int i = 0; i < mlist.size(); i++) {
                    String tiki = mlist.get(i).getUrl();
                    tiki = tiki.replace("https://", "").replace("http://", "");
                    String[] split = tiki.split("%s");
                    url = url.replace("https://", "").replace("http://", "");
                    boolean matched = false;
                    for (int m = 0; m < split.length; m++) {
                        if (m == 0 && !TextUtils.isEmpty(split[m])) {
                            if (url.contains(split[m])) {
                                returnorin = false;
                                matched = true;
                            }
                        }
                        if (matched) {
                            url = url.replace(split[m], "");
                        }
                    }

                }if (url.contains("&")) {
                    url = url.split("&")[0];
                }
                // If decoding throws on a malformed escape, the exception is caught and url keeps
                // its undecoded value.
                url = URLDecoder.decode(url, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return returnorin ? thing:url;
    }

    public static boolean isIpAddress(String addr) {
        if (addr.length() < 7 || addr.length() > 15 || "".equals(addr)) {
            return false;
        }
        /**
         * 判断IP格式和范围
         */
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);

        Matcher mat = pat.matcher(addr);

        return mat.find();
    }
}
