/*
 * Shows toast messages built on the application instance. Most methods with a Context share one
 * cached Toast, so a new call replaces the visible text rather than queuing behind it. The
 * Context-free methods make a separate toast each time. postToastEvent hands the message to
 * EventBus instead of showing it.
 */
package com.norvanex.modulebase.file;

import android.content.Context;
import android.widget.Toast;

import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.globalvariable.BaseApplication;

import org.greenrobot.eventbus.EventBus;

public class ToastUtils {

    /**
     * Shared by the context-taking show methods; its duration is fixed by whichever method created
     * it first.
     */
    private static Toast currentToast = null;

    public static void showLongToast(Context context, int resId) {
        // context is only checked for null; the toast itself is built on
        // BaseApplication.getInstance().
        if (context != null) {
            if (currentToast == null) {
                currentToast = Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_LONG);
            } else {
                // setText keeps the existing duration, so a long call after a short one still
                // shows for the short time.
                currentToast.setText(resId);
            }

            currentToast.show();
        }
    }

    public static void showLongToastText(Context context, String content) {
        if (context != null) {
            if (currentToast == null) {
                currentToast = Toast.makeText(BaseApplication.getInstance(), content, Toast.LENGTH_LONG);
            } else {
                currentToast.setText(content);
            }

            currentToast.show();
        }
    }

    public static void showShortToast(Context context, int resId) {
        if (context != null) {
            if (currentToast == null) {
                currentToast = Toast.makeText(BaseApplication.getInstance(), resId, Toast.LENGTH_SHORT);
            } else {
                currentToast.setText(resId);
            }

            currentToast.show();
        }
    }

    public static void showShortMessage(String msg) {
        // A fresh toast on each call, never stored, so cancelToast cannot dismiss it.
        Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
    }

    public static void showShortMessageRes(int rid) {
        Toast.makeText(BaseApplication.getInstance(), rid, Toast.LENGTH_SHORT).show();
    }

    public static void showLongMessageRes(int rid) {
        Toast.makeText(BaseApplication.getInstance(), rid, Toast.LENGTH_LONG).show();
    }

    public static void showShortToastText(Context context, String content) {
        if (context != null) {
            if (currentToast == null) {
                currentToast = Toast.makeText(BaseApplication.getInstance(), content, Toast.LENGTH_SHORT);
            } else {
                currentToast.setText(content);
            }

            currentToast.show();
        }
    }

    public static void showToastWithDuration(Context context, int resId, int time) {
        if (context != null) {
            if (currentToast == null) {
                // time is passed as the Toast duration only when the cached toast does not yet
                // exist; later calls keep the earlier duration.
                currentToast = Toast.makeText(BaseApplication.getInstance(), resId, time);
            } else {
                currentToast.setText(resId);
            }

            currentToast.show();
        }
    }

    public static void cancelToast() {
        // Cancels only the cached toast, not the ones made by the Context-free methods.
        if (currentToast != null)
            currentToast.cancel();
    }

    public static void show(Context context, String content) {
        showShortToastText(context, content);
    }

    /**
     * Like showShortMessage, for callers without a context at hand.
     */
    public static void show(String msg) {
        showShortMessage(msg);
    }

    /**
     * Server replies can be long, so they stay on screen for the long duration.
     */
    public static void showTextWith(Context context, String content) {
        showLongToastText(context, content);
    }

    public static void showText(String msg) {
        showShortMessage(msg);
    }

    public static void showRes(int rid) {
        showShortMessageRes(rid);
    }

    public static void showRes(Context context, int resId) {
        showShortToast(context, resId);
    }

    /**
     * The resource counterpart of showTextWith, shown for the long duration.
     */
    public static void showResWith(Context context, int resId) {
        showLongToast(context, resId);
    }

    public static void postToastEvent(String msg){
        // Posts on the default bus, so the message is only handled by a subscriber registered
        // there for ShowToastMessageEvent.
        EventBus.getDefault().post(new ShowToastMessageEvent(msg));
    }
}
