/*
 * Helpers for web pages, all static and without state. They wrap keywords in a red font tag to
 * highlight search terms, check a URL's host against the API host list, and fill a URL and bridge
 * method names into a script.
 */
package com.norvanex.modulewebbase.utils;

import android.text.TextUtils;

import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.JsScripts;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 网页相关工具类
 */
public class WebPageUtils {


    /**
     * 高亮多个关键词
     *
     * @param mWd_lists 多个关键词数组
     * @param content   原文
     * @param mWd1      单个关键词，这是替代方案
     * @return 添加了高亮关键词的原文
     */
    public static String highlightAll(String[] mWd_lists, String content, String mWd1) {
        // With a keyword list, each keyword is applied in turn to the previous result, so later
        // keywords also scan tags inserted by earlier ones. Without a list, only mWd1 is used.
        if (mWd_lists != null) {
            for (int i = 0; i < mWd_lists.length; i++) {
                content = highlightKeyword(content, mWd_lists[i]);
            }
            return content;
        } else {
            return highlightKeyword(content, mWd1);
        }
    }


    /**
     * 高亮关键词
     *
     * @param content 原文
     * @param word    关键词
     * @return 添加了高亮关键词的原文
     */
    public static String highlightKeyword(String content, String word) {
        // Pattern.quote makes the keyword match literally and (?i) ignores case. For example,
        // "cat" in "Cat cat" wraps both words, and each keeps its own case.
        String wordReg = "(?i)" + Pattern.quote(word);
        try {
            StringBuffer sb = new StringBuffer();
            Matcher matcher = Pattern.compile(wordReg).matcher(content);
            while (matcher.find()) {
                // quoteReplacement keeps any $ or \ in the matched text literal in the
                // replacement.
                matcher.appendReplacement(sb,
                        "<font color=\"" + "#CD0000" + "\">" + Matcher.quoteReplacement(matcher.group()) + "</font>");
            }
            matcher.appendTail(sb);
            content = sb.toString();
            return content;
        } catch (Exception e) {
            // On any failure inside the try block, such as null content, the text is returned
            // unchanged.
            return content;
        }
    }

    /**
     * 查询当前tab的url是否在白名单
     * @param currentWebView 当前网页容器
     * @return 是否在白名单
     */
    public static boolean isCurrentUrlWhitelisted(WebContainer currentWebView) {
        // Returns false for a null container, an empty URL or any exception from the check.
        if (currentWebView != null) {
            String url = currentWebView.getUrl();
            if (!TextUtils.isEmpty(url)) {
                try {
                    return WebPageUtils.isUrlWhitelisted(url);
                } catch (Exception e) {
                    e.printStackTrace();
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * 查询当前url是否在白名单
     * @param url 网址
     * @return 是否在白名单
     */
    public static boolean isUrlWhitelisted(String url) {
        if (!TextUtils.isEmpty(url)) {
            try {
                String host = UrlUtils.getHost(url);
                for (String item : ApiUrls.API_HOSTS) {
                    // Matches when the host is a parent domain of an API host. With the entry
                    // api.x.com, the host x.com matches, but a host equal to the entry itself does
                    // not.
                    if (item.endsWith("." + host)) {
                        return true;
                    }
                }
                // One further host is accepted by exact match; an exception while extracting or
                // comparing the host ends in false.
                if(host.equals("site.example")){
                    return true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * 填充url和js
     *
     * @param url 网址
     * @param js  脚本
     * @return 填充后的脚本
     */
    public static String fillUrlIntoJs(String url,String js) {
        // Replaces every occurrence of the placeholder token with the URL. It then replaces each
        // bridgeMethodNames entry with the jsInterfaceMethodNames entry at the same index. The
        // loop follows the length of jsInterfaceMethodNames, so bridgeMethodNames needs at least
        // as many entries.
        String yjjs = js.replace("yujianobj_url", url);
        String[] type = JsScripts.jsInterfaceMethodNames;
        for (int i = 0; i < type.length; i++) {
            yjjs = yjjs.replace(JsScripts.bridgeMethodNames[i], JsScripts.jsInterfaceMethodNames[i]);
        }
        return yjjs;
    }

    /**
     * 给一个js填充url
     *
     * @param webContainer 当前网页容器
     * @param js           脚本
     * @return 填充后的脚本，无url时为空字符串
     */
    public static String fillJsForWebView(WebContainer webContainer, String js) {
        // Does the same filling as fillUrlIntoJs using the container's URL, and returns an empty
        // string when there is no container or no URL.
        String yjjs = "";
        if (webContainer != null) {
            String url = webContainer.getUrl();
            if (!TextUtils.isEmpty(url)) {
                yjjs = js.replace("yujianobj_url", url);
                String[] type = JsScripts.jsInterfaceMethodNames;
                for (int i = 0; i < type.length; i++) {
                    yjjs = yjjs.replace(JsScripts.bridgeMethodNames[i], JsScripts.jsInterfaceMethodNames[i]);
                }
            }
        }
        return yjjs;
    }
}
