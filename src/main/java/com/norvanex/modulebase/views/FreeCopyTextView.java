/*
 * Text view that records the point of the last touch so that showSelectView can select the word
 * there and open a floating menu with copy and select-all actions. When that menu closes, the view
 * returns to being plainly clickable. Normal taps reach the ClickCallBack only while nothing is
 * selected.
 */
package com.norvanex.modulebase.views;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Build;
import android.text.Selection;
import android.text.Spannable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import java.text.BreakIterator;

/**
 * TextView whose text can be selected and copied on demand: {@link #showSelectView()} selects the
 * word last touched and offers "Copy" and "Select all". A plain tap goes to the ClickCallBack.
 */
public class FreeCopyTextView extends AppCompatTextView {
    private ClickCallBack callBack;
    /**
     * In pixels, subtracted from the touch x before it is mapped to a character offset.
     */
    private int off;
    /**
     * Set only on ACTION_DOWN and read later by showSelectView, so it holds the start point of the
     * last gesture.
     */
    private float lastX, lastY;

    public FreeCopyTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // While text is selected, a tap only clears the selection and does not reach the
                // callback.
                if (callBack != null && !hasSelection()) {
                    callBack.onClick();
                }
            }
        });
    }

    public void setCallBack(ClickCallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Horizontal offset of the text from where touches are measured (e.g. an image drawn to its
     * left); subtracted when finding the touched character.
     */
    public void setOff(int off) {
        this.off = off;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            lastX = event.getX();
            lastY = event.getY();
        }
        // The event is still passed on, so clicks and long presses keep working.
        return super.onTouchEvent(event);
    }

    /**
     * Selects the word under the last touch (the whole text if there is none) and shows the copy
     * menu.
     */
    public void showSelectView() {
        // This must come first: it makes the text selectable and spannable, which the Selection
        // call and the casts below depend on.
        setTextIsSelectable(true);
        CharSequence text = getText();
        // getOffsetForPosition can return -1, for example when there is no layout yet, and that
        // case goes to the whole-text fallback below.
        int offset = Math.min(getOffsetForPosition(lastX - off, lastY), text.length());
        BreakIterator words = BreakIterator.getWordInstance();
        words.setText(text.toString());
        // preceding(offset + 1) gives the boundary at or before offset. In "hello world", offset 7
        // gives start 6 and end 11, which selects "world".
        int start = offset < 0 ? 0 : words.preceding(Math.min(offset + 1, text.length()));
        int end = offset < 0 ? BreakIterator.DONE : words.following(offset);
        // When no usable word span is found, the whole text is selected instead.
        if (start == BreakIterator.DONE || end == BreakIterator.DONE || start >= end) {
            start = 0;
            end = text.length();
        }
        Selection.setSelection((Spannable) getText(), start, end);
        ActionMode.Callback callback = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                menu.add(Menu.NONE, android.R.id.copy, 0, android.R.string.copy);
                menu.add(Menu.NONE, android.R.id.selectAll, 1, android.R.string.selectAll);
                return true;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                // Returning false tells the system the menu was not changed.
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                // Select all keeps the menu open so the user can copy afterwards.
                if (item.getItemId() == android.R.id.selectAll) {
                    Selection.selectAll((Spannable) getText());
                    return true;
                }
                // The selection can run backwards, so min and max order it. The clamp to 0 covers
                // a -1 returned when there is no selection.
                int from = Math.max(0, Math.min(getSelectionStart(), getSelectionEnd()));
                int to = Math.max(getSelectionStart(), getSelectionEnd());
                CharSequence selected = getText().subSequence(from, to);
                ClipboardManager clipboard =
                        (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip is created with a null label and holds only the selected characters.
                clipboard.setPrimaryClip(ClipData.newPlainText(null, selected));
                // Finishing the mode triggers onDestroyActionMode, which makes the text plain
                // again.
                mode.finish();
                return true;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
                // Back to a plain text view; setTextIsSelectable(false) also drops clickability.
                setTextIsSelectable(false);
                // Restored because the Javadoc above notes that setTextIsSelectable(false) also
                // drops clickability.
                setClickable(true);
                setLongClickable(true);
            }
        };
        // From API 23 onward the menu is a floating toolbar next to the text. Older versions show
        // the action-bar style mode.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            startActionMode(callback, ActionMode.TYPE_FLOATING);
        } else {
            startActionMode(callback);
        }
    }

    public interface ClickCallBack {
        void onClick();
    }
}
