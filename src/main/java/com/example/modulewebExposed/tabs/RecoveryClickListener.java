/*
 * Click handler for the recovery dialog's button: it starts restoring tabs from the JSON string
 * the prompt carries, reusing the check task's manager, callback and activity.
 */
package com.example.modulewebExposed.tabs;

import android.view.View;

class RecoveryClickListener implements View.OnClickListener {
    final RecoveryPromptTask prompt;

    RecoveryClickListener(RecoveryPromptTask recoveryPromptTask) {
        prompt = recoveryPromptTask;
    }

    @Override
    public void onClick(View v) {
        prompt.check.manager.restoreTabs(prompt.destoryurl,
                prompt.check.callback, prompt.check.activity);
    }

}
