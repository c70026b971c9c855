/*
 * Shows the signed-in user's cloud bookmarks in a two-level list: a root level of folder rows
 * followed by untyped bookmarks, and a folder level listing the typed bookmarks whose type name
 * matches the open folder. refreshData posts a message that starts fetchBookmarks. Its
 * asynchronous response refills collectTypes, typedItems and untypedItems, then posts message 4 so
 * the handler rebuilds rootItems and sets a new adapter. Taps open a link or a folder, or in edit
 * mode delete a bookmark on the server; a long press offers a menu of link actions, and the add
 * button copies all cloud folders and unsaved bookmarks into the local database. EventBus events
 * from other screens keep the saved marks and lists in step, and the lists are shared between the
 * handler's thread, OkHttp callbacks and a pool thread that marks rows already saved locally.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.dao.CollectTypeDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.example.moduledatabase.user.UserUtil;
import com.geek.thread.GeekThreadPools;
import com.github.ikidou.fragmentBackHandler.FragmentBackHandler;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.DeleteBookEvent;
import com.norvanex.modulebase.events.DeleteYun2Event;
import com.norvanex.modulebase.events.DeleteYunEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UpdateLocalBookEventGetYun;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.views.circularprogressbar.CircularProgressBar;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.events.YunBookmarkSyncEvent;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.YAdapter;
import com.norvanex.moduleuser.beans.BooknMarkBean;
import com.norvanex.moduleuser.beans.YunBookForListBean;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class YunBookMarkFragment extends Fragment implements FragmentBackHandler {

    /**
     * Kept from onAttach for dialogs and menus, which cast it to AppCompatActivity or Activity.
     */
    Context attachedContext;
    private View rootView;
    private ListView bookmarkList;
    private TextView needLoginView;
    private TextView cancelButton;
    private ImageView settleButton;
    /**
     * Recreated whenever the shown level changes; it wraps rootItems or folderItems itself, so
     * later edits to those lists need only notifyDataSetChanged.
     */
    private YAdapter adapter;
    private CircularProgressBar progressBar;
    // true while the contents of one collect folder are shown
    private boolean inFolder = false;
    // title of the collect folder that is open
    private String openFolderName;

    /**
     * When true, tapping a row deletes it instead of opening it; the settle button sets it and the
     * cancel button clears it.
     */
    private boolean editMode;
    /**
     * Used by the preview entry of the long-press menu to open a link in the host activity.
     */
    private final BookmarksHistoryActivity.Callback callback;
    private UserMsgBean userInfo;
    /**
     * Rows of the root level: folder rows (type 0) first, then untyped and extra bookmarks;
     * message 4 clears and rebuilds it.
     */
    private List<YunBookForListBean> rootItems = new ArrayList<>();
    /**
     * Typed bookmarks of the open folder; these are the same objects held in typedItems, so a flag
     * set through one list shows in the other.
     */
    private List<YunBookForListBean> folderItems = new ArrayList<>();
    /**
     * One entry per distinct folder name found in the cloud data, in first-seen order, each
     * created with type -1.
     */
    private List<CollectTypeBean> collectTypes = new ArrayList<>();

    /**
     * Rows appended after the untyped bookmarks at the root; fetchBookmarks neither clears nor
     * fills this list.
     */
    private List<YunBookForListBean> extraItems = new ArrayList<>();
    /**
     * Cloud bookmarks whose detail has an empty type name; they show at the root level.
     */
    private List<YunBookForListBean> untypedItems = new ArrayList<>();
    /**
     * Cloud bookmarks whose detail has a type name; they show only inside the folder of that name.
     */
    private List<YunBookForListBean> typedItems = new ArrayList<>();

    /**
     * Takes the callback that the preview menu entry uses to open a link.
     */
    public YunBookMarkFragment(BookmarksHistoryActivity.Callback callBack) {
        this.callback = callBack;
    }

    /**
     * Runs on a pool thread. For each bookmark in the local history database it sets the saved
     * flag on every cloud row with the same detail URL, in the visible list and in extraItems,
     * untypedItems and typedItems. Message 8 is posted once per local bookmark, so the list
     * redraws while marking goes on; with no local bookmarks nothing is posted. Saved flags are
     * only set here, never cleared.
     */
    private void markSelectedItems() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                List<LocalkBookMarkBean> localkBookMarkBeans = HistoryDao.getBookmarkList();
                for (LocalkBookMarkBean localkBookMarkBean : localkBookMarkBeans) {

                    // inFolder is read again for each local bookmark, so which visible list gets
                    // marked follows the level shown at that moment.
                    if (inFolder) {
                        for (int k = 0; k < folderItems.size(); k++) {
                            if (localkBookMarkBean.getType() == 0)
                                continue;

                            if (TextUtils.equals(localkBookMarkBean.getDetail().getUrl(), folderItems.get(k).getDetail().getUrl())) {
                                folderItems.get(k).setSaved(true);
                            }
                        }
                    } else {
                        for (int k = 0; k < rootItems.size(); k++) {
                            // Folder rows at the root are skipped so only bookmark rows are
                            // compared by URL.
                            if (rootItems.get(k).getType() == 0)
                                continue;

                            if (TextUtils.equals(localkBookMarkBean.getDetail().getUrl(), rootItems.get(k).getDetail().getUrl())) {
                                rootItems.get(k).setSaved(true);
                            }
                        }
                    }
                    // Redraw request sent to the handler's thread, since adapter changes must not
                    // happen on this pool thread.
                    handler.sendEmptyMessage(8);
                    for (int k = 0; k < extraItems.size(); k++) {
                        if (TextUtils.equals(localkBookMarkBean.getDetail().getUrl(), extraItems.get(k).getDetail().getUrl())) {
                            extraItems.get(k).setSaved(true);
                        }
                    }
                    for (int k = 0; k < untypedItems.size(); k++) {
                        if (TextUtils.equals(localkBookMarkBean.getDetail().getUrl(), untypedItems.get(k).getDetail().getUrl())) {
                            untypedItems.get(k).setSaved(true);
                        }
                    }
                    for (int k = 0; k < typedItems.size(); k++) {
                        if (TextUtils.equals(localkBookMarkBean.getDetail().getUrl(), typedItems.get(k).getDetail().getUrl())) {
                            typedItems.get(k).setSaved(true);
                        }
                    }
                }

            }
        });


    }


    /**
     * Message codes handled here: 7 starts a fetch, 4 rebuilds the root list, 5 reports a failed
     * delete, 6 and 8 redraw, and 11 redraws and confirms the copy to local storage. The
     * no-argument Handler binds to the looper of the thread that builds the fragment, so these
     * cases run there and not on OkHttp or pool threads.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    synchronized (Thread.currentThread()) {
                        try {
                            bookmarkList.notify();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    break;
                case 7:
                    // Runs fetchBookmarks on the handler's thread; the network call itself is
                    // enqueued and returns at once.
                    fetchBookmarks();
                    break;
                case 5:
                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    // Shown after a failed server delete; the cast requires attachedContext to be
                    // an AppCompatActivity.
                    MessageDialog.show((AppCompatActivity) attachedContext, attachedContext.getString(R.string.tip), attachedContext.getResources().getString(R.string.fail));
                    break;
                // Every outcome of fetchBookmarks posts this message, including an empty body, a
                // status of -1 and a network failure. In those cases only what is already in the
                // lists gets shown. rootItems is cleared and rebuilt here.
                case 4:
                    rootItems.clear();
                    // Folder rows come first, one per collect type in collectTypes order, so at
                    // the root level any position below collectTypes.size() is a folder. Example:
                    // with types A and B, two untyped and one extra bookmark, the rows are A, B,
                    // untyped1, untyped2, extra1.
                    for (CollectTypeBean collectType : collectTypes) {
                        YunBookForListBean item = new YunBookForListBean();
                        item.setType(0);
                        item.setTitle(collectType.getName());
                        rootItems.add(item);
                    }
                    rootItems.addAll(untypedItems);
                    rootItems.addAll(extraItems);

                    // Marking starts on a pool thread; its message 8 redraws whichever adapter is
                    // current by the time it arrives.
                    markSelectedItems();

                    if (progressBar != null && progressBar.getVisibility() == View.VISIBLE) {
                        progressBar.setVisibility(View.INVISIBLE);
                    }
                    // A fresh adapter over rootItems each time; inFolder is not changed here.
                    adapter = new YAdapter(getContext(), rootItems);
                    bookmarkList.setAdapter(adapter);
                    // Sets the animation the list uses the next time it lays out its rows.
                    startLayoutAnimation();
                    break;
                case 6:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 8:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                case 11:
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    ToastUtils.showShortMessage(getString(R.string.yun_top3));
                    break;

            }
        }
    };

    @Override
    public void onDestroyView() {
        // Undoes the register in onCreateView, so events stop reaching this fragment once its
        // views are gone.
        EventBus.getDefault().unregister(this);
        super.onDestroyView();
    }


    @Override
    public void onAttach(Context context) {
        attachedContext = context;
        super.onAttach(context);
    }

    /**
     * Falls back to the application object while not attached, so adapters still get a Context;
     * code that casts the result to Activity needs the attached one.
     */
    @Override
    public Context getContext() {
        if (attachedContext == null) {
            return BaseApplication.getInstance();
        }
        return attachedContext;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Registration comes before the views are built, and adapter stays null until the first
        // message 4, which is why handlers such as onDeleteEvent check it.
        EventBus.getDefault().register(this);
        rootView = inflater.inflate(R.layout.yunbookmarks_list_activity, container, false);
        SharedPrefs.init(getContext());
        // initViews must run first, since updateLoginView touches needLoginView and may start a
        // refresh that uses progressBar and bookmarkList.
        initViews();
        updateLoginView();
        return rootView;
    }

    /**
     * A local bookmark was deleted elsewhere, so the matching cloud rows lose their saved mark.
     * Folder rows are skipped because they carry no detail. Only the first matching entry in
     * typedItems is unmarked.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteEvent(DeleteBookEvent deleteYunEvent) {
        if (inFolder) {
            for (int k = 0; k < folderItems.size(); k++) {
                if (folderItems.get(k).getType() == 0)
                    continue;
                if (TextUtils.equals(deleteYunEvent.getUrl(), folderItems.get(k).getDetail().getUrl())) {
                    folderItems.get(k).setSaved(false);
                }
            }
            for (int k = 0; k < typedItems.size(); k++) {
                if (TextUtils.equals(deleteYunEvent.getUrl(), typedItems.get(k).getDetail().getUrl())) {
                    typedItems.get(k).setSaved(false);
                    break;
                }
            }
        } else {
            for (int k = 0; k < rootItems.size(); k++) {
                if (rootItems.get(k).getType() == 0)
                    continue;
                if (TextUtils.equals(deleteYunEvent.getUrl(), rootItems.get(k).getDetail().getUrl())) {
                    rootItems.get(k).setSaved(false);
                }
            }
        }

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * A cloud bookmark was deleted elsewhere, so its row is removed rather than unmarked. Only the
     * first matching row in each list is removed, and folder rows are skipped as they carry no
     * detail URL.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDeleteLEvent(DeleteYun2Event deleteYunEvent) {
        if (inFolder) {
            for (int k = 0; k < folderItems.size(); k++) {
                if (folderItems.get(k).getType() == 0)
                    continue;
                if (TextUtils.equals(deleteYunEvent.getUrl(), folderItems.get(k).getDetail().getUrl())) {
                    folderItems.remove(k);
                    break;
                }
            }
            for (int k = 0; k < typedItems.size(); k++) {
                if (TextUtils.equals(deleteYunEvent.getUrl(), typedItems.get(k).getDetail().getUrl())) {
                    typedItems.remove(k);
                    break;
                }
            }
        } else {
            // At the root only rootItems is searched; typedItems is left as it is in this branch.
            for (int k = 0; k < rootItems.size(); k++) {
                if (rootItems.get(k).getType() == 0)
                    continue;
                if (TextUtils.equals(deleteYunEvent.getUrl(), rootItems.get(k).getDetail().getUrl())) {
                    rootItems.remove(k);
                    break;
                }
            }
        }

        adapter.notifyDataSetChanged();
    }


    /**
     * Loads the signed-in user; without one only the login prompt shows and no fetch starts,
     * otherwise the prompt is hidden and a fetch begins.
     */
    private void updateLoginView() {
        userInfo = UserUtil.loadLoginUser();
        if (userInfo == null) {
            needLoginView.setVisibility(View.VISIBLE);
        } else {
            needLoginView.setVisibility(View.GONE);
            refreshData();
        }
    }

    private void initViews() {
        cancelButton = (TextView) rootView.findViewById(R.id.tv_cancel);
        // Leaves edit mode: clears the editing flag on the rows of the level now shown, redraws
        // through message 8 and swaps the cancel button back for the settle button. Rows of the
        // other level keep their flag.
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = false;
                if (inFolder) {
                    for (int i = 0; i < folderItems.size(); i++) {
                        folderItems.get(i).setEditing(false);
                    }
                } else {
                    for (int i = 0; i < rootItems.size(); i++) {
                        rootItems.get(i).setEditing(false);
                    }
                }

                handler.sendEmptyMessage(8);
                v.setVisibility(View.GONE);
                settleButton.setVisibility(View.VISIBLE);
            }
        });
        ImageView iv_back = rootView.findViewById(R.id.iv_back);
        // Returns from a folder to the root list the same way onBackPressed does; at the root
        // level it does nothing.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (inFolder) {
                    inFolder = false;
                    adapter = new YAdapter(getContext(), rootItems);
                    bookmarkList.setAdapter(adapter);
                }
            }
        });
        settleButton = (ImageView) rootView.findViewById(R.id.iv_settle);
        // Enters edit mode for the shown level by flagging its rows as editing, after which the
        // item click handler deletes instead of opening.
        settleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editMode = true;
                if (inFolder) {
                    for (int i = 0; i < folderItems.size(); i++) {
                        folderItems.get(i).setEditing(true);
                    }
                } else {
                    for (int i = 0; i < rootItems.size(); i++) {
                        rootItems.get(i).setEditing(true);
                    }
                }
                handler.sendEmptyMessage(8);
                cancelButton.setVisibility(View.VISIBLE);
                v.setVisibility(View.INVISIBLE);
            }
        });

        TextView iv_add = (TextView) rootView.findViewById(R.id.iv_add);
        // After the user confirms, copies the cloud data into local storage on a pool thread:
        // every cloud collect type, then each unsaved bookmark from extraItems, untypedItems and
        // typedItems. Then all rows of both levels are marked saved, UpdateLocalBookEventGetYun is
        // posted, and message 11 redraws and shows a toast.
        iv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show((AppCompatActivity) attachedContext, R.string.tip, R.string.yuntip)
                        .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (int i = 0; i < collectTypes.size(); i++) {
                                            // Types are written before they are listed back, so
                                            // the lookup below can match each cloud folder name to
                                            // a local collect type.
                                            CollectTypeDao.addCollectType(collectTypes.get(i));
                                        }
                                        ArrayList<CollectTypeBean> collectTypeBeans = CollectTypeDao.listCollectTypes();

                                        for (int i = 0; i < extraItems.size(); i++) {
                                            if (!extraItems.get(i).isSaved())
                                                HistoryDao.addBookmark(extraItems.get(i).getTitle(), extraItems.get(i).getDetail().getUrl());
                                        }
                                        for (int i = 0; i < untypedItems.size(); i++) {
                                            if (!untypedItems.get(i).isSaved())
                                                HistoryDao.addBookmark(untypedItems.get(i).getTitle(), untypedItems.get(i).getDetail().getUrl());
                                        }
                                        for (int i = 0; i < typedItems.size(); i++) {
                                            if (!typedItems.get(i).isSaved()) {
                                                // Stays -1 when no local collect type has the same
                                                // name, and selectName then stays empty.
                                                int selectType = -1;
                                                String selectName = "";
                                                String name = typedItems.get(i).getDetail().getTypeName();
                                                for (CollectTypeBean ct : collectTypeBeans) {
                                                    if (TextUtils.equals(ct.getName(), name)) {
                                                        selectType = ct.getType();
                                                        selectName = ct.getName();
                                                        break;
                                                    }
                                                }

                                                // Typed bookmarks are stored with a JSON-style
                                                // string in place of a plain link, holding the local
                                                // type, the folder name and the link, with name and
                                                // link passed through quoteEntryValue before being
                                                // put between single quotes. Example: a typeName
                                                // matching local type 3 gives a string that begins
                                                // {'type':3,.
                                                String url = "{'type':" + selectType + ",'name':'" + HistoryDao.quoteEntryValue(selectName) +
                                                        "','url':'" + HistoryDao.quoteEntryValue(typedItems.get(i).getDetail().getUrl()) + "'}";
                                                HistoryDao.addBookmark(typedItems.get(i).getTitle(), url);
                                            }
                                        }

                                        // Every row of both levels is flagged saved, folder rows
                                        // included, whether or not it was written above.
                                        for (int k = 0; k < folderItems.size(); k++) {
                                            folderItems.get(k).setSaved(true);
                                        }

                                        for (int k = 0; k < rootItems.size(); k++) {
                                            rootItems.get(k).setSaved(true);
                                        }

                                        EventBus.getDefault().post(new UpdateLocalBookEventGetYun());
                                        handler.sendEmptyMessage(11);
                                    }
                                });
                                return false;
                            }
                        }).setCancelButton(R.string.cancel);
            }
        });
        bookmarkList = (ListView) rootView.findViewById(R.id.BookmarksListActivityList);
        needLoginView = (TextView) rootView.findViewById(R.id.tv_needLogin);
        needLoginView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sticky post keeps the LOGIN event for a subscriber that registers later, so
                // the home screen can show login after this activity is finished.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                ((Activity) getContext()).finish();
            }
        });
        progressBar = (CircularProgressBar) rootView.findViewById(R.id.cp_progress);
        bookmarkList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> l, View v, int position, long id) {
                // In edit mode a tap deletes instead of opening. Type 2 is ignored, type 1 is
                // deleted on the server by its id, and folder rows only show a toast.
                if (editMode) {
                    // getItem reads from whichever list the current adapter wraps, rootItems or
                    // folderItems.
                    YunBookForListBean item = adapter.getItem(position);
                    if (item.getType() == 2)
                        return;

                    int bookmarkId = 0;
                    if (item.getType() == 1) {
                        bookmarkId = item.getId();
                        // The server delete is asynchronous, and DeleteYunEvent is posted right
                        // away, before the server answers.
                        deleteBookmarkOnServer(bookmarkId, position);
                        EventBus.getDefault().post(new DeleteYunEvent(1, bookmarkId, item.getDetail().getUrl()));
                    } else {
                        ToastUtils.showShortMessageRes(R.string.deletebiaoqian);
                    }
                } else {
                    Intent resultIntent = new Intent();

                    YunBookForListBean item = adapter.getItem(position);
                    // Opening a folder fills folderItems with the typed bookmarks whose type name
                    // equals the folder title and shows them. Example: folder Work with typed
                    // bookmarks in Work, Home, Work shows the first and third.
                    if (item.getType() == 0) {
                        folderItems.clear();
                        inFolder = true;
                        // position can index rootItems directly because only the root level holds
                        // type 0 rows, and there the adapter wraps rootItems.
                        String name = rootItems.get(position).getTitle();
                        openFolderName = name;
                        for (YunBookForListBean t : typedItems) {
                            if (t.getDetail().getTypeName().equals(name)) {
                                folderItems.add(t);
                            }
                        }
                        adapter = new YAdapter(getContext(), folderItems);
                        bookmarkList.setAdapter(adapter);
                    } else {
                        resultIntent.putExtra("EXTRA_ID_NEW_TAB", false);
                        // Opens the link in the current tab through a sticky event that the home
                        // screen receives after this activity finishes.
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, item.getDetail().getUrl()));
                        ((Activity) getContext()).finish();
                    }


                }
            }
        });
        // Folder rows at the root get a one-entry menu holding only the delete entry, so its index
        // is 0 and case 0 below handles it; other rows get seven entries whose indexes map to
        // cases 0 to 6.
        bookmarkList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String[] strings;
                if (position < collectTypes.size() && !inFolder) {
                    strings = new String[]{attachedContext.getString(R.string.YunBookmarksListActivity_tip6)};
                } else {
                    strings = new String[]{attachedContext.getString(R.string.Main_MenuOpenNewTab),
                            attachedContext.getString(R.string.Main_MenuCopyLinkUrl),
                            attachedContext.getString(R.string.Main_MenuShareLinkUrl),
                            attachedContext.getString(R.string.YunBookmarksListActivity_tip6),
                            attachedContext.getString(R.string.bookemark_input_adddesk),
                            attachedContext.getResources().getString(R.string.yulan),
                            attachedContext.getResources().getString(R.string.backopen)};
                }
                final YunBookForListBean bookmarkItem = adapter.getItem(position);
                BottomMenu.show((AppCompatActivity) attachedContext, strings, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        switch (index) {
                            case 0: {
                                try {
                                    // For a link row this opens it in a new tab and closes the
                                    // activity. The folder-removal code in the catch block runs
                                    // only when this try block throws.
                                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, bookmarkItem.getDetail().getUrl()));
                                    ((Activity) getContext()).finish();
                                } catch (Exception e) {
                                    // A folder is not removed while any typed bookmark still
                                    // carries its name. Otherwise its row and collect type are removed.
                                    String name = bookmarkItem.getTitle();
                                    for (YunBookForListBean t : typedItems) {
                                        if (t.getDetail().getTypeName().equals(name)) {
                                            ToastUtils.showShortMessage(getString(R.string.delete_alert));
                                            return;
                                        }
                                    }
                                    // The row is removed through the adapter, then the collect
                                    // type of the same name, so the count in collectTypes keeps
                                    // matching the folder rows at the top of rootItems.
                                    adapter.removeItem(position);
                                    for (int k = 0; k < collectTypes.size(); k++) {
                                        if (TextUtils.equals(collectTypes.get(k).getName(), name)) {
                                            collectTypes.remove(k);
                                            break;
                                        }
                                    }

                                    e.printStackTrace();
                                }
                                break;
                            }
                            case 1:
                                if (bookmarkItem != null)
                                    DialogUtils.copyText(getContext(), bookmarkItem.getDetail().getUrl(), getString(R.string.copyok));
                                break;
                            case 2:
                                if (bookmarkItem != null)
                                    DialogUtils.shareText(((Activity) getContext()), bookmarkItem.getTitle(), bookmarkItem.getDetail().getUrl());
                                break;
                            case 3:
                                // Delete entry: type 2 rows are ignored, type 1 rows are deleted
                                // on the server by id, and other rows only get a toast.
                                if (bookmarkItem.getType() != 2) {
                                    if (bookmarkItem.getType() == 1) {
                                        deleteBookmarkOnServer(bookmarkItem.getId(), position);
                                        EventBus.getDefault().post(new DeleteYunEvent(1, bookmarkItem.getId(), bookmarkItem.getDetail().getUrl()));
                                    } else {
                                        ToastUtils.showShortMessage(attachedContext.getResources().getString(R.string.yun_tip2));
                                    }
                                }

                                break;
                            case 4:
                                // Copies the link into the local bookmark table and posts a sticky
                                // UpdateGridFirstEvent for the grid that shows it.
                                BookmarkDao.insertBookmarkWithFavicon(bookmarkItem.getTitle(), bookmarkItem.getDetail().getUrl());
                                EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
                                break;
                            case 5:
                                // Preview hands the link to the activity's callback and leaves
                                // this screen open.
                                callback.openUrl(bookmarkItem.getDetail().getUrl());
                                break;
                            case 6:
                                // Opens the link in a background tab; unlike entry 0, the activity
                                // is not finished.
                                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.OPENINBACK, bookmarkItem.getDetail().getUrl()));
                                break;
                        }
                    }
                }).setTitle(bookmarkItem.getTitle());
                return true;
            }
        });
    }

    /**
     * Requests the user's cloud bookmarks with the user key and the current time as a parameter,
     * which makes each request URL different. The callback runs on an OkHttp thread, refills
     * collectTypes, typedItems and untypedItems there, then hands off to the handler with message
     * 4 on every path.
     */
    private void fetchBookmarks() {
        if (userInfo == null) {
            handler.sendEmptyMessage(3);
            return;
        }
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder().url(ApiUrls.bookmarkGetUrl() + "?key=" + userInfo.getKey() + "&t=" + System.currentTimeMillis()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            public void onResponse(Call call,
                                   Response response) throws IOException {
                try {
                    String application = response.body().string();
                    // An empty body or a status of -1 leaves the previous lists untouched, and
                    // message 4 shows them again.
                    if (TextUtils.isEmpty(application) || application.contains("\"status\":-1")) {
                        handler.sendEmptyMessage(4);
                        return;
                    }
                    JsonParser parser = new JsonParser();
                    JsonArray Jarray = parser.parse(application).getAsJsonArray();
                    // Cleared only after the body parsed as a JSON array; a body that fails to
                    // parse goes to the outer catch and keeps the old data.
                    collectTypes.clear();
                    typedItems.clear();
                    untypedItems.clear();
                    Gson gson = new Gson();
                    // Each element is mapped with Gson, and its url field holds a second JSON
                    // document describing the link and its folder name. An element that throws
                    // JsonSyntaxException is skipped and the rest still load.
                    for (JsonElement user : Jarray) {
                        try {
                            BooknMarkBean yunItemBean = gson.fromJson(user, BooknMarkBean.class);
                            YunBookForListBean item = new YunBookForListBean();
                            CollectDetailBean collectDetailBean = new Gson().fromJson(yunItemBean.getUrl(), CollectDetailBean.class);
                            item.setUrl(collectDetailBean);
                            item.setType(1);
                            item.setTitle(yunItemBean.getName());
                            item.setDate(yunItemBean.getDate());
                            item.setId(yunItemBean.getId());
                            if (!TextUtils.isEmpty(collectDetailBean.getTypeName())) {
                                //这里判断该收藏夹是否已存在
                                if (isNewCollectType(collectDetailBean.getTypeName())) {
                                    // Folders are created in order of first appearance and a
                                    // repeated name adds nothing. Example: names Work, Home, Work
                                    // give two collect types, Work then Home, while all three
                                    // bookmarks go to typedItems.
                                    collectTypes.add(new CollectTypeBean(-1, collectDetailBean.getTypeName(), "", ""));
                                }
                                typedItems.add(item);
                            } else {
                                untypedItems.add(item);
                            }
                        } catch (JsonSyntaxException e) {
                            e.printStackTrace();
                        }
                    }
                    handler.sendEmptyMessage(4);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.sendEmptyMessage(4);
                }

            }

            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(4);
            }
        });
    }

    /**
     * Returns true when no collect type in collectTypes has this name, found by a linear scan; two
     * null names count as equal under TextUtils.equals.
     */
    private boolean isNewCollectType(String classId) {
        for (CollectTypeBean k : collectTypes) {
            if (TextUtils.equals(k.getName(), classId))
                return false;
        }
        return true;
    }

    /**
     * Shows the progress spinner and, when a user is loaded, posts message 7 so the fetch starts
     * on the handler's thread. Message 4 or 5 hides the spinner again.
     */
    public void refreshData() {
        if (progressBar != null && progressBar.getVisibility() != View.VISIBLE) {
            progressBar.setVisibility(View.VISIBLE);
        }

        if (userInfo == null) {
            handler.sendEmptyMessage(3);
        } else {
            handler.sendEmptyMessage(7);
        }
    }

    /**
     * Each row fades in over 100 ms while sliding down from one row height above its place; the
     * 0.5 delay starts each next row half a duration, 50 ms, after the one before.
     */
    private void startLayoutAnimation() {
        AnimationSet set = new AnimationSet(true);
        Animation animation = new AlphaAnimation(0.0f, 1.0f);
        animation.setDuration(100);
        set.addAnimation(animation);
        animation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, -1.0f, Animation.RELATIVE_TO_SELF, 0.0f
        );
        animation.setDuration(100);
        set.addAnimation(animation);
        LayoutAnimationController controller = new LayoutAnimationController(set, 0.5f);
        bookmarkList.setLayoutAnimation(controller);
    }


    /**
     * A bookmark was saved to the cloud elsewhere, so it is added as already saved. It goes into
     * its backing list and, where it belongs, a visible list, and the list is redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(YunBookmarkSyncEvent updateYunBookEvent) {
        CollectDetailBean url = updateYunBookEvent.getDetail();
        int yunid = updateYunBookEvent.getYunId();
        String title = updateYunBookEvent.getTitle();
        YunBookForListBean yunBookForListBean = new YunBookForListBean();
        yunBookForListBean.setSaved(true);
        yunBookForListBean.setTitle(title);
        yunBookForListBean.setType(1);
        yunBookForListBean.setId(yunid);
        yunBookForListBean.setUrl(url);

        // For a typed bookmark only a new folder row can enter rootItems; the bookmark itself
        // shows when its folder is opened.
        if (!TextUtils.isEmpty(url.getTypeName())) {
            //这里判断该收藏夹是否已存在
            if (isNewCollectType(url.getTypeName())) {
                collectTypes.add(new CollectTypeBean(-1, url.getTypeName(), "", ""));
                YunBookForListBean folder = new YunBookForListBean();
                folder.setType(0);
                folder.setTitle(url.getTypeName());
                // The new folder row goes right after the existing folder rows. Example: with two
                // folders, collectTypes grows to 3 and the row is inserted at index 2; Math.min
                // keeps the index within rootItems.
                rootItems.add(Math.min(collectTypes.size() - 1, rootItems.size()), folder);
            }
            //加入云标签列表
            typedItems.add(yunBookForListBean);

            // Added to folderItems only when its folder is the one open.
            if (inFolder && TextUtils.equals(openFolderName, url.getTypeName())) {
                folderItems.add(yunBookForListBean);
            }

        } else {
            untypedItems.add(yunBookForListBean);

            // Appended at the end of rootItems, after any extra rows, even while a folder is open;
            // it shows once the root level is back on screen.
            rootItems.add(yunBookForListBean);

        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Deletes one cloud bookmark by id. On success it removes the bookmark with that id from the
     * shown lists and typedItems on the handler's thread, then redraws the list.
     */
    private void deleteBookmarkOnServer(final int id, final int position) {
        //send request
        OkHttpClient client = new OkHttpClient();
        // The request carries the user key, the bookmark id and the current time.
        Request request = new Request.Builder().url(ApiUrls.bookmarkDeleteUrl() + "?key=" + userInfo.getKey() + "&id=" + id + "&t=" + System.currentTimeMillis()).build();
        Call call = client.newCall(request);
        call.enqueue(new Callback() {
            public void onResponse(Call call,
                                   Response response) throws IOException {
                String application = response.body().string();
                // An empty body, or one containing the text fail, counts as a failure and triggers
                // message 5.
                if (TextUtils.isEmpty(application) || application.contains("fail")) {
                    handler.sendEmptyMessage(5);
                    return;
                }
                // The list changes are posted to the handler so they run on the same thread that
                // draws the adapter, not on the OkHttp thread.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Removed from all three lists, since a typed bookmark sits in typedItems
                        // and, while its folder is open, in folderItems too.
                        removeById(folderItems, id);
                        removeById(rootItems, id);
                        removeById(typedItems, id);
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                        }
                    }
                });
            }

            public void onFailure(Call call, IOException e) {
                handler.sendEmptyMessage(5);
            }
        });
    }


    /**
     * Returning true tells the back-handling library the press was used to leave the folder; false
     * lets the host handle it.
     */
    @Override
    public boolean onBackPressed() {
        if (inFolder) {
            inFolder = false;
            adapter = new YAdapter(getContext(), rootItems);
            bookmarkList.setAdapter(adapter);
            return true;
        }
        return false;
    }

    /**
     * Removes only the first type 1 row with this id and stops; folder rows never match.
     */
    private void removeById(List<YunBookForListBean> items, int id) {
        for (int k = 0; k < items.size(); k++) {
            if (items.get(k).getType() == 1 && items.get(k).getId() == id) {
                items.remove(k);
                return;
            }
        }
    }
}
