/*
 * Hosts several search result pages (web, tiku, video, an optional res page, hot news and
 * pictures) in a ViewPager with a tab strip, plus a row of subscription chips that shows only on
 * the first page. search() splits an optional "#target" suffix off the word, decodes and
 * re-encodes it on a pool thread, then after a short delay searches the target page and selects
 * its tab. Selecting a page by swipe or tab click searches that page again with the stored words.
 * mCurrentView is the page that scroll, reload, back and voice commands go to. EventBus events
 * slide the panel up or down, and restore/recovery save and rebuild every page's results through
 * SaveYjSearchBean.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.DingyueBean;
import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.jsbridge.DingyueLoader;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.geek.thread.GeekThreadPools;
import com.google.android.flexbox.FlexDirection;
import com.google.android.flexbox.FlexboxLayout;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.YjsearchEvent;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.SearchSuggest;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.moduletheme.ThemeLayouts;
import com.norvanex.moduletheme.beans.ItemTabPager;
import com.norvanex.moduletheme.views.TabsView;
import com.norvanex.modulewebbase.R;
import com.norvanex.modulewebbase.adapters.TabPagerAdapter;
import com.norvanex.modulewebbase.utils.SearchEngines;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MutiYjSearchView extends LinearLayout  {

    /**
     * First pager page; the subscription chips scroll it, it takes any search whose target is not
     * named, and recovery makes it the current view.
     */
    private YjSearchView mHomeView;
    /**
     * Page that forwarded actions reach; set in onPageSelected, in the delayed search dispatch and
     * in recovery, and null until one of these runs. scrollPageTop, scroll, reload and voiceCtrol
     * skip the call while it is null.
     */
    private YjSearchBaseView mCurrentView;
    private YjSearchTikuView mTikuView;
    private YjSearchVideoView mVideoView;
    private YjSearchHotNewView mHotView;
    private YjSearchPicView mPicView;
    /**
     * Stays null when any of the three restriction checks in ininData holds; the hot and pic tabs
     * then sit one index lower.
     */
    private YjSearchResView mResView;
    private TabsView mTablayout;
    private ViewPager mTabPager;
    private View mView;
    /**
     * Colour last resolved by setBg.
     */
    private int mBg;
    /**
     * Decoded search word handed to each page's search, kept so a page selected later can repeat
     * the search.
     */
    public String mWd1;
    /**
     * Last position requested through setTabPosition.
     */
    private int cutTabPisiton;
    private TabPagerAdapter mTabAdapter;
    /**
     * Shared with mTabAdapter and the tab strip; list order is tab order and pager order, and
     * getCurrentView indexes it by pager position.
     */
    private List<ItemTabPager> mTabList = new ArrayList<>();
    private View mLl_root, mTv_dingyue;
    /**
     * UTF-8 URL-encoded form of mWd1, passed alongside it to every search.
     */
    private String mWd1_encode;
    private FlexboxLayout mFlexboxLayout;
    /**
     * Base height of the panel used by toobarAnim; -1 at start and reset to 0 on each page change,
     * so the next close measures it again.
     */
    private int mViewpagerHeight = -1;
    private YjSearchAdapter.ItemActionCallback mCb;
    /**
     * Translation animator currently in use; a running one is cancelled before a new one starts.
     */
    private ObjectAnimator animtor;

    /**
     * Only this constructor stores an item callback; it is set before ininView so every page built
     * there receives it. The two attribute-based constructors leave mCb null.
     */
    public MutiYjSearchView(Context context, YjSearchAdapter.ItemActionCallback callback) {
        super(context);
        mCb = callback;
        ininView();
    }

    public MutiYjSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ininView();
    }

    public MutiYjSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ininView();
    }

    /**
     * A pos of -1 means the pager's current item. A pos outside mTabList throws from List.get, and
     * a page view that is not a YjSearchBaseView gives null.
     */
    public YjSearchBaseView getCurrentView(int pos) {
        if (pos == -1) {
            pos = mTabPager.getCurrentItem();
        }
        View view = mTabList.get(pos).getView();
        if (view instanceof YjSearchBaseView) {
            return (YjSearchBaseView) view;
        }
        return null;
    }


    /**
     * Targets the page the pager currently shows, which may differ from mCurrentView before any
     * page change or search.
     */
    public void chooseItem(String tab) {
        YjSearchBaseView view = getCurrentView(-1);
        if (view != null) {
            view.chooseItem(tab);
        }
    }


    public void voiceCtrol(String jsonchina) {
        if (mCurrentView != null) {
            mCurrentView.voiceCtrol(jsonchina);
        }
    }

    //direct==0 open，==1 close
    public void toobarAnim(int direct) {
        if (animtor != null && animtor.isRunning()) {
            animtor.cancel();
        }
        // Opening slides the panel from one root height above its place back to 0; when it ends,
        // the height drops back to the base height plus 55dp if touch-hide-bottom is on. Example:
        // base 1200 px, 55dp at density 3 = 165 px, so height becomes 1365.
        if (direct == 0) {
            mLl_root.setVisibility(VISIBLE);
            animtor = ObjectAnimator.ofFloat(this, "translationY", -mLl_root.getHeight(), 0);

            animtor.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
                    layoutParams.height = mViewpagerHeight + (BrowserSettings.getInstance().isTouchHideBottom() ? DisplayUtils.dp2px(55f) : 0);
                    setLayoutParams(layoutParams);
                    super.onAnimationEnd(animation);
                }
            });
        } else if (direct == 1) {
            // Closing measures the base height only when it is unset or was reset by a page
            // change, then grows the panel by the root's height before sliding it up by that
            // height, so the pager still fills the space. Example: 1200 + root 150 + 0 = 1350,
            // translated from 0 to -150.
            if (mViewpagerHeight <= 0) {
                mViewpagerHeight = getMeasuredHeight();
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            layoutParams.height = mViewpagerHeight + mLl_root.getMeasuredHeight() + (BrowserSettings.getInstance().isTouchHideBottom() ? DisplayUtils.dp2px(55f) : 0);
            setLayoutParams(layoutParams);
            animtor = ObjectAnimator.ofFloat(this, "translationY", 0, -mLl_root.getHeight());
        }
        animtor.start();
    }

    /**
     * Order matters: the adapter must exist before ininData, because each page builder calls
     * notifyDataSetChanged, and setBg runs last so it reaches the pages already built. The layout
     * comes from the theme and is inflated into this view.
     */
    private void ininView() {
        EventBus.getDefault().register(this);
        mView = View.inflate(getContext(), ThemeLayouts.getInstance().getSearchLayout(), this);
        mLl_root = mView.findViewById(R.id.mll_root);
        mTv_dingyue = findViewById(R.id.tv_dingyue);
        mTv_dingyue.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLauncher.openSubscription(getContext());
            }
        });
        // Settings button: the dialog text depends on the current NO_VIDEO value (default true),
        // and confirming stores its negation.
        findViewById(R.id.iv_settle).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                boolean noVideo = SharedPrefs.getBoolean(SharedPrefs.NO_VIDEO, true);
                MessageDialog.show((AppCompatActivity) getContext(), com.example.modulewebExposed.R.string.tip,
                        noVideo ? com.example.modulewebExposed.R.string.no_video_tip
                                : com.example.modulewebExposed.R.string.no_video_tip2)
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                SharedPrefs.putBoolean(SharedPrefs.NO_VIDEO, !noVideo);
                                return false;
                            }
                        });
            }
        });

        initDingyueList();

        mTablayout = (TabsView) mView.findViewById(R.id.tablayout);
        mTabPager = (ViewPager) mView.findViewById(R.id.viewpager);
        // Runs for swipes, tab clicks and programmatic setCurrentItem alike, so each page change
        // repeats the last search on the new page.
        mTabPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Forces the next close animation to measure the new page's height instead of
                // reusing the old one.
                mViewpagerHeight = 0;
                YjSearchBaseView currentView = getCurrentView(position);
                if (currentView != null) {
                    // The tiku page is searched after a 300 ms delay; the other pages are searched
                    // at once.
                    if (currentView instanceof YjSearchTikuView) {
                        currentView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                currentView.search(mWd1, mWd1_encode);
                            }
                        }, 300);
                    } else {
                        currentView.search(mWd1, mWd1_encode);
                    }
                }
                // Subscription chips and the subscription link belong only to the web page at
                // position 0.
                if (position == 0){
                    mFlexboxLayout.setVisibility(VISIBLE);
                    mTv_dingyue.setVisibility(VISIBLE);
                }else{
                    mFlexboxLayout.setVisibility(GONE);
                    mTv_dingyue.setVisibility(GONE);
                }
                // Casts without checking, unlike getCurrentView above; every page built in
                // ininData is a YjSearchBaseView subtype.
                mCurrentView = (YjSearchBaseView) mTabList.get(position).view;
                mTablayout.setCurrentTab(position, true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        mTablayout.setOnTabsItemClickListener(new TabsView.OnTabsItemClickListener() {
            @Override
            public void onClick(View itemView, int position) {
                setTabPosition(position);
            }
        });

        // The adapter wraps the same list object, so pages added later appear once
        // notifyDataSetChanged is called.
        mTabAdapter = new TabPagerAdapter(mTabList);
        mTabPager.setAdapter(mTabAdapter);
        ininData();

        // setBg overwrites its argument, so the 0 here has no effect.
        int bg = 0;
        setBg(bg);
    }

    /**
     * Subscriptions load asynchronously; the chip building is posted to the flexbox so it runs on
     * the UI thread. Each result becomes a chip that scrolls the web page to that title, and one
     * last chip scrolls it to its search section, so an empty result still yields that single
     * chip. Padding and margins are raw pixels, not dp.
     */
    private void initDingyueList() {
        mFlexboxLayout = findViewById(com.example.modulewebExposed.R.id.flexbox_layout);
        mFlexboxLayout.setFlexDirection(FlexDirection.ROW);
        DingyueLoader.getInstance(getContext()).loadDingyue(new SearchEngine.DingyueCallback() {
            @Override
            public void onDingyueResult(ArrayList<DingyueBean> res) {
                mFlexboxLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        for (DingyueBean it : res) {
                            TextView textView = new TextView(getContext());
                            textView.setText(it.getTitle());
                            textView.setGravity(Gravity.CENTER);
                            textView.setPadding(30, 8, 30, 8);
                            textView.setMaxEms(6);
                            textView.setLines(1);
                            FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            layoutParams.setMargins(10, 10, 10, 10);
                            textView.setBackgroundResource(R.drawable.text);
                            textView.setTextColor(getResources().getColor(R.color.left_fonts_color));
                            textView.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    String title = it.getTitle();
                                    mHomeView.scrollToDingyue(title);
                                }
                            });
                            mFlexboxLayout.addView(textView, layoutParams);
                        }
                        TextView textView = new TextView(getContext());
                        textView.setText(R.string.filetype_5);
                        textView.setGravity(Gravity.CENTER);
                        textView.setPadding(30, 8, 30, 8);
                        textView.setMaxEms(6);
                        textView.setLines(1);
                        FlexboxLayout.LayoutParams layoutParams = new FlexboxLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.setMargins(10, 10, 10, 10);
                        textView.setBackgroundResource(R.drawable.text);
                        textView.setTextColor(getResources().getColor(R.color.left_fonts_color));
                        textView.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                mHomeView.scrollToSearch();
                            }
                        });
                        mFlexboxLayout.addView(textView, layoutParams);
                    }
                });

            }
        }, false);
    }

    /**
     * Delivered on the main thread while registered; pause unregisters, so events sent while
     * paused are missed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onaddTabEvent(YjsearchEvent event) {
        toobarAnim(event.getDirect());
    }

    /**
     * Call order fixes tab indices: web 0, tiku 1, video 2, res 3 only when none of the channel,
     * region and market checks holds, then hot and pic. The hard-coded indices in search depend on
     * this order. The tab strip gets the list only after all pages are added.
     */
    private void ininData() {
        ininWeb();
        ininQue();
        ininVideo();
        if (!DeviceUtils.isChannelRestricted(getContext())
                && !DeviceUtils.isRegionRestricted(getContext())
                && !DeviceUtils.isMarketRestricted(getContext()))
            ininRes();
        ininHot();
        ininPic();
        mTablayout.setTabs(mTabList);
    }

    /**
     * setCurrentItem fires onPageSelected only when the page actually changes, and that listener
     * runs the search and syncs the tab strip.
     */
    public void setTabPosition(int position) {
        cutTabPisiton = position;
        mTabPager.setCurrentItem(cutTabPisiton);
        mTabPager.setVerticalScrollbarPosition(cutTabPisiton);
    }

    private void ininQue() {
        mTikuView = new YjSearchTikuView(getContext(), mCb);
        mTabList.add(new ItemTabPager(mTikuView, getContext().getString(R.string.search_tiku)));
        mTabAdapter.notifyDataSetChanged();
    }


    private void ininRes() {
        mResView = new com.example.modulewebExposed.views.YjSearchResView(getContext(), mCb);
        mTabList.add(new ItemTabPager(mResView, getContext().getString(R.string.network_disk)));
        mTabAdapter.notifyDataSetChanged();
    }


    private void ininWeb() {
        mHomeView = new YjSearchView(getContext(), mCb);
        mTabList.add(new ItemTabPager(mHomeView, getContext().getString(R.string.search_web)));
        mTabAdapter.notifyDataSetChanged();
    }

    private void ininVideo() {
        mVideoView = new YjSearchVideoView(getContext(), mCb);
        mTabList.add(new ItemTabPager(mVideoView, getContext().getString(R.string.search_video)));
        mTabAdapter.notifyDataSetChanged();
    }

    private void ininHot() {
        mHotView = new YjSearchHotNewView(getContext(), mCb);
        mTabList.add(new ItemTabPager(mHotView, getContext().getString(R.string.search_news)));
        mTabAdapter.notifyDataSetChanged();
    }

    private void ininPic() {
        mPicView = new YjSearchPicView(getContext(), mCb);
        mTabList.add(new ItemTabPager(mPicView, getContext().getString(R.string.search_pic)));
        mTabAdapter.notifyDataSetChanged();
    }

    /**
     * Unregistering stops toolbar events while paused; every page is cast and paused, so each list
     * entry must be a YjSearchBaseView.
     */
    public void pause() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        for (int i = 0; i < mTabList.size(); i++) {
            View mview = mTabList.get(i).getView();
            YjSearchBaseView view = (YjSearchBaseView) mview;
            view.pause();
        }
    }

    public void resume() {
        // The isRegistered guard matters because EventBus throws if the same subscriber registers
        // twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        for (int i = 0; i < mTabList.size(); i++) {
            View mview = mTabList.get(i).getView();
            YjSearchBaseView view = (YjSearchBaseView) mview;
            view.resume();
        }
    }

    /**
     * Splits on every '#' and keeps the first two parts. Example: "cat#video" gives word "cat" and
     * target "video"; "a#b#c" gives "a" and "b". For "abc#" split drops the trailing empty part,
     * so split[1] throws after wd is already "abc", and the target stays "home".
     */
    public void search(String wd) {
        String target = "home";
        // the word may carry the target tab after '#'
        if (wd.contains("#")) {
            try {
                String[] split = wd.split("#");
                wd = split[0];
                target = split[1];
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final String finalWd = wd;
        String finalTarget = target;
        // Everything below runs on a pool thread; UI work is posted back to this view. The
        // agreement dialog shows on every search while "searchxy" is true (its default), but the
        // search goes on whether or not it is answered. Agreeing clears the flag, and denying
        // opens the engine menu.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                SharedPrefs.init(getContext());
                boolean searchxy = SharedPrefs.getBoolean("searchxy", true);
                if (searchxy) {
                    post(new Runnable() {
                        @Override
                        public void run() {
                            MessageDialog.show((AppCompatActivity) getContext(),
                                            R.string.service_xy, R.string.usertip)
                                    .setCancelable(true)
                                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            SearchEngines.getInstance(getContext()).showEngineMenu(getContext(), null);
                                            return false;
                                        }
                                    }).setCancelButton(R.string.deny)
                                    .setOkButton(R.string.agree_this)
                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            SharedPrefs.putBoolean("searchxy", false);
                                            return false;
                                        }
                                    });
                        }
                    });
                }
                // If decoding fails (for example a malformed % escape), mWd1 stays the raw word.
                // The encoded form is built from the decoded word: "a%20b" decodes to "a b" and
                // encodes to "a+b", since URLEncoder writes spaces as '+'.
                mWd1 = finalWd;
                try {
                    mWd1 = URLDecoder.decode(mWd1, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                mWd1_encode = finalWd;
                try {
                    mWd1_encode = URLEncoder.encode(mWd1, "utf-8");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // After 200 ms on the UI thread, the named page is searched and selected; when the
                // pager actually moves, onPageSelected searches that page again. A "res" target
                // does nothing when the res page is absent. "home" and any unknown target go to
                // the web page.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCb.onLoadMore();
                        // tab order: web, tiku, video, [res], hot, pic
                        switch (finalTarget) {
                            case "res":
                                if (mResView != null) {
                                    mCurrentView = mResView;
                                    mResView.search(mWd1, mWd1_encode);
                                    mTabPager.setCurrentItem(3);
                                }
                                break;
                            case "video":
                                mCurrentView = mVideoView;
                                mVideoView.search(mWd1, mWd1_encode);
                                mTabPager.setCurrentItem(2);
                                break;
                            case "hot":
                                mCurrentView = mHotView;
                                mHotView.search(mWd1, mWd1_encode);
                                mTabPager.setCurrentItem(mResView != null ? 4 : 3);
                                break;
                            case "pic":
                                mCurrentView = mPicView;
                                mPicView.search(mWd1, mWd1_encode);
                                mTabPager.setCurrentItem(mResView != null ? 5 : 4);
                                break;
                            case "tiku":
                                mCurrentView = mTikuView;
                                mTikuView.search(mWd1, mWd1_encode);
                                mTabPager.setCurrentItem(1);
                                break;
                            default:
                                mCurrentView = mHomeView;
                                mHomeView.search(mWd1, mWd1_encode);
                                if (mTabPager.getCurrentItem() != 0) {
                                    mTabPager.setCurrentItem(0);
                                }
                                break;
                        }
                    }
                }, 200);
                // Suggestions for the decoded word reach every page through setWordList. The pool
                // thread then sleeps one second before onRefresh. Any exception, including a
                // decode failure that skips the sleep, is swallowed, and onRefresh still runs.
                try {
                    String word1 = URLDecoder.decode(finalWd, "utf-8");
                    if (SearchSuggest.getInstance() != null) {
                        SearchSuggest.getInstance().suggest(word1, new SearchSuggest.SuggestCallback() {
                            @Override
                            public void onResult(String[] res) {
                                setWordList(res);
                            }
                        });
                    }
                    Thread.sleep(1000);
                } catch (Exception e) {

                }

                mCb.onRefresh();
            }
        });

    }

    /**
     * Every page gets the same array; each entry is cast, so all must be YjSearchBaseView.
     */
    private void setWordList(String[] words) {
        for (int i = 0; i < mTabList.size(); i++) {
            View mview = mTabList.get(i).getView();
            YjSearchBaseView view = (YjSearchBaseView) mview;
            view.setWordList(words);
        }
    }

    /**
     * The bg argument is always overwritten. Night mode gives #202327 and level 0; otherwise theme 0
     * gives white and level 2, and any other theme gives #f5f5f5 and level 1.
     */
    public void setBg(int bg) {

        int e = 2;
        if (BaseApplication.getInstance().isNightMode()) {
            bg = Color.parseColor("#202327");
            e = 0;
        } else {
            if (BaseApplication.getInstance().getThemeType() == 0) {
                bg = Color.WHITE;
                e = 2;
            } else {
                bg = Color.parseColor("#f5f5f5");
                e = 1;
            }
        }
        this.mBg = bg;
        // The class check uses equals, so only a root that is exactly MimicryLayout, not a
        // subclass, gets the inner colour.
        findViewById(R.id.ll_bg).setBackgroundColor(Color.TRANSPARENT);
        if (mLl_root != null) {
            if (mLl_root.getClass().equals(MimicryLayout.class)) {
                ((MimicryLayout) mLl_root).setInnerColor(bg);
            }
        }
        // These four pages get the level only after they are initialised; tiku and res use a
        // no-argument setBg whenever they exist.
        if (mHomeView != null && !mHomeView.notInit()) {
            mHomeView.setBg(e);
        }
        if (mHotView != null && !mHotView.notInit()) {
            mHotView.setBg(e);
        }
        if (mVideoView != null && !mVideoView.notInit()) {
            mVideoView.setBg(e);
        }
        if (mPicView != null && !mPicView.notInit()) {
            mPicView.setBg(e);
        }


        if (mTikuView != null) {
            mTikuView.setBg();
        }
        if (mResView != null) {
            mResView.setBg();
        }
    }


    /**
     * Runs destory on a pool thread for each page, skipping null or uninitialised ones; tiku only
     * needs to be non-null.
     */
    public void onSave() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (mHomeView != null && !mHomeView.notInit()) {
                    mHomeView.destory();
                }
                if (mHotView != null && !mHotView.notInit()) {
                    mHotView.destory();
                }
                if (mVideoView != null && !mVideoView.notInit()) {
                    mVideoView.destory();
                }
                if (mPicView != null && !mPicView.notInit()) {
                    mPicView.destory();
                }
                if (mTikuView != null) {
                    mTikuView.destory();
                }
                if (mResView != null && !mResView.notInit()) {
                    mResView.destory();
                }
            }
        });

    }

    /**
     * Any page other than the first counts as able to go back, because goback falls back to page
     * 0; on page 0 the answer comes from mCurrentView.
     */
    public boolean canGoBack() {
        if (mTabPager.getCurrentItem() != 0) return true;
        return mCurrentView.canGoBack();
    }


    /**
     * Rebuilds pages from JSON made by restore. Items with empty result lists are skipped, and
     * items are routed by type, so their order is irrelevant. Any type not matched, and any res
     * item without a res page, is ignored. An exception from parsing, encoding or a page stops the
     * remaining items, but the delayed onRefresh and the reset of mCurrentView to the web page
     * still happen.
     */
    public void recovery(String json) {
        try {
            SaveYjSearchBean saveYjSearchBean = new Gson().fromJson(json, SaveYjSearchBean.class);
            ArrayList<SaveYjSearchBean.SaveYjSearchBeanItem> items = saveYjSearchBean.getItems();
            mWd1 = saveYjSearchBean.getKeyword();
            try {
                mWd1_encode = URLEncoder.encode(mWd1, "utf-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            setWordList(saveYjSearchBean.getSplit());
            for (SaveYjSearchBean.SaveYjSearchBeanItem item : items) {
                if (item.getResultLists().size() == 0) continue;
                if (item.getType() == SaveYjSearchBean.TYPE.WEB) {
                    mHomeView.recovery(saveYjSearchBean.getKeyword(), item);
                } else if (item.getType() == SaveYjSearchBean.TYPE.HOT) {
                    mHotView.recovery(saveYjSearchBean.getKeyword(), item);
                } else if (item.getType() == SaveYjSearchBean.TYPE.VIDEO) {
                    mVideoView.recovery(saveYjSearchBean.getKeyword(), item);
                } else if (item.getType() == SaveYjSearchBean.TYPE.TIKI) {
                    mTikuView.recovery(saveYjSearchBean.getKeyword(), item);
                } else if (item.getType() == SaveYjSearchBean.TYPE.PIC) {
                    mPicView.recovery(saveYjSearchBean.getKeyword(), item);
                } else {
                    if (mResView != null) {
                        mResView.recovery(saveYjSearchBean.getKeyword(), item);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        postDelayed(new Runnable() {
            @Override
            public void run() {
                mCb.onRefresh();
            }
        }, 1000);
        mCurrentView = mHomeView;
    }


    /**
     * Collects the keyword, the web page's word list and one item per page. The res item is added
     * only when that page exists, and recovery matches items by type, not position.
     */
    public SaveYjSearchBean restore() {
        SaveYjSearchBean save = new SaveYjSearchBean();
        save.setKeyword(mWd1);
        save.setSplit(mHomeView.getWd_lists());
        SaveYjSearchBean.SaveYjSearchBeanItem webs = mHomeView.restore();
        SaveYjSearchBean.SaveYjSearchBeanItem videos = mVideoView.restore();
        SaveYjSearchBean.SaveYjSearchBeanItem hots = mHotView.restore();
        SaveYjSearchBean.SaveYjSearchBeanItem pics = mPicView.restore();
        SaveYjSearchBean.SaveYjSearchBeanItem tiki = mTikuView.restore();
        ArrayList<SaveYjSearchBean.SaveYjSearchBeanItem> items = new ArrayList<>();
        items.add(webs);
        items.add(videos);
        items.add(hots);
        items.add(pics);
        items.add(tiki);
        if (mResView != null) {
            SaveYjSearchBean.SaveYjSearchBeanItem res = mResView.restore();
            items.add(res);
        }
        save.setItems(items);
        return save;
    }

    /**
     * Unlike the forwarders below, this one calls mCurrentView without a null check.
     */
    public void scrollPage() {
        mCurrentView.scrollPage();
    }

    public void scrollPageTop() {
        if (mCurrentView != null) {
            mCurrentView.scrollPageTop();
        }
    }

    public void scroll(int dx, int dy) {
        if (mCurrentView != null) {
            mCurrentView.scroll(dx, dy);
        }
    }


    public void reload() {
        if (mCurrentView != null) {
            mCurrentView.reload();
        }
    }

    /**
     * Steps back within the current page's history first; once that runs out, returns to the web
     * page.
     */
    public void goback() {
        if (mCurrentView.canGoBack()) {
            mCurrentView.goback();
        } else {
            mTabPager.setCurrentItem(0);
        }
    }
}
