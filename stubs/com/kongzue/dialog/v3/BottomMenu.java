package com.kongzue.dialog.v3;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;

/**
 * Stand-in for the DialogV3 library's bottom menu: a list dialog whose tapped item is handed to
 * the listener.
 */
public class BottomMenu {
    private final AlertDialog dialog;

    private BottomMenu(AlertDialog dialog) {
        this.dialog = dialog;
    }

    public static BottomMenu show(AppCompatActivity context, String[] menuList,
                                  OnMenuItemClickListener listener) {
        AlertDialog dialog = new AlertDialog.Builder(context)
                .setItems(menuList, (d, which) -> listener.onClick(menuList[which], which))
                .setNegativeButton(android.R.string.cancel, null)
                .show();
        return new BottomMenu(dialog);
    }
}
