package com.kongzue.dialog.v3;

import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnBackClickListener;
import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the DialogV3 library's wait dialog: a spinner with a message that stays until
 * TipDialog.dismiss() (or back, once made cancelable). Not cancelable by default.
 */
public class WaitDialog extends BaseDialog<WaitDialog> {
    private final String message;
    private OnBackClickListener onBackClickListener;

    private WaitDialog(AppCompatActivity activity, String message) {
        super(activity);
        this.message = message;
        cancelable = false;
    }

    public static WaitDialog show(AppCompatActivity activity, String message) {
        WaitDialog wait = new WaitDialog(activity, message);
        TipDialog.replaceCurrent(wait);
        return wait.showLater();
    }

    public static WaitDialog show(AppCompatActivity activity, int messageId) {
        return show(activity, activity.getString(messageId));
    }

    public WaitDialog setOnBackClickListener(OnBackClickListener listener) {
        onBackClickListener = listener;
        return this;
    }

    @Override
    protected View createContent() {
        LinearLayout row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);
        row.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        text.setPadding(dp(16), 0, 0, 0);
        row.addView(text);
        return row;
    }

    @Override
    protected void onShown(Window window) {
        dialog.setOnKeyListener((d, keyCode, event) -> keyCode == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_UP
                && onBackClickListener != null && onBackClickListener.onBackClick());
    }
}
