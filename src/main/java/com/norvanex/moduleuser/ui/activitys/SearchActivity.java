/*
 * Runs the address and search entry screen. The user types a URL or query and sees matches from
 * stored searches and browsing history, plus engine suggestions. On submit, the text goes out as a
 * HomeActivityEvent and the activity finishes. Typing starts a background filter in searchHistory,
 * whose result reaches the list through postSuggestions and updateSuggestions on the UI thread.
 * historyList is a shared in-memory cache built once by loadHistory under historyLock and trimmed
 * by clears and swipe deletes, while displayList is what the adapter shows. A sticky
 * SearchActivityEvent prefills the input with the current page URL or, failing that, with
 * clipboard text.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.database.SearchHistoryStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.norvanex.modulebase.file.ClipboardUtils;
import com.norvanex.modulebase.file.KeyboardUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.SearchActivityEvent;
import com.norvanex.modulebase.events.UpdateSearchInputEvent;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.Searchdapter;
import com.norvanex.modulewebbase.utils.SearchEngines;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Serves as the click listener for the shortcut and tool buttons, and as the swipe-remove listener
 * of the suggestion list.
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener, SlideCutListView.SwipeRemoveListener {
    private Context context;
    private EditText urlInput;
    private TextView goButton;
    private SlideCutListView suggestionList;
    private ImageView backButton, clearButton;
    private TextView parseButton, slashButton, dotButton, comButton, cnButton, netButton, net2Button, net3Button, editButton, copyButton;
    /**
     * Created lazily by the first updateSuggestions call and bound to displayList for the
     * activity's lifetime.
     */
    private Searchdapter adapter;
    private TextWatcher textWatcher;
    /**
     * Merged cache of recent searches and browsing history. Null means not yet loaded or just
     * cleared. Every access outside onDestroy happens under historyLock, because pool threads read
     * and change it.
     */
    private List<HomeHistoryBean> historyList;
    /**
     * Opened lazily by getHistoryDb and released in onDestroy.
     */
    SearchHistoryStore historyDb;
    /**
     * The adapter's backing list. Its contents are replaced only inside updateSuggestions, so the
     * same object must stay in place for notifyDataSetChanged to show changes.
     */
    private List<HomeHistoryBean> displayList = new ArrayList<>();
    private final Object historyLock = new Object();
    protected InputMethodManager inputMethodManager;

    @Override
    protected void onDestroy() {
        // Unregistering first stops EventBus from delivering events to handlers that touch
        // urlInput after teardown begins.
        EventBus.getDefault().unregister(this);
        if (historyDb != null) {
            historyDb.release();
        }
        // Nulling the field means a later getHistoryDb call opens a fresh store instead of
        // returning the released one.
        historyDb = null;
        if (historyList != null) {
            historyList.clear();
        }
        SearchEngines.getInstance(context).resetInstance();
        super.onDestroy();
    }

    @Override
    protected void onResume() {

        if (backButton != null) {
            // The engine icon is refreshed on a pool thread at every resume, so a change of search
            // engine made elsewhere shows up on return.
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    SearchEngines.getInstance(context).refreshEngineIcon(backButton);
                }
            });
        }
        // Recolors the background for the current night mode, which may have changed while paused;
        // any failure here is ignored.
        try {
            ConstraintLayout cl_bg = findViewById(R.id.cl_bg);
            cl_bg.setBackgroundColor(context.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
        } catch (Exception ex) {

        }
        super.onResume();
    }

    /**
     * Deduplicates in place by copying into a HashSet and back, so equality follows the elements'
     * equals and hashCode and the original order is lost; the same list instance is returned.
     */
    public ArrayList removeDuplicates(ArrayList list) {

        HashSet h = new HashSet(list);
        list.clear();
        list.addAll(h);

        return list;
    }

    /**
     * Must run on the UI thread, which postSuggestions arranges. Null or empty input just empties
     * the list. Otherwise the items become the new display contents, reversed unless they come
     * from a swipe delete.
     */
    public synchronized void updateSuggestions(ArrayList<HomeHistoryBean> item, boolean fromdel) {

        if (item != null && item.size() > 0) {

            if (!fromdel) {
                // Reversal changes the caller's list in place. Every caller here passes a fresh
                // copy, never historyList itself, so the cache order is untouched. Swipe deletes
                // pass a copy of displayList that is already in display order, which is why
                // fromdel skips this step.
                Collections.reverse(item);
            }
            displayList.clear();
            displayList.addAll(item);
            // Only the first call builds the adapter; later calls just notify it, because it
            // already holds displayList.
            if (adapter == null) {
                adapter = new Searchdapter(this, displayList);
                suggestionList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        } else {
            displayList.clear();
            if (adapter == null) {
                adapter = new Searchdapter(this, displayList);
                suggestionList.setAdapter(adapter);
            } else {
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Entry point for pool-thread tasks: it hops to the UI thread before the list and adapter are
     * touched.
     */
    public void postSuggestions(ArrayList<HomeHistoryBean> item, boolean fromdel) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateSuggestions(item, fromdel);
            }
        });

    }

    @Override
    protected void onCreate(Bundle icicle) {
        context = this;
        super.onCreate(icicle);
        setStatusBarColor(true, BaseApplication.getInstance().isNightMode() ? context.getResources().getColor(R.color.nightgray) : context.getResources().getColor(R.color.daygray));
        setContentView(R.layout.searchactivity);
        // SharedPrefs must be ready before pasteClipboard reads the history flag from it.
        SharedPrefs.init(this);
        urlInput = findViewById(R.id.UrlText);
        goButton = findViewById(R.id.GoBtn);
        clearButton = findViewById(R.id.delectid);
        parseButton = findViewById(R.id.btn_parse);
        suggestionList = findViewById(R.id.lv_like);
        slashButton = findViewById(R.id.btn_xiexian);
        dotButton = findViewById(R.id.btn_dian);
        comButton = findViewById(R.id.btn_com);
        cnButton = findViewById(R.id.btn_cn);
        netButton = findViewById(R.id.btn_net);
        net2Button = findViewById(R.id.btn_net2);
        net3Button = findViewById(R.id.btn_net3);
        editButton = findViewById(R.id.btn_edit);
        copyButton = findViewById(R.id.btn_copy);
        ConstraintLayout cl_bg = findViewById(R.id.cl_bg);
        cl_bg.setBackgroundColor(context.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
        // All shortcut and tool buttons route to this activity's onClick, which tells them apart
        // by view id.
        editButton.setOnClickListener(this);
        parseButton.setOnClickListener(this);
        copyButton.setOnClickListener(this);
        slashButton.setOnClickListener(this);
        dotButton.setOnClickListener(this);
        comButton.setOnClickListener(this);
        cnButton.setOnClickListener(this);
        netButton.setOnClickListener(this);
        net2Button.setOnClickListener(this);
        net3Button.setOnClickListener(this);
        // Starts the background history load early. Its result is posted to the UI thread, so it
        // is applied only after onCreate returns and suggestionList is set up.
        loadHistory();
        suggestionList.setRemoveListener(this);
        backButton = findViewById(R.id.v_left);
        // Tapping the engine icon opens the engine picker anchored on the icon itself.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchEngines.getInstance(context).showEngineMenu(context, backButton);
            }
        });
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                SearchEngines.getInstance(context).refreshEngineIcon(backButton);
            }
        });
        urlInput.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                //如果keyCode是Enter键（KeyEvent.KEYCODE_ENTER的值为66）
                 if(keyCode == KeyEvent.KEYCODE_ENTER &&
                         //并且event是抬起事件
                         event.getAction() == KeyEvent.ACTION_UP) {
                     // Acts only on the key-up of Enter, so one press submits once. Non-empty text
                     // is saved, sent and the keyboard hidden. The activity closes even when the
                     // input is empty.
                     try {
                         String url = urlInput.getText().toString();
                         if (!TextUtils.isEmpty(url)) {
                             saveUrl(url);
                             postUrlEvent(url);
                             InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                             imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                         }
                         closeActivity();
                     } catch (Exception e) {
                         e.printStackTrace();
                     }
                     // Only the Enter key-up is consumed; every other key event, including Enter's
                     // key-down, falls through with false.
                     return true;
                }
                return false;
            }
        });
        textWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                System.out.println("onTextChanged");

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                System.out.println("beforeTextChanged");
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Work moves to a pool thread, and each view change is posted back with
                // runOnUiThread.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String name = urlInput.getText().toString().trim();
                            if (name.length() > 0) {
                                if (!name.trim().startsWith("http")) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            goButton.setText(context.getResources().getString(R.string.go));

                                        }
                                    });
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // With text present, the clear icon shows the clear-input
                                        // action. When empty and history is enabled, it switches
                                        // to the clear-history icon, matching the two branches of
                                        // the clear button's handler.
                                        clearButton.setImageResource(R.mipmap.delectinput);

                                    }
                                });

                            } else {
                                if (BrowserSettings.getInstance().isUseLishi())
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            clearButton.setImageResource(R.drawable.iv_clear);

                                        }
                                    });
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // searchHistory is posted to the UI thread. It either reloads
                                    // full history for empty text or schedules its own background
                                    // filter.
                                    searchHistory(name);
                                }
                            });


                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                });

            }
        };
        //文本监听
        urlInput.addTextChangedListener(textWatcher);

        suggestionList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes displayList, the same list the adapter renders.
                HomeHistoryBean map = displayList.get(position);
                String mSearchtext;
                String testurl = map.getUrl();
                // Entries without a URL, such as query-only searches, submit their name instead.
                if (map.getUrl() == null) {
                    mSearchtext = map.getName();
                } else {
                    mSearchtext = testurl;
                }
                if (mSearchtext.length() > 0) {
                    postUrlEvent(mSearchtext);
                }
                // Unlike Enter and Go, a tapped item is not passed to saveUrl before being sent.
                KeyboardUtils.hideKeyboard(suggestionList);
                closeActivity();
            }
        });
        goButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //当前是个退出
                if (TextUtils.equals(goButton.getText().toString(), getResources().getString(R.string.cancel))) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                    closeActivity();
                } else {
                    String url = urlInput.getText().toString();
                    // Whitespace-only input does nothing and keeps the screen open.
                    if (!TextUtils.isEmpty(url.trim())) {
                        saveUrl(url);
                        postUrlEvent(url);
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(urlInput.getWindowToken(), 0);
                        closeActivity();
                    }
                }

            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With empty input the clear button asks to delete all history; otherwise it only
                // clears the text.
                if (TextUtils.isEmpty(urlInput.getText().toString())) {
                    MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.clear_tip2)
                            .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                // Both stores are wiped and the cache set to null,
                                                // so the following loadHistory rebuilds from the
                                                // now-empty stores rather than reusing stale
                                                // entries.
                                                getHistoryDb().clearAll();
                                                HistoryDao.clearHistory();
                                                synchronized (historyLock) {
                                                if (historyList != null) {
                                                    historyList.clear();
                                                    historyList = null;
                                                }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    // An empty query routes to loadHistory, which
                                                    // rebuilds the cache and refreshes the list.
                                                    searchHistory("");
                                                }
                                            });
                                        }
                                    });

                                    return false;
                                }
                            })
                            .setCancelButton(R.string.cancel);
                } else {
                    // Clearing the text also fires the text watcher with an empty name, which
                    // reloads full history into the list.
                    urlInput.setText("");
                    // The watcher never resets the label on empty text, so cancel stays until
                    // non-http text is typed.
                    goButton.setText(context.getResources().getString(R.string.cancel));
                }
            }
        });
        // Focusing and selecting everything lets the first keystroke replace any prefilled text.
        urlInput.setFocusable(true);
        urlInput.setFocusableInTouchMode(true);
        urlInput.requestFocus();
        urlInput.selectAll();
        // Registration comes last because a sticky SearchActivityEvent can be delivered at once,
        // and applyUrl needs urlInput already found.
        EventBus.getDefault().register(this);
    }

    /**
     * Empty text shows full history. Otherwise a pool thread filters the cache and appends engine
     * suggestions, then posts the result.
     */
    private void searchHistory(String name) {
        if (TextUtils.isEmpty(name)) {
            loadHistory();
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String name2 = "";
                    if (name.startsWith("http://")) {
                        name2 = name.substring(7);
                    } else if (name.startsWith("https://")) {
                        name2 = name.substring(8);
                    }
                    if (TextUtils.isEmpty(name2)) name2 = name;
                    ArrayList<HomeHistoryBean> lists = new ArrayList<>();
                    synchronized (historyLock) {
                        if (historyList != null) {
                            for (int i = 0, len = historyList.size(); i < len; i++) {
                                // Plain case-sensitive substring match on the name, or on the URL
                                // when one exists.
                                if (historyList.get(i).getName().contains(name2)
                                        || (historyList.get(i).getUrl() != null
                                        && historyList.get(i).getUrl().contains(name2)))
                                    lists.add(historyList.get(i));
                            }
                        }
                    }
                    // Engine suggestions are fetched only when local matches number 20 or fewer.
                    // The fetch method used depends on whether a network is available.
                    if (lists.size() <= 20) {
                        ArrayList<HomeHistoryBean> beans;
                        if (DeviceUtils.isNetworkAvailable(context))
                            beans = SearchEngine.getInstance().fetchGoogleSuggestions(context, name2);
                        else
                            beans = SearchEngine.getInstance().fetchBaiduSuggestions(context, name2);
                        lists.addAll(beans);
                    }
                    // With matches [a, b] and suggestions [s1, s2], lists is [a, b, s1, s2]. After
                    // the reversal in updateSuggestions, the screen shows s2, s1, b, a.
                    postSuggestions(lists, false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }


    /**
     * Persists the trimmed text only when ignore mode is 0; storage errors are logged and do not
     * block submission.
     */
    private void saveUrl(String url) {

        try {
            if (BaseApplication.getInstance().getIgnoreMode() == 0) {
                getHistoryDb().saveSearch(url.trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void closeActivity() {
        finish();
    }

    @Override
    public void onBackPressed() {
        closeActivity();
        super.onBackPressed();
    }

    /**
     * Empty names are ignored. Setting the text fires the watcher, which reruns the search for the
     * new input.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateSearchInputEvent updateInputEvent) {
        if (!TextUtils.isEmpty(updateInputEvent.getName())) {
            urlInput.setText(updateInputEvent.getName());
        }
    }

    /**
     * Being sticky, the last posted event is delivered on registration, even if it was posted
     * before this activity existed.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onSearchActivityEvent(SearchActivityEvent updateInputEvent) {
        applyUrl(updateInputEvent.getUrl());
    }

    private void applyUrl(String url) {
        try {
            if (url != null) {
                // These two home-page values count as having no URL, so the input is offered
                // clipboard text instead.
                if (!TextUtils.equals("file:///android_asset/pages/homepage.html", url)
                        && !TextUtils.equals("yjhomepage", url)) {
                    // A real page URL fills the input and is fully selected, so typing replaces
                    // it.
                    urlInput.setText(url);
                    urlInput.setFocusable(true);
                    urlInput.setFocusableInTouchMode(true);
                    urlInput.requestFocus();
                    urlInput.selectAll();
                } else {
                    pasteClipboard();
                }
            } else {
                pasteClipboard();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void pasteClipboard() {
        // Runs 300 ms later on the application's handler, on whatever thread that handler serves.
        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    // A stored flag of 1 turns off clipboard prefill entirely.
                    if (SharedPrefs.getInt(SharedPrefs.KEY_HISTORY_FLAG, -1) == 1)
                        return;
                    String getdata = ClipboardUtils.getClipboardText(context);
                    // Clipboard text equal to the recorded current URL is skipped. Recording it
                    // after use means the same clip is not offered again on the next visit.
                    if (!TextUtils.isEmpty(getdata)
                            && !TextUtils.equals(BaseApplication.getInstance().getCurrentUrl(), getdata)) {
                        urlInput.setText(getdata);
                        urlInput.setFocusable(true);
                        urlInput.setFocusableInTouchMode(true);
                        urlInput.requestFocus();
                        urlInput.selectAll();
                        BaseApplication.getInstance().setCurrentUrl(getdata);
                    } else {
                        // Nothing usable on the clipboard leaves the input empty.
                        urlInput.setText("");
                    }
                } catch (Exception ignored) {
                }
            }
        }, 300);
    }


    private void postUrlEvent(String txt) {
        // Every submission path, whether Enter, Go or an item tap, hands the text to the home
        // screen through this one event type.
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLDECTIP, txt));
    }

    /**
     * Builds the cache once on a pool thread when history is enabled, then posts a copy for
     * display.
     */
    private void loadHistory() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    synchronized (historyLock) {
                    // Later calls reuse the existing cache, so only clearing it to null forces a
                    // rebuild from storage.
                    if (historyList == null && BrowserSettings.getInstance().isUseLishi()) {
                        historyList = getHistoryDb().getRecentSearches();

                        Cursor c1 = null;
                        try {
                            c1 = HistoryDao.getHistoryCursor();
                            int count = 0;
                            // The limit counts only rows actually added. With 150 rows of which 30
                            // duplicate existing names, all 150 are read and 100 added.
                            while (c1.moveToNext() && count < 100) {
                                // The URL is read by column position 2, the title by its TITLE
                                // column name.
                                String url = c1.getString(2);
                                String name = c1.getString(c1.getColumnIndex("TITLE"));
                                boolean have = false;
                                // Duplicates are judged by name only, against stored searches and
                                // rows already merged.
                                for (int k = 0; k < historyList.size(); k++) {
                                    if (TextUtils.equals(historyList.get(k).getName(), name)) {
                                        have = true;
                                        break;
                                    }
                                }
                                if (!have) {
                                    HomeHistoryBean homeHistoryBean = new HomeHistoryBean();
                                    homeHistoryBean.setName(name);
                                    homeHistoryBean.setUrl(url);
                                    historyList.add(homeHistoryBean);
                                    count++;
                                }

                            }
                        } catch (Exception e) {

                        } finally {
                            if (c1 != null) {
                                c1.close();
                            }
                        }
                    }

                    // The copy matters because updateSuggestions reverses its argument in place.
                    ArrayList<HomeHistoryBean> lists = new ArrayList<>(historyList);
                    postSuggestions(lists, false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });


    }

    /**
     * Lazily opens the search store; each call after onDestroy nulls the field reopens it.
     */
    public SearchHistoryStore getHistoryDb() {
        if (historyDb == null) {
            historyDb = new SearchHistoryStore(this);
        }
        return historyDb;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Inserts the button's label at the cursor. For example, text "abc" with the cursor at 3
        // plus ".com" gives "abc.com" with the cursor at 7.
        if (id == R.id.btn_xiexian || id == R.id.btn_dian || id == R.id.btn_com || id == R.id.btn_cn
                || id == R.id.btn_net || id == R.id.btn_net2 || id == R.id.btn_net3) {
            int index = urlInput.getSelectionStart();
            int length = urlInput.getText().length();
            String item = ((TextView) view).getText().toString();
            StringBuffer stringBuffer = new StringBuffer(urlInput.getText().toString());
            stringBuffer = stringBuffer.insert(index, item);
            urlInput.setText(stringBuffer);
            urlInput.setSelection(index + item.length());
        } else if (id == R.id.btn_copy) {
            // The confirmation toast appears before the clip is written.
            ToastUtils.showShortToastText(getApplicationContext(), context.getResources().getString(R.string.copyok));
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

            // Copies the current input as a plain-text clip.
            ClipData clipData = ClipData.newPlainText("label", urlInput.getText());
            clipboardManager.setPrimaryClip(clipData);
        } else if (id == R.id.btn_parse) {
            // Replaces the whole input with clipboard text, which also triggers a new search.
            urlInput.setText(ClipboardUtils.getClipboardText(context));
        } else if (id == R.id.btn_edit) {
            // Opens an edit dialog prefilled with the input; Ok writes the edited string back.
            InputDialog.build((AppCompatActivity) context)
                    .setTitle(R.string.edit_s)
                    .setMessage(getString(R.string.edit_this))
                    .setInputText(urlInput.getText().toString())
                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                            try {
                                urlInput.setText(inputStr);
                            } catch (Exception e) {
                                e.printStackTrace();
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

    @Override
    public void onSwipeRemove(SlideCutListView.SwipeDirection direction, int position) {
        try {
            // The item is resolved from the adapter, and the remaining list is copied on the UI
            // thread, so the snapshot matches what was swiped.
            HomeHistoryBean item = adapter.getItem(position);
            ArrayList<HomeHistoryBean> dis = new ArrayList<>(displayList);
            dis.remove(position);
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The stored row is found indirectly: its search time is looked up by the
                        // item's name, then deleted by that time.
                        long searchTime = getHistoryDb().getSearchTime(item.getName());
                        getHistoryDb().deleteByData(searchTime);
                        synchronized (historyLock) {
                            if (historyList != null) {
                                // Removal from the cache relies on HomeHistoryBean's equals
                                // against the displayed item.
                                historyList.remove(item);
                            }
                        }
                        // Passing true keeps the copy in its current display order.
                        postSuggestions(dis, true);
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
