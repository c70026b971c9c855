package com.example.modulewebExposed.jsbridge;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.modulewebExposed.R;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulewebbase.utils.WebPageUtils;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Runs a query through every search subscription. A subscription's link template and POST data
 * take the URL-encoded query for %s and the page number (page start + page) for %page; its
 * selectors pick the results out of the page.
 */
public class DingyueFetcher {
    private static DingyueFetcher sInstance;
    private final Context mContext;
    private final OkHttpClient mClient = new OkHttpClient.Builder()
            .connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public interface ResultCallback {
        void onResult(ArrayList<YjSearchResultBean> result);
    }

    private DingyueFetcher(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized DingyueFetcher getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new DingyueFetcher(context);
        }
        return sInstance;
    }

    /**
     * One callback per subscription, on a network thread, with that subscription's results; a
     * single empty callback when there is no subscription. The words (or wd) are highlighted in
     * titles and introductions. Every result's bottom is the subscription title plus ya_1.
     */
    public void fetch(String[] words, String wd, int page, ResultCallback callback) {
        DingyueLoader.getInstance(mContext).loadDingyue(new SearchEngine.DingyueCallback() {
            @Override
            public void onDingyueResult(ArrayList<DingyueBean> dingyues) {
                if (dingyues.isEmpty()) {
                    callback.onResult(new ArrayList<>());
                }
                for (DingyueBean item : dingyues) {
                    request(item, words, wd, page, callback);
                }
            }
        }, false);
    }

    /**
     * Only sources read over HTTP with selectors (URL + JSOUP) can be fetched here; others, and
     * pages after the first of a single-page source, answer with an empty list.
     */
    private void request(DingyueBean item, String[] words, String wd, int page, ResultCallback callback) {
        ArrayList<YjSearchResultBean> results = new ArrayList<>();
        DingyueBean.MURL rule = item.getUrlRule();
        DingyueBean.CONTENT content = item.getContentRule();
        if (rule == null || rule.tps != DingyueBean.Type.URL || TextUtils.isEmpty(rule.getLinkTemplate())
                || content == null || content.getType() != DingyueBean.CoType.JSOUP || (page > 0 && item.isSiglepage())) {
            callback.onResult(results);
            return;
        }
        String key = Uri.encode(wd);
        String pageNo = String.valueOf(rule.getPageStart() + page);
        String data = rule.data == null ? "" : rule.data;
        item.setSiglepage(!rule.getLinkTemplate().contains("%page") && !data.contains("%page"));
        Request.Builder builder = new Request.Builder()
                .url(rule.getLinkTemplate().replace("%s", key).replace("%page", pageNo));
        if ("POST".equals(rule.mo)) {
            // "q=%s&p=%page" becomes the form fields q and p
            FormBody.Builder form = new FormBody.Builder();
            for (String pair : data.split("&")) {
                String[] kv = pair.split("=", 2);
                if (kv.length == 2) {
                    form.add(kv[0], kv[1].replace("%s", wd).replace("%page", pageNo));
                }
            }
            builder.post(form.build());
        }
        if (!TextUtils.isEmpty(rule.getUserAgent())) {
            builder.header("User-Agent", rule.getUserAgent());
        }
        String bottom = item.getTitle() + mContext.getString(R.string.ya_1);
        mClient.newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callback.onResult(results);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    String html = response.body().string();
                    response.close();
                    for (Element em : Jsoup.parse(html, call.request().url().toString()).select(content.item)) {
                        String title = pick(em, content.title);
                        String url = pick(em, content.url);
                        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
                            continue;
                        }
                        YjSearchResultBean bean = new YjSearchResultBean();
                        bean.setTitle(WebPageUtils.highlightAll(words, title, wd));
                        bean.setUrl((content.head == null ? "" : content.head) + url);
                        bean.setIntroduction(WebPageUtils.highlightAll(words, pick(em, content.intro), wd));
                        bean.setImgurl(pick(em, content.img));
                        bean.setIcon(rule.getIcon() == null ? "" : rule.getIcon());
                        bean.setBottom(bottom);
                        results.add(bean);
                    }
                } catch (Exception e) {
                    response.close();
                }
                callback.onResult(results);
            }
        });
    }

    /**
     * A selector rule is "text" (the item's own text) or "type.value.index.attr" with an optional
     * "#word" to remove: "class.name.0.text#ad" is the text of the first ".name" without "ad";
     * type is tag, class or id, attr is "text" or an attribute name. Anything unusable gives "".
     */
    private static String pick(Element em, String rule) {
        if (TextUtils.isEmpty(rule)) {
            return "";
        }
        if (rule.equals("text")) {
            return em.text();
        }
        try {
            String[] neg = rule.split("#", 2);
            String[] p = neg[0].split("\\.");
            String prefix = p[0].equals("class") ? "." : p[0].equals("id") ? "#" : "";
            Element found = em.select(prefix + p[1]).get(Integer.parseInt(p[2]));
            String value = p[3].equals("text") ? found.text() : found.attr(p[3]);
            return neg.length == 2 ? value.replace(neg[1], "") : value;
        } catch (Exception e) {
            return "";
        }
    }
}
