/*
 * Records each y that the animated scrollTo(fromY, x, toY) passes to the two-argument scrollTo of
 * an anonymous YjWebViewBase. It then alternates 5 ms sleeps with draining the main looper until
 * five values arrive or five seconds pass, and checks the exact sequence.
 */
package com.norvanex.modulewebbase.utils;

import android.app.Activity;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The animated scroll of YjWebViewBase.scrollTo(fromY, x, toY), whose steps ScrollAnimator posts
 * to the UI thread.
 */
@RunWith(RobolectricTestRunner.class)
public class ScrollAnimatorTest {

    @Test
    public void animatedScrollEndsOnTheTarget() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<Integer> steps = new ArrayList<>();
        YjWebViewBase view = new YjWebViewBase(activity) {
            @Override
            public void scrollTo(int scrollX, int scrollY) {
                steps.add(scrollY);
            }
        };
        view.scrollTo(100, 0, 110);
        // five steps, 2 ms apart, from the animation thread
        long end = System.currentTimeMillis() + 5000;
        while (steps.size() < 5 && System.currentTimeMillis() < end) {
            Thread.sleep(5);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // From 100 to 110 in five steps of 2, the values are 102 to 110: the scroll ends exactly
        // on the target and never repeats the start.
        assertEquals(Arrays.asList(102, 104, 106, 108, 110), steps);
    }
}
