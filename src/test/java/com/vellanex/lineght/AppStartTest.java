/*
 * Checks the app's start as a launcher would do it. The base application singletons of two modules
 * must be one object, and the package's launch intent must name MainActivity. Building that
 * activity from the intent must register it with the application and show its root container.
 */
package com.vellanex.lineght;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.vellanex.lineght.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.vellanex.MainActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherStartsMainScreenInsideTheApplication() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Two BaseApplication classes from different modules return the same instance, so both see
        // one application.
        assertSame(com.norvanex.modulefunc.activitys.BaseApplication.getInstance(), BaseApplication.getInstance());

        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        // The activity is built from the launch intent itself, as a launcher would start it.
        Activity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().visible().get();

        assertTrue(BaseApplication.getInstance().hasActivity(MainActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.rootContainer).getVisibility());
    }
}
