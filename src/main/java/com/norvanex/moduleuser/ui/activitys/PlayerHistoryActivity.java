/*
 * Shows the player's watch history in an expandable list, with search, per-entry actions and a
 * clear-all. loadHistory queries PlayerHistoryDao on a GeekThreadPools worker, builds a new
 * adapter there and hands it to the list on the UI thread. searchHistory does the same
 * query-and-bind for a search key, on the calling thread. Deleting one entry or clearing all
 * entries both end in loadHistory, so the list is always rebuilt from the database rather than
 * edited in place. Tapping a child plays it through PlayerLauncher, and long-pressing a child
 * offers its origin URL or deletion.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.views.LoadingView;
import com.example.moduledatabase.dao.PlayerHistoryDao;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.KeyboardUtils;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.PlayerHistoryExpandableListAdapter;
import com.norvanex.moduleuser.beans.HistoryPlayerItem;
import com.norvanex.moduleuser.helper.PlayerLauncher;

import org.greenrobot.eventbus.EventBus;

public class PlayerHistoryActivity extends BaseActivity {
    private ExpandableListView historyList;
    /**
     * Replaced by a new instance on every load or search; the click and long-press handlers read
     * children from whichever adapter is current at that moment.
     */
    private PlayerHistoryExpandableListAdapter historyAdapter;
    /**
     * Passed into every adapter built by loadHistory and searchHistory.
     */
    private android.widget.CompoundButton.OnCheckedChangeListener checkListener;
    private LoadingView loadingView;
    private EditText searchInput;
    private ImageView searchButton;
    private ImageView clearButton;
    private ImageView sortButton;
    /**
     * Set to this in onCreate; until then getContext falls back to the application instance.
     */
    private Context context;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.expanellistview_player);
        // Must be set before initViews and loadHistory, because their handlers cast context to
        // Activity or AppCompatActivity, which the application fallback is not.
        this.context = this;
        initViews();
        // The first load runs only after every listener is attached, so a quick tap on a freshly
        // bound list is already handled.
        loadHistory();
    }

    private void initViews() {
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
               finish();
            }
        });
        this.historyList = (ExpandableListView) findViewById(R.id.BookmarksList);
        this.searchInput = (EditText) findViewById(R.id.et_search);
        this.searchButton = (ImageView) findViewById(R.id.iv_search);
        this.searchButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                String key = searchInput.getText().toString();
                searchHistory(key);
            }
        });

        // The clear icon empties the search text and reloads the full, unfiltered history.
        this.clearButton = (ImageView) findViewById(R.id.iv_back);
        this.clearButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View arg0) {
                searchInput.setText("");
                searchInput.clearFocus();
                loadHistory();
            }
        });

        this.searchInput.setOnKeyListener(new View.OnKeyListener() {
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only Enter on key-down runs a search. The key-up event is left unconsumed, so one
                // press searches once.
                if (keyCode != KeyEvent.KEYCODE_ENTER || event.getAction() != KeyEvent.ACTION_DOWN) {
                    return false;
                }
                String key = searchInput.getText().toString();
                KeyboardUtils.hideKeyboard(searchInput);
                searchHistory(key);
                return true;
            }
        });
        this.sortButton = (ImageView) findViewById(R.id.sorbIb);
        this.sortButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                showClearDialog();
            }
        });

        // Passing null removes the default expand/collapse arrow from group rows.
        this.historyList.setGroupIndicator(null);
        this.checkListener = new android.widget.CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            }
        };
        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Converts the flat row index into a packed group/child position; a group
                    // header row packs a child value of -1.
                    long pos = historyList.getExpandableListPosition(position);
                    final int childPosition = ExpandableListView.getPackedPositionChild(pos);
                    final int groupPosition = ExpandableListView.getPackedPositionGroup(pos);
                    final HistoryPlayerItem item=(HistoryPlayerItem) historyAdapter.getChild(groupPosition,childPosition);
                    // A child value of -1 means a group header was pressed, so no menu is shown
                    // for it.
                    if (childPosition != -1) {
                        String[] selects = new String[]{context.getResources().getString(R.string.origin), context.getResources().getString(R.string.deletehistory)};
                        BottomMenu.show((AppCompatActivity) context, selects, new OnMenuItemClickListener() {
                            @Override
                            public void onClick(String text, int index) {
                                switch (index) {
                                    case 0:
                                        // Index 0 matches the origin string and index 1 the delete
                                        // string, in the order they were put in selects.
                                        openInNewTab(item.getOriginurl(),true);
                                        break;
                                    case 1:
                                        // Deletes the row by its id, then rebuilds the whole list
                                        // from the database instead of removing one row from the
                                        // adapter.
                                        PlayerHistoryDao.deleteById( item.getId());
                                        loadHistory();
                                        break;
                                }
                            }
                        });
                    }
                } catch (Exception e) {
                    // Any exception from the position lookup or the child fetch is printed, and
                    // the press is still consumed below.
                    e.printStackTrace();
                }
                return true;
            }
        };
        historyList.setOnItemLongClickListener(onItemLongClickListener);
        this.historyList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                HistoryPlayerItem item=(HistoryPlayerItem) historyAdapter.getChild(groupPosition,childPosition);
                PlayerLauncher.play(context, item.getUrl(), item.getTitle());
                // Returning false leaves the click to the list's default handling after playback
                // starts.
                return false;
            }
        });
        registerForContextMenu(this.historyList);
        // Created a few seconds after the screen is set up.
        this.historyList.postDelayed(new Runnable() {
            public void run() {
                ensureLoadingView();
            }
        }, 3000);
    }

    /**
     * Creates the LoadingView at most once; later calls keep the existing instance.
     */
    private void ensureLoadingView() {
        if (this.loadingView == null) {
            this.loadingView = new LoadingView((Activity) this.context);
        }
    }

    /**
     * Posts a TOURLADDTAB event carrying the URL on the default EventBus, opens the home screen,
     * then closes this screen.
     */
    private void openInNewTab(String url,boolean isIncognito) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, url));
        ActivityLauncher.launchHome(context, "");
       ((Activity)getContext()).finish();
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
     * The cursor query and the adapter construction run on a pool worker. Only setAdapter and
     * expandGroup are posted to the UI thread, because views may be touched only there. For
     * example, if the cursor yields three groups, the list shows three groups with group 0
     * expanded.
     */
    private void loadHistory() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                Cursor c = PlayerHistoryDao.getAll();
                historyAdapter = new PlayerHistoryExpandableListAdapter(getContext(), checkListener, c, c.getColumnIndex("DATE"), DialogUtils.resolveStyle((Activity) getContext()));
                   runOnUiThread(new Runnable() {
                       @Override
                       public void run() {
                           historyList.setAdapter(historyAdapter);
                           if (historyAdapter.getGroupCount() > 0) {
                               historyList.expandGroup(0);
                           }
                       }
                   });
            }
        });
    }

    private void showClearDialog() {
        DialogUtils.showConfirmDialog(getContext(), R.mipmap.icon_app, R.string.ClearHistory, R.string.NoUndoMessage, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                clearHistory();
                return false;
            }
        });
    }

    private void clearHistory() {
        // The task's constructor starts its own thread, so creating it is enough to run the clear.
        new ClearHistoryTask();

    }


    /**
     * Deletes every history row on a new thread, then signals its Handler to reload the list.
     */
    private class ClearHistoryTask implements Runnable {
        /**
         * A Handler built without a Looper binds to the constructing thread's looper. Here that is
         * the UI thread, because clearHistory runs from a dialog click, so loadHistory is called
         * from the UI thread.
         */
        private Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                loadHistory();
            }
        };

        public ClearHistoryTask() {
            new Thread(this).start();
        }

        public void run() {
            PlayerHistoryDao.deleteAll();
            // The message carries no data; any message received triggers the reload.
            this.handler.sendEmptyMessage(0);
        }
    }

    /**
     * Queries PlayerHistoryDao.search with the key, binds a new adapter, expands group 0 when any
     * group exists, and swaps the search icon for the clear icon.
     */
    public void searchHistory(String index) {
        Cursor c = PlayerHistoryDao.search(index);
        this.historyAdapter = new PlayerHistoryExpandableListAdapter(getContext(), this.checkListener, c, c.getColumnIndex("DATE"), DialogUtils.resolveStyle((Activity) getContext()));
        this.historyList.setAdapter(this.historyAdapter);
        if (this.historyAdapter.getGroupCount() > 0) {
            this.historyList.expandGroup(0);
        }
        this.searchButton.setVisibility(View.GONE);
        this.clearButton.setVisibility(View.VISIBLE);
    }
}
