/*
 * Builds a full-screen overlay, added straight to the WindowManager, where the user edits the text
 * of a home-screen widget over a blurred copy of a bitmap passed in by the caller. The constructor
 * inflates the layout and wires every control. Text size and colour are saved to SharedPrefs as
 * they change; the OK button pushes text, colour and size to every NewAppWidget instance through
 * RemoteViews. show() and dismiss() share the animating and showing flags, so an open or close
 * that starts while a fade is still running is ignored. The window view is removed only when the
 * fade-out animation ends.
 */
package com.norvanex.modulecommon.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RemoteViews;

import androidx.appcompat.widget.SwitchCompat;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulecommon.wedges.NewAppWidget;

import org.json.JSONObject;

/**
 * Callers call show() after construction; building the views does not attach anything to the
 * window.
 */
public class WidgetIconPopup {
    private Activity activity;
    private Bitmap backgroundBitmap;
    private ViewGroup rootView;
    private ViewGroup contentView;
    private EditText urlInput;
    /**
     * Fade-in length in milliseconds; the fade-out uses half of it.
     */
    private final int animDuration = 200;
    /**
     * Set when a fade starts and cleared only in an animation end listener; while it is true,
     * show() and dismiss() do nothing beyond logging.
     */
    private boolean animating;
    /**
     * Cleared at the start of dismiss(), before the fade-out, and read by the key listener to
     * decide whether key events are consumed.
     */
    private boolean showing;
    private WindowManager windowManager;
    /**
     * Full-screen, centred window parameters, built once in setupViews() and reused by every
     * show().
     */
    private WindowManager.LayoutParams popupParams;
    private int bottomMargin;
    String initialText;
    private int statusBarHeight;

    /**
     * Any bitmap passed here is blurred during setupViews(), and the blur recycles the copy it is
     * given.
     */
    public WidgetIconPopup(Activity activity, Bitmap bitmap, int mStatusBarHeight, String initialText) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.initialText = initialText;
        backgroundBitmap = bitmap;
        this.statusBarHeight = mStatusBarHeight;
        setupViews();
    }

    /**
     * Fills the input from a JSON reply only when the reply is non-empty and contains the word
     * hitokoto. A reply that fails to parse, or has no such key, is printed and leaves the text
     * unchanged.
     */
    private void fetchHitokoto() {
        SearchEngine.getInstance().fetchHitokoto(new SearchEngine.StringCallback() {
            @Override
            public void onStringResult(String application) {
                if (!TextUtils.isEmpty(application) && application.contains("hitokoto")) {
                    JSONObject json = null;
                    try {
                        json = new JSONObject(application);
                        String sWidgetText = json.getString("hitokoto");
                        // The new text is posted to the UI thread, so the EditText is changed
                        // there whatever thread delivers the callback.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                urlInput.setText(sWidgetText);
                            }
                        });

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }


    /**
     * Runs once from the constructor, and the order matters: contentView must exist before the
     * blurred background is set, and rootView must be inflated before any findViewById call.
     */
    public void setupViews() {
        // 创建自定义的对话框布局
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_widget_icon, null);
        contentView = rootView.findViewById(R.id.linearLayout);

        // 设置模糊背景
        setBlurredBackground(backgroundBitmap);


        // 刷新一句话
        rootView.findViewById(R.id.tv_refresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fetchHitokoto();
            }
        });

        urlInput = rootView.findViewById(R.id.et_url);
        if (!TextUtils.isEmpty(initialText)) {
            urlInput.setText(initialText);
        }

        // The auto-update switch starts on when no value has been saved, and each toggle is
        // written straight back under the same key.
        boolean read = SharedPrefs.getBoolean(AppConstants.WIDGET_UPDATE, true);
        SwitchCompat sc_update = rootView.findViewById(R.id.sc_update);
        sc_update.setChecked(read);
        sc_update.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.putBoolean(AppConstants.WIDGET_UPDATE, isChecked);

            }
        });
        // Font size is stored in sp under WEDGETSIZE, defaulting to 24. The same key sizes the
        // widget text when OK is pressed.
        urlInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPrefs.getInt("WEDGETSIZE", 24));

        // 设置按钮点击事件
        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭对话框
                dismiss();
            }
        });

        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty input does not update the widget. It focuses the field, opens the soft
                // keyboard and keeps the popup open.
                final String s1 = urlInput.getText().toString();
                if (TextUtils.isEmpty(s1)) {
                    urlInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(urlInput, 0);
                    return;
                }
                // Tapping the widget text will open VipActivity, which needs a new task because
                // the widget host starts it from outside any task of this app.
                Intent searchIntent = new Intent(activity, VipActivity.class);
                searchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // The text is appended straight onto the marker with no separator. For example,
                // the text abc gives from_appwidget_search_inputabc.
                searchIntent.putExtra("from", "from_appwidget_search_input" + urlInput.getText().toString());
                // Request code 0 plus FLAG_UPDATE_CURRENT reuses one PendingIntent, so each OK
                // replaces the extra stored by the one before.
                PendingIntent pi = PendingIntent.getActivity(activity, 0,
                        searchIntent, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

                RemoteViews views = new RemoteViews(activity.getPackageName(),
                        R.layout.new_app_widget);
                // Get the layout for the App Widget and attach an on-click listener
                // to the text
                views.setOnClickPendingIntent(R.id.appwidget_text, pi);
                views.setTextViewText(R.id.appwidget_text, urlInput.getText().toString());
                views.setTextColor(R.id.appwidget_text, urlInput.getCurrentTextColor());
                views.setTextViewTextSize(R.id.appwidget_text, TypedValue.COMPLEX_UNIT_SP, SharedPrefs.getInt("WEDGETSIZE", 24));
                // Instruct the widget manager to update the widget
                ComponentName name = new ComponentName(activity, NewAppWidget.class);

                // The text is saved so later widget updates can read it; colour and size were
                // already saved when they changed.
                SharedPrefs.putString(AppConstants.WIDGET_TEXT, urlInput.getText().toString());
                AppWidgetManager appWidgetManager = AppWidgetManager
                        .getInstance(activity);
                // Updating by ComponentName applies the same RemoteViews to every placed instance
                // of this widget provider.
                appWidgetManager.updateAppWidget(name, views);
                dismiss();
            }
        });

        rootView.findViewById(R.id.tv_textsize_add).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the stored size, shows it plus one, then saves that value. From the
                // default, 24 becomes 25 sp on screen and in prefs.
                urlInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPrefs.getInt("WEDGETSIZE", 24) + 1);
                SharedPrefs.putInt("WEDGETSIZE", SharedPrefs.getInt("WEDGETSIZE", 24) + 1);
            }
        });
        rootView.findViewById(R.id.tv_textsize_reduce).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the increase button: 24 becomes 23 sp, shown and then saved.
                urlInput.setTextSize(TypedValue.COMPLEX_UNIT_SP, SharedPrefs.getInt("WEDGETSIZE", 24) - 1);
                SharedPrefs.putInt("WEDGETSIZE", SharedPrefs.getInt("WEDGETSIZE", 24) - 1);
            }
        });

// 获取contentView的布局参数
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
// 设置底部边距
        lp.bottomMargin = bottomMargin;
// 应用新的布局参数到contentView
        contentView.setLayoutParams(lp);


        // MATCH_PARENT on both axes makes the overlay cover the whole window, so a tap anywhere
        // outside the content reaches rootView's click listener.
        popupParams = new WindowManager.LayoutParams();
        popupParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        popupParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        popupParams.format = PixelFormat.RGBA_8888;
        popupParams.gravity = Gravity.CENTER;
        // A tap on the dimmed area around the content closes the popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Only receives keys while rootView holds focus, which show() requests after adding it to
        // the window.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Back fires for both key down and key up. The second dismiss() finds animating
                // already set and does nothing.
                if (keyCode == KeyEvent.KEYCODE_BACK && showing) {
                    dismiss();
                }
                // While shown every key is consumed. After dismiss() clears showing, keys pass
                // through again.
                return showing;
            }
        });
        setupColorButtons();
    }


    /**
     * Each swatch goes through applyTextColor, so the input preview and the saved colour always
     * change together.
     */
    private void setupColorButtons() {
        rootView.findViewById(R.id.v_red).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.holo_red_dark);
            }
        });

        rootView.findViewById(R.id.v_green).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.holo_green_dark);
            }
        });

        rootView.findViewById(R.id.v_bule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.holo_blue_dark);
            }
        });

        rootView.findViewById(R.id.v_gray).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.gray);
            }
        });

        rootView.findViewById(R.id.v_black).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.black);
            }
        });
        rootView.findViewById(R.id.v_violet).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.holo_purple_dark);
            }
        });


        rootView.findViewById(R.id.v_yellow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.myyellow);
            }
        });

        rootView.findViewById(R.id.v_trans).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                applyTextColor(R.color.white);
            }
        });
    }


    /**
     * The resource is resolved to an ARGB int before saving, so prefs hold the colour value
     * itself, not the resource id.
     */
    private void applyTextColor(int colorId) {
        int color = activity.getResources().getColor(colorId);
        urlInput.setTextColor(color);
        // The colour key is WIDGET_TEXT with color appended, next to the text saved under
        // WIDGET_TEXT.
        SharedPrefs.putInt(AppConstants.WIDGET_TEXT + "color", color);
    }

    /**
     * showing is set even when a fade is already running, but the window view is added only when
     * no animation is in progress.
     */
    public void show() {
        showing = true;
        Log.i("Log.i", "showPopupWindow: " + animating);
        if (!animating) {
            animating = true;

            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                activity.getWindow().setAttributes(lp);

                // Measuring with unspecified specs gives contentView a measured size before it is
                // attached.
                contentView.measure(0, 0);
                // 将根布局添加到窗口管理器
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // addView throws if rootView is already attached, and the catch block below
                // absorbs that.
                windowManager.addView(rootView, popupParams);
                fadeInView(contentView, 0, 1, animDuration, true);

                // Focus is needed so rootView's key listener receives the Back key.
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
     * Uses the measured size, so the view must be measured first; Bitmap.createBitmap throws when
     * the width or height is zero.
     */
    public static Bitmap captureView(View view) {
        // 创建一个Bitmap并将视图绘制到该Bitmap上
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Also fades contentView from transparent to opaque once, during construction, before the
     * popup is shown.
     */
    private void setBlurredBackground(Bitmap bitmap) {
        // 创建一个新的可伸缩的Bitmap，作为图标的Bitmap
        Bitmap blurredBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);

        // 对可伸缩的Bitmap进行模糊处理
        blurredBitmap = blurBitmap(activity, blurredBitmap, 24);

        // 设置对话框的背景图
        contentView.setAlpha(0);
        contentView.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));
        animateAlpha(contentView, 0, 1, animDuration);
    }

    /**
     * Below API 17 the bitmap comes back unblurred and unrecycled; from API 17 the blur returns a
     * new bitmap and recycles src.
     */
    public static Bitmap blurBitmap(Context context, Bitmap src, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return renderScriptBlur(context, src, radius);
        }
        return src;
    }


    /**
     * The blurred image goes into a new ARGB_8888 bitmap of the same size as src.
     */
    public static Bitmap renderScriptBlur(Context context, Bitmap src, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap result = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(context);
            // U8_4 means four 8-bit channels per pixel, the layout of an ARGB_8888 bitmap.
            ScriptIntrinsicBlur blur = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            Allocation input = Allocation.createFromBitmap(rs, src); // 基于原图bitmap创建allocation
            Allocation output = Allocation.createFromBitmap(rs, result); // 基于目标bitmap创建allocation

            // ScriptIntrinsicBlur accepts radii above 0 up to 25, so the radius of 24 used above
            // is near the strongest blur.
            blur.setRadius(radius); // 这里的radius是float类型，但是值为int
            blur.setInput(input); // 把原图allocation作为输入传递给renderScript
            blur.forEach(output); // 把目标allocation作为脚本运行对象传递给renderScript

            output.copyTo(result); // 把运行结果存到目标bitmap中

            // After this call src is unusable, so callers must keep only the returned bitmap.
            src.recycle(); // 回收原图bitmap
            rs.destroy(); // 销毁RenderScript对象

            return result;
        }
        return src;
    }

    /**
     * showing is cleared at once, but the view stays in the window until the fade-out ends.
     */
    public void dismiss() {
        Log.i("Log.i", "dismissPopupWindow: " + animating);
        if (!animating) {
            animating = true;
            showing = false;
            // Fades out in half the fade-in time: 200 / 2 = 100 ms.
            fadeOutAndRemove(contentView, 1, 0, animDuration/2, true);

        }
    }

    public WindowManager.LayoutParams getPopupParams() {
        return popupParams;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * Plain alpha tween with no end listener, so it does not touch the animating flag.
     */
    private void animateAlpha(View view, int fromAlpha, int toAlpha, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                float alpha = (float) animator.getAnimatedValue();
                view.setAlpha(alpha);
            }
        });
        animator.start();
    }

    //动画咯
    private void fadeInView(View view, float fromAlpha, float toAlpha, int duration, boolean resetView) {
        // Same tween as animateAlpha, but its end listener releases the animating lock that show()
        // took.
        ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the flag here lets a later dismiss() start.
                animating = false;
            }
        });
        animator.start();
    }


    /**
     * Removing the view is deferred to the end of the animation so the fade stays visible until it
     * finishes.
     */
    public void fadeOutAndRemove(View view, float fromAlpha, float toAlpha, int duration, boolean resetView) {
        ValueAnimator animator = ValueAnimator.ofFloat(fromAlpha, toAlpha);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 动画结束后，移除根布局
                try {
                    // removeViewImmediate detaches at once; an exception, for example when the
                    // view is not attached, is printed and does not stop the flag from being
                    // reset.
                    windowManager.removeViewImmediate(rootView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Reset after removal so a new show() can add the view again.
                animating = false;
            }
        });
        animator.start();
    }

}
