/*
 * Shows the stored download records in a list and lets the user add a task, change the stored
 * task-count setting, select and delete records, purge records whose files are gone, and filter by
 * file kind. refreshList reads all records from DownloadDao and applies them on the main thread:
 * it creates the adapter on its first call and replaces the adapter's items on later calls. Aria
 * task callbacks and EventBus events find rows in the adapter's item list by URL (Aria also
 * compares the file name), change status, percent, speed or length, and redraw. Nearly every
 * handler dereferences adapter, so it relies on the first refreshList having run. EventBus
 * registration waits until after that.
 */
package browser.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import browser.adapter.DownloadAdapter;
import browser.utils.MyUtils;
import browser.utils.Utils;

import com.arialyy.annotations.Download;
import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.task.DownloadTask;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileOpener;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.events.AddNewDownloadTaskEvent;
import com.norvanex.modulebase.events.InJiexiInputEvent;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulecommon.dialog.AddDownloadDialog;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulemain.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadedActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Bound to the select-all toggle; onClick routes its taps to adapter.toggleSelectAll.
     */
    public TextView selectText;
    private Context context;
    private DownloadAdapter adapter;
    private View downloadHint;
    private View downloadHeader;
    private View downloadFooter;
    private TextView summaryText;
    private RecyclerView recyclerView;
    private TextView addButton;
    /**
     * Created in onCreate and set to null in onDestroy; refreshList, deleteMissingFiles and
     * filterByFormat read records through it.
     */
    private DownloadDao downloadRepository;
    /**
     * Used only by filterByFormat, which takes a name's extension from it and sorts each record
     * into a file kind.
     */
    private FileOpener fileTypeHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_downloaded);
        // The activity is its own context, which is why the later casts to AppCompatActivity and
        // Activity succeed.
        context = this;
        fileTypeHelper = new FileOpener(this);
        // Registers this activity with Aria so the methods annotated with Download receive task
        // events; onDestroy unregisters it.
        Aria.download(this).register();
        downloadRepository = new DownloadDao(context);
        initViews();
        // Turns on converted speed text, which handleTaskRunning reads through getConvertSpeed.
        // Any exception from the configuration call is swallowed.
        try {
            Aria.get(BaseApplication.getInstance())
                    .getDownloadConfig()
                    .setConvertSpeed(true);
        } catch (Exception ignored) {

        }
        // Any non-empty "from" extra opens the add-task dialog at once, the same as tapping the
        // add button.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("from"))) {
            addButton.performClick();
        }
    }

    public void initViews() {
        addButton = findViewById(R.id.tv_add);
        // The add button and the empty-list hint get the same kind of listener, so both open the
        // add dialog.
        addButton.setOnClickListener(createAddTaskClickListener());
        downloadHint = findViewById(R.id.download_hint);
        downloadHint.setOnClickListener(createAddTaskClickListener());

        downloadHeader = findViewById(R.id.download_header);
        downloadFooter = findViewById(R.id.download_footer);
        summaryText = findViewById(R.id.download_summary);
        selectText = findViewById(R.id.download_select);
        recyclerView = findViewById(R.id.download_recycler_view);
        TextView tv_num = findViewById(R.id.tv_num);
        tv_num.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value under "dtnumv2" prefills the input, with 5 when nothing is
                // stored.
                SettingsStore.init(context);
                int dtnum = SettingsStore.getInt("dtnumv2", 5);
                InputDialog
                        .build((AppCompatActivity) context)
                        .setTitle(getString(R.string.input_host))
                        .setMessage(getString(R.string.dwtp1))
                        .setInputText(dtnum + "")
                        .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v,
                                                   String inputStr) {
                                // The value is saved only if Utils.isNumeric accepts the text and
                                // it parses above zero. For example "3" saves 3 and shows dwtp2,
                                // "0" shows dwtp3, and "abc" shows dwtp4.
                                if (Utils.isNumeric(inputStr)) {
                                    if (Integer.parseInt(inputStr) > 0) {
                                        SettingsStore.putInt("dtnumv2", Integer.parseInt(inputStr));
                                        EventBus.getDefault()
                                                .postSticky(new ShowToastMessageEvent(
                                                        getString(R.string.dwtp2)));
                                    } else {
                                        EventBus.getDefault()
                                                .postSticky(new ShowToastMessageEvent(
                                                        getString(R.string.dwtp3)));
                                    }
                                } else {
                                    EventBus.getDefault()
                                            .postSticky(new ShowToastMessageEvent(
                                                    getString(R.string.dwtp4)));
                                }
                                return false;
                            }
                        })
                        .setCancelButton(R.string.cancel)
                        .setHintText(R.string.please_input)
                        .setCancelable(true)
                        .show();
            }
        });
        //تحديد
        selectText.setOnClickListener(this);
        // Delete-selected, delete-missing and manage-mode taps all go to this class's onClick.
        findViewById(R.id.download_delete).setOnClickListener(this);
        findViewById(R.id.download_delete_no).setOnClickListener(this);
        findViewById(R.id.download_manager).setOnClickListener(this);

        LinearLayoutManager layoutManager = new
                LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        // None of the format buttons has its own branch in onClick, so each one reaches
        // filterByFormat through the final else.
        findViewById(R.id.format_video).setOnClickListener(this);
        findViewById(R.id.format_apk).setOnClickListener(this);
        findViewById(R.id.format_music).setOnClickListener(this);
        findViewById(R.id.format_compress).setOnClickListener(this);
        findViewById(R.id.format_picture).setOnClickListener(this);
        findViewById(R.id.format_other).setOnClickListener(this);
        findViewById(R.id.format_document).setOnClickListener(this);
        recyclerView.setLayoutManager(layoutManager);
        // The records are read off the main thread. refreshList queues the adapter setup on the
        // main thread before this thread queues the next Runnable, and both run in order on the
        // main looper. So the adapter exists when updateSummaryAndVisibility runs.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                refreshList();
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        updateSummaryAndVisibility();
                        // Registering only now means the adapter exists before EventBus delivers
                        // anything, including a sticky PicInputEvent, which is handed over during
                        // registration.
                        EventBus.getDefault().register(DownloadedActivity.this);
                    }
                });
            }
        });
    }

    private View.OnClickListener createAddTaskClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The root path becomes the default save directory shown in the dialog.
                String rootPath = FileUtils.getRootPath();
                // The dialog opens only when DialogUtils.checkPermission returns true; otherwise
                // the tap does nothing here.
                if (DialogUtils.checkPermission(context, true)) {
                    // The URL and name start empty. Of the callbacks, only onConfirm does any
                    // work.
                    AddDownloadDialog.getInstance(context).show("", "", rootPath, "", new AddDownloadDialog.Callback() {
                        @Override
                        public void onInput(String toString) {

                        }

                        @Override
                        public void onOpen(String url) {

                        }

                        @Override
                        public void onConfirm(String url, String path, String name) {
                            // Nothing is posted if storage is unavailable; whether a message is
                            // shown then is up to FileUtils.
                            if (!FileUtils.isStorageAvailable(context)) return;
                            // Any empty name, URL or path shows a toast and adds no task.
                            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(url) ||
                                    TextUtils.isEmpty(path)) {
                                EventBus.getDefault()
                                        .post(new ShowToastMessageEvent("不能为空"));
                                return;
                            }
                            // The task is only announced as an event here. The list is reloaded
                            // 2000 ms later when handler receives message 0, with no check that a
                            // record was written.
                            EventBus.getDefault().post(new AddNewDownloadTaskEvent(name, url,
                                    path, "null"));
                            EventBus.getDefault()
                                    .post(new ShowToastMessageEvent(getResources().getString(R.string.download_task_added_successfully)));
                            handler.sendEmptyMessageDelayed(0, 2000);
                        }

                        @Override
                        public void onCopy(String url) {

                        }

                        @Override
                        public void onShare(String url) {

                        }
                    }, 0);


                }
            }
        };

    }

    /**
     * The records are read on the calling thread. That is a pool thread from initViews, but the
     * main thread when refreshList is called from handler, from the sort-result tap or from
     * deleteMissingFiles.
     */
    private void refreshList() {
        final ArrayList<DownloadV2Bean> mDownloadV2Beans
                = downloadRepository.listDownloads();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The first call hands the adapter a copy of the records. Later calls replace the
                // items through setItems, which also brings back the full list after a format
                // filter.
                if (adapter == null) {
                    ArrayList<DownloadV2Bean> downloadV2Beans = new ArrayList<>(mDownloadV2Beans);
                    adapter = new DownloadAdapter(DownloadedActivity.this,
                            downloadV2Beans, downloadRepository);
                    recyclerView.setAdapter(adapter);
                } else {
                    adapter.setItems(mDownloadV2Beans);
                    adapter.notifyDataSetChanged();
                }
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops Aria callbacks and drops any pending delayed message, so a queued refresh does not
        // run after destroy.
        Aria.download(this).unRegister();
        handler.removeCallbacksAndMessages(null);
        downloadRepository = null;
        // Removes the EventBus subscriptions that initViews added once the list had loaded.
        EventBus.getDefault().unregister(this);
    }

    /**
     * Marks every row whose URL equals event.getUrl() as "jiexi", with event.getProgress() as its percent text.
     * Unlike the Aria handlers, this handler does not stop at the first match and does not compare
     * names.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onJiexi(InJiexiInputEvent event) {
        // The rows are the adapter's live item list, so changes to a row are visible straight away
        // once the adapter is told to redraw.
        final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
        for (int i = 0; i < mDownloadV2Beans.size(); i++) {
            if (event.getUrl().equals(mDownloadV2Beans.get(i).getUrl())) {
                mDownloadV2Beans.get(i).setStatus("jiexi");
                mDownloadV2Beans.get(i).setPercent(event.getProgress() + "");
            }
        }
        adapter.notifyDataSetChanged();
        updateSummaryAndVisibility();
    }

    /**
     * As a sticky subscriber, this also receives the last posted PicInputEvent as soon as it
     * registers. Progress 100 marks a row complete with empty speed, 0 to 99 marks it running with
     * the speed text set to "重连中", and a negative value marks it failed with percent "0". For
     * example, 55 gives "running" and "55". Values above 100 also take the running branch, because
     * only exactly 100 counts as complete.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onPic(PicInputEvent event) {
        final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
        for (int i = 0; i < mDownloadV2Beans.size(); i++) {
            if (event.getUrl().equals(mDownloadV2Beans.get(i).getUrl())) {
                if (event.getProgress() == 100) {
                    mDownloadV2Beans.get(i).setStatus("taskComplete");
                    mDownloadV2Beans.get(i).setSpeed("");
                    mDownloadV2Beans.get(i).setPercent(event.getProgress() + "");
                } else if (event.getProgress() >= 0) {
                    mDownloadV2Beans.get(i).setStatus("running");
                    mDownloadV2Beans.get(i).setSpeed("重连中");
                    mDownloadV2Beans.get(i).setPercent(event.getProgress() + "");
                } else {
                    mDownloadV2Beans.get(i).setStatus("taskFail");
                    mDownloadV2Beans.get(i).setPercent(0 + "");
                }

            }
        }
        adapter.notifyDataSetChanged();
        updateSummaryAndVisibility();
    }

    /**
     * In select mode this leaves select mode and returns true without moving the task back;
     * otherwise the platform behaviour runs.
     */
    @Override
    public boolean moveTaskToBack(boolean nonRoot) {
        if (adapter.selectMode) {
            exitEditMode();
            return true;
        } else {
            return super.moveTaskToBack(nonRoot);
        }
    }

    /**
     * The summary shows the current row count. With no rows the header and list are hidden and the
     * hint is shown; with one or more rows it is the other way round. Each view is changed only
     * when its visibility differs, and the list always scrolls back to the top.
     */
    public void updateSummaryAndVisibility() {
        ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
        Resources resources = getResources();
        summaryText.setText(
                resources.getString(R.string.download_summary, mDownloadV2Beans.size()));
        boolean hasDownloads = mDownloadV2Beans.size() > 0;
        if (!hasDownloads) {
            if (downloadHeader.getVisibility() == View.VISIBLE) {
                downloadHeader.setVisibility(View.GONE);
            }
            if (recyclerView.getVisibility() == View.VISIBLE) {
                recyclerView.setVisibility(View.GONE);
            }
            if (downloadHint.getVisibility() != View.VISIBLE) {
                downloadHint.setVisibility(View.VISIBLE);
            }
        } else {
            if (downloadHeader.getVisibility() != View.VISIBLE) {
                downloadHeader.setVisibility(View.VISIBLE);
            }
            if (recyclerView.getVisibility() != View.VISIBLE) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (downloadHint.getVisibility() == View.VISIBLE) {
                downloadHint.setVisibility(View.GONE);
            }
        }
        recyclerView.scrollToPosition(0);
    }

    /**
     * Does nothing if select mode is already on. Otherwise it swaps the header for the footer,
     * where the delete and select controls sit, and starts selection in the adapter.
     */
    private void enterEditMode() {
        if (adapter.selectMode) {
            return;
        }
        adapter.selectMode = true;
        downloadHeader.setVisibility(View.GONE);
        downloadFooter.setVisibility(View.VISIBLE);
        adapter.startSelection();
    }

    /**
     * The reverse of enterEditMode, and equally a no-op when select mode is already off.
     */
    private void exitEditMode() {
        if (!adapter.selectMode) {
            return;
        }
        adapter.selectMode = false;
        downloadHeader.setVisibility(View.VISIBLE);
        downloadFooter.setVisibility(View.GONE);
        adapter.endSelection();
    }

    /**
     * Back first leaves select mode; only a second press outside select mode closes the activity.
     */
    @Override
    public void onBackPressed() {
        if (adapter.selectMode) {
            exitEditMode();
        } else {
            ((Activity) context).finish();
        }
    }

    /**
     * The selection is captured before the dialog opens, and both buttons delete that captured
     * list. With nothing selected only a warning toast appears.
     */
    private void showDeleteDialog() {
        final List<DownloadV2Bean> selections = adapter.getSelectedItems();
        if (selections.size() == 0) {
            Toast.makeText(context, R.string.download_select_waring, Toast.LENGTH_SHORT).show();
            return;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage(R.string.download_delete_waring)
                .setCancelable(true)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                            @Override
                            public void run() {
                                for (DownloadV2Bean info : selections) {
                                    File file =
                                            new File(info.getPath() + File.separator + info.getName());
                                    DownloadDao.deleteDownloadById(info.getId());
                                    Aria.download(this)
                                            .load(Long.parseLong(info.getTaskid()))
                                            .removeRecord();
                                }
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        final ArrayList<DownloadV2Bean> mDownloadV2Beans
                                                = adapter.getItems();
                                        // Removes the deleted rows from the adapter's list in
                                        // place, then leaves select mode and refreshes the
                                        // summary.
                                        mDownloadV2Beans.removeAll(selections);
                                        adapter.notifyDataSetChanged();
                                        exitEditMode();
                                        updateSummaryAndVisibility();
                                    }
                                });
                            }
                        });
                        // The dialog closes at once while the deletions continue on the pool
                        // thread.
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.deletewithfile,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        for (DownloadV2Bean info : selections) {
                                            File file =
                                                    new File(info.getPath() + File.separator + info.getName());
                                            DownloadDao.deleteDownloadById(info.getId());
                                            MyUtils.deleteRecursively(file);
                                        }
                                        runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                adapter.getItems().removeAll(selections);
                                                adapter.notifyDataSetChanged();
                                                exitEditMode();
                                                updateSummaryAndVisibility();
                                            }
                                        });

                                    }
                                });
                                dialogInterface.dismiss();
                            }
                        })
                .create()
                .show();
    }

    /**
     * Ids are compared one by one. Any id not matched here, including all format buttons, goes to
     * filterByFormat.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (R.id.download_manager == id) {
            enterEditMode();
        } else if (R.id.download_delete == id) {
            showDeleteDialog();
        } else if (R.id.download_select == id) {
            adapter.toggleSelectAll();
        } else if (R.id.download_delete_no == id) {
            deleteMissingFiles();
        } else {
            filterByFormat(id);
        }
    }

    /**
     * Leaves select mode if it is on, then shows a wait dialog while the records are checked. Its
     * dismissal is also requested after 5000 ms.
     */
    private void deleteMissingFiles() {
        if (adapter.selectMode) {
            exitEditMode();
        }
        WaitDialog.show((AppCompatActivity) context, getString(R.string.in_delete));
        TipDialog.dismiss(5000);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // For each stored record, the file path plus separator plus name is checked. A
                // record whose file no longer exists is deleted from the database, and the list is
                // reloaded on the main thread.
                final ArrayList<DownloadV2Bean> downloadV2Beans = downloadRepository.listDownloads();
                for (DownloadV2Bean info : downloadV2Beans) {
                    File file = new File(info.getPath() + File.separator + info.getName());
                    if (!file.exists()) {
                        DownloadDao.deleteDownloadById(info.getId());
                    }
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        refreshList();
                    }
                });
            }
        });

    }

    /**
     * Hides the format bar and shows the sort-result view. Tapping that view hides it, shows the
     * bar again and reloads the full list. The filtering runs on a pool thread against all stored
     * records, not only the rows on screen.
     */
    private void filterByFormat(int id) {
        View sort_result = findViewById(R.id.sort_result);
        View hs_view = findViewById(R.id.hs_view);
        hs_view.setVisibility(View.GONE);
        sort_result.setVisibility(View.VISIBLE);
        sort_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                v.setVisibility(View.GONE);
                hs_view.setVisibility(View.VISIBLE);
                refreshList();
            }
        });
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // filetype_5 is the default label. It is used for "other" and for any id that
                    // matches no branch; such an id also leaves the result empty, so the list is
                    // cleared.
                    int txt = R.string.filetype_5;
                    ArrayList<DownloadV2Bean> downloadV2Beans
                            = downloadRepository.listDownloads();
                    ArrayList<DownloadV2Bean> foruse = new ArrayList<>();

                    if (id == R.id.format_video) {
                        txt = R.string.filetype_0;
                        for (DownloadV2Bean item : downloadV2Beans) {
                            String extension = fileTypeHelper.getExtension(item.getName());
                            if (fileTypeHelper.isVideo(extension)) {
                                foruse.add(item);
                            }
                        }
                    } else if (id == R.id.format_apk) {
                        txt = R.string.filetype_3;
                        for (DownloadV2Bean item : downloadV2Beans) {
                            String extension = fileTypeHelper.getExtension(item.getName());
                            if (fileTypeHelper.isApk(extension)) {
                                foruse.add(item);
                            }
                        }

                    } else if (id == R.id.format_music) {
                        txt = R.string.filetype_1;
                        for (DownloadV2Bean item : downloadV2Beans) {
                            String extension = fileTypeHelper.getExtension(item.getName());
                            if (fileTypeHelper.isAudio(extension)) {
                                foruse.add(item);
                            }
                        }
                    } else if (id == R.id.format_compress) {
                        txt = R.string.filetype_4;
                        for (DownloadV2Bean item : downloadV2Beans) {
                            String extension = fileTypeHelper.getExtension(item.getName());
                            // Both archive and rar extensions count as compressed files.
                            if (fileTypeHelper.isArchive(extension) || fileTypeHelper.isRar(extension))
                                foruse.add(item);
                        }
                    } else if (id == R.id.format_picture) {
                        txt = R.string.filetype_6;
                        for (DownloadV2Bean item : downloadV2Beans) {
                            String extension = fileTypeHelper.getExtension(item.getName());
                            if (fileTypeHelper.isImage(extension)) {
                                foruse.add(item);
                            }
                        }
                    } else if (id == R.id.format_document) {
                        txt = R.string.filetype_2;
                        for (DownloadV2Bean item : downloadV2Beans) {
                            String extension = fileTypeHelper.getExtension(item.getName());
                            // Web pages are listed together with documents.
                            if (fileTypeHelper.isDocument(extension) || fileTypeHelper.isWebPage(extension))
                                foruse.add(item);
                        }
                    } else if (id == R.id.format_other) {
                        for (DownloadV2Bean item : downloadV2Beans) {
                            String extension = fileTypeHelper.getExtension(item.getName());
                            // "Other" keeps names that none of the seven checks match. isWebPage
                            // is not among them, so a name that only isWebPage matches appears
                            // under both document and other.
                            if (!fileTypeHelper.isDocument(extension) && !fileTypeHelper.isImage(extension) && !fileTypeHelper.isRar(extension) && !fileTypeHelper.isArchive(extension) && !fileTypeHelper.isAudio(extension) && !fileTypeHelper.isVideo(extension) && !fileTypeHelper.isApk(extension)) {
                                foruse.add(item);
                            }
                        }
                    }
                    // A final copy of the label, so the Runnable below can read it.
                    int finalTxt = txt;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter's items are replaced in place with the filtered rows;
                            // the database is not changed. Any exception while filtering is
                            // printed and leaves the list as it was.
                            adapter.getItems().clear();
                            adapter.getItems()
                                    .addAll(foruse);
                            adapter.notifyDataSetChanged();
                            TextView sort_txt = findViewById(R.id.sort_txt);
                            sort_txt.setText(finalTxt);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Created with the no-argument constructor while the activity is being built, so it runs on
     * the main looper. Every message, whatever its what value, reloads the list.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            refreshList();
            super.handleMessage(msg);
        }
    };

    /**
     * Finds the matching row on a pool thread, then writes that row on the main thread, wherever
     * the list has moved it by then. Only the first match is updated. The percent is stored as
     * text, so 42 becomes "42". Exceptions are ignored.
     */
    @Download.onTaskRunning
    protected void handleTaskRunning(final DownloadTask task) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
                    // The lock is on the list object itself, and it covers only the search; the
                    // row is written later on the main thread, outside the lock.
                    synchronized (mDownloadV2Beans) {
                        String key = task.getKey();
                        for (int i = 0; i < mDownloadV2Beans.size(); i++) {
                            // A row matches when its URL equals the task key and its name equals
                            // the task's file name.
                            if (key.equals(mDownloadV2Beans.get(i).getUrl()) && task.getDownloadEntity().getFileName().equals(mDownloadV2Beans.get(i).getName())) {
                                DownloadV2Bean row = mDownloadV2Beans.get(i);
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String percent = task.getPercent() + "";
                                        row.setPercent(percent);
                                        row.setSpeed(task.getConvertSpeed());
                                        row.setStatus("running");
                                        adapter.notifyDataSetChanged();
                                    }
                                });
                                break;
                            }
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });
    }


    /**
     * The search runs on a pool thread and stops at the first match. On the main thread the row
     * gets percent "100", speed "-1", status "taskComplete" and the entity's file size as length,
     * and DownloadFileHandler.onDownloadComplete receives the file path. If any of those steps
     * throws, the rest are skipped, but the list is still redrawn and the summary refreshed.
     */
    @Download.onTaskComplete
    void handleTaskComplete(final DownloadTask task) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    String key = task.getKey();
                    final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
                    for (int i = 0; i < mDownloadV2Beans.size(); i++) {

                        if (key.equals(mDownloadV2Beans.get(i).getUrl()) && task.getDownloadEntity().getFileName().equals(mDownloadV2Beans.get(i).getName())) {
                            DownloadV2Bean row = mDownloadV2Beans.get(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        row.setPercent("100");
                                        row.setSpeed("-1");
                                        row.setStatus("taskComplete");
                                        row.setLength(task.getDownloadEntity().getFileSize() + "");
                                        row.getName().endsWith(".m3u8");
                                        com.norvanex.modulefunc.search.DownloadFileHandler.onDownloadComplete(task.getFilePath(), DownloadedActivity.this);
                                    } catch (Exception ignored) {

                                    }
                                    adapter.notifyDataSetChanged();
                                    updateSummaryAndVisibility();
                                }
                            });
                            break;
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });

    }

    /**
     * Same search as handleTaskComplete. On the main thread the matched row gets the entity's file
     * size as length, speed "-1" and status "taskStart", then the list and summary refresh.
     */
    @Download.onTaskStart
    void handleTaskStart(final DownloadTask task) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
                    String key = task.getKey();
                    for (int i = 0; i < mDownloadV2Beans.size(); i++) {

                        if (key.equals(mDownloadV2Beans.get(i).getUrl()) && task.getDownloadEntity().getFileName().equals(mDownloadV2Beans.get(i).getName())) {
                            DownloadV2Bean row = mDownloadV2Beans.get(i);
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    row.setLength(task.getDownloadEntity().getFileSize() + "");
                                    row.setSpeed("-1");
                                    row.setStatus("taskStart");
                                    adapter.notifyDataSetChanged();
                                    updateSummaryAndVisibility();
                                }
                            });
                            break;
                        }
                    }
                } catch (Exception ignored) {

                }
            }
        });

    }

    /**
     * Unlike the running, start and complete handlers, this one edits the row directly on the
     * calling thread with no pool hop. It sets status "taskResume" and the length from the
     * entity's file size. The redraw happens even when no row matches.
     */
    @Download.onTaskResume
    void handleTaskResume(DownloadTask task) {
        try {
            String key = task.getKey();
            final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
            for (int i = 0; i < mDownloadV2Beans.size(); i++) {
                if (key.equals(mDownloadV2Beans.get(i).getUrl()) && task.getDownloadEntity().getFileName().equals(mDownloadV2Beans.get(i).getName())) {
                    mDownloadV2Beans.get(i).setStatus("taskResume");
                    mDownloadV2Beans.get(i).setLength(task.getDownloadEntity().getFileSize() + "");
                    break;
                }
            }

            adapter.notifyDataSetChanged();
            updateSummaryAndVisibility();
        } catch (Exception ignored) {

        }
    }

    /**
     * Changes only the status of the first matching row to "taskStop"; percent, speed and length
     * keep their last values.
     */
    @Download.onTaskStop
    void handleTaskStop(DownloadTask task) {
        try {
            String key = task.getKey();
            final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
            for (int i = 0; i < mDownloadV2Beans.size(); i++) {
                if (key.equals(mDownloadV2Beans.get(i).getUrl()) && task.getDownloadEntity().getFileName().equals(mDownloadV2Beans.get(i).getName())) {
                    mDownloadV2Beans.get(i).setStatus("taskStop");
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateSummaryAndVisibility();

        } catch (Exception ignored) {

        }
    }

    /**
     * Changes only the status of the first matching row to "taskCancel". The list and summary are
     * refreshed even without a match.
     */
    @Download.onTaskCancel
    void handleTaskCancel(DownloadTask task) {

        try {
            String key = task.getKey();
            final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
            for (int i = 0; i < mDownloadV2Beans.size(); i++) {
                if (key.equals(mDownloadV2Beans.get(i).getUrl()) && task.getDownloadEntity().getFileName().equals(mDownloadV2Beans.get(i).getName())) {
                    mDownloadV2Beans.get(i).setStatus("taskCancel");
                    break;
                }
            }
            adapter.notifyDataSetChanged();
            updateSummaryAndVisibility();
        } catch (Exception ignored) {

        }
    }

    /**
     * A null task returns before anything is read.
     */
    @Download.onTaskFail
    void handleTaskFail(DownloadTask task) {
        if (task == null) return;
        try {
            String key = task.getKey();
            final ArrayList<DownloadV2Bean> mDownloadV2Beans = adapter.getItems();
            for (int i = 0; i < mDownloadV2Beans.size(); i++) {
                if (key.equals(mDownloadV2Beans.get(i).getUrl()) && task.getDownloadEntity().getFileName().equals(mDownloadV2Beans.get(i).getName())) {
                    // Only m3u8 and mp4 rows are marked failed here, with their length. The loop
                    // stops at the first URL-and-name match either way.
                    if (mDownloadV2Beans.get(i).getName().endsWith("m3u8") || mDownloadV2Beans.get(i).getName().endsWith("mp4")) {
                        mDownloadV2Beans.get(i).setStatus("taskFail");
                        mDownloadV2Beans.get(i).setLength(task.getDownloadEntity().getFileSize() + "");
                    }
                    break;
                }
            }
            // The redraw and summary update happen whether or not a row matched or was changed.
            adapter.notifyDataSetChanged();
            updateSummaryAndVisibility();
        } catch (Exception ignored) {
        }
    }
}
