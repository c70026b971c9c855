/*
 * Reads every cursor row once in the constructor and splits the rows into groups by formatted
 * date. days and items stay parallel: group i has the label days.get(i) and the rows items.get(i).
 * After that the adapter only serves these in-memory lists and never touches the cursor again.
 * Group rows use the platform's expandable list layout; child rows show a title over a URL.
 */
package com.norvanex.moduleuser.adapter;

import android.content.Context;
import android.database.Cursor;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvanex.moduleuser.beans.HistoryPlayerItem;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Video play history grouped by the day it was first played. The cursor holds PlayerHistoryDao's
 * columns newest first; it is read once and closed.
 */
public class PlayerHistoryExpandableListAdapter extends BaseExpandableListAdapter {
    private final LayoutInflater inflater;
    private final ArrayList<String> days = new ArrayList<>();
    private final ArrayList<ArrayList<HistoryPlayerItem>> items = new ArrayList<>();

    /**
     * The rows carry no check boxes, so checkListener has nothing to watch. style is the dialog
     * theme of the current day or night look; rows are drawn with its text colours.
     */
    public PlayerHistoryExpandableListAdapter(Context context, CompoundButton.OnCheckedChangeListener checkListener,
                                              Cursor cursor, int dateIndex, int style) {
        // Inflating through the themed wrapper gives the built-in layouts the text colours of
        // style instead of the activity's own.
        inflater = LayoutInflater.from(new ContextThemeWrapper(context, style));
        // The date format follows the device locale, so two timestamps fall in one group when they
        // format to the same day string.
        DateFormat format = DateFormat.getDateInstance();
        while (cursor.moveToNext()) {
            String day = format.format(new Date(cursor.getLong(dateIndex)));
            // A group starts only when the day differs from the last group's day. Rows of one day
            // must therefore come next to each other; a day that comes back after another day
            // forms a second group with the same label.
            if (days.isEmpty() || !days.get(days.size() - 1).equals(day)) {
                days.add(day);
                items.add(new ArrayList<>());
            }
            // Column 0 gives the row id that getChildId returns. The string columns are passed in
            // the order 1, 3, 4, 2, 6, 7, and column 5 is not read.
            items.get(items.size() - 1).add(new HistoryPlayerItem(cursor.getLong(0), cursor.getString(1),
                    cursor.getString(3), cursor.getString(4), cursor.getString(2),
                    cursor.getString(6), cursor.getString(7)));
        }
        // The adapter closes the cursor, so the caller must not use it afterwards.
        cursor.close();
    }

    @Override
    public int getGroupCount() {
        return days.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return items.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return days.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Group ids are positions, which are stable only while the grouped lists are unchanged,
        // and they never change after the constructor.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return items.get(groupPosition).get(childPosition).getId();
    }

    @Override
    public boolean hasStableIds() {
        // Child ids come from the database id, which is what lets hasStableIds return true for the
        // children.
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A recycled view is reused as it is, so only its text has to be reset on each call.
            convertView = inflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(days.get(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        HistoryPlayerItem item = items.get(groupPosition).get(childPosition);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(item.getTitle());
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(item.getUrl());
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
