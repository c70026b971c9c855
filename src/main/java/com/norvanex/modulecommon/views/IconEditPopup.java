/*
 * Shows a full-screen overlay, added straight to the WindowManager, where the user edits a
 * launcher icon's URL, title, one-letter text or picture and colours. It then creates a
 * home-screen shortcut from a snapshot of the preview. The constructor stores its inputs and calls
 * setupViews, which inflates the layout, wires the listeners and fills the fields from the bean.
 * show then attaches the overlay and fades it in, and dismiss fades it out and detaches it. The
 * shared animating flag makes show and dismiss ignore calls until the running fade ends, and
 * selectTarget records which view applyColor recolours.
 */
package com.norvanex.modulecommon.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.shortcut.LauncherShortcutHelper;

public class IconEditPopup {
    private ViewGroup rootView;
    private ViewGroup contentView;
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Set true by show even when show skips because a fade is running, and set false by dismiss;
     * the back-key listener returns it as its consumed result.
     */
    private boolean visible;
    /**
     * Set by show and dismiss before they animate, and cleared only in the end callback of fadeIn
     * or fadeOutAndRemove; while it is true, both show and dismiss do nothing.
     */
    private boolean animating;
    /**
     * Fade-in length in milliseconds; dismiss uses half of it, so 200 gives a 100 ms fade-out.
     */
    private final int animDuration = 200;
    private int bottomMargin;
    private EditText urlInput;
    private RelativeLayout previewLayout;
    private ImageView picView;
    private EditText textInput;
    private EditText titleInput;
    boolean modified = false;
    LauncherIconBean launcherIcon;
    private Bitmap backgroundBitmap;
    private Activity activity;
    private MiniProgramEvent miniEvent;

    public IconEditPopup(Activity activity, LauncherIconBean launcherShortcutBean, MiniProgramEvent miniEvent, Bitmap backgroundBitmap, int statusBarHeight) {
        this.miniEvent = miniEvent;
        this.launcherIcon = launcherShortcutBean;
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        bottomMargin = bottomMargin;
        this.backgroundBitmap = backgroundBitmap;
        // Must be stored before setupViews runs, because setupViews reads it when it sizes the
        // window.
        this.statusBarHeight = statusBarHeight;
        setupViews(launcherShortcutBean);
    }

    private View colorView;
    /**
     * The colour the picker opens with. selectTarget loads it from the bean for the chosen target,
     * or leaves it at 0, which is fully transparent, when there is no bean.
     */
    private int selectedColor;

    /**
     * 0背景1simple2title
     */
    private int editTarget = -1;

    private int statusBarHeight;

    public void setupViews(LauncherIconBean launcherShortcutBean) {
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_vip_icon, null);
        contentView = rootView.findViewById(R.id.linearLayout);
        // Runs after contentView is found because it sets contentView's background and alpha. It
        // starts a 200 ms fade before the window is attached.
        showBlurredBackground(backgroundBitmap);
        urlInput = rootView.findViewById(R.id.et_url);
        final ConstraintLayout cl_left = rootView.findViewById(R.id.cl_left);
        cl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTarget(0);
                ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecebg);
            }
        });
        previewLayout = rootView.findViewById(R.id.rl_view);
        previewLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTarget(0);
                ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecebg);
            }
        });
        picView = rootView.findViewById(R.id.civ_img);
        picView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts an image picker with request code 2417; this class puts an image into
                // picView through setBackgroundImage.
                FileUtils.openImagePicker(activity, 2417);
            }
        });
        textInput = rootView.findViewById(R.id.tv_simple);
        textInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectTarget(1);
                    ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecetxt);
                }
            }
        });
        titleInput = rootView.findViewById(R.id.item_title);
        titleInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectTarget(2);
                    ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecetxt);
                }
            }
        });
        titleInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                try {
                    // Copies the first character of the title into the one-letter field on every
                    // edit; for example, the title "Maps" gives "M". Clearing the title makes
                    // substring throw, the exception is swallowed, and the field keeps its last
                    // letter.
                    textInput.setText(titleInput.getText().toString().substring(0, 1));
                } catch (Exception e) {

                }
            }
        });
        // Starts in text mode; the bean branch below may switch the overlay to picture mode.
        picView.setVisibility(View.INVISIBLE);
        textInput.setVisibility(View.VISIBLE);
        ((RadioButton) rootView.findViewById(R.id.rb_txt)).setChecked(true);

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        colorView = rootView.findViewById(R.id.v_color);
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogListener ColorPickerDialogListener = new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {
                        // Only results from the dialog built below, which has id 1, are applied.
                        if (dialogId == 1) {
                            colorView.setBackgroundColor(color);
                            applyColor(color);
                        }
                    }

                    @Override
                    public void onDialogDismissed(int dialogId) {

                    }
                };
                // Opens on the colour of the current target, with an alpha slider so translucent
                // colours can be picked.
                ColorPickerDialog dialog = ColorPickerDialog.newBuilder()
                        .setColor(selectedColor)
                        .setDialogTitle(R.string.editcolor)
                        .setDialogType(0)
                        .setShowAlphaSlider(true)
                        .setDialogId(1)
                        .setAllowPresets(false)
                        .create();
                dialog.setColorPickerDialogListener(ColorPickerDialogListener);
                dialog.show(activity.getFragmentManager(), "color-picker-dialog");
            }
        });
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // URL and title are both required. An empty one gets focus and the soft keyboard,
                // and nothing is saved.
                String url = urlInput.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    urlInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(urlInput, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
                String title = titleInput.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    titleInput.requestFocus();
                    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(titleInput, InputMethodManager.SHOW_IMPLICIT);
                    return;
                }
                // The snapshot of the preview, with its background and its letter or picture,
                // becomes the shortcut icon.
                Bitmap bitmap = drawViewToBitmap(rootView.findViewById(R.id.rl_view));
                // A bean whose id is -1 also gets the entered URL, and its shortcut carries the
                // mini-program event. Any other bean, or no bean, gets a plain shortcut; both
                // paths target the same activity name.
                if (launcherShortcutBean != null && launcherShortcutBean.getId() == -1) {
                    launcherShortcutBean.setUrl(url);
                    LauncherShortcutHelper.addShortcutWithEvent(activity, title, bitmap, url, miniEvent, "cn.vellanex.MainActivity");
                    dismiss();
                } else {
                    LauncherShortcutHelper.addShortcut(activity, title, bitmap, url, "cn.vellanex.MainActivity");
                    dismiss();
                }

            }
        });
        RadioGroup rg_mode = rootView.findViewById(R.id.rg_mode);
        rg_mode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Switching modes here uses GONE, while the initial setup uses INVISIBLE, which
                // keeps the hidden view's space in the layout.
                if (checkedId == R.id.rb_pic) {
                    picView.setVisibility(View.VISIBLE);
                    textInput.setVisibility(View.GONE);
                } else {
                    picView.setVisibility(View.GONE);
                    textInput.setVisibility(View.VISIBLE);
                }
            }
        });


        // Any exception here, such as a bean without a title object, is logged and leaves the form
        // partly filled.
        try {
            if (launcherIcon != null) {
                urlInput.setText(launcherIcon.getUrl());
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(launcherShortcutBean.getTitle().getColorbg());
                gd.setCornerRadius(8);
                previewLayout.setBackground(gd);
                // When no image is stored, the favicon address for the bean's URL is written into
                // the bean and loaded instead.
                if (TextUtils.isEmpty(launcherShortcutBean.getTitle().getImg())) {
                    launcherShortcutBean.getTitle().setImg(UrlUtils.getFaviconUrl(launcherShortcutBean.getUrl()));
                }
                RequestOptions options = new RequestOptions()
                        .placeholder(R.mipmap.pic_add)
                        .error(R.mipmap.pic_add);
                // Glide shows pic_add while the image loads and also when loading fails.
                Glide.with(picView.getContext()).load(launcherShortcutBean.getTitle().getImg()).apply(options).into(picView);
                textInput.setTextColor(launcherShortcutBean.getTitle().getColorstitle());
                titleInput.setText(launcherShortcutBean.getTitle().getTitle());
                textInput.setText(launcherShortcutBean.getTitle().getStitle());
                titleInput.setTextColor(launcherShortcutBean.getTitle().getColortitle());
                if (launcherShortcutBean.getTitle().getMode() == 0) {
                    picView.setVisibility(View.INVISIBLE);
                    textInput.setVisibility(View.VISIBLE);
                    ((RadioButton) rootView.findViewById(R.id.rb_txt)).setChecked(true);

                } else {
                    picView.setVisibility(View.VISIBLE);
                    textInput.setVisibility(View.INVISIBLE);
                    ((RadioButton) rootView.findViewById(R.id.rb_pic)).setChecked(true);

                }
            } else {
                // With no bean, only the preview background is set, to the yellow colour resource.
                GradientDrawable gd = new GradientDrawable();
                gd.setColor(activity.getResources().getColor(R.color.myyellow));
                gd.setCornerRadius(8);
                previewLayout.setBackground(gd);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        layoutParams.bottomMargin = bottomMargin;
        contentView.setLayoutParams(layoutParams);
        this.layoutParams = new WindowManager.LayoutParams();
        this.layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The window height excludes the status bar; for example, a screen height of 2400 with a
        // status bar of 80 gives 2320.
        this.layoutParams.height = DisplayUtils.getScreenHeight(activity) - statusBarHeight;
        this.layoutParams.format = PixelFormat.RGBA_8888;
        this.layoutParams.gravity = Gravity.CENTER;
        // A tap that no child consumes reaches the root and dismisses the overlay.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The back key dismisses the overlay while it is visible. The event is consumed only if
        // the overlay is still marked visible afterwards, for example when dismiss was ignored
        // because the fade-in is still running.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    if (visible)
                        dismiss();
                }
                return visible;
            }
        });
    }

    /**
     * Rebuilds the view's drawing cache so that it reflects the current contents, then builds the
     * result from the cache before the cache is released. Only the cache setup is inside the try.
     */
    private Bitmap drawViewToBitmap(View tv) {
        try {
            tv.destroyDrawingCache();
            tv.setDrawingCacheEnabled(false);
            tv.setDrawingCacheEnabled(true);// 开启cache.
            tv.buildDrawingCache();// 创建cache.
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap bitmap = Bitmap.createBitmap(tv.getDrawingCache());
        tv.destroyDrawingCache();
        return bitmap;
    }

    /**
     * Records the colour target, seeds selectedColor from the bean and shows that colour in the
     * swatch. Targets 0 and 1 also clear focus from the letter field.
     */
    private void selectTarget(int d) {
        editTarget = d;
        selectedColor = 0;
        if (d == 0) {
            textInput.clearFocus();
            if (launcherIcon != null) {
                selectedColor = launcherIcon.getTitle().getColorbg();
            }
        } else if (d == 1) {
            textInput.clearFocus();
            if (launcherIcon != null) {
                selectedColor = launcherIcon.getTitle().getColorstitle();
            }
        } else if (d == 2) {
            if (launcherIcon != null) {
                selectedColor = launcherIcon.getTitle().getColortitle();
            }
        }
        colorView.setBackgroundColor(selectedColor);
    }

    /**
     * Applies a picked colour to the view chosen by selectTarget. Before any selection, editTarget
     * is still -1, so the only result is a toast asking the user to choose a view; the colour is
     * not written to the bean here.
     */
    private void applyColor(int color) {
        if (editTarget == 0) {
            // 动态更改颜色
            GradientDrawable gd = new GradientDrawable();
            gd.setColor(color);
            gd.setCornerRadius(8);
            previewLayout.setBackground(gd);
        } else if (editTarget == 1) {
            textInput.setTextColor(color);
        } else if (editTarget == 2) {
            titleInput.setTextColor(color);
        } else {
            ToastUtils.showShortMessage("请先选择要编辑的视图");
        }
    }

    public void show() {
        // Set before the guard, so a show call during a running fade marks the overlay visible
        // without adding the view again.
        visible = true;
        Log.i("Log.i", "showPopupWindow: " + animating);
        if (animating == false) {
            animating = true;
            try {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                activity.getWindow().setAttributes(params);
                // Measures with both specs set to 0, which is UNSPECIFIED, before the view is
                // attached.
                contentView.measure(0, 0);
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                // Adding a rootView that is already attached throws; the catch only logs it.
                windowManager.addView(rootView, layoutParams);
                fadeIn(contentView, 0, 1, animDuration, true);
                // rootView needs focus for its key listener to receive the back key.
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
     * Draws the view at its measured size into a new ARGB_8888 bitmap. The view must already be
     * measured, because a zero width or height makes createBitmap throw.
     */
    public static Bitmap captureView(View view) {
        // 获取视图截图
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    // 显示模糊后的背景图
    private void showBlurredBackground(Bitmap bitmap) {
        // 模糊处理
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
        // Scaling to the bitmap's own size keeps its dimensions. A radius of 24 is inside the
        // range of above 0 up to 25 that ScriptIntrinsicBlur accepts.
        Bitmap blurredBitmap = blurBitmap(activity, scaledBitmap, 24);
        // 先设为完全透明
        contentView.setAlpha(0);

        contentView.setBackgroundDrawable(new BitmapDrawable(blurredBitmap));

        // 添加渐变效果，使背景逐渐显现
        animateAlpha(contentView, 0, 1, 200);
    }

    /**
     * On API 17 and above the result is a new blurred bitmap and the source is recycled; below
     * that, the source itself is returned unchanged.
     */
    public static Bitmap blurBitmap(Context context, Bitmap sourceBitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // 如果API级别>=17，使用RenderScript实现高斯模糊
            return blurWithRenderScript(context, sourceBitmap, radius);
        } else {
            // 否则，返回原始图像
            return sourceBitmap;
        }
    }

    /**
     * Runs the intrinsic Gaussian blur from an allocation over sourceBitmap into one backed by a
     * new bitmap of the same size, then copies the output back. It then recycles the source and
     * destroys the RenderScript context, so callers must not use sourceBitmap afterwards.
     */
    public static Bitmap blurWithRenderScript(Context context, Bitmap sourceBitmap, int radius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap resultBitmap = Bitmap.createBitmap(sourceBitmap.getWidth(), sourceBitmap.getHeight(), Bitmap.Config.ARGB_8888);
            android.renderscript.RenderScript rs = android.renderscript.RenderScript.create(context);
            android.renderscript.ScriptIntrinsicBlur blurScript = android.renderscript.ScriptIntrinsicBlur.create(rs, android.renderscript.Element.U8_4(rs));
            android.renderscript.Allocation allIn = android.renderscript.Allocation.createFromBitmap(rs, sourceBitmap);
            android.renderscript.Allocation allOut = android.renderscript.Allocation.createFromBitmap(rs, resultBitmap);

            blurScript.setRadius(radius);
            blurScript.setInput(allIn);
            blurScript.forEach(allOut);

            allOut.copyTo(resultBitmap);
            sourceBitmap.recycle();
            rs.destroy();
            return resultBitmap;
        } else {
            // API级别不支持，返回原始图像
            return sourceBitmap;
        }
    }


    public void dismiss() {
        Log.i("Log.i", "dismissPopupWindow: " + animating);
        // Ignored while a fade is running, so a dismiss during the fade-in leaves the overlay
        // shown and visible still true.
        if (animating == false) {
            animating = true;
            visible = false;
            fadeOutAndRemove(contentView, 1, 0, animDuration / 2, true);
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public ViewGroup getContentView() {
        return contentView;
    }

    public boolean isVisible() {
        return visible;
    }

    /**
     * Fades alpha without touching animating; showBlurredBackground uses it for the background
     * fade during setup.
     */
    private void animateAlpha(View view, int start, int end, int duration) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                view.setAlpha(alpha);

            }
        });
        animator.start();
    }

    /**
     * Works like animateAlpha, but clears animating when the fade ends, which lets show and
     * dismiss run again.
     */
    private void fadeIn(View view, float start, float end, int duration, boolean isWhile) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                view.setAlpha(alpha);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                animating = false;
            }
        });
        animator.start();
    }

    /**
     * Fades the view out, then detaches rootView synchronously. A removal failure, for example
     * when show never managed to add the view, is logged, and animating is still cleared.
     */
    public void fadeOutAndRemove(View view, float start, float end, int duration, boolean isWhile) {
        ValueAnimator animator = ValueAnimator.ofFloat(start, end).setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float alpha = (float) animation.getAnimatedValue();
                view.setAlpha(alpha);

            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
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
        animator.start();
    }

    /**
     * Loads a bitmap, such as a picked image, into the picture view; a null bitmap is ignored.
     */
    public void setBackgroundImage(Bitmap myBitmap) {
        if (myBitmap != null) {
            RequestOptions options = new RequestOptions()
                    .placeholder(R.mipmap.pic_add)
                    .error(R.mipmap.pic_add);
            Glide.with(picView.getContext()).load(myBitmap).apply(options).into(picView);
            // Transparent, so the picked image is no longer drawn over the coloured
            // rounded background.
            previewLayout.setBackgroundColor(Color.TRANSPARENT);
        }
    }
}
