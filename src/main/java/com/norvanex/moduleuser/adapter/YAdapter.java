/*
 * Adapts a caller-owned list of cloud bookmark entries to list rows, and removeItem edits that
 * same list in place. Each getView call resets the icon, title and both marks, because recycled
 * rows keep whatever an earlier entry left on them. Folders never load a remote icon; bookmarks
 * load their site icon with Glide when a URL for it can be derived.
 */
package com.norvanex.moduleuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.YunBookForListBean;

import java.util.List;

/**
 * Rows of the cloud bookmark list: folders (type 0) with the label icon, bookmarks with their
 * site icon, a mark on those already saved locally and, in edit mode, a delete mark on bookmarks.
 */
public class YAdapter extends BaseAdapter {

    private final Context context;
    private final List<YunBookForListBean> items;

    public YAdapter(Context context, List<YunBookForListBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public YunBookForListBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * This removes from the caller's list itself, so the list the caller holds shrinks too;
     * position must be within range.
     */
    public void removeItem(int position) {
        items.remove(position);
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_yun_bookmark, parent, false);
        }
        YunBookForListBean item = items.get(position);
        ImageView icon = convertView.findViewById(R.id.iv_icon);
        boolean folder = item.getType() == 0;
        // For folders the empty string forces the local icon branch, so getDetail is never read
        // for a folder.
        String iconUrl = folder ? "" : AppUtils.getIconUrl(item.getDetail().getUrl());
        // An empty icon URL for a bookmark falls back to the unknown-site drawable, the same image
        // used while Glide loads or when its load fails.
        if (TextUtils.isEmpty(iconUrl)) {
            icon.setImageResource(folder ? R.drawable.label : R.drawable.fav_icn_unknown);
        } else {
            Glide.with(icon.getContext()).load(iconUrl)
                    .apply(new RequestOptions().placeholder(R.drawable.fav_icn_unknown).error(R.drawable.fav_icn_unknown))
                    .into(icon);
        }
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(item.getTitle());
        // The saved mark shows only on non-folder rows, so a folder never shows it.
        convertView.findViewById(R.id.tv_saved).setVisibility(!folder && item.isSaved() ? View.VISIBLE : View.GONE);
        // Unlike the saved mark, the delete mark needs type 1 exactly, so an entry of any other
        // non-zero type never shows it.
        convertView.findViewById(R.id.iv_delete).setVisibility(item.getType() == 1 && item.isIndelect() ? View.VISIBLE : View.GONE);
        return convertView;
    }
}
