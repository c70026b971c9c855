/*
 * Wraps one OkHttpClient whose cookie jar keeps the latest cookies per host and also replays a
 * persisted Baidu cookie string. The client serves uploads, short text fetches, scraping of
 * several search sites into YjSearchResultBean lists, and loading of subscription definitions into
 * DingyueBean lists. Most methods enqueue a call and report through one of the nested callback
 * interfaces on OkHttp's callback thread, often with an empty list or empty string on failure.
 * searchToutiao refreshes a stored cookie through RefreshTask and CookieSaver when that cookie is
 * over a minute old, and only then calls searchToutiaoWithCookie. Subscription loading fetches a
 * JSON array, runs parseSubscription on each element, then filters the beans by content-type
 * hashes kept in SharedPrefs.
 */
package com.norvanex.modulecommon;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.dao.DingyueDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.modulewebExposed.tabs.WebBridge;
import com.google.gson.Gson;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.StringSplitUtils;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulenetrequest.net.FileTypeResolver;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import org.jetbrains.annotations.NotNull;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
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
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.select.Elements;

/**
 * Normally reached through getInstance, but the public constructor also allows separate instances,
 * each with its own client and its own in-memory cookie map.
 */
public class SearchEngineClient {
    /**
     * Created on the first getInstance call and reset to null by clearInstance.
     */
    private static SearchEngineClient instance=null;

    /**
     * Template with two %s slots, keyword then page; searchBaiduVideo formats the same text
     * inline.
     */
    private final String baiduVideoUrl = "https://m.baidu.com/sf/vsearch?word=%s&pd=xsp&tn=vsearch&atn=index&mod=5&lid=11121857783762008713&se_signs=3454957912412259777_14055760888845628863_468300388242560408_16045738987952600182_1162047465316664845_3215739635544613157_11215398033796142670_14799947750777764956_14344698894615667383_4039174940966036955&data_type=json&reqFrom=xsp_page_B&pn=%s0&xsp_from=se&od=1";
    private final String baiduRecommendUrl = "https://m.baidu.com/sf/vsearch?word=fweebeoifewufhuahfuehfoefuebvuiewbfieruhguiewhfuew&pd=xsp&tn=vsearch&atn=index&mod=5&lid=10356347830316324989&se_signs=&data_type=json&reqFrom=xsp_page_B&pn=30&xsp_from=rec&od=1";
    /**
     * As in the other templates, the first slot takes the key and the second the page.
     */
    private final String slimegoUrl = "http://www.slimego.cn/search.html?q=%s&page=%s&rows=20";
    private final String shiyueUrl = "http://www.shiyue.org/o/%s/%s";
    private final String sogouWeixinUrl = "https://weixin.sogou.com/weixin?oq=&query=%s&_sug_type_=1&sut=0&s_from=input&ri=0&_sug_=n&type=2&sst0=1602036821742&page=%s&ie=utf8&p=40040108&dp=1&w=01015002&dr=1";

    /**
     * Built once in the constructor. Every method uses it except fetchSearchSubscriptions and
     * fetchNewsSubscriptions, which create their own clients without this cookie jar.
     */
    OkHttpClient mOkHttpClient;

    /**
     * Receives the parsed list. The implementations here call it from OkHttp's callback thread,
     * not the UI thread, so UI work must be posted by the receiver.
     */
    public interface SearchResultsCallback {
        void onResults(ArrayList<YjSearchResultBean> source);
    }

    public interface SearchListCallback {
        void onBeansLoaded(ArrayList<DingyueBean> source);
    }

    /**
     * Single-string result channel. Several methods report failure through it as "" and some as a
     * fixed value ("1" or "ok"), so callers cannot always tell a failure from a reply.
     */
    public interface StringCallback {
        void onString(String method);
    }

    /**
     * value is the trimmed server reply, or "" on failure. oriName echoes the name that was asked
     * for, so callers can match replies to requests.
     */
    public interface NameResultCallback {
        void onResult(String value, String oriName);
    }

    /**
     * Synchronized so two threads making the first call at once cannot each create an instance.
     */
    public static synchronized SearchEngineClient getInstance(){
        if (instance==null){
            instance=new SearchEngineClient();
        }
        return instance;
    }

    /**
     * Clears only the static reference. This object and its client stay usable, and the next
     * getInstance builds a new client with an empty cookie map.
     */
    public void clearInstance(){
        instance = null;
    }

    public SearchEngineClient() {
        // The map is guarded by synchronizing on it, because OkHttp calls the jar from its worker
        // threads for many calls at once.
        CookieJar cookiJar = new CookieJar() {
            // Keeps only the newest list per host: each response replaces that host's entry
            // instead of merging with it.
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public void saveFromResponse(@NotNull HttpUrl httpUrl, @NotNull List<Cookie> list) {
                try {
                    // The host is read through java.net.URL, so a URL it rejects throws before the
                    // map update and nothing is stored.
                    String s = httpUrl.toString();
                    URL url = new URL(s);
                    s = url.getHost();
                    // Keyed by httpUrl.host(), the same key loadForRequest reads, so a.example and
                    // b.a.example get separate entries.
                    synchronized (cookieStore) { cookieStore.put(httpUrl.host(), list); }
                    // bcookie is written only while it is empty, so the first Baidu cookie set is
                    // kept and later ones never overwrite it. Example: cookies a=1 and b=2 are
                    // stored as "a=1;b=2;".
                    if (s.contains("baidu.com")) {
                        String cookies = "";
                        for (int i = 0; i < list.size(); i++) {
                            cookies += list.get(i).name() + "=" + list.get(i).value() + ";";
                        }
                        if(TextUtils.isEmpty(SettingsStore.getString("bcookie", ""))) {
                            SettingsStore.putString("bcookie", cookies);
                        }
                    }
                    // Each cookie is also handed to WebBridge as a name=value pair for the host,
                    // followed by one clearSession call per save.
                    for(int i = 0;i < list.size();i++){
                        WebBridge.getInstance().setHostInfo(s, list.get(i).name() + "=" + list.get(i).value());
                    }
                    WebBridge.getInstance().clearSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @NotNull
            @Override
            public List<Cookie> loadForRequest(@NotNull HttpUrl httpUrl) {
                String ho = httpUrl.host();
                List<Cookie> cookie = null;
                // contains, not equals, so any host whose name includes m.baidu.com also gets the
                // persisted cookies.
                if(ho.contains("m.baidu.com")) {
                    // An empty bcookie leaves cookie null, and the request then gets only the
                    // in-memory cookies.
                    String str = SettingsStore.getString("bcookie", "");
                    if (!TextUtils.isEmpty(str)) {
                        cookie = new ArrayList<>();
                        // A string with ; is split into pieces. Each piece containing = is split
                        // by splitLimit with a limit of 2 and becomes one cookie; pieces without
                        // =, such as an empty trailing piece, are skipped.
                        if (str.contains(";")) {
                            String[] _strings = StringSplitUtils.split(str, ";");
                            int leng = _strings.length;
                            for (int i = 0; i < leng; i++) {
                                try {
                                    String s = _strings[i];
                                    if (s.contains("=")) {
                                        String[] ps = StringSplitUtils.splitLimit(s, "=", 2);
                                        Cookie.Builder builder = new Cookie.Builder();
                                        // A host-only cookie for the request host, so OkHttp would
                                        // not match it to other subdomains.
                                        builder.hostOnlyDomain(ho);
                                        builder.name(ps[0]).value(ps[1]);
                                        Cookie c = builder.build();
                                        cookie.add(c);
                                    }
                                } catch (Exception throwable) {
                                    throwable.printStackTrace();
                                    continue;
                                }
                            }
                        } else if (str.contains("=")) {
                            try {
                                String[] ps = StringSplitUtils.split(str, "=");
                                Cookie.Builder builder = new Cookie.Builder();
                                builder.hostOnlyDomain(ho);
                                builder.name(ps[0]).value(ps[1]);
                                Cookie c = builder.build();
                                cookie.add(c);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    // cookie is null for other hosts or an empty bcookie; in that case only the
                    // in-memory list for the host is returned, or a new empty list.
                    if (cookie == null) {
                        List<Cookie> cookies; synchronized (cookieStore) { cookies = cookieStore.get(httpUrl.host()); }
                        return cookies != null ? cookies : new ArrayList<>();
                    } else {
                        // Otherwise the in-memory cookies come first and the parsed ones follow,
                        // copied into a new list so the map entry itself is not changed.
                        List<Cookie> cookies; synchronized (cookieStore) { cookies = cookieStore.get(httpUrl.host()); }
                        if (cookies != null) {
                            List<Cookie> _cookies = new ArrayList<>();
                            _cookies.addAll(cookies);
                            _cookies.addAll(cookie);
                            return _cookies;
                        }
                        return cookie != null ? cookie : new ArrayList<>();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return new ArrayList<>();
                }
            }
        };
        // Connect and read timeouts are 10 seconds each. Attaching the jar makes every call
        // through this client read and write the shared cookie map.
        mOkHttpClient =
                new OkHttpClient.Builder().connectTimeout(10000, TimeUnit.MILLISECONDS)
                        .readTimeout(10000, TimeUnit.MILLISECONDS)
                        .cookieJar(cookiJar).build();

    }

    /**
     * Uploads a local file as form field "file" with file name "headimg" to ApiUrls.uploadUrl, and
     * reports the returned fileurl through cb.
     */
    public void uploadFile(String url, final StringCallback cb) {
        String path = url.replace("file:///", "");
        File file = new File(path);

        // A file body is read when the request is written, so a file that cannot be opened shows
        // up as onFailure, not as an exception here.
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);
        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "headimg", fileBody)
                .build();

        Request request = new Request.Builder()
                .url(ApiUrls.uploadUrl())
                .post(requestBody)
                .build();

        mOkHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A network failure reports "", the same value a reply that is not UploadBean JSON
                // gives.
                cb.onString("");

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // string() reads the whole reply into memory and closes the body.
                String str = response.body().string();
                Log.i("bb", "uploadMultiFile() response=" + str);
                // A body that is not UploadBean JSON gives "". Its fileurl is passed on as is, possibly null.
                String res = "";
                try {
                    UploadBean up = new Gson().fromJson(str, UploadBean.class);
                    res = up != null ? up.getFileurl() : "";
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cb.onString(res);
                call.cancel();
            }
        });
    }
    /**
     * 获取句子
     */
    public void fetchHitokoto(final StringCallback cb) {
        // The User-Agent is the browser setting plus a fixed suffix, or a fixed mobile string when
        // the setting is empty; fetchServerResult, fetchServerResultSync, searchBaiduVideo and
        // searchToutiaoWithCookie use the same expression.
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent",TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent())?"Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)":BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url("https://v1.hitokoto.cn/").build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The status code is not checked: an error page body reaches cb like a normal
                // reply.
                String value = response.body().string().trim();
                cb.onString(value);
                response.close();
            }
        });

    }

    /**
     * Appends the URL-encoded name to the base URL from R.string.serverurl and reports the trimmed
     * reply together with the original name.
     */
    public void fetchServerResult(Context mContext, String name, NameResultCallback cb) {
        String basepath = mContext.getResources().getString(R.string.serverurl);
        // The one-argument URLEncoder.encode uses the platform default charset and turns spaces
        // into +, so "a b" becomes "a+b".
        String newname = URLEncoder.encode(name);
        String url = basepath+newname;
        Request request =
                new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent",TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent())?"Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)":BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                        .url(url).build();


        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A null cb is tolerated here, so callers may pass null when they do not need the
                // result.
                if(cb!=null){
                    cb.onResult("",name);
                };

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // A null cb throws here, lands in the catch and is then skipped by the null check.
                // A cb that throws while handling a real value is called a second time with "".
                try {
                    String value = response.body().string().trim();
                    cb.onResult(value, name);
                }catch (Exception e){
                    try {
                        if(cb!=null){
                            cb.onResult("",name);
                        };
                    }catch (Exception e1){

                    }
                }
                // Reached after either branch; the body was already consumed by string() when
                // reading succeeded.
                response.close();
            }
        });

    }

    /**
     * Blocking form of fetchServerResult: it runs on the calling thread and returns the trimmed
     * body, or "" on any exception. Android rejects network I/O on the main thread, so it must be
     * called from a worker thread.
     */
    public String fetchServerResultSync(Context mContext, String name) {
        String basepath = mContext.getResources().getString(R.string.serverurl);
        String newname = URLEncoder.encode(name);
        String url = basepath+newname;
        Request request =
                new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent",TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent())?"Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)":BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                        .url(url).build();


        Call call = mOkHttpClient.newCall(request);
        try {
            Response response = call.execute();
            // The status code is not checked, so an error page body is returned as the result.
            return response.body().string().trim();
        }catch (Exception e){
            e.printStackTrace();
        }
        return "";
    }
    /**
     * Sends the keyword to a checking endpoint and passes the raw reply to cb. A network failure
     * reports "1".
     */
    public void checkBaiduContent(String mKeyword,final StringCallback cb){
        // mKeyword is inserted as is, without URL encoding.
        String url = String.format("https://study.vendor.example/public/baiducontent/distin.php?key=%s",mKeyword);
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                cb.onString("1");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String text = response.body().string();
                cb.onString(text);
            }
        });
    }
    /**
     * Scrapes an HTML result page: each .searchRow becomes one bean, and cb receives the list,
     * which is empty on network failure or when no row matches.
     */
    public void searchSlimego(String key, String page,
                              final SearchResultsCallback cb) {
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        // key and page are inserted without encoding; rows=20 asks for twenty rows per page.
        String url = String.format("http://www.slimego.cn/search.html?q=%s&page=%s&rows=20", key, page);
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                cb.onResults(yjSearchResultBeans);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String text = response.body().string();
                // Jsoup parses malformed or unrelated HTML without throwing, so a page without
                // results simply gives no rows.
                Document document = Jsoup.parse(text);
                Elements elements = document.select(".searchRow");
                if (!elements.isEmpty()) {
                    for (int i = 0; i < elements.size(); i++) {
                        try {
                        YjSearchResultBean msgBean = new YjSearchResultBean();
                        // A .searchRow lacking span.link, an anchor inside it or an .icon
                        // element is skipped; .info may be missing.
                        msgBean.setTitle(elements.get(i).select("span.link").get(0).text());
                        msgBean.setUrl(elements.get(i).select("span.link > a").get(0).attr("href"));
                        String info = "";
                        try {
                            info = elements.get(i).select(".info").get(0).text();
                        } catch (Exception e) {
                        }

                        msgBean.setIntroduction(info);
                        msgBean.setIcon("");
                        // The image URL is built from the .icon element's style attribute, which
                        // FileTypeResolver maps to a type name, giving res_<type>.png. The icon
                        // field itself is left empty.
                        msgBean.setImgurl("https://down.vendor-web.example/res_" + FileTypeResolver.getFileType(elements.get(i).select(".icon").get(0).attr("style")) + ".png");
                        msgBean.setBottom("第三方网盘接口");
                        yjSearchResultBeans.add(msgBean);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }

                }
                // Called once after all rows, however many were skipped.
                cb.onResults(yjSearchResultBeans);
            }
        });
    }

    /**
     * Same flow as searchSlimego for another site: .mlist li items are scraped, and the bottom
     * label differs.
     */
    public void searchShiyue(String key, String page,
                              final SearchResultsCallback cb) {
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        // key and page become path segments without encoding.
        String url = String.format("http://www.shiyue.org/o/%s/%s",key, page);
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                cb.onResults(yjSearchResultBeans);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String text = response.body().string();
                Document document = Jsoup.parse(text);
                Elements elements = document.select(".mlist li");
                if (!elements.isEmpty()) {
                    for (int i = 0; i < elements.size(); i++) {
                        try {
                        YjSearchResultBean msgBean = new YjSearchResultBean();
                        // An item lacking a ".T1 a" anchor or an .icon element is skipped;
                        // .BotInfo is optional.
                        msgBean.setTitle(elements.get(i).select(".T1 a").get(0).text());
                        msgBean.setUrl(elements.get(i).select(".T1 a").get(0).attr("href"));
                        String info = "";
                        try {
                            info = elements.get(i).select(".BotInfo").get(0).text();
                        } catch (Exception e) {
                        }

                        msgBean.setIntroduction(info);
                        msgBean.setIcon("");
                        msgBean.setImgurl("https://down.vendor-web.example/res_" + FileTypeResolver.getFileType(elements.get(i).select(".icon").get(0).attr("style")) + ".png");
                        msgBean.setBottom("第三方网盘接口-2");
                        yjSearchResultBeans.add(msgBean);
                        } catch (Exception ex) { ex.printStackTrace(); }
                    }

                }
                cb.onResults(yjSearchResultBeans);
            }
        });
    }

    /**
     * Posts the text and the reason as form fields. On any reply it shows a message dialog on the
     * UI thread; on network failure it does nothing.
     */
    public void submitComplaint(Context mContext,String context,String liyou){
        RequestBody formBody = new FormBody.Builder()
                .add("context", context)
                .add("liyou", liyou)
                .build();

        Request request = new Request.Builder()
                .url(ApiUrls.whiteSetUrl())
                .post(formBody)
                .build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {

            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // The body is read only to consume it; its content does not change the dialog.
                // mContext must be an Activity and also an AppCompatActivity, because both casts
                // are unchecked.
                String text = response.body().string();
                ((Activity)mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), mContext.getResources().getString(R.string.tousu));
                    }
                });
            }
        });

    }

    /**
     * Fetches /browserblock.txt from the page's own origin. It reports "deny" only for a 200 reply
     * whose body is exactly deny; network failures and every other reply report "ok".
     */
    public void checkBlockList(String url,StringCallback cb){

        try {
            URL url1 = new URL(url);
            url = url1.getProtocol() + "://" + url1.getHost() + "/browserblock.txt";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        // Also stops schemes such as ftp or file, which keep their scheme after the rewrite. In
        // that case cb is never called.
        if (!url.startsWith("http")) {
            return;
        }

        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();

        Call call = mOkHttpClient.newCall(request);

        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                cb.onString("ok");
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String text = response.body().string();
                if(response.code() == 200){
                    // TextUtils.equals is exact and the body is not trimmed, so "deny\n" with a
                    // trailing newline counts as ok.
                    if(TextUtils.equals("deny",text)){
                        cb.onString("deny");
                    }else{
                        cb.onString("ok");
                    }
                }else{
                    cb.onString("ok");
                }
            }
        });
    }

    /**
     * Requests a JSON video search and maps the entries of data.dataList to beans. A network
     * failure does not call cb.
     */
    public void searchBaiduVideo(String key, String page,
                                 final SearchResultsCallback cb) {
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        // pn=%s0 appends a literal 0 to the page, so page "3" sends pn=30. The key is not
        // URL-encoded.
        String url = String.format("https://m.baidu.com/sf/vsearch?word=%s&pd=xsp&tn=vsearch&atn=index&mod=5&lid=11121857783762008713&se_signs=3454957912412259777_14055760888845628863_468300388242560408_16045738987952600182_1162047465316664845_3215739635544613157_11215398033796142670_14799947750777764956_14344698894615667383_4039174940966036955&data_type=json&reqFrom=xsp_page_B&pn=%s0&xsp_from=se&od=1", key, page);
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // The try guards only the User-Agent lookup. If it throws, OkHttp adds its own default
        // agent because none is set.
        try {
            builder = builder.removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent())?"Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)":BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)");
        } catch (Exception e) {

        }
        Request request = builder.url(url).build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String value = response.body().string().trim();
                // Parsing is skipped for an empty reply, a bare [], or a page containing the
                // verification marker 百度验证; 网络异常 is logged instead and cb still gets the empty
                // list.
                if (!TextUtils.isEmpty(value) && !TextUtils.equals(value, "[]") && !value.contains("百度验证")) {
                    try {
                        JSONObject job = new JSONObject(value);
                        job = job.getJSONObject("data");
                        JSONArray jsonArray = job.getJSONArray("dataList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            yjSearchResultBean.setTitle(jsonObject.getString("title"));
                            // avatar and nickname share one try, so a missing avatar also leaves
                            // the nickname unset. The item is kept either way.
                            try {
                                yjSearchResultBean.setIcon(jsonObject.getString("avatar"));
                                yjSearchResultBean.setBottom(jsonObject.getString("nickname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // imgSrc, src and h5Url, like title, are required. A missing one ends
                            // the loop in the outer catch, keeping only the earlier items.
                            yjSearchResultBean.setImgurl(jsonObject.getString("imgSrc"));
                            String src = jsonObject.getString("src").replace(".com//", ".com/");
                            yjSearchResultBean.setUrl(src);
                            yjSearchResultBean.setIntroduction("");
                            yjSearchResultBean.setDirectUrl(jsonObject.getString("h5Url"));
                            yjSearchResultBeans.add(yjSearchResultBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("msg", "网络异常");
                }
                // Called whether or not parsing succeeded; the response is closed afterwards.
                cb.onResults(yjSearchResultBeans);
                response.close();

            }
        });
    }


    /**
     * Fetches a fixed recommendation feed with a fixed mobile User-Agent and maps it like
     * searchBaiduVideo. cb runs only when the whole array parses: a rejected reply, any parse
     * error or a network failure leaves cb uncalled.
     */
    public void loadBaiduRecommend(final SearchResultsCallback cb){
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url("https://m.baidu.com/sf/vsearch?word=fweebeoifewufhuahfuehfoefuebvuiewbfieruhguiewhfuew&pd=xsp&tn=vsearch&atn=index&mod=5&lid=10356347830316324989&se_signs=&data_type=json&reqFrom=xsp_page_B&pn=30&xsp_from=rec&od=1")
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(okhttp3.Call call, IOException e) {

            }

            @Override
            public void onResponse(okhttp3.Call call, Response response) throws IOException {
                String value = response.body().string().trim();
                if (!TextUtils.isEmpty(value) && !value.contains("百度验证")) {
                    try {
                        JSONObject job = new JSONObject(value);
                        job = job.getJSONObject("data");
                        JSONArray jsonArray = job.getJSONArray("dataList");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            yjSearchResultBean.setTitle(jsonObject.getString("title"));

                            // Only JSONException is caught, so a missing source also skips the
                            // avatar; the item is kept without them.
                            try {
                                yjSearchResultBean.setBottom(jsonObject.getString("source"));
                                yjSearchResultBean.setIcon(jsonObject.getJSONObject("ugc_user").getString("avatar"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            yjSearchResultBean.setImgurl(jsonObject.getString("imgSrc"));
                            yjSearchResultBean.setUrl(jsonObject.getString("src"));
                            yjSearchResultBean.setIntroduction("");
                            // Here the direct URL field holds the item's id, not a URL.
                            yjSearchResultBean.setDirectUrl(jsonObject.getString("id"));
                            yjSearchResultBeans.add(yjSearchResultBean);
                        }
                        cb.onResults(yjSearchResultBeans);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    Log.e("msg", "网络异常");
                }
                response.close();
            }
        });
    }

    /**
     * Entry point for the cookie-backed search. When the stored cookie is older than one minute, a
     * refresh runs first; otherwise the search starts at once.
     */
    public void searchToutiao(Context mContext, String mKeyword, String page, final SearchResultsCallback cb) {
        // hcookietime defaults to 0, so the first call always refreshes. Example: 45,000 ms since
        // the last save is under 60,000, so the stored cookie is reused.
        long time = SettingsStore.getLong("hcookietime", 0);
        // mKeyword is concatenated without encoding; this page URL is the one CookieFetcher loads.
        String url = "https://m.toutiao.com/search?keyword=" + mKeyword + "&pd=information&source=&traffic_source=&original_source=&in_tfs=&in_ogs=";
        // refresh the stored cookie at most once a minute
        if (System.currentTimeMillis() - time > 60 * 1000) {
            // mContext must be an Activity. The RefreshTask runs on its UI thread, and its
            // CookieSaver calls searchToutiaoWithCookie once a cookie is delivered.
            Log.e("searchEngine","searchEngine"+page);
            (((Activity) mContext)).runOnUiThread(new RefreshTask(this, mContext, url, mKeyword, page, cb)
            );
        } else {
            searchToutiaoWithCookie(mContext, mKeyword, page, cb);
        }
    }

    /**
     * Sends a JSON search carrying the stored hcookie as a Cookie header, takes the HTML in the
     * reply's dom field, and scrapes .result-content blocks into beans. cb gets the list on
     * network failure as well.
     */
    public void searchToutiaoWithCookie(Context mContext, String mKeyword, String page, final SearchResultsCallback cb) {
        String s = SettingsStore.getString("hcookie", "");
        if (TextUtils.isEmpty(s)) {
            s = "tt_webid=YOUR_TT_WEBID; csrftoken=YOUR_CSRF_TOKEN; W2atIF=1; _ga=YOUR_GA_ID; _gid=YOUR_GID; WIN_WH=360_640; PIXIEL_RATIO=3.0000001192092896; MONITOR_WEB_ID=YOUR_TT_WEBID";
        }
        // offset and start_index both get the page followed by 0, so page "2" asks for offset=20
        // with count=10.
        String url = "https://m.toutiao.com/search/?keyword=" + mKeyword + "&pd=information&source=search_subtab_switch&traffic_source=&original_source=&in_tfs=&in_ogs=&format=json&count=10&offset=" + page + "0&from=news&search_id=2020081314594301019806019434DC9898&start_index=" + page + "0&index_resource=&filter_vendor=&filter_period=&min_time=&max_time=&from_search_id=";
        Request request =
                new Request.Builder().removeHeader("User-Agent").addHeader("Cookie", s).addHeader("User-Agent",TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent())?"Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)":BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                        .url(url).build();
        Call call = mOkHttpClient.newCall(request);
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                cb.onResults(yjSearchResultBeans);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String value = response.body().string().trim();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONObject job = new JSONObject(value);
                        // The regex \" matches a single double quote, so every quote in the markup
                        // is removed, including those around attribute values, which Jsoup still
                        // reads unquoted.
                        String dom = job.getString("dom").replaceAll("\\\"", "");
                        Document document = Jsoup.parseBodyFragment(dom);
                        Elements elements = document.select(".result-content");
                        for (int i = 0; i < elements.size(); i++) {
                            try {
                                YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                                String title = elements.get(i).select(".word-line-2").text();
                                // An entry without a .word-line-2 title ends the whole loop with
                                // break, so the entries after it are dropped too.
                                if (TextUtils.isEmpty(title)) {
                                    break;
                                }
                                yjSearchResultBean.setTitle(title);
                                // The bottom line is the .word-line-1 text followed by the hotsnew
                                // string resource.
                                yjSearchResultBean.setBottom(elements.get(i).select(".word-line-1").text() + mContext.getString(R.string.hotsnew));
                                yjSearchResultBean.setImgurl(elements.get(i).select("img").attr("src"));
                                String url = elements.get(i).select("a").attr("href");
                                try {
                                    if (url.contains("&url=")) {
                                        url = url.split("&url=")[1];
                                        url = URLDecoder.decode(url);
                                    } else {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }

                                yjSearchResultBean.setUrl(url);
                                // The introduction repeats the title, since no separate summary is
                                // scraped.
                                yjSearchResultBean.setIntroduction(title);
                                yjSearchResultBeans.add(yjSearchResultBean);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                } else {
                    Log.e("msg", "网络异常");
                }
                // The response is closed before cb runs; the body was already consumed by
                // string().
                response.close();
                cb.onResults(yjSearchResultBeans);
            }
        });

    }

    /**
     * Scrapes an article search page: each .news-list li becomes a bean, with the site-relative
     * link made absolute and the protocol-relative image made https.
     */
    public void searchSogouWeixin(Context mContext, String key,
                                  final String page, final SearchResultsCallback cb) {
        ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        // key and page are inserted without encoding.
        String url = String.format("https://weixin.sogou.com/weixin?oq=&query=%s&_sug_type_=1&sut=0&s_from=input&ri=0&_sug_=n&type=2&sst0=1602036821742&page=%s&ie=utf8&p=40040108&dp=1&w=01015002&dr=1", key, page);
        Request request = new Request.Builder().url(url).removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                cb.onResults(yjSearchResultBeans);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                // One try wraps the whole loop. The first item missing h3, h3 a, img or .s-p stops
                // parsing, and cb receives the items before it; only the p summary is optional.
                try {
                    String text = response.body().string();
                    Document document = Jsoup.parse(text);
                    Elements doms = document.select(".news-list li");
                    if (!doms.isEmpty()) {
                        for (int i = 0; i < doms.size(); i++) {
                            YjSearchResultBean msgBean = new YjSearchResultBean();
                            msgBean.setTitle(doms.get(i).select("h3").get(0).text());
                            msgBean.setUrl("https://weixin.sogou.com" + doms.get(i).select("h3 a").get(0).attr("href"));
                            String info = "";
                            try {
                                info = doms.get(i).select("p").get(0).text();
                            } catch (Exception e) {
                            }

                            msgBean.setIntroduction(info);
                            msgBean.setIcon("");
                            msgBean.setImgurl("https:" + doms.get(i).select("img").get(0).attr("src"));
                            // The bottom line is the .s-p text followed by the weixingz string
                            // resource.
                            msgBean.setBottom(doms.get(i).select(".s-p").get(0).text() + mContext.getString(R.string.weixingz));
                            yjSearchResultBeans.add(msgBean);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                cb.onResults(yjSearchResultBeans);
            }
        });
    }


    /**
     * Fetches the text at ApiUrls.videoBlockUrl and hands the raw body to cb. A network failure
     * calls nothing.
     */
    public void fetchRemoteText(final StringCallback cb) {
        Request request = new Request.Builder()
                .url(ApiUrls.videoBlockUrl())
                .removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .get()
                .build();
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {

                try {
                    String result = response.body().string();
                    // An exception thrown by cb, or a failed body read, is caught and logged here,
                    // and cb is not called again.
                    cb.onString(result);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
            }
        });
    }

    /**
     * Posts url as a form field and reports data.shareUrl from the JSON reply, or "" when the
     * request fails or that path is missing.
     */
    public void fetchShareUrl(String url, final StringCallback result) {
        RequestBody body = new FormBody.Builder().add("url", url).build();
        Request request = new okhttp3.Request.Builder()
                .url("https://gw.vendor-pay.example/tbk-master/tests/othertomy.php")
                .removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .post(body)
                .build();

        okhttp3.Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
                result.onString("");
            }

            @Override
            public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {

                String text = response.body().string();

                JSONObject job;
                try {
                    job = new JSONObject(text);
                    String shareUrl = job.getJSONObject("data").getString("shareUrl");
                    result.onString(shareUrl);
                } catch (Exception e) {
                    // A cb that threw on the first call also lands here and is called a second
                    // time with "".
                    result.onString("");
                    e.printStackTrace();
                }
            }
        });
    }
    /**
     * Reads text from a local file for file URLs, or over HTTP otherwise, and reports it through
     * result.
     */
    public void readUrlContent(String url, final StringCallback result) {
        if(url.startsWith("file")){
            url = url.replace("file://", "");
            if(!TextUtils.isEmpty(url)){
                File file = new File(url);
                if(file.exists()){
                    result.onString(FileUtils.readText(file));
                }
            }
            return;
        }
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent").addHeader("User-Agent","Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .get()
                .build();

        okhttp3.Call call = mOkHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(@NotNull okhttp3.Call call, @NotNull IOException e) {
                result.onString("");
            }

            @Override
            public void onResponse(@NotNull okhttp3.Call call, @NotNull okhttp3.Response response) throws IOException {

                // The status code is ignored, so an error page body is reported as the content.
                String text = response.body().string();
                result.onString(text);

            }
        });
    }

    /**
     * Starts two NetApiClient requests and forwards each string result to mct as a BrowserHost.
     * Errors are ignored, and if mct is not a BrowserHost or the value is not a String, the cast
     * fails and is only logged.
     */
    public void registerCallbacks(Context mct) {
        NetApiClient.getInstance().fetchPageSource(new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object value) {
                try {
                    ((BrowserHost) mct).handlePageSource((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });

        NetApiClient.getInstance().fetchWithDesktopUserAgent(new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object value) {
                try {
                    ((BrowserHost) mct).handleDesktopUserAgent((String) value);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError() {

            }
        });

    }

    /**
     * Blocking GET that returns the body stream of a response with a 2xx status, or null on any
     * other status or an I/O error. The caller owns the stream and must close it to release the
     * connection.
     */
    public InputStream openStream(String url) {
        InputStream is = null;
        Request request = new Request.Builder()
                .url(url)
                .build();
        try {
            Response response = mOkHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                // Thrown only to reach the catch below, so a bad status also ends in null after
                // the response has been closed.
                throw new IOException("Unexpected code " + response);
            }
            is = response.body().byteStream();
            return is;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Uploads .engine/json/serachData from external storage as multipart field engines, then
     * deletes the local file once any response arrives.
     */
    private void uploadSearchData() {
        File file = new File(Environment.getExternalStorageDirectory()
                + "/.engine/json/serachData");
        if (file.exists()) {
            // Sent as text/x-markdown, with the file's own name as the part's file name.
            RequestBody body = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), file);
            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("engines", file.getName(), body)
                    .build();
            Request request = new Request.Builder()
                    .url("https://poly.vendor-web.example/index.php/api/Engine/set")
                    .post(multipartBody)
                    .build();
            Call call = mOkHttpClient.newCall(request);
            call.enqueue(new Callback() {

                @Override
                public void onFailure(@NotNull Call call, @NotNull IOException e) {

                }

                @Override
                public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                    try {
                        // The file is deleted before the body is read, whatever the HTTP status.
                        // On network failure the file stays.
                        file.getAbsoluteFile().delete();
                        Log.e("success", response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }

    }

    /**
     * Fetches news subscriptions and keeps those whose content-type hash appears in braces in the
     * NEWS_KEY string, plus any with id -1.
     */
    public void loadNewsSubscriptions(SearchListCallback callback) {
        ArrayList<DingyueBean> mMdata_list = new ArrayList<>();
        fetchNewsSubscriptions(res -> {
            String d = SharedPrefs.getString(SharedPrefs.NEWS_KEY, "");
            for (DingyueBean it : res) {
                // Example: if the hash is abc, the item is kept when the stored string contains
                // {abc}. The test is a substring search, so order and separators in the stored
                // string do not matter.
                if (d.contains("{" + Md5Utils.md5(it.getUrl().getContentType()) + "}") || it.getId() == -1) {
                    mMdata_list.add(it);
                }
            }
            // Runs on the fetch callback's thread. The list is created per call, so every call
            // gets its own list.
            callback.onBeansLoaded(mMdata_list);
        });
    }

    /**
     * Applies the same filter against SEARCH_KEY, then appends every subscription DingyueDao
     * stores locally after the remote ones.
     */
    public void loadSearchSubscriptions(SearchListCallback callback) {
        ArrayList<DingyueBean> mMdata_list = new ArrayList<>();
        fetchSearchSubscriptions(res -> {
            // Any exception, including one from the database read, is swallowed, and callback is
            // then never called.
            try {
                String d = SharedPrefs.getString(SharedPrefs.SEARCH_KEY, "");
                for (DingyueBean it : res) {
                    if (d.contains("{" + Md5Utils.md5(it.getUrl().getContentType()) + "}") || it.getId() == -1) {
                        mMdata_list.add(it);
                    }
                }
                ArrayList<DingyueBean> _mMdata_list = DingyueDao.listDingyue();
                mMdata_list.addAll(_mMdata_list);
                callback.onBeansLoaded(mMdata_list);
            }catch (Exception e){}
        });
    }

    /**
     * Fetches the JSON array at ApiUrls.searchSoUrl with a new default OkHttpClient, so the shared
     * cookie jar and the 10-second timeouts do not apply. Each element goes through
     * parseSubscription with type search.
     */
    public void fetchSearchSubscriptions(SearchListCallback callback) {
        ArrayList<DingyueBean> mMdata_list = new ArrayList<>();
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(ApiUrls.searchSoUrl())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                // A failure still calls back with an empty list, so loadSearchSubscriptions
                // continues with only local items.
                callback.onBeansLoaded(mMdata_list);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String value = response.body().string();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        // One try wraps the loop, so the first element that fails
                        // parseSubscription stops it; callback gets the elements parsed before it.
                        JSONArray jsonArray = new JSONArray(value);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DingyueBean dingyueBean = parseSubscription(jsonObject, "search");
                            mMdata_list.add(dingyueBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onBeansLoaded(mMdata_list);
                response.close();
            }
        });
    }

    /**
     * Same as fetchSearchSubscriptions but for ApiUrls.newSoUrl, with each element parsed as type
     * news; a bad element likewise ends the loop early.
     */
    public void fetchNewsSubscriptions(SearchListCallback callback) {
        ArrayList<DingyueBean> mMdata_list = new ArrayList<>();
        OkHttpClient okHttpClient = new OkHttpClient();

        Request request = new Request.Builder()
                .url(ApiUrls.newSoUrl())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(@NotNull Call call, @NotNull IOException e) {
                callback.onBeansLoaded(mMdata_list);
            }

            @Override
            public void onResponse(@NotNull Call call, @NotNull Response response) throws IOException {
                String value = response.body().string();
                if (!TextUtils.isEmpty(value)) {
                    try {
                        JSONArray jsonArray = new JSONArray(value);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DingyueBean dingyueBean = parseSubscription(jsonObject, "news");
                            mMdata_list.add(dingyueBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callback.onBeansLoaded(mMdata_list);
                response.close();
            }
        });
    }

    /**
     * Builds a DingyueBean from one JSON object. id, title, url, content, introduction, after and
     * time are all required, and a missing one throws JSONException to the caller.
     */
    public DingyueBean parseSubscription(JSONObject jsonObject, String type) throws JSONException {
        int id = jsonObject.getInt("id");
        String title = jsonObject.getString("title");
        String url = jsonObject.getString("url");
        String content = jsonObject.getString("content");
        String introduction = jsonObject.getString("introduction");
        String after = jsonObject.getString("after");
        int time = jsonObject.getInt("time");
        DingyueBean dingyueBean = new DingyueBean();
        dingyueBean.setId(id);
        dingyueBean.setTitle(title);
        DingyueBean.MURL murl = new DingyueBean.MURL();
        // A url starting with URL$ or WEB$ carries a JSON object after the prefix with ct, mo,
        // data, ua, icon, start and origin, all required. replace strips every occurrence of the
        // prefix text, not only the leading one.
        if (url.startsWith("URL$")) {
            JSONObject o = new JSONObject(url.replace("URL$", ""));
            String ct = o.getString("ct");
            String mo = o.getString("mo");
            String data = o.getString("data");
            String ua = o.getString("ua");
            String icon = o.getString("icon");
            int start = o.getInt("start");
            String origin = o.getString("origin");
            murl.setOrigin(origin);
            murl.setContentType(ct);
            murl.setMode(mo);
            murl.setData(data);
            murl.setUserAgent(ua);
            murl.setStart(start);
            murl.setIcon(icon);
            murl.setType(DingyueBean.Type.URL);
        } else if (url.startsWith("WEB$")) {
            JSONObject o = new JSONObject(url.replace("WEB$", ""));
            String ct = o.getString("ct");
            String mo = o.getString("mo");
            String data = o.getString("data");
            String ua = o.getString("ua");
            String icon = o.getString("icon");
            int start = o.getInt("start");
            String origin = o.getString("origin");
            murl.setOrigin(origin);
            murl.setContentType(ct);
            murl.setMode(mo);
            murl.setData(data);
            murl.setUserAgent(ua);
            murl.setStart(start);
            murl.setType(DingyueBean.Type.WEB);
            murl.setIcon(icon);

        }
        dingyueBean.setUrl(murl);
        DingyueBean.CONTENT co = new DingyueBean.CONTENT();
        // content must start with JSOUP$ or JS$. Anything else throws IllegalArgumentException,
        // which the fetch loops catch like a JSON error.
        if (content.startsWith("JSOUP$")) {
            // A JSOUP$ object needs item, title, url, intro, head and img, all copied into the
            // CONTENT as strings.
            JSONObject fo = new JSONObject(content.replace("JSOUP$", ""));
            String item_c = fo.getString("item");
            String title_c = fo.getString("title");
            String url_c = fo.getString("url");
            String intro_c = fo.getString("intro");
            String head_c = fo.getString("head");
            String img_c = fo.getString("img");
            co.setType(DingyueBean.CoType.JSOUP);
            co.setImg(img_c);
            co.setHead(head_c);
            co.setIntro(intro_c);
            co.setItem(item_c);
            co.setTitle(title_c);
            co.setUrl(url_c);
        } else if (content.startsWith("JS$")) {
            // A JS$ object needs only js, which is stored as the content url.
            JSONObject fo = new JSONObject(content.replace("JS$", ""));
            String url_c = fo.getString("js");
            co.setUrl(url_c);
            co.setType(DingyueBean.CoType.JS);
        } else {
            throw new IllegalArgumentException("ct error");
        }
        String d ;
        // Any type other than news reads SEARCH_KEY.
        if (TextUtils.equals(type, "news")) {
            d = SharedPrefs.getString(SharedPrefs.NEWS_KEY, "");
        } else {
            d = SharedPrefs.getString(SharedPrefs.SEARCH_KEY, "");
        }
        // Marks the bean open when its content-type hash appears in braces in the chosen string,
        // the same test loadNewsSubscriptions and loadSearchSubscriptions use when filtering.
        if (d.contains("{" + Md5Utils.md5(dingyueBean.getUrl().getContentType()) + "}")) {
            dingyueBean.setOpen(true);
        }
        dingyueBean.setIntroduction(introduction);
        dingyueBean.setContent(co);
        dingyueBean.setAfter(after);
        dingyueBean.setTime(time);
        return dingyueBean;
    }


}
