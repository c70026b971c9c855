/*
 * Binds search result beans to fixed-width cards in a RecyclerView. Each bind reads the bean at
 * its position, marks the adapter's query word in the title and renders it as HTML, loads the
 * cover through ImageLoader, and sets a tap that posts a sticky TOURL HomeActivityEvent carrying
 * the bean's url. The list is held by reference, so the owner's changes show only after it
 * notifies the adapter.
 */
package com.example.modulewebExposed.adapters;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.modulewebExposed.R;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.modulewebbase.utils.WebPageUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The horizontal strip of video results above the web results: cover and title with the query
 * highlighted. A tap opens the video page in the browser.
 */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {
    private final ArrayList<YjSearchResultBean> mData;
    private final Context mContext;
    private final String mWd;

    public VideoAdapter(ArrayList<YjSearchResultBean> data, Context context, String wd) {
        mData = data;
        mContext = context;
        mWd = wd;
    }

    @NonNull
    @Override
    public Holder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_yjsearch_pic, parent, false);
        // Overrides the layout's width with 140 dp in pixels, for example 140 * 2.0 = 280 px at
        // density 2; the cast drops any fraction.
        view.getLayoutParams().width = (int) (140 * mContext.getResources().getDisplayMetrics().density);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull Holder holder, int position) {
        YjSearchResultBean bean = mData.get(position);
        // String.valueOf turns a null title into the text "null" instead of failing.
        holder.title.setText(Html.fromHtml(WebPageUtils.highlightKeyword(String.valueOf(bean.getTitle()), mWd)));
        holder.bottom.setText(bean.getBottom());
        ImageLoader.getInstance().loadUrl(mContext, bean.getImgurl(), holder.image, 8);
        // A new listener is set on every bind so that a recycled view opens the url of the bean it
        // now shows.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // postSticky keeps the last event of this type, so a subscriber that registers
                // later still receives it.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, bean.getUrl()));
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;
        final TextView bottom;

        Holder(View view) {
            super(view);
            image = view.findViewById(R.id.iv_img);
            title = view.findViewById(R.id.tv_title);
            bottom = view.findViewById(R.id.tv_bottom);
        }
    }
}
