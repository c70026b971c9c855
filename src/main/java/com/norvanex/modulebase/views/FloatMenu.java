/*
 * A white, rounded popup menu built in code, with one text row per entry. items fills the rows,
 * show measures the content and places it at a screen point, and a row tap dismisses the popup
 * before passing the row index to the listener.
 */
package com.norvanex.modulebase.views;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvanex.modulebase.beans.MenuItem;

import java.util.ArrayList;
import java.util.List;

/**
 * A small context menu that pops up at a touch point, e.g. after a long press on a list row.
 */
public class FloatMenu extends PopupWindow {
    /**
     * Used both as the source of display metrics and as the window whose decor view anchors the
     * popup.
     */
    private final Activity activity;
    private final LinearLayout menuLayout;
    private OnItemClickListener onItemClickListener;

    public FloatMenu(Activity activity) {
        super(activity);
        this.activity = activity;
        float density = activity.getResources().getDisplayMetrics().density;
        menuLayout = new LinearLayout(activity);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.WHITE);
        background.setCornerRadius(6 * density);
        // The popup needs a background drawable for the rounded shape and elevation shadow to
        // draw.
        setBackgroundDrawable(background);
        setContentView(menuLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setElevation(8 * density);
        // Focusable together with outside-touchable lets the back key or a tap outside dismiss the
        // menu.
        setFocusable(true);
        setOutsideTouchable(true);
    }

    /**
     * Replaces all rows, and each row's position is its index in texts.
     */
    public void items(String[] texts) {
        menuLayout.removeAllViews();
        float density = activity.getResources().getDisplayMetrics().density;
        for (int i = 0; i < texts.length; i++) {
            TextView item = new TextView(activity);
            item.setText(texts[i]);
            item.setTextColor(0xff202327);
            item.setTextSize(15);
            // Sizes are given in dp and scaled by density. At density 3.0, the 140 dp minimum
            // width is 420 px and the padding is 48 by 36 px.
            item.setMinWidth((int) (140 * density));
            item.setPadding((int) (16 * density), (int) (12 * density), (int) (16 * density),
                    (int) (12 * density));
            final int position = i;
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismissing first closes the menu even when no listener is set.
                    dismiss();
                    if (onItemClickListener != null) {
                        onItemClickListener.onClick(v, position);
                    }
                }
            });
            menuLayout.addView(item);
        }
    }

    /**
     * Titles are taken in list order, so the clicked position is also the index in menuItems.
     */
    public void items(List<MenuItem> menuItems) {
        List<String> texts = new ArrayList<>();
        for (MenuItem menuItem : menuItems) {
            texts.add(menuItem.getTitle());
        }
        items(texts.toArray(new String[0]));
    }

    /**
     * Shows the menu with its top-left corner at the screen point, moved to the left of or above
     * the point where it would leave the screen.
     */
    public void show(Point point) {
        // Measuring before showing gives the popup's size, which the edge checks below need.
        menuLayout.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        int x = point.x;
        int y = point.y;
        // With a screen width of 1080, a menu width of 420 and x at 900, the menu would end at
        // 1320, so x becomes 480. The clamp at 0 keeps it on screen when the menu is wider than
        // the space to the left.
        if (x + menuLayout.getMeasuredWidth() > metrics.widthPixels) {
            x = Math.max(0, x - menuLayout.getMeasuredWidth());
        }
        if (y + menuLayout.getMeasuredHeight() > metrics.heightPixels) {
            y = Math.max(0, y - menuLayout.getMeasuredHeight());
        }
        // The offsets are taken from the window's top-start corner, using the activity's decor
        // view as the parent.
        showAtLocation(activity.getWindow().getDecorView(), Gravity.TOP | Gravity.START, x, y);
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener {
        void onClick(View v, int position);
    }
}
