/*
 * Builds and drives the browser's side drawer: a header with avatar, nickname and a web-core
 * label, a main grid of ten items and a second "box" grid of tool items, both shown in five
 * columns inside one inflated drawer view. init runs once: it inflates the views, calls
 * setupDrawer and builds the main items on a worker thread. The box list is built the first time
 * item 9 is tapped, and again whenever a theme method runs. Each MenuItemBean carries a numeric
 * id, and the same ids are used by findItemById, by show when it recolours items for the current
 * page, and by the adapter's click switch that sends each action to the HomeActivity or the global
 * callback. Work is split between pool threads, which read preferences and databases and change
 * item beans, and the main thread, which owns views and adapter notifications, so most view
 * changes are posted through runOnUiThread or the application handler.
 */
package browser.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.ui.activities.HomeActivity;

import com.example.moduledatabase.dao.AccountDao;
import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.prefs.SharedPrefsHelper;
import com.example.moduledatabase.user.UserUtil;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.CryptoUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecommon.BaseResideUtil;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.ThemeColors;
import com.norvanex.modulefunc.sniffresult.MenuItemBean;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.moduletheme.ThemeLayouts;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.ThemeSettleDialog;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import custom.PrivacyHelper;

import extras.app.global.actions.MenuActions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * One instance is tied to one HomeActivity and serves as both the BaseResideUtil drawer and the
 * ResideUtilImpl the activity calls for show, theme changes, user refresh and input auto-fill.
 */
public class ResideSimpleUtil extends BaseResideUtil implements ResideUtilImpl {

    /**
     * Items of the main grid, ids 0 to 9. After the first build this same instance is kept and
     * refilled, so mMeneAdapter0, which holds it, keeps seeing the current items.
     */
    private ArrayList<MenuItemBean> mMenuItemBeans;
    /**
     * Items of the box grid, ids 10 to 29, ending with id 23, which returns to the main grid.
     * buildBoxItems clears and refills this list, and it is null until the box is first built.
     */
    private ArrayList<MenuItemBean> mBoxItemBeans;
    /**
     * Same activity as mActivity and the base class's mContext. The constructor sets all three, so
     * either name reaches the same HomeActivity.
     */
    public HomeActivity mContext;
    /**
     * Receives avatar clicks. It may be null, which the avatar click handler checks before calling
     * it.
     */
    ResideUtil.CallBack mCallBack;
    private ImageView mCiv_title;
    /**
     * Last user drawn in the header. refreshUserInfo compares it by toString to skip redrawing an
     * unchanged user.
     */
    private UserMsgBean mUserInfo;
    /**
     * Set through setGlobeCallBack. The click switch calls it for box tools such as translate,
     * PDF, view source, read aloud and saving inputs.
     */
    private ResideUtilImpl.CallBack mGlobeCb;
    private TextView mTv_nickname;
    private TextView mTv_core;
    /**
     * Adapter of the main grid. It is created once on the first main build and only notified
     * afterwards.
     */
    SimpleAdapter mMeneAdapter0;
    /**
     * Adapter of the box grid. It stays null until buildBoxItems runs. Its null state decides
     * whether tapping item 9 only switches grids or first builds the box, and show skips box
     * updates while it is null.
     */
    SimpleAdapter mMeneAdapter1;
    HomeActivity mActivity;
    RecyclerView mRv_Main;
    RecyclerView mRv_Box;
    /**
     * Guard read by init, show and both theme methods. It turns true at the start of the first
     * init.
     */
    boolean init;
    /**
     * Written by hasCustomUa with the activity's current URL and reset to empty by showUaDialog.
     */
    public String mCurrenturl;

    /**
     * Stores the activity under three fields so both this class and BaseResideUtil can use it. No
     * views are touched until init.
     */
    public ResideSimpleUtil(HomeActivity context, ResideUtil.CallBack callBack) {
        this.mContext = context;
        super.mContext = context;
        mActivity = context;
        this.mCallBack = callBack;
    }

    /**
     * Refills the current page's inputs from stored data and recolours the save-input item (id 21)
     * in the box grid. The lookups go in order: an encrypted entry saved under the URL path plus
     * "inputs" wins, then an account record for that path. Only when neither exists does the icon
     * go back to the theme colour. Any exception, including a missing container or item, ends the
     * method silently.
     */
    @Override
    public void autoFillInputs() {
        try {
            // The pref name and the cipher key are both derived from this path, so pages with
            // different paths keep separate saved inputs.
            String key = UrlUtils.getPath(mContext.currentUrl);
            String res = SharedPrefs.getString(key + "inputs", "");
            if (!TextUtils.isEmpty(res)) {
                // The decrypted text is placed directly into the script as a JavaScript array
                // literal. The cipher key is the path joined to a fixed suffix, so only an entry
                // written with that same path-based key decrypts here.
                String detail = new CryptoUtils(key + "SECRET_KEY_PLACEHOLDER").decrypt(res);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The script fills input i with arr[i] only when arr[i] is truthy and the
                        // field is empty, tints it, and fires an input event so page scripts see
                        // the change. Example: arr = ["a", "", "c"] over three empty inputs fills
                        // the first and third and leaves the second blank. Errors inside the page
                        // are caught by the script's own try.
                        mContext.webContainer.loadJs("javascript:try {var arr="+detail+";var inputs=document.querySelectorAll(\"input\");for(var i=0;i<inputs.length;i++){if(arr[i]&&inputs[i].value==''){inputs[i].value=arr[i];inputs[i].style.background = \"#F9FBBF\";inputs[i].dispatchEvent(new Event('input'));}}}catch(e){}");
                    }
                });
                // The icon is changed on the bean on this thread, and only the redraw is posted to
                // the UI thread.
                if (mMeneAdapter1 != null) {
                    MenuItemBean item = findItemById(21);
                    item.setIcon(R.drawable.bottom_input_yellow);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread. The position is looked up in the
                            // adapter's live list when the task runs, so a rebuilt list gives the
                            // current index.
                            if (mMeneAdapter1 != null)
                                mMeneAdapter1.notifyItemChanged(mMeneAdapter1.getLists().indexOf(item));
                        }
                    });
                }
            } else if (AccountDao.findByHost(key) != null) {
                // No saved entry but an account exists for the path, so the page-side
                // auto_fill_form function is called instead, and item 21 still turns yellow.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mContext.webContainer.loadJs("javascript:try {auto_fill_form();}catch(e){}");
                    }
                });
                if (mMeneAdapter1 != null) {
                    MenuItemBean item = findItemById(21);
                    item.setIcon(R.drawable.bottom_input_yellow);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMeneAdapter1 != null)
                                mMeneAdapter1.notifyItemChanged(mMeneAdapter1.getLists().indexOf(item));
                        }
                    });
                }
            } else {
                // Nothing saved for this path, so the icon goes back to white in night mode or
                // black in day mode.
                if (mMeneAdapter1 != null) {
                    MenuItemBean item = findItemById(21);
                    item.setIcon(BaseApplication.getInstance().isNightMode() ? R.drawable.bottom_input_white
                            : R.drawable.bottom_input_black);
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (mMeneAdapter1 != null)
                                mMeneAdapter1.notifyItemChanged(mMeneAdapter1.getLists().indexOf(item));
                        }
                    });
                }
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onPause() {

    }

    /**
     * Synchronized together with the flag so two concurrent callers cannot inflate the drawer
     * twice. The order matters: initViews must set mMDrawercontentView and mRv_Main before
     * buildMenuItems posts the task that binds mRv_Main.
     */
    @Override
    public synchronized void init() {
        if (init) return;
        // The flag is set before the steps run, so a later call returns at once even if one of the
        // steps throws.
        init = true;
        initViews();
        setupDrawer();
        buildMenuItems();
    }

    /**
     * Looks up the web container's key, not a host, in the UA map. Any exception, such as a
     * missing container or map, is logged and gives false. buildBoxItems and show use the result
     * to colour item 24 yellow.
     */
    public boolean hasCustomUa(String url) {
        try {
            // As a side effect, this also records the activity's current URL in mCurrenturl.
            mCurrenturl = mContext.currentUrl;
            Map<String, String> stringStringMap = BrowserSettings.getInstance().getUaMap();
            String key = mContext.webContainer.getKey();
            if (stringStringMap.containsKey(key)) {
                return true;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }

    /**
     * Does the same two lookups as autoFillInputs but without decrypting. It returns true when an
     * encrypted entry or an account exists for the URL path, and buildBoxItems uses it to pick the
     * yellow icon for item 21.
     */
    private boolean hasSavedInputs() {
        String key = UrlUtils.getPath(mContext.currentUrl);
        String res = SharedPrefs.getString(key + "inputs", "");
        if (!TextUtils.isEmpty(res)) return true;
        if (AccountDao.findByHost(key) != null) return true;
        return false;
    }

    /**
     * Builds the 17 box items on the calling thread, which may be a pool thread, then posts the
     * view work to the main handler. That work binds mRv_Box to a new five-column adapter each
     * time and shows the box grid when show is true, or the main grid otherwise. The day and night
     * branches differ only in icon colours. Yellow marks an active state (ad blocking on for this
     * host, saved inputs, custom UA) in both themes.
     */
    private void buildBoxItems(boolean show) {
        // The list instance is reused and cleared, while the posted task below always creates a
        // fresh adapter over it.
        if (mBoxItemBeans == null) {
            mBoxItemBeans = new ArrayList<>();
        } else {
            mBoxItemBeans.clear();
        }
        if (BaseApplication.getInstance().isNightMode()) {
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.pdf), R.drawable.bottom_pdf_white, 15));
            // Ad filtering counts as active when blocking is enabled and the current host is
            // either empty or not whitelisted. So a page with no host still shows yellow while
            // blocking is on.
            if (AdBlocker.getInstance().isAdBlockEnabled() && (TextUtils.isEmpty(mActivity.currentHost) || !AdBlocker.getInstance().isWhitelisted(mActivity.currentHost))) {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.ad_filter), R.drawable.bottom_ad_yellow, 13));
            } else {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.ad_filter), R.drawable.bottom_ad_white, 13));
            }
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.viewcode), R.drawable.bottom_source_white, 17));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.bigbang_), R.drawable.bottom_bong_white, 18));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.pageread), R.drawable.bottom_play_white, 19));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.auto_go), R.drawable.bottom_auto_white, 20));
            if (hasSavedInputs()) {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.save_Input), R.drawable.bottom_input_yellow, 21));
            } else {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.save_Input), R.drawable.bottom_input_white, 21));
            }
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.web_search), R.drawable.bottom_search_white, 16));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.rescorsesniff), R.drawable.bottom_xiutan_white, 10));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.read_mode), R.drawable.bottom_read_white, 11));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.read_shelf), R.drawable.bottom_read_white, 29));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.translate), R.drawable.bottom_translate_white, 12));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.screen_bright), R.drawable.bottom_light_white, 14));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.prohibit), R.drawable.bottom_powser_white, 25));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.detect_update), R.drawable.bottom_update_white, 22));
            if (hasCustomUa(mContext.currentUrl)) {
                mBoxItemBeans.add(new MenuItemBean(mActivity.getString(R.string.duli_ua3), R.drawable.bottom_ua_yellow, 24));
            } else {
                mBoxItemBeans.add(new MenuItemBean(mActivity.getString(R.string.duli_ua3), R.drawable.bottom_ua_white, 24));
            }
            // The back item has an empty title and the back icon. The click listener handles id 23
            // before dismiss, so it only swaps back to the main grid and keeps the drawer open.
            mBoxItemBeans.add(new MenuItemBean("", R.drawable.bottom_back, 23));
        } else {
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.pdf), R.drawable.bottom_pdf_black, 15));
            if (AdBlocker.getInstance().isAdBlockEnabled() && (TextUtils.isEmpty(mActivity.currentHost) || !AdBlocker.getInstance().isWhitelisted(mActivity.currentHost))) {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.ad_filter), R.drawable.bottom_ad_yellow, 13));
            } else {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.ad_filter), R.drawable.bottom_ad_black, 13));
            }
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.viewcode), R.drawable.bottom_source_black, 17));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.bigbang_), R.drawable.bottom_bong_black, 18));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.pageread), R.drawable.bottom_play_black, 19));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.auto_go), R.drawable.bottom_auto_black, 20));
            if (hasSavedInputs()) {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.save_Input), R.drawable.bottom_input_yellow, 21));
            } else {
                mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.save_Input), R.drawable.bottom_input_black, 21));
            }
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.web_search), R.drawable.bottom_search_black, 16));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.rescorsesniff), R.drawable.bottom_xiutan_black, 10));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.read_mode), R.drawable.bottom_read_black, 11));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.read_shelf), R.drawable.bottom_read_black, 29));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.translate), R.drawable.bottom_translate_black, 12));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.screen_bright), R.drawable.bottom_light_black, 14));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.prohibit), R.drawable.bottom_powser_black, 25));
            mBoxItemBeans.add(new MenuItemBean(mContext.getString(R.string.detect_update), R.drawable.bottom_update_black, 22));
            if (hasCustomUa(mContext.currentUrl)) {
                mBoxItemBeans.add(new MenuItemBean(mActivity.getString(R.string.duli_ua3), R.drawable.bottom_ua_yellow, 24));
            } else {
                mBoxItemBeans.add(new MenuItemBean(mActivity.getString(R.string.duli_ua3), R.drawable.bottom_ua_black, 24));
            }
            mBoxItemBeans.add(new MenuItemBean("", R.drawable.bottom_back, 23));
        }
        // Views are touched only on the main thread. The bean list above is complete before this
        // post, so the new adapter sees all 17 items.
        BaseApplication.getInstance().getHandler().post(new Runnable() {
            @Override
            public void run() {
                // The box RecyclerView is looked up here rather than in initViews, so showMainMenu
                // and showBoxMenu work only after this task has run once.
                mRv_Box = mMDrawercontentView.findViewById(R.id.rv_menu_box);
                mRv_Box.setLayoutManager(new GridLayoutManager(mContext, 5));
                mMeneAdapter1 = new SimpleAdapter(mBoxItemBeans);
                mRv_Box.setAdapter(mMeneAdapter1);
                // The theme methods pass false, so a theme change always leaves the main grid
                // showing. The item 9 path passes true to open the box right after building it.
                if (show) {
                    showBoxMenu();
                } else {
                    showMainMenu();
                }
            }
        });
    }

    /**
     * Builds the ten main items (ids 0 to 9) on a pool thread, reading the night-mode flag and
     * strings there, then hands the list to the main thread. It is called by init and by both
     * theme methods, and it relies on initViews having set mRv_Main before the posted task runs.
     */
    private void buildMenuItems() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The items are built into a new local list here. On the main thread the same
                // field instance is cleared and refilled rather than replaced. The existing
                // mMeneAdapter0 still holds this reference, so notifyDataSetChanged is enough
                // after the first build.
                final ArrayList<MenuItemBean> mMenuItemBeans = new ArrayList<>();
                // In night mode, item 4 starts with the left_menu_sum icon; in day mode it starts
                // with the black night icon. show then replaces item 4's icon and title according
                // to getNightMode.
                if (BaseApplication.getInstance().isNightMode()) {
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_2), R.drawable.bottom_book_white, 0));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.opendown), R.drawable.bottom_download_white, 1));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.refresh), R.drawable.bottom_fresh_white, 2));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reaide_simple_1), R.drawable.bottom_collect_white, 3));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_night_mode), R.drawable.left_menu_sum, 4));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.ui_settle), R.drawable.bottom_style_white, 5));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.HomeActivity_windows), R.drawable.bottom_muti_white, 6));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_4), R.drawable.bottom_pc_white, 7));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.plug_in_management), R.drawable.bottom_plup_white, 8));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_0), R.drawable.bottom_box_white, 9));
                } else {
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_2), R.drawable.bottom_book_black, 0));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.opendown), R.drawable.bottom_download_black, 1));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.refresh), R.drawable.bottom_fresh_black, 2));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reaide_simple_1), R.drawable.bottom_collect_black, 3));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_night_mode), R.drawable.bottom_night_black, 4));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.ui_settle), R.drawable.bottom_style_black, 5));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.HomeActivity_windows), R.drawable.bottom_muti_black, 6));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_4), R.drawable.bottom_pc_black, 7));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.plug_in_management), R.drawable.bottom_plup_black, 8));
                    mMenuItemBeans.add(new MenuItemBean(mContext.getString(R.string.reside_simple_0), R.drawable.bottom_box_black, 9));
                }
                // Both the field update and the adapter work happen on the main thread, where
                // onBindViewHolder also reads the list.
                BaseApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        //更新左滑抽屉布局视图
                        if (ResideSimpleUtil.this.mMenuItemBeans == null) {
                            ResideSimpleUtil.this.mMenuItemBeans = mMenuItemBeans;
                        } else {
                            ResideSimpleUtil.this.mMenuItemBeans.clear();
                            ResideSimpleUtil.this.mMenuItemBeans.addAll(mMenuItemBeans);
                        }
                        // The first build sets up a five-column grid and creates the adapter over
                        // the field list. Later builds only call notifyDataSetChanged, because the
                        // adapter already holds the list that was just refilled.
                        if (mMeneAdapter0 == null) {
                            mRv_Main.setLayoutManager(new GridLayoutManager(mContext, 5));
                            mMeneAdapter0 = new SimpleAdapter(ResideSimpleUtil.this.mMenuItemBeans);
                            mRv_Main.setAdapter(mMeneAdapter0);
                        } else {
                            mMeneAdapter0.notifyDataSetChanged();
                        }
                    }
                });

            }
        });
    }

    /**
     * Linear search of the main list first, then the box list. It returns the first matching bean,
     * or null when neither list exists yet or the id is absent. Main ids 0 to 9 and box ids 10 to
     * 29 do not overlap, so the search order never changes which bean is found.
     */
    public MenuItemBean findItemById(int id) {
        if (mMenuItemBeans != null) {
            for (int i = 0; i < mMenuItemBeans.size(); i++) {
                MenuItemBean item = mMenuItemBeans.get(i);
                if (item.getId() == id) return item;
            }
        }
        if (mBoxItemBeans != null) {
            for (int i = 0; i < mBoxItemBeans.size(); i++) {
                MenuItemBean item = mBoxItemBeans.get(i);
                if (item.getId() == id) return item;
            }
        }
        return null;
    }

    /**
     * Redraws one menu item on the UI thread. The index is looked up when the task runs there, so
     * notifyItemChanged targets the item's position at that moment.
     */
    private void notifyItemChangedOnUi(MenuItemBean item) {
        // This is only for main-grid beans: it indexes mMenuItemBeans and notifies mMeneAdapter0.
        // Box beans are redrawn through mMeneAdapter1 and its own list.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mMeneAdapter0 != null)
                    mMeneAdapter0.notifyItemChanged(mMenuItemBeans.indexOf(item));
            }
        });
    }

    /**
     * Opens the drawer through the base class, runs init on first use, then refreshes state on a
     * pool thread. The refresh covers the user header, bookmark item 3, night item 4, the nickname
     * colour, box items 13 and 24, PC item 7 and the core label. Bean fields change on the pool
     * thread, and each redraw is posted to the UI thread.
     */
    @Override
    public void show() {
        super.show();
        if (!init) {
            init();
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {


                try {
                    // A fixed 500 ms pause on the pool thread. On the first show, the main list is
                    // set by a separately posted task, and findItemById returns null for main
                    // items until that task has run; the null checks below allow for that case.
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                refreshUserInfo();

                MenuItemBean item = findItemById(3);
                if (item != null) {
                    //该网页已经收藏了
                    if (HistoryDao.existsBookmarkUrl(mActivity.currentUrl)) {
                        // A bookmarked page shows the star icon and the cancel title. Otherwise
                        // the title and the theme-coloured icon go back to their defaults.
                        item.setIcon(R.drawable.left_star);
                        item.setTitle(mActivity.getString(R.string.cancle_collect));
                    } else {
                        item.setIcon(BaseApplication.getInstance().isNightMode() ? R.drawable.bottom_collect_white : R.drawable.bottom_collect_black);
                        item.setTitle(mActivity.getString(R.string.reaide_simple_1));
                    }
                    notifyItemChangedOnUi(item);
                }
                MenuItemBean nightItem = findItemById(4);
                if (nightItem != null) {
                    // Any getNightMode value other than -1 puts item 4 into its close state with
                    // the left_menu_sum icon. The value -1 restores the default title with a white
                    // or black icon.
                    if (BaseApplication.getInstance().getNightMode() != -1) {
                        nightItem.setIcon(R.drawable.left_menu_sum);
                        nightItem.setTitle(mActivity.getString(R.string.closeYeJian));
                    } else {
                        nightItem.setIcon(BaseApplication.getInstance().isNightMode() ? R.drawable.bottom_night_white : R.drawable.bottom_night_black);
                        nightItem.setTitle(mActivity.getString(R.string.reside_simple_night_mode));
                    }
                    notifyItemChangedOnUi(nightItem);
                }

                try {
                    // The nickname colour depends on a stored time compared with the current epoch
                    // seconds. For example, a stored 1000 with now at 2000 gives left_fonts_color.
                    // A stored 8023 is never compared and always gives TimeTextColor. An exception
                    // leaves the colour unchanged.
                    if (BrowserSettings.getInstance().getOverdueTime() != 8023 && BrowserSettings.getInstance().getOverdueTime() < System.currentTimeMillis() / 1000) {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv_nickname.setTextColor(mContext.getResources().getColor(R.color.left_fonts_color));
                            }
                        });
                    } else {
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                mTv_nickname.setTextColor(mContext.getResources().getColor(R.color.TimeTextColor));
                            }
                        });
                    }
                } catch (Exception ignored) {

                }

                try {
                    // Box items are updated only once the box grid exists. Until then,
                    // buildBoxItems computes the same icons when it first runs.
                    if (mMeneAdapter1 != null) {
                        String url = mContext.currentHost;
                        MenuItemBean adItem = findItemById(13);
                        // The ad item is yellow when blocking is enabled and the current host is
                        // not whitelisted, and themed white or black otherwise.
                        if (AdBlocker.getInstance().isAdBlockEnabled() && !AdBlocker.getInstance().isWhitelisted(url)) {
                            adItem.setIcon(R.drawable.bottom_ad_yellow);
                        } else {
                            adItem.setIcon(BaseApplication.getInstance().isNightMode() ? R.drawable.bottom_ad_white : R.drawable.bottom_ad_black);
                        }
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mMeneAdapter1 != null)
                                    mMeneAdapter1.notifyItemChanged(mMeneAdapter1.getLists().indexOf(adItem));
                            }
                        });

                        MenuItemBean uaItem = findItemById(24);

                        // The custom-UA colour here also requires a non-empty current URL before
                        // the map lookup.
                        if (!TextUtils.isEmpty(mContext.currentUrl) && hasCustomUa(mContext.currentUrl)) {
                            uaItem.setIcon(R.drawable.bottom_ua_yellow);
                        } else {
                            uaItem.setIcon(BaseApplication.getInstance().isNightMode() ? R.drawable.bottom_ua_white : R.drawable.bottom_ua_black);
                        }

                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (mMeneAdapter1 != null)
                                    mMeneAdapter1.notifyItemChanged(mMeneAdapter1.getLists().indexOf(uaItem));
                            }
                        });
                    }


                } catch (Exception e) {
                    e.printStackTrace();
                }

                MenuItemBean pcItem = findItemById(7);
                if (pcItem != null) {
                    // PC mode counts as on only when the stored ua_s value is exactly "1". The
                    // same value selects the UA string in showUaDialog's fallback array.
                    if (TextUtils.equals(SettingsStore.getString("ua_s", "0"), "1")) {
                        pcItem.setIcon(R.drawable.bottom_pc_yellow);
                        pcItem.setTitle(mActivity.getString(R.string.close_pc));
                    } else {
                        pcItem.setIcon(BaseApplication.getInstance().isNightMode() ? R.drawable.bottom_pc_white : R.drawable.bottom_pc_black);
                        pcItem.setTitle(mActivity.getString(R.string.reside_simple_4));
                    }
                    notifyItemChangedOnUi(pcItem);
                }

                // This runs last, so the core label reflects the container present after the pause
                // and the other updates.
                updateCoreButton();
            }
        });

    }

    /**
     * Posts to the UI thread, where it rebinds the core label's click listener and sets the label
     * text from the container's core tag. With no container, the label shows the same text as the
     * home view. A tag that matches none of the listed CoreType values leaves the previous text in
     * place.
     */
    private void updateCoreButton() {

        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mTv_core.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The drawer closes first. The click then either records or clears a
                        // per-site core choice for the current page.
                        dismiss();
                        if (mContext.webContainer != null) {
                            // Only web pages can store a core choice. For a container that is not
                            // a web page, nothing is stored, but the CHANGECORE event below is
                            // still posted.
                            if (mContext.webContainer.checkIsWeb()) {
                                Map<String, String> coreBean = BrowserSettings.getInstance().getCoreMap();
                                String key = mContext.webContainer.getKey();
                                // No entry for this container key: the host is flagged in prefs, a
                                // toast is shown when PrivacyHelper allows it, and the host-to-key
                                // mapping is stored 800 ms later on the main handler.
                                if (coreBean == null || !coreBean.containsKey(key)) {
                                    SharedPrefs.putBoolean("core" + mContext.getHostName(), true);
                                    if (PrivacyHelper.enableAppFlag()) {
                                        EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.core_tip2)));
                                    }
                                    // The container is read again when this delayed task runs, so
                                    // the key stored is whatever the container reports 800 ms
                                    // after the tap.
                                    BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            BrowserSettings.getInstance().putCore(mContext.getHostName(), mContext.webContainer.getKey());
                                        }
                                    }, 800);
                                } else {
                                    // An entry exists: the pref flag named from the stored value
                                    // is cleared, and the key is removed directly from the map
                                    // that getCoreMap returns.
                                    SharedPrefs.putBoolean("core" + coreBean.get(key), false);
                                    EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getString(R.string.core_tip1)));
                                    BrowserSettings.getInstance().getCoreMap().remove(mContext.webContainer.getKey());
                                }

                            }
                            // Posted after either branch for any non-null container, asking the
                            // home activity to switch core with an empty payload.
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
                        } else {
                            EventBus.getDefault().post(new ShowToastMessageEvent(mContext.getResources().getString(R.string.ishome_no_change)));
                        }
                    }
                });
                if (mContext.webContainer != null) {
                    int coreTag = mContext.webContainer.getCoreTag();
                    if (coreTag == CoreType.UCWEBVIEW.getState()) {
                        mTv_core.setText(R.string.webchange_tip_16);
                    } else if (coreTag == CoreType.X5WEBVIEW.getState()) {
                        mTv_core.setText(R.string.webchange_tip_18);
                    } else if (coreTag == CoreType.SYSWEBVIEW.getState()) {
                        mTv_core.setText(R.string.webchange_tip_19);
                    } else if (coreTag == CoreType.HOMEVIEW.getState()) {
                        mTv_core.setText(R.string.webchange_tip_20);
                    } else if (coreTag == CoreType.YJSEARCHVIEW.getState()) {
                        mTv_core.setText(R.string.webchange_tip_5);
                    }
                } else {
                    mTv_core.setText(R.string.webchange_tip_20);
                }

            }
        });
    }

    @Override
    public void onResume() {

    }


    /**
     * Only delegates to the base class. The click handlers call it before running an item's
     * action, and showUaDialog calls it again before building its dialog.
     */
    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onStop() {

    }

    /**
     * Inflates the themed drawer layout into the base class's mMDrawercontentView and binds the
     * header views, the share and settings buttons, and the main RecyclerView. It runs only
     * through init, and show and the theme methods rely on that through the init flag.
     */
    private void initViews() {
        FlowingDrawer drawerlayout = mContext.findViewById(R.id.drawerlayout);
        drawerlayout.setTouchMode(0);
        LayoutInflater from = LayoutInflater.from(mContext);
        // Inflated with a null parent. Every later findViewById in this class, including those in
        // buildBoxItems and the grid-switching methods, searches this root.
        mMDrawercontentView = from.inflate(ThemeLayouts.getInstance().getDrawerLayoutId(), null);
        mTv_nickname = mMDrawercontentView.findViewById(R.id.tv_nickname);
        mTv_core = mMDrawercontentView.findViewById(R.id.tv_core);
        mCiv_title = mMDrawercontentView.findViewById(R.id.civ_title);
        // The avatar forwards taps to mCallBack when one was given to the constructor.
        mCiv_title.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (mCallBack != null)
                    mCallBack.onAvatarClick();
            }
        });
        // The same local variable is reused for the share and settings views. Each listener runs
        // its action and then closes the drawer.
        View listener = mMDrawercontentView.findViewById(R.id.tv_share);
        listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.share();
                dismiss();
            }
        });

        listener = mMDrawercontentView.findViewById(R.id.iv_settle);
        listener.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ActivityLauncher.openGuide(mContext, 3,
                        -1);
                dismiss();
            }
        });
        // Only the main grid is bound here. buildBoxItems binds the box grid later, on the main
        // thread.
        mRv_Main = mMDrawercontentView.findViewById(R.id.rv_menu);

    }

    /**
     * Loads the logged-in user and redraws the header only when it differs from the last one
     * shown, comparing by toString. A null user gets the default nickname and avatar. View updates
     * are posted to the avatar view with a 100 ms delay, so this can be called from a pool thread,
     * as show does.
     */
    @Override
    public void refreshUserInfo() {
        // Before initViews there is no header, so nothing is loaded or stored.
        if (mCiv_title == null) return;
        UserMsgBean neww = UserUtil.loadLoginUser();
        // Two non-null users with equal toString skip the redraw. A change to or from null always
        // redraws, because either side being null fails the check.
        if (mUserInfo != null && neww != null && TextUtils.equals(mUserInfo.toString(), neww.toString())) {
            return;
        }
        mUserInfo = neww;
        //用户详细信息
        try {

            if (mUserInfo != null) {
                mCiv_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTv_nickname.setText(mUserInfo.getNickname());
                        ImageLoader.getInstance().loadUrl(mCiv_title.getContext(), mUserInfo.getImg(),
                                mCiv_title, 100);
                    }
                }, 100);
            } else {
                mCiv_title.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mTv_nickname.setText(R.string.raindi);
                        mCiv_title.setImageResource(R.drawable.nologintitle);
                    }
                }, 100);
            }
        } catch (Exception ex) {
            // If anything above throws, only the default avatar is restored; the nickname keeps
            // its previous text.
            mCiv_title.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCiv_title.setImageResource(R.drawable.nologintitle);
                }
            }, 100);
        }
    }

    /**
     * Recolours the header for the day scheme and rebuilds both item lists so the icons pick up
     * their day variants. The box list is rebuilt even if the user never opened it, which also
     * creates mMeneAdapter1.
     */
    @Override
    public void changetoLight() {
        // Before the first show there are no views to colour; init builds them in the current look.
        if (!init) return;
        mTv_nickname.setTextColor(Color.BLACK);
        mTv_core.setTextColor(Color.GRAY);
        View ll_topbar = mMDrawercontentView.findViewById(R.id.ll_topbar);
        if (ll_topbar instanceof MimicryLayout) {
            MimicryLayout ll_topbar1 = (MimicryLayout) ll_topbar;
            ll_topbar1.setInnerColor(mContext.getResources().getColor(R.color.daygray));
        }
        // Both builders read isNightMode when they run, so the application's mode must already be
        // switched before this is called. Otherwise the old icons come back.
        buildMenuItems();
        buildBoxItems(false);
    }

    /**
     * Night counterpart of changetoLight: white header text, the night inner colour for the top
     * bar, and rebuilt lists with night icons.
     */
    @Override
    public void applyNightColors() {
        if (!init) return;
        mTv_nickname.setTextColor(Color.WHITE);
        mTv_core.setTextColor(Color.WHITE);
        View ll_topbar = mMDrawercontentView.findViewById(R.id.ll_topbar);
        if (ll_topbar instanceof MimicryLayout) {
            MimicryLayout ll_topbar1 = (MimicryLayout) ll_topbar;
            ll_topbar1.setInnerColor(mContext.getResources().getColor(R.color.nightgray));
        }
        buildMenuItems();
        buildBoxItems(false);
    }

    @Override
    public void destory() {

    }

    @Override
    public ResideUtilImpl.CallBack getGlobeCallBack() {
        return mGlobeCb;
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void setGlobeCallBack(ResideUtilImpl.CallBack callBack) {
        mGlobeCb = callBack;
    }

    /**
     * Toggles a per-site user agent. If the UA map already holds the container's key, a
     * confirmation removes the entry and restores the global UA chosen by ua_s. Otherwise, an
     * input dialog prefilled with a desktop UA saves the typed string for the host and applies it.
     * Both paths reload the page, and any exception while building the dialog is logged with no
     * dialog shown.
     */
    private void showUaDialog() {
        dismiss();
        mCurrenturl = "";
        try {
            String url = mContext.webContainer.getUrl();
            String host = UrlUtils.getHost(url);
            // The prefs helper is initialised before the dialog callbacks write through it.
            SharedPrefsHelper.init(mContext);

            Map<String, String> stringStringMap = BrowserSettings.getInstance().getUaMap();
            String key = mContext.webContainer.getKey();
            if (stringStringMap != null && stringStringMap.containsKey(key)) {
                DialogUtils.showConfirmDialog(mContext, -1, R.string.tip, R.string.deleteua, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // Clears the pref named "ua" plus the MD5 of the mapped value, then
                        // removes the key from the in-memory map that the lookups above read.
                        SharedPrefsHelper.putString("ua" + Md5Utils.md5(stringStringMap.get(key)), "");
                        stringStringMap.remove(key);
                        //设置ua
                        String[] mStringUas = new String[]{BrowserSettings.getInstance().getDefaultUa() + AppConstants.USER_AGENT_SUFFIX, "Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.2924.90 Safari/537.36 SampleBrowser/9.4.2.17629", "Mozilla/5.0 (iPhone 84; CPU iPhone OS 10_3_3 like Mac OS X) AppleWebKit/603.3.8 (KHTML, like Gecko) Version/10.0 MQQBrowser/7.8.0 Mobile/14G60 Safari/8536.25 MttCustomUA/2 QBWebViewType/1 WKType/1", SettingsStore.getString("ua1", ""), SettingsStore.getString("ua2", ""), SettingsStore.getString("ua3", "")};
                        // Candidate UAs: index 0 is the default UA plus the app suffix, 1 and 2
                        // are fixed strings, and 3 to 5 come from settings. A one-character ua_s
                        // is parsed as the index, so "2" picks the third entry; a value of any
                        // other length falls back to index 0. A non-digit, or a digit above 5,
                        // throws, is caught and logged, and the reload is skipped.
                        try {
                            String readua = SettingsStore.getString("ua_s", "0");
                            readua = readua.trim();
                            if (readua.length() == "0".length()) {
                                String ua = mStringUas[Integer.parseInt(readua)];
                                mContext.webContainer.getSettings().setUserAgentString(ua);
                            } else {
                                String ua = mStringUas[0];
                                mContext.webContainer.getSettings().setUserAgentString(ua);
                            }
                            mContext.reload();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                });
            } else {
                // The title joins the host with a fixed suffix. On OK, the typed string is stored
                // under "ua" plus the MD5 of the host, applied to the container's settings, and
                // recorded in BrowserSettings as the host against the container key before the
                // reload.
                InputDialog.build(mContext).setTitle(host + mContext.getResources().getString(R.string.duli_ua)).setMessage(mContext.getString(R.string.HomeActivity_inputua)).setInputText("Mozilla/5.0 (Windows NT 10.0; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/99.0.2924.90 Safari/537.36 SampleBrowser/9.4.2.17629").setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        try {
                            SharedPrefsHelper.putString("ua" + Md5Utils.md5(host), inputStr);
                            mContext.webContainer.getSettings().setUserAgentString(inputStr);
                            //设置保存
                            BrowserSettings.getInstance().putUa(host, mContext.webContainer.getKey());
                            mContext.reload();
                            mCurrenturl = "";
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return false;
                    }
                }).setCancelButton(R.string.cancel).setHintText(R.string.please_input).setCancelable(true).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shows the main grid and the header block and hides the box grid. It needs mRv_Box, which
     * buildBoxItems sets before it calls either switching method.
     */
    private void showMainMenu() {
        mRv_Box.setVisibility(View.GONE);
        mRv_Main.setVisibility(View.VISIBLE);
        mMDrawercontentView.findViewById(R.id.cl_top).setVisibility(View.VISIBLE);
    }


    /**
     * Hides the header block as well, so the box grid takes the whole drawer area.
     */
    private void showBoxMenu() {
        mRv_Box.setVisibility(View.VISIBLE);
        mRv_Main.setVisibility(View.GONE);
        mMDrawercontentView.findViewById(R.id.cl_top).setVisibility(View.GONE);
    }


    /**
     * Grid adapter used by both menus. It holds the list it is given, so refilling that list and
     * notifying the adapter is how callers update the grid.
     */
    public class SimpleAdapter extends RecyclerView.Adapter<SimpleAdapter.ViewHoler> {
        ArrayList<MenuItemBean> lists;

        public SimpleAdapter(ArrayList<MenuItemBean> collects) {
            lists = collects;
        }


        @NonNull
        @Override
        public ViewHoler onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The item layout comes from the current theme, in the same way as the drawer layout
            // in initViews.
            View inflate = LayoutInflater.from(parent.getContext()).inflate(ThemeLayouts.getInstance().getMenuItemLayoutId(), parent, false);
            return new ViewHoler(inflate);
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHoler holder, int position) {
            // Icon, title and colours are read at bind time. Changing a bean in place and
            // notifying its position is therefore enough to redraw it.
            MenuItemBean menuItemBean = lists.get(position);
            holder.iv_icon.setImageResource(menuItemBean.getIcon());
            holder.tv_title.setText(menuItemBean.getTitle());
            View v_root = holder.v_root;
            if (v_root instanceof MimicryLayout) {
                MimicryLayout ll_topbar1 = (MimicryLayout) v_root;
                // The inner and text colours come from ThemeColors on every bind rather than from
                // the bean, so a notify after a theme change also updates them.
                ll_topbar1.setInnerColor(ThemeColors.getInnerColor());
            }
            holder.tv_title.setTextColor(ThemeColors.getTextColor());

            holder.v_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The id is read from the list at the bound position when the click happens,
                    // so a list refilled since binding gives the bean now at that position.
                    int id = lists.get(position).getId();
                    // Item 9 opens the box grid. It switches at once if the box adapter exists;
                    // otherwise it builds the box on a pool thread with show set to true, and the
                    // posted task switches grids when it finishes. Items 9 and 23 return before
                    // dismiss, so the drawer stays open.
                    if (id == 9) {
                        if (mMeneAdapter1 != null) {
                            showBoxMenu();
                        } else {
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    buildBoxItems(true);
                                }
                            });
                        }
                        return;
                    }
                    if (id == 23) {
                        showMainMenu();
                        return;
                    }
                    // Every other item closes the drawer first and runs its action 100 ms later on
                    // the main handler.
                    dismiss();
                    BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // 菜单项 id 见 buildMenuItems / buildBoxItems
                            switch (id) {


                                // Each case runs on the main thread after the drawer has started
                                // closing. Some actions go to the activity and others to the
                                // global callback set through setGlobeCallBack.
                                case 29: {
                                    com.norvanex.moduleuser.helper.ActivityLauncher.openReadShelf(mContext);
                                }
                                break;
                                case 12: {
                                    mGlobeCb.translate();
                                }
                                break;
                                case 15: {
                                    if (mGlobeCb != null) {
                                        mGlobeCb.savePdf();
                                    }
                                }
                                break;
                                // With blocking off or no current host, the ad settings tab opens
                                // and no dialog appears. Otherwise the dialog offers to whitelist
                                // a host that is being filtered, or to stop whitelisting one that
                                // is not. Both dialogs have a third button leading to the same
                                // settings tab.
                                case 13: {
                                    if (!AdBlocker.getInstance().isAdBlockEnabled() || TextUtils.isEmpty(mActivity.currentHost)) {
                                        com.norvanex.moduleuser.helper.ActivityLauncher.openSettingsTab(mContext, 0, "");
                                        // This leaves the delayed runnable entirely, so no dialog
                                        // follows for this click.
                                        return;
                                    }
                                    if (!AdBlocker.getInstance().isWhitelisted(mActivity.currentHost)) {

                                        MessageDialog.show(mContext, R.string.tip, R.string.you_sure_white)
                                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        // The whitelist change, the table write and the
                                                        // toast all run on a pool thread. The toast is
                                                        // posted as an event rather than shown directly from
                                                        // that thread.
                                                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // The host goes into both the blocker's in-memory
                                                                // whitelist and the white-list table. show colours
                                                                // item 13 from the blocker on the next open.
                                                                AdBlocker.getInstance().addWhitelisted(mActivity.currentHost);
                                                                new AdWhiteDao(mContext).insertIfAbsent(mActivity.currentHost);
                                                                ToastUtils.postToastEvent(mActivity.getString(R.string.openad_tip));


                                                            }
                                                        });


                                                        return false;
                                                    }
                                                })
                                                .setCancelButton(R.string.cancel)
                                                .setOtherButton(mActivity.getString(R.string.ad_settle))
                                                .setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        com.norvanex.moduleuser.helper.ActivityLauncher.openSettingsTab(mContext, 0, "");
                                                        return false;
                                                    }
                                                });
                                    } else {
                                        MessageDialog.show(mContext, R.string.tip, R.string.you_sure_white2)
                                                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Reverse of the whitelist branch: the host is
                                                                // removed from the blocker and deleted from the
                                                                // table by URL.
                                                                AdBlocker.getInstance().removeWhitelisted(mActivity.currentHost);
                                                                AdWhiteDao.deleteByUrl(mActivity.currentHost);
                                                                ToastUtils.postToastEvent(mActivity.getString(R.string.canclead_tip));


                                                            }
                                                        });
                                                        return false;
                                                    }
                                                })
                                                .setCancelButton(R.string.cancel)
                                                .setOtherButton(mActivity.getString(R.string.ad_settle))
                                                .setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        com.norvanex.moduleuser.helper.ActivityLauncher.openSettingsTab(mContext, 0, "");
                                                        return false;
                                                    }
                                                });
                                    }
                                }
                                break;
                                // Night mode waits a further 500 ms on top of the 100 ms click
                                // delay before the activity switches it.
                                case 4: {
                                    BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            mActivity.switchNightMode();
                                        }
                                    }, 500);
                                }
                                break;

                                case 17: {
                                    mGlobeCb.viewSource();
                                }
                                break;

                                case 1: {
                                    MenuActions.openDownloads(mContext);
                                }
                                break;

                                // The activity toggles PC mode. show reflects it on the next open
                                // by reading ua_s for item 7.
                                case 7: {
                                    mActivity.togglePcMode();
                                }
                                break;

                                case 18: {
                                    mGlobeCb.bigBang();
                                }
                                break;
                                case 19: {
                                    mGlobeCb.readAloud();
                                }
                                break;

                                case 20: {
                                    mGlobeCb.autoPage();
                                }
                                break;

                                case 21: {
                                    mGlobeCb.saveInputs();
                                }
                                break;
                                case 22: {
                                    mGlobeCb.checkUpdate(true);
                                }
                                break;
                                // showUaDialog calls dismiss again and then builds either the
                                // remove-confirmation dialog or the input dialog.
                                case 24: {
                                    showUaDialog();
                                }
                                break;
                                case 25: {
                                    MenuActions.getInstance().openProhibit(mContext);
                                }
                                break;
                                case 14: {
                                    mContext.getBrightnessHelper().showDialog(mContext);
                                }
                                break;

                                case 6: {
                                    mActivity.showWindows();
                                }
                                break;

                                // The dialog is constructed and no reference to it is kept.
                                case 5: {
                                    new ThemeSettleDialog(mActivity);
                                }
                                break;

                                case 0: {
                                    mContext.startActivity(new Intent(mContext, BookmarksHistoryActivity.class));
                                }
                                break;

                                case 8: {
                                    mGlobeCb.openPluginManager();
                                }
                                break;


                                case 3: {
                                    mActivity.toggleBookmark();
                                }
                                break;

                                case 10: {

                                    // Read again here, after the 100 ms delay, so the check uses
                                    // the container current when the action runs.
                                    WebContainer webContainer = mContext.webContainer;
                                    // On the built-resource home page, or with no container, a
                                    // toast asks the user to open a web page and nothing is
                                    // sniffed.
                                    if (webContainer == null || TextUtils.equals(webContainer.getUrl(), "file:///android_asset/pages/homepage.html")) {
                                        Activity activity = mContext;
                                        ToastUtils.showLongToastText(activity, activity.getString(R.string.please_go_web));
                                        // Leaves the switch, so sniffResources is not called for
                                        // the home page.
                                        break;
                                    }
                                    mActivity.sniffResources();
                                }

                                break;


                                // Refresh, reached from main item 2. It reloads through the
                                // activity.
                                case 2:
                                    mActivity.reload();
                                    break;

                                case 16: {
                                    mContext.searchInPage();
                                }
                                break;

                                case 11:
                                    mActivity.openReadMode();
                                    break;

                                // Ids 9 and 23 never reach the switch because they return earlier.
                                // Any id without a case does nothing.
                                default:
                                    break;


                            }
                        }
                    }, 100);
                }
            });
        }

        @Override
        public int getItemCount() {
            return lists.size();
        }

        public void onDataChanged() {
        }


        /**
         * Holds the three views looked up once per inflated row. v_root receives the click
         * listener and, when it is a MimicryLayout, the theme inner colour.
         */
        public class ViewHoler extends RecyclerView.ViewHolder {

            ImageView iv_icon;
            TextView tv_title;
            View v_root;

            public ViewHoler(@NonNull View itemView) {
                super(itemView);
                iv_icon = itemView.findViewById(R.id.iv_icon);
                tv_title = itemView.findViewById(R.id.tv_title);
                v_root = itemView.findViewById(R.id.v_root);

            }
        }

        /**
         * Returns the adapter's live list, so indexOf finds beans that callers changed in place.
         * autoFillInputs and show use it to get box positions for notifyItemChanged.
         */
        public List<MenuItemBean> getLists() {
            return lists;
        }
    }

    /**
     * Listener interface that passes a selected position as an int.
     */
    public interface CallBack2 {
        void onSelected(int position);
    }


}
