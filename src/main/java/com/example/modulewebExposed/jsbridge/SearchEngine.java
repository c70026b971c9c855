/*
 * Sends HTTP requests for search results, query suggestions, uploads and remote text, and turns
 * each reply into beans or strings handed to small callback interfaces. getInstance lazily creates
 * a shared instance whose OkHttp client carries an in-memory cookie jar; the jar keeps the latest
 * cookies per host, copies them into WebBridge, and for m.baidu.com also adds a cookie string
 * persisted in SettingsStore. Most methods enqueue their call and report on an OkHttp worker
 * thread, while fetchBaiduSuggestions, fetchGoogleSuggestions and downloadStream block the caller.
 * The Toutiao search checks how old its stored cookie is and, when stale, goes through
 * HotCookieTask and HotCookieCallback to refresh it before searchToutiaoWithCookie runs.
 * Subscription lists come from JSON arrays parsed by parseDingyue and filtered against read-key
 * strings kept in SharedPrefs.
 */
package com.example.modulewebExposed.jsbridge;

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
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.StringSplitUtils;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.R;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulenetrequest.net.FileTypeResolver;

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
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Callers normally reach this class through getInstance; clearInstance drops the shared reference
 * so the next getInstance builds a new client and a new, empty cookie jar.
 */
public class SearchEngine {
    private static SearchEngine instance = null;
    /**
     * Used by nearly every request here, with 10-second connect and read timeouts and the cookie
     * jar built in the constructor; the Google suggestions and the two subscription fetches use
     * their own clients instead.
     */
    private final OkHttpClient client;

    /**
     * Two placeholders, keyword then page; the literal 0 after the second turns page "2" into
     * pn=20, so the page argument counts in steps of ten results.
     */
    private final String baiduSearchUrl = "https://m.baidu.com/sf/vsearch?word=%s&pd=xsp&tn=vsearch&atn=index&mod=5&lid=11121857783762008713&se_signs=3454957912412259777_14055760888845628863_468300388242560408_16045738987952600182_1162047465316664845_3215739635544613157_11215398033796142670_14799947750777764956_14344698894615667383_4039174940966036955&data_type=json&reqFrom=xsp_page_B&pn=%s0&xsp_from=se&od=1";
    /**
     * Has no placeholders; loadBaiduRecommend requests it exactly as written.
     */
    private final String baiduRecommendUrl = "https://m.baidu.com/sf/vsearch?word=fweebeoifewufhuahfuehfoefuebvuiewbfieruhguiewhfuew&pd=xsp&tn=vsearch&atn=index&mod=5&lid=10356347830316324989&se_signs=&data_type=json&reqFrom=xsp_page_B&pn=30&xsp_from=rec&od=1";
    /**
     * Keyword and page fill the query, with 20 rows asked for per page.
     */
    private final String slimegoSearchUrl = "http://www.slimego.cn/search.html?q=%s&page=%s&rows=20";
    /**
     * Keyword and page are inserted as path segments rather than query parameters.
     */
    private final String shiyueSearchUrl = "http://www.shiyue.org/o/%s/%s";
    /**
     * Keyword and page are filled in by String.format as given, with no URL encoding here.
     */
    private final String sogouSearchUrl = "https://weixin.sogou.com/weixin?oq=&query=%s&_sug_type_=1&sut=0&s_from=input&ri=0&_sug_=n&type=2&sst0=1602036821742&page=%s&ie=utf8&p=40040108&dp=1&w=01015002&dr=1";

    public SearchEngine() {
        // This jar lives only as long as the instance, so after clearInstance and getInstance the
        // only cookies left are the persisted Baidu string read back in loadForRequest.
        CookieJar cookieJar = new CookieJar() {
            private final HashMap<String, List<Cookie>> cookieStore = new HashMap<>();

            @Override
            public synchronized void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
                try {
                    // The host is taken again by reparsing the URL string with java.net.URL; if
                    // that throws, the catch skips the put, the Baidu save and the WebBridge copy
                    // alike.
                    String host = url.toString();
                    URL url1 = new URL(host);
                    host = url1.getHost();
                    // Each save replaces the whole list stored for the host, so a response that
                    // sets one cookie leaves only that cookie in memory for the host.
                    cookieStore.put(url.host(), cookies);
                    // 首次拿到百度 cookie 时保存下来
                    if (host.contains("baidu.com")) {
                        // Builds name=value pairs each ending in a semicolon; cookies A=1 and B=2
                        // give "A=1;B=2;", the form loadForRequest splits again.
                        String res = "";
                        for (int i = 0; i < cookies.size(); i++) {
                            res += cookies.get(i).name() + "=" + cookies.get(i).value() + ";";
                        }
                        // Once bcookie holds any text it is not overwritten here, so later Baidu
                        // cookies reach only the in-memory store and WebBridge.
                        if (TextUtils.isEmpty(SettingsStore.getString("bcookie", ""))) {
                            SettingsStore.putString("bcookie", res);
                        }
                    }

                    for (int i = 0; i < cookies.size(); i++) {
                        // Each cookie goes to WebBridge as its own name=value string keyed by the
                        // parsed host.
                        WebBridge.getInstance().setHostInfo(host, cookies.get(i).name() + "=" + cookies.get(i).value());
                    }
                    // Runs after every successful save, even when the cookie list was empty.
                    WebBridge.getInstance().clearSession();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public synchronized List<Cookie> loadForRequest(HttpUrl url) {
                String host = url.host();
                List<Cookie> objects = null;
                // A substring test, so any host containing m.baidu.com qualifies, while other
                // Baidu hosts get only what the in-memory store holds.
                if (host.contains("m.baidu.com")) {
                    String read = SettingsStore.getString("bcookie", "");
                    if (!TextUtils.isEmpty(read)) {
                        objects = new ArrayList<>();
                        // A string with semicolons is split into pieces, and each piece with an
                        // equals sign is split with a limit of 2 into name and value; pieces
                        // without an equals sign add nothing.
                        if (read.contains(";")) {
                            String[] split = StringSplitUtils.split(read, ";");
                            int len = split.length;
                            for (int i = 0; i < len; i++) {
                                // A piece that the builder rejects only drops that one cookie; the
                                // catch lets the loop go on with the rest.
                                try {
                                    String res = split[i];
                                    if (res.contains("=")) {
                                        String[] split1 = StringSplitUtils.splitLimit(res, "=", 2);
                                        Cookie.Builder builder = new Cookie.Builder();
                                        // hostOnlyDomain ties each rebuilt cookie to the exact
                                        // request host.
                                        builder.hostOnlyDomain(host);
                                        builder.name(split1[0]).value(split1[1]);
                                        Cookie build = builder.build();
                                        objects.add(build);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }

                        } else if (read.contains("=")) {
                            try {
                                String[] split1 = StringSplitUtils.split(read, "=");
                                Cookie.Builder builder = new Cookie.Builder();
                                builder.hostOnlyDomain(host);
                                builder.name(split1[0]).value(split1[1]);
                                Cookie build = builder.build();
                                objects.add(build);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }
                try {
                    // With no persisted Baidu cookies the stored list for the host is returned as
                    // it is, or a new empty list when nothing was saved for that host.
                    if (objects == null) {
                        List<Cookie> cookies = cookieStore.get(url.host());
                        return cookies != null ? cookies : new ArrayList<Cookie>();
                    } else {
                        // Merge order is stored cookies first, then the rebuilt persisted ones,
                        // all in one new list.
                        List<Cookie> cookies = cookieStore.get(url.host());
                        if (cookies != null) {
                            List<Cookie> objects1 = new ArrayList<>();
                            objects1.addAll(cookies);
                            objects1.addAll(objects);
                            return objects1;
                        } else {
                            return objects != null ? objects : new ArrayList<Cookie>();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reached only if the lookup or the merge throws.
                return new ArrayList<>();
            }
        };
        client = new OkHttpClient.Builder()
                .connectTimeout(10000, TimeUnit.MILLISECONDS)
                .readTimeout(10000, TimeUnit.MILLISECONDS)
                .cookieJar(cookieJar)
                .build();

    }

    /**
     * Built on the first Google suggestion request with 3-second timeouts and no cookie jar, so
     * those requests neither wait as long as the shared client nor touch its cookies.
     */
    OkHttpClient suggestClient;

    /**
     * Synchronized on the class, so two first calls racing here still end up with one instance.
     */
    public synchronized static SearchEngine getInstance() {
        if (instance == null) {
            instance = new SearchEngine();
        }

        return instance;
    }

    /**
     * Posts the file as multipart field "file" with file name headimg to the upload endpoint, then
     * passes the fileurl field of the JSON reply to cb; a network failure gives cb an empty
     * string.
     */
    public void uploadFile(String uri, final StringCallback cb) {

        String path = uri.replace("file:///", "");
        File file = new File(path);
        RequestBody fileBody = RequestBody.create(MediaType.parse("application/octet-stream"), file);

        RequestBody requestBody = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("file", "headimg", fileBody)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.uploadUrl())
                .post(requestBody)
                .build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onStringResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The reply is read and mapped by Gson before cb runs, so cb only ever sees the
                // fileurl value, never the raw body.
                String str = response.body().string();
                Log.i("bb", "uploadMultiFile() response=" + str);
                UploadBean uploadBean = new Gson().fromJson(str, UploadBean.class);
                String fileurl = uploadBean.getFileurl();
                cb.onStringResult(fileurl);
                call.cancel();
            }
        });

    }

    /**
     * Fetches one line of text from the public hitokoto API and hands the trimmed body to cb; on a
     * network failure cb is never called.
     */
    public void fetchHitokoto(StringCallback cb) {
        // The user agent is the browser setting plus a fixed SearchCraft suffix, or one complete
        // fixed mobile user agent when the setting is empty; several methods below repeat this
        // same choice.
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url("https://v1.hitokoto.cn/").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string().trim();
                cb.onStringResult(application);
                response.close();
            }
        });
    }

    /**
     * Appends the URL-encoded name to the serverurl string resource and hands cb the raw trimmed
     * body together with the original name; a network failure or a read error reports an empty
     * string with that name.
     */
    public void fetchServerSuggestions(Context mContext, String name, final SuggestionCallback cb) {
        String basepath = mContext.getResources().getString(R.string.serverurl);
        // The one-argument URLEncoder.encode uses the platform default charset; "a b&c" becomes
        // "a+b%26c".
        String newname = URLEncoder.encode(name);
        String url = basepath + newname;
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // With a null cb the success path throws into its catch, whose own null check then
                // skips the call, so a null cb simply receives nothing.
                if (cb != null) {
                    cb.onSuggestionResult("", name);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String application = response.body().string().trim();
                    cb.onSuggestionResult(application, name);
                } catch (Exception e) {
                    try {
                        if (cb != null) {
                            cb.onSuggestionResult("", name);
                        }
                    } catch (Exception e1) {
                    }
                }
                // The response is closed only after cb has returned, whichever way the body was
                // handled.
                response.close();
            }
        });
    }

    /**
     * Blocks on call.execute, so it has to run off the main thread; the list comes back empty on
     * any error or when the reply lacks the quoted s:[ marker.
     */
    public ArrayList<HomeHistoryBean> fetchBaiduSuggestions(Context mContext, String name) {
        final ArrayList<HomeHistoryBean> lists = new ArrayList<>();
        // Uses the same serverurl resource as fetchServerSuggestions, but parses the reply here
        // instead of passing it on.
        String basepath = mContext.getResources().getString(R.string.serverurl);
        String newname = URLEncoder.encode(name);
        String url = basepath + newname;
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url(url).build();
        Call call = client.newCall(request);
        try {
            Response response = call.execute();
            String string = response.body().string().trim();
            // The marker must appear after position 0. For example, `x({q:"ab",s:["abc","abd"]});`
            // becomes `abc","abd` after the substrings and the replace, and splitting on `","`
            // gives abc and abd.
            if (string.indexOf("s:[\"") > 0) {
                string = string.substring(string.indexOf("s:[\""));
                // If the closing quote and bracket are missing, lastIndexOf returns -1, substring
                // throws, and the catch leaves the list empty.
                string = string.substring(0, string.lastIndexOf("\"]")).replace("s:[\"", "");
                // An empty suggestion array such as s:[] has no quote after the bracket, so the
                // marker test above fails and nothing is parsed.
                String[] from = string.split("\",\"");
                for (int i = 0; i < from.length; i++) {
                    HomeHistoryBean map_s = new HomeHistoryBean();
                    // Name and url both hold the suggestion text, so choosing an entry searches
                    // for that text.
                    map_s.setName(from[i]);
                    map_s.setUrl(from[i]);
                    lists.add(map_s);
                }
            }


        } catch (Exception e) {
            e.printStackTrace();
        }

        return lists;
    }

    /**
     * Returns Google toolbar suggestions, or Baidu ones once isBaiduSuggest is set; the flag is
     * set on the first exception and is not cleared anywhere in this class, so one failure moves
     * every later call to Baidu.
     */
    public ArrayList<HomeHistoryBean> fetchGoogleSuggestions(Context mContext, String name) {
        if (BrowserSettings.getInstance().isBaiduSuggest()) {
            return fetchBaiduSuggestions(mContext, name);
        }
        if (suggestClient == null) {
            // Created lazily on the first call and reused afterwards.
            suggestClient = new OkHttpClient.Builder().connectTimeout(3000, TimeUnit.MILLISECONDS).readTimeout(3000, TimeUnit.MILLISECONDS).build();
        }
        final ArrayList<HomeHistoryBean> lists = new ArrayList<>();
        String basepath = "https://google.com/complete/search?output=toolbar&q=";
        String newname = URLEncoder.encode(name);
        String url = basepath + newname;
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url(url).build();
        Call call = suggestClient.newCall(request);
        try {
            // An HTTP error status does not throw here, so a reply that is not suggestion XML
            // yields an empty list without switching to Baidu.
            Response response = call.execute();
            String application = response.body().string().trim();
            // The reply is XML, but Jsoup's HTML parser still finds the suggestion elements;
            // <suggestion data="cat"/> gives one entry named cat.
            org.jsoup.nodes.Document document = Jsoup.parse(application);
            Elements select = document.select("suggestion");
            for (Element item : select) {
                String text = item.attr("data");
                HomeHistoryBean map_s = new HomeHistoryBean();
                map_s.setName(text);
                map_s.setUrl(text);
                lists.add(map_s);
            }
        } catch (Exception e) {
            // 谷歌联想失败后改用百度联想
            BrowserSettings.getInstance().setBaiduSuggest(true);
            return fetchBaiduSuggestions(mContext, name);
        }

        return lists;
    }

    /**
     * Fills the keyword into the query exactly as given; cb receives "1" on a network failure and
     * the raw body for any response, whatever its status.
     */
    public void fetchDistinctContent(String mKeyword, final StringCallback cb) {
        String url = String.format("https://study.appserver.example/public/baiducontent/distin.php?key=%s", mKeyword);
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onStringResult("1");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                cb.onStringResult(application);
            }
        });
    }

    /**
     * Scrapes the HTML result page; each .searchRow becomes a bean with title, link, optional
     * .info text, an image picked by FileTypeResolver from the row's .icon style, and a fixed
     * bottom label, and cb is called on failure too, with an empty list.
     */
    public void searchSlimego(String mKeyword, String page, final SearchResultCallback cb) {
        final ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        String url = String.format(slimegoSearchUrl, mKeyword, page);
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onSearchResult(yjSearchResultBeans);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                org.jsoup.nodes.Document document = Jsoup.parse(application);
                Elements items = document.select(".searchRow");
                if (!items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        YjSearchResultBean msgBean = new YjSearchResultBean();
                        // Only the .info lookup is guarded; title, link and .icon have to be
                        // present in every row, since get(0) on an empty selection throws and
                        // onResponse then ends before cb runs.
                        msgBean.setTitle(items.get(i).select("span.link").get(0).text());
                        msgBean.setUrl(items.get(i).select("span.link > a").get(0).attr("href"));
                        String text = "";
                        try {
                            text = items.get(i).select(".info").get(0).text();
                        } catch (Exception ee) {
                        }
                        msgBean.setIntroduction(text);
                        msgBean.setIcon("");
                        // The image name is res_ plus the resolved file type plus .png, so a type
                        // string t gives res_t.png on the resource host.
                        msgBean.setImgurl("https://down.appweb.example/res_" + FileTypeResolver.getFileType(items.get(i).select(".icon").get(0).attr("style")) + ".png");
                        msgBean.setBottom("第三方网盘接口");
                        yjSearchResultBeans.add(msgBean);
                    }
                }
                cb.onSearchResult(yjSearchResultBeans);
            }
        });
    }

    /**
     * Same scraping scheme as searchSlimego with this site's selectors: rows from .mlist li, title
     * and link from .T1 a, optional text from .BotInfo.
     */
    public void searchShiyue(String mKeyword, String page, final SearchResultCallback cb) {
        final ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        String url = String.format(shiyueSearchUrl, mKeyword, page);
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onSearchResult(yjSearchResultBeans);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                Document document = Jsoup.parse(application);
                Elements items = document.select(".mlist li");
                if (!items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        YjSearchResultBean msgBean = new YjSearchResultBean();
                        // As in searchSlimego, title, link and .icon must exist in each row; only
                        // the .BotInfo text falls back to an empty string.
                        msgBean.setTitle(items.get(i).select(".T1 a").get(0).text());
                        msgBean.setUrl(items.get(i).select(".T1 a").get(0).attr("href"));
                        String text = "";
                        try {
                            text = items.get(i).select(".BotInfo").get(0).text();
                        } catch (Exception ee) {
                        }
                        msgBean.setIntroduction(text);
                        msgBean.setIcon("");
                        msgBean.setImgurl("https://down.appweb.example/res_" + FileTypeResolver.getFileType(items.get(i).select(".icon").get(0).attr("style")) + ".png");
                        // The -2 suffix keeps these results apart from searchSlimego's in the
                        // bottom line.
                        msgBean.setBottom("第三方网盘接口-2");
                        yjSearchResultBeans.add(msgBean);
                    }
                }
                cb.onSearchResult(yjSearchResultBeans);
            }
        });
    }

    /**
     * Posts the fields context and liyou as a form to parseUrl and shows a tip dialog once any
     * response arrives; a network failure shows nothing, and mContext has to be an
     * AppCompatActivity for both casts below to hold.
     */
    public void reportComplaint(Context mContext, String context, String liyou) {
        RequestBody body = new FormBody.Builder()
                .add("context", context)
                .add("liyou", liyou)
                .build();

        Request request = new Request.Builder().url(ApiUrls.parseUrl()).post(body).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The body is read and thrown away and the status is never checked, so the dialog
                // appears for error replies as well.
                response.body().string();
                ((Activity) mContext).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), mContext.getResources().getString(R.string.tousu));
                    }
                });
            }
        });
    }

    /**
     * Asks the page's own host for a yujianblock.txt file at its root; cb gets "deny" only for a
     * 200 reply whose body is exactly deny and "ok" for every other outcome, network failure
     * included, while an empty url returns without calling cb at all.
     */
    public void checkBlockedUrl(String url, final StringCallback cb) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        try {
            URL aURL = new URL(url);
            url = aURL.getProtocol() + "://" + aURL.getHost() + "/yujianblock.txt";
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        // A malformed URL keeps its original text; this check stops values without an http prefix,
        // such as about:blank, before Request.Builder, which throws on schemes it can't handle.
        if (!url.startsWith("http")) {
            return;
        }
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onStringResult("ok");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                if (response.code() == 200) {
                    // The body is compared without trimming, so "deny" followed by a newline still
                    // counts as "ok".
                    if (TextUtils.equals("deny", application)) {
                        cb.onStringResult("deny");
                        return;
                    }
                }
                cb.onStringResult("ok");
            }
        });
    }

    /**
     * Formats keyword and page into baiduSearchUrl, so page 2 asks for pn=20, and maps
     * data.dataList entries to beans; cb is never called on a network failure.
     */
    public void searchBaiduVideo(String mKeyword, String page, final SearchResultCallback cb) {
        final ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        String url = String.format(baiduSearchUrl, mKeyword, page);

        Request.Builder builder = new Request.Builder();
        try {
            builder.removeHeader("User-Agent").addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)");
        } catch (Exception ea) {
        }
        Request request = builder.url(url).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string().trim();
                // An empty body, "[]" or a page containing the verification text skips parsing,
                // and cb still gets the empty list.
                if (!TextUtils.isEmpty(application) && !TextUtils.equals(application, "[]") && !application.contains("百度验证")) {
                    try {
                        JSONObject obj = new JSONObject(application);
                        JSONArray dataList = obj.getJSONObject("data").getJSONArray("dataList");
                        for (int i = 0; i < dataList.length(); i++) {
                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                            JSONObject value = dataList.getJSONObject(i);
                            yjSearchResultBean.setTitle(value.getString("title"));
                            // avatar and nickname are optional and share one try; title, imgSrc,
                            // src and h5Url are required, and a missing one ends the loop through
                            // the outer catch, keeping the entries already added.
                            try {
                                yjSearchResultBean.setIcon(value.getString("avatar"));
                                yjSearchResultBean.setBottom(value.getString("nickname"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            yjSearchResultBean.setImgurl(value.getString("imgSrc"));
                            // A doubled slash after .com collapses to one: x.com//v/1 becomes
                            // x.com/v/1.
                            String src = value.getString("src").replace(".com//", ".com/");
                            yjSearchResultBean.setUrl(src);
                            yjSearchResultBean.setIntroduction("");
                            yjSearchResultBean.setDirectUrl(value.getString("h5Url"));
                            yjSearchResultBeans.add(yjSearchResultBean);
                        }

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }
                } else {
                    Log.e("msg", "网络异常");
                }
                // cb is called once for every response, with whatever was parsed, and the response
                // is closed after it returns.
                cb.onSearchResult(yjSearchResultBeans);
                response.close();
            }
        });
    }

    /**
     * Unlike searchBaiduVideo, cb runs only when the whole list parses; a network failure, an
     * empty or verification page, a "[]" body or any parse error leaves cb uncalled.
     */
    public void loadBaiduRecommend(final SearchResultCallback cb) {
        final ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        // Always sends the fixed mobile user agent, ignoring the browser setting.
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url(baiduRecommendUrl).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string().trim();
                if (!TextUtils.isEmpty(application) && !application.contains("百度验证")) {
                    try {
                        JSONObject obj = new JSONObject(application);
                        JSONArray dataList = obj.getJSONObject("data").getJSONArray("dataList");
                        for (int i = 0; i < dataList.length(); i++) {
                            YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                            JSONObject value = dataList.getJSONObject(i);
                            yjSearchResultBean.setTitle(value.getString("title"));
                            try {
                                // source and ugc_user.avatar share one try, so a missing source
                                // also leaves the icon unset.
                                yjSearchResultBean.setBottom(value.getString("source"));
                                yjSearchResultBean.setIcon(value.getJSONObject("ugc_user").getString("avatar"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                            yjSearchResultBean.setImgurl(value.getString("imgSrc"));
                            yjSearchResultBean.setUrl(value.getString("src"));
                            yjSearchResultBean.setIntroduction("");
                            // directUrl holds the entry's id here, not an h5 URL as in
                            // searchBaiduVideo.
                            yjSearchResultBean.setDirectUrl(value.getString("id"));
                            yjSearchResultBeans.add(yjSearchResultBean);
                        }
                        cb.onSearchResult(yjSearchResultBeans);
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                } else {
                    Log.e("msg", "网络异常");
                }

                response.close();
            }
        });
    }


    /**
     * Reuses the stored cookie when it is at most 60000 ms old; saved at t and searched at t+61000
     * ms, it posts HotCookieTask to the main thread and returns, and HotCookieCallback later calls
     * searchToutiaoWithCookie.
     */
    public void searchToutiao(Context mContext, String mKeyword, String page, final SearchResultCallback cb) {
        // 0 when no time has been saved, so the first search always goes through a cookie refresh.
        long read = SettingsStore.getLong("hcookietime", 0);
        String url = "https://m.toutiao.com/search?keyword=" +
                mKeyword +
                "&pd=information&source=&traffic_source=&original_source=&in_tfs=&in_ogs=";
        // cookie 超过一分钟则先在页面中重新获取
        if (System.currentTimeMillis() - read > 60000) {
            Log.e("searchEngine", "searchEngine" + page);
            ((Activity) mContext).runOnUiThread(new HotCookieTask(this, mContext, url, mKeyword, page, cb));
            return;
        }
        searchToutiaoWithCookie(mContext, mKeyword, page, cb);
    }

    public void searchToutiaoWithCookie(Context mContext, String mKeyword, String page, final SearchResultCallback cb) {
        // The stored cookie is sent verbatim; when none is stored, the fixed default string below
        // is used instead.
        String hotnewcookie = SettingsStore.getString("hcookie", "");
        if (TextUtils.isEmpty(hotnewcookie)) {
            hotnewcookie = "tt_webid=TT_WEBID_PLACEHOLDER; csrftoken=CSRF_TOKEN_PLACEHOLDER; W2atIF=1; _ga=GA_PLACEHOLDER; _gid=GID_PLACEHOLDER; WIN_WH=360_640; PIXIEL_RATIO=3.0000001192092896; MONITOR_WEB_ID=TT_WEBID_PLACEHOLDER";

        }
        String url = "https://m.toutiao.com/search/?keyword=" +
                mKeyword +
                "&pd=information&source=&traffic_source=&original_source=&in_tfs=&in_ogs=&runtime_tc=tt_search_m_site&format=json&count=10&offset=" + page +
                "0&from=news&start_index=20&index_resource=&filter_vendor=&filter_period=&order_type=&min_time=&max_time=&from_search_id=null";

        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("Cookie", hotnewcookie)
                .addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)").url(url).build();
        Call call = client.newCall(request);
        final ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onSearchResult(yjSearchResultBeans);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string().trim();
                if (!TextUtils.isEmpty(application)) {
                    try {
                        JSONObject obj = new JSONObject(application);
                        // The dom field of the JSON holds HTML; every double quote is removed
                        // before parsing, so href="a" becomes href=a, which Jsoup still reads as
                        // an attribute.
                        String dom = obj.getString("dom").replaceAll("\\\"", "");
                        Document doc = Jsoup.parseBodyFragment(dom);

                        Elements dataList = doc.select(".result-content");
                        for (int i = 0; i < dataList.size(); i++) {
                            try {
                                YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                                String text = dataList.get(i).select("a").text();
                                // An entry whose links have no text ends the loop, and no later
                                // entries are looked at.
                                if (TextUtils.isEmpty(text)) {
                                    break;
                                }
                                yjSearchResultBean.setTitle(text);
                                Elements select = dataList.get(i).select(".l-source-min-width");
                                if (!select.isEmpty()) {
                                    // The bottom line is the source text followed by the hotsnew
                                    // string resource; without a source it stays unset.
                                    yjSearchResultBean.setBottom(select.text() + mContext.getString(R.string.hotsnew));
                                }
                                Elements img = dataList.get(i).select("img");
                                if (!img.isEmpty()) {
                                    yjSearchResultBean.setImgurl(img.attr("src"));
                                }
                                String attr = dataList.get(i).select("a").attr("href");
                                try {
                                    if (attr.contains("&url=")) {
                                        String s = attr.split("&url=")[1];
                                        attr = URLDecoder.decode(s);
                                    } else {
                                        continue;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    continue;
                                }
                                yjSearchResultBean.setUrl(attr);
                                // The introduction repeats the title text.
                                yjSearchResultBean.setIntroduction(text);
                                yjSearchResultBeans.add(yjSearchResultBean);
                            } catch (Exception e1) {
                                e1.printStackTrace();
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }


                } else {
                    Log.e("msg", "网络异常");
                }

                // cb is called after every response, even when the JSON or HTML fails to parse,
                // with whatever was collected.
                response.close();
                cb.onSearchResult(yjSearchResultBeans);
            }
        });
    }

    /**
     * Scrapes the Sogou WeChat article search page; each .news-list li becomes a bean, and cb
     * receives an empty list on a network failure.
     */
    public void searchWeixin(Context mContext, String mKeyword, String page, final SearchResultCallback cb) {
        final ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>();
        String url = String.format(sogouSearchUrl, mKeyword, page);
        Request request = new Request.Builder().url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36").build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onSearchResult(yjSearchResultBeans);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The whole parse sits in one try, so a row missing h3, img or .s-p ends parsing
                // while cb still gets the rows added before it.
                try {
                    String application = response.body().string();
                    org.jsoup.nodes.Document document = Jsoup.parse(application);
                    Elements items = document.select(".news-list li");
                    if (!items.isEmpty()) {
                        for (int i = 0; i < items.size(); i++) {
                            YjSearchResultBean msgBean = new YjSearchResultBean();
                            msgBean.setTitle(items.get(i).select("h3").get(0).text());
                            // The h3 link is a relative path, so the site's host is put in front
                            // of it.
                            msgBean.setUrl("https://weixin.sogou.com" + items.get(i).select("h3 a").get(0).attr("href"));
                            String text = "";
                            try {
                                text = items.get(i).select("p").get(0).text();
                            } catch (Exception ee) {
                            }
                            msgBean.setIntroduction(text);
                            msgBean.setIcon("");
                            msgBean.setImgurl("https:" + items.get(i).select("img").get(0).attr("src"));
                            // The bottom line is the .s-p text followed by the weixingz string
                            // resource.
                            msgBean.setBottom(items.get(i).select(".s-p").get(0).text() + mContext.getString(R.string.weixingz));
                            yjSearchResultBeans.add(msgBean);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                cb.onSearchResult(yjSearchResultBeans);
            }
        });
    }

    /**
     * GETs the video block config and hands the raw body to cb; cb is not called on a network
     * failure, and an exception thrown by cb itself is caught and printed here.
     */
    public void fetchRemoteConfig(final StringCallback cb) {
        Request request = new Request.Builder().url(ApiUrls.videoBlockUrl()).removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .get().build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    cb.onStringResult(response.body().string());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Posts url as a form field and passes data.shareUrl from the JSON reply; a network failure, a
     * non-JSON body or a missing field all give cb an empty string.
     */
    public void getShareUrl(String url, final StringCallback result) {
        RequestBody body = new FormBody.Builder()
                .add("url", url)
                .build();
        Request request = new Request.Builder()
                .url("https://gw.apppay.example/tbk-master/tests/othertomy.php")
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .post(body)
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.onStringResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                try {
                    JSONObject obj = new JSONObject(application);
                    String shareUrl = obj.getJSONObject("data").getString("shareUrl");
                    result.onStringResult(shareUrl);
                } catch (Exception e) {
                    result.onStringResult("");
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Hands cb the raw body for any response status and an empty string on a network failure, so
     * an empty reply and a failure look the same to cb.
     */
    public void fetchUrlContent(String url, final StringCallback result) {
        // An invalid url makes Request.Builder throw in the caller's thread, before anything is
        // enqueued.
        Request request = new Request.Builder()
                .url(url)
                .removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .get()
                .build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                result.onStringResult("");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                result.onStringResult(application);
            }
        });
    }

    /**
     * Blocks and returns the body stream of a 2xx response, or null otherwise; the caller owns the
     * stream and closing it also releases the response.
     */
    public InputStream downloadStream(String url) {

        //创建Request
        Request request = new Request.Builder().url(url).build();
        InputStream is = null;
        Response response = null;
        try {
            response = client.newCall(request).execute();
            // A non-2xx status is turned into an IOException so the catch below handles it the
            // same way as a network error, leaving is null.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            is = response.body().byteStream();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                // The response is closed only when no stream was obtained; on success it has to
                // stay open for the stream being returned.
                if (is == null && response != null) response.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return is;
    }

    /**
     * Uploads the serachData file from external storage as multipart field engines, and deletes
     * the local file when any HTTP response arrives, whatever its status; on a network failure the
     * file is left in place.
     */
    private void uploadSearchEngineFile() {
        File serachData = new File(Environment.getExternalStorageDirectory() + "/.engine/json/serachData");
        if (serachData.exists()) {
            RequestBody requestBody = RequestBody.create(MediaType.parse("text/x-markdown; charset=utf-8"), serachData);

            MultipartBody multipartBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("engines", serachData.getName(), requestBody)
                    .build();
            Request request = new Request.Builder()
                    .url("https://poly.appweb.example/index.php/api/Engine/set")
                    .post(multipartBody)
                    .build();
            Call call = client.newCall(request);
            call.enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {

                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    try {
                        // The file is deleted before the body is read, so even an error reply
                        // removes it.
                        serachData.getAbsoluteFile().delete();
                        Log.e("success", response.body().string());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            });
        }
    }

    /**
     * Keeps the fetched news subscriptions whose content-type MD5 wrapped in braces occurs in the
     * newsReadKey string, plus every entry with id -1; an entry whose type hashes to h is kept
     * when that string contains {h}.
     */
    public void loadNewsSubscriptions(final DingyueCallback callBackSearch) {
        final ArrayList<DingyueBean> mMdata_list = new ArrayList<>();

        fetchNewsSubscriptions(new DingyueCallback() {
            @Override
            public void onDingyueResult(ArrayList<DingyueBean> dingyues) {
                // The read string is loaded once per result, after the fetch completes, so marks
                // changed during the request are picked up.
                String read = SharedPrefs.getString(SharedPrefs.newsReadKey, "");
                for (DingyueBean dingyue : dingyues) {
                    if (read.contains("{" + Md5Utils.md5(dingyue.getUrl().getContentType()) + "}") || dingyue.getId() == -1) {
                        mMdata_list.add(dingyue);
                    }
                }
                callBackSearch.onDingyueResult(mMdata_list);
            }
        });
    }

    /**
     * Applies the same filter with searchReadKey, then appends every subscription from DingyueDao;
     * any exception in this callback is swallowed, and callBackSearch is then never called.
     */
    public void loadSearchSubscriptions(final DingyueCallback callBackSearch) {
        final ArrayList<DingyueBean> mMdata_list = new ArrayList<>();

        fetchSearchSubscriptions(new DingyueCallback() {
            @Override
            public void onDingyueResult(ArrayList<DingyueBean> dingyues) {
                try {
                    String read = SharedPrefs.getString(SharedPrefs.searchReadKey, "");
                    for (DingyueBean dingyue : dingyues) {
                        if (read.contains("{" + Md5Utils.md5(dingyue.getUrl().getContentType()) + "}") || dingyue.getId() == -1) {
                            mMdata_list.add(dingyue);
                        }
                    }
                    ArrayList<DingyueBean> dingyueBeans = DingyueDao.listDingyue();
                    // Local subscriptions come after the remote ones, in that order.
                    mMdata_list.addAll(dingyueBeans);
                    callBackSearch.onDingyueResult(mMdata_list);
                } catch (Exception e) {

                }
            }
        });

    }

    /**
     * Uses a new default OkHttpClient for each call, so the shared client's cookie jar is not
     * involved; callBackSearch is called on failure and on every response, with the entries parsed
     * before any error.
     */
    public void fetchSearchSubscriptions(final DingyueCallback callBackSearch) {
        final ArrayList<DingyueBean> mMdata_list = new ArrayList<>();

        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .url(ApiUrls.searchSoUrl());
        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBackSearch.onDingyueResult(mMdata_list);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                if (!TextUtils.isEmpty(application)) {
                    try {
                        JSONArray jsonArray = new JSONArray(application);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            // parseDingyue throws on a missing field or an unknown content prefix,
                            // which ends the loop through the catch and keeps the entries already
                            // added.
                            DingyueBean dingyueBean = parseDingyue(jsonObject, "search");
                            mMdata_list.add(dingyueBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callBackSearch.onDingyueResult(mMdata_list);
                response.close();
            }
        });
    }

    /**
     * Same flow as fetchSearchSubscriptions, with the news URL and type "news" passed to
     * parseDingyue.
     */
    public void fetchNewsSubscriptions(final DingyueCallback callBackSearch) {
        final ArrayList<DingyueBean> mMdata_list = new ArrayList<>();
        OkHttpClient okHttpClient = new OkHttpClient();
        Request.Builder requestBuilder = new Request.Builder()
                .url(ApiUrls.newSoUrl());
        Request request = requestBuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBackSearch.onDingyueResult(mMdata_list);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                if (!TextUtils.isEmpty(application)) {
                    try {
                        JSONArray jsonArray = new JSONArray(application);
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            DingyueBean dingyueBean = parseDingyue(jsonObject, "news");
                            mMdata_list.add(dingyueBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                callBackSearch.onDingyueResult(mMdata_list);
                response.close();
            }
        });
    }


    /**
     * Both fetch methods invoke it from an OkHttp worker thread, so UI work needs to be posted to
     * the main thread.
     */
    public interface DingyueCallback {
        void onDingyueResult(ArrayList<DingyueBean> dingyues);
    }

    /**
     * Builds one subscription bean; id, title, url, content, introduction, after and time are all
     * required, and getInt or getString throw JSONException when one is missing.
     */
    public DingyueBean parseDingyue(JSONObject jsonObject, String type) throws JSONException {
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
        DingyueBean.MURL url1 = new DingyueBean.MURL();
        // url is URL$ or WEB$ followed by a JSON object with ct, mo, data, ua, icon, start and
        // origin; a url with neither prefix leaves the MURL empty.
        if (url.startsWith("URL$")) {
            JSONObject jsonObject1 = new JSONObject(url.replace("URL$", ""));
            String ct = jsonObject1.getString("ct");
            String mo = jsonObject1.getString("mo");
            String data = jsonObject1.getString("data");
            String ua = jsonObject1.getString("ua");
            String icon = jsonObject1.getString("icon");
            int start = jsonObject1.getInt("start");
            String origin = jsonObject1.getString("origin");
            url1.setOrigin(origin);
            url1.setContentType(ct);
            url1.setMode(mo);
            url1.setData(data);
            url1.setUserAgent(ua);
            url1.setStart(start);
            url1.setIcon(icon);
            // The two branches read the same keys and differ only in the type they set.
            url1.setType(DingyueBean.Type.URL);
        } else if (url.startsWith("WEB$")) {
            JSONObject jsonObject1 = new JSONObject(url.replace("WEB$", ""));
            String ct = jsonObject1.getString("ct");
            String mo = jsonObject1.getString("mo");
            String data = jsonObject1.getString("data");
            String ua = jsonObject1.getString("ua");
            String icon = jsonObject1.getString("icon");
            int start = jsonObject1.getInt("start");
            String origin = jsonObject1.getString("origin");
            url1.setOrigin(origin);
            url1.setContentType(ct);
            url1.setMode(mo);
            url1.setData(data);
            url1.setUserAgent(ua);
            url1.setStart(start);
            url1.setType(DingyueBean.Type.WEB);
            url1.setIcon(icon);
        }
        dingyueBean.setUrl(url1);
        DingyueBean.CONTENT content1 = new DingyueBean.CONTENT();
        // content must start with JSOUP$ or JS$; anything else throws IllegalArgumentException,
        // which the fetch methods catch and use to end their loops.
        if (content.startsWith("JSOUP$")) {
            JSONObject jsonObject1 = new JSONObject(content.replace("JSOUP$", ""));
            String item_c = jsonObject1.getString("item");
            String title_c = jsonObject1.getString("title");
            String url_c = jsonObject1.getString("url");
            String intro_c = jsonObject1.getString("intro");
            String head_c = jsonObject1.getString("head");
            String img_c = jsonObject1.getString("img");
            content1.setType(DingyueBean.CoType.JSOUP);
            content1.setImg(img_c);
            content1.setHead(head_c);
            content1.setIntro(intro_c);
            content1.setItem(item_c);
            content1.setTitle(title_c);
            content1.setUrl(url_c);
        } else if (content.startsWith("JS$")) {
            JSONObject jsonObject1 = new JSONObject(content.replace("JS$", ""));
            String url_c = jsonObject1.getString("js");
            // For JS$ content the js field is stored in the url slot.
            content1.setUrl(url_c);
            content1.setType(DingyueBean.CoType.JS);
        } else {
            throw new IllegalArgumentException("ct error");
        }
        String read;
        // Only "news" selects the news read key; any other type falls back to the search read key.
        if (TextUtils.equals(type, "news")) {
            read = SharedPrefs.getString(SharedPrefs.newsReadKey, "");
        } else {
            read = SharedPrefs.getString(SharedPrefs.searchReadKey, "");
        }
        // A subscription counts as open when its content-type MD5 in braces occurs in the chosen
        // read string, the same test loadNewsSubscriptions and loadSearchSubscriptions use.
        if (read.contains("{" + Md5Utils.md5(dingyueBean.getUrl().getContentType()) + "}")) {
            dingyueBean.setOpen(true);
        }
        dingyueBean.setIntroduction(introduction);
        dingyueBean.setContent(content1);
        dingyueBean.setAfter(after);
        dingyueBean.setTime(time);
        return dingyueBean;
    }


    /**
     * Called from an OkHttp worker thread; depending on the method it may get a partial list, an
     * empty list, or no call at all.
     */
    public interface SearchResultCallback {
        void onSearchResult(ArrayList<YjSearchResultBean> arrayList);
    }

    public interface SuggestionCallback {
        void onSuggestionResult(String suggestions, String name);
    }


    /**
     * Several methods use an empty string as their failure value, checkBlockedUrl sends "ok" or
     * "deny", and fetchDistinctContent sends "1" on failure.
     */
    public interface StringCallback {
        void onStringResult(String result);
    }

    /**
     * Only the static reference is cleared; anyone still holding the old instance keeps using its
     * client and cookie jar.
     */
    public void clearInstance() {
        instance = null;
    }
}
