/*
 * Deferred task that rebuilds the owner's settings list; SettleItemClickListener posts it 800 ms
 * after requesting the pad-mode change.
 */
package com.norvanex.moduleuser.ui.activitys;

class RefreshRunnable implements Runnable {
    final SettleItemClickListener listener;

    RefreshRunnable(SettleItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.owner.refreshSettleList();
    }
}
