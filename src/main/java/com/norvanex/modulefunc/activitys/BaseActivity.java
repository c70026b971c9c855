package com.norvanex.modulefunc.activitys;

import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.ColorUtils;

/**
 * Base of the app's secondary screens: each one is kept in the application's activity list while
 * it lives, so exitApp can finish it.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BaseApplication.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        BaseApplication.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Colours the status bar. With adaptIcons the icons turn dark on a light colour; without it
     * they stay light.
     */
    protected void setStatusBarColor(boolean adaptIcons, int color) {
        getWindow().setStatusBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            setUiFlag(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, adaptIcons && isLight(color));
        }
    }

    /** Colours the navigation bar, with icons as in setStatusBarColor. */
    protected void setNavigationBarColor(boolean adaptIcons, int color) {
        getWindow().setNavigationBarColor(color);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            setUiFlag(View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR, adaptIcons && isLight(color));
        }
    }

    /** Colours the status and the navigation bar alike. */
    protected void setBarColor(boolean adaptIcons, int color) {
        setStatusBarColor(adaptIcons, color);
        setNavigationBarColor(adaptIcons, color);
    }

    static boolean isLight(int color) {
        return ColorUtils.calculateLuminance(color) > 0.5;
    }

    private void setUiFlag(int flag, boolean on) {
        Window window = getWindow();
        View decor = window.getDecorView();
        int flags = decor.getSystemUiVisibility();
        decor.setSystemUiVisibility(on ? flags | flag : flags & ~flag);
    }
}
