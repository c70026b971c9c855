/*
 * Keeps the list of search engines the browser offers, shows it in a bottom menu or a list dialog,
 * and stores the user's pick through BrowserSettings. The constructor builds a first list from a
 * cached JSON array in SettingsStore or a built-in array, then on a pool thread fetches the remote
 * list. On success the fetched list replaces it on the main handler, with the user's own entries
 * from the "engine_0" setting appended. Each builder puts a custom or edit entry last, and both
 * menus treat the last position as that entry: choosing it opens an input dialog whose text is
 * saved to "engine_0" and parsed into name$url or url entries, one per line, with "%s" appended
 * where missing. refreshEngineIcon maps the stored engine onto a listed one, while updateSafeIcon,
 * containsHost and getCurrentEngineName match addresses against the engine URLs.
 */
package com.norvanex.modulewebbase.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.prefs.SettingsStore;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.StringSplitUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulewebbase.R;

import java.net.URL;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;

public class SearchEngines {
    /**
     * Engines without the user's custom entries. At first these come from the parsed cache or the
     * built-in array, and after a successful fetch from the fetched list. The input confirm
     * listeners start their rebuilt lists from a copy of it.
     */
    ArrayList<SearchEnigneBean> remoteEngines;
    /**
     * The list shown in the menus, with the custom or edit entry last. setEngines swaps in a new
     * list object, while the input confirm listeners clear and refill this same object.
     */
    ArrayList<SearchEnigneBean> engines = new ArrayList<>();
    /**
     * Index in engines of the engine whose icon was last shown, or -1 until refreshEngineIcon has
     * run with a view.
     */
    private int selectedPos = -1;

    public int getSelectedPos() {
        return selectedPos;
    }

    public void setSelectedPos(int selectPos) {
        this.selectedPos = selectPos;
    }

    /**
     * Builds a usable list synchronously, so the menus work before any network reply, and only
     * then schedules the fetch.
     */
    public SearchEngines(Context context) {
        this.context = context;
        SettingsStore.init(context);
        String cahce = SettingsStore.getString("enginecache", "");
        // With no cached list, a built-in array of four entries is parsed instead.
        if (TextUtils.isEmpty(cahce)) {
            cahce = "[\n" +
                    "  {\n" +
                    "    \"name\": \"搜狗\",\n" +
                    "    \"url\": \"https://wap.sogou.com/web/sl?bid=YOUR_SOGOU_BID&keyword=%s\",\n" +
                    "    \"icon\": \"http://static.browser.example/icon_app.png\"\n" +
                    "  },\n" +

                    "  {\n" +
                    "    \"name\": \"示例搜索\",\n" +
                    "    \"url\": \"yjsearch://go?q=%s\",\n" +
                    "    \"icon\": \"http://static.browser.example/icon_app.png\"\n" +
                    "  },\n" +
                    "  {\n" +
                    "    \"name\": \"百度 BAIDU\",\n" +
                    "    \"url\": \"http://m.baidu.com/s?word=%s\",\n" +
                    "    \"icon\": \"http://static.browser.example/engine_baidu.png\"\n" +
                    "  },\n" +

                    "  {\n" +
                    "    \"name\": \"谷歌 GOOGLE\",\n" +
                    "    \"url\": \"https://www.google.com/search?q=%s\",\n" +
                    "    \"icon\": \"http://static.browser.example/engine_google.png\"\n" +
                    "  }\n" +
                    "]";
        }
        ArrayList<SearchEnigneBean> lists = new ArrayList<>();
        // Each array element is read back as a JSON string and mapped by Gson. A parse error stops
        // the loop and keeps only the entries read so far, possibly none.
        try {
            Gson gson = new Gson();
            JSONArray jsonArray = new JSONArray(cahce);
            for (int i = 0; i < jsonArray.length(); i++) {
                SearchEnigneBean searchEnigneBean = gson.fromJson(jsonArray.getString(i), SearchEnigneBean.class);
                lists.add(searchEnigneBean);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Here the stored custom value is used whole as one URL, without the per-line and name$
        // splitting that loadRemoteEngines applies. An empty value stays empty and gives the
        // custom entry an empty URL.
        String cusUrl = SettingsStore.getString("engine_0", "");
        if (!TextUtils.isEmpty(cusUrl)) {
            if (!cusUrl.contains("%s")) {
                cusUrl = cusUrl + "%s";
            }
        }

        // The copy is taken before the custom entry is added, so remoteEngines holds only the
        // listed engines.
        remoteEngines = new ArrayList<>(lists);
        SearchEnigneBean cusEngine = new SearchEnigneBean(this.context.getResources().getString(R.string.custom_I), cusUrl, "https://api.browser.example/static/images/webicon.png");
        lists.add(cusEngine);
        setEngines(lists);
        // The fetch runs on a pool thread after a 300 ms pause; its result reaches engines only
        // through the main-handler post in loadRemoteEngines.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(300);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                loadRemoteEngines();
            }
        });

    }

    /**
     * Returns the live list, not a copy. Because setEngines clears the previous list, a caller
     * that kept this reference sees it emptied after a fetch.
     */
    public ArrayList<SearchEnigneBean> getEngines() {
        return this.engines;
    }

    /**
     * The context from the first getInstance call; later rebuilds use it to read string resources.
     */
    final Context context;

    private static SearchEngines instance = null;

    /**
     * Lazily creates the shared instance. Contexts passed on later calls are ignored.
     */
    public static synchronized SearchEngines getInstance(Context context) {
        if (instance == null) {
            instance = new SearchEngines(context);
        }
        return instance;
    }


    // 选中的采用
    public void refreshEngineIcon(final ImageView v_left) {
        // Resolves the stored engine to a URL and writes it back with setSearchEngineTag(...,
        // false). Only when a view is given does it update selectedPos and load the matching icon.
        String mSearchEngine = SettingsStore.getSearchEngine();
        if (TextUtils.equals(mSearchEngine, "default")) {
            // The value "default" means the first listed engine.
            mSearchEngine = engines.get(0).url;
        } else if (!TextUtils.equals("yjsearch://go?q=%s", mSearchEngine)
                && engines.stream().noneMatch(engine -> TextUtils.equals(engine.getUrl(), SettingsStore.getSearchEngine()))) {
            // an engine no longer listed is replaced by the listed one on its root domain
            String host = UrlUtils.getRootDomain(mSearchEngine);
            for (int i = 0; i < engines.size(); i++) {
                String url = engines.get(i).getUrl();
                if (!TextUtils.equals("yjsearch://go?q=%s", url)) {
                    String host2 = UrlUtils.getRootDomain(url);
                    if (TextUtils.equals(host, host2)) {
                        mSearchEngine = engines.get(i).getUrl();
                        break;
                    }
                }

            }
        }
        BrowserSettings.getInstance().setSearchEngineTag(mSearchEngine, false);
        //同时更换搜索图标
        if (v_left != null) {
            // Falls back to the last entry, the custom one, when no URL matches.
            selectedPos = engines.size() - 1;
            for (int i = 0; i < engines.size(); i++) {
                if (TextUtils.equals(engines.get(i).getUrl().replaceAll("%s", ""), mSearchEngine.replaceAll("%s", ""))) {
                    final int finalI = i;
                    if (v_left != null) {
                        try {
                            // The icon load is posted through the application handler; a failure
                            // to post is only logged.
                            BaseApplication.getInstance().getHandler().post(new Runnable() {
                                @Override
                                public void run() {
                                    Glide.with(v_left.getContext()).load(engines.get(finalI).icon).into(v_left);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                    selectedPos = i;
                    break;
                }
            }

        }
    }

    public void showEngineMenu(final Context mct, ImageView v_left) {

        // The adapter and click listener share this snapshot, so clicked positions match the rows
        // shown even if engines is replaced while the menu is open.
        ArrayList<SearchEnigneBean> searchEnigneBeans = new ArrayList<>();
        searchEnigneBeans.addAll(engines);

        BaseAdapter baseAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return searchEnigneBeans.size();
            }

            @Override
            public Object getItem(int position) {
                // getItem returns the position itself rather than the bean.
                return position;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                // Inflates a new row on every call; convertView is not reused.
                View view = LayoutInflater.from(mct).inflate(R.layout.item_enigine, null);
                SearchEnigneBean searchEnigneBean = searchEnigneBeans.get(position);
                String icon = searchEnigneBean.getIcon();
                ImageView iv_icon = (ImageView) view.findViewById(R.id.iv_icon);

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
                RequestOptions requestOptions = new RequestOptions();
                int tag = R.drawable.fav_icn_unknown;
                // A missing or failing icon shows the unknown-favicon drawable.
                requestOptions = requestOptions.placeholder(tag).error(tag).skipMemoryCache(false);
                Glide.with(iv_icon.getContext()).load(icon).apply(requestOptions).into(iv_icon);
                if (!TextUtils.isEmpty(searchEnigneBean.getName())) {
                    tv_title.setText(searchEnigneBean.getName());
                }
                // The intro line is hidden when empty, so rows without one are shorter.
                if (!TextUtils.isEmpty(searchEnigneBean.getIntro())) {
                    tv_intro.setText(searchEnigneBean.getIntro());
                    tv_intro.setVisibility(View.VISIBLE);
                } else {
                    tv_intro.setVisibility(View.GONE);
                }


                return view;
            }
        };

        // The cast requires mct to be an AppCompatActivity; any other context throws
        // ClassCastException here.
        BottomMenu.show((AppCompatActivity) mct, mct.getResources().getString(R.string.default_search_engine), baseAdapter, new MenuItemClickListener(this, searchEnigneBeans, mct, v_left));
    }


    /**
     * Static, so it outlives resetInstance: after one successful fetch, any later instance keeps
     * its constructor list and does not fetch again.
     */
    static boolean loaded = false;

    public void loadRemoteEngines() {
        // Skips the request once a fetch has succeeded.
        if (loaded) return;
        NetApiClient.getInstance().fetchSearchEngines(new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                ArrayList<SearchEnigneBean> list = (ArrayList<SearchEnigneBean>) obj;
                // Copied before custom entries are added, so remoteEngines keeps only the fetched
                // engines.
                remoteEngines = new ArrayList<>(list);
                loaded = true;
                try {
                    // 自定义引擎：每行为 名称$网址 或 网址
                    String cusUrl = SettingsStore.getString("engine_0", "");
                    if (!TextUtils.isEmpty(cusUrl)) {
                        if (cusUrl.contains("\n")) {
                            String[] urls = StringSplitUtils.split(cusUrl, "\n");
                            for (int i = 0; i < urls.length; i++) {
                                String cur = urls[i];
                                if (cur.contains("$")) {
                                    String[] curs = StringSplitUtils.splitLimit(cur, "$", 2);
                                    if (!curs[1].contains("%s")) {
                                        curs[1] = curs[1] + "%s";
                                    }
                                    // splitLimit with limit 2 keeps any later "$" in the URL part.
                                    SearchEnigneBean  cusEngine = new SearchEnigneBean(context.getString(R.string.custom_h) + curs[0], curs[1], "https://api.browser.example/static/images/webicon.png");
                                    list.add(cusEngine);
                                } else {
                                    if (!cur.contains("%s")) {
                                        cur += "%s";
                                    }
                                    // The number is the line's index among all lines, so an
                                    // unnamed second line is numbered 1 even when the first line
                                    // was named.
                                    SearchEnigneBean  cusEngine = new SearchEnigneBean(context.getString(R.string.custom_h)+i, cur, "https://api.browser.example/static/images/webicon.png");
                                    list.add(cusEngine);
                                }
                            }
                        } else {
                            // A single line without a name is titled with the custom_I string; a
                            // name before "$" replaces that title.
                            String title = context.getResources().getString(R.string.custom_I);
                            if (cusUrl.contains("$")) {
                                String[] curs = StringSplitUtils.splitLimit(cusUrl, "$", 2);
                                title = curs[0];
                                if (!curs[1].contains("%s")) {
                                    curs[1] = curs[1] + "%s";
                                }
                                // The icon for this case comes from ApiUrls.webIconUrl() rather
                                // than the fixed icon URL used elsewhere.
                                SearchEnigneBean  cusEngine = new SearchEnigneBean(title, curs[1], ApiUrls.webIconUrl());
                                list.add(cusEngine);
                            } else {
                                if (!cusUrl.contains("%s")) {
                                    cusUrl += "%s";
                                }
                                SearchEnigneBean   cusEngine = new SearchEnigneBean(title, cusUrl, "https://api.browser.example/static/images/webicon.png");
                                list.add(cusEngine);
                            }
                        }

                        // The trailing edit entry has an empty URL; the menus open the input
                        // dialog for the last position instead of selecting it.
                        SearchEnigneBean   cusEngine = new SearchEnigneBean(context.getString(R.string.edit_jk), "", "https://api.browser.example/static/images/webicon.png");
                        list.add(cusEngine);
                    } else {
                        // With no stored custom value, the last entry is an empty custom entry
                        // that opens the input dialog.
                        SearchEnigneBean   cusEngine = new SearchEnigneBean(context.getResources().getString(R.string.custom_I), "", "https://api.browser.example/static/images/webicon.png");
                        list.add(cusEngine);
                    }
                } catch (Exception e) {
                    // A parse failure keeps whatever entries were already added, so the list may
                    // then lack its trailing edit entry.
                    e.printStackTrace();
                }
                // The list is swapped on the main handler. refreshEngineIcon(null) only
                // re-resolves the stored engine against the new list, without changing selectedPos
                // or any icon.
                BaseApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        setEngines(list);
                        refreshEngineIcon(null);
                    }
                });
            }

            // A failed fetch leaves loaded false, so a later call tries again, and the current
            // list stays as it is.
            @Override
            public void onError() {
            }
        });
    }

    /**
     * Clears the old list object before replacing the reference, which empties any list a caller
     * got earlier from getEngines.
     */
    private synchronized void setEngines(ArrayList<SearchEnigneBean> res) {
        this.engines.clear();
        this.engines = res;
    }


    /**
     * Handles taps in the bottom menu built by showEngineMenu, using the same snapshot that the
     * menu's adapter displays.
     */
    class MenuItemClickListener implements OnMenuItemClickListener {

        final ArrayList<SearchEnigneBean> searchEnigneBeans;
        final Context context;
        final ImageView v_left;
        final SearchEngines owner;

        MenuItemClickListener(SearchEngines searchEngines, ArrayList<SearchEnigneBean> searchEnigneBeans, Context context, ImageView v_left) {
            this.owner = searchEngines;
            this.searchEnigneBeans = searchEnigneBeans;
            this.context = context;
            this.v_left = v_left;
        }

        @Override
        public void onClick(String text, int pos) {
            // The last row is the custom or edit entry, so it opens the input dialog, prefilled
            // with the saved custom text.
            if (pos == searchEnigneBeans.size() - 1) {
                String cusUrl = SettingsStore.getString("engine_0", "");
                InputDialog.show((AppCompatActivity) context, context.getString(R.string.tip), context.getString(R.string.input_search_head)).setInputText(cusUrl).setOkButton(context.getString(R.string.start_use), new MenuInputConfirmListener(this));
            } else {
                // Stores the chosen URL with true, then refreshes the icon and selectedPos only
                // when an icon view was passed.
                BrowserSettings.getInstance().setSearchEngineTag(searchEnigneBeans.get(pos).getUrl(), true);
                if (v_left != null)
                    owner.refreshEngineIcon(v_left);
            }

        }

        /**
         * Rebuilds engines from remoteEngines plus the entries parsed from the typed text, then
         * reopens the bottom menu. The new custom entry is not selected automatically.
         */
        class MenuInputConfirmListener implements OnInputDialogButtonClickListener {
            final MenuItemClickListener owner;

            MenuInputConfirmListener(MenuItemClickListener menuItemClickListener) {
                this.owner = menuItemClickListener;
            }

            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                // Starts from the non-custom engines, so earlier custom entries are dropped rather
                // than duplicated.
                ArrayList<SearchEnigneBean> objects = new ArrayList<>();
                try {
                    // remoteEngines holds the cached or built-in entries until the first
                    // successful fetch replaces them.
                    objects.addAll(owner.owner.remoteEngines);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Empty input only shows a toast; nothing is saved or rebuilt.
                if (TextUtils.isEmpty(inputStr)) {
                    ToastUtils.showShortToastText(context, context.getString(R.string.cannotnull));
                } else {
                    try {
                        // The raw text is saved before parsing, so loadRemoteEngines parses the
                        // same text on a later run.
                        SettingsStore.putString("engine_0", inputStr);
                        if (inputStr.contains("\n")) {
                            String[] urls = StringSplitUtils.split(inputStr, "\n");
                            for (int i = 0; i < urls.length; i++) {
                                String cur = urls[i];
                                if (cur.contains("$")) {
                                    String[] curs = StringSplitUtils.splitLimit(cur, "$", 2);
                                    if (!curs[1].contains("%s")) {
                                        curs[1] = curs[1] + "%s";
                                    }
                                    SearchEnigneBean  cusEngine = new SearchEnigneBean(owner.context.getString(R.string.custom_h) + curs[0], curs[1], "https://api.browser.example/static/images/webicon.png");
                                    objects.add(cusEngine);
                                } else {
                                    if (!cur.contains("%s")) {
                                        cur += "%s";
                                    }
                                    SearchEnigneBean  cusEngine = new SearchEnigneBean(owner.context.getString(R.string.custom_h)+i, cur, "https://api.browser.example/static/images/webicon.png");
                                    objects.add(cusEngine);
                                }
                            }
                        } else {
                            String title = owner.owner.context.getResources().getString(R.string.custom_I);
                            if (inputStr.contains("$")) {
                                String[] curs = StringSplitUtils.splitLimit(inputStr, "$", 2);
                                title = curs[0];
                                if (!curs[1].contains("%s")) {
                                    curs[1] = curs[1] + "%s";
                                }
                                SearchEnigneBean  cusEngine = new SearchEnigneBean(title, curs[1], "https://api.browser.example/static/images/webicon.png");
                                objects.add(cusEngine);
                            } else {
                                if (!inputStr.contains("%s")) {
                                    inputStr += "%s";
                                }
                                // Unlike loadRemoteEngines, a single unnamed line here is titled
                                // with the custom1 string.
                                SearchEnigneBean  cusEngine = new SearchEnigneBean(context.getString(R.string.custom1), inputStr, "https://api.browser.example/static/images/webicon.png");
                                objects.add(cusEngine);
                            }
                        }
                        SearchEnigneBean  cusEngine = new SearchEnigneBean(owner.owner.context.getString(R.string.edit_jk), "", "https://api.browser.example/static/images/webicon.png");
                        objects.add(cusEngine);
                        // Refills the existing list object in place instead of calling setEngines.
                        owner.owner.engines.clear();
                        owner.owner.engines.addAll(objects);
                        // Reopens the menu so the user can pick from the rebuilt list.
                        owner.owner.showEngineMenu(owner.context, owner.v_left);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtils.showLongToast(owner.owner.context, R.string.search__tp2);
                        // Returns true only when building the list threw; all other paths return
                        // false.
                        return true;
                    }
                }
                return false;
            }
        }

    }


    /**
     * Handles taps in the AlertDialog list from showEngineDialog. It copies engines at
     * construction, so indices match the names array built in the same call.
     */
    class DialogItemClickListener implements DialogInterface.OnClickListener {
        final String[] provices;
        final ArrayList<SearchEnigneBean> shownEngines;
        final EngineCallback callBackNull;
        final Context context;
        final SearchEngines owner;

        DialogItemClickListener(SearchEngines searchEngines, String[] provices, Context context, EngineCallback callBackNull) {
            this.owner = searchEngines;
            this.shownEngines = new ArrayList<>(searchEngines.engines);
            this.provices = provices;
            this.context = context;
            this.callBackNull = callBackNull;
        }

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // The last name is the custom or edit entry, so it opens the input dialog.
            if (arg1 == provices.length - 1) {
                String cusUrl = SettingsStore.getString("engine_0", "");
                InputDialog.show((AppCompatActivity) context, context.getString(R.string.tip), context.getString(R.string.input_search_head)).setInputText(cusUrl).setOkButton(context.getString(R.string.start_use), new DialogInputConfirmListener(this, arg0));
            } else {
                BrowserSettings.getInstance().setSearchEngineTag(shownEngines.get(arg1).getUrl(), true);

            }

            // Runs in both branches, including right after opening the input dialog, before any
            // text is confirmed.
            callBackNull.onDone();
        }

        /**
         * Rebuilds engines like MenuInputConfirmListener, but names custom lines with a fixed
         * literal prefix instead of the custom_h string. There is no try/catch, so parse errors
         * propagate.
         */
        class DialogInputConfirmListener implements OnInputDialogButtonClickListener {
            final DialogItemClickListener owner;
            final DialogInterface dialog;

            DialogInputConfirmListener(DialogItemClickListener dialogItemClickListener, DialogInterface arg0) {
                this.owner = dialogItemClickListener;
                this.dialog = arg0;
            }

            @Override
            public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                ArrayList<SearchEnigneBean> objects = new ArrayList<>();
                try {
                    // Any exception from the copy is only logged and leaves the list empty.
                    objects.addAll(owner.owner.remoteEngines);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (TextUtils.isEmpty(inputStr)) {
                    ToastUtils.showShortToastText(context, context.getString(R.string.cannotnull));
                } else {

                    // Saved before parsing, so loadRemoteEngines reads the same text later.
                    SettingsStore.putString("engine_0", inputStr);
                    if (inputStr.contains("\n")) {
                        String[] urls = StringSplitUtils.split(inputStr, "\n");
                        for (int i = 0; i < urls.length; i++) {
                            String cur = urls[i];
                            if (cur.contains("$")) {
                                String[] curs = StringSplitUtils.splitLimit(cur, "$", 2);
                                if (!curs[1].contains("%s")) {
                                    curs[1] = curs[1] + "%s";
                                }
                                SearchEnigneBean  cusEngine = new SearchEnigneBean("【自定义】" + curs[0], curs[1], "https://api.browser.example/static/images/webicon.png");
                                objects.add(cusEngine);
                            } else {
                                if (!cur.contains("%s")) {
                                    cur += "%s";
                                }
                                SearchEnigneBean  cusEngine = new SearchEnigneBean("【自定义】"+i, cur, "https://api.browser.example/static/images/webicon.png");
                                objects.add(cusEngine);
                            }
                        }
                    } else {
                        String title = owner.owner.context.getResources().getString(R.string.custom_I);
                        if (inputStr.contains("$")) {
                            String[] curs = StringSplitUtils.splitLimit(inputStr, "$", 2);
                            title = curs[0];
                            if (!curs[1].contains("%s")) {
                                curs[1] = curs[1] + "%s";
                            }
                            SearchEnigneBean  cusEngine = new SearchEnigneBean(title, curs[1], "https://api.browser.example/static/images/webicon.png");
                            objects.add(cusEngine);
                        } else {
                            if (!inputStr.contains("%s")) {
                                inputStr += "%s";
                            }
                            // A single unnamed line is titled with the custom1 string, as in
                            // MenuInputConfirmListener.
                            SearchEnigneBean  cusEngine = new SearchEnigneBean(context.getString(R.string.custom1), inputStr, "https://api.browser.example/static/images/webicon.png");
                            objects.add(cusEngine);
                        }
                    }

                    SearchEnigneBean  cusEngine = new SearchEnigneBean(context.getString(R.string.edit_jk), "", "https://api.browser.example/static/images/webicon.png");
                    objects.add(cusEngine);
                    // Refills the shared list object in place.
                    owner.owner.engines.clear();
                    owner.owner.engines.addAll(objects);
                    // Closes the original list dialog, then opens a new one that shows the rebuilt
                    // list with the same callback.
                    dialog.dismiss();
                    owner.owner.showEngineDialog(owner.callBackNull, owner.context);
                }
                return false;
            }
        }

    }


    /**
     * Posts the icon of the first engine whose URL contains the host (an address with no host,
     * such as a file, matches none). Otherwise it posts "safe"
     * for https addresses and "error" for all others.
     */
    public void updateSafeIcon(String domain) {
        // postSticky keeps the last event for subscribers registered later. Any exception, such as
        // one from getHost, posts nothing.
        try {
            String host = UrlUtils.getHost(domain);
            for (int i = 0; i < engines.size(); i++) {
                if (!host.isEmpty() && engines.get(i).url.contains(host)) {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, (engines.get(i)).icon));
                    return;
                }
            }
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, domain.startsWith("https") ? "safe" : "error"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public boolean containsHost(String fromhost) {
        for (int i = 0; i < engines.size(); i++) {
            if (engines.get(i).getUrl().contains(fromhost)) {
                return true;
            }
        }
        return false;
    }


    public interface StringCallback {
        void onResult(String str);
    }

    /**
     * Returns the name of the first engine whose URL contains the current engine's host. For a
     * yjsearch URL, the fragment "go?q=" is matched instead.
     */
    public String getCurrentEngineName(Context context) {
        try {
            String currentEngineUrl = BrowserSettings.getInstance().getSearchEngineTag();
            String host = currentEngineUrl.startsWith("yjsearch://") ? "go?q=" : (new URL(currentEngineUrl)).getHost();
            for (int i = 0; i < engines.size(); i++) {
                if (engines.get(i).url.contains(host)) {
                    return engines.get(i).getName();
                }
            }
            // No match returns an empty name.
            return "";
        } catch (Exception e) {
            // A malformed or missing current URL falls back to the last entry's name, the custom
            // or edit entry.
            return engines.get(engines.size() - 1).getName();
        }
    }

    public void showEngineDialog(EngineCallback callBackNull, Context mct) {
        // The names array is parallel to engines; DialogItemClickListener copies engines at the
        // same moment, so a tapped index maps to the right engine.
        String[] provices = new String[engines.size()];
        for (int i = 0; i < engines.size(); i++) {
            provices[i] = engines.get(i).getName();
        }
        final Context finalMct = mct;
        AlertDialog.Builder builder = new AlertDialog.Builder(mct, R.style.MyDialog);
        builder.setItems(provices, new DialogItemClickListener(this, provices, finalMct, callBackNull));
        builder.create().show();
    }

    /**
     * The next getInstance call builds a fresh instance that re-reads the cache, but it skips the
     * fetch once loaded is true.
     */
    public void resetInstance() {
        instance = null;
    }


    /**
     * Called by DialogItemClickListener after every tap in the list dialog.
     */
    public interface EngineCallback {
        void onDone();
    }
}
