package com.kongzue.dialog.v3;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

import java.util.List;

/**
 * Stand-in for the DialogV3 library's share dialog: the items (icon and name) in a list along the
 * bottom edge. A tap goes to the listener; it closes the dialog unless the listener returns true.
 */
public class ShareDialog extends BaseDialog<ShareDialog> {
    private final List<Item> items;
    private final OnItemClickListener listener;

    public interface OnItemClickListener {
        boolean onClick(ShareDialog shareDialog, int index, Item item);
    }

    /** One share target; pos is the caller's own id for it. */
    public static class Item {
        private final int pos;
        private final Drawable icon;
        private final String text;

        public Item(int pos, Context context, int iconId, String text) {
            this.pos = pos;
            this.icon = context.getDrawable(iconId);
            this.text = text;
        }

        public int getPos() {
            return pos;
        }
    }

    private ShareDialog(AppCompatActivity activity, List<Item> items, OnItemClickListener listener) {
        super(activity);
        this.items = items;
        this.listener = listener;
    }

    public static ShareDialog show(AppCompatActivity activity, List<Item> items, OnItemClickListener listener) {
        return new ShareDialog(activity, items, listener).showLater();
    }

    @Override
    protected View createContent() {
        ListView list = new ListView(context);
        list.setAdapter(new ArrayAdapter<Item>(context, android.R.layout.simple_list_item_1, items) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Item item = getItem(position);
                view.setText(item.text);
                item.icon.setBounds(0, 0, dp(32), dp(32));
                view.setCompoundDrawablesRelative(item.icon, null, null, null);
                view.setCompoundDrawablePadding(dp(12));
                return view;
            }
        });
        list.setOnItemClickListener((parent, view, position, id) -> {
            if (!listener.onClick(this, position, items.get(position))) {
                doDismiss();
            }
        });
        return list;
    }

    @Override
    protected void onShown(Window window) {
        toBottom(window);
    }
}
