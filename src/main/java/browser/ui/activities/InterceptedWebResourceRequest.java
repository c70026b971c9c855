/*
 * Adapts the web container's RequestData to Android's WebResourceRequest so the cache interceptor
 * can take it; each getter forwards to the wrapped request.
 */
package browser.ui.activities;

import android.net.Uri;
import android.webkit.WebResourceRequest;

import com.norvanex.modulewebbase.webcontainer.RequestData;

import java.util.Map;

class InterceptedWebResourceRequest implements WebResourceRequest {
    final ExtensionWebViewClient owner;
    final RequestData request;

    InterceptedWebResourceRequest(ExtensionWebViewClient owner, RequestData request) {
        this.owner = owner;
        this.request = request;
    }

    @Override
    public Uri getUrl() {
        return request.getUrl();
    }

    @Override
    public boolean isForMainFrame() {
        return request.isForMainFrame();
    }

    @Override
    public boolean isRedirect() {
        return request.isRedirect();
    }

    @Override
    public boolean hasGesture() {
        return request.hasGesture();
    }

    @Override
    public String getMethod() {
        return request.getMethod();
    }

    @Override
    public Map<String, String> getRequestHeaders() {
        // The method is put into the map that RequestData returns, not into a copy made here, so
        // if that map is the request's own, other readers see the entry; repeated calls overwrite
        // the same key.
        Map<String, String> requestHeaders = request.getRequestHeaders();
        // passes the request method along in the headers
        requestHeaders.put("requestmo", request.getMethod());


        return requestHeaders;
    }
}
