/*
 * Feeds a list view with one small text row per AboutHistoryItem. Count, items and row text are
 * read from the given list on every call, so the rows follow whatever that list holds when the
 * view is next drawn.
 */
package com.norvanex.modulefunc.reside.adapters;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.moduledatabase.sql.model.AboutHistoryItem;
import com.norvanex.modulefunc.R;

import java.util.ArrayList;

/**
 * One line per visited page of the current site: its title, or its address when it has none. The
 * list is held, not copied.
 */
public class SingleTextAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<AboutHistoryItem> items;

    public SingleTextAdapter(Context context, ArrayList<AboutHistoryItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it is not stable once the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused as it is; the cast requires the root of item_text_small to be a
        // TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.item_text_small, parent, false));
        AboutHistoryItem item = items.get(position);
        // TextUtils.isEmpty covers both a null and an "" title, so either one shows the url
        // instead.
        view.setText(TextUtils.isEmpty(item.getTitle()) ? item.getUrl() : item.getTitle());
        return view;
    }
}
