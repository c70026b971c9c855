/*
 * Base container for search-result screens that shows results in one of three surfaces: a pull
 * list, a two-column pull grid or a wrapped web view. Subclasses create the surface through an
 * initBaseView_* method and then fill mResultLists, and implement search, recovery and destory.
 * The shared methods (scrolling, opening items chosen by voice or number, restore) check mList
 * first, then mGrid, then mX5SysWebView, so only the first non-null surface is ever driven. Swipe
 * gestures on the list or grid are posted as YjsearchEvent objects on the default EventBus, and
 * item choices reach the host through the mCb callback.
 */
package com.example.modulewebExposed.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.modulewebExposed.adapters.YjSearchAdapter;
import com.example.modulewebExposed.tabs.WebViewProxy;
import com.norvanex.modulebase.events.YjsearchEvent;
import com.norvanex.modulebase.globalvariable.JsScripts;
import com.norvanex.modulebase.views.pullListView.PulmGridView;
import com.norvanex.modulebase.views.pullListView.PulmListView;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.modulesearch.R;
import com.norvanex.modulesearch.beans.SaveYjSearchBean;
import com.norvanex.modulewebbase.utils.WebPageUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class YjSearchBaseView extends FrameLayout {

    public SaveYjSearchBean.TYPE type;
    /**
     * Current query and the second value passed to search with it; search ignores a repeated query
     * by comparing against mWd1.
     */
    public String mWd1 = "", mWd1_encode = "";
    public int mSelectedItemPosition = 0;
    /**
     * Host callback used to open URLs, report item changes and refresh; chooseItem, search and
     * voiceCtrol call it without a null check, so it must be set before they run.
     */
    public YjSearchAdapter.ItemActionCallback mCb;
    public PulmListView mList;
    public PulmGridView mGrid;
    public WebViewProxy mX5SysWebView;
    public Context mContext;
    /**
     * Throttle flag for scroll: cleared after each list or grid scroll and set again 3000 ms
     * later, so at most one page step runs per three seconds.
     */
    private boolean scrollWait = true;
    /**
     * Swipe threshold in pixels for both touch listeners; the list's downward swipe needs twice
     * this, 160 px.
     */
    private double scaledTouchSlop = 80;

    /**
     * Page number saved by restore together with the result list.
     */
    int page = 1;
    /**
     * Results backing the list or grid; chooseItem, voiceCtrol and restore index it against the
     * visible position.
     */
    ArrayList<YjSearchResultBean> mResultLists = new ArrayList<>();
    public String[] mWd_lists;
    public boolean destoryed = false;
    private boolean mShow = true;

    /**
     * Footer view cached by addBottom(String) so that method adds its footer at most once.
     */
    private TextView mMTextView;

    public YjSearchBaseView(@NonNull Context context) {
        super(context);
        this.mContext = context;
    }

    /**
     * Maps a spoken Chinese numeral one to nine to an offset from the first visible row, checking
     * the numerals in ascending order. For example, "三" matches at i = 2, so with the first
     * visible position 10 it opens item 12 if mResultLists has more than 12 entries, and otherwise
     * does nothing. Only mList is read, so this needs the list surface.
     */
    public void chooseItem(String index) {
        Log.e("chooseItem", index + "::" + mList.getFirstVisiblePosition());
        int[] tp = {1, 2, 3, 4, 5, 6, 7, 8, 9};
        String[] wd = {"一", "二", "三", "四", "五", "六", "七", "八", "九"};
        for (int i = 0; i < 9; i++) {
            if (index.contains(wd[i])) {
                if (mList.getFirstVisiblePosition() + i < mResultLists.size()) {
                    mCb.onOpenUrl(mResultLists.get(mList.getFirstVisiblePosition() + i).getUrl());
                }
                break;
            }
        }
    }


    /**
     * Only the list and grid count; a view with only the web view still reports not initialised.
     */
    public boolean notInit() {
        return mList == null && mGrid == null;
    }


    /**
     * Strips script and style blocks with their contents, then every remaining tag, then every
     * whitespace character. Spaces between words are removed too, so "<b>a b</b>" becomes "ab".
     */
    public static String delHTMLTag(String htmlStr) {
        String regEx_script = "<script[^>]*?>[\\s\\S]*?<\\/script>"; //定义script的正则表达式
        String regEx_style = "<style[^>]*?>[\\s\\S]*?<\\/style>"; //定义style的正则表达式
        String regEx_html = "<[^>]+>"; //定义HTML标签的正则表达式
        String regEx_space = "\\s*|\t|\r|\n";//定义空格回车换行符
        Pattern p_script = Pattern.compile(regEx_script, Pattern.CASE_INSENSITIVE);
        Matcher m_script = p_script.matcher(htmlStr);
        htmlStr = m_script.replaceAll(""); //过滤script标签
        Pattern p_style = Pattern.compile(regEx_style, Pattern.CASE_INSENSITIVE);
        Matcher m_style = p_style.matcher(htmlStr);
        htmlStr = m_style.replaceAll(""); //过滤style标签
        Pattern p_html = Pattern.compile(regEx_html, Pattern.CASE_INSENSITIVE);
        Matcher m_html = p_html.matcher(htmlStr);
        htmlStr = m_html.replaceAll(""); //过滤html标签
        Pattern p_space = Pattern.compile(regEx_space, Pattern.CASE_INSENSITIVE);
        Matcher m_space = p_space.matcher(htmlStr);
        htmlStr = m_space.replaceAll(""); //过滤空格回车标签
        return htmlStr.trim(); //返回文本字符串
    }

    /**
     * Delegates highlighting of the title to WebPageUtils using the stored word list and the
     * current query.
     */
    public String matcherSearchTitle(String title) {
        return WebPageUtils.highlightAll(mWd_lists, title, mWd1);
    }

    public abstract void recovery(String wds, SaveYjSearchBean.SaveYjSearchBeanItem saveYjSearchBeanItem);

    public abstract void search();

    /**
     * Stores the new query, notifies the callback and then runs the subclass search; an identical
     * query returns at once without a new search.
     */
    public void search(String wd, String wd_e) {
        if (TextUtils.equals(mWd1, wd)) {
            return;
        }
        mWd1 = wd;
        mWd1_encode = wd_e;
        mCb.onItemChanged(20);
        search();
    }

    /**
     * Scrolls forward a fixed 1000 px over 300 ms; the web view is not moved here.
     */
    public void scrollPage() {
        if (mList != null) {
            mList.smoothScrollBy(1000, 300);
        } else if (mGrid != null) {
            mGrid.smoothScrollBy(1000, 300);
        }
    }

    /**
     * Posted to the list so it runs on the UI thread after pending layout. The null check on the
     * cached footer means later calls, even with a different name, change nothing.
     */
    public void addBottom(String name) {
        if (mList != null) {
            mList.post(new Runnable() {
                @Override
                public void run() {
                    if (null == mMTextView) {
                        mMTextView = new TextView(mContext);
                        mMTextView.setTextColor(mContext.getResources().getColor(R.color.nightgraytext));
                        mMTextView.setGravity(Gravity.CENTER);
                        mMTextView.setText(name);
                        mList.addFooterView(mMTextView);
                        mList.onFinishLoading2(true, false);
                    }
                }
            });
        }
    }

    /**
     * Unlike the named overload, this adds a fresh "no results" footer on every call, filled with
     * the current query through the sorry_no format string.
     */
    public void addBottom() {
        if (mList != null) {
            mList.post(new Runnable() {
                @Override
                public void run() {
                    TextView mTextView = new TextView(mContext);
                    mTextView.setTextColor(mContext.getResources().getColor(R.color.nightgraytext));
                    mTextView.setGravity(Gravity.CENTER);
                    String name = String.format(getContext().getString(R.string.sorry_no), mWd1);
                    mTextView.setText(name);
                    mList.addFooterView(mTextView);
                }
            });
        }
    }

    public String[] getWd_lists() {
        return mWd_lists;
    }

    public void setWordList(String[] wd) {
        mWd_lists = wd;
    }

    /**
     * Default has no history; this and the following no-op lifecycle methods are defaults for
     * subclasses to override.
     */
    public boolean canGoBack() {
        return false;
    }

    public void goback() {

    }

    /**
     * Mirror of scrollPage, moving back 1000 px.
     */
    public void scrollPageTop() {
        if (mList != null) {
            mList.smoothScrollBy(-1000, 300);
        } else if (mGrid != null) {
            mGrid.smoothScrollBy(-1000, 300);
        }
    }

    public void pause() {

    }

    /**
     * Asks the host to refresh, then returns whichever surfaces exist to the first item.
     */
    public void reload() {
        if (null != mCb) {
            mCb.onRefresh();
        }
        if (null != mList) {
            mList.smoothScrollToPosition(0);
        }
        if (null != mGrid) {
            mGrid.smoothScrollToPosition(0);
        }
    }

    public abstract void destory();

    /**
     * Builds a snapshot for later recovery. The saved position has two meanings: an item index for
     * the list or grid, but a pixel scroll offset for the web view. The result list is stored by
     * reference.
     */
    public SaveYjSearchBean.SaveYjSearchBeanItem restore() {
        SaveYjSearchBean.SaveYjSearchBeanItem saveYjSearchBeanItem = new SaveYjSearchBean.SaveYjSearchBeanItem();
        saveYjSearchBeanItem.setType(type);
        int pos = 0;
        if (null != mList) {
            pos = mList.getFirstVisiblePosition();
        } else if (null != mGrid) {
            pos = mGrid.getFirstVisiblePosition();
        } else if (null != mX5SysWebView) {
            pos = mX5SysWebView.getScrollY();

        }
        saveYjSearchBeanItem.setPosition(pos);
        saveYjSearchBeanItem.setPage(page);
        saveYjSearchBeanItem.setResultLists(mResultLists);
        return saveYjSearchBeanItem;
    }

    public void initBaseView_Web() {
        // The ready callback is empty, so creating the proxy is the only effect here.
        mX5SysWebView = new WebViewProxy(getContext(), this, new WebViewProxy.WebViewReadyListener() {
            @Override
            public void onReady(WebViewProxy webView) {

            }
        });
    }


    public void resume() {

    }

    /**
     * Guarded so repeated calls keep the one list instead of adding another.
     */
    public void initBaseView_List() {
        if (null == mList) {
            mList = new PulmListView(mContext);
            mList.setDivider(null);
            //自定义item选定的背景
            mList.setSelector(R.color.transparent);
            mList.setVerticalScrollBarEnabled(false);
            mList.setOnScrollListener(new AbsListView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    // Image loading is paused while the user drags or the list flings, and resumed
                    // only once scrolling settles.
                    switch (scrollState) {
                        case SCROLL_STATE_FLING:
                        case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                            // pause ALL HERE!!!
                            ImageLoader.getInstance().pauseImageLoads(view.getContext());
                            break;
                        case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                            // resume ALL HERE!!!
                            ImageLoader.getInstance().resumeImageLoads(view.getContext());
                            break;
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                }
            });

            // Turns vertical drags into show/hide events. A swipe up fires during ACTION_MOVE once
            // the finger is over 80 px above firstY; a swipe down fires only at ACTION_UP when the
            // finger ends over 160 px below it. gestureState makes each direction post once until
            // the other direction fires, starting in the down state, so the first event posted is
            // always an up. Returning false leaves normal list scrolling intact.
            mList.setOnTouchListener(new OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                private float lastRawY;
                private int gestureState = 0;// 最近一次发送的事件方向：0:下滑; 1:上滑
                private int swipeDirection = -1;// -1:no-swiped; 0:swipe down; 1: swipe up
                private boolean swipeCooldown = false;

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            firstY = event.getRawY();
                            break;
                        case MotionEvent.ACTION_MOVE:
                            if (swipeCooldown)
                                break;  // 手势刚执行完，需要有一定停顿时间
                            if (firstY == -1f)
                                break;  // firstY为-1，直到下次按下前不再处理
                            lastRawY = event.getRawY();
                            // Example: pressed at raw Y 500 and moved to 410 gives 90 > 80, so an
                            // up event posts and firstY moves to 410 for the next measurement.
                            if (firstY - lastRawY > scaledTouchSlop) {
                                swipeDirection = 1; // swipe up
                                if (gestureState == 1)
                                    break;  // 已经在gestureState = 1，故无需重复启动动作
                                gestureState = 1;
                                EventBus.getDefault().post(new YjsearchEvent(swipeDirection));
                                swipeCooldown = true;
                                mList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeCooldown = false;
                                    }
                                }, 800);    // 如果gestureState被置1了，需要缓冲一下
                                firstY = lastRawY;  // 更新 firstY
                            }
                            break;
                        case MotionEvent.ACTION_UP:
                            // Example: firstY 410 and lifted at 600 gives 190 > 160, so a down
                            // event posts if the last one sent was up.
                            if (event.getRawY() - firstY > scaledTouchSlop * 2) {
                                swipeDirection = 0; // swipe down
                                if (gestureState == 0)
                                    break;  // 已经在gestureState = 0，故无需重复启动动作
                                gestureState = 0;
                                EventBus.getDefault().post(new YjsearchEvent(swipeDirection));
                                swipeCooldown = true;
                                mList.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        swipeCooldown = false;
                                    }
                                }, 1000);    // 如果gestureState被置0了，需要缓冲一下
                                firstY = -1;    // 置-1，直到下次按下前不再处理移动
                            }
                            break;
                        default:
                            break;
                    }
                    return false;
                }
            });
            addView(mList);
        }
    }

    /**
     * Start Y of the current press, shared by the list and grid listeners; the list listener sets
     * it to -1 to ignore moves until the next press.
     */
    private float firstY;

    /**
     * Unlike initBaseView_List there is no guard, so each call creates and adds another grid.
     */
    public void initBaseView_Grid() {
        mGrid = new PulmGridView(mContext);
        mGrid.setNumColumns(2);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        //自定义item选定的背景
        mGrid.setSelector(R.color.transparent);
        mGrid.setVerticalScrollBarEnabled(false);
        //监听GridView的触摸手势
        mGrid.setOnTouchListener(new View.OnTouchListener() {
            private float lastY; // 用于判断手势移动方向
            private int swipeDirection = -1;// -1:no-swiped; 0:swipe down; 1: swipe up
            private boolean swipeReady = true;  // 上滑、下滑事件交替发送

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        firstY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        break;
                    case MotionEvent.ACTION_UP:
                        lastY = event.getY();
                        if (lastY - firstY > scaledTouchSlop) {
                            swipeDirection = 0;
                        } else if (firstY - lastY > scaledTouchSlop) {
                            swipeDirection = 1;
                        }

                        if (swipeDirection == 1) {
                            if (swipeReady) {
                                EventBus.getDefault().post(new YjsearchEvent(1));
                                swipeReady = !swipeReady;
                            }
                        } else if (swipeDirection == 0) {
                            if (!swipeReady) {
                                EventBus.getDefault().post(new YjsearchEvent(0));
                                swipeReady = !swipeReady;
                            }
                        }
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        addView(mGrid, params);
    }

    /**
     * Chooses a result by spoken text. For the list or grid it searches from four items before the
     * first visible one, for example from 6 when the first visible is 10, or from the first
     * visible itself when it is 4 or less, and opens the first result whose title or introduction
     * contains the text. For the web view it formats the text into a click script and runs it,
     * ignoring the result.
     */
    public void voiceCtrol(String jsonchina) {
        if (null != mList) {
            int lastVisItem = 0;
            if (mList.getFirstVisiblePosition() > 4) {
                lastVisItem = mList.getFirstVisiblePosition() - 4;
            } else {
                lastVisItem = mList.getFirstVisiblePosition();
            }
            for (int i = lastVisItem; i < mResultLists.size(); i++) {
                if (mResultLists.get(i).getTitle().contains(jsonchina) || mResultLists.get(i).getIntroduction().contains(jsonchina)) {
                    mCb.onOpenUrl(mResultLists.get(i).getUrl());
                    break;
                }
            }
        } else if (null != mGrid) {
            int lastVisItem = 0;
            if (mGrid.getFirstVisiblePosition() > 4) {
                lastVisItem = mGrid.getFirstVisiblePosition() - 4;
            } else {
                lastVisItem = mGrid.getFirstVisiblePosition();
            }
            for (int i = lastVisItem; i < mResultLists.size(); i++) {
                if (mResultLists.get(i).getTitle().contains(jsonchina) || mResultLists.get(i).getIntroduction().contains(jsonchina)) {
                    mCb.onOpenUrl(mResultLists.get(i).getUrl());
                    break;
                }
            }
        } else if (null != mX5SysWebView) {
            String key = String.format(JsScripts.findTextClickScript, jsonchina);
            mX5SysWebView.evaluateJavascript(key, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
        }
    }

    /**
     * Pages by the number of rows currently shown. For example, with first visible 12 and 5
     * children, forward goes to 17 and back to 7. With first visible 3, the back target -2 is
     * skipped but the 3 s throttle still starts.
     */
    public void scroll(int x, int y) {
        if (null != mList) {
            if (scrollWait) {
                int lastIndex = mList.getFirstVisiblePosition();
                if (y > 0) {
                    // scroll forward one page
                    mList.smoothScrollToPosition(lastIndex + mList.getChildCount());
                } else {
                    int index = lastIndex - mList.getChildCount();
                    if (index >= 0) {
                        mList.smoothScrollToPosition(lastIndex - mList.getChildCount());
                    }
                }
                scrollWait = false;
                mList.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollWait = true;
                    }
                }, 3000);
            }
        } else if (null != mGrid) {
            if (scrollWait) {
                int lastIndex = mGrid.getFirstVisiblePosition();
                if (y > 0) {
                    // scroll forward one page
                    mGrid.smoothScrollToPosition(lastIndex + mGrid.getChildCount());
                } else {
                    int index = lastIndex - mGrid.getChildCount();
                    if (index >= 0) {
                        mGrid.smoothScrollToPosition(lastIndex - mGrid.getChildCount());
                    }
                }
                scrollWait = false;
                mGrid.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollWait = true;
                    }
                }, 3000);
            }
        } else if (null != mX5SysWebView) {
            // The web view path is not throttled, and it scrolls to an absolute position using the
            // magnitude of y.
            mX5SysWebView.scrollTo(x, Math.abs(y));
        }
    }
}
