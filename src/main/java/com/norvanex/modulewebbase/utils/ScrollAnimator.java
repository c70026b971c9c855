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
     * Posts |y - ory| / 2 steps, 2 ms apart. For example, ory 100 and y 110 give offsets 0 to 8,
     * ending at 108. The context must be an Activity.
     */
    public void run() {
        try {
            for (int mVal = 0; mVal < Math.abs(y - ory) / 2; mVal++) {
                Thread.sleep(2);
                int delta = mVal * 2;
                ((Activity) view.mContext).runOnUiThread(new ScrollStep(this, delta));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
