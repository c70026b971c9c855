/*
 * Binds launcher icons for the "more" grid, reusing recycled views and the context, icons and
 * itemLayout it hands to its superclass. Every cell gets a fresh rounded background in the icon's
 * colour on its fl_icon container, whether it shows a picture or text. A picture whose img starts
 * with "bd" may name a bundled mipmap; any other img, or one without a matching mipmap, is loaded
 * by Glide. Taps and long presses are reported through EventBus as IndexPair events carrying the
 * position.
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
import com.norvanex.modulefunc.R;
import com.norvanex.moduletheme.pair.IndexPair;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

/**
 * Launcher icons in a grid: a picture (mode other than 0) or the short text on the icon's colour,
 * and the title below. A tap posts IndexPair(0, position), a long press IndexPair(1, position).
 */
public class LauncherGridAdapter extends LauncherIconsAdapter {
    public LauncherGridAdapter(Context context, ArrayList<LauncherIconBean> icons, int itemLayout) {
        super(context, icons, itemLayout);
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        // Reuses a recycled view; everything shown is set again below.
        if (view == null) {
            view = View.inflate(context, itemLayout, null);
        }
        LauncherIconTitleBean title = icons.get(position).getTitle();
        ImageView icon = view.findViewById(R.id.iv_icon);
        TextView simple = view.findViewById(R.id.tv_simple);
        TextView titleView = view.findViewById(R.id.item_title);
        // The background sits on fl_icon, behind both the picture and the text; the radius is 8
        // pixels.
        GradientDrawable background = new GradientDrawable();
        background.setColor(title.getColorbg());
        background.setCornerRadius(8);
        view.findViewById(R.id.fl_icon).setBackground(background);
        titleView.setText(title.getTitle());
        titleView.setTextColor(title.getColortitle());
        // Mode 0 or an empty img gives a text icon.
        boolean picture = title.getMode() != 0 && !TextUtils.isEmpty(title.getImg());
        icon.setVisibility(picture ? View.VISIBLE : View.GONE);
        simple.setVisibility(picture ? View.GONE : View.VISIBLE);
        if (picture) {
            // "bd<n>" names a bundled mipmap icon_bd<n>; anything else is a file path or URL.
            int bundled = title.getImg().startsWith("bd") ? context.getResources()
                    .getIdentifier("icon_" + title.getImg(), "mipmap", context.getPackageName()) : 0;
            // For example, img "bd3" looks up the mipmap "icon_bd3"; if none exists the id is 0
            // and Glide gets "bd3" instead.
            if (bundled != 0) {
                // Cancels any Glide request still targeting this recycled view, so a late load
                // cannot replace the bundled icon.
                Glide.with(context).clear(icon);
                icon.setImageResource(bundled);
            } else {
                Glide.with(context).load(title.getImg()).into(icon);
            }
        } else {
            // The short text takes its own colour, colorstitle, while the background keeps
            // colorbg; the picture is only hidden, not cleared.
            simple.setText(title.getStitle());
            simple.setTextColor(title.getColorstitle());
        }
        // The first value is 0 for a tap and 1 for a long press; the second is the cell's
        // position.
        view.setOnClickListener(v -> EventBus.getDefault().post(new IndexPair(0, position)));
        view.setOnLongClickListener(v -> {
            EventBus.getDefault().post(new IndexPair(1, position));
            // Returning true consumes the long press, so no tap event follows it.
            return true;
        });
        return view;
    }
}
