/*
 * Fetches search results for a page from a cached list of subscriptions and delivers them per
 * subscription. fetchPage loads the list, then ListCallback sends URL-type items to requestPage,
 * which makes an OkHttp request and parses the HTML with Jsoup. It sends WEB-type items to
 * dispatchTask on the UI thread, which loads a hidden WebView whose injected script posts JSON
 * back through JsBridge. A shared Handler limits live WebViews to four and tears each one down
 * after 11 seconds, and resultCache drops repeated JavaScript results for the same title. pause
 * stops new WebView dispatches, and releaseWebViews cancels pending work and destroys every
 * tracked WebView.
 */
package com.norvanex.modulefunc.search;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.example.modulewebExposed.tabs.WebBridge;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.syswebview.NoImgWebView;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * 订阅搜索器 — 负责订阅的加载、解析、去重等
 */
public class SubscriptionSearcher {

    /**
     * Cached subscription list. loadSubscriptions reuses it unless a reload is requested, and each
     * load replaces it whole.
     */
    private ArrayList<DingyueBean> subscriptions;
    /**
     * WebViews that are currently loading; its size is the concurrency count in dispatchTask.
     * Entries are added in loadInWebView and removed by the 11-second teardown, by the
     * load-failure path or by releaseWebViews.
     */
    public ArrayList<NoImgWebView> webViews = new ArrayList<>();
    /**
     * Maps a result title to the MD5 of the last JSON string accepted from JavaScript under that
     * title. Access is guarded by locking on the map itself because respond runs off the UI
     * thread.
     */
    private HashMap<String, String> resultCache = new HashMap<>();
    /**
     * Must be an Activity for web subscriptions, because ListCallback and loadInWebView cast it to
     * reach runOnUiThread and the content view. requestPage also reads a string resource through
     * it.
     */
    Context mContext;


    /**
     * Only dispatchTask checks this flag, so pausing stops WebView loads but not HTTP requests.
     */
    private boolean paused = false;

    public SubscriptionSearcher() {
    }

    private static SubscriptionSearcher sInstance = null;

    /**
     * Lazily creates one shared instance. The method is synchronized so that concurrent first
     * calls cannot create two instances.
     */
    public static synchronized SubscriptionSearcher getInstance() {
        if (sInstance == null) {
            sInstance = new SubscriptionSearcher();
        }
        return sInstance;

    }

    /**
     * Stores the context but returns the shared instance rather than this object; the two are the
     * same only when called on the instance from getInstance.
     */
    public SubscriptionSearcher withContext(Context context) {
        this.mContext = context;
        return sInstance;
    }

    /**
     * 加载订阅列表，非强制刷新时优先使用已缓存的列表
     *
     * @param callback 订阅加载完成回调
     */
    public void loadSubscriptions(SearchEngine.DingyueCallback callback, boolean reload) {
        // With reload false and a non-empty cached list, the callback runs synchronously on the
        // cached list and nothing is loaded. A null or empty cache falls through to a fresh load.
        if (!reload) {
            if (subscriptions != null && subscriptions.size() > 0) {
                callback.onDingyueResult(subscriptions);
                return;
            }
        }
        SearchEngine.getInstance().loadNewsSubscriptions(new SearchEngine.DingyueCallback() {
            @Override
            public void onDingyueResult(ArrayList<DingyueBean> lists) {
                // The cache is set before forwarding, so later non-reload calls reuse this list.
                subscriptions = lists;
                callback.onDingyueResult(subscriptions);
            }
        });
    }

    /**
     * 拉取当前页全部订阅，每个订阅单独回调结果
     */
    public void fetchPage(int page, ResultCallback callback, boolean reload) {
        // ListCallback receives the whole subscription list and starts a fetch for each item on
        // this page. As a result, callback may be invoked several times from different threads.
        loadSubscriptions(new ListCallback(this, callback, page), reload);

    }


    /**
     * 同时最多运行 4 个 WebView，超出时 1 秒后重试
     */
    final synchronized void dispatchTask(DingyueBean item, ResultCallback callback, int page) {
        // While paused the task is dropped without calling the callback, and this includes retries
        // already queued.
        if (paused) return;
        // Example: with four WebViews live, a fifth item is reposted every second until one
        // WebView is removed by its 11-second teardown. Because the method is synchronized, the
        // count check and the add in loadInWebView cannot interleave between callers.
        if (webViews.size() >= 4) {
            Log.e("webDealy", "等待任务执行");
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    dispatchTask(item, callback, page);
                }
            }, 1000);
        } else {
            Log.e("webDealy", "执行");
            loadInWebView(item, callback, page);
        }

    }

    /**
     * Created without a Looper argument, so it posts to the looper of the thread that constructed
     * this object. Retries and teardowns touch WebViews, so that thread must be the UI thread.
     */
    Handler handler = new Handler();

    private void loadInWebView(DingyueBean item, ResultCallback callback, int page) {
        // The single-page flag tested here was set by an earlier load of this item, because it is
        // recomputed further down. For a single-page subscription, any page after the first
        // returns an empty list at once.
        if (item.isSiglepage() && page != 0) {
            callback.onResults(new ArrayList<>());
            return;
        }
        // The WebView is attached at index 0 of the Activity's content view with a fixed 900 by
        // 901 size. JsBridge is exposed to the page script as "yjobj" and carries this
        // subscription's callback.
        ViewGroup mainView = (ViewGroup) ((Activity) mContext).findViewById(android.R.id.content);
        NoImgWebView webView = new NoImgWebView(mContext);
        webView.getSettings().setUserAgentString(item.getUrlRule().getUserAgent());
        webView.setLayoutParams(new LinearLayout.LayoutParams(900, 901));
        JsBridge jsBridge = new JsBridge(callback);
        webView.addJavascriptInterface(jsBridge, "yjobj");
        mainView.addView(webView, 0);


        try {
            // 链接或脚本含 %page 时才支持翻页
            item.setSiglepage(item.getUrlRule().getLinkTemplate().contains("%page") || item.getContentRule().getScript().contains("%page") ? false : true);
            // Page numbers are offset by the rule's start page. For example, pageStart 1 and page
            // 2 put "3" in place of %page; the injected script uses the same offset.
            String url = item.getUrlRule().getLinkTemplate().replace("%page", "" + (item.getUrlRule().getPageStart() + page));
            //注入js
            webView.setCallBack(new NoImgWebView.PageCallback() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    // Only JS-type content rules inject a script. Results arrive only if the
                    // script calls respond on yjobj, and the return value of evaluateJavascript is
                    // ignored.
                    if (item.getContentRule().getType() == DingyueBean.CoType.JS) {
                        String urlCode = "javascript:" + item.getContentRule().getScript().replace("%page", "" + (page + item.getUrlRule().getPageStart()));
                        view.evaluateJavascript(urlCode, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                            }
                        });
                    }

                }
            });
            // 11 秒后移除并销毁 WebView
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // This teardown runs whether or not results came back, and it is what frees a
                    // slot under the four-WebView limit. The parent may already be gone after
                    // releaseWebViews, so errors during removal are caught.
                    try {
                        ((ViewGroup) webView.getParent()).removeView(webView);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    webView.setWebChromeClient(null);
                    webView.setWebViewClient(null);
                    webView.destroy();
                    webViews.remove(webView);
                }
            }, 11000);
            // Added before loadUrl so that this WebView counts toward the limit as soon as it
            // starts loading.
            webViews.add(webView);
            webView.loadUrl(url);
        } catch (Exception e) {
            // An exception while building the URL or starting the load detaches and destroys the
            // WebView at once and drops it from the count. The callback is not invoked on this
            // path.
            e.printStackTrace();
            mainView.removeView(webView);
            webViews.remove(webView);
            webView.destroy();
        }
    }

    public void releaseWebViews() {
        // Clearing every handler message also cancels queued dispatchTask retries and the pending
        // 11-second teardowns. For that reason each WebView is destroyed here directly.
        handler.removeCallbacksAndMessages(null);
        for (int i = 0; i < webViews.size(); i++) {
            if (webViews.get(i) != null) {
                try {
                    ((ViewGroup) webViews.get(i).getParent()).removeView(webViews.get(i));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                webViews.get(i).setWebChromeClient(null);
                webViews.get(i).setWebViewClient(null);
                webViews.get(i).destroy();
            }
        }
        webViews.clear();
        // Clearing the cache lets identical JavaScript results be delivered again after a release.
        synchronized (resultCache) {
            resultCache.clear();
        }
    }

    // ---- 以下为解析 / 请求 / 暂停控制 ----

    /**
     * 回调接口：回调解析结果
     */
    public interface ResultCallback {
        /**
         * Depending on the path, this may be called on a pool thread, an OkHttp thread or the
         * calling thread. It receives an empty list when nothing was found or a request failed.
         */
        void onResults(ArrayList<YjSearchResultBean> results);
    }

    public interface TextCallback {
        void onText(String html);
    }

    public void parseJsonResults(String value, String mtitle, ResultCallback callback) {
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        // A value that does not start with "[" yields an empty result synchronously on the calling
        // thread.
        if (TextUtils.isEmpty(value) || !value.startsWith("[")) {
            // 不是 JSON 数组
            callback.onResults(yjSearchResultBeans);
            return;
        }
        // Parsing runs on a pool thread, so the callback is invoked from that thread and not from
        // the UI thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {

                try {
                    JSONArray jsonArray = new JSONArray(value);
                    for (int i = 0; i < jsonArray.length(); i++) {
                        YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        String title = jsonObject.getString("title");
                        String url = jsonObject.getString("url");
                        // title, url, intro and img all go through getString, which throws when
                        // the key is absent; the outer catch then ends the loop, and items parsed
                        // so far are still delivered. Entries with an empty title or url are
                        // skipped.
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) continue;
                        String intro = jsonObject.getString("intro");
                        String img = jsonObject.getString("img");
                        try {
                            // A missing bottom key is caught here and leaves bottom unset. An
                            // empty bottom falls back to mtitle, the title that was passed to
                            // respond.
                            yjSearchResultBean.setBottom(TextUtils.isEmpty(jsonObject.getString("bottom")) ? mtitle : jsonObject.getString("bottom"));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        yjSearchResultBean.setTitle(title);
                        yjSearchResultBean.setImgurl(img);
                        yjSearchResultBean.setUrl(url);
                        yjSearchResultBean.setIntroduction(intro);
                        yjSearchResultBeans.add(yjSearchResultBean);
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                // This line is reached even after a parse error, so the callback always receives a
                // list, which may be partial or empty.
                callback.onResults(yjSearchResultBeans);
            }
        });


    }

    /**
     * A rule of "text" returns the element's own text. Any other rule has the form
     * type.name.index.attr, with an optional "#word" suffix whose matches are removed from the
     * result. Example: "class.item.0.href" selects ".item", takes the first match and returns its
     * href; "tag.h3.1.text#Ad" returns the second h3's text with "Ad" removed. A rule without a
     * dot returns "", and so does any rule that fails.
     */
    private String extractText(Element em, String title) {
        if (title.equals("text")) {
            return em.text();
        }
        if (!title.contains(".")) return "";
        String negative_word = "";
        try {
            if (title.contains("#")) {
                String strs[] = title.split("#");
                negative_word = strs[1];
                title = strs[0];
            }
            String strs[] = title.split("\\.");
            if (strs.length > 0) {
                String tp = strs[0];
                String va = strs[1];
                int num = Integer.parseInt(strs[2]);
                String res = strs[3];

                // tag, class and id map to the CSS prefixes "", "." and "#". Any other type string
                // is used as the prefix unchanged.
                switch (tp) {
                    case "tag":
                        tp = "";
                        break;
                    case "class":
                        tp = ".";
                        break;
                    case "id":
                        tp = "#";
                        break;
                }

                if (TextUtils.equals(res, "text")) {
                    // replaceAll treats the suffix word as a regular expression, so any regex
                    // characters in it keep their regex meaning.
                    return em.select(tp + va).get(num).text().replaceAll(negative_word, "");
                } else {
                    return em.select(tp + va).get(num).attr(res).replaceAll(negative_word, "");
                }

            }
        } catch (Exception e) {
            // Too few parts, a non-numeric index or an index past the last match all end here and
            // return "".
            e.printStackTrace();
        }


        return "";
    }

    /**
     * Shared client with 10-second connect and read timeouts.
     */
    private final OkHttpClient httpClient = new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS).readTimeout(10000, TimeUnit.MILLISECONDS).cookieJar(new CookieJar() {
        @Override
        public void saveFromResponse(HttpUrl httpUrl, List<Cookie> list) {
            try {
                // Each received cookie is copied as name=value into WebBridge under the response
                // host, and then WebBridge.clearSession is called. Nothing is kept in OkHttp
                // itself.
                String url = httpUrl.toString();
                String host = new URL(url).getHost();
                for (int i = 0; i < list.size(); i++) {
                    WebBridge.getInstance().setHostInfo(host, list.get(i).name() + "=" + list.get(i).value());
                }
                WebBridge.getInstance().clearSession();
            } catch (Exception e) {
                e.printStackTrace();
            }


        }

        @Override
        public List<Cookie> loadForRequest(HttpUrl httpUrl) {
            // Stored cookies are never sent. Each request carries only this one fixed cookie,
            // scoped to the request's host.
            List<Cookie> cookies = new ArrayList<>();
            Cookie cookie = new Cookie.Builder().hostOnlyDomain(httpUrl.host()).name("fromyjweb").value("vellanex").build();
            cookies.add(cookie);
            return cookies;
        }
    }).build();

    /**
     * Exposed to page JavaScript. Each WebView gets its own instance, holding that subscription's
     * callback.
     */
    public class JsBridge {
        ResultCallback callback;

        public JsBridge(ResultCallback callback) {
            this.callback = callback;
        }

        @JavascriptInterface
        public void respond(final String obj, String title) {
            // WebView calls JavascriptInterface methods on a background thread, hence the lock.
            // Example: if a script reports the same JSON twice under one title, the second call
            // finds the same MD5 and is dropped; different JSON replaces the stored hash and is
            // parsed.
            String md5 = Md5Utils.md5(obj);
            boolean fresh;
            synchronized (resultCache) {
                String strCache = resultCache.get(title);
                fresh = TextUtils.isEmpty(strCache) || !TextUtils.equals(strCache, md5);
                if (fresh) {
                    //缓存上一次的结果,避免js重复回调一样的数据
                    resultCache.put(title, md5);
                }
            }
            if (fresh) {
                parseJsonResults(obj, title, callback);
            }
        }

    }

    final void requestPage(DingyueBean item, ResultCallback callback, int page) {
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        // Here the flag is recomputed below from url.ct and url.data, so the request for one page
        // sets the flag that later pages see.
        if (page != 0 && item.isSiglepage()) {
            callback.onResults(yjSearchResultBeans);
            return;
        }
        //如果你还加了页码值
        boolean singlepage = true;
        // Both url.ct and url.data have %page replaced by pageStart plus page. The item counts as
        // single-page only when neither of them contains %page.
        String url = item.url.ct;
        if (url.contains("%page")) {
            url = url.replace("%page", "" + (page + item.getUrlRule().getPageStart()));
            singlepage = false;
        }
        //如果你还加了页码值 纯post
        String data = item.url.data;
        if (data.contains("%page")) {
            data = data.replace("%page", "" + (page + item.getUrlRule().getPageStart()));
            singlepage = false;
        }
        item.setSiglepage(singlepage);
        String formBody = data;
        Request.Builder requestBuilder;
        // Only an exact "POST" method builds a form body. Any other value sends a GET and ignores
        // data.
        if (TextUtils.equals("POST", item.url.mo)) {


            FormBody.Builder builder = new FormBody.Builder();
            // Example: "q=abc&p=2" gives the fields q=abc and p=2. Splitting with a limit of 2
            // keeps any later equals signs in the value, so "k=a=b" gives k with the value a=b.
            // Pieces without "=" are skipped.
            if (!TextUtils.isEmpty(formBody) && formBody.contains("&")) {
                String[] str = formBody.split("&");
                for (String s : str) {
                    if (s.contains("=")) {
                        String[] t = s.split("=", 2);
                        builder.add(t[0], t[1]);
                    }
                }
            } else {
                if (formBody.contains("=")) {
                    String[] t = formBody.split("=", 2);
                    builder.add(t[0], t[1]);
                }
            }
            RequestBody body = builder.build();
            requestBuilder = new Request.Builder().url(url).post(body);
        } else {
            requestBuilder = new Request.Builder().url(url);
        }
        // Any existing User-Agent header is replaced by the subscription's own, or by a fixed
        // default when the subscription has none.
        if (!TextUtils.isEmpty(item.url.ua)) {
            requestBuilder = requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", item.url.ua);
        } else {
            requestBuilder = requestBuilder.removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)");
        }
        Request request = requestBuilder.build();

        Call call = httpClient.newCall(request);
        // enqueue runs these callbacks on OkHttp's threads, so results are delivered off the UI
        // thread.
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.e("okhttp", String.valueOf(e.getMessage()));
                // A network failure or timeout delivers an empty list.
                callback.onResults(yjSearchResultBeans);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole body is read and trimmed. An empty body is logged and delivers an
                // empty list.
                String str = response.body().string().trim();
                if (!TextUtils.isEmpty(str)) {


                    // Only JSOUP content rules are parsed; for any other type the callback
                    // receives an empty list.
                    if (item.content.tps == DingyueBean.CoType.JSOUP) {
                        // 解析 HTML
                        Document document = Jsoup.parse(str);
                        Elements elements = document.select(item.content.item);

                        for (Element em : elements) {
                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();

                            String title = extractText(em, item.content.title);
                            // The extracted link is prefixed with content.head. An item is dropped
                            // when the title or this combined url is empty.
                            String url = item.content.head + extractText(em, item.content.url);
                            if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) continue;
                            String intro = extractText(em, item.content.intro);
                            String img = extractText(em, item.content.img);
                            // Each item is labelled with the subscription title followed by a
                            // string resource, and it carries the rule's icon.
                            String host = item.title + mContext.getString(R.string.ya_1);

                            yjSearchResultBean.setBottom(host);
                            yjSearchResultBean.setIcon(item.getUrlRule().getIcon());
                            yjSearchResultBean.setTitle(title);
                            yjSearchResultBean.setImgurl(img);
                            yjSearchResultBean.setUrl(url);
                            yjSearchResultBean.setIntroduction(intro);
                            yjSearchResultBeans.add(yjSearchResultBean);
                        }
                    }


                } else {
                    Log.e("msg", "网络异常");
                }
                // The callback is called once per response, before the response is closed.
                callback.onResults(yjSearchResultBeans);
                response.close();
            }
        });


    }

    public void resume() {
        // Only later dispatchTask calls see this change; tasks dropped while paused are not
        // replayed.
        paused = false;
    }

    public void pause() {
        paused = true;
    }


}
