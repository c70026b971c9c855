package com.baoyz.bigbang.core;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows words as tappable chips in wrapped lines. A tap selects or deselects a word. While words
 * are selected, the action bar (search, share, copy) frames the selected lines, with its icons in
 * a row opened above the first of them.
 */
public class BigBangLayout extends ViewGroup implements BigBangActionBar.ActionBarListener {

    /** Receives the selected text when an action bar icon is tapped. */
    public interface LayoutActionListener {
        void onSearch(String text);

        void onShare(String text);

        void onCopy(String text);
    }

    /** The word views in text order. */
    final List<TextView> textViews = new ArrayList<>();
    private final BigBangActionBar actionBar;
    private LayoutActionListener actionListener;
    private int itemSpace;
    private int lineSpace;
    private float itemTextSize = 16;
    /** Height of the bar's icon row and its gap, measured while words are selected. */
    private int iconRowHeight;

    public BigBangLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        itemSpace = dp(8);
        lineSpace = dp(8);
        actionBar = new BigBangActionBar(context);
        actionBar.setVisibility(GONE);
        actionBar.setActionListener(this);
        // Added first so it is drawn behind the words.
        addView(actionBar);
    }

    public void setActionListener(LayoutActionListener listener) {
        actionListener = listener;
    }

    public void setItemSpace(int px) {
        itemSpace = px;
        requestLayout();
    }

    public void setLineSpace(int px) {
        lineSpace = px;
        requestLayout();
    }

    /** Size of the words in sp. */
    public void setItemTextSize(int sp) {
        itemTextSize = sp;
        for (TextView view : textViews) {
            view.setTextSize(sp);
        }
    }

    public void addTextItem(String text) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setTextSize(itemTextSize);
        view.setPadding(dp(10), dp(4), dp(10), dp(4));
        select(view, false);
        view.setOnClickListener(v -> {
            select(view, !view.isSelected());
            boolean any = !getSelectedText().isEmpty();
            actionBar.setVisibility(any ? VISIBLE : GONE);
            requestLayout();
        });
        textViews.add(view);
        addView(view);
    }

    /** Removes all words and hides the action bar. */
    public void reset() {
        for (TextView view : textViews) {
            removeView(view);
        }
        textViews.clear();
        actionBar.setVisibility(GONE);
    }

    /**
     * The selected words in text order, empty when none is. Two words of a script written with
     * spaces (e.g. "hello", "world") are joined by a space, others directly.
     */
    public String getSelectedText() {
        StringBuilder text = new StringBuilder();
        for (TextView view : textViews) {
            String word = view.getText().toString();
            if (!view.isSelected() || word.isEmpty()) {
                continue;
            }
            if (text.length() > 0 && spaced(text.charAt(text.length() - 1)) && spaced(word.charAt(0))) {
                text.append(' ');
            }
            text.append(word);
        }
        return text.toString();
    }

    @Override
    public void onSearch() {
        if (actionListener != null) {
            actionListener.onSearch(getSelectedText());
        }
    }

    @Override
    public void onShare() {
        if (actionListener != null) {
            actionListener.onShare(getSelectedText());
        }
    }

    @Override
    public void onCopy() {
        if (actionListener != null) {
            actionListener.onCopy(getSelectedText());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int itemSpec = MeasureSpec.makeMeasureSpec(Math.max(0, width - getPaddingLeft() - getPaddingRight()),
                MeasureSpec.AT_MOST);
        int unlimited = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (TextView view : textViews) {
            view.measure(itemSpec, unlimited);
        }
        if (actionBar.getVisibility() == VISIBLE) {
            // Measured for no lines, the bar is as high as its icon row.
            actionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.EXACTLY));
            iconRowHeight = actionBar.getMeasuredHeight();
        }
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }

    /**
     * Breaks the words into lines and, when layout is set, places them and the action bar.
     * Otherwise measures the bar for the selected lines. Answers the height taken.
     */
    private int arrange(int width, boolean layout) {
        int maxLineWidth = width - getPaddingLeft() - getPaddingRight();
        List<List<TextView>> lines = new ArrayList<>();
        List<TextView> line = null;
        int x = 0;
        for (TextView view : textViews) {
            if (line == null || (x > 0 && x + view.getMeasuredWidth() > maxLineWidth)) {
                line = new ArrayList<>();
                lines.add(line);
                x = 0;
            }
            line.add(view);
            x += view.getMeasuredWidth() + itemSpace;
        }
        int firstSelected = -1;
        int lastSelected = -1;
        if (actionBar.getVisibility() == VISIBLE) {
            for (int i = 0; i < lines.size(); i++) {
                for (TextView view : lines.get(i)) {
                    if (view.isSelected()) {
                        firstSelected = firstSelected < 0 ? i : firstSelected;
                        lastSelected = i;
                    }
                }
            }
        }
        int y = getPaddingTop();
        int barTop = 0;
        int selectedTop = 0;
        int selectedBottom = 0;
        for (int i = 0; i < lines.size(); i++) {
            if (i > 0) {
                y += lineSpace;
            }
            if (i == firstSelected) {
                barTop = y;
                y += iconRowHeight;
                selectedTop = y;
            }
            int left = getPaddingLeft();
            int lineHeight = 0;
            for (TextView view : lines.get(i)) {
                if (layout) {
                    view.layout(left, y, left + view.getMeasuredWidth(), y + view.getMeasuredHeight());
                }
                left += view.getMeasuredWidth() + itemSpace;
                lineHeight = Math.max(lineHeight, view.getMeasuredHeight());
            }
            y += lineHeight;
            if (i == lastSelected) {
                selectedBottom = y;
            }
        }
        if (firstSelected >= 0) {
            if (layout) {
                actionBar.layout(0, barTop, width, barTop + actionBar.getMeasuredHeight());
            } else {
                actionBar.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(selectedBottom - selectedTop, MeasureSpec.EXACTLY));
            }
        }
        return y + getPaddingBottom();
    }

    private static void select(TextView view, boolean selected) {
        view.setSelected(selected);
        view.setBackgroundColor(selected ? 0xFF2F6FD6 : Color.WHITE);
        view.setTextColor(selected ? Color.WHITE : Color.BLACK);
    }

    /** Letters and digits of the scripts below U+2000 (Latin, Greek, Cyrillic, ...). */
    private static boolean spaced(char c) {
        return c < 0x2000 && Character.isLetterOrDigit(c);
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getResources().getDisplayMetrics());
    }
}
