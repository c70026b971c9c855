/*
 * Binds one launcher icon per grid cell, reusing recycled views and the context, icons and
 * itemLayout it hands to its superclass. Each bind reads the icon's LauncherIconTitleBean and
 * shows either the picture or the short text, then fills the title. A picture's img is looked up
 * first as a drawable and then as a mipmap in the app's own package, and only when neither exists
 * is it handed to Glide as a path or URL. The click listeners are replaced on every bind, so a
 * recycled view always reports its current position.
 */
package com.norvanex.moduletheme.adapters;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulefunc.R;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * The home page's launcher icons: a picture (mode other than 0: a bundled drawable or mipmap by
 * name, else a path or URL) or the short text on the icon's colour, with the title below. A tap
 * posts HomeFragmentChange onItemClick with the position and state 0, a long press with state 1.
 */
public class HomeIconAdapter extends LauncherIconsAdapter {
    public HomeIconAdapter(Context context, ArrayList<LauncherIconBean> icons, int itemLayout) {
        super(context, icons, itemLayout);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Both branches below set the visibility of icon and simple, so a recycled cell never
        // shows both.
        if (view == null) {
            view = View.inflate(context, itemLayout, null);
        }
        LauncherIconTitleBean title = icons.get(position).getTitle();
        ImageView icon = view.findViewById(R.id.iv_icon);
        TextView simple = view.findViewById(R.id.tv_simple);
        TextView titleView = view.findViewById(R.id.item_title);
        titleView.setText(title.getTitle());
        titleView.setTextColor(title.getColortitle());
        // Mode 0 or an empty img means a text icon; for example, mode 1 with img "" still falls
        // back to the short text.
        boolean picture = title.getMode() != 0 && !TextUtils.isEmpty(title.getImg());
        icon.setVisibility(picture ? View.VISIBLE : View.GONE);
        simple.setVisibility(picture ? View.GONE : View.VISIBLE);
        if (picture) {
            String img = title.getImg();
            // getIdentifier returns 0 when no resource has that name, which sends the value on to
            // the mipmap lookup and then to Glide.
            int res = context.getResources().getIdentifier(img, "drawable", context.getPackageName());
            if (res == 0) {
                res = context.getResources().getIdentifier(img, "mipmap", context.getPackageName());
            }
            if (res != 0) {
                icon.setImageResource(res);
            } else {
                // The unknown-site icon is shown while the image loads.
                Glide.with(context).load(img).placeholder(R.drawable.fav_icn_unknown).into(icon);
            }
        } else {
            // A new drawable on each bind keeps cells from sharing one mutable background; the
            // radius is 12 pixels.
            GradientDrawable background = new GradientDrawable();
            background.setColor(title.getColorbg());
            background.setCornerRadius(12);
            simple.setBackground(background);
            simple.setText(title.getStitle());
        }
        // Both listeners capture this position, and they are set anew on each bind.
        int pos = position;
        view.setOnClickListener(v -> EventBus.getDefault().post(
                new HomeFragmentChange(HomeFragmentChange.Type.onItemClick, String.valueOf(pos), 0)));
        view.setOnLongClickListener(v -> {
            EventBus.getDefault().post(new HomeFragmentChange(HomeFragmentChange.Type.onItemClick, String.valueOf(pos), 1));
            return true;
        });
        return view;
    }
}
