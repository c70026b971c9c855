package com.norvanex.modulebase.file;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;

/**
 * Message dialogs, clipboard and share helpers. The dialogs are platform AlertDialogs whose OK
 * button calls the DialogV3-style listener with a null BaseDialog; as in DialogV3, a listener that
 * returns true keeps the dialog open. An icon of -1 (or 0) means no icon.
 */
public class DialogUtils {

    private static final int REQUEST_STORAGE = 2414;

    /**
     * True when shared storage may be written. Otherwise false, after asking for the permission
     * when request is set and context is an Activity. From Android 11 apps no longer get this
     * permission, so it is not asked for there.
     */
    public static boolean checkPermission(Context context, boolean request) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R || ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        if (request && context instanceof Activity) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, REQUEST_STORAGE);
        }
        return false;
    }

    /**
     * Puts text on the clipboard and toasts tip; a null tip copies silently.
     */
    public static void copyToClipboard(Context context, String text, String tip) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        manager.setPrimaryClip(ClipData.newPlainText(null, text));
        if (tip != null) {
            ToastUtils.showShortToastText(context, tip);
        }
    }

    public static void copyText(Context context, String text, String tip) {
        copyToClipboard(context, text, tip);
    }

    /**
     * Offers the apps that can view url, typed by its extension (any type when unknown).
     */
    public static void openWithOther(Activity activity, String title, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), FileUtils.getMimeType(FileUtils.getExtension(url)));
        activity.startActivity(Intent.createChooser(intent, title));
    }

    /**
     * The platform alert-dialog theme matching the current night mode.
     */
    public static int resolveStyle(Context context) {
        boolean night = (context.getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        return night ? android.R.style.Theme_DeviceDefault_Dialog_Alert
                : android.R.style.Theme_DeviceDefault_Light_Dialog_Alert;
    }

    /**
     * Sends text to an app the user picks; title is the subject and the chooser's title.
     */
    public static void shareText(Activity activity, String title, String text) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        activity.startActivity(Intent.createChooser(intent, title));
    }

    public static void shareLink(Activity activity, String title, String url) {
        shareText(activity, title, url);
    }

    public static void showShareDialog(Activity activity, String title, String url) {
        shareText(activity, title, url);
    }

    /**
     * A message with an OK button only.
     */
    public static void showDialog(Context context, int icon, int title, int message, OnDialogButtonClickListener okListener) {
        show(context, icon, title, message, okListener, false);
    }

    public static void showMessage(Context context, int icon, int title, int message, OnDialogButtonClickListener okListener) {
        show(context, icon, title, message, okListener, false);
    }

    /**
     * A question with OK and Cancel; only OK calls the listener.
     */
    public static void showConfirm(Context context, int icon, int title, int message, OnDialogButtonClickListener okListener) {
        show(context, icon, title, message, okListener, true);
    }

    public static void showConfirmDialog(Context context, int icon, int title, int message, OnDialogButtonClickListener okListener) {
        show(context, icon, title, message, okListener, true);
    }

    public static void showTipDialog(Context context, int icon, int title, int message, OnDialogButtonClickListener okListener) {
        show(context, icon, title, message, okListener, true);
    }

    private static void show(Context context, int icon, int title, int message,
                             OnDialogButtonClickListener okListener, boolean withCancel) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context, resolveStyle(context))
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null);
        if (icon > 0) {
            builder.setIcon(icon);
        }
        if (withCancel) {
            builder.setNegativeButton(android.R.string.cancel, null);
        }
        AlertDialog dialog = builder.show();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
            if (okListener == null || !okListener.onClick(null, v)) {
                dialog.dismiss();
            }
        });
    }
}
