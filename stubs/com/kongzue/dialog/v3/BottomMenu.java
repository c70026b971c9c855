package com.kongzue.dialog.v3;

import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;

/**
 * Stand-in for the DialogV3 library's bottom menu: a list dialog whose tapped item is handed to
 * the listener. As in the library, the dialog appears on the next main-loop turn, so a title set
 * right after show() is in it.
 */
public class BottomMenu {
    private final AlertDialog.Builder builder;

    private BottomMenu(AlertDialog.Builder builder) {
        this.builder = builder;
    }

    public static BottomMenu show(AppCompatActivity context, String[] menuList,
                                  OnMenuItemClickListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setItems(menuList, (d, which) -> listener.onClick(menuList[which], which))
                .setNegativeButton(android.R.string.cancel, null);
        new Handler(Looper.getMainLooper()).post(builder::show);
        return new BottomMenu(builder);
    }

    public BottomMenu setTitle(String title) {
        builder.setTitle(title);
        return this;
    }
}
