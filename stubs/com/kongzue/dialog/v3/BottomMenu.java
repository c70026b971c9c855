package com.kongzue.dialog.v3;

import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;

import java.util.List;

/**
 * Stand-in for the DialogV3 library's bottom menu: a list along the bottom edge with a cancel
 * button; the tapped item's text (the adapter item as text) and index go to the listener and the
 * menu closes. An optional custom view sits under the list.
 */
public class BottomMenu extends BaseDialog<BottomMenu> {
    private final ListAdapter adapter;
    private final OnMenuItemClickListener listener;
    private View customView;

    private BottomMenu(AppCompatActivity activity, ListAdapter adapter, OnMenuItemClickListener listener) {
        super(activity);
        this.adapter = adapter;
        this.listener = listener;
        setCancelButton(android.R.string.cancel);
    }

    public static BottomMenu show(AppCompatActivity activity, String[] menuList,
                                  OnMenuItemClickListener listener) {
        return new BottomMenu(activity, new ArrayAdapter<CharSequence>(activity,
                android.R.layout.simple_list_item_1, menuList), listener).showLater();
    }

    public static BottomMenu show(AppCompatActivity activity, List<CharSequence> menuList,
                                  OnMenuItemClickListener listener) {
        return new BottomMenu(activity, new ArrayAdapter<>(activity,
                android.R.layout.simple_list_item_1, menuList), listener).showLater();
    }

    public static BottomMenu show(AppCompatActivity activity, String title, BaseAdapter adapter,
                                  OnMenuItemClickListener listener) {
        return new BottomMenu(activity, adapter, listener).setTitle(title).showLater();
    }

    public BottomMenu setCustomView(View view) {
        customView = view;
        return this;
    }

    @Override
    protected View createContent() {
        ListView list = new ListView(context);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> {
            listener.onClick(String.valueOf(adapter.getItem(position)), position);
            doDismiss();
        });
        if (customView == null) {
            return list;
        }
        LinearLayout box = new LinearLayout(context);
        box.setOrientation(LinearLayout.VERTICAL);
        box.addView(list);
        box.addView(customView);
        return box;
    }

    @Override
    protected void onShown(Window window) {
        toBottom(window);
    }
}
