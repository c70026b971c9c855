package com.kongzue.dialog.v3;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the DialogV3 library's bottom dialog: the given layout in a window along the
 * bottom edge. OnBindView gets the inflated layout when the dialog is shown.
 */
public class BottomDialog extends BaseDialog<BottomDialog> {
    private final int layoutId;
    private final OnBindView onBindView;
    private Integer backgroundColor;

    public interface OnBindView {
        void onBind(BottomDialog dialog, View v);
    }

    private BottomDialog(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        super(activity);
        this.layoutId = layoutId;
        this.onBindView = onBindView;
    }

    public static BottomDialog show(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        return new BottomDialog(activity, layoutId, onBindView).showLater();
    }

    /** Colour of the window behind the layout (e.g. transparent when the layout draws its own). */
    public BottomDialog setBackgroundColor(int color) {
        backgroundColor = color;
        if (dialog != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(color));
        }
        return this;
    }

    @Override
    protected View createContent() {
        View view = LayoutInflater.from(context).inflate(layoutId, null);
        onBindView.onBind(this, view);
        return view;
    }

    @Override
    protected void onShown(Window window) {
        toBottom(window);
        if (backgroundColor != null) {
            window.setBackgroundDrawable(new ColorDrawable(backgroundColor));
        }
    }
}
