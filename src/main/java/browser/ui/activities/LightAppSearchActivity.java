/*
 * Shows a paged list of mini program entries and lets the user browse them, search them, open one,
 * or add one to the home screen or local store. Browse and search modes share `page`,
 * `miniPrograms` and `searching`. The scroll listener advances `page` and calls whichever loader
 * matches the mode. Each loader clears the list on page 1, sends a form POST through OkHttp and
 * appends parsed results on the UI thread. The adapter reads `miniPrograms` directly, so each
 * change is followed by `refreshAdapter`, and other screens learn of changes through EventBus
 * posts.
 */
package browser.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.dao.MiniProgramDao;
import com.example.moduledatabase.sql.model.BookmarkItem;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.example.moduledatabase.user.UserUtil;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class LightAppSearchActivity extends BaseActivity {

    private EditText searchEdit;
    private ListView appListView;
    private TextView cancelView;
    /**
     * 1-based page number sent with every request; only the scroll listener increments it, and
     * switching mode resets it to 1.
     */
    private int page = 1;
    private Context context;
    /**
     * Backing list for the adapter. It is cleared by the loaders, which run on the UI thread, and
     * appended to only inside `runOnUiThread`, so the adapter never sees it change off the UI
     * thread.
     */
    private ArrayList<MiniProgramEvent> miniPrograms = new ArrayList<>();
    private MiniProgramAdapter adapter;
    /**
     * Recomputed on every `onScroll`; true when the last row is on screen.
     */
    private boolean hasMore;
    private static final int MENU_DELETE = 15;
    /**
     * Chooses which loader the scroll listener calls, and is read by both response callbacks so
     * results from the mode the user has left are dropped.
     */
    private boolean searching = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The activity itself, used by the listeners and the adapter and cast to
        // `AppCompatActivity` for `WaitDialog`.
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_light_app_search);
        WaitDialog.show(((AppCompatActivity) context), "loading...");
        appListView = findViewById(R.id.app_settle);
        appListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(context, LightApp.class);
                // The row position indexes `miniPrograms` directly, as `getItem` does. The entry
                // is saved with flag 1 and a null-payload `HomeFragmentChange` is posted before
                // `LightApp` starts.
                intent.putExtra("program", (Serializable) miniPrograms.get(position));
                MiniProgramDao.save(miniPrograms.get(position), 1);
                EventBus.getDefault().post(new HomeFragmentChange(HomeFragmentChange.Type.UpdateLightAppEvent, null));
                startActivity(intent);
            }
        });

        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // 0 is `SCROLL_STATE_IDLE`, so a page is requested only once scrolling stops with
                // the last row visible. Each such stop raises `page` again, even if the previous
                // page returned nothing.
                if (hasMore && scrollState == 0) {
                    page++;
                    if (searching) {
                        searchMiniPrograms(searchEdit.getText().toString());
                    } else {
                        loadMiniPrograms();
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Example: with 20 rows, first visible 14 and 6 visible, 14 + 6 == 20, so
                // `hasMore` is true and the next idle state moves `page` from 1 to 2.
                hasMore = firstVisibleItem + visibleItemCount == totalItemCount;
            }
        });

        appListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
                // The index of each string is the `arg1` value that the switch below handles.
                String[] provices = new String[2];
                provices[0] = context.getResources().getString(R.string.addscreen);
                provices[1] = context.getResources().getString(R.string.bookemark_input_adddesk);
                AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.MyDialog);
                builder.setItems(provices, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface arg0, int arg1) {
                        switch (arg1) {
                            case 0:
                                MiniProgramEvent miniProgramEvent = miniPrograms.get(position);
                                // The launcher icon takes the program's url, name and image. The
                                // id of -1, mode 1, background 0 and black title colour are passed
                                // as they stand.
                                LauncherIconBean appmap5 = new LauncherIconBean();
                                appmap5.setId(-1);
                                appmap5.setUrl(miniProgramEvent.getUrl());
                                LauncherIconTitleBean title = new LauncherIconTitleBean();
                                title.setTitle(miniProgramEvent.getName());
                                title.setMode(1);
                                title.setImg(miniProgramEvent.getImg());
                                title.setColorbg(0);
                                title.setColortitle(Color.BLACK);
                                appmap5.setTitle(title);
                                UserMsgBean userInfo = UserUtil.loadLoginUser();
                                // With no logged-in user, a sticky LOGIN event is posted, which
                                // EventBus delivers even to subscribers that register later, and
                                // this screen closes.
                                if (userInfo == null) {
                                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                                    finish();
                                } else {
                                    // A logged-in user goes to `VipActivity` carrying both the
                                    // icon bean and the program.
                                    Intent intent = new Intent(context, VipActivity.class);
                                    intent.putExtra("screen", appmap5);
                                    intent.putExtra("miniProgram", miniProgramEvent);
                                    context.startActivity(intent);
                                }
                                break;
                            case 1:
                                // Saves with flag 0, unlike the row click, which saves with flag
                                // 1.
                                MiniProgramDao.save(miniPrograms.get(position), 0);
                                break;
                        }
                    }
                });
                builder.create().show();
                // Returning true consumes the long press.
                return true;
            }
        });
        cancelView = findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button toggles modes, and Enter routes here too, so pressing Enter while
                // searching leaves search mode instead of searching again.
                if (searching) {
                    cancelView.setText(R.string.search);
                    page = 1;
                    // `searching` is cleared before `loadMiniPrograms` so the browse response is
                    // accepted and any pending search response is discarded.
                    searching = false;
                    loadMiniPrograms();
                    searchEdit.setText("");
                } else {
                    cancelView.setText(R.string.cancelsearch);
                    page = 1;
                    // Set before the search is sent so its response passes the `searching` check
                    // and any pending browse response is dropped.
                    searching = true;
                    searchMiniPrograms(searchEdit.getText().toString());
                }
            }
        });
        searchEdit = findViewById(R.id.et_search);
        searchEdit.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only the key-down half of Enter triggers the button, so one press toggles once.
                if (event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    cancelView.performClick();
                    return true;
                }
                return false;
            }
        });
        TextView tv_tongbu = findViewById(R.id.tv_tongbu);
        tv_tongbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posts a sticky TOURL event carrying a fixed address, then closes so the home
                // screen can handle it.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, "https://api.app.example/index.php/api/Lightapp/upload"));
                finish();
            }
        });
        // First browse load with `page` 1, which seeds the list from local storage before the
        // request.
        loadMiniPrograms();
        registerForContextMenu(appListView);
    }

    /**
     * Posts `page` and `key` to the search endpoint and appends the parsed entries while search
     * mode is still on.
     */
    private void searchMiniPrograms(String key) {
        // Page 1 results are cleared before the key is checked. An empty key therefore empties the
        // list and refreshes the adapter but sends no request.
        if (page == 1) {
            miniPrograms.clear();
            refreshAdapter();
        }
        if (TextUtils.isEmpty(key)) return;
        WaitDialog.show(((AppCompatActivity) context), "loading...");
        RequestBody body = new FormBody.Builder()
                .add("page", "" + page)
                .add("key", key)
                .build();
        // A new client with 5-second connect and read timeouts is built for every call.
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(ApiUrls.lightAppSearchUrl())
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On failure only the dialog is dismissed, and `page` keeps its incremented value.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Runs on an OkHttp background thread, so the list is touched only inside
                // `runOnUiThread`.
                String application = response.body().string();
                if (!TextUtils.isEmpty(application)) {
                    try {
                        JsonParser parser = new JsonParser();
                        // The body must be a JSON array. Any other shape throws, the exception is
                        // ignored, and the list stays as it was.
                        JsonArray jsonArray = parser.parse(application).getAsJsonArray();
                        Gson gson = new Gson();
                        final ArrayList<MiniProgramEvent> results = new ArrayList<>();
                        for (JsonElement user : jsonArray) {
                            MiniProgramEvent newBean = gson.fromJson(user, MiniProgramEvent.class);
                            results.add(newBean);
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops results if the user left search mode while the request was
                                // in flight.
                                if (searching) {
                                    miniPrograms.addAll(results);
                                    refreshAdapter();
                                }
                                TipDialog.dismiss();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
                // Posted after every response, including an empty body or a parse failure, so the
                // dialog is always dismissed, twice after a success.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }
        });
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        // The menu info id is the adapter's `getItemId`, the row position, which is then looked up
        // as a history bookmark id. The delete item is added for any id other than -1, even when
        // no bookmark matches.
        long id = ((AdapterView.AdapterContextMenuInfo) menuInfo).id;
        if (id != -1) {
            BookmarkItem item = HistoryDao.getBookmarkById(id);
            if (item != null) {
                menu.setHeaderTitle(item.getTitle());
            }
            menu.add(0, MENU_DELETE, 0, R.string.deletefavorites);
        }
    }


    /**
     * Page 1 reseeds the list from `MiniProgramDao` with the saved-status marker set, then every
     * call requests the page from the browse endpoint with no key.
     */
    private void loadMiniPrograms() {
        if (page == 1) {
            miniPrograms.clear();
            ArrayList<MiniProgramLists> miniProgramLists = MiniProgramDao.getAllPrograms();
            for (int i = 0; i < miniProgramLists.size(); i++) {
                // 8023 marks programs that are already saved locally
                miniProgramLists.get(i).getMiniProgramEvent().setStatus(8023);
                miniPrograms.add(miniProgramLists.get(i).getMiniProgramEvent());
            }
            refreshAdapter();
        }
        WaitDialog.show(((AppCompatActivity) context), "loading...");
        RequestBody body = new FormBody.Builder()
                .add("page", "" + page)
                .build();
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        final Request request = new Request.Builder()
                .url(ApiUrls.lightAppUrl())
                .post(body)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                if (!TextUtils.isEmpty(application)) {
                    try {
                        JsonParser parser = new JsonParser();
                        JsonArray jsonArray = parser.parse(application).getAsJsonArray();
                        Gson gson = new Gson();
                        final ArrayList<MiniProgramEvent> results = new ArrayList<>();
                        for (JsonElement user : jsonArray) {
                            results.add(gson.fromJson(user, MiniProgramEvent.class));
                        }
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Drops results if search mode began while the request was in
                                // flight.
                                if (searching) return;
                                // Entries whose id is already listed are skipped. Example: saved
                                // ids {5} and server ids {5, 6} add only 6, so the saved copy and
                                // its marker stay.
                                for (MiniProgramEvent newBean : results) {
                                    boolean have = false;
                                    for (int i = 0; i < miniPrograms.size(); i++) {
                                        if (newBean.getId() == miniPrograms.get(i).getId()) {
                                            have = true;
                                            break;
                                        }
                                    }
                                    if (!have) miniPrograms.add(newBean);
                                }
                                refreshAdapter();
                            }
                        });
                    } catch (Exception e) {

                    }
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }
        });
    }

    /**
     * Call on the UI thread after every change to `miniPrograms`.
     */
    private void refreshAdapter() {
        // The adapter is attached on the first refresh and only notified afterwards.
        if (adapter == null) {
            adapter = new MiniProgramAdapter();
            appListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Reads the outer `miniPrograms` with no copy, so counts and rows reflect the list at the
     * moment of each call.
     */
    private class MiniProgramAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return miniPrograms.size();
        }

        @Override
        public Object getItem(int i) {
            return miniPrograms.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The position doubles as the id, which is what the context menu receives.
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder vh = null;
            // Recycled rows reuse the holder stored in their tag, which avoids repeated
            // `findViewById` calls.
            if (view != null) {
                vh = (ViewHolder) view.getTag();
            } else {
                view = View.inflate(context, R.layout.item_minipro, null);

                vh = new ViewHolder();
                vh.nameView = view.findViewById(R.id.tv_name);
                vh.iconView = view.findViewById(R.id.iv_top);
                vh.introView = view.findViewById(R.id.tv_intro);
                vh.usedView = view.findViewById(R.id.tv_used);
                view.setTag(vh);
            }
            MiniProgramEvent item = miniPrograms.get(i);
            vh.nameView.setText(item.getName());
            vh.introView.setText(item.getIntro());
            RequestOptions options = new RequestOptions()
                    .placeholder(R.drawable.fav_icn_unknown).error(R.drawable.fav_icn_unknown);
            Glide.with(vh.iconView.getContext())
                    .load(item.getImg())
                    .apply(options)
                    .into(vh.iconView);
            // The else branch matters: a recycled row that showed the label must hide it for an
            // entry without the saved-status marker.
            if (item.getStatus() == 8023) {
                vh.usedView.setVisibility(View.VISIBLE);
            } else {
                vh.usedView.setVisibility(View.GONE);
            }
            return view;
        }
    }

    /**
     * Caches a row's child views, kept as the row's tag.
     */
    static class ViewHolder {
        TextView nameView;
        ImageView iconView;
        TextView introView;
        TextView usedView;
    }

    /**
     * Posts the text as the url of a sticky `SearchInputEvent`.
     */
    public void sendSearchInput(String mSearchtext) {
        String real_url = mSearchtext;
        SearchInputEvent searchInputEvent = new SearchInputEvent();
        searchInputEvent.setUrl(real_url);
        EventBus.getDefault().postSticky(searchInputEvent);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        BookmarkDao.getBookmark(info.id);
        // `MENU_DELETE` consumes the selection and returns true; other items go to the superclass.
        switch (item.getItemId()) {
            case MENU_DELETE: {
                break;
            }
            default:
                return super.onContextItemSelected(item);
        }
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                // Posts a sticky `UpdateGridFirstEvent` on Back, then lets the default Back
                // handling run.
                EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
                break;

        }
        return super.onKeyDown(keyCode, event);
    }
}
