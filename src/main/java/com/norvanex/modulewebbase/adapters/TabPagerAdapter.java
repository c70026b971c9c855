package com.norvanex.modulewebbase.adapters;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import com.norvanex.moduletheme.beans.ItemTabPager;

import java.util.List;

/**
 * Pages of a ViewPager, one view per tab item. The list is shared with the caller, who calls
 * notifyDataSetChanged after adding items.
 */
public class TabPagerAdapter extends PagerAdapter {
    private final List<ItemTabPager> items;

    public TabPagerAdapter(List<ItemTabPager> items) {
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = items.get(position).getView();
        if (view.getParent() == null) {
            container.addView(view);
        }
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
