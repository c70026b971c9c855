/*
 * Fills grid cells from a list of search result beans, reusing convertView when one is passed and
 * inflating the picture card otherwise. Each call looks its views up again by id, sets the title
 * from HTML without highlighting, sets the source text and loads the picture. Only the source line
 * reacts to taps, handing the bean's url to the callback the owner supplied.
 */
package com.example.modulewebExposed.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.modulewebExposed.R;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulenetrequest.net.ImageLoader;

import java.util.List;

/**
 * Two-column grid cells of picture results: the picture, its title and its source. A tap on the
 * source line opens the page the picture comes from.
 */
public class YjSearchAdapterVideo extends BaseAdapter {
    private final Context mContext;
    private final List<YjSearchResultBean> mData;
    private final YjSearchAdapter.ItemActionCallback mCb;

    public YjSearchAdapterVideo(Context context, List<YjSearchResultBean> data, YjSearchAdapter.ItemActionCallback cb) {
        mContext = context;
        mData = data;
        mCb = cb;
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public YjSearchResultBean getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is the id, so ids change whenever items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_yjsearch_pic, parent, false);
        }
        YjSearchResultBean bean = mData.get(position);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(Html.fromHtml(String.valueOf(bean.getTitle())));
        TextView bottom = convertView.findViewById(R.id.tv_bottom);
        bottom.setText(bean.getBottom());
        // The listener is replaced on every call so that a reused cell opens the url of the bean
        // it now shows.
        bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mCb.onOpenUrl(bean.getUrl());
            }
        });
        ImageLoader.getInstance().loadUrl(mContext, bean.getImgurl(), (ImageView) convertView.findViewById(R.id.iv_img), 8);
        return convertView;
    }
}
