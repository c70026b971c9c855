/*
 * Supplies grid cells built in code, one per UpdateInputEvent, showing its name and marking the
 * selected one. The held list is the shared state: getList exposes it and updateList refills it in
 * place.
 */
package com.norvanex.modulemovie.ui.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.file.DisplayUtils;

import java.util.ArrayList;

/**
 * Grid cells of the sniffed-video panel, one per video, named after it; the selected one is
 * highlighted.
 */
public class NewItemVideoAdapter extends BaseAdapter {
    private final Context context;
    private final ArrayList<UpdateInputEvent> list;

    public NewItemVideoAdapter(Context context, ArrayList<UpdateInputEvent> list) {
        this.context = context;
        // The list is held, not copied, so changes made through getList() show in the grid on its
        // next refresh.
        this.list = list;
    }

    public ArrayList<UpdateInputEvent> getList() {
        return list;
    }

    /** Replaces the contents with a copy of the given list and redraws. */
    public void updateList(ArrayList<UpdateInputEvent> videos) {
        // videos must be a different object from the held list. If getList() itself is passed,
        // clear empties it before addAll, leaving zero items.
        list.clear();
        list.addAll(videos);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled cell is assumed to be a TextView made below; the padding and single-line
        // setup are done only on creation.
        TextView cell = (TextView) convertView;
        if (cell == null) {
            cell = new TextView(context);
            int pad = DisplayUtils.dp2px(8);
            cell.setPadding(pad, pad, pad, pad);
            cell.setGravity(Gravity.CENTER);
            cell.setSingleLine(true);
            // MIDDLE keeps the start and end of a long name, cutting the centre.
            cell.setEllipsize(TextUtils.TruncateAt.MIDDLE);
        }
        UpdateInputEvent video = list.get(position);
        cell.setText(video.getName());
        // Text and background are set for both states on every call, because a recycled cell may
        // still carry another video's highlight.
        cell.setTextColor(video.getSelect() ? Color.WHITE : Color.GRAY);
        cell.setBackgroundColor(video.getSelect() ? Color.rgb(0, 150, 136) : Color.TRANSPARENT);
        return cell;
    }
}
