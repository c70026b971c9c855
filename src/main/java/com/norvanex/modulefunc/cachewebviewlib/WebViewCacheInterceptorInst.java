package com.norvanex.modulefunc.cachewebviewlib;

import android.webkit.CookieManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Fetches WebView requests itself with OkHttp and keeps static resources (scripts, styles, images,
 * fonts) in a small disk cache under the app cache folder, named by the MD5 of their URL. Every
 * method returns null when it does not handle the request or the fetch fails, so the WebView then
 * loads it normally. Runs on the caller's thread, which for WebView interception is a background
 * thread.
 */
public class WebViewCacheInterceptorInst {

    private static final Set<String> STATIC_TYPES = new HashSet<>(Arrays.asList(
            "js", "css", "png", "jpg", "jpeg", "gif", "webp", "svg", "ico", "woff", "woff2", "ttf"));

    private static WebViewCacheInterceptorInst instance;

    private final OkHttpClient client = new OkHttpClient();

    public static synchronized WebViewCacheInterceptorInst getInstance() {
        if (instance == null) {
            instance = new WebViewCacheInterceptorInst();
        }
        return instance;
    }

    /**
     * Static GET resources only; anything else gives null.
     */
    public WebResourceResponse interceptRequest(WebResourceRequest request) {
        String url = request.getUrl().toString();
        if (!"GET".equalsIgnoreCase(request.getMethod()) || !isStatic(url)) {
            return null;
        }
        return load(url, request.getRequestHeaders(), true);
    }

    public WebResourceResponse interceptRequest(String url) {
        return isStatic(url) ? load(url, null, true) : null;
    }

    /**
     * Any http(s) URL, e.g. a page of the local extension server; only static ones are cached.
     */
    public WebResourceResponse interceptRequestAll(String url) {
        return load(url, null, isStatic(url));
    }

    public WebResourceResponse interceptRequestAll(WebResourceRequest request) {
        if (!"GET".equalsIgnoreCase(request.getMethod())) {
            return null;
        }
        String url = request.getUrl().toString();
        return load(url, request.getRequestHeaders(), isStatic(url));
    }

    public void clearCache() {
        File[] files = cacheDir().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    private static boolean isStatic(String url) {
        return STATIC_TYPES.contains(FileUtils.getExtension(url));
    }

    private static File cacheDir() {
        File dir = new File(FileUtils.getCachePath(), "webcache");
        dir.mkdirs();
        return dir;
    }

    /**
     * Serves a cached copy when there is one, else fetches the URL; a successful static fetch is
     * written to the cache. The response headers are a mutable map, as callers edit them.
     */
    private WebResourceResponse load(String url, Map<String, String> headers, boolean cache) {
        if (url == null || !url.startsWith("http")) {
            return null;
        }
        File file = new File(cacheDir(), Md5Utils.md5(url));
        try {
            if (cache && file.exists()) {
                WebResourceResponse cached = new WebResourceResponse(
                        FileUtils.getMimeType(FileUtils.getExtension(url)), "utf-8", new FileInputStream(file));
                cached.setResponseHeaders(new HashMap<>());
                return cached;
            }
            Request.Builder builder = new Request.Builder().url(url);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    builder.header(header.getKey(), header.getValue());
                }
            }
            String cookie = CookieManager.getInstance().getCookie(url);
            if (cookie != null) {
                builder.header("Cookie", cookie);
            }
            try (Response response = client.newCall(builder.build()).execute()) {
                if (!response.isSuccessful() || response.body() == null) {
                    return null;
                }
                byte[] body = response.body().bytes();
                if (cache) {
                    // Written aside and renamed, so a reader never sees a half-written copy.
                    File part = File.createTempFile("part", null, cacheDir());
                    try (FileOutputStream out = new FileOutputStream(part)) {
                        out.write(body);
                    }
                    part.renameTo(file);
                }
                MediaType type = response.body().contentType();
                String mime = type != null ? type.type() + "/" + type.subtype()
                        : FileUtils.getMimeType(FileUtils.getExtension(url));
                String charset = type != null && type.charset() != null ? type.charset().name() : "utf-8";
                Map<String, String> responseHeaders = new HashMap<>();
                for (String name : response.headers().names()) {
                    responseHeaders.put(name, response.header(name));
                }
                WebResourceResponse result = new WebResourceResponse(mime, charset, new ByteArrayInputStream(body));
                result.setResponseHeaders(responseHeaders);
                return result;
            }
        } catch (Exception e) {
            return null;
        }
    }
}
