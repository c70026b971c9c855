package com.norvanex.modulecommon.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.example.modulewebExposed.tabs.WebViewProxy;

import java.util.ArrayList;

/**
 * One page per web view of a light app, in the order of the list it is given.
 */
public class WebPagerAdapter extends PagerAdapter {
    private final ArrayList<WebViewProxy> webViews;

    public WebPagerAdapter(ArrayList<WebViewProxy> webViews) {
        this.webViews = webViews;
    }

    @Override
    public int getCount() {
        return webViews.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = webViews.get(position).getView();
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    /** Pages are rebuilt on every change, so a closed web view leaves the pager. */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
