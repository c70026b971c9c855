/*
 * Shows a full-screen overlay for one YouHuibean, added directly to the WindowManager, with the
 * bean's image, detail text, a copy button and an open button. The constructor inflates and wires
 * the views once through initView(). show() then adds rootView to the window and fades popupView
 * in, and dismiss() fades it out and removes rootView when that fade ends. The showing and
 * animating flags are shared by these paths, so a show() or dismiss() call made while a fade is
 * running is ignored. The static helpers draw a view into a bitmap and make a blurred copy of a
 * bitmap with RenderScript.
 */
package com.norvanex.moduleuser.ui.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulecomom.TaobaoJumper;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.YouHuibean;

public class YouHuiPopup {
    /**
     * Full-screen, centred, RGBA_8888 window parameters, built once in initView() and passed to
     * addView() on every show().
     */
    private WindowManager.LayoutParams layoutParams;
    private Activity activity;
    private ViewGroup rootView;
    /**
     * Set to true in show() and to false as soon as dismiss() starts its fade; the back-key
     * listener and isShowing() read it.
     */
    private boolean showing;
    private final int animDuration = 200;
    /**
     * Set when a fade starts and cleared in the animator's end callback. While it is true, show()
     * and dismiss() do nothing, so a tap during the 200 ms fade-in does not close the popup.
     */
    private boolean animating;
    private WindowManager windowManager;
    private int statusBarHeight;
    private ViewGroup popupView;
    private int bottomMargin;
    private YouHuibean bean;

    /**
     * The activity and bean must be stored before initView() runs, because initView() reads both
     * immediately; nothing appears until show() is called.
     */
    public YouHuiPopup(Activity context, YouHuibean appBean, int mStatusBarHeight) {
        this.activity = context;
        windowManager = (WindowManager) context.getSystemService(context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.statusBarHeight = mStatusBarHeight;
        this.bean = appBean;
        initView();
    }

    /**
     * Inflates R.layout.result_youhui without a parent, fills the image, detail and copy text from
     * bean, and attaches the click and key listeners. It runs once, from the constructor.
     */
    public void initView() {
        rootView = (ViewGroup) View.inflate(activity, R.layout.result_youhui, null);
        popupView = (ViewGroup) rootView.findViewById(R.id.linearLayout);
        ImageView goodsImg = rootView.findViewById(R.id.iv_goods);
        // Glide loads the image asynchronously, so the view can stay blank until the load
        // finishes.
        Glide.with(goodsImg.getContext()).load(bean.getImg()).into(goodsImg);
        rootView.findViewById(R.id.tv_close).setOnClickListener(v -> {
            dismiss();
        });

        TextView tv_detail = rootView.findViewById(R.id.tv_detail);
        tv_detail.setText(bean.getDetail());
        rootView.findViewById(R.id.tv_open).setOnClickListener(v -> {


            // Hands the bean's URL to TaobaoJumper with the activity; the popup stays shown.
            new TaobaoJumper().jumpTaobao(activity,bean.getUrl());
        });
        TextView tv_copy = rootView.findViewById(R.id.tv_copy);
        // The label shows the model with every space removed, but the copy handler below puts the
        // unmodified model plus a suffix string on the clipboard. For example, a model of "A B"
        // displays as "AB" and is copied as "A B" followed by the suffix.
        tv_copy.setText(bean.getModel().replaceAll(" ", ""));
        tv_copy.setOnClickListener(v -> {
            ToastUtils.showShortToastText(activity, activity.getResources().getString(R.string.HomeActivity_havecopy));
            ClipboardManager cm = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData mClipData = ClipData.newPlainText("label", bean.getModel() + activity.getResources().getString(R.string.HomeActivity_havecopyo));
            // 将ClipData内容放到系统剪贴板里。
            cm.setPrimaryClip(mClipData);
        });

        // The cast requires popupView's parent in the layout to be a ConstraintLayout; any other
        // parent type makes it throw ClassCastException.
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) popupView.getLayoutParams();
        lp.bottomMargin = bottomMargin;
        popupView.setLayoutParams(lp);

        // A new LayoutParams defaults to an application window type. MATCH_PARENT on both axes
        // lets rootView cover the screen, so it receives taps outside popupView.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;
        // Taps that no child view consumes reach rootView and close the popup.
        rootView.setOnClickListener(v -> {
            dismiss();
        });

        // Back closes the popup. The return value is read after dismiss() has run, so it reflects
        // the flag as dismiss() left it.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && showing) {
                    dismiss();
                }
                return showing;
            }
        });

    }

    /**
     * Adds rootView to the window and starts the 200 ms fade-in. Both flags are set before
     * addView(); if anything in the try block throws, the exception is printed and nothing on that
     * path clears the flags.
     */
    public void show() {

        Log.i("Log.i", "showPopupWindow: " + animating);
        // While a fade runs or the popup is already shown, show() adds nothing.
        if (!animating && !showing) {
            showing = true;
            animating = true;
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();

                activity.getWindow().setAttributes(lp);
                // MeasureSpec 0 is UNSPECIFIED, so popupView measures to the size of its content
                // before it is added.
                popupView.measure(0, 0);

                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(rootView, layoutParams);
                // animateFadeIn() clears animating when it ends, and only then does dismiss()
                // start to respond.
                animateFadeIn(popupView, 0, 1, animDuration, true);

                // Focus is requested so that rootView receives the key events handled by its
                // back-key listener.
                rootView.setFocusable(true);
                rootView.setFocusableInTouchMode(true);
                rootView.requestFocus();
                rootView.requestFocusFromTouch();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap of its measured size, so the view must be
     * measured first. A measured width or height of zero makes createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshot;
        screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        view.draw(canvas);
        return screenshot;
    }

    /**
     * Blurs the given bitmap with radius 24, sets the result as popupView's background, and fades
     * popupView in from alpha 0 without touching animating.
     */
    private void setBlurBackground(Bitmap blurBackground) {
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(blurBackground, blurBackground.getWidth(), blurBackground.getHeight(), false);
        Bitmap blurBitmap = blurBitmap(activity, scaledBitmap, 24);
        popupView.setAlpha(0);
        popupView.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
        animateAlpha(popupView, 0, 1, animDuration);
    }


    /**
     * Below API 17 the bitmap is returned unchanged. From API 17 it goes through
     * renderScriptBlur(), which returns a new bitmap and recycles the input.
     */
    public static Bitmap blurBitmap(Context context, Bitmap bitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return renderScriptBlur(context, bitmap, radius);
        }
        return bitmap;
    }

    /**
     * Runs ScriptIntrinsicBlur from bitmap into a new ARGB_8888 bitmap of the same size; U8_4
     * matches that format's four 8-bit channels. The intrinsic accepts radii above 0 and up to 25,
     * so the 24 passed by setBlurBackground() is in range.
     */
    public static Bitmap renderScriptBlur(Context context, Bitmap bitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap bitmap2 = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript renderScript = RenderScript.create(context);
            ScriptIntrinsicBlur blurScript = ScriptIntrinsicBlur.create(renderScript, Element.U8_4(renderScript));
            Allocation allIn = Allocation.createFromBitmap(renderScript, bitmap);
            Allocation allOut = Allocation.createFromBitmap(renderScript, bitmap2);
            blurScript.setRadius(radius);
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);
            allOut.copyTo(bitmap2);
            // Recycling frees the input's pixels, so the caller must not draw the bitmap it passed
            // in after this call.
            bitmap.recycle();
            // The context is destroyed only after copyTo() has moved the result into bitmap2.
            renderScript.destroy();
            return bitmap2;
        } else {
            return bitmap;
        }
    }


    /**
     * Starts a 100 ms fade-out unless a fade is already running. showing becomes false at once,
     * but rootView is removed only when the fade ends.
     */
    public void dismiss() {
        Log.i("Log.i", "dismissPopupWindow: " + animating);
        if (!animating) {
            animating = true;
            showing = false;
            animateFadeOut(popupView, 1, 0, 100, true);
        }
    }


    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }


    public ViewGroup getPopupView() {
        return popupView;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Ramps the view's alpha from begin to end over duration ms and leaves animating unchanged.
     */
    private void animateAlpha(final View view, int begin, int end, int duration) {
        ValueAnimator va = ValueAnimator.ofFloat(begin, end).setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mCurrentAnimatedValue = (float) animation.getAnimatedValue();
                view.setAlpha(mCurrentAnimatedValue);
            }
        });
        va.start();
    }

    /**
     * Uses the same alpha ramp as animateAlpha() and also clears animating in its end callback,
     * which lets the next dismiss() proceed.
     */
    private void animateFadeIn(final View view, float be, float en, int time, boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(be, en).setDuration(time);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mCurrentAnimatedValue = (float) animation.getAnimatedValue();
                view.setAlpha(mCurrentAnimatedValue);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        va.start();
    }


    /**
     * Fades the view, then removes rootView with removeViewImmediate() in the end callback. If
     * removal throws, for example because rootView was never added, the exception is printed and
     * animating is still cleared.
     */
    public void animateFadeOut(final View view, final float be, final float en, int time, boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(be, en).setDuration(time);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float mCurrentAnimatedValue = (float) animation.getAnimatedValue();
                view.setAlpha(mCurrentAnimatedValue);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                try {
                    windowManager.removeViewImmediate(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                animating = false;
            }
        });
        va.start();
    }

}
