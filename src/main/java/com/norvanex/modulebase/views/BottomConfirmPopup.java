/*
 * Shows a confirmation sheet at the bottom of an Activity window, with a title, a message and two
 * text buttons. The constructor inflates the layout and wires each button to run the caller's
 * listener and then dismiss(). It also configures the PopupWindow, and show() must be called
 * afterwards to put it on screen. show() calls DisplayUtils.animateBackgroundAlpha with 1.0 then
 * 0.6, and closing calls it with the reverse pair, 0.6 then 1.0.
 */
package com.norvanex.modulebase.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.file.DisplayUtils;

public class BottomConfirmPopup {

    /**
     * Anchor for showAtLocation; when it is null, show() anchors to the Activity's decor view
     * instead.
     */
    private final View parent;
    private Context context;
    private LayoutInflater inflater;
    private View dialogView;
    private PopupWindow popupWindow;


    /**
     * 底部的弹窗
     *
     * @param msg    信息
     * @param title  标题
     * @param ok     确认按钮文字
     * @param cancel 取消按钮文字
     */
    @SuppressLint("ParserError")
    public BottomConfirmPopup(final Context context, View parent, final String msg, String title,
                              final String ok, final String cancel, View.OnClickListener okbt,
                              View.OnClickListener cancelbt) {
        this.context = context;
        this.parent = parent;
        // The context is cast to Activity here, in show() and in every alpha call, so only an
        // Activity context works. Both button listeners are invoked without a null check, so each
        // must be non-null.
        inflater = ((Activity) context).getLayoutInflater();
        dialogView = inflater.inflate(R.layout.alertdialog_custom, null);
        TextView tv_title = (TextView) dialogView.findViewById(R.id.tv_title);
        tv_title.setText(title);
        TextView tv_msg = (TextView) dialogView.findViewById(R.id.tv_msg);
        tv_msg.setText(msg);
        TextView tv_dismiss = (TextView) dialogView.findViewById(R.id.tv_dismiss);
        tv_dismiss.setText(cancel);
        tv_dismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelbt.onClick(v);
                dismiss();
            }
        });
        TextView tv_ok = (TextView) dialogView.findViewById(R.id.tv_ok);
        tv_ok.setText(ok);
        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                okbt.onClick(v);
                dismiss();
            }
        });

        popupWindow = new PopupWindow(dialogView,
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // A non-null background, together with setOutsideTouchable, lets the popup close on an
        // outside touch or the back key on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());

        int deviceHeightPixels = DisplayUtils.getScreenHeight((Activity) context);
        System.out.println("deviceWidthPixels=======" + deviceHeightPixels);
        //进入退出的动画
        popupWindow.setAnimationStyle(R.style.BottomPopupWindow);
        // Closes that bypass dismiss(), such as an outside touch or the menu-key branch below,
        // still reach this listener, so the alpha is restored on those paths too.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                DisplayUtils.animateBackgroundAlpha((Activity) context, 0.6f, 1.0f);
            }
        });
        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        // Focusable so the popup window receives key events, which the key listener on the content
        // view depends on.
        popupWindow.setFocusable(true);
        popupWindow.update();

        dialogView.setFocusableInTouchMode(true);
        dialogView.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // Only the menu key is consumed here; returning false leaves every other key to
                // the normal handling.
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    popupWindow.dismiss();
                    return true;
                }
                return false;
            }
        });
    }


    public void dismiss() {
        DisplayUtils.animateBackgroundAlpha((Activity) context, 0.6f, 1.0f);
        popupWindow.dismiss();
    }


    public void show() {
        DisplayUtils.animateBackgroundAlpha((Activity) context, 1.0f, 0.6f);
        //设置菜单显示的位置
        if (parent == null) {
            popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(),
                    Gravity.BOTTOM, 0, 0);
        } else {
            popupWindow.showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        }

    }


    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }


}
