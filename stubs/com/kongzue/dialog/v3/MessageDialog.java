package com.kongzue.dialog.v3;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the DialogV3 library's message dialog: title, message and ok/cancel/other buttons.
 * Without an ok text the ok button reads the system "OK".
 */
public class MessageDialog extends BaseDialog<MessageDialog> {

    private MessageDialog(AppCompatActivity activity) {
        super(activity);
    }

    public static MessageDialog show(AppCompatActivity activity, int title, int message) {
        return show(activity, activity.getString(title), activity.getString(message));
    }

    public static MessageDialog show(AppCompatActivity activity, int title, int message,
                                     int okText, int cancelText, int otherText) {
        return show(activity, activity.getString(title), activity.getString(message),
                activity.getString(okText), activity.getString(cancelText), activity.getString(otherText));
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message) {
        return show(activity, title, message, activity.getString(android.R.string.ok));
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message,
                                     String okText) {
        return show(activity, title, message, okText, null, null);
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message,
                                     String okText, String cancelText) {
        return show(activity, title, message, okText, cancelText, null);
    }

    public static MessageDialog show(AppCompatActivity activity, String title, String message,
                                     String okText, String cancelText, String otherText) {
        return new MessageDialog(activity).setTitle(title).setMessage(message).setOkButton(okText)
                .setCancelButton(cancelText).setOtherButton(otherText).showLater();
    }
}
