package com.norvanex.modulebase.file;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class HttpUtils {

    static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS)
            .readTimeout(10, TimeUnit.SECONDS)
            .build();

    /**
     * Sends a HEAD request, following redirects, on the calling thread (never the UI thread).
     * Any HTTP status counts as an answer; only a failed connection throws.
     */
    public static HeadResponse head(String url) throws IOException {
        Request request = new Request.Builder().url(url).head().build();
        try (Response response = CLIENT.newCall(request).execute()) {
            Headers headers = response.headers();
            // Header names are matched case-insensitively: HTTP/2 servers send them lowercase.
            Map<String, List<String>> map = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
            for (String name : headers.names()) {
                map.put(name, headers.values(name));
            }
            return new HeadResponse(response.request().url().toString(), map);
        }
    }

    public static class HeadResponse {
        private final String realUrl;
        private final Map<String, List<String>> headers;

        HeadResponse(String realUrl, Map<String, List<String>> headers) {
            this.realUrl = realUrl;
            this.headers = headers;
        }

        /**
         * The address after all redirects.
         */
        public String getRealUrl() {
            return realUrl;
        }

        /**
         * The response headers by name, looked up case-insensitively.
         */
        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }
}
