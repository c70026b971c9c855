/*
 * UI-thread task that asks before restoring: it shows a dialog whose text and button label come
 * from string resources, and only a click on that button, through RecoveryClickListener, restores
 * the saved string.
 */
package com.example.modulewebExposed.tabs;

import com.example.modulewebExposed.R;
import com.norvanex.modulefunc.search.ChooserManager;

class RecoveryPromptTask implements Runnable {
    final RestoreCheckTask check;
    final String destoryurl;


    RecoveryPromptTask(RestoreCheckTask restoreCheckTask, String restoreurl) {
        check = restoreCheckTask;
        destoryurl = restoreurl;
    }

    @Override
    public void run() {
        ChooserManager.getInstance().showDialog(check.activity, null, null,
                check.activity.getString(R.string.last_no_error),
                check.activity.getString(R.string.revovery),
                new RecoveryClickListener(this), null, null, false);
    }

}
