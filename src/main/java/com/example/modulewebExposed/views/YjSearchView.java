/*
 * Builds the web search results page: one query fans out to several sources, and their results are
 * merged into a single pull-to-load list. search() starts four tasks: the site's own search API
 * (yujianapi), a horizontal video strip (xsp), an app lookup (app) and one general engine
 * (searchEngine). searchEngine picks Google, Baidu or Sogou and also starts the subscription
 * fetch. Each HTTP or engine callback fills its own per-source buffer and calls watcher(), which
 * moves to the UI thread and splices that buffer into the shared mResultLists. The per-source
 * running flags decide when pull-up can ask for the next page, and destory() sets a flag that
 * makes later callbacks drop their responses.
 */
package com.example.modulewebExposed.views;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.user.UserUtil;
import com.example.modulewebExposed.adapters.VideoAdapter;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.DingyueFetcher;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.pullListView.LoadMoreView;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.beans.MsgBean;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.CookieFetcher;
import com.norvanex.modulefunc.search.SearchManager;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulesearch.R;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Adds the multi-source search logic to YjSearchBaseView, which supplies mList, mResultLists,
 * page, mWd1 and the other shared search state used here.
 */
public class YjSearchView extends YjSearchBaseView {
    /**
     * Created lazily on the first notifyDate() call; its existence is what separates first-time
     * list setup from a plain refresh.
     */
    private YjSearchAdapter mAdapter;
    Context mContext;
    /**
     * Every request method checks this for null before enqueuing, so once destory() clears it no
     * new network call starts.
     */
    private OkHttpClient mOkHttpClient;

    /**
     * Per-source buffers filled by background callbacks; watchersys() copies them into
     * mResultLists on the UI thread, so the visible list is only changed there.
     */
    ArrayList<YjSearchResultBean> mResultLists_baidu = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_sogou = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_video = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_music = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_app = new ArrayList<>();
    /**
     * Results from the site's own search API; engine results whose URL matches one of these,
     * ignoring http/https, are dropped before display.
     */
    ArrayList<YjSearchResultBean> mResultLists_vellanex = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_fast = new ArrayList<>();
    /**
     * Maps a subscription source name to its hidden extra results; demote() moves rows in here and
     * promote() moves them back into the list.
     */
    Map<String, ArrayList<YjSearchResultBean>> dingyueFormate = new HashMap<>();
    ArrayList<YjSearchResultBean> mResultLists_weixin = new ArrayList<>();
    ArrayList<YjSearchResultBean> mResultLists_hots = new ArrayList<>();
    /**
     * Subscription header rows waiting to be inserted; cleared after each insert so the same
     * header is not added twice.
     */
    ArrayList<YjSearchResultBean> mResultLists_dingyue = new ArrayList<>();
    /**
     * Video strip page number; only ever passed as 1 by xsp().
     */
    int page_v = 1;
    /**
     * Background colour last chosen by setBg(), read back through getBg().
     */
    private int mBg;
    private VideoAdapter mVideoAdapter;
    /**
     * Horizontal video strip used as the list header; non-null only after the video search
     * returned results, and chooseItem() relies on that to shift its index.
     */
    private RecyclerView mRcv_movie;

    /**
     * Running flags, one per source; isRunning() ORs them to block pull-up loading until every
     * started source has reported. The engine, app, weixin, hots and subscription flags start true
     * because those sources run on every first search.
     */
    private boolean mRunning_baidu = true;
    private boolean mRunning_sogou = false;
    private boolean mRunning_video = false;
    private boolean mRunning_books = false;
    private boolean mRunning_music = false;
    private boolean mRunning_app = true;
    private boolean mRunning_weixin = true;
    private boolean mRunning_hots = true;

    private boolean mRunning_dingyue = true;

    /**
     * Any result URL containing one of these substrings is skipped by chargeInBlock() while
     * parsing engine pages.
     */
    public String[] mBlockList = new String[]{"sigma.baidu.com", "mbd.baidu.com", "music.taihe.com", "music.baidu.com", "m.baidu.com/productcard",
            "nourl", "www.internal.video.baidu.com"};

    /**
     * Counts engine rounds that produced no results; once it passes 2, searchEngine() switches to
     * Sogou.
     */
    private int baiduempty = 0;


    /**
     * The callback must be stored before initWebView(), which already calls cb.onItemChanged
     * during setup.
     */
    public YjSearchView(@NonNull Context context, YjSearchAdapter.ItemActionCallback cb) {
        super(context);
        mCb = cb;
        initWebView(context, cb);
    }


    @Override
    public void pause() {
        if (mList != null) {
            mSelectedItemPosition = mList.getFirstVisiblePosition();
            removeView(mList);
            CookieFetcher.getInstance()
                    .releaseWebView(mContext);
        }
    }

    @Override
    public void resume() {
        if (mList != null && mList.getParent() == null) {
            addView(mList);
            if (mSelectedItemPosition > 0) {
                mList.setSelection(mSelectedItemPosition);
            }
        }
    }

    @Override
    public void recovery(String key, SaveYjSearchBean.SaveYjSearchBeanItem data) {
        mWd1 = key;
        try {
            mWd1_encode = URLEncoder.encode(key, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        page = data.getPage();
        mResultLists = data.getResultLists();
        // The list view must exist before notifyDate(), which attaches the adapter to mList on its
        // first call.
        initBaseView_List();
        notifyDate();
        // Every running flag is cleared because nothing is loading for a restored page; otherwise
        // isRunning() would stay true and pull-up paging would never fire.
        mRunning_baidu = false;
        mRunning_sogou = false;
        mRunning_video = false;
        mRunning_books = false;
        mRunning_music = false;
        mRunning_app = false;
        mRunning_hots = false;
        mRunning_weixin = false;
        mRunning_dingyue = false;
        // Runs after notifyDate() so the adapter already holds the restored rows when the saved
        // scroll position is applied.
        mList.setSelection(data.getPosition());
    }

    @Override
    public void chooseItem(String event) {
        Log.e("chooseItem", event + "::" + mList.getFirstVisiblePosition());
        int[] is = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        String[] hanzi = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
        // Matches the numerals one to nine in the spoken or typed event to the n-th visible row.
        // The numerals are checked in numeric order, not in order of appearance in the text. With
        // the video header present, every index shifts by one. For example, "三" with the first
        // visible row at 4 opens item 4 + 2 (-1 with the header).
        for (int i = 0; i < 9; i++) {
            if (event.contains(hanzi[i])) {
                int poi = 0;
                if (mRcv_movie != null) {
                    poi = -1;
                }
                int index = poi + i + mList.getFirstVisiblePosition();
                // The computed index can fall outside the list, for example a numeral beyond the
                // last loaded row, so out-of-range picks are ignored rather than opened.
                if (index >= 0 && index < mResultLists.size()) {
                    mCb.onOpenUrl(mResultLists.get(index).getUrl());
                }
                break;
            }
        }

    }

    /**
     * True while any source has not reported back; pull-up load-more is ignored until this turns
     * false.
     */
    public boolean isRunning() {
        return mRunning_dingyue || mRunning_baidu || mRunning_sogou || mRunning_video || mRunning_books || mRunning_music || mRunning_app ||
                mRunning_weixin || mRunning_hots;
    }

    /**
     * Identifies which buffer a watcher() call should merge; XSP stands for the video strip header
     * and BOOKS has a flag but no buffer.
     */
    enum SearchSource {
        BAIDU, SOUGOU, VIDEO, BOOKS, MUSIC, APP, VELLANEX, FAST, WEIXIN, HOT, XSP, DINGYUE
    }


    private synchronized void watcher(SearchSource type) {
        ((Activity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                watchersys(type);
            }
        });
    }


    /**
     * Inserts results near where the user is looking instead of always at the end.
     */
    private synchronized void watchersys(SearchSource type) {
        int position;
        // The insertion point is the last visible row, clamped into 0..size. For example, with 12
        // results and row 7 the last one on screen, video, app, express, music, own-API and
        // subscription rows go in at index 7. A value of -1 before layout becomes 0, and a
        // header-shifted value above 12 becomes 12.
        position = mList.getLastVisiblePosition();
        if (position < 0) {
            position = 0;
        } else if (position > mResultLists.size()) {
            position = mResultLists.size();
        }
        if (type == SearchSource.VIDEO) {
            mResultLists.addAll(position, mResultLists_video);
            notifyDate();
        } else if (type == SearchSource.XSP) {
            // The video strip is added as a list header rather than a data row, which is why
            // chooseItem() and the click listener must account for one extra leading position.
            mList.addHeaderView(mRcv_movie);
        } else if (type == SearchSource.APP) {
            mResultLists.addAll(position, mResultLists_app);
            notifyDate();
        } else if (type == SearchSource.WEIXIN) {
            // Weixin and hot-news rows are appended at the end, not spliced at the visible
            // position like the other sources.
            mResultLists.addAll(mResultLists_weixin);
            notifyDate();
        } else if (type == SearchSource.HOT) {
            mResultLists.addAll(mResultLists_hots);
            notifyDate();
        } else if (type == SearchSource.FAST) {
            mResultLists.addAll(position, mResultLists_fast);
            notifyDate();
        } else if (type == SearchSource.MUSIC) {
            mResultLists.addAll(position, mResultLists_music);
            notifyDate();
        } else if (type == SearchSource.VELLANEX) {
            mResultLists.addAll(position, mResultLists_vellanex);
            notifyDate();
        } else if (type == SearchSource.DINGYUE) {
            mResultLists.addAll(position, mResultLists_dingyue);
            notifyDate();
            // Cleared right after merging so the next subscription callback inserts only new
            // header rows; the flag is dropped here because the switch below has no DINGYUE case.
            mResultLists_dingyue.clear();
            mRunning_dingyue = false;
        } else if (type == SearchSource.SOUGOU) {
            // An empty Sogou page adds the bottom marker (no more results) instead of merging.
            if (mResultLists_sogou.size() == 0) {
                addBottom();
            } else {
                ArrayList<YjSearchResultBean> yj = new ArrayList<>(mResultLists_vellanex);
                ArrayList<YjSearchResultBean> sg = new ArrayList<>(mResultLists_sogou);
                for (Iterator<YjSearchResultBean> iterator_yj = yj.iterator(); iterator_yj.hasNext(); ) {
                    YjSearchResultBean item = iterator_yj.next();
                    for (Iterator<YjSearchResultBean> iterator_bd = sg.iterator(); iterator_bd.hasNext(); ) {
                        YjSearchResultBean x = iterator_bd.next();
                        if (TextUtils.equals(x.getUrl()
                                .replace("http://", "")
                                .replace("https://", ""), item.getUrl().replace("http://", "")
                                .replace("https://", ""))) {
                            iterator_bd.remove();
                        }
                    }
                }
                mResultLists.addAll(sg);
                notifyDate();
            }

        } else if (type == SearchSource.BAIDU) {
            // An empty engine page retries through searchEngine() and returns before the flag
            // switch, so mRunning_baidu stays true. Trace: the first empty round sets the counter
            // to 1 and retries Google or Baidu, the second sets 2, and the third sets 3, which is
            // above 2, so the next round goes to Sogou. Each retry also starts another
            // subscription fetch.
            if (mResultLists_baidu.size() == 0) {
                baiduempty++;
                searchEngine();
                return;
            } else {
                ArrayList<YjSearchResultBean> yj = new ArrayList<>(mResultLists_vellanex);
                ArrayList<YjSearchResultBean> bd = new ArrayList<>(mResultLists_baidu);
                for (Iterator<YjSearchResultBean> iterator_yj = yj.iterator(); iterator_yj.hasNext(); ) {
                    YjSearchResultBean item = iterator_yj.next();
                    for (Iterator<YjSearchResultBean> iterator_bd = bd.iterator(); iterator_bd.hasNext(); ) {
                        YjSearchResultBean x = iterator_bd.next();
                        if (TextUtils.equals(x.getUrl()
                                .replace("http://", "")
                                .replace("https://", ""), item.getUrl().replace("http://", "")
                                .replace("https://", ""))) {
                            iterator_bd.remove();
                        }
                    }
                }
                // Engine results are appended at the end, after any rows the other sources spliced
                // in.
                mResultLists.addAll(bd);
                notifyDate();
            }

        }
        // Marks the source finished; VELLANEX, FAST and XSP have no case here, and DINGYUE was
        // handled above.
        switch (type) {
            case APP:
                mRunning_app = false;
                break;
            case BAIDU:
                mRunning_baidu = false;
                break;
            case BOOKS:
                mRunning_books = false;
                break;
            case MUSIC:
                mRunning_music = false;
                break;
            case VIDEO:
                mRunning_video = false;
                break;
            case SOUGOU:
                mRunning_sogou = false;
                break;
            case WEIXIN:
                mRunning_weixin = false;
                break;
            case HOT:
                mRunning_hots = false;
                break;
        }

    }


    @Override
    public void destory() {
        destoryed = true;
        mResultLists_baidu.clear();
        mResultLists_sogou.clear();
        mResultLists_video.clear();
        mResultLists_music.clear();
        mResultLists_app.clear();
        mResultLists_vellanex.clear();
        mResultLists_fast.clear();
        dingyueFormate.clear();
        mResultLists_weixin.clear();
        mResultLists_hots.clear();
        mResultLists_dingyue.clear();
        try {
            // Wrapped in a catch because this may run when the client is already null.
            mOkHttpClient.dispatcher().cancelAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mOkHttpClient = null;
        mRcv_movie = null;
    }

    /**
     * On the first call it builds the adapter and the list listeners; on later calls it only
     * refreshes the rows and reports the load-more outcome.
     */
    private void notifyDate() {
        if (mAdapter == null) {
            mAdapter = new YjSearchAdapter(mContext, mResultLists, mCb, new YjSearchAdapter.WeightCallback() {
                @Override
                public void promote(String title, int index) {
                    // Reinserts a subscription source's hidden results right after its header row
                    // at index, then empties the stored list so a second promote adds nothing
                    // again.
                    ArrayList<YjSearchResultBean> yjSearchResultBeans = dingyueFormate.get(title);
                    mResultLists.addAll(index + 1, yjSearchResultBeans);
                    mAdapter.notifyDataSetChanged();
                    dingyueFormate.get(title).clear();
                }

                @Override
                public void demote(String title, int index) {
                    // Collapses a subscription source back to one row. It keeps the first result
                    // whose bottom text contains title and moves every later match into
                    // dingyueFormate. For example, matches at rows 3, 5 and 8 keep row 3 and move
                    // 5 and 8. posi counts every row visited, including removed ones, so hadIndex
                    // is the kept row's real index.
                    int hadIndex = -1;
                    int posi = 0;
                    ArrayList<YjSearchResultBean> objects = new ArrayList<>();
                    Iterator<YjSearchResultBean> iterator = mResultLists.iterator();
                    while (iterator.hasNext()) {
                        YjSearchResultBean next = iterator.next();
                        if (next.getBottom().contains(title)) {
                            if (hadIndex != -1) {
                                objects.add(next);
                                iterator.remove();
                            } else {
                                hadIndex = posi;
                            }
                        }
                        posi++;
                    }

                    // Appends to an existing hidden list instead of replacing it, so rows hidden
                    // earlier are not lost.
                    if (dingyueFormate.get(title) == null) {
                        dingyueFormate.put(title, objects);
                    } else {
                        dingyueFormate.get(title).addAll(objects);
                    }
                    mAdapter.notifyDataSetChanged();
                    mList.smoothScrollToPosition(hadIndex);
                }
            });
            mList.setAdapter(mAdapter);
            mList.setOnPullUpLoadMoreListener(new PulmListView.OnPullUpLoadMoreListener() {
                @Override
                public void onLoadMore() {
                    // Paging waits until all sources of the current page have finished, so the
                    // page counter is not advanced while results are still arriving.
                    if (isRunning())
                        return;
                    page++;
                    searchEngine();
                }
            });

            mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    try {
                        // The row id, not the raw position, is used as the adapter index. A
                        // failing lookup, for example on a header row, is swallowed by the catch
                        // so the click does nothing.
                        long item = parent.getItemIdAtPosition(position);
                        mCb.onOpenUrl(
                                mAdapter.getItem((int) item).getUrl());
                    } catch (Exception e) {
                    }
                }
            });
        } else {
            mAdapter.notifyDataSetChanged();
            // When both engine buffers are empty the first argument passed to onFinishLoading2 is
            // true, otherwise false.
            if (mResultLists_baidu.size() == 0 && mResultLists_sogou.size() == 0) {
                mList.onFinishLoading2(true, false);
            } else {
                mList.onFinishLoading2(false, false);
            }
        }
    }


    /**
     * Exact string match against own-API URLs, unlike the scheme-insensitive comparison used when
     * merging engine results.
     */
    public boolean checkVellanexHave(String url) {
        for (Iterator<YjSearchResultBean> iter = mResultLists_vellanex.iterator(); iter.hasNext(); ) {
            YjSearchResultBean item = iter.next();
            if (TextUtils.equals(url, item.getUrl())) {
                return true;
            }
        }
        return false;
    }


    public void setBg(int color2) {
        // When isNightMode() is true, the dark background #202327 is used with grey-blue titles.
        // Otherwise the background is white or #f5f5f5 depending on getThemeMode(), with black
        // titles.
        int color = 0;
        int themeMode = 0;
        if (BaseApplication.getInstance().isNightMode()) {
            color = Color.parseColor("#202327");
            themeMode = 0;
        } else {
            if (BaseApplication.getInstance().getThemeMode() == 0) {
                color = Color.WHITE;
                themeMode = 2;
            } else {
                color = Color.parseColor("#f5f5f5");
                themeMode = 1;
            }
        }

        // The computed colour is stored for getBg(). The list itself is made transparent so the
        // cards carry the colour.
        mBg = color;
        setBackground(null);
        mList.setBackgroundColor(Color.TRANSPARENT);
        int childCount = mList.getChildCount();
        // Titles are black in both light modes and #728195 only in night mode (themeMode 0).
        int fancolor = Color.BLACK;
        if (themeMode == 0) {
            fancolor = Color.parseColor("#728195");
        }
        // Only rows currently attached to the list are recoloured. The class test is an exact
        // match, so subclasses of these layouts are skipped, and the video strip RecyclerView is
        // left as is.
        for (int i = 0; i < mList.getChildCount(); i++) {
            // Each child has its own catch, so a row without a tv_title view does not stop the
            // remaining rows from being recoloured.
            try {
                if (mList.getChildAt(i).getClass() == MimicryLayout.class) {
                    MimicryLayout parent = (MimicryLayout) mList.getChildAt(i);
                    parent.setInnerColor(color);
                    TextView textview = parent.findViewById(R.id.tv_title);
                    textview.setTextColor(fancolor);
                } else if (mList.getChildAt(i).getClass() == MimicryLinnerLayout.class) {
                    MimicryLinnerLayout parent = (MimicryLinnerLayout) mList.getChildAt(i);
                    parent.setInnerColor(color);
                    TextView textview = parent.findViewById(R.id.tv_title);
                    textview.setTextColor(fancolor);
                } else if (mList.getChildAt(i).getClass() == RecyclerView.class) {
                } else if (mList.getChildAt(i).getClass() == CardView.class) {
                    CardView parent = (CardView) mList.getChildAt(i);
                    parent.setCardBackgroundColor(color);
                    TextView textview = parent.findViewById(R.id.tv_title);
                    textview.setTextColor(fancolor);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    public int getBg() {
        return mBg;
    }

    private void initWebView(Context context, YjSearchAdapter.ItemActionCallback cb) {
        // Page numbering starts at 0, which several methods check to run first-page-only work such
        // as weixin, hot news, music and video.
        type = SaveYjSearchBean.TYPE.WEB;
        page = 0;
        initBaseView_List();
        // Reports 10 as the initial progress; searchEngine() later reports 50 and the engine
        // callbacks report 100.
        cb.onItemChanged(10);
        mContext = context;
        mOkHttpClient = new OkHttpClient();
        mList.setLoadMoreView(new LoadMoreView(mContext));

    }


    public void dingYue() {
        ActivityLauncher.openSubscription(mContext);
    }


    @Override
    public void search() {
        if (TextUtils.isEmpty(mWd1)) {
            mWd1 = "nocontent";
        } else {
            yujianapi();
            xsp();
            app();
            searchEngine();
        }
    }

    public void scrollToSearch() {
        // Rows with weight 200 are engine results, the weight set by baidu() and google(). The
        // scroll goes to the row after the first such result unless it is the last row, and a
        // toast says whether a target was found.
        for (int i = 0; i < mResultLists.size(); i++) {
            if (mResultLists.get(i).getWeight() == 200) {
                if (i < mResultLists.size() - 1) {
                    mList.smoothScrollToPosition(i + 1);
                } else {
                    mList.smoothScrollToPosition(i);
                }

                ToastUtils.showShortToastText(mContext, getContext().getString(R.string.aim_position));
                return;
            }
        }
        ToastUtils.showShortToastText(mContext, getContext().getString(R.string.may_in_running));
    }

    public void scrollToDingyue(String source) {
        // Same scroll rule as scrollToSearch(), but it targets the first row whose bottom text
        // contains the given source name.
        for (int i = 0; i < mResultLists.size(); i++) {
            if (mResultLists.get(i).getBottom().contains(source)) {
                if (i < mResultLists.size() - 1) {
                    mList.smoothScrollToPosition(i + 1);
                } else {
                    mList.smoothScrollToPosition(i);
                }

                ToastUtils.showShortToastText(mContext, getContext().getString(R.string.aim_position));
                return;
            }
        }
        ToastUtils.showShortToastText(mContext, getContext().getString(R.string.may_in_running));
    }


    private void dingyue() {
        // The subscription fetch is started from a pool thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                mRunning_dingyue = true;
                // The flag is forced off after 3 seconds even if the fetch has not answered, so a
                // slow fetch cannot keep isRunning() true and block paging.
                YjSearchView.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mRunning_dingyue = false;
                    }
                }, 3000);
                DingyueFetcher.getInstance(mContext).fetch(mWd_lists, mWd1, page, new DingyueFetcher.ResultCallback() {
                    @Override
                    public void onResult(ArrayList<YjSearchResultBean> result) {
                        if (mResultLists_dingyue == null) {
                            return;
                        }
                        if (result != null && result.size() > 0) {
                            // The first result becomes the collapsed header row (weight -1), and
                            // the rest are stored under its bottom text with the ya_1 string
                            // removed. For example, four results give one header row and three
                            // hidden rows.
                            YjSearchResultBean yjSearchResultBean = result.get(0);
                            yjSearchResultBean.setWeight(-1);
                            result.remove(yjSearchResultBean);
                            ArrayList<YjSearchResultBean> yjSearchResultBeans = new ArrayList<>(result);
                            // A source seen for the first time also queues its header row. A
                            // repeat source only replaces its stored results, so no second header
                            // appears.
                            if (dingyueFormate.get(yjSearchResultBean.getBottom().replace(mContext.getString(R.string.ya_1), "")) == null) {
                                dingyueFormate.put(yjSearchResultBean.getBottom().replace(mContext.getString(R.string.ya_1), ""), yjSearchResultBeans);
                                mResultLists_dingyue.add(yjSearchResultBean);
                            } else {
                                dingyueFormate.put(yjSearchResultBean.getBottom().replace(mContext.getString(R.string.ya_1), ""), yjSearchResultBeans);
                            }
                        }
                        // Called even for empty or null results so the DINGYUE merge still runs
                        // and clears the running flag.
                        watcher(SearchSource.DINGYUE);
                    }
                });

            }
        });

    }

    private void hotnews() {
        SearchEngine.getInstance().searchToutiao(mContext, mWd1_encode, "0", new SearchEngine.SearchResultCallback() {
            @Override
            public void onSearchResult(ArrayList<YjSearchResultBean> data_list) {
                if (mResultLists_hots == null) {
                    return;
                }
                mResultLists_hots.clear();
                // At most three items are kept: a list of 5 gives 3, and a list of 2 keeps 2.
                // Titles and introductions pass through matcherSearchTitle first.
                if (data_list.size() > 0) {
                    int max = data_list.size();
                    if (max > 2) {
                        max = 3;
                    }
                    for (int i = 0; i < max; i++) {
                        data_list.get(i).setTitle(matcherSearchTitle(data_list.get(i).getTitle()));
                        data_list.get(i).setIntroduction(matcherSearchTitle(data_list.get(i).getIntroduction()));
                        mResultLists_hots.add(data_list.get(i));
                    }
                }
                watcher(SearchSource.HOT);
            }
        });
        // The flag is also cleared after 5 seconds on its own, so a hot-news request that never
        // calls back does not block paging.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mRunning_hots = false;
            }
        }, 5000);
    }


    private void weixin() {
        SearchEngine.getInstance().searchWeixin(mContext, mWd1, "1", new SearchEngine.SearchResultCallback() {
            @Override
            public void onSearchResult(ArrayList<YjSearchResultBean> data_list) {
                // Unlike hotnews(), this checks destoryed rather than a null buffer before
                // writing.
                if (destoryed)
                    return;
                mResultLists_weixin.clear();
                if (data_list.size() > 0) {
                    // Same three-item cap as hotnews().
                    int max = data_list.size();
                    if (max > 2) {
                        max = 3;
                    }
                    for (int i = 0; i < max; i++) {
                        data_list.get(i).setTitle(matcherSearchTitle(data_list.get(i).getTitle()));
                        data_list.get(i).setIntroduction(matcherSearchTitle(data_list.get(i).getIntroduction()));
                        mResultLists_weixin.add(data_list.get(i));
                    }
                }
                watcher(SearchSource.WEIXIN);
            }
        });
    }

    private void xsp() {
        // Skipped when the video strip preference is off (on by default) or the device is offline,
        // so no header is ever added in those cases.
        if (!SharedPrefs.getBoolean(SharedPrefs.KEY_XSP, true)) {
            return;
        }
        if (!DeviceUtils.isNetworkAvailable(mContext))
            return;
        SearchEngine.getInstance().searchBaiduVideo(mWd1, page_v + "", new SearchEngine.SearchResultCallback() {
            @Override
            public void onSearchResult(ArrayList<YjSearchResultBean> data_list) {
                if (destoryed)
                    return;
                // An empty video result adds no header, so mRcv_movie stays null and chooseItem()
                // uses no offset.
                if (data_list.size() > 0) {
                    mList.post(new Runnable() {
                        @Override
                        public void run() {
                            // Views must be built on the UI thread. Once mRcv_movie is set,
                            // chooseItem() subtracts one from its index for the header.
                            mRcv_movie = new RecyclerView(mContext);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
                            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);//设置为横向滑动
                            mRcv_movie.setLayoutManager(linearLayoutManager);
                            mVideoAdapter = new VideoAdapter(data_list, mContext, mWd1);
                            mRcv_movie.setAdapter(mVideoAdapter);
                            watcher(SearchSource.XSP);
                        }
                    });
                }
            }
        });
    }

    private void fast() {
        // Without a logged-in user the key parameter is sent empty.
        UserMsgBean userMsgBean = UserUtil.loadLoginUser();
        String mkey = "";
        if (userMsgBean != null) {
            mkey = userMsgBean.getMkey();
        }
        // The sign parameter is the MD5 of the MD5 of the raw query joined to the MD5 of a fixed
        // salt string, and t carries the current time in milliseconds.
        Request request = new Request.Builder().url(ApiUrls.getFastUrl() + mWd1_encode + "&sign=" +
                Md5Utils.md5(Md5Utils.md5(mWd1 + Md5Utils.md5("SIGN_SALT_PLACEHOLDER"))) + "&key=" + mkey + "&t=" + System.currentTimeMillis())
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A failed request still merges the buffer, which holds nothing new in that case.
                watcher(SearchSource.FAST);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) {
                    response.close();
                    return;
                }
                String msg = response.body().string();
                // An empty body calls no watcher, so nothing is merged for it.
                if (TextUtils.isEmpty(msg)) {
                } else {
                    YjSearchResultBean yjsearchBean = new YjSearchResultBean();
                    // The express-query row has no URL, so opening it passes an empty string to
                    // the callback.
                    yjsearchBean.setTitle("<font color=\"#03A9F4\">【快递查询】</font><font color=\"#CD0000\">" + mWd1 + "</font>");
                    yjsearchBean.setUrl("");
                    yjsearchBean.setIntroduction(msg);
                    yjsearchBean.setIcon("");
                    yjsearchBean.setImgurl("");
                    yjsearchBean.setBottom(getContext().getString(com.example.modulewebExposed.R.string.yjmfwl));
                    mResultLists_fast.add(yjsearchBean);
                    watcher(SearchSource.FAST);
                }
                response.close();
            }
        });
    }


    private void music() {
        // Started only from engine callbacks on the first page, when the result page mentions
        // music.
        Request request = new Request.Builder().url(ApiUrls.searchMusicUrl() + mWd1_encode)
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchSource.MUSIC);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) {
                    response.close();
                    return;
                }
                String msg = response.body().string();
                if (TextUtils.isEmpty(msg)) {
                    Log.e("msg", "网络异常");
                } else {
                    // The body is read as a single JSON object; any missing field throws, the
                    // partly built row is not added, and the merge still runs.
                    try {
                        JSONObject datas = new JSONObject(msg);
                        YjSearchResultBean yjsearchBean = new YjSearchResultBean();
                        yjsearchBean.setTitle(getContext().getString(R.string.music_title) + matcherSearchTitle(datas.getString("song_name") + "-" + datas.getString("artist_name")));
                        yjsearchBean.setUrl(datas.getString("listen_file"));
                        yjsearchBean.setIntroduction("");
                        yjsearchBean.setIcon(datas.getString("album_logo"));
                        yjsearchBean.setImgurl(datas.getString("artist_logo"));
                        yjsearchBean.setBottom(datas.getString("bottom"));
                        mResultLists_music.add(yjsearchBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    watcher(SearchSource.MUSIC);
                }
                response.close();
            }
        });
    }


    private void yujianapi() {
        // Results from this API feed both the list and the duplicate filter used when engine
        // results arrive.
        Request request = new Request.Builder().url(ApiUrls.searchUrl() + mWd1_encode)
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchSource.VELLANEX);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) {
                    response.close();
                    return;
                }
                String msg = response.body().string();
                // A body without the substring "success" is treated as a failure, and no watcher
                // call follows.
                if (TextUtils.isEmpty(msg) || !msg.contains("success")) {
                    Log.e("msg", "网络异常");
                } else {
                    YjSearchResultBean yjsearchBean = null;
                    try {
                        JSONObject datas = new JSONObject(msg);
                        JSONArray contents = datas.getJSONArray("result");
                        // Each entry in the result array becomes one row; a missing field stops
                        // the loop and keeps the rows parsed so far.
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject key = contents.getJSONObject(i);
                            yjsearchBean = new YjSearchResultBean();
                            yjsearchBean.setTitle(matcherSearchTitle(key.getString("title")));
                            yjsearchBean.setUrl(key.getString("url"));
                            yjsearchBean.setIntroduction(matcherSearchTitle(key.getString("introduction")));
                            yjsearchBean.setIcon(key.getString("icon"));
                            yjsearchBean.setImgurl(key.getString("imgurl"));
                            yjsearchBean.setBottom(key.getString("bottom"));
                            mResultLists_vellanex.add(yjsearchBean);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    watcher(SearchSource.VELLANEX);
                }
                response.close();
            }
        });
    }

    public void searchEngine() {
        // Progress goes to 50 on the UI thread when an engine round starts.
        post(new Runnable() {
            @Override
            public void run() {
                mCb.onItemChanged(50);
            }
        });
        // Engine choice: after more than two empty rounds, Sogou; otherwise Google when online and
        // not marked blocked; otherwise Baidu. A subscription fetch for the current page starts
        // every round.
        if (baiduempty > 2) {
            mRunning_baidu = false;
            sougou();
        } else if (DeviceUtils.isNetworkAvailable(mContext) && !BrowserSettings.getInstance().isGoogleBlocked()) {
            google();
        } else {
            baidu();
        }
        dingyue();
    }

    /**
     * Plain substring test, so a block entry also matches inside a longer host or path.
     */
    public boolean chargeInBlock(String url) {
        if (mBlockList == null) return false;
        for (int i = 0; i < mBlockList.length; i++) {
            if (url.contains(mBlockList[i])) return true;
        }
        return false;
    }

    public void app() {
        // The app request is a form POST of the raw query, with a referer built from the encoded
        // query.
        mRunning_app = true;
        RequestBody requestBody;
        requestBody = new FormBody.Builder()
                .add("q", mWd1)
                .build();
        String referer = String.format("https://m.pp.cn/search.html?ch=search_bz&ch_src=pp&key=%s&download=1&cfg=", mWd1_encode);
        Request request = new Request.Builder().url("https://server-m.pp.cn/StoreSearchController/search?ch=search_bz&ch_src=pp&uc_param_str=frvecpeimemintnidnut").removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .addHeader("referer", referer).post(requestBody)
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchSource.APP);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) {
                    response.close();
                    return;
                }
                String msg = response.body().string();
                if (TextUtils.isEmpty(msg)) {
                    Log.e("msg", "网络异常");
                } else {
                    YjSearchResultBean yjsearchBean = null;
                    try {
                        JSONObject datas = new JSONObject(msg);
                        JSONObject datas2 = new JSONObject(datas.getString("data"));
                        JSONArray contents = datas2.getJSONArray("content");
                        // Only the first app whose name contains the query is kept, and the loop
                        // stops there, so this source adds at most one row.
                        for (int i = 0; i < contents.length(); i++) {
                            JSONObject key = contents.getJSONObject(i);
                            String name = key.getString("name");
                            if (name.contains(mWd1)) {
                                yjsearchBean = new YjSearchResultBean();
                                yjsearchBean.setTitle(getContext().getString(R.string.app_search) + matcherSearchTitle(key.getString("name")));
                                yjsearchBean.setUrl(key.getString("downloadUrl"));
                                yjsearchBean.setIntroduction(key.getString("appDesc"));
                                yjsearchBean.setIcon(key.getString("iconUrl"));
                                String split = ".png";
                                if (key.getString("screenshots").contains(".jpg")) {
                                    split = ".jpg";
                                } else if (key.getString("screenshots").contains(".jpeg")) {
                                    split = ".jpeg";
                                }
                                String[] s = key.getString("screenshots").split(split);
                                yjsearchBean.setImgurl(s[0].replace("!/", "") + split);
                                yjsearchBean.setBottom("PP助手");
                                mResultLists_app.add(yjsearchBean);
                                break;
                            }

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Runs even when no app matched, so the APP flag is always cleared after a
                    // response with a body.
                    watcher(SearchSource.APP);
                }
                response.close();
            }
        });
    }


    public void video() {
        // Offline devices skip the lookup entirely, and mRunning_video is not touched.
        if (DeviceUtils.isNetworkAvailable(mContext)) {
            SearchManager.getInstance().searchSeries(new SearchManager.ListCallback() {
                @Override
                public void onResult(ArrayList<MsgBean> res) {
                    if (destoryed) {
                        return;
                    }
                    if (res != null && res.size() > 0) {
                        MsgBean msgBean = res.get(0);
                        YjSearchResultBean yjsearchBean = new YjSearchResultBean();
                        yjsearchBean.setTitle(getContext().getString(R.string.video_search) + msgBean.getTitle());
                        // The row opens the first episode's URL, or an empty string when the
                        // series has no episodes.
                        yjsearchBean.setUrl(msgBean.getSeries() == null || msgBean.getSeries().size() <= 0 ? "" : msgBean.getSeries().get(0).getUrl());
                        yjsearchBean.setBottom(getContext().getString(com.example.modulewebExposed.R.string.iqy));
                        yjsearchBean.setIntroduction(msgBean.getIntroduction() + "\n" + msgBean.getListtag() + "\n" + msgBean.getEpisode());
                        yjsearchBean.setImgurl(msgBean.getImgurl());
                        yjsearchBean.setDirectUrl("");
                        // the title's Douban score, when found, is shown below it
                        SearchManager.getInstance().fetchDoubanScore(new SearchManager.ScoreCallback() {
                            @Override
                            public void onResult(YjSearchResultBean score) {
                                if (score != null) {
                                    yjsearchBean.setBottom(score.getBottom());
                                }
                                // The row is added only after the score lookup answers, so the
                                // video row appears later than the series result.
                                mResultLists_video.add(yjsearchBean);
                                watcher(SearchSource.VIDEO);
                            }
                        }, msgBean.getTitle());
                    } else {
                        watcher(SearchSource.VIDEO);
                    }
                }
            }, mWd1);
        }
    }


    public void sougou() {
        // Sogou takes over the engine role, so the engine flag is dropped and the Sogou flag now
        // gates paging.
        mRunning_baidu = false;
        mRunning_sogou = true;
        // Sogou pages are requested as page + 1, so the first page (page 0) asks for p=1.
        Request request = new Request.Builder().url("https://m.sogou.com/web/search/ajax_query.jsp?keyword=" + mWd1_encode + "&p=" + (page + 1) + "&s_from=pagenext&showextquery=1").removeHeader("User-Agent").addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/69.0.3947.100 Safari/537.36")
                .build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchSource.SOUGOU);
                // Weixin and hot-news searches start only on the first page, including after a
                // failure.
                if (page == 0) {
                    weixin();
                    hotnews();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) {
                    response.close();
                    return;
                }
                String msg = response.body().string();
                if (TextUtils.isEmpty(msg)) {
                    Log.e("msg", "网络异常");
                    // An empty body clears the buffer, so watchersys() sees it as empty and adds
                    // the bottom marker.
                    mResultLists_sogou.clear();
                    watcher(SearchSource.SOUGOU);
                    if (page == 0) {
                        weixin();
                        hotnews();
                    }
                } else {
                    org.jsoup.nodes.Document doc = Jsoup.parse(msg);
                    // Each .vrResult block is one result; the real target is taken from the link's
                    // url= parameter and URL-decoded.
                    Elements items = doc.select(".vrResult");
                    YjSearchResultBean yjsearchBean = null;
                    mResultLists_sogou.clear();
                    for (int i = 0; i < items.size(); i++) {
                        yjsearchBean = new YjSearchResultBean();
                        try {
                            String url = items.get(i).select(".resultLink").get(0).attr("href");

                            String[] splits = url.split("&");
                            for (int j = 0; j < splits.length; j++) {
                                if (splits[j].startsWith("url=")) {
                                    yjsearchBean.setUrl(URLDecoder.decode(splits[j].replace("url=", ""), "utf-8"));
                                }
                            }
                            // Rows whose link has no url= parameter are skipped.
                            if (TextUtils.isEmpty(yjsearchBean.getUrl()))
                                continue;
                            yjsearchBean.setTitle(matcherSearchTitle(items.get(i).select(".resultLink").get(0).text()));

                            try {
                                yjsearchBean.setIntroduction(matcherSearchTitle(items.get(i).select(".clamp3").text()));
                            } catch (Exception e) {
                            }
                            try {
                                String imgurl = items.get(i).select("img").attr("src");
                                if (!TextUtils.isEmpty(imgurl)) {
                                    // Protocol-relative image links such as "//img/x.png" get
                                    // "http:" in front.
                                    if (!imgurl.startsWith("http")) {
                                        imgurl = "http:" + imgurl;
                                    }
                                    yjsearchBean.setImgurl(imgurl);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                yjsearchBean.setBottom(items.get(i).select(".citeurl").text());
                            } catch (Exception e) {
                            }
                            try {
                                // The icon is guessed as /favicon.ico on the result's origin.
                                yjsearchBean.setIcon(UrlUtils.getOrigin(yjsearchBean.getUrl()) + "/favicon.ico");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            mResultLists_sogou.add(yjsearchBean);
                        } catch (Exception e) {
                        }
                    }
                    // The merge runs before progress is set to 100 and before the first-page extra
                    // searches start.
                    watcher(SearchSource.SOUGOU);
                    post(new Runnable() {
                        @Override
                        public void run() {
                            mCb.onItemChanged(100);
                        }
                    });
                    if (page == 0) {
                        weixin();
                        hotnews();
                    }

                }
                response.close();
            }
        });
    }

    public boolean isContainNumber(String company) {
        // Only ASCII digits 0-9 count.
        Pattern p = Pattern.compile("[0-9]");
        Matcher m = p.matcher(company);
        return m.find();
    }

    public void baidu() {
        // The pn parameter is page followed by "0", that is page × 10: page 2 sends pn=20 and page
        // 0 sends pn=00.
        mRunning_baidu = true;
        StringBuilder sb = new StringBuilder("https://m.baidu.com/s?&wd=").append(mWd1_encode).append("&pn=").append(page).append("0");
        // The configured browser user agent is used with an app suffix added; if none is set, a
        // fixed mobile user agent is sent instead.
        Request request = new Request.Builder().removeHeader("User-Agent").addHeader("User-Agent",
                TextUtils.isEmpty(BrowserSettings.getInstance().getUserAgent()) ? "Mozilla/5.0 (Linux; Android 8.0; MI 6 Build/OPR1.170623.027; wv) AppleWebKit/537.36 (KHTML, like Gecko) Version/4.0 Chrome/48.0.2564.116 Mobile Safari/537.36 T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)" : BrowserSettings.getInstance().getUserAgent() + " T7/10.3 SearchCraft/2.6.3 (Baidu; P1 8.0.0)")
                .url(sb.toString()).build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchSource.BAIDU);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) {
                    response.close();
                    return;
                }
                String msg = response.body().string();
                // An empty body, or a page containing the verification text 百度验证, is not parsed,
                // but the merge and the first-page extras below still run.
                if (TextUtils.isEmpty(msg) || msg.contains("百度验证")) {
                } else {
                    // Keywords in the page trigger extra sources on the first page: 歌曲 (song)
                    // starts music(), 观看 (watch) starts video(). 快递 (express) starts fast() only
                    // for a query with no Chinese characters and at least one digit, such as a
                    // tracking number.
                    if (msg.contains("歌曲") && page == 0) {
                        music();
                    } else if (msg.contains("快递")) {
                        if (page == 0 && !AppUtils.containsChinese(mWd1)) {
                            if (isContainNumber(mWd1)) {
                                fast();
                            }
                        }
                    }
                    if (msg.contains("观看")) {
                        if (page == 0) {
                            video();
                        }
                    }
                    // Each .result block has a data-log JSON attribute whose "mu" field is the
                    // target URL; blocked URLs are skipped.
                    org.jsoup.nodes.Document doc = Jsoup.parse(msg);
                    Elements items = doc.select(".result");
                    YjSearchResultBean yjsearchBean = null;
                    mResultLists_baidu.clear();
                    for (int i = 0; i < items.size(); i++) {
                        yjsearchBean = new YjSearchResultBean();
                        try {
                            JSONObject object = new JSONObject(items.get(i).attr("data-log"));
                            yjsearchBean.setUrl(object.getString("mu"));
                            if (chargeInBlock(yjsearchBean.getUrl()))
                                continue;
                            yjsearchBean.setTitle(matcherSearchTitle(items.get(i).select(".c-title-text").get(0).text()));

                            // The snippet comes from .c-line-clamp3 when present, otherwise from
                            // the block's section text.
                            if (TextUtils.isEmpty(items.get(i).select(".c-line-clamp3").text())) {
                                yjsearchBean.setIntroduction(matcherSearchTitle(items.get(i).select("section").text()));
                            } else {
                                yjsearchBean.setIntroduction(matcherSearchTitle(items.get(i).select(".c-line-clamp3").text()));
                            }
                            // The bottom line is the host name plus " > " and the first
                            // single-text label. If the label is missing, only the host is kept.
                            String bottom = "";
                            try {
                                bottom = UrlUtils.getHostName(yjsearchBean.getUrl());
                                bottom = bottom + " > " + items.get(i).select(".c-flexbox .single-text").get(0).text();
                            } catch (Exception e) {
                            }
                            yjsearchBean.setBottom(bottom);

                            try {
                                yjsearchBean.setImgurl(items.get(i).select("img").attr("src"));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                yjsearchBean.setIcon(UrlUtils.getOrigin(yjsearchBean.getUrl()) + "/favicon.ico");
                            } catch (Exception e) {
                            }
                            // Weight 200 marks engine rows so scrollToSearch() can find them.
                            yjsearchBean.setWeight(200);
                            if (!TextUtils.isEmpty(yjsearchBean.getUrl()))
                                mResultLists_baidu.add(yjsearchBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // Merged even when nothing was parsed. An empty buffer then makes watchersys()
                // count another empty round and retry.
                watcher(SearchSource.BAIDU);
                response.close();
                YjSearchView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        mCb.onItemChanged(100);
                    }
                });
                if (page == 0) {
                    weixin();
                    hotnews();
                }
            }
        });
    }


    public void google() {
        mRunning_baidu = true;
        // Same offset rule as Baidu: start is page followed by "0", so page 3 sends start=30.
        StringBuilder sb = new StringBuilder("https://www.google.com/search?q=").append(mWd1_encode).append("&start=").append(page).append("0");
        Request request = new Request.Builder().removeHeader("User-Agent")
                .addHeader("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/96.0.4664.110 Safari/537.36")
                .url(sb.toString()).build();
        if (mOkHttpClient == null) {
            return;
        }
        Call call = mOkHttpClient.newCall(request);
        call.enqueue(new Callback() {

            @Override
            public void onFailure(Call call, IOException e) {
                watcher(SearchSource.BAIDU);
                // A network failure marks Google as blocked, so the next searchEngine() round goes
                // to Baidu.
                BrowserSettings.getInstance().setGoogleBlocked(true);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (destoryed) {
                    response.close();
                    return;
                }
                String msg = response.body().string();
                if (TextUtils.isEmpty(msg)) {
                } else {
                    // Plain English keywords trigger music and video lookups on the first page,
                    // unlike the Chinese keywords used for Baidu.
                    if (msg.contains("music") && page == 0) {
                        music();
                    }
                    if (msg.contains("video") && page == 0) {
                        video();
                    }
                    org.jsoup.nodes.Document doc = Jsoup.parse(msg);
                    // Every link with "http" in its href is a candidate; a page with none marks
                    // Google as blocked for later rounds.
                    Elements items = doc.select("a[href*=http]");
                    if (items == null || items.size() == 0) {
                        BrowserSettings.getInstance().setGoogleBlocked(true);
                    }
                    YjSearchResultBean yjsearchBean = null;
                    mResultLists_baidu.clear();
                    for (int i = 0; i < items.size(); i++) {
                        yjsearchBean = new YjSearchResultBean();
                        try {
                            Element item = items.get(i);
                            String url = item.attr("href");

                            if (TextUtils.isEmpty(url))
                                continue;
                            yjsearchBean.setUrl(url);
                            if (chargeInBlock(yjsearchBean.getUrl()))
                                continue;

                            // Only links with an h3 heading become results. The continue in
                            // finally skips any link whose title stayed empty, including when
                            // get(0) throws.
                            try {
                                Elements elements = item.getElementsByTag("h3");
                                if (elements != null) {
                                    String text = elements.get(0).text();
                                    yjsearchBean.setTitle(matcherSearchTitle(text));
                                }

                            } catch (Exception e) {

                            } finally {
                                if (TextUtils.isEmpty(yjsearchBean.getTitle()))
                                    continue;
                            }
                            try {
                                // The snippet is the text of the first child of the link's
                                // grandparent; if that structure is missing, the row keeps no
                                // introduction.
                                Element elementstwo = item.parent().parent().child(0);
                                if (elementstwo != null) {
                                    String text2 = elementstwo.text();
                                    yjsearchBean.setIntroduction(
                                            matcherSearchTitle(text2)
                                    );
                                }
                            } catch (Exception e) {

                            }
                            try {
                                String bottom = UrlUtils.getHostName(yjsearchBean.getUrl());
                                yjsearchBean.setBottom(bottom);

                            } catch (Exception e) {
                            }

                            try {
                                yjsearchBean.setIcon(UrlUtils.getOrigin(yjsearchBean.getUrl()) + "/favicon.ico");
                            } catch (Exception e) {
                            }
                            // Same weight 200 marker as the Baidu parser.
                            yjsearchBean.setWeight(200);
                            if (!TextUtils.isEmpty(yjsearchBean.getUrl()))
                                mResultLists_baidu.add(yjsearchBean);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                // The result goes through the BAIDU case because both engines share
                // mResultLists_baidu and mRunning_baidu.
                watcher(SearchSource.BAIDU);
                response.close();
                YjSearchView.this.post(new Runnable() {
                    @Override
                    public void run() {
                        mCb.onItemChanged(100);
                    }
                });
                // As in the other engines, the weixin and hot-news searches start only on the
                // first page.
                if (page == 0) {
                    weixin();
                    hotnews();
                }
            }
        });
    }

}
