/*
 * Pages a fixed list of fragments and lets a caller force the pager to rebuild its pages.
 * getItemPosition reports every page as changed, so each update tries to destroy pages.
 * destroyItem only passes through while needsRefresh is true, and finishUpdate clears the flag
 * once that update ends. A caller therefore sets the flag before the data-set change it wants to
 * apply.
 */
package com.norvanex.moduleuser.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class TabFragmentAdapter extends FragmentPagerAdapter {
    private ArrayList<Fragment> fragments;
    boolean needsRefresh;

    public TabFragmentAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    public void setNeedsRefresh(boolean fresh) {
        needsRefresh = fresh;
    }

    /**
     * 重写以下方法
     */
    // Pages are only destroyed during the update that follows a refresh request.
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        if (needsRefresh) {
            super.destroyItem(container, position, object);
        }
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        needsRefresh = false;
    }

    // -2 is POSITION_NONE: every page is treated as changed.
    @Override
    public int getItemPosition(Object object) {
        return -2;
    }

    @Override
    public long getItemId(int position) {
        // FragmentPagerAdapter tags fragments by this id, so a new fragment object at the same
        // position gets a new tag and is not confused with the old one.
        return fragments.get(position).hashCode();
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }
}
