/*
 * Forwards each download-task callback to the same-named handler on the activity stored by
 * setListener. Every forward dereferences that field, so setListener must run before any callback
 * arrives. onTaskFail passes only the task and drops the exception.
 */
package browser.ui.activities;

import com.arialyy.aria.core.scheduler.AptNormalTaskListener;
import com.arialyy.aria.core.task.DownloadTask;

public final class DownloadedActivity$$DownloadListenerProxy extends AptNormalTaskListener<DownloadTask> {
  private DownloadedActivity activity;

  @Override public void onTaskComplete(DownloadTask task) {
      activity.handleTaskComplete(task);
    }

  @Override public void onTaskCancel(DownloadTask task) {
      activity.handleTaskCancel(task);
    }

  @Override public void onTaskResume(DownloadTask task) {
      activity.handleTaskResume(task);
    }

  @Override public void onTaskRunning(DownloadTask task) {
      activity.handleTaskRunning(task);
    }

  @Override public void onTaskStart(DownloadTask task) {
      activity.handleTaskStart(task);
    }

  @Override public void onTaskStop(DownloadTask task) {
      activity.handleTaskStop(task);
    }

  @Override public void onTaskFail(DownloadTask task, Exception e) {
      activity.handleTaskFail(task);
    }

  /**
   * The object is cast to DownloadedActivity, so passing any other type throws ClassCastException
   * here, before any callback can run.
   */
  @Override public void setListener(Object obj) {
    activity = (DownloadedActivity) obj;
}}
