package com.norvanex.modulebase.file;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class HttpHeadUtils {

    /**
     * The headers of a HEAD request to url, see HttpUtils.head.
     */
    public static HeadResponse requestHeaders(String url) throws IOException {
        return new HeadResponse(HttpUtils.head(url).getHeaders());
    }

    public static class HeadResponse {
        private final Map<String, List<String>> headers;

        HeadResponse(Map<String, List<String>> headers) {
            this.headers = headers;
        }

        public Map<String, List<String>> getHeaders() {
            return headers;
        }
    }
}
