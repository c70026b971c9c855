/*
 * Supplies grid cells for a list of NavigateItem entries, each cell showing the item's name and
 * icon resource. Inflated cells keep a holder in their view tag, so a recycled cell skips the
 * child lookups. Every refresh through notifyDataSetChanged first clears a flag on the shared
 * BrowserSettings instance and only then lets the grid rebind.
 */
package com.norvanex.modulefunc.reside.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.data.reside.NavigateItem;
import com.norvanex.modulefunc.search.BrowserSettings;

import java.util.ArrayList;

public class ResideGirdViewAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<NavigateItem> list;
    private final LayoutInflater mInflater;

    /**
     * The list is kept by reference, so a caller that changes it afterwards must call
     * notifyDataSetChanged for the grid to see the new items.
     */
    public ResideGirdViewAdapter(Context context, ArrayList<NavigateItem> strings) {
        mContext = context;
        list = strings;
        mInflater = LayoutInflater.from(context);
    }


    @Override
    public void notifyDataSetChanged() {
        //刷新时标记左导航已变化
        BrowserSettings.getInstance().setLeftNoChange(false);
        // The flag is cleared before the base refresh runs, so the setting already reads false
        // while the grid rebinds.
        super.notifyDataSetChanged();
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
        // The position doubles as the id, so ids are not stable if items move within the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View currentView;
        GridViewHolder holder;
        // A recycled view already carries the holder set below through setTag, so only new views
        // pay for the findViewById calls.
        if (convertView != null) {
            currentView = convertView;

            holder = (GridViewHolder) currentView.getTag();
        } else {
            currentView = View.inflate(mContext, R.layout.grid_navigate_item, null);
            holder = new GridViewHolder();
            holder.icon = (ImageView) currentView.findViewById(R.id.iv_icon);
            holder.name = (TextView) currentView.findViewById(R.id.tv_name);

            currentView.setTag(holder);
        }

        holder.name.setText(list.get(position).getName());
        // getIconRes is used as a drawable resource id, not as a file path or URL.
        holder.icon.setImageResource((list.get(position).getIconRes()));

        return currentView;
    }

    static class GridViewHolder {
        ImageView icon;
        TextView name;

        CardView card;
    }
}
