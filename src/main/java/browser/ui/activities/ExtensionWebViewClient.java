package browser.ui.activities;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import com.example.modulewebExposed.tabs.WebViewProxy;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.WebResponseData;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.Map;

import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

class ExtensionWebViewClient extends WebViewClientCallback {
    final ExtensionWebViewCallback callback;
    final WebViewProxy proxy;
    /**
     * Flag shared with ExtensionWebViewCallback; it stays true until the first onPageFinished has
     * triggered its reload.
     */
    final boolean[] retry;

    ExtensionWebViewClient(ExtensionWebViewCallback callback, WebViewProxy proxy, boolean[] retry) {
        this.callback = callback;
        this.proxy = proxy;
        this.retry = retry;
    }

    @Override
    public void onPageStarted(InnerWebView webView, String url, Bitmap bitmap) {
        // Fills the runtime template's three placeholders with the extension's base URL, the
        // loader's language and the extension ID.
        String scp = BaseApplication.getInstance().getCrxScript();
        scp = scp.replaceAll("#yujianreplacelocalUrl#", callback.loader.bean.getBaseUrl(""));
        scp = scp.replaceAll("#yujianreplacelanguage#", callback.loader.language);
        scp = scp.replace("#yujianreplacelocalId#", callback.loader.bean.getID());

        // The three evaluations run in a fixed order: the runtime template first, then the
        // manifest and messages, then the loader's extra script.
        proxy.evaluateJavascript(scp, null);
        // manifestJson and i18nJson are pasted inside double-quoted JavaScript string literals, so
        // they must arrive already escaped for that context; the window.close override routes
        // closing through the native bridge with pop.
        String base = "javascript:" +
                "yujiancrx.runtime.setManifest(\"" + callback.loader.manifestJson + "\");" +
                "yujiancrx.i18n.setMessage(\"" + callback.loader.i18nJson + "\");" +
                "window.close=function(){JSInterface.postNativeMsg(\"close\",'pop');}";

        proxy.evaluateJavascript(base, null);
        proxy.evaluateJavascript(callback.loader.extraScript, null);
        super.onPageStarted(webView, url, bitmap);
    }

    @Override
    public void onPageFinished(InnerWebView webView, String url) {
        // The first finished load triggers one reload and clears the flag, so the reload's own
        // onPageFinished does nothing more; if reload throws, the flag stays set and the next
        // finish tries again.
        super.onPageFinished(webView, url);

        // reload once after the first load
        try {
            if (retry[0]) {
                webView.reload();
                retry[0] = false;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(InnerWebView webView, RequestData request, boolean isExternal) {
        // Adds nothing; every loading decision is left to the base callback.
        return super.shouldOverrideUrlLoading(webView, request, isExternal);
    }

    @Override
    public WebResponseData shouldInterceptRequest(InnerWebView view, RequestData request) {
        try {
            String url = request.getUrl().toString();

            if (url.startsWith("http://127.0.0.1")) {
                // inject the extension runtime into the extension's page or its popup
                if (TextUtils.equals(callback.loader.pageUrl, url) || TextUtils.equals(callback.loader.bean.getBaseUrl(
                        callback.loader.bean.getBrowser_action().getDefault_popup()), url)) {
                    // The popup URL is the manifest's browser_action default_popup resolved
                    // against the extension's base URL; a null from the cache interceptor is
                    // returned as is, skipping the base callback.
                    final WebResourceResponse intercept = WebViewCacheInterceptorInst.getInstance().interceptRequestAll(url);
                    if (intercept == null) {
                        return null;
                    }
                    InputStream data = intercept.getData();
                    // The body is read with the platform default charset and rejoined with '\n',
                    // so every line, including the last, ends with a newline.
                    BufferedReader bufferedreader = new BufferedReader(new InputStreamReader(data));
                    String line;
                    StringBuilder stringbuilder = new StringBuilder();
                    try {
                        while ((line = bufferedreader.readLine()) != null) {
                            stringbuilder.append(line).append('\n');
                        }
                    } finally {
                        bufferedreader.close();
                    }

                    String htmlStr = stringbuilder.toString();

                    InputStream stringBufferInputStream = null;
                    Document document = null;
                    Element classesElement = null;
                    String scp = null;
                    try {
                        // If parsing the HTML or reading the runtime template fails, the request
                        // falls back to the base callback before any injection.
                        document = Jsoup.parse(htmlStr);
                        classesElement = new Element("script");
                        scp = BaseApplication.getInstance().getCrxScript();
                    } catch (Exception e) {
                        e.printStackTrace();
                        return super.shouldInterceptRequest(view, request);
                    }


                    // Popup pages use the device locale, for example en_US, with zh if that lookup
                    // throws; the background page uses the loader's language instead.
                    String language = "zh";
                    try {
                        language = Locale.getDefault().toString();
                    } catch (Exception e) {

                    }

                    try {
                        // The background page and the popup get the same runtime, manifest and
                        // messages, but the popup first sets JSInterface.type to pop. The '\n;'
                        // separator ends any unterminated statement before the extra script runs.
                        if (TextUtils.equals(callback.loader.pageUrl, url)) {
                            scp = scp.replaceAll("#yujianreplacelocalUrl#", callback.loader.bean.getBaseUrl(""));
                            scp = scp.replaceAll("#yujianreplacelanguage#", callback.loader.language);
                            scp = scp.replace("#yujianreplacelocalId#", callback.loader.bean.getID());
                            String base = "yujiancrx.runtime.setManifest(\"" + callback.loader.manifestJson + "\");" +
                                    "yujiancrx.i18n.setMessage(\"" + callback.loader.i18nJson + "\");" +
                                    "window.close=function(){JSInterface.postNativeMsg(\"close\",'pop');}";

                            classesElement.appendChild(new DataNode(scp + "\n" + base + "\n;" + callback.loader.extraScript));
                        } else {
                            scp = scp.replaceAll("#yujianreplacelocalUrl#", callback.loader.bean.getBaseUrl(""));
                            scp = scp.replaceAll("#yujianreplacelanguage#", language);
                            scp = scp.replace("#yujianreplacelocalId#", callback.loader.bean.getID());
                            String base = "JSInterface.type=\"pop\";" +
                                    "yujiancrx.runtime.setManifest(\"" + callback.loader.manifestJson + "\");" +
                                    "yujiancrx.i18n.setMessage(\"" + callback.loader.i18nJson + "\");" +
                                    "window.close=function(){JSInterface.postNativeMsg(\"close\",'pop');}";

                            classesElement.appendChild(new DataNode(scp + "\n" + base + "\n;" + callback.loader.extraScript));
                        }


                        // The script goes into head, or into body when no head is found, placed
                        // before the first existing script so it runs before the page's own
                        // scripts; with no scripts it is appended.
                        Elements head = document.select("head");
                        if (head.isEmpty()) {
                            head = document.select("body");
                        }
                        Element head1 = head.get(0);
                        Elements script = head1.select("script");
                        if (script.size() > 0) {
                            script.get(0).before(classesElement);
                        } else {
                            classesElement.appendTo(head1);
                        }
                        String htmlStr2 = document.outerHtml();

                        // The rewritten document is serialized and encoded as UTF-8 bytes for the
                        // new response body.
                        stringBufferInputStream = new ByteArrayInputStream(htmlStr2.getBytes(StandardCharsets.UTF_8));

                        WebResponseData res2 = null;
                        res2 = new WebResponseData(intercept.getMimeType(), intercept.getEncoding(), stringBufferInputStream);
                        // Without cached headers the response carries none; with them, any
                        // Allow-Origin entry is replaced by a wildcard and credentials are
                        // allowed.
                        Map headers = intercept.getResponseHeaders();
                        if (headers != null) {
                            headers.remove("Access-Control-Allow-Origin");
                            headers.put("Access-Control-Allow-Origin", "*");
                            headers.put("Access-Control-Allow-Credentials", "true");
                            res2.setResponseHeaders(headers);
                        }
                        return res2;
                    } catch (Exception e) {
                        // Injection failures fall through to the base callback at the end of the
                        // method.
                        e.printStackTrace();
                    }
                }

            } else {
                // other hosts go through the cache, with CORS opened for the local extension server
                final WebResourceResponse intercept = WebViewCacheInterceptorInst.getInstance().interceptRequestAll(new InterceptedWebResourceRequest(this, request));
                // The wrapper lets the cache interceptor, which takes Android's request type, read
                // this RequestData; with no cached response the base callback handles the request.
                if (intercept == null) {
                    return super.shouldInterceptRequest(view, request);
                }

                WebResponseData res2 = new WebResponseData(intercept.getMimeType(), intercept.getEncoding(), intercept.getData());
                Map<String, String> map = intercept.getResponseHeaders();

                Map<String, String> requestHeaders = request.getRequestHeaders();
                // The allowed-headers list starts with yj, then names every request header in the
                // map's iteration order, then adds the preflight's requested headers, e.g. headers
                // Accept and Access-Control-Request-Headers: x-token give
                // yj,Accept,Access-Control-Request-Headers,x-token.
                String next_KEY = "yj";
                for (Map.Entry<String, String> entry : requestHeaders.entrySet()) {
                    System.out.println("key = " + entry.getKey());
                    next_KEY += "," + entry.getKey();
                }
                if (request.getRequestHeaders().containsKey("Access-Control-Request-Headers")) {
                    next_KEY = next_KEY + "," + request.getRequestHeaders().get("Access-Control-Request-Headers");
                }

                map.remove("access-control-allow-origin");
                map.remove("Access-Control-Allow-Origin");
                map.put("Access-Control-Allow-Origin", "http://127.0.0.1:" + callback.loader.bean.getPort());
                map.put("Access-Control-Allow-Credentials", "true");
                map.remove("Access-Control-Allow-Headers");
                map.put("Access-Control-Allow-Headers", next_KEY);

                res2.setResponseHeaders(map);
                return res2;
            }
        } catch (Exception e) {
            // Any exception, including one from a null response header map, is printed, and the
            // base callback answers instead.
            e.printStackTrace();
        }

        return super.shouldInterceptRequest(view, request);

    }
}
