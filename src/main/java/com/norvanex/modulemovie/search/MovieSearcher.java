/*
 * Scrapes two web pages with OkHttp and Jsoup: a rating lookup, and a video search whose result
 * blocks become MovieItem lists. Both parsers read their CSS selectors from one shared
 * M360msgBean, and the video search also takes its URL template from it. That bean starts as an
 * embedded JSON copy and is replaced asynchronously when the remote config arrives, so searches
 * issued before then use the embedded selectors. Every request is enqueued, and results reach the
 * callback interfaces on OkHttp's worker thread, not the caller's thread.
 */
package com.norvanex.modulemovie.search;

import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvanex.modulefunc.beans.M360msgBean;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulemovie.search.model.MovieItem;
import com.norvanex.modulemovie.ui.bean.MsgBean;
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

public class MovieSearcher {
    /**
     * %s receives the URI-encoded query; unlike the video search URL, this template is fixed and
     * not taken from the config.
     */
    private final String searchUrlTemplate = "https://m.douban.com/search/?query=%s&type=movie";
    private final OkHttpClient httpClient;
    /**
     * Selector set read by both parsers at the moment each response is parsed; it is replaced
     * wholesale by fetchRemoteConfig or setSiteConfig.
     */
    private M360msgBean siteConfig;
    private static MovieSearcher instance = null;

    /**
     * Parses the embedded JSON into siteConfig before starting the remote fetch, so the parsers
     * have selectors at once; the fetch may overwrite them at any later time.
     */
    public MovieSearcher() {
        httpClient = new OkHttpClient();
        // Built-in selector config, used until the remote one is loaded
        String json = "{\n" +
                "\"doubanpf\":\"body > div.page > div > div > ul > li > ul > li:nth-child(1) > a > div > p > span:nth-child(2)\",\n" +
                "        \"mainurl\":\"https://so-kan.2345.com/search_%s/\",\n" +
                "        \"msg\":\"loadok\",\n" +
                "\t\t\"bodys\": \"#searchListUl .item\",\n" +
                "        \"title\":\".tit a\",\n" +
                "        \"type\":\".sStyle\",\n" +
                "        \"intro\":\".pIntro\",\n" +
                "        \"partsbody\":\".playNumList a\",\n" +
                "        \"partsbody2\":\".playBtnCon a\",\n" +
                "        \"partsbody3\":\".album-item a\",\n" +
                "        \"img\":\".posterPlaceholder img\",\n" +
                "        \"source\":\".cur\"\n" +
                "\t}";
        JsonParser jsonParser = new JsonParser();
        JsonObject jsonObject = jsonParser.parse(json).getAsJsonObject();
        Gson gson = new Gson();
        siteConfig = gson.fromJson(jsonObject, M360msgBean.class);
        fetchRemoteConfig();
    }

    public M360msgBean getSiteConfig() {
        return siteConfig;
    }

    /**
     * Affects only searches parsed afterwards; a remote fetch still in flight can overwrite this
     * value when it completes.
     */
    public void setSiteConfig(M360msgBean appBean) {
        siteConfig = appBean;
    }


    /**
     * Lazily creates the shared instance; synchronized so concurrent first calls build only one,
     * and each new instance starts its own remote config fetch.
     */
    public static synchronized MovieSearcher getInstance() {
        if (instance == null) {
            instance = new MovieSearcher();
        }
        return instance;
    }

    public interface SearchResultCallback {
        void onSearchResult(YjSearchResultBean searchResult);
    }

    /**
     * Reports the text matched by the doubanpf selector as "豆瓣评分：<text>" in the bottom field of a
     * YjSearchResultBean, or null on network failure, an empty match or any parse exception.
     */
    public void searchDoubanScore(SearchResultCallback cb, String query) {
        String url = String.format(searchUrlTemplate, Uri.encode(query));
        // With no configured browser user agent a fixed mobile string is sent; otherwise the
        // configured one is sent with the same suffix appended.
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ?
                        "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" :
                        BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url(url).build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                cb.onSearchResult(null);
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                    String body = response.body().string();
                    // 使用Jsoup解析HTML
                    Document document = Jsoup.parse(body);
                    // get(0) throws when the selector matches nothing, and the catch below turns
                    // that into a null result.
                    String result = document.select(siteConfig.getDoubanpf())
                            .get(0).text();
                    yjSearchResultBean.setBottom("豆瓣评分：" + result);
                    cb.onSearchResult(yjSearchResultBean);
                } catch (Exception e) {
                    e.printStackTrace();
                    cb.onSearchResult(null);
                }
                response.close();
            }
        });
    }

    /**
     * Replaces siteConfig with the JSON served at ApiUrls.parmIqyUrl(); on network failure, or a
     * body that is not a JSON object, the current config is kept.
     */
    public void fetchRemoteConfig() {
        Request request = new Request
                .Builder().url(ApiUrls.parmIqyUrl())
                .build();

        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                try {
                    String body = response.body().string();
                    JsonParser parser = new JsonParser();
                    JsonObject jsonObject = parser.parse(body).getAsJsonObject();
                    Gson gson = new Gson();
                    siteConfig = gson.fromJson(jsonObject, M360msgBean.class);
                    response.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Only nulls the static reference; objects already handed out keep working, and the next
     * getInstance builds a fresh one.
     */
    public void clearInstance() {
        instance = null;
    }



    public interface StringCallback {
        void onStringResult(String result);
    }

    public interface MoviesCallback {
        void onMoviesLoaded(ArrayList<MovieItem> list);
    }

    public interface SearchResultListCallback {
        void onSearchResults(ArrayList<YjSearchResultBean> list);
    }


    /**
     * Builds the URL from mainurl, then turns each block matched by bodys into a MovieItem. Blocks
     * without a non-empty type, or without any episode link, are skipped; if a later step throws,
     * the block is still added with whatever fields were already set.
     */
    public void searchMovies(MoviesCallback cb, String query) {
        String url = String.format(siteConfig.getMainurl(), Uri.encode(query));
        Request request = new Request.Builder().url(url)
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36 2345Explorer/10.24.0.21754")
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failure yields an empty list rather than null.
                cb.onMoviesLoaded(new ArrayList<>());
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                String body = response.body().string();
                // An empty body is reported the same way as a network failure.
                if (!TextUtils.isEmpty(body)) {
                    Document document = Jsoup.parse(body);
                    ArrayList<MsgBean> list = new ArrayList<>();

                    Elements searchItem = document.select(siteConfig.getBodys());
                    for (int i = 0; i < searchItem.size(); i++) {
                        MovieItem msgBean = new MovieItem();
                        try {
                            // A missing title is logged and leaves the title unset, but the block
                            // is still processed.
                            String title = searchItem.get(i).select(siteConfig.getTitle()).get(0).text();
                            msgBean.setTitle(title);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        try {
                            // The type is trimmed first, so a whitespace-only type also drops the
                            // whole block.
                            String type = searchItem.get(i).select(siteConfig.getType()).get(0).text().trim();
                            if (!TextUtils.isEmpty(type)) {
                                msgBean.setType(type);
                            } else {
                                continue;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            continue;
                        }

                        try {
                            String introduction = searchItem.get(i).select(siteConfig.getIntro()).get(0).text();
                            msgBean.setIntroduction(introduction);

                            ArrayList<MsgBean.SeriesWrapper> series;
                            Elements parts = searchItem.get(i).select(siteConfig.getPartsbody());
                            series = new ArrayList<>();
                            for (int k = 0; k < parts.size(); k++) {
                                MovieItem.Episode seriesWrapper = msgBean.new Episode();
                                String title = parseEpisodeTitle(parts, k);
                                seriesWrapper.setTitle(title);
                                String url = parts.get(k).attr("href");
                                if (!TextUtils.isEmpty(url) && url.startsWith("http"))
                                    seriesWrapper.setUrl(url);
                                else {
                                    if (url.startsWith("javascript:")) {
                                        continue;
                                    } else
                                        seriesWrapper.setUrl("https:" + url);
                                }
                                series.add(seriesWrapper);
                            }
                            try {
                                // First fallback, only when no primary episode survived: the first
                                // partsbody2 link becomes a single episode. If that selector
                                // matches nothing, get(0) throws and is caught here, so the album
                                // fallback still runs.
                                if (series.size() == 0) {
                                    Elements firstParts = searchItem.get(i).select(siteConfig.getPartsbody2());
                                    Element firstPart = firstParts.get(0);
                                    MovieItem.Episode seriesWrapper = msgBean.new Episode();
                                    String title = parseEpisodeTitle(firstParts, 0);
                                    seriesWrapper.setTitle(title);
                                    String url = firstPart.attr("href");
                                    if (!url.startsWith("javascript:")) {
                                        seriesWrapper.setUrl(!TextUtils.isEmpty(url) && url.startsWith("http") ? url : "https:" + url);
                                        series.add(seriesWrapper);
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Second fallback: every partsbody3 link becomes an episode, keeping
                            // hrefs that start with http and prefixing all others with https:.
                            if (series.size() == 0) {
                                Elements albumParts = searchItem.get(i).select(siteConfig.getPartsbody3());
                                for (int k = 0; k < albumParts.size(); k++) {
                                    MovieItem.Episode seriesWrapper = msgBean.new Episode();
                                    String title = parseEpisodeTitle(albumParts, k);
                                    seriesWrapper.setTitle(title);
                                    String url = albumParts.get(k).attr("href");
                                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                                        seriesWrapper.setUrl(url);
                                    } else {
                                        seriesWrapper.setUrl("https:" + url);
                                    }
                                    series.add(seriesWrapper);
                                }

                            }
                            msgBean.setSeries(series);
                            // For example, three episodes give "共3个视频".
                            String allvideo = "共" + series.size() + "个视频";
                            msgBean.setEpisode(allvideo);
                            // The block's own URL is the first episode's URL.
                            if (series.size() == 0)
                                continue;
                            msgBean.setUrl(((MovieItem.Episode) series.get(0)).getUrl());
                            // If the source selector matches nothing, the block is still added,
                            // with its URL already set but no list tag.
                            String mainurl = searchItem.get(i).select(siteConfig.getSource()).get(0).text();
                            msgBean.setListtag(mainurl);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Prefers the lazy-load data-src attribute and falls back to src. Values
                        // not starting with http get the https: prefix, and if neither attribute
                        // is present the image stays unset.
                        String img = searchItem.get(i).select(siteConfig.getImg()).attr("data-src");
                        if (!TextUtils.isEmpty(img)) {
                            if (img.startsWith("http"))
                                msgBean.setImgurl(img);
                            else
                                msgBean.setImgurl("https:" + img);
                        } else {
                            img = searchItem.get(i).select(siteConfig.getImg()).attr("src");
                            if (!TextUtils.isEmpty(img)) {
                                if (img.startsWith("http"))
                                    msgBean.setImgurl(img);
                                else
                                    msgBean.setImgurl("https:" + img);
                            }
                        }
                        list.add(msgBean);
                    }
                    // Raw cast: the items are MovieItem objects held in a MsgBean-typed list.
                    cb.onMoviesLoaded((ArrayList) list);
                } else {
                    Log.e("msg", "网络异常");
                    cb.onMoviesLoaded(new ArrayList<>());
                }
                response.close();
            }

        });
    }

    /**
     * Derives a label for link k. It tries, in order: the text with <i> children removed, the full
     * text, the raw text, and finally k+1. The first two have 播放, 集 and 试 removed and are then
     * trimmed. For example, "12集" becomes "12", while "播放" cleans to empty at both steps and is
     * returned unchanged as raw text. Only an empty text gives the 1-based index, such as "1" for
     * k=0.
     */
    private String parseEpisodeTitle(Elements parts, int k) {
        String origintext_removeicon = "";
        String title = "";
        // Captured before the <i> removal below, which changes the parsed document itself.
        String origintext = parts.get(k).text();
        try {
            parts.get(k).select("i").remove();
            origintext_removeicon = parts.get(k).text();
            if (!TextUtils.isEmpty(origintext_removeicon)) {
                origintext_removeicon = origintext_removeicon.replaceAll("播放", "");
                origintext_removeicon = origintext_removeicon.replaceAll("集", "");
                origintext_removeicon = origintext_removeicon.replaceAll("试", "");
                origintext_removeicon = origintext_removeicon.trim();
            }
            if (!TextUtils.isEmpty(origintext_removeicon)) {
                title = origintext_removeicon;
            }
        } catch (Exception ignored) {
        }

        if (TextUtils.isEmpty(title)) {
            String temptext = "";
            if (!TextUtils.isEmpty(origintext)) {
                temptext = origintext.replaceAll("播放", "");
                temptext = temptext.replaceAll("集", "");
                temptext = temptext.replaceAll("试", "");
                temptext = temptext.trim();
            }
            if (!TextUtils.isEmpty(temptext)) {
                title = temptext;
            }
        }
        if (TextUtils.isEmpty(title)) {
            title = origintext;
        }
        if (TextUtils.isEmpty(title)) {
            title = "" + (k + 1);
        }
        return title;
    }
}
