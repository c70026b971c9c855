/*
 * Shows a full-height WindowManager overlay for editing one launcher icon: its title, short title,
 * URL, image, and the colours of its background and two titles. The constructor registers with
 * EventBus and builds the views over a blurred copy of the given screenshot. showPopup attaches
 * the root view and fades the inner panel in; dismissPopup fades it out, then removes the view and
 * unregisters. Colour and image edits go straight into the shared LauncherIconBean, but the text
 * fields are copied into it only when OK is pressed. OK then saves the bean through BookmarkDao
 * and posts UpdateGridFirstEvent. While a fade runs, the animating flag makes show and dismiss
 * calls return early.
 */
package com.norvanex.modulecommon.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.google.gson.Gson;
import com.jrummyapps.android.colorpicker.ColorPickerDialog;
import com.jrummyapps.android.colorpicker.ColorPickerDialogListener;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.RoundedCornersTransform;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.IconUpdateEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulenetrequest.net.ImageLoader;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class IconEditPopup2 {
    /**
     * rootView is the whole inflated dialog that is added to the window and receives clicks and
     * keys. contentView is the inner panel that carries the blurred background and is faded in and
     * out.
     */
    private ViewGroup rootView;
    private WindowManager windowManager;
    private Bitmap backgroundBitmap;
    /**
     * Set to true at the start of showPopup and to false as soon as a dismiss begins. The back-key
     * listener returns it, so keys are consumed only while the popup counts as shown.
     */
    private boolean showing;
    private int bottomMargin;

    public ViewGroup getContentView() {
        return contentView;
    }

    private ViewGroup contentView;
    private WindowManager.LayoutParams layoutParams;
    /**
     * True from the start of a fade until its onAnimationEnd. Because showPopup and dismissPopup
     * both return early while it is set, a dismiss during the 200 ms fade-in is dropped rather
     * than queued.
     */
    private boolean animating;

    private final int animationDuration = 200;

    private Activity activity;

    private EditText titleEdit;
    private EditText simpleTitleEdit;
    private EditText urlEdit;
    private ImageView iconView;

    /**
     * The edit target decides which attribute applyColor changes. It stays at NONE until the user
     * taps the left panel or focuses one of the two title fields.
     */
    private static final int EDIT_TARGET_NONE = -1;
    private static final int EDIT_TARGET_BG = 0;
    private static final int EDIT_TARGET_STITLE = 1;
    private static final int EDIT_TARGET_TITLE = 2;
    private int editTarget = EDIT_TARGET_NONE;

    private View colorView;
    /**
     * This is the colour the picker opens with. selectTarget reloads it from the bean for the
     * chosen target, and resets it to 0 for no target.
     */
    private int selectedColor;

    /**
     * This holds the caller's own object, not a copy. Colour and image changes therefore reach the
     * caller's list entry before OK is pressed, and even if the popup is cancelled.
     */
    LauncherIconBean iconBean;


    // statusBar的高度
    private int statusBarHeight;

    /**
     * backgroundBitmap and statusBarHeight must be set before initViews runs. initViews blurs the
     * bitmap and sizes the window from the status bar height.
     */
    public IconEditPopup2(Activity activity, LauncherIconBean extra, Bitmap bitmap, int mStatusBarHeight) {
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
        iconBean = extra;
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.backgroundBitmap = bitmap;
        statusBarHeight = mStatusBarHeight;
        initViews(extra);

    }


    /**
     * Runs on the main thread. It decodes the file at the event's path and shows it with rounded
     * corners of radius 30 through Glide, then records the path as the title image. An empty path,
     * or a file that does not decode, leaves both the view and the bean unchanged. Nothing is
     * saved until OK is pressed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIconUpdateEvent(IconUpdateEvent updateInputEvent) {
        if (TextUtils.isEmpty(updateInputEvent.getPath()))
            return;
        Bitmap bitmap = BitmapFactory.decodeFile(updateInputEvent.getPath(), null);
        if (bitmap != null) {
            RequestOptions requestOptions = new RequestOptions()
                    .centerCrop()
                    .transform(new RoundedCornersTransform(
                            iconView.getContext(), 30)).placeholder(R.mipmap.pic_add).error(R.mipmap.pic_add);

            com.bumptech.glide.Glide.with(iconView.getContext())
                    .load(bitmap)
                    .apply(requestOptions)
                    .into(iconView);
            iconBean.getTitle().setImg(updateInputEvent.getPath());
        }
    }

    /**
     * After inflating dialog_icon, contentView is narrowed to the inner linearLayout. This must
     * happen before applyBlurBackground, which sets the blur on contentView. The rest fills the
     * fields from extra and wires every listener.
     */
    public void initViews(LauncherIconBean extra) {
        rootView = contentView = (ViewGroup) View.inflate(activity, R.layout.dialog_icon, null);
        contentView = contentView.findViewById(R.id.linearLayout);
        applyBlurBackground(backgroundBitmap);
        urlEdit = rootView.findViewById(R.id.et_url);

        // A stored URL may be a JSON CollectDetailBean, in which case only its url field is shown.
        // If parsing throws, the raw stored string is shown instead. An empty URL leaves the field
        // blank.
        String url = extra.getUrl();
        String orurl = url;
        if (!TextUtils.isEmpty(url)) {
            try {
                url = new Gson().fromJson(url, CollectDetailBean.class).getUrl();
            } catch (Exception e) {
                url = orurl;
                e.printStackTrace();
            }
            urlEdit.setText(url);
        }

        // Tapping the left panel makes the background the colour target and switches the hint
        // text.
        ConstraintLayout cl_left = rootView.findViewById(R.id.cl_left);
        cl_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTarget(EDIT_TARGET_BG);
                ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecebg);
            }
        });
        iconView = rootView.findViewById(R.id.civ_img);

        LauncherIconTitleBean launcherIconTitleBean = extra.getTitle();
        if (!TextUtils.isEmpty(extra.getTitle().getImg())) {
            // A non-empty image starting with "bd" is treated as a resource name. For example,
            // "bd3" is looked up as the mipmap "icon_bd3". getIdentifier returns 0 when no such
            // resource exists, and setImageResource(0) clears the view.
            if (launcherIconTitleBean.getImg().startsWith("bd")) {
                try {
                    int identifier = activity.getResources().getIdentifier(
                            "icon_" + launcherIconTitleBean.getImg(),
                            "mipmap",
                            activity.getPackageName());
                    iconView.setImageResource(identifier);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // Any other non-empty image is treated as a file path. It is decoded and handed to
                // ImageLoader with a corner radius of 30.
                try {
                    Bitmap bitmap = BitmapFactory
                            .decodeFile(launcherIconTitleBean.getImg(),
                                    null);
                    ImageLoader
                            .getInstance()
                            .loadBitmapDirect(
                                    activity,
                                    bitmap, iconView, 30);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else {
            // This branch is reached with a null or empty image, and the view ends up cleared with
            // resource id 0.
            if (extra.getTitle().getImg() != null && extra.getTitle().getImg().startsWith("bd")) {
                try {
                    int identifier = activity.getResources().getIdentifier(
                            "icon_" + extra.getTitle().getImg(),
                            "mipmap",
                            activity.getPackageName());
                    iconView.setImageResource(identifier);

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else
                iconView.setImageResource(0);
        }

        // Opens a file chooser from the activity with request code 2418. This listener does not
        // read the chosen file. onIconUpdateEvent applies any image path that is posted later.
        iconView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.openFileChooser(activity, 2418);
            }
        });

        // Sets the bean's date to "default" and resets the two title text colours on screen to
        // white and grey. The colour fields in the bean are not touched here.
        rootView.findViewById(R.id.tv_fresh).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                iconBean.setDate("default");
                simpleTitleEdit.setTextColor(Color.WHITE);
                titleEdit.setTextColor(0xff848b97);
            }
        });

        // With no image, only the short title shows; INVISIBLE keeps the icon's layout space. A
        // "bd" resource shows both the icon and the short title. A file image shows the icon
        // alone.
        simpleTitleEdit = rootView.findViewById(R.id.tv_simple);
        if (TextUtils.isEmpty(launcherIconTitleBean.getImg())) {
            iconView.setVisibility(View.INVISIBLE);
            simpleTitleEdit.setVisibility(View.VISIBLE);
        } else if (launcherIconTitleBean.getImg().startsWith("bd")) {
            iconView.setVisibility(View.VISIBLE);
            simpleTitleEdit.setVisibility(View.VISIBLE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            simpleTitleEdit.setVisibility(View.INVISIBLE);
        }
        simpleTitleEdit.setTextColor(extra.getTitle().getColorstitle());
        // Focusing the short title makes it the colour target. selectTarget then loads its stored
        // colour into the swatch.
        simpleTitleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectTarget(EDIT_TARGET_STITLE);
                    ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecetxt);
                }
            }
        });
        simpleTitleEdit.setText(extra.getTitle().getStitle());

        titleEdit = rootView.findViewById(R.id.item_title);
        titleEdit.setText(extra.getTitle().getTitle());
        titleEdit.setTextColor(extra.getTitle().getColortitle());
        // Focusing the main title makes it the colour target in the same way.
        titleEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    selectTarget(EDIT_TARGET_TITLE);
                    ((TextView) rootView.findViewById(R.id.tv_msg)).setText(R.string.selecetxt);
                }
            }
        });

        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // Deletes the bookmark row by the bean's id at once, with no confirmation. It then fades
        // out and posts UpdateGridFirstEvent.
        rootView.findViewById(R.id.tv_delete).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BookmarkDao.deleteById(iconBean.getId());
                dismissPopup();
                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
            }
        });

        // putExtra with a LauncherIconBean only compiles if the bean is Serializable or
        // Parcelable. The whole edited bean, including unsaved changes, goes to VipActivity.
        rootView.findViewById(R.id.tv_screen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
                Intent intent = new Intent(activity, VipActivity.class);
                intent.putExtra("screen", iconBean);
                activity.startActivity(intent);
            }
        });

        colorView = rootView.findViewById(R.id.v_color);
        // The picker opens on selectedColor with the alpha slider on and presets off. The callback
        // accepts only dialog id 1. It paints the swatch even when no target is chosen, and
        // applyColor then only shows a toast.
        colorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ColorPickerDialogListener pickerDialogListener = new ColorPickerDialogListener() {
                    @Override
                    public void onColorSelected(int dialogId, @ColorInt int color) {
                        if (dialogId == 1) {
                            colorView.setBackgroundColor(color);
                            applyColor(color);
                        }
                    }

                    @Override
                    public void onDialogDismissed(int id) {
                    }
                };
                ColorPickerDialog colorPickerDialog = ColorPickerDialog.newBuilder()
                        .setColor(selectedColor)
                        .setDialogTitle(R.string.editcolor)
                        .setDialogType(0)
                        .setShowAlphaSlider(true)
                        .setDialogId(1)
                        .setAllowPresets(false).create();
                colorPickerDialog.setColorPickerDialogListener(pickerDialogListener);
                colorPickerDialog.show(activity.getFragmentManager(), "color-picker-dialog");
            }
        });

        // Copies the title, URL and short title from the fields into the bean, saves it, fades out
        // and posts the refresh event. A JSON URL keeps its other fields: only url is replaced and
        // the object is re-serialised. A URL that does not parse is stored as plain text. When the
        // original URL is empty, the bean's URL is left as it was.
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String title = titleEdit.getText().toString();
                iconBean.getTitle().setTitle(title);
                String url = urlEdit.getText().toString();
                String ourl = extra.getUrl();
                if (!TextUtils.isEmpty(ourl)) {
                    try {
                        Gson gson = new Gson();
                        CollectDetailBean collectDetailBean = gson.fromJson(ourl, CollectDetailBean.class);
                        collectDetailBean.setUrl(url);
                        String s = gson.toJson(collectDetailBean);
                        iconBean.setUrl(s);
                    } catch (Exception e) {
                        iconBean.setUrl(url);
                        e.printStackTrace();
                    }
                }

                String stitle = simpleTitleEdit.getText().toString();
                iconBean.getTitle().setStitle(stitle);

                BookmarkDao.update(iconBean);
                dismissPopup();
                org.greenrobot.eventbus.EventBus.getDefault().post(new UpdateGridFirstEvent());
            }
        });

        // The cast requires contentView's parent to be a ConstraintLayout; otherwise it throws
        // ClassCastException.
        ConstraintLayout.LayoutParams p = (ConstraintLayout.LayoutParams) contentView.getLayoutParams();
        p.bottomMargin = bottomMargin;
        contentView.setLayoutParams(p);

        layoutParams = new WindowManager.LayoutParams();

        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The overlay fills the width and the screen height minus the status bar. For example, a
        // 2400 px screen with an 80 px status bar gives a 2320 px window, centred.
        layoutParams.height = DisplayUtils.getScreenHeight(activity) - statusBarHeight;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;

        // A tap that reaches the root view itself, not a child that handles the click, closes the
        // popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissPopup();
            }
        });

        // showPopup gives the root view focus so that it receives key events. Back starts a
        // dismiss while shown. Returning showing consumes every key, both down and up, until the
        // dismiss begins.
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && showing) {
                    dismissPopup();
                }
                return showing;
            }
        });

        onInitDone();
    }

    /**
     * Stores the target, then loads that target's current colour from the bean into selectedColor
     * and the swatch. For example, choosing the title target with colortitle 0xff848b97 paints the
     * swatch that grey. Clearing focus on another field keeps an earlier focus from re-selecting
     * its target.
     */
    private void selectTarget(int target) {
        this.editTarget = target;

        selectedColor = 0;
        if (editTarget == EDIT_TARGET_BG) {
            simpleTitleEdit.clearFocus();
            selectedColor = iconBean.getTitle().getColorbg();
        } else if (editTarget == EDIT_TARGET_STITLE) {
            titleEdit.clearFocus();
            selectedColor = iconBean.getTitle().getColorstitle();
        } else if (editTarget == EDIT_TARGET_TITLE) {
            selectedColor = iconBean.getTitle().getColortitle();
        }
        colorView.setBackgroundColor(selectedColor);
    }

    private void onInitDone() {

    }

    /**
     * A background colour is written only to the bean and gets no on-screen preview. A text colour
     * updates both the field and the bean. Neither is saved until OK is pressed.
     */
    private void applyColor(int color) {
        // The background and the two text targets take a colour here. No target shows a
        // prompt instead.
        if (editTarget == EDIT_TARGET_BG) {
            iconBean.getTitle().setColorbg(color);
        } else if (editTarget == EDIT_TARGET_STITLE) {
            simpleTitleEdit.setTextColor(color);
            iconBean.getTitle().setColorstitle(color);
        } else if (editTarget == EDIT_TARGET_TITLE) {
            titleEdit.setTextColor(color);
            iconBean.getTitle().setColortitle(color);
        } else
            ToastUtils.showShortMessage("请先选择要编辑的视图");
    }


    /**
     * showing is set before the animating check. Re-registering with EventBus lets the same
     * instance be shown again after dismissPopup has unregistered it. The root is added with
     * layoutParams, contentView fades from 0 to 1 over 200 ms, and animateIn clears animating at
     * the end. Focus is requested so that the back key reaches the root's key listener.
     */
    public void showPopup() {
        showing = true;
        Log.i("Log.i", "showPopupWindow: " + animating);
        if (animating) {
            return;
        }
        animating = true;
        try {
            if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
                org.greenrobot.eventbus.EventBus.getDefault().register(this);
            }
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            activity.getWindow().setAttributes(lp);
            contentView.measure(0, 0);
            windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
            windowManager.addView(rootView, layoutParams);
            animateIn(contentView, 0f, 1f, animationDuration, true);
            rootView.setFocusable(true);
            rootView.setFocusableInTouchMode(true);
            rootView.requestFocus();
            rootView.requestFocusFromTouch();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Draws the view into an ARGB_8888 bitmap of its measured size. The view must already be
     * measured, because a zero width or height makes createBitmap throw IllegalArgumentException.
     */
    public static Bitmap captureView(View view) {
        Bitmap screenshot = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(screenshot);
        view.draw(canvas);
        return screenshot;
    }


    /**
     * Blurs with radius 24, within the 0 to 25 range that ScriptIntrinsicBlur accepts. The result
     * becomes contentView's background, and contentView is faded from alpha 0 to 1.
     */
    private void applyBlurBackground(Bitmap screenshot) {
        screenshot = Bitmap.createScaledBitmap(screenshot, screenshot.getWidth(), screenshot.getHeight(),
                false);
        Bitmap blurScreenshot = blurIfSupported(activity, screenshot, 24);
        contentView.setAlpha(0f);
        contentView.setBackgroundDrawable(
                new BitmapDrawable(blurScreenshot));
        animateAlpha(contentView, 0, 1, animationDuration);
    }

    /**
     * Callers must use the returned bitmap. On API 17 and above, it is a new bitmap and the input
     * has been recycled; below that, the input comes back unchanged.
     */
    public static Bitmap blurIfSupported(Context context, Bitmap in, int blurRadius) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return renderScriptBlur(context, in, blurRadius);
        }

        return in;
    }

    /**
     * U8_4 matches ARGB_8888's four bytes per pixel, so both allocations wrap their bitmaps
     * directly. The blur writes into allOut, copyTo moves it into newB, and then the input is
     * recycled and the RenderScript context destroyed. A radius above 25 would make setRadius
     * throw.
     */
    public static Bitmap renderScriptBlur(Context context, Bitmap in, int radius) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap newB = Bitmap.createBitmap(in.getWidth(),
                    in.getHeight(), Bitmap.Config.ARGB_8888);
            RenderScript rs = RenderScript.create(context);
            ScriptIntrinsicBlur overlayScript = ScriptIntrinsicBlur.create(rs,
                    Element.U8_4(rs));
            Allocation allIn = Allocation.createFromBitmap(rs, in);
            Allocation allOut = Allocation.createFromBitmap(rs, newB);
            overlayScript.setRadius(radius);
            overlayScript.setInput(allIn);
            overlayScript.forEach(allOut);
            allOut.copyTo(newB);

            in.recycle();
            rs.destroy();

            return newB;
        } else {
            return in;
        }
    }

    /**
     * Returns early while animating, so it cannot start during the fade-in or a second fade-out.
     * The fade-out takes 100 ms. Removing the view and unregistering happen when that fade ends.
     */
    public void dismissPopup() {
        Log.i("Log.i", "dismissPopupWindow: " + animating);
        if (animating) {
            return;
        }
        animating = true;
        showing = false;
        animateOut(contentView, 1f, 0f, 100, true);
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    /**
     * The int bounds become floats for ofFloat. No end listener is added, so this fade never
     * touches animating.
     */
    private void animateAlpha(final View view, int begin, int end, int duration) {
        ValueAnimator va = ValueAnimator.ofFloat(begin, end).setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                view.setAlpha(cVal);
            }
        });
        va.start();
    }

    /**
     * Only the end listener clears animating. A fade-in that never finishes keeps show and dismiss
     * blocked.
     */
    private void animateIn(final View view, float begin, float end,
                           int duration, final boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(begin, end).setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                view.setAlpha(cVal);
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
     * On end, the root is removed immediately, and a failure such as the view not being attached
     * is caught and printed. The popup is then unregistered, and animating is cleared so a later
     * showPopup can proceed.
     */
    public void animateOut(final View view, float begin, float end,
                           int duration, final boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(begin, end).setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float cVal = (Float) animation.getAnimatedValue();
                view.setAlpha(cVal);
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
                org.greenrobot.eventbus.EventBus.getDefault().unregister(IconEditPopup2.this);

                animating = false;
            }
        });
        va.start();
    }

    public boolean isShowing() {
        return showing;
    }
}
