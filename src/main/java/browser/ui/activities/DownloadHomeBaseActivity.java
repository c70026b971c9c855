/*
 * Mirrors Aria download callbacks into a download table. Each callback finds the row whose URL and
 * file name match the task's key and entity file name, then rewrites its status string. Some
 * events also set length, speed and percent before the row is saved. Most handlers do this on a
 * GeekThreadPools worker, but stop and cancel run on the calling thread. A failed task has its
 * Aria record removed and, unless its name ends in m3u8, is downloaded again through
 * DownloadSimpleUtil. Completion and running updates also post ProgressEvent objects and push the
 * percent to ChooserManager on the UI thread.
 */
package browser.ui.activities;

import android.content.Context;

import browser.events.ProgressEvent;
import browser.utils.DownloadSimpleUtil;

import com.arialyy.aria.core.Aria;
import com.arialyy.aria.core.download.DownloadTaskListener;
import com.arialyy.aria.core.task.DownloadTask;
import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.sql.model.DownloadV2Bean;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.events.PicInputEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.ChooserManager;
import com.norvanex.modulefunc.search.DownloadFileHandler;

/**
 * Subclasses get Aria callbacks once registerAria has registered the instance. The wait, pre,
 * task-pre and breakpoint hooks do nothing.
 */
public  class DownloadHomeBaseActivity extends CompatStatusBarActivity implements DownloadTaskListener {

    /**
     * Static, so one DAO is shared by every instance and worker thread. Each handler creates it
     * from context2 on first use if it is still null.
     */
    protected static DownloadDao dbHelper;
    /**
     * Context passed to the DAO constructor, to ChooserManager and to DownloadFileHandler.
     */
    Context context2;
    /**
     * Gate for the retry's progress events. It starts false, a delayed handler post sets it true,
     * and it is cleared after each event is posted.
     */
    boolean progressReady;


    /**
     * Registers this instance with Aria's download manager so the task callbacks below are
     * delivered to it.
     */
    protected void registerAria() {
        Aria.download(this).register();
    }

    /**
     * Empty: waiting, pre and task-pre states are not written to the table.
     */
    @Override
    public void onWait(DownloadTask task) {

    }

    @Override
    public void onPre(DownloadTask task) {

    }

    @Override
    public void onTaskPre(DownloadTask task) {
    }

    @Override
    public void onTaskResume(DownloadTask task) {

        // The lookup and write run on a pool thread, off the callback thread; any exception is
        // caught and printed.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // A null task ends the job with nothing written.
                    if (task == null) {
                        return;
                    }
                    if (dbHelper == null) {
                        dbHelper = new DownloadDao(context2);
                    }
                    // The row is matched on the task key and the entity's file name together. When
                    // no row matches, nothing is updated.
                    DownloadV2Bean force = dbHelper.getDownloadByUrlAndName(task.getKey(), task.getDownloadEntity().getFileName());
                    if (force != null) {
                        // On resume the length comes from the entity's file size, as in
                        // onTaskStart.
                        force.setLength("" + task.getDownloadEntity().getFileSize());
                        force.setStatus("taskResume");
                        dbHelper.updateDownload(force);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Stores "taskStart" and the entity's total size, so the length is in the row before running
     * updates arrive.
     */
    @Override
    public void onTaskStart(DownloadTask task) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task == null) {
                        return;
                    }
                    if (dbHelper == null) {
                        dbHelper = new DownloadDao(context2);
                    }
                    DownloadV2Bean force = dbHelper.getDownloadByUrlAndName(task.getKey(), task.getDownloadEntity().getFileName());
                    if (force != null) {
                        force.setLength("" + task.getDownloadEntity().getFileSize());
                        force.setStatus("taskStart");
                        dbHelper.updateDownload(force);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    /**
     * Runs synchronously on the calling thread, unlike most handlers, and has no try/catch, so an
     * exception from the lookup reaches the caller. Only the status changes; length, speed and
     * percent keep their last values.
     */
    @Override
    public void onTaskStop(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (dbHelper == null) {
            dbHelper = new DownloadDao(context2);
        }
        DownloadV2Bean force = dbHelper.getDownloadByUrlAndName(task.getKey(), task.getDownloadEntity().getFileName());
        if (force != null) {
            force.setStatus("taskStop");
            dbHelper.updateDownload(force);
        }
    }

    /**
     * Same synchronous lookup as onTaskStop. A missing row returns early; otherwise the status
     * becomes "taskCancel".
     */
    @Override
    public void onTaskCancel(DownloadTask task) {
        if (task == null) {
            return;
        }
        if (dbHelper == null) {
            dbHelper = new DownloadDao(context2);
        }
        DownloadV2Bean force = dbHelper.getDownloadByUrlAndName(task.getKey(), task.getDownloadEntity().getFileName());
        if (force == null)
            return;
        force.setStatus("taskCancel");
        dbHelper.updateDownload(force);
    }

    /**
     * The pool task here has no try/catch, so an exception in the lookup or id parsing ends that
     * job.
     */
    @Override
    public void onTaskFail(DownloadTask task, Exception e) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (task == null) {
                    return;
                }
                if (dbHelper == null) {
                    dbHelper = new DownloadDao(context2);
                }
                DownloadV2Bean force = dbHelper.getDownloadByUrlAndName(task.getKey(), task.getDownloadEntity().getFileName());
                if (force == null) return;
                // The stored task id must parse as a decimal long. Aria's record for it is removed
                // before any retry, so Aria no longer tracks this download.
                Aria.download(this).load(Long.parseLong(force.getTaskid())).removeRecord();
                // Non-m3u8 downloads are retried with the simple downloader; m3u8 ones are marked as failed
                if (!force.getName().endsWith("m3u8")) {
                    // Value 10 is posted for the URL when the retry starts. The listener below
                    // posts the running total, then 100 on completion or -1 on failure.
                    org.greenrobot.eventbus.EventBus.getDefault().post(new PicInputEvent(force.getUrl(), 10));
                    DownloadSimpleUtil.getInstance().download(force, new DownloadSimpleUtil.OnDownloadListener() {
                        @Override
                        public void onComplete() {
                            if (force != null) {
                                force.setStatus("taskComplete");
                                force.setSpeed("-1");
                                // The length is read from the failed Aria task's entity, not from
                                // the retry.
                                force.setLength("" + task.getDownloadEntity().getFileSize());
                                force.setPercent("100");
                                dbHelper.updateDownload(force);
                            }
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PicInputEvent(force.getUrl(), 100));

                            try {
                                // The file path comes from the Aria task, so the completion
                                // handler gets the path Aria was writing to.
                                DownloadFileHandler.onDownloadComplete(task.getFilePath(), context2);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        // progressReady starts false, so the first update is dropped and a reset
                        // is queued. For example, calls at 0 ms and 300 ms both queue a reset; the
                        // flag turns true near 1000 ms, and the next call posts its total and
                        // clears the flag.
                        @Override
                        public void onProgress(int total) {
                            // Throttle progress events to at most one per second
                            if (progressReady) {
                                org.greenrobot.eventbus.EventBus.getDefault().post(new PicInputEvent(force.getUrl(), total));
                                progressReady = false;
                            } else {
                                BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        progressReady = true;
                                    }
                                }, 1000);

                            }


                        }

                        @Override
                        public void onFail() {
                            // A failed retry marks the row "taskFail" and posts -1 for its URL.
                            force.setStatus("taskFail");
                            dbHelper.updateDownload(force);
                            org.greenrobot.eventbus.EventBus.getDefault().post(new PicInputEvent(force.getUrl(), -1));
                        }
                    });
                } else {
                    // m3u8 downloads get no retry; the row is only marked failed.
                    force.setStatus("taskFail");
                    dbHelper.updateDownload(force);
                }

            }
        });
    }

    /**
     * Runs on a pool thread. A matching row gets status "taskComplete", speed -1, the entity size
     * and percent 100.
     */
    @Override
    public void onTaskComplete(DownloadTask task) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (task == null) {
                    return;
                }
                if (dbHelper == null) {
                    dbHelper = new DownloadDao(context2);
                }

                DownloadV2Bean force = dbHelper.getDownloadByUrlAndName(task.getKey(), task.getDownloadEntity().getFileName());
                if (force != null) {
                    force.setStatus("taskComplete");
                    force.setSpeed("-1");
                    force.setLength("" + task.getDownloadEntity().getFileSize());
                    force.setPercent("100");
                    // ChooserManager is updated on the UI thread, while the DAO write stays on the
                    // worker.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ChooserManager.getInstance().updateProgress(context2, "100");
                        }
                    });
                    dbHelper.updateDownload(force);
                }
                // The media scan, or an extension's install, runs even without a matching row.
                try {
                    DownloadFileHandler.onDownloadComplete(task.getFilePath(), context2);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // ProgressEvent 100 is posted whether or not a row matched.
                ProgressEvent progressEvent = new ProgressEvent();
                progressEvent.setProgress(100);
                org.greenrobot.eventbus.EventBus.getDefault().post(progressEvent);
            }
        });

    }

    /**
     * Called repeatedly while the download runs, and each call rewrites the row with the current
     * speed and percent.
     */
    @Override
    public void onTaskRunning(DownloadTask task) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (task == null) {
                        return;
                    }
                    if (dbHelper == null) {
                        dbHelper = new DownloadDao(context2);
                    }
                    DownloadV2Bean force = dbHelper.getDownloadByUrlAndName(task.getKey(), task.getDownloadEntity().getFileName());
                    if (force != null) {
                        force.setStatus("running");
                        force.setSpeed(task.getConvertSpeed());
                        // The percent is held in a final string, so the UI runnable shows the same
                        // value that was saved even if the task moves on meanwhile.
                        final String percentText = "" + task.getPercent();
                        force.setPercent(percentText);
                        dbHelper.updateDownload(force);
                        ProgressEvent progressEvent = new ProgressEvent();
                        progressEvent.setProgress(task.getPercent());
                        org.greenrobot.eventbus.EventBus.getDefault().post(progressEvent);
                        // Queued after the database write and the ProgressEvent post, so those
                        // happen first on this worker.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ChooserManager.getInstance().updateProgress(context2, percentText);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Empty: a server without resume support is not written to the table.
     */
    @Override
    public void onNoSupportBreakPoint(DownloadTask task) {

    }

}
