/*
 * Shows a full-screen overlay added straight to the activity's WindowManager, with a blurred copy
 * of a supplied bitmap as the panel background. The user enters a URL there and gets back a share
 * link, a Base64 text code and a QR image. The constructor inflates and wires the views through
 * initViews, which posts the URL to the server when one is given; tapping the confirm button posts
 * the typed URL instead. A successful reply fills shareUrl, which the code, QR, open and poster
 * buttons then use. show and dismiss fade the panel in and out and share the animating flag, so a
 * call made while a fade runs is ignored.
 */
package com.norvanex.modulecommon.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileOpener;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.TokenUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.activitys.VipActivity;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

public class TogetherSharePopup {

    /**
     * Fade-in length in milliseconds used by show; dismiss uses its own 100 ms fade.
     */
    private final int animationDuration = 200;
    /**
     * True while a show or hide fade runs; show and dismiss do nothing while it is set, and the
     * end listener of each of those fades clears it.
     */
    private boolean animating;
    /**
     * Built in initViews: full width, screen height minus statusBarHeight, centered, with a
     * translucent RGBA_8888 format.
     */
    private WindowManager.LayoutParams layoutParams;
    private ViewGroup contentLayout;
    private ViewGroup rootView;
    private WindowManager windowManager;
    /**
     * Set true by show and false by dismiss at the start of its fade; the back-key handler reads
     * it.
     */
    private boolean showing;
    private Activity activity;
    /**
     * Source for the blurred panel background; renderScriptBlur recycles whatever bitmap it is
     * handed.
     */
    private Bitmap backgroundBitmap;
    private TextView codeText;
    private ImageView qrImage;
    /**
     * Built from a successful server reply; the open button parses it into a Uri.
     */
    private String shareUrl;
    private EditText urlInput;
    private int statusBarHeight;
    private int bottomMargin;
    /**
     * When non-empty, initViews puts it into the input and requests a share link at once.
     */
    String initialUrl;

    /**
     * Fields must be assigned before initViews, since it reads initialUrl, backgroundBitmap and
     * statusBarHeight; a non-empty url starts a network request during construction.
     */
    public TogetherSharePopup(Activity activity, Bitmap background, int statusBarHeight, String url) {
        this.activity = activity;
        windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        this.bottomMargin = bottomMargin;
        this.initialUrl = url;
        this.backgroundBitmap = background;
        this.statusBarHeight = statusBarHeight;
        initViews();
        checkLoginState();
    }

    /**
     * Only warns with a toast when no user is logged in; construction goes on either way, and
     * fetchShareUrl checks again before posting.
     */
    private void checkLoginState() {
        UserMsgBean userInfo = UserUtil.loadLoginUser();
        if (userInfo == null) {
            ToastUtils.showLongToast(activity, R.string.nologin);
            return;
        }
    }

    /**
     * Posts the user's key, a millisecond timestamp, position 0 and the URL as a form to the
     * together-set endpoint, with 5 second connect and read timeouts. OkHttp runs the callbacks on
     * a background thread, so each view change in them goes through runOnUiThread.
     */
    private void fetchShareUrl(String url) {
        final UserMsgBean userInfo = UserUtil.loadLoginUser();
        if (userInfo == null) {
            ToastUtils.showLongToast(activity, R.string.nologin);
            return;
        }
        RequestBody formBody = new FormBody.Builder()
                .add("key", userInfo.getMkey())
                .add("t", "" + System.currentTimeMillis())
                .add("position", "0")
                .add("url", url)
                .build();
        OkHttpClient httpClient = new OkHttpClient()
                .newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .build();
        Request request = new Request.Builder()
                .url(ApiUrls.togetherSetUrl())
                .post(formBody)
                .build();
        Call call = httpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                e.printStackTrace();
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortToastText(activity, "fail");
                    }
                });
            }

            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                // The body is read once as a string; a reply counts as success only if it is
                // non-empty and contains the text success anywhere, and it must then parse as JSON
                // with a userid field, else the exception is only printed.
                final String application = response.body().string();
                if (!TextUtils.isEmpty(application) && application.contains("success")) {
                    try {
                        JSONObject json = new JSONObject(application);
                        final String userid = json.getString("userid");
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The sign is the MD5 of the user key followed by the url sent.
                                    // The url parameter is that url URL-encoded as UTF-8.
                                    shareUrl = "yjv://vip:8888/together?userid=" + userid + "&sign="
                                            + Md5Utils.md5(userInfo.getMkey() + url) + "&url=" + URLEncoder.encode(url, "utf-8");
                                    // On success the result area is shown and the link is stored
                                    // on the activity, which must be a VipActivity; a failed cast
                                    // lands in the catch below and skips the remaining steps.
                                    rootView.findViewById(R.id.ll_root).setVisibility(View.VISIBLE);
                                    ((VipActivity) activity).togetherShareUrl = shareUrl;
                                    // The code text wraps the Base64 of the link's bytes between
                                    // two string resources. Base64.DEFAULT wraps lines at 76
                                    // characters and ends with a newline, so a 100-byte link gives
                                    // 136 characters split as 76 and 60.
                                    String compress = Base64.encodeToString(shareUrl.getBytes(), Base64.DEFAULT);
                                    codeText.setText(activity.getString(R.string.usekoling) + compress + activity.getString(R.string.openyj));
                                    // The QR image comes from a remote generator: the same Base64
                                    // text is appended as the query value, followed by fixed
                                    // label, color, size and padding parameters; Glide loads it
                                    // and sets it on qrImage when ready.
                                    Glide.with(activity)
                                            .load(ApiUrls.qrcodeBuildUrl() + Base64.encodeToString(shareUrl.getBytes(), Base64.DEFAULT) + "&label=norvanex&logo=0&labelalignment=center&foreground=%23728195&background=%23f5f5f5&size=300&padding=10&logosize=50&labelfontsize=14&errorcorrection=medium")
                                            .into(new SimpleTarget<Drawable>() {
                                                @Override
                                                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                                                    qrImage.setImageDrawable(resource);
                                                }
                                            });
                                    ToastUtils.showLongToast(activity, R.string.dlansuccess);
                                    // Hides confirm, the input and the tv_que button, so this
                                    // popup cannot submit again after a success.
                                    rootView.findViewById(R.id.tv_ok).setVisibility(View.INVISIBLE);
                                    urlInput.setVisibility(View.INVISIBLE);
                                    rootView.findViewById(R.id.tv_que).setVisibility(View.INVISIBLE);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any other reply, including an empty body, shows the not-VIP message.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showLongToast(activity, R.string.you_are_not_vip);
                        }
                    });
                }
            }
        });
    }

    /**
     * Rebuilds the view's drawing cache from scratch, copies it into a new Bitmap and then frees
     * the cache, so the returned bitmap does not depend on the cache.
     */
    private Bitmap captureViewBitmap(View tv) {
        try {
            tv.destroyDrawingCache();
            tv.setDrawingCacheEnabled(false);
            tv.setDrawingCacheEnabled(true);
            tv.buildDrawingCache();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Bitmap big = Bitmap.createBitmap(tv.getDrawingCache());
        tv.destroyDrawingCache();
        return big;
    }


    /**
     * Inflates the layout without a parent and wires the buttons; contentLayout must be found
     * before setBlurredBackground, which sets its background and alpha.
     */
    public void initViews() {
        rootView = (ViewGroup) View.inflate(activity, R.layout.dialog_together_icon, null);
        contentLayout = rootView.findViewById(R.id.linearLayout);
        setBlurredBackground(backgroundBitmap);
        urlInput = (EditText) rootView.findViewById(R.id.et_url);
        if (!TextUtils.isEmpty(initialUrl)) {
            urlInput.setText(initialUrl);
            fetchShareUrl(initialUrl);
        }
        codeText = (TextView) rootView.findViewById(R.id.tv_kouling);
        rootView.findViewById(R.id.tv_sharekouling).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code text stays empty until a request succeeds, so before that the tip toast
                // shows instead of a copy.
                String code = codeText.getText().toString();
                if (TextUtils.isEmpty(code)) {
                    ToastUtils.showLongToast(activity, R.string.nourltip);
                } else {
                    DialogUtils.copyToClipboard(activity, code,
                            activity.getString(R.string.copyok));
                }
            }
        });
        qrImage = rootView.findViewById(R.id.tv_url);
        rootView.findViewById(R.id.tv_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Renders the ll_poster area to a PNG with a token-based name in the image
                // directory and hands it to FileOpener for sharing; any exception shows a fail
                // toast.
                Bitmap posterBitmap = captureViewBitmap(rootView.findViewById(R.id.ll_poster));
                if (posterBitmap != null) {
                    try {
                        String path = saveBitmapToFile(posterBitmap);
                        File file = new File(path);
                        FileOpener fopen = new FileOpener(activity);
                        fopen.shareFile(file.getName(), file.getPath());
                    } catch (Exception e) {
                        ToastUtils.showShortToastText(activity, "fail");
                        e.printStackTrace();
                    }
                }
            }
        });

        rootView.findViewById(R.id.tv_see).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the share link with an ACTION_VIEW intent, then clears the link stored on
                // the activity, which must be a VipActivity.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(shareUrl));
                activity.startActivity(intent);
                ((VipActivity) activity).togetherShareUrl = "";
            }
        });

        rootView.findViewById(R.id.tv_que).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Asks the home screen, over EventBus, to open the together detail page, then
                // fades this popup out and finishes the activity.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, AppConstants.VIP_TOGETHER_DETAIL_URL));
                dismiss();
                activity.finish();
            }
        });


        rootView.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty input focuses the field and raises the keyboard; otherwise the typed
                // text is posted as is.
                String url = urlInput.getText().toString();
                if (TextUtils.isEmpty(url)) {
                    urlInput.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(urlInput, 0);
                } else {
                    fetchShareUrl(url);
                }
            }
        });
        // The panel must sit in a ConstraintLayout for this cast; bottomMargin becomes its bottom
        // margin.
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) contentLayout.getLayoutParams();
        params.bottomMargin = bottomMargin;
        contentLayout.setLayoutParams(params);
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        // For example, a 2000 px screen with a 60 px status bar gives a 1940 px window.
        layoutParams.height = DisplayUtils.getScreenHeight(activity) - statusBarHeight;
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.CENTER;

        // A tap on the root view itself dismisses the popup.
        rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // The root view gets key events only while focused, which show arranges; returning showing
        // consumes every key while shown, and back also dismisses.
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
     * Writes the bitmap as a token-named .png in FileUtils' image directory and returns that path;
     * a null bitmap returns an empty path.
     */
    private String saveBitmapToFile(Bitmap longImage) {
        if (longImage != null) {
            String token = TokenUtils.create();
            String filename = token + ".png";
            String file_path = FileUtils.getImageDir() + File.separator + filename;
            FileUtils.saveBitmap(longImage, file_path);
            return file_path;
        }
        return "";
    }

    /**
     * Adds rootView to the window and fades the panel from alpha 0 to 1 over 200 ms; showing is
     * set even when a running fade makes the rest a no-op.
     */
    public void show() {
        showing = true;
        Log.i("Log.i", "showPopupWindow: " + animating);
        if (!animating) {
            animating = true;
            try {
                WindowManager.LayoutParams params = activity.getWindow().getAttributes();
                activity.getWindow().setAttributes(params);
                // measure(0, 0) passes UNSPECIFIED specs, sizing the panel before it is attached.
                contentLayout.measure(0, 0);
                windowManager = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
                windowManager.addView(rootView, layoutParams);
                animateShow(contentLayout, 0f, 1f, animationDuration, true);
                // Focus lets the root view receive the back key handled in initViews.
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
     * Draws the view into a new ARGB_8888 bitmap of its measured size; the view must have been
     * measured, since a zero width or height makes createBitmap throw.
     */
    public static Bitmap viewToBitmap(View view) {

        // 创建对应大小的bitmap
        Bitmap bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(),
                Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);

        return bitmap;

    }

    /**
     * Blurs a same-size copy with radius 24, sets it as the panel background and fades the panel
     * in from alpha 0 over 200 ms, before show attaches the window.
     */
    private void setBlurredBackground(Bitmap mBitmap) {
        Bitmap newBitmap = Bitmap.createScaledBitmap(mBitmap, mBitmap.getWidth(), mBitmap.getHeight(), false);
        Bitmap blurBitmap = blur(activity, newBitmap, 24);
        contentLayout.setAlpha(0);
        contentLayout.setBackgroundDrawable(new BitmapDrawable(blurBitmap));
        animateAlpha(contentLayout, 0, 1, 200);
    }


    /**
     * Below API 17 the image comes back unblurred.
     */
    public static Bitmap blur(Context context, Bitmap image, int blurRadius) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return renderScriptBlur(context, image, blurRadius);
        } else {
            return image;
        }
    }

    // Blurs into a new bitmap and recycles the source bitmap
    public static Bitmap renderScriptBlur(Context context, Bitmap image, int blurRadius) {
        // ScriptIntrinsicBlur accepts radii above 0 up to 25, so the 24 used here is in range.
        // Input and output are separate allocations of the same size; the result is copied back
        // into outBitmap, and the RenderScript context is destroyed before returning.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            Bitmap outBitmap = Bitmap.createBitmap(image.getWidth(), image.getHeight(), Bitmap.Config.ARGB_8888);
            final RenderScript rs = RenderScript.create(context);
            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));
            final Allocation input = Allocation.createFromBitmap(rs, image);
            final Allocation output = Allocation.createFromBitmap(rs, outBitmap);
            script.setRadius(blurRadius);
            script.setInput(input);
            script.forEach(output);
            output.copyTo(outBitmap);
            image.recycle();
            rs.destroy();
            return outBitmap;
        } else {
            return image;
        }
    }

    /**
     * Starts a 100 ms fade-out and removes rootView from the window when it ends; while a fade
     * runs the call is dropped, so a dismiss right after show does nothing until the fade-in ends.
     */
    public void dismiss() {
        Log.i("Log.i", "dismissPopupWindow: " + animating);
        if (!animating) {
            animating = true;
            showing = false;
            animateHideAndRemove(contentLayout, 1f, 0f, 100, true);
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    public ViewGroup getContentLayout() {
        return contentLayout;
    }

    public boolean isShowing() {
        return showing;
    }

    /**
     * A plain alpha fade with no end listener, so it never touches animating.
     */
    private void animateAlpha(final View view, int start, int end, int duration) {
        ValueAnimator va = ValueAnimator.ofFloat(start, end)
                .setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        va.start();
    }

    /**
     * The end listener clears animating, so show's and dismiss's guards reopen once the fade-in
     * completes.
     */
    private void animateShow(final View view, float start, float end, int duration, boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(start, end)
                .setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 在这里执行结束事件
                animating = false;
            }
        });

        va.start();
    }

    /**
     * removeViewImmediate takes the view out synchronously; an exception, such as for a view that
     * was never added, is printed and animating is still cleared.
     */
    public void animateHideAndRemove(final View view, float start, float end, int duration, boolean isWhile) {
        ValueAnimator va = ValueAnimator.ofFloat(start, end)
                .setDuration(duration);
        va.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                view.setAlpha(value);
            }
        });
        va.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // 在这里执行结束事件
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
