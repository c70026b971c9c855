/*
 * Backs a ListView from an ArrayList of SniffedMedia. Count, items and rows all read whichever
 * list is current, and setData swaps that list. The row id is just the position.
 */
package com.norvanex.modulefunc.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulebase.sniff.model.SniffedMedia;

import java.util.ArrayList;

/**
 * Rows of the sniff result sheet: the file name over the address. Blocked entries are dimmed.
 */
public class NewItemAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Not final because setData replaces it; it must be non-null, since getCount calls size() on
     * it.
     */
    private ArrayList<SniffedMedia> list;

    public NewItemAdapter(Context context, ArrayList<SniffedMedia> list) {
        this.context = context;
        this.list = list;
    }

    /** Shows the given list (held, not copied) and redraws. */
    public void setData(ArrayList<SniffedMedia> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public SniffedMedia getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they do not stay with an item after setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is reused; a new row is inflated only when none is passed in.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        SniffedMedia item = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getFileName());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getUrl());
        // Alpha is always set, including back to 1, because a recycled row may still carry 0.5
        // from a blocked item it showed earlier.
        convertView.setAlpha(item.isBlocked() ? 0.5f : 1f);
        return convertView;
    }
}
