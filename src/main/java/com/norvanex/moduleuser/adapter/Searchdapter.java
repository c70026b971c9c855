package com.norvanex.moduleuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulebase.events.HomeHistoryBean;
import com.norvanex.modulebase.events.UpdateSearchInputEvent;
import com.norvanex.moduleuser.R;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

/**
 * Rows of the search screen: a past search, a visited page or an online suggestion. The arrow of
 * a row puts its text into the input box (through UpdateSearchInputEvent) instead of opening it.
 */
public class Searchdapter extends BaseAdapter {
    private final Context context;
    private final List<HomeHistoryBean> items;

    public Searchdapter(Context context, List<HomeHistoryBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public HomeHistoryBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_search_suggest, null);
        }
        HomeHistoryBean item = items.get(position);
        // Pages show their title over the address; searches and suggestions have no address.
        String text = TextUtils.isEmpty(item.getName()) ? item.getUrl() : item.getName();
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(text);
        TextView urlView = convertView.findViewById(R.id.tv_url);
        urlView.setText(item.getUrl());
        urlView.setVisibility(TextUtils.isEmpty(item.getUrl()) ? View.GONE : View.VISIBLE);
        convertView.findViewById(R.id.iv_insert).setOnClickListener(v ->
                EventBus.getDefault().post(new UpdateSearchInputEvent(
                        TextUtils.isEmpty(item.getUrl()) ? text : item.getUrl())));
        return convertView;
    }
}
