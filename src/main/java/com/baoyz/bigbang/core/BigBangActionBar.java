/*
 * Lays three icon views along its top edge, with search on the left and share and copy on the
 * right, over a drawable background that it paints itself and animates to new bounds whenever
 * layout runs. A tap on any icon goes through onClick to one ActionBarListener, and nothing is
 * sent while no listener is set. The measured height is the parent's offered height plus topGap
 * plus the icon height, and getTopGap exposes that gap to callers.
 */
package com.baoyz.bigbang.core;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.RequiresApi;
import androidx.core.content.ContextCompat;

class BigBangActionBar extends ViewGroup implements View.OnClickListener {

    /**
     * Horizontal inset of the left and right icons, 15dp converted to pixels in initViews.
     */
    private int sidePadding;
    /**
     * Vertical gap of 10dp in pixels, added to the measured height and returned by getTopGap.
     */
    private int topGap;

    interface ActionBarListener {
        void onSearch();
        void onShare();
        void onCopy();
    }

    ImageView searchIcon;
    ImageView shareIcon;
    ImageView copyIcon;
    Drawable background;

    private ActionBarListener listener;


    public BigBangActionBar(Context context) {
        this(context, null);
    }

    public BigBangActionBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BigBangActionBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public BigBangActionBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    private void initViews() {
        Context context = getContext();
        background = ContextCompat.getDrawable(context, R.drawable.bigbang_action_bar_bg);
        // The callback lets invalidations from the animated bounds change reach this view, which
        // verifyDrawable accepts for this drawable.
        background.setCallback(this);

        searchIcon = new ImageView(context);
        searchIcon.setImageResource(R.mipmap.bigbang_action_search);
        searchIcon.setOnClickListener(this);

        shareIcon = new ImageView(context);
        shareIcon.setImageResource(R.mipmap.bigbang_action_share);
        shareIcon.setOnClickListener(this);

        copyIcon = new ImageView(context);
        copyIcon.setImageResource(R.mipmap.bigbang_action_copy);
        copyIcon.setOnClickListener(this);



        addView(searchIcon, createLayoutParams());
        addView(shareIcon, createLayoutParams());
        addView(copyIcon, createLayoutParams());

        // A ViewGroup skips onDraw by default, so without this the background drawable would never
        // be painted.
        setWillNotDraw(false);

        sidePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                15, getResources().getDisplayMetrics());

        topGap = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                10, getResources().getDisplayMetrics());
    }

    private LayoutParams createLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int childCount = getChildCount();
        // Icons are measured UNSPECIFIED so each one takes the natural size of its image, whatever
        // the parent offers.
        int spec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            child.measure(spec, spec);
        }

        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Only the size of each spec is used, not its mode; for example a parent height of 300px,
        // topGap 30px and a 48px icon give 378px.
        setMeasuredDimension(width, topGap + height + searchIcon.getMeasuredHeight());
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int width = getMeasuredWidth();
        final int height = getMeasuredHeight();

        layoutChild(searchIcon, sidePadding, 0);
        // Share sits sidePadding to the left of copy; for example width 1080, padding 45 and 48px
        // icons put share at 894 to 942 and copy at 987 to 1035.
        layoutChild(shareIcon, width - sidePadding * 2 - shareIcon.getMeasuredWidth() - copyIcon.getMeasuredWidth(), 0);
        layoutChild(copyIcon, width - sidePadding - copyIcon.getMeasuredWidth(), 0);

        Rect to = background.getBounds();
        // The background starts at half the icon height, so the icons straddle its top edge.
        Rect from = new Rect(0, searchIcon.getMeasuredHeight()/2, width, height);
        // Animating only when the bounds differ stops every layout pass from starting a new 200 ms
        // animator on the drawable's bounds property.
        if (!to.equals(from)) {
            ObjectAnimator.ofObject(background, "bounds", new RectEvaluator(), to, from)
                    .setDuration(200)
                    .start();
        }
    }

    private void layoutChild(View child, int l, int t) {
        child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        background.draw(canvas);
    }


    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == background;
    }

    public int getTopGap() {
        return topGap;
    }

    public void setActionListener(ActionBarListener actionListener) {
        this.listener = actionListener;
    }

    @Override
    public void onClick(View v) {
        // Clicks are dropped while no listener is set.
        if (listener == null) {
            return;
        }
        if (v == searchIcon) {
            listener.onSearch();
        } else if (v == shareIcon) {
            listener.onShare();
        }else if (v == copyIcon) {
            listener.onCopy();
        }
    }
}
