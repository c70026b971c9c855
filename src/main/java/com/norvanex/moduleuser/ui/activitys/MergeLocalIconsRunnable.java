/*
 * Runs on a pool thread after the user accepts the merge prompt. Each remote icon whose URL
 * matches no local bookmark is inserted as a bookmark, with its title as JSON, and appended to
 * DragActivity.sLauncherIcons. The done toast and a grid reload then follow on the UI thread.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.text.TextUtils;

import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.google.gson.Gson;

import java.util.ArrayList;

class MergeLocalIconsRunnable implements Runnable {
    final SyncOkListener listener;

    MergeLocalIconsRunnable(SyncOkListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        DragActivity activity = listener.tip.loader.activity;
        for (LauncherIconBean item : activity.remoteIcons) {
            boolean have = false;
            for (LauncherIconBean item2 : (ArrayList<LauncherIconBean>) listener.tip.loader.stockLuncher) {
                if (TextUtils.equals(item2.getUrl(), item.getUrl())) {
                    have = true;
                    break;
                }
            }
            if (!have) {
                BookmarkDao.insertBookmarkWithFavicon(new Gson().toJson(item.getTitle()), item.getUrl());
                DragActivity.sLauncherIcons.add(item);
            }
        }
        activity.runOnUiThread(new SyncDoneRunnable(this));
    }
}
