/*
 * Runs an image search for one query against two HTTP JSON sources and shows the merged results in
 * a pull-to-load grid. search() builds the grid lazily and starts both OkHttp requests. Each
 * callback parses its reply into its own list, then watcher posts a merge into the shared
 * mResultLists on the UI thread. notifyDate() binds the adapter on its first call and only
 * refreshes it afterwards. Paging, the running flags and the list are shared across these calls,
 * and recovery() can rebuild the same state from a saved snapshot.
 */
package com.example.modulewebExposed.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;

import androidx.annotation.NonNull;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.adapters.YjSearchAdapterVideo;
import com.norvanex.modulebase.views.pullListView.PulmGridView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

public class YjSearchPicView extends YjSearchBaseView {

    /**
     * Needed both to build the adapter and to start the photo viewer activity from item clicks.
     */
    Context mContext;
    /**
     * Holds only the latest page from the picture endpoint; each successful parse clears it before
     * refilling.
     */
    ArrayList<YjSearchResultBean> mResultLists_Pic = new ArrayList<>();
    /**
     * Cleared when yujianapi starts and filled on the UI thread just before its merge runs.
     */
    ArrayList<YjSearchResultBean> mResultLists_vellanex = new ArrayList<>();

    private OkHttpClient mOkHttpClient;
    /**
     * Gates load-more through isRunning(); set when a picture request starts and cleared when its
     * merge runs.
     */
    private boolean mRunning_pic = false;
    private boolean mRunning_vellanex = false;
    /**
     * Counts merges; each merge reports count times 50 as progress, so the third merge reports
     * 150.
     */
    int date_count = 0;
    private YjSearchAdapterVideo mAdapter;
    private int mBg;


    /**
     * Only stores the callback and the HTTP client; the grid is built later by search() or
     * recovery().
     */
    public YjSearchPicView(@NonNull Context context, YjSearchAdapter.ItemActionCallback cb) {
        super(context);
        this.mCb = cb;
        initWebView(context, cb);
    }

    /**
     * Assumes mGrid already exists, so call it only after search() or recovery().
     */
    @Override
    public void reload() {
        this.mCb.onRefresh();
        this.mGrid.smoothScrollToPosition(0);
    }


    /**
     * After the client is nulled, yujianapi and pic still build their requests but return before
     * enqueuing them.
     */
    @Override
    public void destory() {
        mResultLists_Pic.clear();
        mResultLists_vellanex.clear();
        mOkHttpClient = null;
    }


    /**
     * Removing the grid keeps the view object and its adapter, so resume() can attach the same
     * instance again.
     */
    @Override
    public void pause() {
        if (mGrid != null) {
            mSelectedItemPosition = mGrid.getSelectedItemPosition();
            this.removeView(mGrid);
        }
    }

    @Override
    public void resume() {
        // The parent check avoids adding a grid that is still attached, because addView rejects a
        // child that already has a parent.
        if (mGrid != null && mGrid.getParent() == null) {
            this.addView(mGrid);
        }
    }

    @Override
    public void recovery(String wd, SaveYjSearchBean.SaveYjSearchBeanItem data) {
        mWd1 = wd;
        try {
            // The UTF-8 charset is always available, so the empty catch only keeps the compiler
            // satisfied.
            mWd1_encode = URLEncoder.encode(wd, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        if (mGrid == null) {
            this.initBaseView_Grid();
            this.setBg(0);
        }
        page = data.getPage();
        mResultLists = data.getResultLists();
        mRunning_pic = false;
        notifyDate();
        mRunning_pic = false;
        mRunning_vellanex = false;
        mGrid.setSelection(data.getPosition());
    }


    @Override
    public void scrollPage() {
        // Scrolls 1000 pixels over 300 ms; scrollPageTop uses the same distance upward.
        mGrid.smoothScrollBy(1000, 300);
    }

    @Override
    public void scrollPageTop() {
        mGrid.smoothScrollBy(-1000, 300);
    }

    /**
     * Reflects only the picture request, since that is the one load-more fetches again.
     */
    public boolean isRunning() {
        return mRunning_pic;
    }


    /**
     * Tells watcher which request finished, which picks the merge branch.
     */
    enum SourceType {
        VELLANEX,
        SANPIC
    }

    /**
     * Both requests finish on OkHttp threads in any order, so this posts the merge to the view's
     * UI thread. Vellanex results always end up at the front, and any picture result with the same
     * address is dropped whichever request lands first.
     */
    private synchronized void watcher(SourceType type) {
        post(new Runnable() {
            @Override
            public void run() {
                if (type == SourceType.VELLANEX) {
                    mCb.onItemChanged((++date_count) * 50);
                    Iterator<YjSearchResultBean> iterator = mResultLists.iterator();
                    while (iterator.hasNext()) {
                        YjSearchResultBean item = iterator.next();
                        Iterator<YjSearchResultBean> iterator_yj = mResultLists_vellanex.iterator();
                        while (iterator_yj.hasNext()) {
                            YjSearchResultBean item2 = iterator_yj.next();
                            String url1 = item.getUrl().replace("http://", "").replace("https://", "");
                            String url2 = item2.getUrl().replace("http://", "").replace("https://", "");
                            if (TextUtils.equals(url1, url2)) {
                                iterator.remove();
                                notifyDate();
                                // the current item is gone, it must not be removed a second time
                                break;
                            }
                        }
                    }
                    // Vellanex results go in front of everything already shown.
                    mResultLists.addAll(0, mResultLists_vellanex);
                    notifyDate();
                    mRunning_vellanex = false;
                } else {
                    // Cleared before merging so the next load-more pull can start a request.
                    mRunning_pic = false;
                    mCb.onItemChanged((++date_count) * 50);
                    // Drops matches from the fresh picture page before it is appended, not from
                    // the list already shown.
                    Iterator<YjSearchResultBean> iterator_yj = mResultLists_vellanex.iterator();
                    while (iterator_yj.hasNext()) {
                        YjSearchResultBean item2 = iterator_yj.next();
                        Iterator<YjSearchResultBean> iterator_bd = mResultLists_Pic.iterator();
                        while (iterator_bd.hasNext()) {
                            YjSearchResultBean item1 = iterator_bd.next();
                            String url1 = item1.getUrl().replace("http://", "").replace("https://", "");
                            String url2 = item2.getUrl().replace("http://", "").replace("https://", "");
                            if (TextUtils.equals(url1, url2)) {
                                iterator_bd.remove();
                            }
                        }
                    }
                    // Picture pages are appended at the end, so paging grows the list downward.
                    mResultLists.addAll(mResultLists_Pic);
                    notifyDate();
                }
            }
        });

    }

    /**
     * The adapter wraps mResultLists itself, so any change to that list shows after the next
     * refresh.
     */
    private void notifyDate() {
        mCb.onRefresh();
        if (mAdapter == null) {
            mAdapter = new YjSearchAdapterVideo(mContext, mResultLists, mCb);
            mGrid.setAdapter(mAdapter);
            mGrid.setOnPullUpLoadMoreListener(new PulmGridView.OnPullUpLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Pulls made while a picture request is in flight are ignored, so page rises
                    // by one per finished request.
                    if (isRunning()) {
                        return;
                    }
                    page++;
                    // Fetches only the next picture page; the vellanex request runs only from
                    // search().
                    searchEngine();
                }
            });
            mGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // Collects every image address in display order so the viewer can page
                        // through the whole result set, starting at the tapped position.
                        String[] strings = new String[mResultLists.size()];
                        for (int i = 0; i < mResultLists.size(); i++) {
                            strings[i] = mResultLists.get(i).getImgurl();
                        }
                        Intent intent = new Intent(mContext,
                                PhotoSortrActivity.class);
                        intent.putExtra("imgurl", strings);
                        intent.putExtra("position", position);
                        mContext.startActivity(intent);
                    }catch (Exception e){

                    }
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
            // The loading footer is told whether the latest picture page came back empty.
            if (mResultLists_Pic.size() == 0) {
                mGrid.onFinishLoading2(true, false);
            } else
                mGrid.onFinishLoading2(false, false);
        }
    }

    /**
     * The argument is ignored. -1 is opaque white, night mode uses dark grey, and any non-zero
     * theme mode uses light grey.
     */
    public void setBg(int colorto) {
        int color = -1;
        if (BaseApplication.getInstance().isNightMode()) {
            color = Color.parseColor("#202327");
        } else if (BaseApplication.getInstance().getThemeMode() != 0) {
            color = Color.parseColor("#f5f5f5");
        }
        mBg = color;
        setBackgroundColor(color);
        // mGrid must already exist, which is why callers run initBaseView_Grid first.
        mGrid.setBackgroundColor(color);
    }

    public int getBg() {
        return mBg;
    }


    private void initWebView(Context context, YjSearchAdapter.ItemActionCallback cb) {
        // Marks this view as the picture tab for saved-search snapshots.
        this.type = SaveYjSearchBean.TYPE.PIC;
        this.mContext = context;
        this.mOkHttpClient = new OkHttpClient();
    }

    @Override
    public void search() {
        // The grid and its background are set up once, on the first search.
        if (mGrid == null) {
            initBaseView_Grid();
            setBg(0);
        }
        // Both requests run at the same time and may merge in either order; both use mWd1_encode
        // as set beforehand.
        yujianapi();
        searchEngine();
    }

    public void yujianapi() {
        //开始
        mRunning_vellanex = true;
        // Clearing here means a failed request merges an empty list and only clears its flag.
        mResultLists_vellanex.clear();
        //通过GET方式进行请求
        Request request = new Request.Builder()
                .url(ApiUrls.searchPicUrl() + mWd1_encode)
                .build();
        if (mOkHttpClient == null)
            return;
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failure still goes through watcher so the running flag is reset.
                watcher(SourceType.VELLANEX);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得返回结果
                String result = response.body().string();
                // Only a non-empty body containing "success" is parsed; anything else is just
                // logged and does not reach watcher.
                if (!TextUtils.isEmpty(result) && result.contains("success")) {
                    final ArrayList<YjSearchResultBean> parsed = new ArrayList<>();
                    //解析result
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONArray contents = obj.getJSONArray("result");
                        // A parse error stops the loop, but the items parsed before it are still
                        // kept.
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject value = contents.getJSONObject(i);
                            YjSearchResultBean bean = new YjSearchResultBean();
                            bean.setTitle(matcherSearchTitle(value.getString("title")));
                            bean.setUrl(value.getString("url"));
                            bean.setIntroduction(matcherSearchTitle(value.getString("introduction")));
                            bean.setIcon(value.getString("icon"));
                            bean.setImgurl(value.getString("imgurl"));
                            bean.setBottom(value.getString("bottom"));
                            parsed.add(bean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // This runnable and the one watcher posts go into the same UI queue in order,
                    // so the list is filled before the merge reads it.
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mResultLists_vellanex.addAll(parsed);
                        }
                    });
                    watcher(SourceType.VELLANEX);
                } else {
                    Log.e("msg", "网络异常");
                }
                response.close();
            }
        });
    }

    public void searchEngine() {
        // The stored "hcookietime" value is reset to zero before every picture fetch.
        SettingsStore.putLong("hcookietime", 0L);
        pic();
    }

    public void pic() {
        // Reports an early progress value of 30 before the request is sent.
        mCb.onItemChanged((int) (30 * 1f));
        mRunning_pic = true;
        // The page number is followed by a literal "0", so page 3 sends pn=30.
        String url = "https://image.so.com/j?q=" + mWd1_encode + "&pn=" + page + "0";
        // Sends the configured user agent with a fixed suffix, or a fixed mobile user agent when
        // none is configured.
        Request request = new Request.Builder()
                .removeHeader("User-Agent")
                .addHeader("User-Agent", TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url(url).build();
        if (mOkHttpClient == null)
            return;
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SourceType.SANPIC);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                //获得返回结果
                String result = response.body().string().trim();
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        JSONArray lists = obj.getJSONArray("list");
                        mResultLists_Pic.clear();
                        for (int i = 0; i < lists.length(); i++) {
                            try {
                                YjSearchResultBean yjSearchResultBean = new YjSearchResultBean();
                                JSONObject jsonObject = lists.getJSONObject(i);
                                String title = jsonObject.getString("title");
                                // An item with an empty title ends the page; items after it are
                                // not read.
                                if (TextUtils.isEmpty(title))
                                    break;
                                title = matcherSearchTitle(title);
                                yjSearchResultBean.setTitle(title);
                                yjSearchResultBean.setBottom(jsonObject.getString("dspurl"));
                                yjSearchResultBean.setImgurl(jsonObject.getString("img"));
                                yjSearchResultBean.setUrl(jsonObject.getString("link"));
                                yjSearchResultBean.setIntroduction("");
                                mResultLists_Pic.add(yjSearchResultBean);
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
                // Runs for empty and unparsable bodies too, so the running flag is always cleared
                // once a response arrives.
                watcher(SourceType.SANPIC);
                response.close();
            }
        });
    }
}
