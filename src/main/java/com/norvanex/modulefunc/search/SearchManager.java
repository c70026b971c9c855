/*
 * Scrapes two web search pages with OkHttp and Jsoup: one yields a rating line for a keyword, the
 * other a list of video items with their episode links. Both read CSS selectors and the search URL
 * template from a shared config bean. The constructor fills that bean from built-in JSON and then
 * starts loadConfig, which replaces it when the remote JSON arrives. Each fetch is enqueued on the
 * shared client, and its result reaches a callback on OkHttp's background thread, so callers must
 * move to the UI thread themselves.
 */
package com.norvanex.modulefunc.search;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvanex.modulefunc.beans.M360msgBean;
import com.norvanex.modulefunc.beans.MsgBean;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;

import java.io.IOException;
import java.util.ArrayList;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class SearchManager {

    /**
     * Read by every search callback and replaced wholesale by loadConfig on an OkHttp thread, with
     * no locking; a search started before the remote config lands uses the built-in selectors.
     */
    private M360msgBean config;
    /**
     * The %s receives the Uri-encoded keyword, so the keyword "a b" yields query=a%20b.
     */
    private final String doubanUrlTemplate = "https://m.douban.com/search/?query=%s&type=movie";
    private static SearchManager instance = null;
    /**
     * A single client serves every request, so all calls share its connection pool and dispatcher.
     */
    private final OkHttpClient httpClient = new OkHttpClient();

    public M360msgBean getConfig() {
        return config;
    }

    public void setConfig(M360msgBean appBean) {
        this.config = appBean;
    }


    /**
     * Creates the instance lazily under the class lock. The first call runs the constructor, which
     * also starts the remote config request.
     */
    public static synchronized SearchManager getInstance() {
        if (instance == null) {
            instance = new SearchManager();
        }
        return instance;
    }

    public interface ScoreCallback {
        void onResult(YjSearchResultBean result);
    }

    public interface ScoreListCallback {
        void onResult(ArrayList<YjSearchResultBean> result);
    }

    public interface ListCallback {
        void onResult(ArrayList<MsgBean> result);
    }

    public interface TextCallback {
        void onResult(String result);
    }

    public void fetchDoubanScore(ScoreCallback cb, String mKeyword) {
        String url = String.format(doubanUrlTemplate, Uri.encode(mKeyword));
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ?
                        "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" :
                        BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url(url)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A network failure delivers null, the same value as a parse failure below, so
                // callers cannot tell the two apart.
                cb.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                    String json = response.body().string();
                    Document doc = Jsoup.parse(json);
                    // Only the first match is used; if the selector matches nothing, get(0)
                    // throws, which is caught below and turned into null.
                    String score = doc.select(config.getDoubanpf()).get(0).text();
                    yjSearchResultBean.setBottom("豆瓣评分：" + score);
                    cb.onResult(yjSearchResultBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.onResult(null);
                }
                // Runs after both the success path and the caught failure, once the body has been
                // read.
                response.close();
            }
        });
    }


    /**
     * Fetches JSON from ApiUrls.parmIqyUrl and, on success, swaps in a new bean; on network
     * failure nothing changes. Gson builds a fresh object, so any key missing from the remote JSON
     * becomes null rather than keeping its built-in value.
     */
    public void loadConfig() {
        Request request = new Request.Builder()
                .url(ApiUrls.parmIqyUrl())
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String json = response.body().string();
                    JsonParser jsonParser = new JsonParser();
                    JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
                    Gson gson = new Gson();
                    config = gson.fromJson(jsonObject, M360msgBean.class);
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Clears only the static reference. Objects already handed out keep working, and the next
     * getInstance builds a new instance, which fetches the config again.
     */
    public void resetInstance() {
        instance = null;
    }

    public SearchManager() {
        // Built-in selectors, used until the remote config has been loaded
        String json = "{\n" +
                "\"doubanpf\":\"body > div.page > div > div > ul > li > ul > li:nth-child(1) > a > div > p > span:nth-child(2)\",\n" +
                "        \"mainurl\":\"https://so.iqiyi.com/so/q_%s?source=input\",\n" +
                "        \"msg\":\"loadok\",\n" +
                "\t\t\"bodys\": \".qy-search-result-item\",\n" +
                "        \"title\":\".main-tit\",\n" +
                "        \"type\":\".item-type\",\n" +
                "        \"intro\":\".info-des\",\n" +
                "        \"partsbody\":\".qy-search-result-album :nth-child(2) .album-item a\",\n" +
                "        \"partsbody2\":\".qy-search-result-btn\",\n" +
                "        \"partsbody3\":\".album-item a\",\n" +
                "        \"img\":\".qy-mod-cover\",\n" +
                "        \"source\":\".player-name\"\n" +
                "\t}";
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        Gson gson = new Gson();
        config = gson.fromJson(jsonObject, M360msgBean.class);
        // Runs for every construction, including direct use of the public constructor, so each new
        // object sends its own config request.
        loadConfig();
    }

    public void searchSeries(ListCallback cb, String mKeyword) {
        // The configured mainurl must contain a %s for the encoded keyword, as the built-in
        // template does.
        String url = String.format(config.getMainurl(), Uri.encode(mKeyword));
        Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onResult(new ArrayList<>());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String json = response.body().string();
                // When the body is empty, the failure is logged and cb gets an empty list.
                if (!TextUtils.isEmpty(json)) {
                    Document doc = Jsoup.parse(json);
                    ArrayList<MsgBean> list = new ArrayList<>();
                    // Each match is one result block; every later selector is applied inside that
                    // block only.
                    Elements searchItem = doc.select(config.getBodys());
                    for (int i = 0; i < searchItem.size(); i++) {

                        MsgBean msgBean = new MsgBean();
                        try {
                            // A missing title is logged and left unset, but the item is still
                            // processed.
                            msgBean.setTitle(searchItem.get(i).select(config.getTitle()).get(0).text());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {
                            // An item is skipped if its type text is missing, or is empty after
                            // trimming. For example, a type of only spaces is dropped.
                            msgBean.setType(searchItem.get(i).select(config.getType()).get(0).text().trim());
                            if (TextUtils.isEmpty(msgBean.getType())) {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            // ignore
                            continue;
                        }

                        // If the intro selector finds nothing, the exception is swallowed here.
                        // The item is still added, with no series and no url. If only the source
                        // selector finds nothing, the item keeps its series and url.
                        try {
                            msgBean.setIntroduction(searchItem.get(i).select(config.getIntro()).get(0).text());
                            // Three sources are tried in order: the partsbody list, then the
                            // single partsbody2 element, then the partsbody3 list. The first one
                            // that yields any link supplies the series.
                            Elements parts = searchItem.get(i).select(config.getPartsbody());
                            ArrayList<MsgBean.SeriesWrapper> series = new ArrayList<>();
                            for (int k = 0; k < parts.size(); k++) {
                                MsgBean.SeriesWrapper seriesWrapper = msgBean.new SeriesWrapper();
                                seriesWrapper.setTitle(parts.get(k).text());
                                String href = parts.get(k).attr("href");
                                if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
                                    seriesWrapper.setUrl(href);
                                } else {
                                    seriesWrapper.setUrl("https:" + href);
                                }
                                series.add(seriesWrapper);
                            }
                            if (series.size() == 0) {
                                try {
                                    // If partsbody2 matches nothing, get(0) throws; the exception
                                    // is caught here, so the partsbody3 fallback still runs.
                                    Element parts2 = searchItem.get(i).select(config.getPartsbody2()).get(0);
                                    MsgBean.SeriesWrapper seriesWrapper = msgBean.new SeriesWrapper();
                                    seriesWrapper.setTitle(parts2.text());
                                    String href = parts2.attr("href");
                                    if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
                                        seriesWrapper.setUrl(href);
                                    } else {
                                        seriesWrapper.setUrl("https:" + href);
                                    }
                                    series.add(seriesWrapper);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            if (series.size() == 0) {
                                parts = searchItem.get(i).select(config.getPartsbody3());
                                for (int k = 0; k < parts.size(); k++) {
                                    MsgBean.SeriesWrapper seriesWrapper = msgBean.new SeriesWrapper();
                                    seriesWrapper.setTitle(parts.get(k).text());
                                    String href = parts.get(k).attr("href");
                                    if (!TextUtils.isEmpty(href) && href.startsWith("http")) {
                                        seriesWrapper.setUrl(href);
                                    } else {
                                        seriesWrapper.setUrl("https:" + href);
                                    }
                                    series.add(seriesWrapper);
                                }
                            }
                            msgBean.setSeries(series);
                            // The label counts the collected links; three links give "共3个视频".
                            msgBean.setEpisode("共" + series.size() + "个视频");
                            // Items with no link are dropped here, before the url, source and
                            // image are set.
                            if (series.size() == 0)
                                continue;
                            // The item's own url is its first series link, so the order of the
                            // selector matches decides it.
                            msgBean.setUrl(series.get(0).getUrl());
                            msgBean.setListtag(searchItem.get(i).select(config.getSource()).get(0).text());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // attr on Elements reads the first element that has the attribute and
                        // returns an empty string when none does. A missing image therefore
                        // becomes "https:".
                        String src = searchItem.get(i).select(config.getImg()).attr("src");
                        if (!TextUtils.isEmpty(src) && src.startsWith("http")) {
                            msgBean.setImgurl(src);
                        } else {
                            msgBean.setImgurl("https:" + src);
                        }
                        list.add(msgBean);
                    }
                    // The list may be empty when the bodys selector matches nothing or every block
                    // was skipped.
                    cb.onResult(list);
                } else {
                    Log.e("msg", "网络异常");
                    cb.onResult(new ArrayList<>());
                }
                // The response is closed only after the callback has returned, so a slow callback
                // keeps it open until then.
                response.close();
            }
        });
    }
}
