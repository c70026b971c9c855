package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the DialogV3 library's notification: a title and message with an icon (and an
 * optional custom view) in a strip at the top of the screen. The page behind stays usable and the
 * strip closes itself after a few seconds. The context must be an Activity.
 */
public class Notification extends BaseDialog<Notification> {
    private final int iconId;
    private long durationMillis = 2000;
    private int layoutId;
    private OnBindView onBindView;

    public enum DURATION_TIME {
        LONG(3500);

        final long millis;

        DURATION_TIME(long millis) {
            this.millis = millis;
        }
    }

    public interface OnBindView {
        void onBind(Notification notification, View view);
    }

    private Notification(Context context, int iconId) {
        super(context);
        this.iconId = iconId;
    }

    public static Notification show(Context context, String title, String message, int iconId) {
        return new Notification(context, iconId).setTitle(title).setMessage(message).showLater();
    }

    public Notification setDurationTime(DURATION_TIME duration) {
        durationMillis = duration.millis;
        return this;
    }

    public Notification setCustomView(int layoutId, OnBindView onBindView) {
        this.layoutId = layoutId;
        this.onBindView = onBindView;
        return this;
    }

    public void dismiss() {
        doDismiss();
    }

    @Override
    protected View createContent() {
        if (layoutId == 0) {
            return null;
        }
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        onBindView.onBind(this, view);
        return view;
    }

    @Override
    protected void onShown(Window window) {
        Drawable icon = context.getDrawable(iconId);
        icon.setBounds(0, 0, dp(20), dp(20));
        titleView.setCompoundDrawablesRelative(icon, null, null, null);
        titleView.setCompoundDrawablePadding(dp(8));
        window.setGravity(Gravity.TOP);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        window.clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        new Handler(Looper.getMainLooper()).postDelayed(this::doDismiss, durationMillis);
    }
}
