package com.norvanex.modulewebbase.utils;

import android.app.Activity;

class ScrollAnimator implements Runnable {
    final int ory;
    final YjWebViewBase view;
    final int y;
    final int x;

    ScrollAnimator(YjWebViewBase view, int y, int ory, int x) {
        this.view = view;
        this.y = y;
        this.ory = ory;
        this.x = x;
    }

    /**
     * Posts steps of 2 px, 2 ms apart, the last one capped at |y - ory| so the view ends on y. For
     * example, ory 100 and y 110 give offsets 2 to 10, ending at 110; y 111 adds a last offset of
     * 11. The context must be an Activity.
     */
    public void run() {
        try {
            for (int mVal = 1; mVal <= (Math.abs(y - ory) + 1) / 2; mVal++) {
                Thread.sleep(2);
                int delta = Math.min(mVal * 2, Math.abs(y - ory));
                ((Activity) view.mContext).runOnUiThread(new ScrollStep(this, delta));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
