/*
 * Drives the home activity's side drawer: it inflates the drawer content once, binds its views and
 * listeners the first time the drawer reaches state 8, and refreshes per-page state on every later
 * visit to that state. setupDrawer must run first, because bindViews, the theme methods and every
 * lookup read mMDrawercontentView, which only setupDrawer and reloadMenuLayout assign. On each
 * state-8 visit, database reads (bookmark, related history) run on a pool thread and post their
 * view changes back to the UI thread. The init flag and mType are shared across methods to prevent
 * a second bind and repeated theme recolouring. Menu and grid clicks forward to HomeActivity, the
 * global CallBack, dialogs or new activities.
 */
package browser.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.webkit.GeolocationPermissions;
import android.webkit.WebIconDatabase;
import android.webkit.WebStorage;
import android.webkit.WebViewDatabase;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import browser.ui.activities.HomeActivity;
import browser.ui.activities.LightAppSearchActivity;
import browser.view.PopMenuReside;

import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.dao.AccountDao;
import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.dao.PlayerHistoryDao;
import com.example.moduledatabase.database.SearchHistoryStore;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.prefs.SharedPrefsHelper;
import com.example.moduledatabase.sql.model.AboutHistoryItem;
import com.example.moduledatabase.user.UserUtil;
import com.example.modulewebExposed.tabs.WebBridge;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.CryptoUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.HashUtils;
import com.norvanex.modulebase.file.SettingsLauncher;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConfig;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.grid.item.ResideGridItem;
import com.norvanex.modulefunc.search.BitmapHolder;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulefunc.reside.adapters.ResideGirdViewAdapter;
import com.norvanex.modulefunc.reside.adapters.SingleTextAdapter;
import com.norvanex.modulefunc.data.reside.NavigateItem;
import com.norvanex.modulefunc.reside.views.MyGridView;
import com.norvanex.modulefunc.sniffresult.MenuItemBean;
import com.norvanex.modulefunc.sniffresult.ResideMenuItem;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.model.NewBean;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.moduleuser.helper.ActivityLauncher;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.ui.activitys.PlayerHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;
import com.norvanex.moduleuser.ui.activitys.ThemeSettleDialog;
import com.norvanex.moduleuser.ui.view.flowingdrawer.ElasticDrawer;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.webcontainer.WebContainer.BitmapCallback;

import custom.PrivacyHelper;

import extra.app.tools.ui.ToolDialogs;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

/**
 * Holds references to drawer views found by bindViews. Most fields stay null until the drawer
 * first reaches state 8, so public methods that can run earlier check their field for null first.
 */
public class ResideOldUtil implements ResideUtilImpl {
    /**
     * Assigned only inside the UI-thread runnable in setupPopMenu, so it can still be null for a
     * while after init returns; callers test it before use.
     */
    private PopMenuReside mPr_menu;
    private TextView mTv_residead;
    public View mLl_savepass;
    private ImageView mCiv_title;
    private MyGridView mGv_fast;
    private View mLl_bar;
    public ImageView mTv_collect;
    private View mLl_corechange;
    private ListView mLv_history;
    /**
     * This same list instance is handed to SingleTextAdapter and read by the history click
     * listener, so it is refilled in place rather than replaced after its first assignment.
     */
    private ArrayList<AboutHistoryItem> mAboutHistory;
    private SingleTextAdapter mSingleTextAdapter;
    private TextView mTv_white;

    /**
     * Becomes true in init() and never goes back to false; the drawer listener and both theme
     * methods read it to decide whether the views exist yet.
     */
    private boolean init = false;
    public FlowingDrawer mDrawer;
    /**
     * The drawer state listener calls this without a null check, so it must be set through
     * setGlobeCb before the drawer changes state; otherwise the NullPointerException is caught and
     * the rest of that refresh is skipped.
     */
    private CallBack mGlobeCb;
    /**
     * Records the last theme applied: 1 for light, 0 for night. It starts at 1, so the first
     * changetoLight call returns at once and leaves the layout's own colours in place.
     */
    private int mType = 1;
    /**
     * Written by the notice request callback, which may run on a network thread, and read by
     * showNotice on the UI thread after runOnUiThread hands the work over.
     */
    private ArrayList<NewBean> newBean_list;
    /**
     * Last user applied to the header; refreshUserInfo compares it with a freshly loaded user by
     * toString() to skip redundant image loads.
     */
    private UserMsgBean mUserInfo;
    private final HomeActivity mContext;
    /**
     * Root of the inflated drawer content. Every findViewById in this class goes through it, and
     * reloadMenuLayout swaps it for a newly inflated view.
     */
    private View mMDrawercontentView;
    /**
     * Gets only the avatar click; all other drawer actions go through mGlobeCb instead.
     */
    ResideUtil.CallBack mCallBack;

    /**
     * Stores references only and touches no views, so setupDrawer has to be called before any
     * method that reads drawer views.
     */
    public ResideOldUtil(HomeActivity context, ResideUtil.CallBack callBack) {
        this.mContext = context;
        this.mCallBack = callBack;
    }

    /**
     * Updates the avatar and nickname from the stored login, but only after bindViews has found
     * the avatar view. If both the cached user and the new user are non-null with the same
     * toString(), nothing is done. A logged-out state (null) never matches, so the placeholder
     * image is posted again on each call.
     */
    @Override
    public void refreshUserInfo() {
        if (mCiv_title == null) {
            return;
        }
        UserMsgBean userMsgBean = UserUtil.loadLoginUser();
        if (mUserInfo != null && userMsgBean != null && TextUtils.equals(mUserInfo.toString(), userMsgBean.toString())) {
            return;
        }
        mUserInfo = userMsgBean;
        try {
            if (userMsgBean != null) {
                // The runnable reads the field mUserInfo when it runs, not the local userMsgBean,
                // so a later call within the 100 ms delay decides which user is shown.
                mCiv_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        TextView tv_nickname = mContext.findViewById(R.id.tv_nickname);
                        tv_nickname.setText(mUserInfo.getNickname());
                        ImageLoader.getInstance()
                                .loadUrl(mCiv_title.getContext(), mUserInfo.getImg(), mCiv_title, 100);
                    }
                }, 100);
            } else {
                mCiv_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mCiv_title.setImageResource(R.drawable.nologintitle);
                    }
                }, 100);
            }
        } catch (Exception e) {
            // Any failure while scheduling falls back to the logged-out placeholder, using the
            // same 100 ms delay as the normal paths.
            mCiv_title.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCiv_title.setImageResource(R.drawable.nologintitle);
                }
            }, 100);
        }
    }

    /**
     * Nothing is released here; the views and listeners live as long as the activity's drawer.
     */
    @Override
    public void destory() {

    }

    @Override
    public void setGlobeCb(CallBack cb) {
        mGlobeCb = cb;
    }

    @Override
    public CallBack getGlobeCb() {
        return mGlobeCb;
    }

    /**
     * Shows the save-input bar, then tries to restore stored form values for the current page.
     * Encrypted values saved under the page path take priority; otherwise a stored account for
     * that path triggers the page's own fill function; otherwise the labels invite the user to
     * remember inputs. Every view change goes through runOnUiThread, and any exception is printed
     * and swallowed.
     */
    @Override
    public void fillSavedInputs() {
        try {

            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mLl_savepass != null)
                        mLl_savepass.setVisibility(View.VISIBLE);
                }
            });
            // The value from UrlUtils.getPath is the prefix both of the preference key and of the
            // cipher key, so data saved for one path is neither found nor decryptable for another.
            String host = UrlUtils.getPath(mContext.mCurrentUrl);
            String read = SharedPrefs.getString(host + "inputs", "");

            // An empty string, including the default when nothing is stored, skips decryption and
            // falls through to the account lookup.
            if (!TextUtils.isEmpty(read)) {
                String key = host + "moujiji";
                CryptoUtils cryptoUtils = new CryptoUtils(key);
                String json = cryptoUtils.decrypt(read);

                mContext.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The decrypted JSON array becomes the literal arr, and input i is filled
                        // only when arr[i] is truthy and the input is empty. With arr ["a","b"]
                        // and three inputs where the second already holds text, only the first is
                        // filled and the third has no entry. The input event lets page scripts see
                        // the new value, and the outer try/catch stops a script error from
                        // reaching the page.
                        mContext.mWebContainer
                                .loadJs("javascript:try {var arr=" + json + ";var inputs=document.querySelectorAll(\"input\");for(var i=0;i<inputs.length;i++){if(arr[i]&&inputs[i].value==''){inputs[i].value=arr[i];inputs[i].style.background = \"#F9FBBF\";inputs[i].dispatchEvent(new Event('input'));}}}catch(e){}");
                        ((TextView) mMDrawercontentView.findViewById(R.id.tv_saveinput))
                                .setText(R.string.have_input);
                        ((TextView) mMDrawercontentView.findViewById(R.id.tv_ctrol_sava))
                                .setText(R.string.see_delete);
                    }
                });
            } else {
                if (AccountDao.findByHost(host) != null) {

                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // auto_fill_form must already be defined by a script in the page; the
                            // JavaScript try/catch keeps a missing function silent.
                            mContext.mWebContainer
                                    .loadJs("javascript:try {auto_fill_form();}catch(e){}");
                            ((TextView) mMDrawercontentView.findViewById(R.id.tv_saveinput))
                                    .setText(R.string.have_input);
                            ((TextView) mMDrawercontentView.findViewById(R.id.tv_ctrol_sava))
                                    .setText(R.string.see_delete);
                        }
                    });
                } else {
                    mContext.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // This branch alone guards its view lookups, since mMDrawercontentView
                            // may not yet hold these text views.
                            try {
                                ((TextView) mMDrawercontentView.findViewById(R.id.tv_saveinput))
                                        .setText(R.string.detect_inputs);
                                ((TextView) mMDrawercontentView.findViewById(R.id.tv_ctrol_sava))
                                        .setText(R.string.remember);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Idempotent: once mDrawer is set, later calls return right away, so the listener is
     * registered and the stub inflated once per instance.
     */
    @Override
    public void setupDrawer() {
        if (mDrawer != null) {
            return;
        }
        mDrawer = (FlowingDrawer) mContext.findViewById(R.id.drawerlayout);
        mDrawer.setTouchMode(1);
        // Reacts to drawer state codes exactly as compared below. A newState of 0 hides; 2 is
        // ignored; a change from 8 to 1 hides; a change from 0 to 6 shows; and any change into 8
        // runs the full refresh. Each branch runs inside one try, so an exception ends that pass
        // silently.
        mDrawer.setOnDrawerStateChangeListener(new ElasticDrawer.OnDrawerStateChangeListener() {
            @Override
            public void onDrawerStateChange(int preState, int newState) {
                try {
                    // Looked up again on every state change, because reloadMenuLayout can replace
                    // mMDrawercontentView and leave the stored reference pointing at a detached
                    // view.
                    mTv_residead = mMDrawercontentView.findViewById(R.id.tv_residead);
                    if (newState == 0) {
                        mGlobeCb.onDrawerHide();
                    } else if (newState != 2) {
                        if (preState == 8 && newState == 1) {
                            mGlobeCb.onDrawerHide();
                        } else if (preState == 0 && newState == 6) {
                            mGlobeCb.onDrawerShow();
                        } else if (newState == 8) {
                            if (mContext.mSubActivity != null) {
                                mContext.mSubActivity.finish();
                            }

                            // The first entry into state 8 binds the views; everything after this
                            // line depends on the fields bindViews sets.
                            if (!init) {
                                init();
                            }

                            // Database queries run on the real-time pool thread. Every view change
                            // inside is posted back with runOnUiThread or View.post, and each step
                            // has its own try so one failure does not skip the next.
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    if (mContext.mWebContainer != null) {
                                        try {
                                            // Picks the filled or empty star, depending on whether
                                            // the current URL is saved as a bookmark.
                                            if (HistoryDao.existsBookmarkUrl(mContext.mCurrentUrl)) {
                                                mContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mTv_collect.setImageResource(R.drawable.left_star);
                                                    }
                                                });
                                            } else {
                                                mContext.runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        mTv_collect.setImageResource(R.drawable.left_star_no);
                                                    }
                                                });
                                            }
                                            // Read-shelf mode is switched on only when the page is
                                            // the bundled home page asset, compared as an exact
                                            // string.
                                            if (mPr_menu != null)
                                                mPr_menu.setReadShelf(
                                                        TextUtils.equals(mContext.mCurrentUrl, "file:///android_asset/pages/homepage.html"));

                                            setupCoreChange();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }

                                        try {
                                            updateWhiteButton();
                                        } catch (Exception e) {

                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        String host = UrlUtils.getHost(mContext.mCurrentUrl);
                                        // The setting defaults to true; when it is off, the list
                                        // is not queried and keeps whatever visibility it had.
                                        if (SettingsStore.getBoolean(SettingsStore.SHOW_ABOUT_HISTORY, true)) {
                                            ArrayList<AboutHistoryItem> finalAboutHistory =
                                                    HistoryDao.getHistorySuggestions(host);
                                            mLv_history.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // The first result list becomes the shared instance;
                                                    // later results are copied into it so the adapter
                                                    // and the click listener keep seeing the same
                                                    // object.
                                                    if (mAboutHistory == null) {
                                                        mAboutHistory = finalAboutHistory;
                                                    } else {
                                                        mAboutHistory.clear();
                                                        mAboutHistory.addAll(finalAboutHistory);
                                                    }
                                                    if (mSingleTextAdapter == null) {
                                                        mSingleTextAdapter = new SingleTextAdapter(mContext, mAboutHistory);
                                                        mLv_history.setAdapter(mSingleTextAdapter);
                                                    } else {
                                                        mSingleTextAdapter.notifyDataSetChanged();
                                                    }
                                                    mLv_history.setVisibility(View.VISIBLE);
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        // A failed lookup hides the list instead of leaving stale
                                        // rows from an earlier page on screen.
                                        mLv_history.post(new Runnable() {
                                            @Override
                                            public void run() {
                                                mLv_history.setVisibility(View.GONE);
                                            }
                                        });
                                        e.printStackTrace();
                                    }

                                    try {
                                        if (mPr_menu != null) {
                                            mPr_menu.setUa(mContext.mCurrentUrl);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    try {
                                        refreshUserInfo();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }, ThreadType.REAL_TIME_THREAD, ThreadPriority.REAL_TIME);

                            // These run on the listener's thread right away, without waiting for
                            // the pool task. The save-input bar is hidden here, and only
                            // fillSavedInputs makes it visible again.
                            mGlobeCb.onDrawerShow();
                            mLl_savepass.setVisibility(View.GONE);

                            try {
                                if (mContext.mWebContainer != null) {
                                    // The page calls JSInterface.checkHaveInput only when it has
                                    // at least one input element, so pages without forms never
                                    // trigger it.
                                    mContext.mWebContainer.loadJs("javascript:var inputs=document.querySelectorAll(\"input\");if(inputs.length>0){JSInterface.checkHaveInput();}");
                                    // The label is built by concatenation: with three blocked ads
                                    // it reads the block_ string, then "3", then the ads string.
                                    // Without a container the count is the literal "0".
                                    mTv_residead.setText(mContext.getString(R.string.block_) + mContext.mWebContainer.getAdNum() + mContext.getString(R.string.ads));
                                } else
                                    mTv_residead.setText(mContext.getString(R.string.block_) + "0" + mContext.getString(R.string.ads));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            try {
                                // Only INVISIBLE is undone; a bar set to GONE stays hidden.
                                if (mLl_bar.getVisibility() == View.INVISIBLE) {
                                    mLl_bar.setVisibility(View.VISIBLE);
                                }

                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            final TextView tv_mp = (TextView) mContext.findViewById(R.id.tv_mp);
                            tv_mp.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Both checks compare against the current epoch time in
                                    // seconds, so the stored overdue time must be in seconds. With
                                    // an overdue time of 500 and a current time of 1000 the
                                    // condition is false and a click does nothing, unless the
                                    // stored value is exactly 8023.
                                    if (BrowserSettings.getInstance().getOverdueTime() == 8023 ||
                                            BrowserSettings.getInstance().getOverdueTime() >=
                                                    System.currentTimeMillis() / 1000
                                    )
                                        MessageDialog.show(mContext, mContext.getResources().getString(R.string.tip), mContext.getString(R.string.happy_see_you)).setCancelButton(R.string.cancel).setOkButton(R.string.sure);
                                }
                            });
                            // The same condition as the click handler picks the text colour, so
                            // the highlighted colour and the dialog always go together.
                            if (BrowserSettings.getInstance().getOverdueTime() == 8023 || BrowserSettings.getInstance().getOverdueTime() >= System.currentTimeMillis() / 1000) {
                                tv_mp.setTextColor(mContext.getResources().getColor(R.color.TimeTextColor));
                            } else {
                                tv_mp.setTextColor(mContext.getResources().getColor(R.color.left_fonts_color));
                            }

                            if (mPr_menu != null) {
                                mPr_menu.changeNight(BaseApplication.getInstance().isNightMode());
                            }


                            // Both listeners are attached again on every visit to state 8, each
                            // replacing the previous one; settings tab 0 opens with no tag, and
                            // tab 1 opens with the activity's current ad tag.
                            View ll_ad = mMDrawercontentView.findViewById(R.id.ll_ad);
                            ll_ad.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityLauncher.openSettingsTab(mContext, 0, "");
                                }
                            });

                            mTv_residead.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ActivityLauncher.openSettingsTab(mContext, 1, mContext.mAdTag);
                                }
                            });
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Slide progress is ignored; only discrete state changes drive this class.
            @Override
            public void onDrawerSlide(float openRatio, int offsetPixels) {

            }

        });
        // A ViewStub can inflate only once. The null check on the content view prevents a second
        // inflate, and the try also absorbs the exception a second inflate would raise.
        final ViewStub mFrameLayoutContent = (ViewStub) mContext.findViewById(R.id.id_container_menu);
        if (mMDrawercontentView == null) {
            //防止重复添加
            try {
                mFrameLayoutContent.inflate();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The content root is looked up by id after inflation, because the stub itself is
            // removed from the hierarchy and cannot be used again.
            mMDrawercontentView = mContext.findViewById(R.id.sc_content);
        }
    }

    /**
     * Re-inflates the drawer content with the layout of the current theme.
     */
    @Override
    public void reloadMenuLayout() {
        // The inflated wrapper (the parent of the content view) is removed from its own parent,
        // and the new layout is added straight to that grandparent. init stays true, so the drawer
        // listener does not call bindViews for the new views, and fields from the earlier bind
        // keep their old view references. All exceptions are swallowed.
        try {
            if (mMDrawercontentView != null) {
                ViewParent viewGroup = mMDrawercontentView.getParent();
                // A detached content view has no grandparent to rebuild into, so the method stops
                // before any removal.
                if (viewGroup == null) return;
                viewGroup = viewGroup.getParent();
                ((ViewGroup) viewGroup).removeView((View) mMDrawercontentView.getParent());

                // Only the NEWMIMICRY theme gets reside_cantain; every other theme type uses the
                // normal layout.
                int layoutId = R.layout.reside_cantain_normal;
                if (BaseApplication.getInstance().getThemeType() ==
                        ThemeStyle.NEWMIMICRY.getState()) {
                    layoutId = R.layout.reside_cantain;
                }
                mMDrawercontentView = LayoutInflater.from(mContext).inflate(layoutId, (ViewGroup) mMDrawercontentView.getParent(), false);
                ((ViewGroup) viewGroup).addView(mMDrawercontentView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * 切换内核与更新ui
     */
    private void setupCoreChange() {
        // Called from the pool thread in the drawer listener, so all view work is moved onto the
        // UI thread.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toggles a per-site core override and always posts CHANGECORE afterwards, even
                // for non-web pages. If the core map already holds the container key, the entry
                // and its preference are cleared. Otherwise the host preference is set to true,
                // and the map entry is added 800 ms later, so a read inside that window still
                // finds no entry.
                mLl_corechange.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        dismiss();
                        if (mContext.mWebContainer.checkIsWeb()) {
                            Map<String, String> uas = BrowserSettings.getInstance().getCoreMap();
                            String key = mContext.mWebContainer.getKey();
                            if (uas != null && uas.containsKey(key)) {
                                //说明有保存
                                SharedPrefs.putBoolean("core" + uas.get(key), false);
                                EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.core_tip1)));
                                BrowserSettings.getInstance().getCoreMap().remove(mContext.mWebContainer.getKey());
                            } else {
                                SharedPrefs.putBoolean("core" + mContext.getCurrentHost(), true);
                                // The second tip toast is shown only when
                                // PrivacyHelper.enableAppFlag() is true; the first tip in the
                                // removal branch has no such condition.
                                if (PrivacyHelper.enableAppFlag()) {
                                    EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.core_tip2)));
                                }
                                BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BrowserSettings.getInstance().putCore(
                                                mContext.getCurrentHost(),
                                                mContext.mWebContainer.getKey());
                                    }
                                }, 800);
                            }
                        }
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
                    }
                });

                TextView tv_core_subtitle = mMDrawercontentView.findViewById(R.id.tv_core_subtitle);
                ImageView iv_left = mMDrawercontentView.findViewById(R.id.iv_left);
                TextView tv_core_title = mMDrawercontentView.findViewById(R.id.tv_core_title);
                // Title, subtitle and icon are chosen by the container's core tag. A tag matching
                // none of the five branches leaves whatever text and icon the views already had.
                int core = mContext.mWebContainer.getCoreTag();
                if (core == CoreType.UCWEBVIEW.getState()) {
                    tv_core_title.setText(R.string.webchange_tip_0);
                    tv_core_subtitle.setText(R.string.webchange_tip_1);
                    iv_left.setImageResource(R.drawable.core_flash);
                } else if (core == CoreType.X5WEBVIEW.getState()) {
                    tv_core_title.setText(R.string.webchange_tip_2);
                    tv_core_subtitle.setText(R.string.webchange_tip_7);
                    iv_left.setImageResource(R.drawable.core_normal);
                } else if (core == CoreType.SYSWEBVIEW.getState()) {
                    tv_core_title.setText(R.string.webchange_tip_2);
                    tv_core_subtitle.setText(R.string.webchange_tip_3);
                    iv_left.setImageResource(R.drawable.core_normal);
                } else if (core == CoreType.HOMEVIEW.getState()) {
                    tv_core_title.setText(R.string.core_change);
                    tv_core_subtitle.setText(R.string.ishome_no_change);
                    iv_left.setImageResource(R.drawable.core_flash);
                } else if (core == CoreType.YJSEARCHVIEW.getState()) {
                    tv_core_title.setText(R.string.webchange_tip_4);
                    tv_core_subtitle.setText(R.string.webchange_tip_5);
                    iv_left.setImageResource(R.drawable.core_flash);
                }
            }
        });

    }

    /**
     * Runs on the pool thread, so each view change is posted to mTv_white. For web pages with a
     * non-empty URL the button becomes visible and shows one of three labels: blocking off, host
     * whitelisted, or host not whitelisted. An empty URL on a web page changes nothing, and any
     * exception leaves the button as it was.
     */
    private void updateWhiteButton() {

        if (mContext.mWebContainer.checkIsWeb()) {
            if (!TextUtils.isEmpty(mContext.mCurrentUrl))
                try {
                    mTv_white.post(new Runnable() {
                        @Override
                        public void run() {
                            mTv_white.setVisibility(View.VISIBLE);
                        }
                    });

                    String host = UrlUtils.getHost(mContext.mCurrentUrl);

                    if (!AdBlocker.getInstance().isAdBlockEnabled()) {
                        mTv_white.post(new Runnable() {
                            @Override
                            public void run() {
                                mTv_white.setText(R.string.unopne);
                            }
                        });
                    } else if (AdBlocker.getInstance().isWhitelisted(host)) {
                        // 该域名已经在白名单时，显示取消白名单按钮
                        mTv_white.post(new Runnable() {
                            @Override
                            public void run() {
                                mTv_white.setText(R.string.cancel_white);
                            }
                        });
                    } else {
                        // 该域名不在白名单时，显示加入白名单按钮
                        mTv_white.post(new Runnable() {
                            @Override
                            public void run() {
                                mTv_white.setText(R.string.dontblock);
                            }
                        });
                    }
                } catch (Exception e) {

                }
        } else {
            mTv_white.post(new Runnable() {
                @Override
                public void run() {
                    mTv_white.setVisibility(View.INVISIBLE);
                }
            });
        }
    }

    /**
     * The flag is set before bindViews, so a state change raised during binding cannot start init
     * again. Views are bound on the caller's thread, while the menu and grid item lists are built
     * on a pool thread that posts its own view work.
     */
    @Override
    public void init() {
        init = true;
        bindViews();
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The callback is passed as an argument, but the menu's click handler reads the
                // field mGlobeCb when it runs, so a later setGlobeCb still takes effect.
                setupPopMenu(mGlobeCb);
                setupFastGrid();
            }
        });
    }

    /**
     * The switch below keys on each item's id, not its position, so leaving out entries does not
     * shift actions. In a store build the update and donate items are missing: position 5 then
     * holds id 7 (more settings) and still opens settings.
     */
    private void setupFastGrid() {

        final ArrayList<NavigateItem> details = new ArrayList<>();
        details.add(new ResideGridItem(R.mipmap.reside_block, mContext.getString(R.string.prohibit), 2));
        details.add(new ResideGridItem(R.mipmap.reside_ui, mContext.getString(R.string.ui_settle), 3));
        details.add(new ResideGridItem(R.mipmap.reside_plu, mContext.getString(R.string.plug_in_management), 4));
        details.add(new ResideGridItem(R.mipmap.reside_app, mContext.getString(R.string.lightappsettle), 10));
        details.add(new ResideGridItem(R.mipmap.reside_app, mContext.getString(R.string.lightappstore), 11));

        // Update checking and donation are added only when DeviceUtils reports a build that is not
        // the store version.
        if (!DeviceUtils.isStoreVersion(mContext)) {
            details.add(new ResideGridItem(R.mipmap.reside_update, mContext.getString(R.string.detect_update), 5));
            details.add(new ResideGridItem(R.mipmap.reside_donation, mContext.getString(R.string.donate), 6));
        }

        details.add(new ResideGridItem(R.mipmap.reside_more, mContext.getString(R.string.more_settle), 7));
        details.add(new ResideGridItem(R.mipmap.reside_clean, mContext.getString(R.string.cache_clear), 8));
        details.add(new ResideGridItem(R.mipmap.reside_quit, mContext.getString(R.string.quit), 9));

        // The adapter and listener are installed through post because this method runs on a pool
        // thread.
        mGv_fast.post(new Runnable() {
            @Override
            public void run() {
                ResideGirdViewAdapter resideGirdViewAdapter = new ResideGirdViewAdapter(mContext, details);
                mGv_fast.setAdapter(resideGirdViewAdapter);
                mGv_fast.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

                        switch (((ResideGridItem) details.get(position)).getId()) {
                            case 0:
                                mContext.startActivity(new Intent(mContext, BookmarksHistoryActivity.class));
                                break;
                            case 1:
                                ToolDialogs.showTools(mContext);
                                break;
                            case 2:
                                ToolDialogs.getInstance().showBlockRules(mContext);
                                break;
                            case 3:
                                dismiss();
                                new ThemeSettleDialog(mContext);
                                break;
                            case 4:
                                mGlobeCb.openPluginManager();
                                break;
                            case 5:
                                mGlobeCb.checkUpdate(true);
                                break;
                            case 6:
                                mContext.startActivity(new Intent(mContext, VipActivity.class));
                                break;
                            case 7:
                                SettingsLauncher.open(mContext, 3, -1);
                                break;
                            case 8:
                                showClearCacheMenu();
                                break;
                            // Quitting first lets the activity run its quit handling, then exits
                            // the application, then drops the activity's container reference.
                            case 9:
                                mContext.onQuit();
                                BaseApplication.getInstance()
                                        .exitApp();
                                mContext.mWebContainer = null;
                                break;
                            case 10:
                                mContext.startActivity(new Intent(mContext, DragActivity.class));
                                break;
                            case 11:
                                mContext.startActivity(new Intent(mContext, LightAppSearchActivity.class));
                                break;


                        }
                    }
                });
            }
        });


    }

    /**
     * Requires mMDrawercontentView to be non-null, because every lookup goes through it. The
     * method ends by starting the notice request and applying the current theme.
     */
    private void bindViews() {
        mLl_bar = mMDrawercontentView.findViewById(R.id.ll_bar);
        mGv_fast = mMDrawercontentView.findViewById(R.id.gv_fast);

        mLl_savepass = mMDrawercontentView.findViewById(R.id.ll_savepass);
        final View ll_history = mMDrawercontentView.findViewById(R.id.ll_history);

        mLv_history = mMDrawercontentView.findViewById(R.id.lv_history);

        mLv_history.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions index mAboutHistory directly. This holds because the adapter was built
                // on the same list instance, so rows and entries line up.
                mContext.loadUrl(mAboutHistory.get(position).getUrl());
            }
        });

        // Hides the whole section when the user has turned off related history; the default is on.
        ll_history.setVisibility(SettingsStore.getBoolean(SettingsStore.SHOW_ABOUT_HISTORY,
                true) ? View.VISIBLE : View.GONE);
        ImageView tv_history_more = mMDrawercontentView.findViewById(R.id.tv_history_more);
        tv_history_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String[] stringItems = {mContext.getString(R.string.close_about_his), mContext.getString(R.string.go_his), mContext.getString(R.string.userb_play_history)};
                BottomMenu.show(mContext, stringItems, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        switch (index) {
                            case 0:
                                // The choice is persisted, so later drawer openings skip the
                                // history query entirely.
                                SettingsStore.putBoolean(SettingsStore.SHOW_ABOUT_HISTORY, false);
                                ll_history.setVisibility(View.GONE);
                                break;
                            case 1:
                                //历史界面
                                ActivityLauncher.openBookmarksHistory(mContext);
                                break;
                            case 2:
                                mContext.startActivity(new Intent(mContext, PlayerHistoryActivity.class));
                                break;
                        }
                    }
                });
            }
        });

        mLl_corechange=mMDrawercontentView.findViewById(R.id.ll_corechange);

        mMDrawercontentView.findViewById(R.id.ll_savepass)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mGlobeCb.onSavePassClick();
                    }
                });
        mMDrawercontentView.findViewById(R.id.tv_share)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mContext.share();
                    }
                });

        mTv_collect = mMDrawercontentView.findViewById(R.id.tv_collect);
        mTv_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.toggleCollect();
            }
        });

        mTv_residead = mMDrawercontentView.findViewById(R.id.tv_residead);

        mTv_white = mMDrawercontentView.findViewById(R.id.tv_white);
        // Toggles the current host's ad-block whitelist entry, both in AdBlocker's memory and in
        // AdWhiteDao, then reloads the page. The reload also runs when blocking is disabled and
        // the settings tab opens instead. A missing container, or any exception, shows the
        // not-a-web-page toast.
        mTv_white.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mContext.mWebContainer == null) {
                    ToastUtils.showLongToastText(mContext, mContext.getString(R.string.not_web_hots));
                    return;
                }
                try {
                    // The host comes from the container's own URL here, whereas updateWhiteButton
                    // and refreshWhiteText use the activity's mCurrentUrl.
                    String host = UrlUtils.getHost(mContext.mWebContainer.getUrl());
                    if (!AdBlocker.getInstance().isAdBlockEnabled()) {
                        ActivityLauncher.openSettingsTab(mContext, 0, "");
                    } else if (AdBlocker.getInstance().isWhitelisted(host)) {
                        // 该域名已经在白名单时，移除该域名
                        AdBlocker.getInstance().removeWhitelisted(host);
                        AdWhiteDao.deleteByUrl(host);
                        mTv_white.setText(R.string.dontblock);
                    } else {
                        // 该域名不在白名单时，添加该域名
                        AdBlocker.getInstance().addWhitelisted(host);
                        AdWhiteDao adWhiteDao = new AdWhiteDao(mContext);
                        adWhiteDao.insertIfAbsent(host);
                        mTv_white.setText(R.string.cancel_white);
                    }
                    // 重新刷新页面
                    mContext.reload();
                } catch (Exception e) {
                    ToastUtils.showLongToastText(mContext, mContext.getString(R.string.not_web_hots));
                }

            }
        });

        mCiv_title = mMDrawercontentView.findViewById(R.id.civ_title);
        mCiv_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallBack != null) {
                    mCallBack.onUserIconClick();
                }

            }
        });
        // The notice request is asynchronous; its result reaches showNotice later through
        // runOnUiThread.
        loadNotices();
        // mType starts at 1, so in day mode this first call changes nothing, while in night mode
        // applyNightTheme recolours the views.
        if (BaseApplication.getInstance().isNightMode()) {
            applyNightTheme();
        } else {
            changetoLight();
        }

    }

    /**
     * Shows the notice panel only when the JSON of newBean_list differs from the last dismissed
     * JSON under "RESIDEME_NOTICE". A null list serialises to the text null, which differs from
     * the empty default, so the panel is inflated with its list hidden.
     */
    public void showNotice() {
        try {
            String lstr_content = new Gson().toJson(newBean_list);
            if (!TextUtils.equals(SettingsStore
                            .getString("RESIDEME_NOTICE",
                                    ""),
                    lstr_content)
            ) {
                // The stub can inflate only once. After that, this lookup finds nothing, and the
                // catch at the end stops the method.
                ViewStub vs_notice = mMDrawercontentView.findViewById(R.id.vs_notice);
                vs_notice.inflate();
                final View tv_notice_close = mMDrawercontentView.findViewById(R.id.tv_notice_close);
                tv_notice_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        MessageDialog.show(mContext, mContext.getResources().getString(R.string.tip),
                                        mContext.getString(R.string.notice_tip))
                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        // Storing the current JSON means the same notice set is
                                        // not shown again on later starts. Returning false lets
                                        // the dialog close.
                                        SettingsStore
                                                .putString("RESIDEME_NOTICE",
                                                        new Gson().toJson(newBean_list));
                                        View cl_notice = mMDrawercontentView.findViewById(R.id.vs_notice);
                                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) cl_notice.getLayoutParams();
                                        // The panel is collapsed by setting its height to one
                                        // pixel rather than by changing its visibility.
                                        lp.height = 1;
                                        cl_notice.setLayoutParams(lp);
                                        return false;
                                    }
                                })
                                .setCancelButton(new OnDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                        return false;
                                    }
                                }).setCancelButton(R.string.cancel);
                    }
                });
                ListView lv_notice = mMDrawercontentView.findViewById(R.id.lv_notice);
                // A null or empty list hides both the notice title and the list, leaving only the
                // panel with its close control.
                if (newBean_list != null && newBean_list.size() > 0) {
                    lv_notice.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                            // A click is honoured only when a web container exists; the drawer is
                            // closed before the notice URL loads.
                            if (mContext.mWebContainer != null) {
                                mDrawer.setMenuOpen(false);
                                mContext.loadUrl(newBean_list.get(position)
                                        .getUrl());
                            }
                        }
                    });
                    // getView inflates a fresh row on every call without reusing convertView, and
                    // getItem returns null, so callers must read newBean_list directly.
                    lv_notice.setAdapter(new BaseAdapter() {
                        @Override
                        public int getCount() {
                            return newBean_list.size();
                        }

                        @Override
                        public Object getItem(int position) {
                            return null;
                        }

                        @Override
                        public long getItemId(int position) {
                            return position;
                        }

                        @Override
                        public View getView(int position, View convertView, ViewGroup parent) {
                            LayoutInflater mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                            @SuppressLint("ViewHolder") View convertViewtemp = mInflater.inflate(R.layout.notice_item, null);
                            TextView tv_title = convertViewtemp.findViewById(R.id.tv_title);
                            tv_title.setText(newBean_list.get(position)
                                    .getTitle());
                            return convertViewtemp;
                        }
                    });
                    mMDrawercontentView.findViewById(R.id.tv_notice)
                            .setVisibility(View.VISIBLE);
                    lv_notice.setVisibility(View.VISIBLE);
                } else {
                    mMDrawercontentView.findViewById(R.id.tv_notice)
                            .setVisibility(View.GONE);
                    lv_notice.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Menu indices decide what is cleared. Index 1 (web caches) and index 6 (everything) end with
     * a restart prompt and return early. The other indices fall through to the success dialog. An
     * exception skips that dialog with no message.
     */
    private void showClearCacheMenu() {

        String[] stringItems = {mContext.getResources().getString(R.string.HomeActivity_clear_video_cache),
                mContext.getResources().getString(R.string.HomeActivity_read_cache),
                mContext.getResources().getString(R.string.HomeActivity_cookies_cache),
                mContext.getResources().getString(R.string.HomeActivity_history_cache),
                mContext.getResources().getString(R.string.HomeActivity_search_cache),
                mContext.getResources().getString(R.string.clearread),
                mContext.getResources().getString(R.string.HomeActivity_all)

        };

        BottomMenu.show(mContext, stringItems, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int index) {
                try {
                    switch (index) {
                        case 0: {
                            AppUtils.clearCaches(mContext);
                        }
                        break;
                        case 1:
                            clearCaches();
                            showRestartDialog();
                            return;

                        case 2: {
                            WebBridge.getInstance().clearData();
                            // Cookies are cleared through mWebContainer without a null check; a
                            // missing container throws, and the empty catch swallows it before the
                            // success dialog.
                            mContext.mWebContainer.clearAllCookies();
                        }
                        break;
                        case 3:
                            HistoryDao.clearHistory();
                            PlayerHistoryDao.deleteAll();
                            break;
                        case 4: {
                            SearchHistoryStore mBrowserDao = new SearchHistoryStore(mContext);
                            mBrowserDao.clearAll();
                        }

                        break;
                        case 5: {
                            //清除语音识别文件
                            MyUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + "yjBrowser/yuyinshibie"));
                        }

                        break;
                        case 6: {
                            // Index 6 runs the same steps as indices 0, 1, 3, 4 and 5 combined,
                            // but leaves cookies, the index 2 step, untouched.
                            SearchHistoryStore mBrowserDao = new SearchHistoryStore(mContext);
                            mBrowserDao.clearAll();
                            HistoryDao.clearHistory();
                            PlayerHistoryDao.deleteAll();
                            AppUtils.clearCaches(mContext);
                            clearCaches();
                            MyUtils.deleteRecursively(new File(Environment.getExternalStorageDirectory()
                                    + File.separator
                                    + "yjBrowser/yuyinshibie"));
                            showRestartDialog();
                            return;
                        }

                        default:
                            break;
                    }
                    MessageDialog.show(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.HomeActivity_clear_success)
                            , mContext.getString(R.string.sure));
                } catch (Exception ex) {

                }
            }
        });


    }

    /**
     * Confirming exits the application; returning false lets the dialog close.
     */
    private void showRestartDialog() {

        DialogUtils.showConfirm(mContext, -1, R.string.tip, R.string.restart_yic,
                new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        BaseApplication.getInstance()
                                .exitApp();
                        return false;
                    }
                }
        );
    }

    /**
     * Clears web view caches, files under the app data directory and web databases. The WebView
     * cache is cleared both before and after the deletions. An exception outside the inner try
     * ends the rest of the cleanup silently.
     */
    private void clearCaches() {
        try {
            if (mContext.getWebView() != null) {
                mContext.getWebView().clearCache(true);
            }
            String packageName = mContext.getPackageName();
            // Each entry joins the data directory, "/data/", the package name and a folder name;
            // for a package p that gives the data directory path followed by /data/p/cache, and so
            // on for the other three.
            String[] pathArray = new String[]{
                    Environment.getDataDirectory().getAbsolutePath() + "/data/" + packageName + "/cache",
                    Environment.getDataDirectory().getAbsolutePath() + "/data/" + packageName + "/app_appcache",
                    Environment.getDataDirectory().getAbsolutePath() + "/data/" + packageName + "/app_webview",
                    Environment.getDataDirectory().getAbsolutePath() + "/data/" + packageName + "/app_h5container"};
            for (int i = 0; i < pathArray.length; i++) {
                File filePath = new File(pathArray[i]);
                MyUtils.deleteRecursively(filePath);
            }
            // File.delete removes a directory only when it is already empty, so this call succeeds
            // only if nothing is left in the cache directory.
            mContext.getCacheDir().delete();

            File webviewCacheDir = new File(BrowserSettings.getInstance().getCachePath(mContext));
            MyUtils.deleteRecursively(webviewCacheDir);
            // These two calls have their own try so that a failure there does not skip the
            // database, icon, permission and interceptor clears below.
            try {
                PrivacyHelper.clearWebData();
                WebStorage.getInstance().deleteAllData();
            } catch (Exception e) {
                e.printStackTrace();
            }
            WebViewDatabase.getInstance(mContext).clearUsernamePassword();
            WebViewDatabase.getInstance(mContext).clearHttpAuthUsernamePassword();
            WebViewDatabase.getInstance(mContext).clearFormData();
            WebIconDatabase.getInstance().removeAllIcons();

            GeolocationPermissions.getInstance().clearAll();

            WebViewCacheInterceptorInst.getInstance().clearCache();
            WebBridge.getInstance().clearData();

            if (mContext.getWebView() != null) {
                mContext.getWebView().clearCache(true);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void dismiss() {
        // Closes only an open drawer, so calling this repeatedly or before setupDrawer has no
        // effect.
        if (mDrawer != null && mDrawer.isMenuOpen()) {
            mDrawer.setMenuOpen(false);
        }
    }

    @Override
    public void show() {
        if (mDrawer != null) {
            mDrawer.showMenu(true);
        }
    }

    @Override
    public boolean isDrawerOpen() {
        return mDrawer != null && mDrawer.isMenuOpen();
    }

    /**
     * Builds six menu entries with ids 21, 24, 17, 16, 18 and 5001 on the calling pool thread,
     * then installs them and the click handler on the UI thread. The switch handles many more
     * values than these six entries; a value not listed does nothing.
     */
    public void setupPopMenu(final CallBack mCb) {
        final ArrayList<MenuItemBean> menuItemBeans = new ArrayList<>();
        menuItemBeans.add(
                new ResideMenuItem(mContext.getString(R.string.HomeActivity_windows), R.drawable.left_windows, 21));

        // The "CKH" setting picks both the label and the icon of the always-on screen entry: the
        // cancel wording and the "on" icon when true.
        boolean read = SettingsStore.getBoolean("CKH", false);
        menuItemBeans.add(
                new ResideMenuItem(read ? mContext.getString(R.string.canclechangliang) : mContext.getString(R.string.screen_bright), read ? R.drawable.left_menu_alwaylight_on : R.drawable.left_alwaylight, 24));

        menuItemBeans.add(
                new ResideMenuItem(mContext.getString(R.string.pdf), R.drawable.left_menu_pdf, 17));
        menuItemBeans.add(new ResideMenuItem(mContext.getString(R.string.translate), R.drawable.left_menu_translate, 16));

        menuItemBeans.add(
                new ResideMenuItem(mContext.getString(R.string.read_shelf), R.drawable.left_menu_read, 18));


        menuItemBeans.add(
                new ResideMenuItem(mContext.getString(R.string.more_funs), R.drawable.left_menu_box, 5001));
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Views may only be touched on the UI thread, so the menu lookup and its setup
                // wait for this runnable.
                mPr_menu = mMDrawercontentView.findViewById(R.id.pr_menu);
                mPr_menu.setDate(menuItemBeans);
                mPr_menu.setCallBack(new PopMenuReside.OnMenuClickListener() {
                    @Override
                    public void onMenuClick(int pos, View view) {
                        switch (pos) {
                            case 3:
                                mContext.reload();
                                break;
                            case 6:
                                mContext.openQuickActions();
                                break;
                            case 7:
                                ToolDialogs.showTools(mContext);
                                break;
                            case 8:
                                // Sniffing is refused with a toast when there is no container or
                                // the exact bundled home page URL is loaded.
                                if (mContext.mWebContainer == null || TextUtils.equals(mContext.mWebContainer
                                        .getUrl(), "file:///android_asset/pages/homepage.html")) {
                                    ToastUtils.showLongToastText(mContext, mContext.getString(R.string.please_go_web));
                                    break;
                                }
                                mContext.startSniff();
                                mDrawer.setMenuOpen(false);

                                break;
                            case 9:
                                mGlobeCb.openDownloads();
                                mDrawer.setMenuOpen(false);
                                break;

                            case 12:
                                mContext.startActivity(new Intent(mContext, BookmarksHistoryActivity.class));
                                break;
                            case 13:
                                mContext.showFindInPage();
                                mDrawer.setMenuOpen(false);
                                break;


                            case 10:
                                mContext.showPageSource();
                                break;

                            case 11:
                                mDrawer.setMenuOpen(false);
                                mContext.share();
                                break;
                            case 14:
                                dismiss();
                                mGlobeCb.showMoreTools();
                                break;
                            case 16:
                                if (mGlobeCb != null) mGlobeCb.translatePage();
                                break;
                            case 17:
                                if (mGlobeCb != null) mGlobeCb.savePdf();
                                break;
                            case 18:
                                mContext.openReadShelf();
                                break;
                            case 19:
                                mContext.showPageSettings();
                                mDrawer.setMenuOpen(false);
                                break;
                            case 30:
                                // The Handler is created on the thread running the click, the UI
                                // thread, and closes the drawer after 600 ms instead of at once.
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        dismiss();
                                    }
                                }, 600);
                                break;
                            case 21:
                                mContext.showWindows();
                                break;
                            case 23:
                                // The captured bitmap is copied as a mutable ARGB_8888 bitmap
                                // before it goes to BitmapHolder, so the sorting screen gets its
                                // own editable copy.
                                mContext.mWebContainer.captureLongBitmapAsync(new BitmapCallback() {
                                    @Override
                                    public void onBitmap(Bitmap b) {
                                        Bitmap copyBitmap = b.copy(Bitmap.Config.ARGB_8888, true);
                                        BitmapHolder.getInstance().setBitmap(copyBitmap);
                                        mContext.startActivity(new Intent(mContext, PhotoSortrActivity.class));
                                    }
                                });
                                break;
                            case 24:
                                mContext.getScreenOnHelper().toggle(mContext);
                                dismiss();
                                break;
                            case 25:
                                mGlobeCb.toggleFullscreen();
                                break;
                            case 27:
                                // The page address is the configured base URL from
                                // ApiUrls.getFastUrl() with a fixed path appended.
                                mContext.loadUrl(ApiUrls.getFastUrl() + "archives/31/");
                                mDrawer.setMenuOpen(false);
                                break;
                            case 28:
                                mContext.startActivity(new Intent(mContext, DragActivity.class));
                                break;
                            case 29:
                                mContext.startActivity(new Intent(mContext, SupportJSActivity.class));
                                break;
                            case 5001:
                                mPr_menu.changeToNext();

                                break;
                            case 5002:
                                mGlobeCb.openPrivateSpace();
                                break;

                            case 5003:
                                // A per-site user agent needs a web page. When the feature is off,
                                // confirming enables it through setIndependentUa(true, true)
                                // before the edit flow opens; when it is already on, the flow
                                // opens directly.
                                if (mContext.mWebContainer != null && mContext.mWebContainer.checkIsWeb()) {
                                    if (!BrowserSettings.getInstance().isIndependentUaEnabled()) {
                                        DialogUtils.showConfirm(mContext, -1, R.string.tip, R.string.closefhtip,
                                                new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        BrowserSettings.getInstance().setIndependentUa(true,
                                                                true);
                                                        updateUaButton();
                                                        return false;
                                                    }
                                                }
                                        );
                                    } else {
                                        updateUaButton();
                                    }
                                } else {
                                    MessageDialog.show(mContext, mContext.getString(R.string.tip), mContext.getString(R.string.duli_uatip));
                                }
                                break;
                        }
                    }
                });
            }
        });

    }

    /**
     * Closes the drawer and clears the menu's stored URL. It then either offers to delete the
     * saved agent when the UA map holds the container key, or prompts for a new agent for the
     * host. Either path ends with a page reload.
     */
    private void updateUaButton() {

        dismiss();
        mPr_menu.mCurrenturl = "";
        try {
            String url = mContext.mWebContainer.getUrl();
            String host = UrlUtils.getHost(url);
            SharedPrefsHelper.init(mContext);
            Map<String, String> uas = BrowserSettings.getInstance().getUaMap();
            String key = mContext.mWebContainer.getKey();
            if (uas != null && uas.containsKey(key)) {
                //说明有保存
                DialogUtils.showConfirm(mContext, -1, R.string.tip, R.string.deleteua,
                        new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                {
                                    // Deletion blanks the preference keyed by the hash of the
                                    // map's value, removes the map entry, then falls back to the
                                    // globally selected agent.
                                    SharedPrefsHelper.putString("ua" + HashUtils.hash(uas.get(key)), "");
                                    uas.remove(key);
                                    String[] mStringUas = {BrowserSettings.getInstance().getDefaultUaPrefix() + AppConfig.SETUA,
                                            "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.2924.90 Safari/537.36 RainSeeExplorer/9.4.2.17629",
                                            "Mozilla/5.0 (iPhone 84; CPU iPhone OS 10_3_3 like Mac OS X) AppleWebKit/603.3.8 (KHTML, like Gecko) Version/10.0 MQQBrowser/7.8.0 Mobile/14G60 Safari/8536.25 MttCustomUA/2 QBWebViewType/1 WKType/1",
                                            SettingsStore.getString("ua1", ""),
                                            SettingsStore.getString("ua2", ""),
                                            SettingsStore.getString("ua3", "")};

                                    try {
                                        String readua = SettingsStore.getString("ua_s",
                                                "0").trim();
                                        String ua = "";
                                        // Only a one-character selection is used as an index. "3"
                                        // selects entry 3, the value of "ua1", while "12" has two
                                        // characters and falls back to entry 0. A single non-digit
                                        // throws NumberFormatException, so no agent is set and no
                                        // reload happens.
                                        if (readua.length() == "0".length()) {
                                            ua = mStringUas[Integer.parseInt(readua)];
                                        } else {
                                            ua = (mStringUas[0]);
                                        }

                                        mContext.mWebContainer.getSettings().setUserAgentString(ua);
                                        mContext.reload();
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    return false;
                                }
                            }

                        });
            } else {

                //说明可以添加
                InputDialog.build(mContext).setTitle(host + mContext.getResources().getString(R.string.duli_ua))
                        .setMessage(mContext.getString(R.string.HomeActivity_inputua))
                        .setInputText("Mozilla/5.0 (Windows NT 10.0; WOW64) " +
                                "AppleWebKit/537.36 (KHTML, like Gecko) " +
                                "Chrome/99.0.2924.90 Safari/537.36 RainSeeExplorer/9.4.2.17629")
                        .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                //将数据保存下来
                                try {
                                    // The typed agent is stored under the hash of the host,
                                    // applied to the container at once, and the host is linked to
                                    // the container key before the page reloads.
                                    SharedPrefsHelper.putString("ua" +
                                            HashUtils.hash(host), inputStr);
                                    mContext.mWebContainer.getSettings().setUserAgentString(inputStr);
                                    BrowserSettings.getInstance().setHostUserAgent(host, mContext.mWebContainer.getKey());
                                    mContext.reload();
                                    mPr_menu.mCurrenturl = "";
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                return false;
                            }
                        }).setCancelButton(R.string.cancel)
                        .setHintText(R.string.please_input)
                        .setCancelable(true)
                        .show();
            }


        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns before bindViews has run, or when night colours are already applied. The drawer
     * background is set to night gray. The six panels are recoloured from isNightMode() at call
     * time, so if the app is not in night mode they get the day colour even here.
     */
    @Override
    public void applyNightTheme() {
        if (!init) return;
        if (mType == 0) {
            return;
        }
        mType = 0;
        mDrawer.setMenuBackground(mContext.getResources()
                .getColor(R.color.nightgray));
        if (mPr_menu != null) {
            mPr_menu.changeNight(true);
        }

        // Theme type 1 expects Mimicry view classes for these ids and any other theme expects
        // CardViews; a layout with the other view types makes these casts throw.
        if (BaseApplication.getInstance().getThemeType() == 1) {
            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.ml_collect))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.mm_share))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.ll_ad))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLinnerLayout) mMDrawercontentView.findViewById(R.id.ll_savepass))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLinnerLayout) mMDrawercontentView.findViewById(R.id.ll_userquick))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.ll_corechange))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));
        } else {
            ((CardView) mMDrawercontentView.findViewById(R.id.ml_collect))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.mm_share))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_ad))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_savepass))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_userquick))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_corechange))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

        }
    }

    /**
     * Mirrors applyNightTheme. It returns before binding or when light colours are already set,
     * uses day gray for the drawer background, and also chooses the panel colours from
     * isNightMode().
     */
    @Override
    public void changetoLight() {
        if (!init) return;
        if (mType == 1) {
            return;
        }
        mType = 1;
        mDrawer.setMenuBackground(mContext.getResources()
                .getColor(R.color.daygray));
        if (mPr_menu != null) {
            mPr_menu.changeNight(false);
        }
        if (BaseApplication.getInstance().getThemeType() == 1) {
            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.ml_collect))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.mm_share))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.ll_ad))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLinnerLayout) mMDrawercontentView.findViewById(R.id.ll_savepass))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLinnerLayout) mMDrawercontentView.findViewById(R.id.ll_userquick))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((MimicryLayout) mMDrawercontentView.findViewById(R.id.ll_corechange))
                    .setInnerColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));


        } else {
            ((CardView) mMDrawercontentView.findViewById(R.id.ml_collect))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.mm_share))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_ad))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_savepass))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_userquick))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

            ((CardView) mMDrawercontentView.findViewById(R.id.ll_corechange))
                    .setCardBackgroundColor(BaseApplication.getInstance()
                            .isNightMode() ? mContext.getResources()
                            .getColor(R.color.nightgray) : mContext.getResources()
                            .getColor(R.color.daygray));

        }
    }


    /**
     * The result is stored as a raw ArrayList cast, then showNotice is moved onto the UI thread.
     * On error nothing is stored, so the field keeps any earlier list and no notice is shown from
     * this request.
     */
    private void loadNotices() {

        NetApiClient.getInstance()
                .fetchNotices(new NetApiClient.RequestCallback() {
                    @Override
                    public void onSuccess(Object obj) {
                        newBean_list = (ArrayList) obj;
                        mContext.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showNotice();
                            }
                        });

                    }

                    @Override
                    public void onError() {

                    }
                });
    }

    /**
     * Sets the label straight on the view, so it must be called on the UI thread. It does nothing
     * before bindViews has run and, unlike updateWhiteButton, never changes visibility.
     */
    @Override
    public void refreshWhiteText() {
        try {
            if (mTv_white == null) return;
            if (!AdBlocker.getInstance().isAdBlockEnabled()) {
                mTv_white.setText(R.string.unopne);
            } else if (AdBlocker.getInstance().isWhitelisted(UrlUtils.getHost(mContext.mCurrentUrl))) {
                mTv_white.setText(R.string.cancel_white);
            } else {
                mTv_white.setText(R.string.dontblock);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void updateAlwaysLight() {
        // Forwards only after setupPopMenu has installed the menu; earlier calls are dropped.
        if (mPr_menu != null) {
            mPr_menu.setAlway();
        }
    }


}
