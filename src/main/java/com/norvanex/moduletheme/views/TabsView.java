/*
 * Builds a horizontal row of clickable title views, one per tab, and keeps one of them
 * highlighted. setTabs replaces the row and always ends by selecting tab 0. setCurrentTab restyles
 * every title and then scrolls the chosen one toward the centre. A tap reports the tab's position
 * to the listener, which decides whether to call setCurrentTab; a tap alone changes no highlight.
 */
package com.norvanex.moduletheme.views;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.moduletheme.beans.ItemTabPager;

import java.util.List;

/**
 * A scrollable row of tab titles. The current tab is bold and blue and is scrolled into view.
 */
public class TabsView extends HorizontalScrollView {
    private final LinearLayout mRow;
    private OnTabsItemClickListener mListener;
    private int mCurrent;

    public interface OnTabsItemClickListener {
        void onClick(View itemView, int position);
    }

    public TabsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        mRow = new LinearLayout(context);
        addView(mRow);
    }

    public void setOnTabsItemClickListener(OnTabsItemClickListener listener) {
        mListener = listener;
    }

    /**
     * Rebuilds the row, one title per tab, and selects the first tab.
     */
    public void setTabs(List<ItemTabPager> tabs) {
        mRow.removeAllViews();
        // 14dp turned into pixels. At density 2.0 this is 28 px at the sides and 14 px at the top
        // and bottom.
        int pad = (int) (14 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < tabs.size(); i++) {
            TextView tv = new TextView(getContext());
            tv.setText(tabs.get(i).getTitle());
            tv.setGravity(Gravity.CENTER);
            tv.setPadding(pad, pad / 2, pad, pad / 2);
            // Each click listener keeps its own copy of the index, because the loop variable
            // changes on later passes.
            final int position = i;
            tv.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null) {
                        mListener.onClick(v, position);
                    }
                }
            });
            mRow.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        }
        // This restyles the new titles and resets the scroll to the start of the row.
        setCurrentTab(0, false);
    }

    public void setCurrentTab(int position, boolean smooth) {
        // The scroll below reads mCurrent when it runs, so after several quick calls it goes to
        // the last selected tab.
        mCurrent = position;
        for (int i = 0; i < mRow.getChildCount(); i++) {
            TextView tv = (TextView) mRow.getChildAt(i);
            tv.setTextColor(i == position ? Color.parseColor("#1A73E8") : Color.GRAY);
            tv.setTypeface(null, i == position ? Typeface.BOLD : Typeface.NORMAL);
        }
        // The scroll is posted because freshly added titles have no left or width until layout has
        // run.
        post(new Runnable() {
            @Override
            public void run() {
                View tab = mRow.getChildAt(mCurrent);
                // This is null when the position is outside the row, for example when the row is
                // empty.
                if (tab == null) {
                    return;
                }
                // Centres the tab. With tab left 300, tab width 100 and view width 400, x = 300 -
                // (400 - 100) / 2 = 150. A negative x near the start of the row is clamped by the
                // scroll view.
                int x = tab.getLeft() - (getWidth() - tab.getWidth()) / 2;
                if (smooth) {
                    smoothScrollTo(x, 0);
                } else {
                    scrollTo(x, 0);
                }
            }
        });
    }
}
