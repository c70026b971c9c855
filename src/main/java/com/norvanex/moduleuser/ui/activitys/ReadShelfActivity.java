/*
 * Keeps a reading-mode bookshelf as a JSON array stored under the "bookshelf" SharedPrefs key and
 * shows it in a grid. loadShelf parses that JSON into bookShelves on a pool thread and posts the
 * adapter refresh to the UI thread. searchShelf filters bookShelves by name into the adapter
 * without touching storage. A long-press delete removes the book from both the adapter list and
 * bookShelves, then rewrites the JSON. The clear dialog empties the key and reloads. The static
 * addBook appends a book without needing an instance and skips URLs that are already stored.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.beans.BookShelf;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppGsonHolder;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.KeyboardUtils;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ReadShelfActivity extends BaseActivity {
    private Context context;
    private GridView bookGrid;
    private EditText searchInput;
    private ImageView searchButton;
    private ImageView clearButton;
    private ImageView sortButton;
    /**
     * The grid's adapter, created on the first loadShelf; null until that load reaches the UI
     * thread.
     */
    BookShelfAdapter da;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_bookshelf);
        context = this;
        initViews();
        // The first load runs off the UI thread; loadShelf posts its own view updates back to the
        // UI thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                loadShelf();
            }
        });
    }

    private void initViews() {
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText(R.string.read_shelf_l);
        // Makes the title text white in night mode.
        if (BaseApplication.getInstance().isNightMode())
            tv_title.setTextColor(Color.WHITE);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ReadShelfActivity.this.finish();
            }
        });
        findViewById(R.id.iv_question).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens readmode.html under ApiUrls.clubUrl() as a new home tab via the event and
                // launches home; unlike openBook, this screen stays open.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, ApiUrls.clubUrl() + "readmode.html"));
                ActivityLauncher.launchHome(context, "");
            }
        });
        this.bookGrid = findViewById(R.id.BookmarksList);
        this.searchInput = findViewById(R.id.et_search);
        this.searchButton = findViewById(R.id.iv_search);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String key = searchInput.getText().toString();
                searchShelf(key);
            }
        });

        // The clear icon empties the search text, restores the search icon and reloads the shelf
        // from SharedPrefs.
        this.clearButton = findViewById(R.id.iv_back);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                searchInput.setText("");
                searchInput.clearFocus();
                searchButton.setVisibility(View.VISIBLE);
                clearButton.setVisibility(View.GONE);
                loadShelf();
            }
        });

        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key-down filters; other keys pass through.
                if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                String key = searchInput.getText().toString();
                KeyboardUtils.hideKeyboard(searchInput);
                searchShelf(key);
                return true;
            }
        });
        this.sortButton = findViewById(R.id.sorbIb);
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClearDialog();
            }
        });

        this.bookGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String[] selects = new String[]{context.getResources().getString(R.string.origin), context.getResources().getString(R.string.deletehistory)};
                    // The grid position indexes the adapter's current list, which may be a search
                    // result, so the book is looked up there rather than in bookShelves.
                    final ArrayList<BookShelf> list = da.getList();
                    final BookShelf bookShelf = list.get(position);
                    // A null entry ends the press without showing a menu, and the press is still
                    // consumed.
                    if (bookShelf == null) {
                        return true;
                    }
                    BottomMenu.show((AppCompatActivity) context, selects, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String text, int index) {
                            switch (index) {
                                case 0:
                                    openBook(bookShelf.getUrl(), true);
                                    break;
                                case 1:
                                    // The item is removed from the adapter's live list and the
                                    // grid is redrawn right away. The whole shelf is then written
                                    // as the "bookshelf" JSON on a pool thread.
                                    list.remove(position);
                                    da.notifyDataSetChanged();
                                    // The adapter may show a search result, so the book is
                                    // taken out of the whole shelf as well.
                                    bookShelves.remove(bookShelf);
                                    // The snapshot is taken on the UI thread, so the pool thread
                                    // serializes a fixed list even if loadShelf later replaces
                                    // bookShelves.
                                    ArrayList<BookShelf> shelf = new ArrayList<>(bookShelves);
                                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                        @Override
                                        public void run() {
                                            Gson gson = BrowserSettings.getInstance().getGson();
                                            SharedPrefs.putString("bookshelf", gson.toJson(shelf));
                                        }
                                    });
                                    break;
                            }
                        }
                    });

                return true;
            }
        });
        this.bookGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ArrayList<BookShelf> list = da.getList();
                // The tapped position indexes the adapter's current, possibly filtered list, and
                // the book's URL is opened through ActivityLauncher.launchUrl.
                BookShelf t_datas = list.get(position);
                ActivityLauncher.launchUrl(context, t_datas.getUrl(), "", false);
            }
        });
        registerForContextMenu(this.bookGrid);
    }

    /**
     * Skips the reload on the first onResume, because onCreate has already queued one. Each later
     * resume, such as returning from a book, reloads from SharedPrefs so that books added in the
     * meantime appear.
     */
    boolean firstResume = true;

    @Override
    protected void onResume() {
        super.onResume();
        if (firstResume) {
            firstResume = false;
        } else {
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    loadShelf();
                }
            });
        }
    }

    private void openBook(String url, boolean isIncognito) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
        ((Activity) getContext()).finish();
    }

    /**
     * Returns the activity once onCreate has set context, and the application instance before
     * that.
     */
    public Context getContext() {
        if (this.context == null) {
            return BaseApplication.getInstance();
        }
        return this.context;
    }

    /**
     * The full shelf as last parsed; it is null before the first load and replaced, not mutated,
     * on each load. Search and delete read it.
     */
    ArrayList<BookShelf> bookShelves;

    /**
     * Runs on a pool thread. A missing or empty "bookshelf" string gives an empty list without
     * parsing. For example, stored JSON holding two books sets the tip to read_tip_0, while an
     * empty string sets read_tip_1.
     */
    private void loadShelf() {
        final Gson gson = AppGsonHolder.getInstance().getGson();
        String str = SharedPrefs.getString("bookshelf", "");
        if (!TextUtils.isEmpty(str)) {
            bookShelves = gson.fromJson(str, new TypeToken<ArrayList<BookShelf>>() {
            }.getType());
        } else bookShelves = new ArrayList<>();

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call creates the adapter around a copy of bookShelves; later calls
                // copy the new contents into the existing adapter list.
                if (da == null) {
                    // The adapter gets its own list, so a search result shown in it leaves
                    // bookShelves whole for the next search.
                    da = new BookShelfAdapter(context, new ArrayList<>(bookShelves));
                    bookGrid.setAdapter(da);
                } else da.updateList(bookShelves);

                TextView tvTip = findViewById(R.id.tv_tip);
                if (bookShelves.size() > 0) {
                    tvTip.setText(R.string.read_tip_0);
                } else {
                    tvTip.setText(R.string.read_tip_1);
                }
            }
        });
    }

    /** Puts a page read in reading mode on the shelf, once. */
    public static void addBook(String name, String url) {
        Gson gson = AppGsonHolder.getInstance().getGson();
        String str = SharedPrefs.getString("bookshelf", "");
        ArrayList<BookShelf> shelf = TextUtils.isEmpty(str) ? new ArrayList<>()
                : gson.fromJson(str, new TypeToken<ArrayList<BookShelf>>() {
        }.getType());
        // Duplicates are detected by exact URL match, with TextUtils.equals treating two nulls as
        // equal. For example, with URL A stored, addBook("x", A) returns without writing, while
        // addBook("y", B) writes a two-book array.
        for (BookShelf book : shelf) {
            if (TextUtils.equals(book.getUrl(), url)) {
                return;
            }
        }
        shelf.add(new BookShelf(name, url));
        SharedPrefs.putString("bookshelf", gson.toJson(shelf));
    }

    private void showClearDialog() {
        DialogUtils.showConfirmDialog(getContext(), R.mipmap.icon_app, R.string.ClearHistory, R.string.NoUndoMessage, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {

                // Writing an empty string is enough to clear the shelf, because loadShelf checks
                // TextUtils.isEmpty before parsing and then builds an empty list.
                SharedPrefs.putString("bookshelf", "");
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        loadShelf();
                    }
                });

                return false;
            }
        });
    }


    /**
     * Its constructor starts a thread that runs HistoryDao.clearHistory and then messages a
     * Handler bound to the constructing thread's looper, which calls loadShelf.
     */
    private class ClearShelfTask implements Runnable {
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                loadShelf();
            }
        };

        public ClearShelfTask() {
            new Thread(this).start();
        }

        public void run() {
            HistoryDao.clearHistory();
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Matching is a case-sensitive substring test with String.contains, and an empty name matches
     * every book. For example, with books "Alpha" and "beta", "Al" keeps only "Alpha", while "al"
     * keeps neither. Only the adapter's list changes; bookShelves stays whole.
     */
    public void searchShelf(String name) {
        ArrayList<BookShelf> beans = new ArrayList<>();
        for (int i = 0; i < bookShelves.size(); i++) {
            if (bookShelves.get(i).getName().contains(name)) {
                beans.add(bookShelves.get(i));
            }
        }
        this.da.updateList(beans);
        this.searchButton.setVisibility(View.GONE);
        this.clearButton.setVisibility(View.VISIBLE);
    }


    public class BookShelfAdapter extends BaseAdapter {
        private ArrayList<BookShelf> list;
        private Context mContext;
        private LayoutInflater mInflater;

        public BookShelfAdapter(Context context, ArrayList<BookShelf> list) {
            this.mContext = context;
            this.list = list;
            mInflater = LayoutInflater.from(context);
        }

        /**
         * Every refresh, including the ones triggered by updateList and by long-press deletes,
         * first calls setLeftNoChange(false) on BrowserSettings.
         */
        public void notifyDataSetChanged() {
            BrowserSettings.getInstance().setLeftNoChange(false);
            super.notifyDataSetChanged();
        }

        public int getCount() {
            return this.list.size();
        }

        public Object getItem(int position) {
            return this.list.get(position);
        }

        /**
         * Ids are plain positions, so they shift whenever an item is removed or the list is
         * filtered.
         */
        public long getItemId(int position) {
            return (long) position;
        }

        /**
         * Recycled views reuse the holder stored in their tag; both child views are still looked
         * up again on each call before the title is set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            BookItemHolder holder;
            if (convertView != null) {
                holder = (BookItemHolder) convertView.getTag();
            } else {
                convertView = View.inflate(this.mContext, R.layout.grid_book_item, null);
                holder = new BookItemHolder();
                convertView.setTag(holder);
            }
            holder.title = (TextView) convertView.findViewById(R.id.tv_simple);
            holder.cover = (ImageView) convertView.findViewById(R.id.civ_img);
            holder.title.setText((list.get(position)).getName());
            return convertView;
        }

        /**
         * Replaces the contents of the existing list in place, so anyone holding the reference
         * from getList sees the new items.
         */
        public void updateList(ArrayList<BookShelf> bookShelves) {
            this.list.clear();
            this.list.addAll(new ArrayList<BookShelf>(bookShelves));
            notifyDataSetChanged();
        }

        /**
         * Returns the live backing list; the long-press handler removes items from it directly and
         * then calls notifyDataSetChanged.
         */
        public ArrayList<BookShelf> getList() {
            return this.list;
        }
    }

    /**
     * Holds the grid cell's child views and is stored as the cell's tag for reuse.
     */
    static class BookItemHolder {
        TextView title;
        ImageView cover;
    }
}
