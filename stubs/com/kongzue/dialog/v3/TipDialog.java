package com.kongzue.dialog.v3;

import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the DialogV3 library's tip dialog: a short message with an icon that closes
 * itself after a moment. Only one tip or wait dialog is on screen at a time; the static
 * dismiss() methods close it (also a WaitDialog).
 */
public class TipDialog extends BaseDialog<TipDialog> {
    private static final int SHOW_TIME = 1500;
    private static BaseDialog<?> current;
    private final String message;
    private final TYPE type;

    public enum TYPE {
        WARNING
    }

    private TipDialog(AppCompatActivity activity, String message, TYPE type) {
        super(activity);
        this.message = message;
        this.type = type;
    }

    public static TipDialog show(AppCompatActivity activity, String message, TYPE type) {
        TipDialog tip = new TipDialog(activity, message, type);
        replaceCurrent(tip);
        return tip.showLater();
    }

    /** Closes the tip or wait dialog on screen now. */
    public static void dismiss() {
        if (current != null) {
            current.doDismiss();
        }
    }

    /** Closes the tip or wait dialog on screen now after the given milliseconds. */
    public static void dismiss(int delay) {
        BaseDialog<?> shown = current;
        if (shown != null) {
            new Handler(Looper.getMainLooper()).postDelayed(shown::doDismiss, delay);
        }
    }

    /** Closes the previous tip or wait dialog and remembers the new one. */
    static void replaceCurrent(BaseDialog<?> dialog) {
        dismiss();
        current = dialog;
    }

    @Override
    protected View createContent() {
        TextView text = new TextView(context);
        text.setText(message);
        text.setGravity(Gravity.CENTER);
        if (type == TYPE.WARNING) {
            text.setCompoundDrawablesWithIntrinsicBounds(0, android.R.drawable.ic_dialog_alert, 0, 0);
        }
        return text;
    }

    @Override
    protected void onShown(Window window) {
        new Handler(Looper.getMainLooper()).postDelayed(this::doDismiss, SHOW_TIME);
    }
}
