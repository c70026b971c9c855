package com.example.modulewebExposed.views;

import android.app.Activity;
import android.widget.ProgressBar;

/**
 * An indeterminate spinner for screens that wait on a load; it shows once a screen adds it.
 */
public class LoadingView extends ProgressBar {

    public LoadingView(Activity activity) {
        super(activity);
        setIndeterminate(true);
    }
}
