/*
 * Builds the top header bar of a tabbed browser screen. It inflates a layout, pins it to the top
 * of the host's root layout, and wires its buttons to navigation, search, bookmark and tab actions
 * from the base class. A horizontal tab strip is filled from the host's tab manager. Each tab
 * label shows a Glide-loaded favicon on the left and a close icon on the right, and touches on the
 * strip select or delete tabs by child index. A bookmark row is loaded on a worker pool thread,
 * split into the first fifteen entries and an overflow, then rendered on the UI thread. initView
 * runs in the constructor, and initTabView must run before addTab, selectTab and setText have a
 * strip to work on.
 */
package com.norvanex.modulecolorful.tab.header;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.StatusBarUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.ArrayList;
import java.util.List;

/**
 * Tab labels react through an OnTouchListener that never calls performClick, which is the lint
 * warning suppressed here.
 */
@SuppressLint("ClickableViewAccessibility")
public class TabHeaderView extends BaseTabBarView {
    /**
     * Assigned only in initTabs; setFirstButtonVisibility catches the NullPointerException raised
     * if it runs before then.
     */
    private View videoView;
    private View bookView;
    private TextView urlView;
    private LinearLayout tabContainer;
    /**
     * Stays null until the bookmark row is inflated; addBookMarkView checks it so the stub is
     * inflated at most once.
     */
    private ViewStub bookmarkStub;
    private boolean isReady;
    /**
     * Starts at -1; initView sets 0 when the app is in night mode and 1 otherwise.
     */
    private int nightMode = -1;
    /**
     * Size in sp, used for both tab labels and bookmark labels.
     */
    int tabTextSize = 15;
    /**
     * A 5-pixel rounded-corner transform, created on first use by initTabs, addTab or the bookmark
     * renderer, and reused by every favicon request after that.
     */
    RoundedCorners cornerTransform;

    /**
     * The context is cast to Activity, so passing any other Context throws ClassCastException. The
     * header is inflated and attached as soon as the object exists.
     */
    public TabHeaderView(Context context) {
        super((Activity) context);
        initView();
    }


    public void initView() {
        // The layout is inflated with a null root, so its own root layout params are dropped and
        // lp2 supplies them when the bar is added below.
        topBar = (ConstraintLayout) LayoutInflater.from(activity).inflate(R.layout.cop_pad_head, null);
        // The starting background follows the global night-mode flag once, at construction. Later
        // colour changes go through the setter methods.
        if (BaseApplication.getInstance().isNightMode()) {
            nightMode = 0;
            topBar.setBackgroundColor(activity.getResources().getColor(R.color.nightgray));
        } else {
            nightMode = 1;
            topBar.setBackgroundColor(activity.getResources().getColor(R.color.daygray));
        }
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Top padding equal to the status bar height keeps the bar's buttons below the status bar.
        topBar.setPadding(0, StatusBarUtils.getStatusBarHeight(activity), 0, 0);
        // The rule only takes effect because the root layout is a RelativeLayout.
        lp2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        host.getRootLayout().addView(topBar, lp2);

        //功能菜单
        topBar.findViewById(R.id.iv_fun).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postResideUtil();
            }
        });

        //上一页
        topBar.findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        //下一页
        topBar.findViewById(R.id.iv_goforward).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goForward();
            }
        });

        //home
        topBar.findViewById(R.id.iv_gohome).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goHome();
            }
        });

        //刷新
        topBar.findViewById(R.id.iv_fresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reload();
            }
        });

        //url
        urlView = topBar.findViewById(R.id.tv_url);
        urlView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                openSearch();
            }
        });

        //添加书签
        topBar.findViewById(R.id.iv_collect).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addBookmark();
            }
        });

        //二维码
        topBar.findViewById(R.id.iv_qrcode).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               postQrCode();
            }
        });

        //小窗
        topBar.findViewById(R.id.iv_gosmall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                moveToBack();
            }
        });

        topBar.findViewById(R.id.iv_igcognito).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postIncognito();
            }
        });

        //安全
        topBar.findViewById(R.id.iv_safe).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showSafety();
            }
        });

        // On devices where voice input is unavailable, the button is hidden and never gets a
        // listener.
        if(DeviceUtils.isVoiceUnavailable(activity)){
            topBar.findViewById(R.id.iv_yuyin).setVisibility(View.GONE);
        }else {
            //语音识别
            topBar.findViewById(R.id.iv_yuyin).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startVoiceInput();
                }
            });
        }


    }


    @Override
    public void setBgColorWithIncoginito() {
        // With ignore mode non-zero the header always turns nightgray; with mode 0 it changes only
        // when night mode is off.
        if (BaseApplication.getInstance().getIgnoreMode() == 0) {
            // With ignore mode 0 and night mode on, nothing is set, so the bar keeps whatever
            // colour it already had.
            if (!BaseApplication.getInstance().isNightMode())
                topBar.setBackgroundColor(activity.getResources().getColor(R.color.daygray));
        } else {
            topBar.setBackgroundColor(activity.getResources().getColor(R.color.nightgray));
        }
    }

    @Override
    public View getView() {
        return topBar;
    }

    /**
     * Inflates the multi-tab strip, adds one label per open tab, and then wires the strip's fixed
     * buttons. A ViewStub can be inflated only once, so this runs once, from initTabView.
     */
    private void initTabs() {
        ViewStub vsMulti = topBar.findViewById(R.id.vs_muti);
        vsMulti.inflate();
        // The strip is looked up again by the stub's id and treated as a LinearLayout. Tab labels
        // and the fixed controls share this one container.
        tabContainer = topBar.findViewById(R.id.vs_muti);//多标签页
        // The raw-List double cast reinterprets the tab list element type. Each element is also
        // cast to WebContainer below, so every tab must be both types.
        List<YjWebViewImpls>mWebViews = (List<YjWebViewImpls>) (List) host.getTabManager().getTabs();
        for (int i = 0; i < mWebViews.size(); i++) {
            TextView textView = createTabView();

            textView.setText(((WebContainer) mWebViews.get(i)).getTitle());
            // The last tab gets the highlighted background and the others get the plain one.
            // selectTab later repaints them by the current index.
            textView.setBackgroundResource(i==mWebViews.size()-1?R.drawable.ignore_nightgray_line_f_back:R.drawable.ignore_nightgray_line_f);
            LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // Margins are raw pixels, not dp.
            param2.setMargins(3, 3, 3, 0);


            if (cornerTransform == null) {
                //设置图片圆角角度
                cornerTransform = new RoundedCorners(5);
            }
            Drawable myImage = createCloseIcon();
            // Here the favicon is looked up from the tab's title. An empty result falls back to
            // the bundled unknown-icon drawable.
            String img_url = AppUtils.getFaviconUrl(((WebContainer) mWebViews.get(i)).getTitle());
            Glide.with(textView.getContext()).load(TextUtils.isEmpty(img_url) ? R.drawable.fav_icn_unknown : img_url).apply(new RequestOptions().transform(cornerTransform)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate().override(DisplayUtils.dip2px(10),DisplayUtils.dip2px(10))).into(new ViewTarget<TextView, Drawable>(textView) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    // setCompoundDrawables uses the bounds it is given, so they are set from the
                    // drawable's minimum size. The request's override caps that at 10dp.
                    resource.setBounds(0, 0, resource.getMinimumWidth(), resource.getMinimumHeight());
                    textView.setCompoundDrawables(resource, null, myImage, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    // On failure the left slot is left empty, but the close icon stays so the tab
                    // can still be closed.
                    textView.setCompoundDrawables(null, null, myImage,  null);
                }
            });
            // Each label goes in just before the strip's last six children, so those fixed
            // controls stay at the end. For example, with 7 children the first tab goes at index 1
            // and the next at index 2. The strip needs at least six children, or the index is out
            // of range.
            tabContainer.addView(textView, tabContainer.getChildCount() - 6, param2);
        }
        //添加
        topBar.findViewById(R.id.iv_doadd).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postAddTab();
            }
        });


        //历史记录
        topBar.findViewById(R.id.iv_his).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openHistory();
            }
        });


        //关闭所有网页
        topBar.findViewById(R.id.iv_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postClearTabs();
                // Walks from the end so each removal does not shift the indices still to be
                // visited. Index 0 is always kept.
                int childNum = tabContainer.getChildCount();
                for (int i = childNum - 1; i >= 0; i--) {
                    if(i==0){
                        continue;
                    }
                    // Exact class comparison removes only plain TextView tab labels; subclasses
                    // and other fixed views in the strip stay.
                    if (tabContainer.getChildAt(i).getClass() == TextView.class) {

                        tabContainer.removeView(tabContainer.getChildAt(i));
                    }
                }
            }
        });


        // The book and video buttons live inside the inflated strip, so they can only be found
        // after the stub inflation above.
        bookView = topBar.findViewById(R.id.iv_book);
        bookView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openBook();
            }
        });

        videoView = topBar.findViewById(R.id.iv_video);
        videoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v1) {
                openVideo();
            }
        });
        // Applies the incognito colour again now that the strip exists.
        setBgColorWithIncoginito();
    }

    /**
     * Returns a new close drawable on every call, sized to 10dp square. setCompoundDrawables needs
     * those explicit bounds to draw it.
     */
    private Drawable createCloseIcon() {
        Resources res = activity.getResources();
        Drawable myImage = res.getDrawable(R.drawable.top_close);
        myImage.setBounds(0, 0, DisplayUtils.dip2px(10), DisplayUtils.dip2px(10));
        return myImage;
    }

    /**
     * Builds a tab label that stays on one line, 2 to 5 ems wide and ellipsized at the end. Its
     * touch and long-press handlers are attached here, so each caller only sets text, background
     * and icons.
     */
    private TextView createTabView() {
        TextView textView = new TextView(activity);
        textView.setTextColor(activity.getResources().getColor(R.color.nightgraytext));
        textView.setSingleLine();
        textView.setMaxEms(5);
        // Padding is in raw pixels. The 20-pixel right padding sits beside the close icon that the
        // 40-pixel hit zone below targets.
        textView.setPadding(20, 10, 20, 10);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, tabTextSize);
        textView.setMinEms(2);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setMaxLines(1);
        textView.setGravity(Gravity.CENTER_VERTICAL);
        textView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The position is read at touch time, not at creation, so it stays correct after
                // earlier tabs are removed. The tab manager's indices must line up with child
                // indices.
                int pos = tabContainer.indexOfChild(textView);
                if (event.getAction() == MotionEvent.ACTION_DOWN) {

                    // A press in the rightmost 40 pixels, where the close icon is drawn, closes
                    // the tab. For example, with a 200-pixel width an x above 160 deletes and
                    // anything else selects. Both actions fire on finger down, not on release.
                    if (event.getX() > v.getWidth() - 40) {

                        // The view is removed before the delete is posted; pos was captured before
                        // the removal.
                        tabContainer.removeView(v);
                        postDeleteTab(pos);
                    } else {
                        postSelectPage(pos);
                    }
                    // Returning false leaves the event unconsumed, so the view's own handling,
                    // including long-press detection, still runs.
                    return false;
                }
                return false;
            }
        });
        textView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press opens the small-window view; returning false marks the long click
                // as not consumed.
                openTinyScreen();
                return false;
            }
        });
        return textView;
    }

    /**
     * The first call inflates the bookmark row and wires its overflow button. Later calls only
     * schedule a layout refresh 800ms out. Every call reloads bookmarks on the worker pool.
     */
    @Override
    public void addBookMarkView() {
        if (bookmarkStub == null) {
            bookmarkStub = topBar.findViewById(R.id.vs_bookmark);
            bookmarkStub.inflate();
            topBar.findViewById(R.id.iv_top_more).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    postNewIntent(activity);
                }
            });
        } else {
            host.getMainHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    host.refreshLayout();
                }
            }, 800);
        }
        GeekThreadPools.executeWithGeekThreadPool(new BookmarkLoader(this));
    }

    /**
     * Runs on a pool thread so the database query stays off the UI thread. It then passes the
     * split lists to a BookmarkRenderer on the UI thread.
     */
    class BookmarkLoader implements Runnable{

        final TabHeaderView header;

        BookmarkLoader(TabHeaderView header){
            this.header = header;
        }

        @Override
        public void run() {
            List<LocalkBookMarkBean> bookmarkLists = HistoryDao.getBookmarkList();
            List<LocalkBookMarkBean> bookmarkListsShow;
            List<LocalkBookMarkBean> bookmarkListsMore = null;

            // Only lists longer than 15 get an overflow. With 20 bookmarks, items 0 to 14 are
            // shown and items 15 to 19 go to the overflow. With exactly 15, the overflow stays
            // null and the more button is hidden later.
            if(bookmarkLists.size()>15){
                bookmarkListsMore = new ArrayList<>(bookmarkLists.subList(15,bookmarkLists.size()));
            }

            // Both branches copy into a new ArrayList, so the rendered list does not depend on the
            // DAO's list afterwards.
            bookmarkListsShow = bookmarkLists.size()>15 ? new ArrayList<>(bookmarkLists.subList(0, 15)) : new ArrayList<>(bookmarkLists);

            List<LocalkBookMarkBean> finalBookmarkListsMore = bookmarkListsMore;
            // Views may only be touched on the UI thread, so rendering is handed to runOnUiThread.
            activity.runOnUiThread(new BookmarkRenderer(this , bookmarkListsShow, finalBookmarkListsMore));
        }
    }

    /**
     * Holds raw lists, so each element is cast to LocalkBookMarkBean where it is used. It reaches
     * the header's views through loader.header.
     */
    class BookmarkRenderer implements Runnable{

        final BookmarkLoader loader;

        final List bookmarkListsShow;

        final List finalBookmarkListsMore;

        BookmarkRenderer(BookmarkLoader loader, List bookmarkListsShow, List finalBookmarkListsMore){
            this.loader = loader;
            this.bookmarkListsShow = bookmarkListsShow;
            this.finalBookmarkListsMore = finalBookmarkListsMore;
        }

        @Override
        public void run() {
            LinearLayout ll_bookmarks = loader.header.topBar.findViewById(R.id.ll_books);
            // Clearing first keeps repeated addBookMarkView calls from stacking duplicate labels.
            ll_bookmarks.removeAllViews();
            for (int i = 0; i < bookmarkListsShow.size(); i++) {
                TextView textView = new TextView(loader.header.activity);
                textView.setText(((LocalkBookMarkBean) bookmarkListsShow.get(i)).getTitle());
                textView.setTextColor(loader.header.activity.getResources().getColor(R.color.nightgraytext));
                textView.setSingleLine();
                textView.setMaxEms(5);
                textView.setPadding(0, 0, 6, 0);
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, loader.header.tabTextSize);
                textView.setMinEms(2);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                textView.setMaxLines(1);
                textView.setGravity(Gravity.CENTER_VERTICAL);
                // The listener keeps only the index and looks the bookmark up in bookmarkListsShow
                // when clicked.
                textView.setOnClickListener(new BookmarkClickListener(this , i));
                LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

                if (loader.header.cornerTransform == null) {
                    //设置图片圆角角度
                    loader.header.cornerTransform = new RoundedCorners(5);
                }
                // Bookmark favicons come from the bookmark's URL string, not its title.
                String img_url = AppUtils.getFaviconUrl(((LocalkBookMarkBean) bookmarkListsShow.get(i)).getUrl().getUrlString());

                Glide.with(textView.getContext()).load(TextUtils.isEmpty(img_url) ? R.drawable.fav_icn_unknown : img_url).apply(new RequestOptions().transform(loader.header.cornerTransform)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .dontAnimate().override(DisplayUtils.dip2px(10),DisplayUtils.dip2px(10))).into(
                        new BookmarkIconTarget(this ,textView,textView)
                );
                // Each bookmark is added at the end of the row, in list order.
                ll_bookmarks.addView(textView, param2);
            }
            // Failures while finding or toggling the more button are caught and logged, so the
            // rendered labels stay in place.
            try {
                if (finalBookmarkListsMore == null) {
                    loader.header.topBar.findViewById(R.id.iv_top_more).setVisibility(View.GONE);
                } else {
                    loader.header.topBar.findViewById(R.id.iv_top_more).setVisibility(View.VISIBLE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resolves the bookmark at click time by index into the renderer's shown list, a copy that is
     * not changed after rendering.
     */
    class BookmarkClickListener implements View.OnClickListener{

        final BookmarkRenderer renderer;
        final int index;

        BookmarkClickListener(BookmarkRenderer renderer, int i){
            this.renderer = renderer;
            this.index = i;
        }
        @Override
        public void onClick(View v) {
            // Routes the bookmark's URL string through postToUrl from the base class.
            renderer.loader.header.postToUrl(((LocalkBookMarkBean)renderer.bookmarkListsShow.get(index)).getUrl().getUrlString());
        }
    }

    /**
     * The same TextView is passed as both the Glide target and the label to decorate.
     */
    class BookmarkIconTarget extends ViewTarget<TextView, Drawable>{

        final BookmarkRenderer renderer;
        final TextView textView;

        BookmarkIconTarget(BookmarkRenderer renderer, TextView target , TextView textView){
            super(target);
            this.renderer = renderer;
            this.textView = textView;
        }
        @Override
        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
            // The intrinsic-bounds variant sizes the icon itself, so unlike the tab targets no
            // manual setBounds is needed.
            textView.setCompoundDrawablesWithIntrinsicBounds(resource, null,null, null);
        }

        @Override
        public void onLoadFailed(@Nullable Drawable errorDrawable) {

        }
    }

    /**
     * Builds the bookmark row, then the tab strip. After one second it refreshes the host layout
     * and runs initHome, giving the new rows time to be laid out before the content margin is
     * computed.
     */
    @Override
    public void initTabView() {
        addBookMarkView();
        initTabs();
        host.getMainHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                host.refreshLayout();
                initHome();
            }
        }, 1000);
    }

    @Override
    public void initHome() {
        // Nothing is done when the host has no content view. Otherwise its layout params must be
        // RelativeLayout params, or the cast throws.
        if (host.getContentView() != null) {
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) host.getContentView().getLayoutParams();
            // The margin is the header height minus the status bar height. For example, a
            // 300-pixel header with a 72-pixel status bar gives a 228-pixel top margin.
            params3.topMargin = getTopHeight() - StatusBarUtils.getStatusBarHeight(activity);
            host.getContentView().setLayoutParams(params3);
        }
    }


    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {

    }

    @Override
    public void setCallback(BottomControllerCallback bottomCallback) {
        callback = bottomCallback;
    }

    /**
     * Takes any View visibility constant, despite the parameter name.
     */
    @Override
    public void setVisibility(int gone) {
        topBar.setVisibility(gone);
    }

    /**
     * Sets the night colour directly, without checking incognito or night-mode state.
     */
    @Override
    public void changetoBlack() {
        topBar.setBackgroundColor(activity.getResources().getColor(R.color.nightgray));
    }

    @Override
    public void setIcon(HomeActivityEvent event) {

    }

    @Override
    public void iconChangetoLight() {
    }

    @Override
    public void setNewTabButtonNumber(int number, int i) {
    }

    @Override
    public int getHeight() {
        return 0;
    }

    @Override
    public void iconChangetoBlack() {
    }

    /**
     * At most one of the book and video buttons is shown. The catch covers both views still being
     * null before initTabs.
     */
    @Override
    public void setFirstButtonVisibility(BaseBottom.FirstButtonTag tag) {
        try {
            if (tag == BaseBottom.FirstButtonTag.BOOK) {
                bookView.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.GONE);
            } else if (tag == BaseBottom.FirstButtonTag.VIDEO) {
                bookView.setVisibility(View.GONE);
                videoView.setVisibility(View.VISIBLE);
            } else {
                bookView.setVisibility(View.GONE);
                videoView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the day colour directly, without checking incognito state.
     */
    @Override
    public void changetoLight() {
        topBar.setBackgroundColor(activity.getResources().getColor(R.color.daygray));
    }

    /**
     * Adds a placeholder tab with "loading" text, the unknown favicon and a close icon. It uses
     * the same insertion rule as initTabs, so it lands just before the six trailing controls. It
     * does nothing until the strip exists.
     */
    @Override
    public void addTab() {
        if (tabContainer == null) return;
        TextView textView = createTabView();
        textView.setText("loading");
        textView.setBackgroundResource(R.drawable.ignore_nightgray_line_f);
        LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        param2.setMargins(3, 3, 3, 0);


        if (cornerTransform == null) {
            //设置图片圆角角度
            cornerTransform = new RoundedCorners(5);
        }

        Resources res = activity.getResources();
        Drawable myImage = res.getDrawable(R.drawable.top_close);
        myImage.setBounds(0, 0, DisplayUtils.dip2px(10), DisplayUtils.dip2px(10));

        // Both compound drawables get explicit 10dp bounds, matching the sizes the strip uses
        // elsewhere.
        Drawable myImage2 = res.getDrawable(R.drawable.fav_icn_unknown);
        myImage2.setBounds(0, 0, DisplayUtils.dip2px(10), DisplayUtils.dip2px(10));

        textView.setCompoundDrawables(myImage2, null, myImage, null);
        tabContainer.addView(textView, tabContainer.getChildCount() - 6, param2);
    }

    /**
     * Highlights the plain TextView child whose child index equals the tab manager's current
     * index, and resets every other plain TextView child. The loop visits all children, so fixed
     * controls of other classes are skipped.
     */
    @Override
    public void selectTab() {
        if (tabContainer != null) {
            for (int i = 0; i < tabContainer.getChildCount(); i++) {
                View view2 = tabContainer.getChildAt(i);
                if (view2.getClass() == TextView.class) {
                    if(host.getTabManager().getCurrentIndex()==i){
                        tabContainer.getChildAt(i).setBackgroundResource(R.drawable.ignore_nightgray_line_f_back);
                    }
                    else {
                        tabContainer.getChildAt(i).setBackgroundResource(R.drawable.ignore_nightgray_line_f);
                    }
                }
            }
        }
    }

    @Override
    public void tabViewRemove(int position) {

    }


    /**
     * Uses the current tab index directly as a child index. Any exception, such as a missing strip
     * or a non-TextView child, is logged and "" is returned.
     */
    @Override
    public String getText() {
        try {
            return ((TextView) tabContainer.getChildAt(host.getTabManager().getCurrentIndex())).getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void setmBackgroundColor(int color) {
        if (color == 0) return;
        if(BaseApplication.getInstance().getIgnoreMode()!=0){
            return;
        }
    }

    /**
     * Sets two texts from different sources: the current tab's label gets name, and the URL bar
     * gets a title derived from the current page.
     */
    @Override
    public void setText(String name) {
        int index = host.getTabManager().getCurrentIndex();
        // The current URL is the fallback if the calls below throw. Any exception leaves
        // searchTitle at the last value assigned.
        String searchTitle = host.getCurrentUrl();
        try {
            searchTitle = host.getCurrentWebView().getSearchTitle();
            // The bundled homepage asset is shown as the localized homepage string. An inline
            // base64 HTML page is replaced by the web view's error URL.
            if(TextUtils.equals(searchTitle , "file:///android_asset/pages/homepage.html")){
                searchTitle = activity.getResources().getString(R.string.homepage);
            }else if (searchTitle.startsWith("data:text/html;charset=utf-8;base64")) {
                searchTitle = host.getCurrentWebView().getErrorUrl();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (tabContainer != null) {
            // The child at the current tab index is cast to TextView, so the tab manager's index
            // must match the strip's child order.
            TextView childAt = (TextView) tabContainer.getChildAt(index);
            childAt.setText(name);
            Drawable myImage = createCloseIcon();
            String img_url = AppUtils.getFaviconUrl(host.getCurrentUrl());
            // This favicon is keyed by the current URL and capped at 16dp, larger than the 10dp
            // icons set when the strip is built.
            Glide.with(childAt.getContext()).load(TextUtils.isEmpty(img_url) ? R.drawable.fav_icn_unknown : img_url).apply(new RequestOptions().transform(cornerTransform)
                    .diskCacheStrategy(DiskCacheStrategy.DATA)
                    .dontAnimate().override(DisplayUtils.dip2px(16),DisplayUtils.dip2px(16))).into(new ViewTarget<TextView, Drawable>(childAt) {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    resource.setBounds(0, 0, resource.getMinimumWidth(), resource.getMinimumHeight());
                    childAt.setCompoundDrawables(resource, null, myImage, null);
                }

                @Override
                public void onLoadFailed(@Nullable Drawable errorDrawable) {
                    childAt.setCompoundDrawables(null, null, myImage, null);
                }
            });
        }
        if (urlView != null)
            urlView.setText(searchTitle);
    }

    /**
     * Detaches the bar from its parent, refreshes the host layout, and resets the content view's
     * top margin to 0. Failures in the margin reset, such as a missing content view, are caught
     * and logged.
     */
    @Override
    public void destory() {
        ((ViewGroup) topBar.getParent()).removeView(topBar);
        host.refreshLayout();
        try {
            RelativeLayout.LayoutParams params3 = (RelativeLayout.LayoutParams) host.getContentView().getLayoutParams();
            params3.topMargin = 0;
            host.getContentView().setLayoutParams(params3);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
