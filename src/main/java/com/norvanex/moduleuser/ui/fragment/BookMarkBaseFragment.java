/*
 * Shows the user's local bookmarks and category folders in a RecyclerView, with search,
 * per-category filtering, multi-select edit mode, drag sorting, moving, deleting, HTML export and
 * matching against cloud copies. Data is read from HistoryDao and CollectTypeDao on a pool thread
 * and split into root rows and categorised rows. Whatever list is current goes to refreshList,
 * which reorders it by a title order saved in SharedPrefs and passes it to updateAdapter on the
 * handler thread. The flags isSearching, isFilteredByType and isEditMode decide which list is
 * shown and how clicks, back presses and deletes behave, so each entry point sets them before
 * refreshing.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.dao.CollectTypeDao;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.example.moduledatabase.user.UserUtil;
import com.geek.thread.GeekThreadPools;
import com.github.ikidou.fragmentBackHandler.FragmentBackHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.MenuItem;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.HtmlUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.DeleteBookEvent;
import com.norvanex.modulebase.events.DeleteYunEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UpdateFragmentBook;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulebase.views.FloatMenu;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.ChooserManager;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.BookmarkAdapter;
import com.norvanex.moduleuser.beans.BookMaekBean;
import com.norvanex.moduleuser.events.AddLocalEvent;
import com.norvanex.moduleuser.ui.activitys.EditBookmarkActivity;
import com.norvanex.moduleuser.ui.activitys.LoginActivity;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.utils.WebPageUtils;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 书签列表页面
 */
public class BookMarkBaseFragment extends LazyLoadFragment implements BookmarkAdapter.BookmarkActionListener, FragmentBackHandler {

    protected static final int TYPE_ROOT = 0;
    protected static final int TYPE_FOLDER = 1;
    protected static final int TYPE_ITEM = 2;
    protected static final int TYPE_SPECIAL = 3;
    protected static final int TYPE_EXTRA = 4;
    protected static final int TYPE_LAST = 5;
    protected static final int PAGE_SIZE = 20;

    /**
     * Raw screen coordinates of the latest ACTION_DOWN on the list, recorded by the item touch
     * listener in initListeners; null until the first touch.
     */
    private Point touchPoint;

    /**
     * User loaded by initData; null means nobody is logged in, and syncFromCloud then only shows
     * the login prompt.
     */
    private UserMsgBean userMsg;

    /**
     * Created on the first long press and reused for later ones.
     */
    protected FloatMenu floatMenu;

    /**
     * Set in onAttach; getContext falls back to the application object while it is still null.
     */
    protected Context context;

    protected RecyclerView recyclerView;

    /**
     * Created by the first updateAdapter call; after that, each render replaces the contents of
     * its list in place.
     */
    protected BookmarkAdapter adapter;
    /**
     * Only read or reset to null in this class; while non-null, onBackPressed and isInSpecialMode
     * treat it as an active layer, and onItemLongClick reads rows from it instead of adapter.
     */
    protected BookmarkAdapter filterAdapter;
    /**
     * Replaced by every load; the HTML export reads root bookmarks from this list rather than from
     * rootBookmarks.
     */
    protected List<LocalkBookMarkBean> allBookmarks; //所有书签数据库列表
    /**
     * After lazyLoad it starts with the encrypted-folder placeholder, then one folder row per
     * category, then the type -1 bookmarks.
     */
    protected List<LocalkBookMarkBean> rootBookmarks = new ArrayList<>(); //根目录列表
    /**
     * Every bookmark whose type is not -1, across all categories; filterByType picks one category
     * out of it.
     */
    protected List<LocalkBookMarkBean> typedBookmarks = new ArrayList<>();//所有分类的数据
    protected List<LocalkBookMarkBean> filteredBookmarks = new ArrayList<>();//筛选列表
    protected List<LocalkBookMarkBean> searchResults = new ArrayList<>();//搜索列表
    /**
     * Rows picked in edit mode; outside search they are the same objects as the visible rows.
     * Delete, move, exitEditMode and filterByType clear it.
     */
    protected List<LocalkBookMarkBean> selectedBookmarks = new ArrayList<>();

    protected TextView settleView;

    /**
     * isSearching stays true while a non-empty query is shown; isEditMode while the bottom action
     * bar is open.
     */
    protected boolean isSearching;
    protected boolean isEditMode;

    protected BookMarkBaseFragment currentFragment;

    /**
     * Non-null also means initListeners has already run, which is how repeated calls return early.
     */
    private TextWatcher searchWatcher; // 缓存 TextWatcher 实例
    String lastSearchText; // 记录上次搜索内容
    /**
     * Created lazily by saveSortOrder and loadSortOrder.
     */
    Gson gson;

    protected EditText searchEdit;
    private TextView selectAllView;

    /**
     * Built on the first entry to edit mode outside search and kept for later ones; exitEditMode
     * detaches it but does not null it.
     */
    ItemTouchHelper itemTouchHelper;

    /**
     * Main-thread dispatcher for work started on pool or OkHttp threads: message 1 renders
     * rootBookmarks after a load, 3 offers a login dialog when cloud sync has no user, and 5 shows
     * an informational dialog. updateAdapter posts its runnables here too, so adapter changes
     * happen on the looper this handler was created on.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    // The root view can be gone if the fragment's view was torn down before the
                    // pool-thread load finished; nothing is rendered then.
                    if (owner == null) return;
                    // initListeners is what looks up recyclerView, so a null recyclerView means
                    // the listeners and list were never wired; they are created before rendering.
                    if (recyclerView == null) {
                        initListeners();
                    }

                    if (null != owner.findViewById(R.id.ll_nobook)) {
                        // Index 0 of rootBookmarks is the encrypted-folder placeholder added in
                        // lazyLoad, so a size of 1 means no category folders and no root
                        // bookmarks, and the empty-state view is shown.
                        if (rootBookmarks.size() == 1) {
                            owner.findViewById(R.id.ll_nobook).setVisibility(View.VISIBLE);
                        } else {
                            owner.findViewById(R.id.ll_nobook).setVisibility(View.GONE);
                        }
                    }
                    // Renders, then installs the layout animation; filterAdapter is reset so back
                    // handling does not see a leftover layer.
                    refreshList(rootBookmarks);
                    playListAnimation();
                    filterAdapter = null;
                    break;
                case 2:
                    synchronized (Thread.currentThread()) {
                        try {
                            recyclerView.notify();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 3:
                    // Reached when syncFromCloud finds no user; the positive button opens
                    // LoginActivity for a result.
                    AlertDialog.Builder builder2 = new AlertDialog.Builder(getContext());
                    builder2.setMessage(context.getResources().getString(R.string.YunBookmarksListActivity_tip3))
                            .setPositiveButton(R.string.gologin, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    startActivityForResult(new Intent(getContext(), LoginActivity.class), AppConstants.DEFAULT_VALUE);
                                }
                            })
                            .show();
                    break;
                case 5:
                    MessageDialog.show((AppCompatActivity) context, getString(R.string.tip), context.getString(R.string.YunBookmarksListActivity_tip1));
                    break;
            }
        }
    };

    /**
     * Reloads after EditBookmarkActivity may have changed data (handleMenuAction case 3 sets
     * needsRefresh); edit mode is left first so selection and drag state do not survive the
     * reload.
     */
    public void refreshIfNeeded() {
        if (needsRefresh) {
            exitEditMode();
            lazyLoad();
        }
    }

    /**
     * Switches the root view's background between the night gray color and white; any failure is
     * only logged.
     */
    public void setNightMode(boolean isNightMode) {
        try {
            if (owner == null) return;
            if (isNightMode) {
                owner.setBackgroundColor(getContext().getResources().getColor(R.color.nightgray));
            } else {
                owner.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reacts to a bookmark removed from the cloud: every non-folder row (tag other than 0) whose
     * URL equals the event's URL has its cloud id cleared, in the root, categorised and filtered
     * lists. Tag 0 rows are skipped before getUrl is read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(DeleteYunEvent deleteYunEvent) {
        try {
            for (int i = 0; i < rootBookmarks.size(); i++) {
                if (rootBookmarks.get(i).getTag() == 0) continue;
                if (TextUtils.equals(rootBookmarks.get(i).getUrl().getUrl(), deleteYunEvent.getUrl())) {
                    rootBookmarks.get(i).setYunId("");
                }
            }
            for (int i = 0; i < typedBookmarks.size(); i++) {
                if (typedBookmarks.get(i).getTag() == 0) continue;
                if (TextUtils.equals(typedBookmarks.get(i).getUrl().getUrl(), deleteYunEvent.getUrl())) {
                    typedBookmarks.get(i).setYunId("");
                }
            }
            for (int i = 0; i < filteredBookmarks.size(); i++) {
                if (filteredBookmarks.get(i).getTag() == 0) continue;
                if (TextUtils.equals(filteredBookmarks.get(i).getUrl().getUrl(), deleteYunEvent.getUrl())) {
                    filteredBookmarks.get(i).setYunId("");
                }
            }
            // The ArrayList copy is shallow, so clearing the cloud id on its elements changes the
            // very objects the adapter holds; refreshList(data) then re-renders them in saved
            // order.
            List<LocalkBookMarkBean> data = adapter.getBookmarks();
            ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
            for (int i = 0; i < localkBookMarkBeans.size(); i++) {
                if (localkBookMarkBeans.get(i).getTag() == 0) continue;
                if (TextUtils.equals(localkBookMarkBeans.get(i).getUrl().getUrl(), deleteYunEvent.getUrl())) {
                    localkBookMarkBeans.get(i).setYunId("");
                }
            }

            refreshList(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds a bookmark created elsewhere: a positive category type goes to typedBookmarks, any
     * other type to rootBookmarks. While searching the visible list is left alone; in a category
     * view the row is shown only if the first visible row has the same type, so an empty category
     * view is not updated; otherwise the root list is re-rendered.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAddEvent(AddLocalEvent deleteYunEvent) {
        try {
            LocalkBookMarkBean main = deleteYunEvent.getBookmark();
            int type = main.getUrl().getType();
            if (type > 0) {
                typedBookmarks.add(main);
            } else {
                rootBookmarks.add(main);
            }
            if (isSearching) return;
            if (isFilteredByType) {
                List<LocalkBookMarkBean> data = adapter.getBookmarks();
                if (data.size() > 0) {
                    int type1 = data.get(0).getUrl().getType();
                    if (type1 == type) {
                        filteredBookmarks.add(main);
                        refreshList(filteredBookmarks);
                    }
                }
            } else {
                refreshList(rootBookmarks);
            }
        } catch (Exception e) {
            //do nothing
        }
    }


    /**
     * Marks local bookmarks that also exist in the user's cloud copy. Without a logged-in user it
     * only asks the handler for the login prompt. Otherwise an OkHttp request is queued with the
     * user's key and the current time as an extra parameter, so each request URL differs; a failed
     * call is ignored.
     */
    protected void syncFromCloud() {
        if (userMsg == null) {
            handler.sendEmptyMessage(3);
            return;
        }
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder()
                .url(ApiUrls.bookmarkGetUrl() + "?key=" + userMsg.getMkey() + "&t=" + System.currentTimeMillis())
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp worker thread; an empty body or one containing a status of -1
                // means there is nothing to merge.
                String application = response.body().string();
                try {
                    if (TextUtils.isEmpty(application) || application.contains("\"status\":-1")) {
                        return;
                    }
                    JsonParser parser = new JsonParser();
                    JsonArray jsonArray = parser.parse(application).getAsJsonArray();
                    List<LocalkBookMarkBean> data = adapter.getBookmarks();
                    ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                    Gson gson = new Gson();
                    // Each cloud entry's url field is itself JSON for a CollectDetailBean; every
                    // non-folder local row with the same URL gets the cloud id and tag 2. The
                    // inner catch makes one bad entry skip only itself. Example: a cloud entry
                    // whose decoded URL equals a root bookmark's URL marks that root row and,
                    // through the shallow copy, the same object in the adapter.
                    for (JsonElement user : jsonArray) {
                        try {
                            BookMaekBean appBean = gson.fromJson(user, BookMaekBean.class);
                            for (int k = 0; k < rootBookmarks.size(); k++) {
                                if (rootBookmarks.get(k).getTag() == 0) continue;
                                if (TextUtils.equals(rootBookmarks.get(k).getUrl().getUrl(), gson.fromJson(appBean.getUrl(), CollectDetailBean.class).getUrl())) {
                                    rootBookmarks.get(k).setYunId(appBean.getId());
                                    rootBookmarks.get(k).setTag(2);
                                }
                            }
                            for (int k = 0; k < typedBookmarks.size(); k++) {
                                if (typedBookmarks.get(k).getTag() == 0) continue;
                                if (TextUtils.equals(typedBookmarks.get(k).getUrl().getUrl(), gson.fromJson(appBean.getUrl(), CollectDetailBean.class).getUrl())) {
                                    typedBookmarks.get(k).setYunId(appBean.getId());
                                    typedBookmarks.get(k).setTag(2);
                                }
                            }
                            for (int k = 0; k < localkBookMarkBeans.size(); k++) {
                                if (localkBookMarkBeans.get(k).getTag() == 0) continue;
                                if (TextUtils.equals(localkBookMarkBeans.get(k).getUrl().getUrl(), gson.fromJson(appBean.getUrl(), CollectDetailBean.class).getUrl())) {
                                    localkBookMarkBeans.get(k).setYunId(appBean.getId());
                                    localkBookMarkBeans.get(k).setTag(2);
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    // refreshList posts the adapter update to the handler, so the adapter itself
                    // is changed on the handler's thread, not on this worker.
                    refreshList(data);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Full reload: resets the three mode flags, wires listeners once, then on a pool thread
     * rebuilds rootBookmarks as the encrypted-folder placeholder (id "-2", tag 0) followed by one
     * tag-0 row per category, whose id is the category id as a string. initData then appends the
     * root bookmarks and renders through handler message 1.
     */
    @Override
    protected void lazyLoad() {
        isFilteredByType = false;
        isEditMode = false;
        isSearching = false;
        initListeners();
        // 在子线程中加载书签数据
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                allBookmarks = HistoryDao.getBookmarkList();
                rootBookmarks.clear();
                // CollectTypeDao is constructed with a context before its static listing is used;
                // the instance itself is not kept.
                new CollectTypeDao(getContext());
                ArrayList<CollectTypeBean> collectTypeBeans = CollectTypeDao.listCollectTypes();
                LocalkBookMarkBean lbb = new LocalkBookMarkBean();
                lbb.setTitle(getString(R.string.add_pw));
                lbb.setId("-2");
                lbb.setTag(0);
                rootBookmarks.add(lbb);
                for (int k = 0; k < collectTypeBeans.size(); k++) {
                    LocalkBookMarkBean localkBookMarkBean = new LocalkBookMarkBean();
                    localkBookMarkBean.setTitle(collectTypeBeans.get(k).getName());
                    localkBookMarkBean.setId("" + collectTypeBeans.get(k).getId());
                    localkBookMarkBean.setTag(0);
                    rootBookmarks.add(localkBookMarkBean);
                }
                initData();
            }
        });
    }

    @Override
    protected int getLayoutId() {
        return R.layout.bookmarks_list_activity;
    }

    @Override
    protected void stopLoad() {

    }

    /**
     * Sets the day or night background and registers for EventBus events. The isRegistered check
     * matters because EventBus throws when the same subscriber registers twice, and this method
     * runs again whenever a new view is created.
     */
    @Override
    public void onViewCreated(View view,
                              Bundle savedInstanceState) {
        if (null != view) {
            if (BaseApplication.getInstance().isNightMode()) {
                owner.setBackgroundColor(context.getResources().getColor(R.color.nightgray));
            } else {
                owner.setBackgroundColor(context.getResources().getColor(R.color.daygray));
            }
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            currentFragment = this;
        }
    }


    /**
     * Unregisters from EventBus so events stop reaching a fragment without a view, and detaches
     * the root view from its parent; a missing parent throws and is only logged.
     */
    @Override
    public void onDestroyView() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        try {
            ViewGroup viewGroup = (ViewGroup) owner.getParent();
            viewGroup.removeView(owner);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroyView();
    }


    /**
     * Runs the database reads on the calling thread: rebuilds rootBookmarks as category rows and
     * calls initData, but unlike lazyLoad it adds no encrypted-folder placeholder and leaves the
     * mode flags as they are.
     */
    public void reloadBookmarks() {
        allBookmarks = HistoryDao.getBookmarkList();
        rootBookmarks.clear();
        new CollectTypeDao(getContext());
        ArrayList<CollectTypeBean> collectTypeBeans = CollectTypeDao.listCollectTypes();
        for (int k = 0; k < collectTypeBeans.size(); k++) {
            LocalkBookMarkBean localkBookMarkBean = new LocalkBookMarkBean();
            localkBookMarkBean.setTitle(collectTypeBeans.get(k).getName());
            localkBookMarkBean.setId("" + collectTypeBeans.get(k).getId());
            localkBookMarkBean.setTag(0);
            rootBookmarks.add(localkBookMarkBean);
        }
        initData();
    }

    /**
     * Each row fades in while sliding down from one own-height above, over 100 ms. The
     * controller's 0.5 delay is a fraction of that duration, so each row starts 50 ms after the
     * previous one: the third row starts at 100 ms and finishes at 200 ms.
     */
    protected void playListAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0, 1);
        animation.setDuration(100);
        set.addAnimation(animation);

        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);

        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        recyclerView.setLayoutAnimation(controller);
    }


    /**
     * Splits allBookmarks by type: type -1 rows join rootBookmarks after the folder rows already
     * there, every other type goes to typedBookmarks. If the stored user has a non-empty key,
     * syncFromCloud runs 800 ms later on the handler, after the render from message 1 has been
     * queued. The filter flag is cleared because the lists it relied on were just rebuilt.
     */
    private void initData() {
        Log.e("初始化", "1");
        userMsg = UserUtil.loadLoginUser();
        typedBookmarks.clear();
        isFilteredByType = false;
        for (int k = 0; k < allBookmarks.size(); k++) {
            if (allBookmarks.get(k).getUrl().getType() == -1) {
                rootBookmarks.add(allBookmarks.get(k));
            } else {
                typedBookmarks.add(allBookmarks.get(k));
            }
        }
        if (userMsg != null && !TextUtils.isEmpty(userMsg.getMkey())) {
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    syncFromCloud();
                    Log.e("初始化", "2");
                }
            }, 800);
        }
        handler.sendEmptyMessage(1);
    }


    /**
     * Shows one category: copies each typedBookmarks row whose type equals the argument into
     * filteredBookmarks and clears the selection. Example: with typed rows of types 3, 5, 3,
     * filterByType(3) shows the first and third. isFilteredByType is set before refreshList so the
     * saved order for that category is used instead of the root order.
     */
    protected void filterByType(int type) {
        isFilteredByType = true;
        filteredBookmarks.clear();
        selectedBookmarks.clear();
        for (int k = 0; k < typedBookmarks.size(); k++) {
            if (typedBookmarks.get(k).getUrl().getType() == type) {
                filteredBookmarks.add(typedBookmarks.get(k));
            }
        }
        refreshList(filteredBookmarks);
        isSearching = false;
    }

    /**
     * Wires the view listeners once. It also finds recyclerView and gives it a vertical
     * LinearLayoutManager, which is why handler message 1 calls this when recyclerView is still
     * null.
     */
    protected void initListeners() {
        if (searchWatcher != null) return;
        searchWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("onTextChanged");
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                System.out.println("beforeTextChanged");
            }

            // Each edit starts a pool-thread search. Synchronizing on searchResults keeps two
            // searches from filling that list at once, and lastSearchText skips a search whose
            // trimmed text has not changed, for example when only a trailing space was typed.
            @Override
            public void afterTextChanged(Editable editable) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (searchResults) {
                        try {
                            String name = searchEdit.getText().toString().trim();
                            if (TextUtils.equals(lastSearchText, name)) return;
                            lastSearchText = name;
                            // An empty query leaves search mode and shows the root list again.
                            if (TextUtils.isEmpty(name)) {
                                isSearching = false;
                                refreshList(rootBookmarks);
                            } else {
                                searchResults.clear();
                                // Matching is substring in both directions, first on the title and
                                // then on the URL. Example: the query "news" matches the title
                                // "Daily news" and also a row titled "new", since the query
                                // contains that title. Title hits are added as clones whose title
                                // carries the highlight, so the stored rows keep their plain
                                // titles; URL-only hits add the original object. Rows whose URL
                                // object is null can match by title only.
                                for (int k = 0; k < rootBookmarks.size(); k++) {
                                    if (rootBookmarks.get(k).getTitle().contains(name) || name.contains(rootBookmarks.get(k).getTitle())) {
                                        LocalkBookMarkBean localkBookMarkBean = rootBookmarks.get(k).clone();
                                        localkBookMarkBean.setTitle(WebPageUtils.highlightKeyword(localkBookMarkBean.getTitle(), name));
                                        searchResults.add(localkBookMarkBean);
                                    } else if (rootBookmarks.get(k).getUrl() != null && (rootBookmarks.get(k).getUrl().getUrl().contains(name) || name.contains(rootBookmarks.get(k).getUrl().getUrl()))) {
                                        searchResults.add(rootBookmarks.get(k));
                                    }
                                }
                                for (int k = 0; k < typedBookmarks.size(); k++) {
                                    if (typedBookmarks.get(k).getTitle().contains(name) || name.contains(typedBookmarks.get(k).getTitle())) {
                                        LocalkBookMarkBean localkBookMarkBean = typedBookmarks.get(k).clone();
                                        localkBookMarkBean.setTitle(WebPageUtils.highlightKeyword(localkBookMarkBean.getTitle(), name));
                                        searchResults.add(localkBookMarkBean);
                                    } else if (typedBookmarks.get(k).getUrl() != null && (typedBookmarks.get(k).getUrl().getUrl().contains(name) || name.contains(typedBookmarks.get(k).getUrl().getUrl()))) {
                                        searchResults.add(typedBookmarks.get(k));
                                    }
                                }
                                // isSearching is set before refreshList so updateAdapter hands the
                                // search flag to the adapter.
                                isSearching = true;
                                refreshList(searchResults);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        }
                    }
                });
            }
        };
        searchEdit = owner.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(searchWatcher);


        // Moves the selected rows to the top. Walking the selection from last to first and
        // prepending each leaves them in selection order: picking X then Y prepends Y and then X,
        // giving X, Y at the head. Each title is also prepended to the saved order, under the root
        // key for folders and rows with a negative type and under the category key otherwise, so
        // later refreshList calls keep them on top.
        owner.findViewById(R.id.tv_settop).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedBookmarks.size() == 0) return;
                List<LocalkBookMarkBean> data = adapter.getBookmarks();
                if (isFilteredByType) {
                    loadSortOrder(selectedBookmarks.get(0).getUrl().getType() + "");
                } else {
                    loadSortOrder("");
                }
                if (selectedBookmarks.size() == 0) return;
                ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                ArrayList<String> bookSortDb = new ArrayList<>();
                for (int i = selectedBookmarks.size() - 1; i >= 0; i--) {
                    LocalkBookMarkBean localkBookMarkBean = selectedBookmarks.get(i);
                    String title = localkBookMarkBean.getTitle();
                    //存储数据
                    if (localkBookMarkBean.getTag() == 0) {
                        bookSortDb = loadSortOrder("");
                        bookSortDb.add(0, title);
                        saveSortOrder(bookSortDb, "");
                    } else {
                        if (localkBookMarkBean.getUrl().getType() >= 0) {
                            bookSortDb = loadSortOrder(localkBookMarkBean.getUrl().getType() + "");
                            bookSortDb.add(0, HtmlUtils.stripHtml(localkBookMarkBean.getTitle()));
                            saveSortOrder(bookSortDb, localkBookMarkBean.getUrl().getType() + "");
                        } else {
                            bookSortDb = loadSortOrder("");
                            bookSortDb.add(0, title);
                            saveSortOrder(bookSortDb, "");
                        }
                    }
                    //刷新书签列表
                    for (int m = 0; m < localkBookMarkBeans.size(); m++) {
                        // The matching row is moved to index 0: after add(0, ...) its old entry
                        // sits one place further down, hence remove(m + 1).
                        if (TextUtils.equals(localkBookMarkBeans.get(m).getTitle(), title)) {
                            LocalkBookMarkBean localkBookMarkBean1 = localkBookMarkBeans.get(m);
                            localkBookMarkBeans.add(0, localkBookMarkBean1);
                            localkBookMarkBeans.remove(m + 1);
                            break;
                        }
                    }
                }
                updateAdapter(localkBookMarkBeans);
            }
        });

        // Deletes the whole selection; deleteSelected picks the lists to update from the current
        // mode.
        owner.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteSelected();
            }
        });


        // Action sheet of the edit bar. The order of this array fixes the case numbers below, so
        // inserting an entry in the middle shifts every later case. The last label reflects the
        // current bookurls preference.
        owner.findViewById(R.id.tv_more).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPrefs.init(context);
                String[] strings = new String[]{getString(R.string.addhome), getString(R.string.moveolace), getString(R.string.add_bookmark), getString(R.string.add_classification), getString(R.string.imports), getString(R.string.output), getString(R.string.change_pw),
                        SharedPrefs.getBoolean("bookurls", false) ? getString(R.string.hide_url) : getString(R.string.show_url),

                };

                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
                builder.setItems(strings, new DialogInterface.OnClickListener() {//添加列表
                    @Override
                    public void onClick(DialogInterface dialog, int oi) {
                        int which = oi;
                        switch (which) {
                            // Copies each selected bookmark to the home grid through BookmarkDao,
                            // posts UpdateGridFirstEvent and clears the selection. Exceptions are
                            // swallowed, so when one insert fails no success toast appears.
                            case 0:
                                if (selectedBookmarks.size() == 0) {
                                    ToastUtils.showLongToastText(context, getString(R.string.please_select_first));
                                    return;
                                }
                                try {
                                    for (int k = 0; k < selectedBookmarks.size(); k++) {
                                        BookmarkDao.insertBookmarkWithFavicon(selectedBookmarks.get(k).getTitle(), selectedBookmarks.get(k).getUrl().getUrl());
                                    }
                                    EventBus.getDefault().post(new UpdateGridFirstEvent());
                                    selectedBookmarks.clear();
                                    ToastUtils.showLongToast(context, R.string.addsuccess);
                                } catch (Exception e) {

                                }
                                break;
                            case 1://移动到
                                try {
                                    if (selectedBookmarks.size() == 0) {
                                        ToastUtils.showLongToastText(context, getString(R.string.please_select_book));
                                        return;
                                    }
                                    // Offers root, the encrypted folder and every category except
                                    // the one the first selected row belongs to. Index 0 moves to
                                    // root (type -1), 1 to the encrypted folder (type -2), and i
                                    // of 2 or more to collectTypeBeans.get(i - 2). Example: with
                                    // categories A, B, C and the first selected row in B, the list
                                    // is root, encrypted, A, C, and index 3 moves to C.
                                    new CollectTypeDao(getContext());
                                    ArrayList<CollectTypeBean> collectTypeBeans = CollectTypeDao.listCollectTypes();
                                    for (int m = 0; m < collectTypeBeans.size(); m++) {
                                        if (collectTypeBeans.get(m).getId() == selectedBookmarks.get(0).getUrl().getType()) {
                                            collectTypeBeans.remove(m);
                                            break;
                                        }
                                    }
                                    String[] strings = new String[collectTypeBeans.size() + 2];
                                    strings[0] = getString(R.string.root);
                                    strings[1] = getString(R.string.add_pw);
                                    for (int m = 2; m < strings.length; m++) {
                                        strings[m] = collectTypeBeans.get(m - 2).getName();
                                    }
                                    AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
                                    builder.setItems(strings, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            if (i == 0) {
                                                moveSelected(0, 0, "");
                                            } else if (i == 1) {
                                                moveSelected(1, -2, "");
                                            } else {
                                                moveSelected(i, collectTypeBeans.get(i - 2).getId(), collectTypeBeans.get(i - 2).getName());
                                            }
                                        }
                                    });
                                    builder.create().show();
                                } catch (Exception e) {

                                }

                                break;
                            case 2://新增书签
                                Intent i = new Intent(getContext(), EditBookmarkActivity.class);
                                i.putExtra("EXTRA_ID_BOOKMARK_ID", -1L);
                                i.putExtra("EXTRA_ID_BOOKMARK_TITLE", "");
                                i.putExtra("EXTRA_ID_BOOKMARK_URL", "");
                                startActivity(i);
                                break;
                            case 3://新增分类
                                final EditText editText = new EditText(getContext());
                                AlertDialog.Builder inputDialog =
                                        new AlertDialog.Builder(getContext());
                                inputDialog.setTitle(R.string.add_classificationname).setIcon(R.mipmap.icon_app)
                                        .setView(editText)
                                        .setPositiveButton(getResources().getString(R.string.sure),
                                                new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialogInterface, int i) {
                                                        dialogInterface.dismiss();
                                                        String name = editText.getText().toString();
                                                        // A non-empty name becomes a new category whose id
                                                        // is the value addCollectType returns. The folder
                                                        // row goes to the top of the root list, any selected
                                                        // bookmarks are moved into it (arg1 3 takes the
                                                        // generic branch of moveSelected), and 800 ms later
                                                        // the list scrolls to the tag-0 row with that id. If
                                                        // a category view or filterAdapter was active,
                                                        // onBackPressed then returns to the root view.
                                                        if (!TextUtils.isEmpty(name)) {
                                                            int set = CollectTypeDao.addCollectType(new CollectTypeBean(0, name, "",
                                                                    System.currentTimeMillis() + ""));
                                                            LocalkBookMarkBean localkBookMarkBean = new LocalkBookMarkBean();
                                                            localkBookMarkBean.setTitle(name);
                                                            localkBookMarkBean.setId(set + "");
                                                            localkBookMarkBean.setTag(0);
                                                            localkBookMarkBean.setIndelect(true);
                                                            rootBookmarks.add(0, localkBookMarkBean);
                                                            moveSelected(3, set, name);
                                                            refreshList(rootBookmarks);
                                                            handler.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    List<LocalkBookMarkBean> data = adapter.getBookmarks();
                                                                    for (int i = 0; i < data.size(); i++) {
                                                                        if (data.get(i).getTag() == 0 && Integer.parseInt(data.get(i).getId()) == set) {
                                                                            int position = data.indexOf(localkBookMarkBean);
                                                                            recyclerView.scrollToPosition(i);
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                            }, 800);
                                                            if (isFilteredByType || filterAdapter != null) {
                                                                onBackPressed();
                                                            }
                                                        } else {
                                                            ToastUtils.showShortMessageRes(R.string.cannotnull);
                                                        }
                                                    }
                                                }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                dialogInterface.dismiss();
                                            }
                                        }).show();
                                break;
                            case 4://导入
                                // Opens the bookmark import page on the home screen and closes
                                // this screen.
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ApiUrls.bookmarkIndexUrl()));
                                onBookmarkOpened();
                                break;

                            case 5:
                                // Exports a Netscape-style bookmark HTML file to the download
                                // folder, named after the current month, day, hour and minute; two
                                // exports in the same minute share a name and FileWriter
                                // overwrites the earlier file. Root bookmarks (type -1) go under
                                // the toolbar folder heading; if any bookmark is categorised,
                                // every category becomes a sub-folder listing its typedBookmarks
                                // rows, including categories with none.
                                SimpleDateFormat formatter = new SimpleDateFormat("MM-dd-HH-mm");
                                Date curDate = new Date(System.currentTimeMillis());
                                String str = formatter.format(curDate);
                                String impath = FileUtils.getDownloadPath() + File.separator + str + ".html";
                                try {
                                    File f = new File(impath);
                                    if (!f.exists()) {
                                        f.createNewFile();
                                    }
                                    StringBuilder content = new StringBuilder();
                                    content.append("<!-- Generated by sparrow bookmark tool! -->" + "\r\n");
                                    content.append("<META HTTP-EQUIV=\"Content-Type\" CONTENT=\"text/html; charset=UTF-8\">" + "\r\n");
                                    content.append("<TITLE>Bookmarks</TITLE>" + "\r\n");
                                    content.append("<H1>Bookmarks</H1>" + "\r\n");
                                    content.append("<DL><p>" + "\r\n");
                                    content.append("<DT><H3 ADD_DATE=\"1601217732\" LAST_MODIFIED=\"1601217994\" PERSONAL_TOOLBAR_FOLDER=\"true\">书签栏</H3>" + "\r\n");
                                    content.append("<DL><p>" + "\r\n");
                                    boolean haveWJJ = false;
                                    for (int k = 0; k < allBookmarks.size(); k++) {
                                        if (allBookmarks.get(k).getUrl().getType() == -1) {
                                            content.append("<DT><A HREF=\"" + allBookmarks.get(k).getUrl().getUrl() + "\" ADD_DATE=\"" + allBookmarks.get(k).getDate() + "\">" + allBookmarks.get(k).getTitle() + "</A>" + "\r\n");
                                        } else {
                                            haveWJJ = true;
                                        }
                                    }
                                    if (haveWJJ) {
                                        new CollectTypeDao(getContext());
                                        ArrayList<CollectTypeBean> collectTypeBeans = CollectTypeDao.listCollectTypes();
                                        for (int kk = 0; kk < collectTypeBeans.size(); kk++) {
                                            content.append("<DT><H3 ADD_DATE=\"1601218029\" LAST_MODIFIED=\"1601218048\">" + collectTypeBeans.get(kk).getName() + "</H3>" + "\r\n");
                                            content.append("<DL><p>" + "\r\n");
                                            for (int k = 0; k < typedBookmarks.size(); k++) {
                                                if (typedBookmarks.get(k).getUrl().getType() == collectTypeBeans.get(kk).getId()) {
                                                    content.append("<DT><A HREF=\"" + typedBookmarks.get(k).getUrl().getUrl() + "\" ADD_DATE=\"1601218039\">" + typedBookmarks.get(k).getTitle() + "</A>" + "\r\n");
                                                }
                                            }
                                            content.append("</DL><p>" + "\r\n");
                                        }
                                    }
                                    content.append("</DL><p>" + "\r\n");
                                    content.append("</DL><p>");
                                    try {
                                        try (BufferedWriter bw = new BufferedWriter(new FileWriter(f))) {
                                            bw.write(content.toString());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Registers the written file with DownloadDao, using the
                                    // download folder and file name, then opens about:blank
                                    // through ChooserManager.
                                    DownloadV2Bean downloadV2Bean = new DownloadV2Bean(-1, "-1", "100", Integer.parseInt(String.valueOf(System.currentTimeMillis() / 1000)),
                                            "about:blank", "", "", FileUtils.getDownloadPath(), "downloading", str + ".html", "", "about:blank", "");
                                    new DownloadDao(context).addDownload(downloadV2Bean);
                                    ChooserManager.getInstance().openUrl("about:blank", context);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                break;
                            case 6:
                                checkPassword();
                                break;
                            // Flips the bookurls preference and redraws whichever adapters exist.
                            case 7:
                                SharedPrefs.putBoolean("bookurls", !SharedPrefs.getBoolean("bookurls", false));
                                if (adapter != null) adapter.refresh();
                                if (filterAdapter != null) filterAdapter.refresh();
                                break;
                        }
                    }
                });
                builder.create().show();
            }
        });

        owner.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                exitEditMode();
            }
        });

        selectAllView = owner.findViewById(R.id.tv_selectall);

        selectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        // Runs on a pool thread and picks the direction from the button's current
                        // label. The encrypted placeholder row is never checked. Selecting all
                        // also strips highlight markup from titles so the selected titles match
                        // stored ones; the label change is posted to the handler so the view is
                        // changed on its thread.
                        List<LocalkBookMarkBean> data = adapter.getBookmarks();
                        ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                        if (TextUtils.equals(selectAllView.getText(), getString(R.string.label_select_none))) {
                            for (int i = 0; i < localkBookMarkBeans.size(); i++) {
                                if (localkBookMarkBeans.get(i).getTag() == 0 && TextUtils.equals(localkBookMarkBeans.get(i).getId(), "-2")) {
                                    continue;
                                }
                                localkBookMarkBeans.get(i).setCheck(false);
                            }
                            refreshList(localkBookMarkBeans);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectAllView.setText(R.string.label_select_all);
                                }
                            });
                            selectedBookmarks.clear();
                        } else {
                            for (int i = 0; i < localkBookMarkBeans.size(); i++) {
                                if (localkBookMarkBeans.get(i).getTag() == 0 && TextUtils.equals(localkBookMarkBeans.get(i).getId(), "-2")) {
                                    continue;
                                }
                                localkBookMarkBeans.get(i).setCheck(true);
                                localkBookMarkBeans.get(i).setTitle(HtmlUtils.stripHtml(localkBookMarkBeans.get(i).getTitle()));
                            }
                            refreshList(localkBookMarkBeans);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    selectAllView.setText(R.string.label_select_none);
                                }
                            });
                            selectedBookmarks.clear();
                            selectedBookmarks.addAll(data);
                        }
                    }
                });
            }
        });

        // Enters edit mode: drag sorting is attached only outside search, the bottom action bar
        // appears, every visible row gets setIndelect(true), which exitEditMode resets, and this
        // button hides until exitEditMode shows it again.
        settleView = owner.findViewById(R.id.iv_settle);
        settleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isEditMode = true;
                if (!isSearching) {
                    initDragSort();
                }
                owner.findViewById(R.id.ll_bottom).setVisibility(View.VISIBLE);
                List<LocalkBookMarkBean> data = adapter.getBookmarks();
                ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                for (int i = 0; i < localkBookMarkBeans.size(); i++) {
                    localkBookMarkBeans.get(i).setIndelect(true);
                }
                refreshList(localkBookMarkBeans);
                v.setVisibility(View.INVISIBLE);
            }
        });


        TextView iv_back = owner.findViewById(R.id.iv_back);
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goBack();
            }
        });

        recyclerView = owner.findViewById(R.id.BookmarksListActivity_List);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // Records the raw screen position of each ACTION_DOWN so onItemLongClick can open the
        // float menu where the finger is; returning false leaves the gesture to RecyclerView.
        recyclerView.addOnItemTouchListener(new RecyclerView.OnItemTouchListener() {
            @Override
            public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {

            }

            @Override
            public boolean onInterceptTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {
                if (e.getAction() == MotionEvent.ACTION_DOWN) {
                    if (touchPoint == null) {
                        touchPoint = new Point();
                    }
                    touchPoint.x = (int) e.getRawX();
                    touchPoint.y = (int) e.getRawY();
                } else {
                    if (e.getAction() == MotionEvent.ACTION_UP) {

                    }
                }
                return false;
            }

            @Override
            public void onTouchEvent(@NonNull RecyclerView rv, @NonNull MotionEvent e) {

            }
        });
    }


    /**
     * Deletes selectedBookmarks, then clears the selection and shows a success toast. A folder row
     * (tag 0) is removed only when it is not the encrypted placeholder (id -2) and no categorised
     * bookmark uses its id as type; when one does, a toast says so. Bookmarks are deleted from
     * HistoryDao by numeric id and announced with a DeleteBookEvent carrying their URL. The mode
     * decides which lists are edited and re-rendered: search results, the current category or the
     * root list.
     */
    private void deleteSelected() {
        if (isSearching) {
            for (int i = 0; i < selectedBookmarks.size(); i++) {
                if (selectedBookmarks.get(i).getTag() == 0) {
                    int type = Integer.parseInt(selectedBookmarks.get(i).getId());
                    boolean cannotdelete = false;
                    if (type == -2) {
                        cannotdelete = true;
                    }
                    for (int j = 0; j < typedBookmarks.size(); j++) {
                        if (typedBookmarks.get(j).getUrl().getType() == type) {
                            ToastUtils.showShortMessage(getString(R.string.stall_sq));
                            cannotdelete = true;
                            break;
                        }
                    }
                    if (!cannotdelete)
                        CollectTypeDao.deleteCollectType(Integer.parseInt(selectedBookmarks.get(i).getId()));
                } else {
                    HistoryDao.deleteBookmark(Integer.parseInt(selectedBookmarks.get(i).getId()));
                    EventBus.getDefault().post(new DeleteBookEvent(-1, -1, selectedBookmarks.get(i).getUrl().getUrl()));
                }
                searchResults.remove(selectedBookmarks.get(i));

                rootBookmarks.remove(selectedBookmarks.get(i));
                typedBookmarks.remove(selectedBookmarks.get(i));
            }
            refreshList(searchResults);
        } else if (isFilteredByType) {
            // Rows in a category view come from typedBookmarks, so each is a bookmark and no
            // folder check is made here.
            for (int i = 0; i < selectedBookmarks.size(); i++) {
                typedBookmarks.remove(selectedBookmarks.get(i));
                filteredBookmarks.remove(selectedBookmarks.get(i));
                HistoryDao.deleteBookmark(Integer.parseInt(selectedBookmarks.get(i).getId()));
                EventBus.getDefault().post(new DeleteBookEvent(-1, -1, selectedBookmarks.get(i).getUrl().getUrl()));
            }
            refreshList(filteredBookmarks);
        } else {
            for (int i = 0; i < selectedBookmarks.size(); i++) {
                if (selectedBookmarks.get(i).getTag() == 0) {
                    int type = Integer.parseInt(selectedBookmarks.get(i).getId());
                    boolean cannotdelete = false;
                    if (type == -2) {
                        cannotdelete = true;
                    }
                    for (int j = 0; j < typedBookmarks.size(); j++) {
                        if (typedBookmarks.get(j).getUrl().getType() == type) {
                            ToastUtils.showShortMessage(getString(R.string.stall_sq));
                            cannotdelete = true;
                            break;
                        }
                    }
                    if (!cannotdelete) {
                        CollectTypeDao.deleteCollectType(Integer.parseInt(selectedBookmarks.get(i).getId()));
                        rootBookmarks.remove(selectedBookmarks.get(i));
                    }

                } else {
                    HistoryDao.deleteBookmark(Integer.parseInt(selectedBookmarks.get(i).getId()));
                    EventBus.getDefault().post(new DeleteBookEvent(-1, -1, selectedBookmarks.get(i).getUrl().getUrl()));
                    rootBookmarks.remove(selectedBookmarks.get(i));
                }

            }
            refreshList(rootBookmarks);

        }

        selectedBookmarks.clear();
        ToastUtils.showLongToast(context, R.string.delete_success);
    }

    /**
     * Sets or changes the encrypted-folder password, kept under bookkey as the MD5 hash of the
     * input. With no stored key the first dialog stores a new one directly. Otherwise the old
     * password must hash to the stored value before a second dialog accepts the new one; a wrong
     * one only posts a toast event.
     */
    private void checkPassword() {
        SharedPrefs.init(context);
        String bookkey = SharedPrefs.getString("bookkey", "");
        if (TextUtils.isEmpty(bookkey)) {
            InputDialog.build((AppCompatActivity) context)
                    .setTitle(R.string.tip)
                    .setMessage(R.string.pw_tip)
                    .setInputText("")
                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            SharedPrefs.init(context);
                            SharedPrefs.putString("bookkey", Md5Utils.encode(inputStr));
                            return false;
                        }
                    })
                    .setCancelButton(R.string.cancel)
                    .setHintText(R.string.please_input)
                    .setCancelable(true)
                    .show();
        } else {
            InputDialog.build((AppCompatActivity) context)
                    .setTitle(R.string.tip)
                    .setMessage(getString(R.string.input_pw))
                    .setInputText("")
                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            if (TextUtils.equals(bookkey, Md5Utils.encode(inputStr))) {
                                InputDialog.build((AppCompatActivity) context)
                                        .setTitle(R.string.tip)
                                        .setMessage(R.string.pw_tip)
                                        .setInputText("")
                                        .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                            @Override
                                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                                SharedPrefs.init(context);
                                                SharedPrefs.putString("bookkey", Md5Utils.encode(inputStr));
                                                EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.editsuccess)));
                                                return false;
                                            }
                                        })
                                        .setCancelButton(R.string.cancel)
                                        .setHintText(R.string.please_input)
                                        .setCancelable(true)
                                        .show();

                            } else {
                                EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.pw_wrong)));
                            }
                            return false;
                        }
                    })
                    .setCancelButton(R.string.cancel)
                    .setHintText(R.string.please_input)
                    .setCancelable(true)
                    .show();
        }
    }

    /**
     * Moves the selected bookmarks to root (arg1 0, type -1), to the encrypted folder (arg1 1,
     * type -2) or to category id (any other arg1, with name). Each row's stored URL JSON is
     * rewritten through HistoryDao.updateBookmark and parsed back into its CollectDetailBean so
     * the in-memory row matches the database. Outside search the moved rows are first removed from
     * the visible list; in search mode lazyLoad is posted afterwards to rebuild every list.
     */
    private void moveSelected(int arg1, int id, String name) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                Gson gson = new Gson();
                boolean fresh = false;
                if (isSearching) {
                    fresh = true;
                } else {
                    List<LocalkBookMarkBean> data = adapter.getBookmarks();
                    ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                    for (int k = 0; k < selectedBookmarks.size(); k++) {
                        // Rows without a URL object cannot be moved; they stay visible and produce
                        // a toast in the loop below.
                        if (selectedBookmarks.get(k).getUrl() == null) continue;
                        localkBookMarkBeans.remove(selectedBookmarks.get(k));
                    }
                    refreshList(localkBookMarkBeans);
                }
                for (int k = 0; k < selectedBookmarks.size(); k++) {
                    if (selectedBookmarks.get(k).getUrl() == null) {
                        EventBus.getDefault().post(new ShowToastMessageEvent(getString(R.string.no_mul_move)));
                        continue;
                    }
                    if (arg1 == 0) {
                        // The JSON uses single quotes, which Gson accepts because fromJson on a
                        // String parses leniently; the URL passes through
                        // HistoryDao.quoteEntryValue before being embedded.
                        String url = "{'type':'-1','name':'','url':'" + HistoryDao.quoteEntryValue(selectedBookmarks.get(k).getUrl().getUrl()) + "'}";
                        HistoryDao.updateBookmark(Integer.parseInt(selectedBookmarks.get(k).getId()), selectedBookmarks.get(k).getTitle(), url);
                        selectedBookmarks.get(k).setUrl(gson.fromJson(url, CollectDetailBean.class));
                        // A row moved to root from a category view leaves the category lists and
                        // joins rootBookmarks.
                        if (!isSearching && isFilteredByType) {
                            rootBookmarks.add(selectedBookmarks.get(k));
                            typedBookmarks.remove(selectedBookmarks.get(k));
                            filteredBookmarks.remove(selectedBookmarks.get(k));
                        }

                    } else if (arg1 == 1) {//加密分类
                        String url = "{'type':'-2','name':'','url':'" + HistoryDao.quoteEntryValue(selectedBookmarks.get(k).getUrl().getUrl()) + "'}";
                        HistoryDao.updateBookmark(Integer.parseInt(selectedBookmarks.get(k).getId()), selectedBookmarks.get(k).getTitle(), url);
                        selectedBookmarks.get(k).setUrl(gson.fromJson(url, CollectDetailBean.class));
                        // In a category view the row leaves the filtered list and the
                        // typedBookmarks row with the same URL gets the new type; from the root
                        // view it moves from rootBookmarks to typedBookmarks.
                        if (isFilteredByType) {
                            filteredBookmarks.remove(selectedBookmarks.get(k));
                            for (int i = 0; i < typedBookmarks.size(); i++) {
                                try {
                                    if (TextUtils.equals(typedBookmarks.get(i).getUrl().getUrl(), selectedBookmarks.get(k).getUrl().getUrl())) {
                                        typedBookmarks.get(i).setUrl(gson.fromJson(url, CollectDetailBean.class));
                                        break;
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        } else {
                            typedBookmarks.add(selectedBookmarks.get(k));
                            rootBookmarks.remove(selectedBookmarks.get(k));
                        }
                    } else {

                        // Here the type field is the bare number, for id 7 'type':7, not a quoted
                        // string as in the root and encrypted cases, and the category name is
                        // embedded as well.
                        String url = "{'type':" + id + ",'name':'" + HistoryDao.quoteEntryValue(name) + "','url':'" + HistoryDao.quoteEntryValue(selectedBookmarks.get(k).getUrl().getUrl()) + "'}";
                        HistoryDao.updateBookmark(Integer.parseInt(selectedBookmarks.get(k).getId()), selectedBookmarks.get(k).getTitle(), url);
                        selectedBookmarks.get(k).setUrl(gson.fromJson(url, CollectDetailBean.class));
                        if (!isSearching) {
                            if (isFilteredByType) {

                                filteredBookmarks.remove(selectedBookmarks.get(k));
                                for (int i = 0; i < typedBookmarks.size(); i++) {
                                    try {
                                        if (TextUtils.equals(typedBookmarks.get(i).getUrl().getUrl(), selectedBookmarks.get(k).getUrl().getUrl())) {
                                            typedBookmarks.get(i).setUrl(gson.fromJson(url, CollectDetailBean.class));
                                            break;
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } else {
                                typedBookmarks.add(selectedBookmarks.get(k));
                                rootBookmarks.remove(selectedBookmarks.get(k));
                            }
                        }

                    }
                }
                // In search mode everything is rebuilt by lazyLoad; in the root view the adjusted
                // rootBookmarks are re-rendered; a category view keeps the list already shown
                // without the moved rows.
                selectedBookmarks.clear();
                if (fresh) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            lazyLoad();
                        }
                    });
                } else if (!isFilteredByType) {
                    refreshList(rootBookmarks);
                }
            }
        });
    }

    /**
     * Leaves edit mode: clears the selection and the check and indelect flags on every list and on
     * the visible rows, which during search can be clones held in no other list, then resets the
     * select-all label, hides the bottom bar and shows the edit button again.
     */
    private void exitEditMode() {
        selectedBookmarks.clear();
        // Attaching the helper to a throwaway RecyclerView detaches it from the real list, which
        // turns drag sorting off.
        if (itemTouchHelper != null) itemTouchHelper.attachToRecyclerView(new RecyclerView(context));
        isEditMode = false;
        for (int i = 0; i < searchResults.size(); i++) {
            searchResults.get(i).setIndelect(false);
            searchResults.get(i).setCheck(false);
        }
        for (int i = 0; i < filteredBookmarks.size(); i++) {
            filteredBookmarks.get(i).setIndelect(false);
            filteredBookmarks.get(i).setCheck(false);
        }
        for (int i = 0; i < rootBookmarks.size(); i++) {
            rootBookmarks.get(i).setIndelect(false);
            rootBookmarks.get(i).setCheck(false);
        }
        for (int i = 0; i < typedBookmarks.size(); i++) {
            typedBookmarks.get(i).setIndelect(false);
            typedBookmarks.get(i).setCheck(false);
        }
        List<LocalkBookMarkBean> data = adapter.getBookmarks();
        ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
        for (int i = 0; i < localkBookMarkBeans.size(); i++) {
            localkBookMarkBeans.get(i).setIndelect(false);
            localkBookMarkBeans.get(i).setCheck(false);
        }
        refreshList(localkBookMarkBeans);
        if (selectAllView != null) selectAllView.setText(R.string.label_select_all);
        owner.findViewById(R.id.ll_bottom).setVisibility(View.GONE);
        settleView.setVisibility(View.VISIBLE);
    }

    /**
     * Creates the drag helper once and attaches it to recyclerView. Rows move only up and down in
     * the linear layout used here, all four directions are allowed for a grid, and swiping is
     * disabled. onTouchStart can also start a drag directly.
     */
    protected void initDragSort() {
        if (itemTouchHelper == null) {
            itemTouchHelper = new ItemTouchHelper(
                    new ItemTouchHelper.Callback() {
                        @Override
                        public int getMovementFlags(@NonNull RecyclerView recyclerView,
                                                    @NonNull RecyclerView.ViewHolder viewHolder) {
                            int dragFlags, swipeFlags;
                            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                                dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP |
                                        ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                                swipeFlags = 0;
                            } else {
                                dragFlags = ItemTouchHelper.UP |
                                        ItemTouchHelper.DOWN;
                                swipeFlags = 0;
                            }
                            return makeMovementFlags(dragFlags, swipeFlags);
                        }

                        @Override
                        public void onMoved(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, int fromPos, @NonNull RecyclerView.ViewHolder target, int toPos, int x, int y) {
                            // After each drag step the visible titles, in their new order, are
                            // saved on a pool thread: under the category key of the first row when
                            // a category is shown, under the root key otherwise. An empty list
                            // saves nothing, so the old order is kept.
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    List<LocalkBookMarkBean> data = adapter.getBookmarks();
                                    ArrayList<String> lists = new ArrayList<>();
                                    if (data.size() == 0) return;
                                    for (LocalkBookMarkBean item : data) {
                                        lists.add(item.getTitle());
                                    }
                                    if (isFilteredByType) {
                                        saveSortOrder(lists, data.get(0).getUrl().getType() + "");
                                    } else {
                                        saveSortOrder(lists, "");
                                    }
                                }
                            });
                            super.onMoved(recyclerView, viewHolder, fromPos, target, toPos, x, y);
                        }

                        @Override
                        public boolean onMove(@NonNull RecyclerView recyclerView,
                                              @NonNull RecyclerView.ViewHolder viewHolder,
                                              @NonNull RecyclerView.ViewHolder target) {
                            // Shifts the dragged row to the target by adjacent swaps so the rows
                            // in between move one step. Example: from 1 to 4 swaps (1,2), (2,3),
                            // (3,4), turning A B C D E into A C D E B.
                            int fromPosition = viewHolder.getAdapterPosition();
                            int toPosition = target.getAdapterPosition();
                            List<LocalkBookMarkBean> data = adapter.getBookmarks();
                            if (fromPosition < toPosition) {
                                for (int i = fromPosition; i < toPosition; i++) {
                                    Collections.swap(data, i, i + 1);
                                }
                            } else {
                                for (int i = fromPosition; i > toPosition; i--) {
                                    Collections.swap(data, i, i - 1);
                                }
                            }
                            adapter.notifyItemMoved(fromPosition, toPosition);
                            return true;
                        }

                        @Override
                        public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

                        }
                    });
        }

        itemTouchHelper.attachToRecyclerView(recyclerView);
    }

    /**
     * Stores an ordered list of titles as JSON: book_first holds the root order and book_first
     * followed by the type holds a category's order, for example book_first5 for type 5.
     */
    private void saveSortOrder(ArrayList<String> bookSortDb, String type) {
        if (gson == null) gson = new Gson();
        if (TextUtils.isEmpty(type)) {
            SharedPrefs.putString("book_first", gson.toJson(bookSortDb));
        } else {
            SharedPrefs.putString("book_first" + type, gson.toJson(bookSortDb));
        }
    }

    /**
     * Reads the saved title order for the root (empty type) or for a category. When nothing is
     * saved, the current titles of rootBookmarks or of typedBookmarks, in list order, serve
     * instead; typedBookmarks holds every category, not only the requested one.
     */
    private ArrayList<String> loadSortOrder(String type) {
        if (TextUtils.isEmpty(type)) {
            String book_first = SharedPrefs.getString("book_first", "");
            if (!TextUtils.isEmpty(book_first)) {
                if (gson == null) gson = new Gson();
                return gson.fromJson(book_first, new TypeToken<ArrayList<String>>() {
                }.getType());
            } else {
                ArrayList<String> lists = new ArrayList<>();
                for (LocalkBookMarkBean item : rootBookmarks) {
                    lists.add(item.getTitle());
                }
                return lists;
            }
        } else {
            String book_first = SharedPrefs.getString("book_first" + type, "");
            if (!TextUtils.isEmpty(book_first)) {
                if (gson == null) gson = new Gson();
                return gson.fromJson(book_first, new TypeToken<ArrayList<String>>() {
                }.getType());
            } else {
                ArrayList<String> lists = new ArrayList<>();
                for (LocalkBookMarkBean item : typedBookmarks) {
                    lists.add(item.getTitle());
                }
                return lists;
            }
        }
    }

    /**
     * Posted on every refreshList call so other subscribers learn that the bookmark list changed.
     */
    public void postFragmentUpdate() {
        EventBus.getDefault().post(new UpdateFragmentBook());
    }

    /**
     * 设置list列表数据
     *
     * @param list 列表数据
     */
    protected synchronized void refreshList(List<LocalkBookMarkBean> list) {
        // Called from pool threads, the OkHttp thread and the main thread; synchronized makes
        // those calls run one at a time.
        postFragmentUpdate();
        Log.e("初始化", "3");
        // A null list renders as empty.
        if (list == null) {
            list = new ArrayList<>();
        }
        try {
            ArrayList<LocalkBookMarkBean> origin = new ArrayList<>(list);
            ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList<>();
            ArrayList<String> order;
            // In a category view the order key comes from the first row's type; an empty category
            // view falls back to the root order.
            if (isFilteredByType) {
                if (list.size() > 0) {
                    int type = list.get(0).getUrl().getType();
                    order = loadSortOrder(type + "");
                } else {
                    order = loadSortOrder("");
                }
            } else {
                order = loadSortOrder("");
            }

            // Each saved title claims the first still-unplaced row with an equal title; rows whose
            // titles are not in the order keep their relative order at the end. Example: order [B,
            // A] and list [A, C, B] give [B, A, C]. Two rows with the same title each need their
            // own entry in the order to be moved up.
            for (String item : order) {
                for (LocalkBookMarkBean item_sub : origin) {
                    if (TextUtils.equals(item, item_sub.getTitle())) {
                        localkBookMarkBeans.add(item_sub);
                        origin.remove(item_sub);
                        break;
                    }
                }
            }
            localkBookMarkBeans.addAll(origin);
            updateAdapter(localkBookMarkBeans);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies a list on the handler thread. The first call creates the adapter from a copy and
     * sets it on recyclerView; later calls replace the contents of the adapter's own list in place
     * and call notifyDataSetChanged, so code holding adapter.getBookmarks() sees the new rows.
     * Failures, such as recyclerView still being null, are swallowed.
     */
    private void updateAdapter(List<LocalkBookMarkBean> list) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    if (adapter == null) {
                        adapter = new BookmarkAdapter(BookMarkBaseFragment.this, getContext(), new ArrayList<>(list));
                        recyclerView.setAdapter(adapter);
                    } else {
                        List<LocalkBookMarkBean> data = adapter.getBookmarks();
                        data.clear();
                        data.addAll(list);
                        adapter.notifyDataSetChanged();
                    }
                    adapter.setInSearch(isSearching);
                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Lets the adapter start a drag from a row touch; it has an effect only after initDragSort has
     * created the helper.
     */
    @Override
    public void onTouchStart(BookmarkAdapter.BookmarkViewHolder vh) {
        if (itemTouchHelper != null) itemTouchHelper.startDrag(vh);
    }

    @Override
    public void onTouchEnd(BookmarkAdapter.BookmarkViewHolder vh) {

    }

    /**
     * Back action for the screen's own back button, undoing one layer per press: edit mode, then
     * the category view, then the search (clearing the text, which the watcher turns into the root
     * list), and only then the host activity's back.
     */
    public void goBack() {
        if (isEditMode) {
            exitEditMode();
        } else if (isFilteredByType) {
            isFilteredByType = false;
            refreshList(rootBookmarks);
            selectedBookmarks.clear();
        } else if (isSearching) {
            searchEdit.setText("");
        } else {
            ((Activity) context).onBackPressed();
        }
    }

    /**
     * Falls back to the application object until onAttach has stored a context, so calls made
     * earlier, for example from a pool thread, still get one.
     */
    @Override
    public Context getContext() {
        if (context == null) {
            return BaseApplication.getInstance();
        } else {
            return context;
        }
    }


    /**
     * Keeps the context for getContext and for the casts to Activity and AppCompatActivity used
     * throughout this class.
     */
    @Override
    public void onAttach(Context context) {
        this.context = context;
        super.onAttach(context);
    }


    @Override
    public void onRefresh() {

    }


    /**
     * Handles a row tap. In edit mode it toggles the row's check flag and its membership in
     * selectedBookmarks. Outside edit mode a folder opens its category view, the encrypted folder
     * behind a password, and a bookmark is sent to the home screen, after which this screen
     * closes.
     */
    @Override
    public void onItemClick(int position) {
        String url = "";
        LocalkBookMarkBean item =
                adapter.getBookmark(position);
        if (isEditMode) {
            if (isSearching) {
                List<LocalkBookMarkBean> data = adapter.getBookmarks();
                ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                // data and the copy hold the same objects, so toggling the flag on the copy's
                // element changes the adapter's row too; the highlight is stripped from the title
                // before selecting so later steps see the plain title.
                if (data.get(position).isCheck()) {
                    selectedBookmarks.remove(data.get(position));
                } else {
                    LocalkBookMarkBean localkBookMarkBean = data.get(position);
                    localkBookMarkBean.setTitle(HtmlUtils.stripHtml(localkBookMarkBean.getTitle()));
                    selectedBookmarks.add(localkBookMarkBean);
                }
                localkBookMarkBeans.get(position).setCheck(!localkBookMarkBeans.get(position).isCheck());
                refreshList(localkBookMarkBeans);
            } else {
                ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(adapter.getBookmarks());
                if (localkBookMarkBeans.get(position).isCheck()) {
                    selectedBookmarks.remove(localkBookMarkBeans.get(position));
                } else {
                    selectedBookmarks.add(localkBookMarkBeans.get(position));
                }
                localkBookMarkBeans.get(position).setCheck(!localkBookMarkBeans.get(position).isCheck());
                updateAdapter(localkBookMarkBeans);
            }

        } else {
            if (item.getTag() == 0) {
                // The encrypted folder: with no password set the dialog only stores a new one and
                // does not open the folder; otherwise an input whose MD5 hash matches opens it
                // through filterByType(-2).
                if (Integer.parseInt(item.getId()) == -2) {
                    SharedPrefs.init(context);
                    String bookkey = SharedPrefs.getString("bookkey", "");
                    if (TextUtils.isEmpty(bookkey)) {
                        InputDialog.build((AppCompatActivity) context)
                                .setTitle(R.string.tip)
                                .setMessage(R.string.pw_tip)
                                .setInputText("")
                                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                        SharedPrefs.init(context);
                                        SharedPrefs.putString("bookkey", Md5Utils.encode(inputStr));
                                        return false;
                                    }
                                })
                                .setCancelButton(R.string.cancel)
                                .setHintText(R.string.please_input)
                                .setCancelable(true)
                                .show();
                    } else {
                        LocalkBookMarkBean finalItem = item;
                        InputDialog.build((AppCompatActivity) context)
                                .setTitle(R.string.tip)
                                .setMessage(getString(R.string.input_pw))
                                .setInputText("")
                                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                    @Override
                                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                        if (TextUtils.equals(bookkey, Md5Utils.encode(inputStr))) {
                                            filterByType(Integer.parseInt(finalItem.getId()));
                                        } else {
                                            // A wrong password offers retry, which does nothing
                                            // further, or clearing the password, which on a pool
                                            // thread deletes every type -2 bookmark from the
                                            // database and from typedBookmarks and then empties
                                            // bookkey, so the next tap asks for a new password.
                                            MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.pw_error)
                                                    .setOkButton(getString(R.string.retry))
                                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            return false;
                                                        }
                                                    })
                                                    .setCancelButton(getString(R.string.clear_pw))
                                                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    Iterator<LocalkBookMarkBean> iterator = typedBookmarks.iterator();
                                                                    while (iterator.hasNext()) {
                                                                        LocalkBookMarkBean next = iterator.next();
                                                                        if (next.getUrl().getType() == -2) {
                                                                            HistoryDao.deleteBookmark(Integer.parseInt(next.getId()));
                                                                            iterator.remove();
                                                                        }
                                                                    }
                                                                    SharedPrefs.putString("bookkey", "");
                                                                }
                                                            });
                                                            return false;
                                                        }
                                                    });
                                        }
                                        return false;
                                    }
                                })
                                .setCancelButton(R.string.cancel)
                                .setHintText(R.string.please_input)
                                .setCancelable(true)
                                .show();
                    }
                } else {
                    filterByType(Integer.parseInt(item.getId()));
                }
            } else {
                // QuickEvent(12) is posted before the URL is sent as a TOURL HomeActivityEvent;
                // onBookmarkOpened then finishes the activity.
                if (item != null) url = item.getUrl().getUrl();
                EventBus.getDefault().post(new QuickEvent(12));
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
                onBookmarkOpened();
            }
        }
    }


    /**
     * Finishes the host activity once a bookmark or the import page has been sent to the home
     * screen.
     */
    @Override
    public void onBookmarkOpened() {
        getActivity().finish();
    }

    /**
     * Shows a float menu at the last touch-down point. Bookmark rows get ids 0 to 5 and 20, folder
     * rows ids 6 and 7; the id rather than the menu position is passed to handleMenuAction, so the
     * two sets never clash.
     */
    @Override
    public void onItemLongClick(final int list_position) {
        if (floatMenu == null) {
            floatMenu = new FloatMenu((Activity) context);
        }
        LocalkBookMarkBean item;
        if (filterAdapter != null) {
            item = filterAdapter.getBookmark(list_position);
        } else {
            item = adapter.getBookmark(list_position);
        }
        final ArrayList<MenuItem> objects = new ArrayList<>();
        if (item.getTag() != 0) {
            objects.add(new MenuItem(0, context.getString(R.string.Main_MenuOpenNewTab)));
            objects.add(new MenuItem(1, context.getString(R.string.Main_MenuCopyLinkUrl)));
            objects.add(new MenuItem(2, context.getString(R.string.Main_MenuShareLinkUrl)));
            objects.add(new MenuItem(3, context.getString(R.string.editshuqian)));
            objects.add(new MenuItem(4, context.getString(R.string.deletefavorites)));
            objects.add(new MenuItem(5, context.getString(R.string.bookemark_input_adddesk)));
            objects.add(new MenuItem(20, context.getString(R.string.backopen)));
        } else {
            objects.add(new MenuItem(6, context.getString(R.string.deletebianqian)));
            objects.add(new MenuItem(7, context.getString(R.string.edit_s)));
        }
        floatMenu.items(objects);
        floatMenu.show(touchPoint);
        floatMenu.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
            }
        });
        floatMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View v, int position) {
                handleMenuAction(objects.get(position).getId(), list_position);
            }
        });
    }

    /**
     * Runs a long-press action by menu id on the row at list_position of adapter; the encrypted
     * folder row refuses every action with a toast. Ids 0 and 20 open the URL in a new tab or in
     * the background, 1 copies it, 2 shares it, 3 edits it, 4 and 6 delete the row, 5 adds it to
     * the home grid and 7 renames a folder.
     */
    protected void handleMenuAction(int position, int list_position) {
        LocalkBookMarkBean bookmarkItem = adapter.getBookmark(list_position);
        if (bookmarkItem.getTag() == 0 && TextUtils.equals(bookmarkItem.getId(), "-2")) {
            ToastUtils.showLongToastText(context, getString(R.string.jiami_m_tip));
            return;
        }

        switch (position) {
            case 0:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, bookmarkItem.getUrl().getUrl()));
                onBookmarkOpened();
                break;
            case 1:
                if (bookmarkItem != null) {
                    DialogUtils.copyToClipboard(getContext(), bookmarkItem.getUrl().getUrl(), getString(R.string.copyok));
                }
                break;
            case 2:
                if (bookmarkItem != null) {
                    DialogUtils.shareLink((Activity) getContext(), bookmarkItem.getTitle(), bookmarkItem.getUrl().getUrl());
                }
                break;
            case 3:
                if (bookmarkItem != null) {
                    Intent i = new Intent(getContext(), EditBookmarkActivity.class);
                    i.putExtra("EXTRA_ID_BOOKMARK_ID", Long.parseLong(bookmarkItem.getId()));
                    i.putExtra("EXTRA_ID_BOOKMARK_TITLE", bookmarkItem.getTitle());
                    i.putExtra("EXTRA_ID_BOOKMARK_URL", bookmarkItem.getUrl().getUrl());
                    i.putExtra("EXTRA_ID_BOOKMARK_TYPE", bookmarkItem.getUrl().getType());
                    startActivity(i);
                    needsRefresh = true; // 标记需要刷新
                }
                break;
            case 4:
                // Deletion reuses deleteSelected by adding this row to the selection.
                List<LocalkBookMarkBean> data = adapter.getBookmarks();
                ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                selectedBookmarks.add(localkBookMarkBeans.get(list_position));
                deleteSelected();
                break;
            case 5://添加到桌面
                BookmarkDao.insertBookmarkWithFavicon(bookmarkItem.getTitle(), bookmarkItem.getUrl().getUrl());
                EventBus.getDefault().post(new UpdateGridFirstEvent());
                ToastUtils.showLongToast(context, R.string.addsuccess);
                break;
            case 6://删除标签
                List<LocalkBookMarkBean> data2 = adapter.getBookmarks();
                selectedBookmarks.add(data2.get(list_position));
                deleteSelected();
                break;
            case 7:
                LocalkBookMarkBean finalBookmarkItem1 = bookmarkItem;
                InputDialog.build((AppCompatActivity) context)
                        .setTitle(R.string.tip)
                        .setMessage(getString(R.string.please_input))
                        .setInputText(finalBookmarkItem1.getTitle())
                        .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                // Renaming rewrites the old title inside the raw root order string
                                // by text replacement, so the folder keeps its saved position; the
                                // category name is then updated in CollectTypeDao and the visible
                                // row is renamed and re-rendered.
                                String sortKey = "book_first";
                                String read = SharedPrefs.getString(sortKey, "");
                                if (!TextUtils.isEmpty(read)) {
                                    String replace = read.replace(finalBookmarkItem1.getTitle(), inputStr);
                                    SharedPrefs.putString(sortKey, replace);
                                }
                                CollectTypeDao.updateCollectName(finalBookmarkItem1.getId(), inputStr);
                                List<LocalkBookMarkBean> data = adapter.getBookmarks();
                                ArrayList<LocalkBookMarkBean> localkBookMarkBeans = new ArrayList(data);
                                localkBookMarkBeans.get(list_position).setTitle(inputStr);
                                refreshList(localkBookMarkBeans);
                                return false;
                            }
                        })
                        .setCancelButton(R.string.cancel)
                        .setHintText(R.string.please_input)
                        .setCancelable(true)
                        .show();
                break;

            case 20:
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.OPENINBACK, bookmarkItem.getUrl().getUrl()));
                break;
        }
    }

    /**
     * Category-view flag, set by filterByType and cleared by loads and back handling; refreshList
     * reads it to pick the sort order key.
     */
    public boolean isFilteredByType = false;

    private boolean isLoaded = true;

    /**
     * Set when EditBookmarkActivity is opened for an existing bookmark; refreshIfNeeded checks it.
     */
    protected boolean needsRefresh = false;

    /**
     * FragmentBackHandler hook where true means the press was consumed. It leaves edit mode, then
     * the category view, then a non-null filterAdapter, one per press; false lets the activity
     * handle back. Unlike goBack it does not clear a search.
     */
    @Override
    public boolean onBackPressed() {
        if (isEditMode) {
            exitEditMode();
            return true;
        }
        if (isFilteredByType) {
            isFilteredByType = false;
            refreshList(rootBookmarks);
            return true;
        }
        if (filterAdapter != null) {
            filterAdapter = null;
            refreshList(rootBookmarks);
            return true;
        }
        return false;
    }

    /**
     * True exactly when onBackPressed would consume the next back press.
     */
    public boolean isInSpecialMode() {
        return isFilteredByType || filterAdapter != null || isEditMode;
    }
}
