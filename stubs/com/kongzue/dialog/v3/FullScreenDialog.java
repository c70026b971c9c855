package com.kongzue.dialog.v3;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.util.BaseDialog;

/**
 * Stand-in for the DialogV3 library's full-screen dialog: a window filling the screen with the
 * given layout, a title and optional ok/cancel buttons. OnBindView gets the inflated layout when
 * the dialog is shown.
 */
public class FullScreenDialog extends BaseDialog<FullScreenDialog> {
    private int layoutId;
    private OnBindView onBindView;

    public interface OnBindView {
        void onBind(FullScreenDialog dialog, View rootView);
    }

    private FullScreenDialog(AppCompatActivity activity) {
        super(activity);
    }

    public static FullScreenDialog build(AppCompatActivity activity) {
        return new FullScreenDialog(activity);
    }

    public static FullScreenDialog show(AppCompatActivity activity, int layoutId, OnBindView onBindView) {
        return build(activity).setCustomView(layoutId, onBindView).showLater();
    }

    public FullScreenDialog setCustomView(int layoutId, OnBindView onBindView) {
        this.layoutId = layoutId;
        this.onBindView = onBindView;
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
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    }
}
