/*
 * Handles the reply to the remote icon fetch started by DragActivity.loadRemoteIcons. On success
 * it keeps the remote list on the activity and counts the remote icons whose URL matches no local
 * bookmark. A nonzero count opens the merge prompt on the UI thread, and a zero count uploads the
 * local list straight away. A failed fetch shows a short toast.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.text.TextUtils;

import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulefunc.search.NetApiClient;

import java.util.ArrayList;

class DataLoadCallback implements NetApiClient.RequestCallback {
    final DragActivity activity;
    final ArrayList stockLuncher;
    final UserMsgBean userInfo;

    DataLoadCallback(DragActivity act, ArrayList stock, UserMsgBean user) {
        this.activity = act;
        this.stockLuncher = stock;
        this.userInfo = user;
    }

    @Override
    public void onSuccess(Object obj) {
        // Storing the list on the activity makes later loadRemoteIcons calls skip the fetch and
        // upload directly.
        activity.remoteIcons = (ArrayList<LauncherIconBean>) obj;
        int localNotHaveNum = 0;
        for (LauncherIconBean item : activity.remoteIcons) {
            boolean have = false;
            for (LauncherIconBean item2 : (ArrayList<LauncherIconBean>) stockLuncher) {
                // Icons are matched by URL only, and TextUtils.equals treats two null URLs as
                // equal.
                if (TextUtils.equals(item2.getUrl(), item.getUrl())) {
                    have = true;
                    break;
                }
            }
            if (!have) {
                localNotHaveNum++;
            }
        }
        if (localNotHaveNum > 0) {
            int finalLocalNotHaveNum = localNotHaveNum;
            activity.runOnUiThread(new SyncTipRunnable(this, finalLocalNotHaveNum));
        } else {
            activity.uploadIcons(stockLuncher, userInfo);
        }
    }

    @Override
    public void onError() {
        activity.runOnUiThread(new FailToastRunnable(this));
    }
}
