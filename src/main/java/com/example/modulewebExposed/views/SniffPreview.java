/*
 * Shows a centred dialog that previews a web page in an embedded web view. The special value
 * "jingxuan" is swapped for a curated page whose query carries night and theme flags. Creating the
 * web view is deferred: the constructor schedules initWebView after 1000 ms, and the first
 * showPreview schedules attaching it after 800 ms. initWebView returns early once a view exists,
 * so whichever task runs first creates it. A row of menu text items below the page collapses and
 * expands with scrolling, by animating its height between 0 and savedHeight. User actions leave
 * through MenuCallback and sticky EventBus posts of HomeActivityEvent and QuickEvent, and destroy
 * cancels pending tasks before tearing down the web view and the dialog.
 */
package com.example.modulewebExposed.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.modulewebExposed.R;
import com.example.modulewebExposed.tabs.WebViewProxy;
import com.google.android.flexbox.FlexboxLayout;
import com.norvanex.modulebase.beans.PlugMenuBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulebase.events.UploadBean;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.utils.WebPageUtils;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.ScrollChangedCallback;

import java.util.ArrayList;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

/**
 * Owns at most one dialog and one web view at a time; the dialog is built by the first showPreview
 * and reused until destroy sets it back to null.
 */
public class SniffPreview {
    private Activity activity;
    private WebViewProxy webView;
    private LinearLayout contentLayout;
    private LinearLayout webContentLayout;
    private ImageView settleButton;
    private View smallView;
    private View loadingView;
    private View goButton;
    /**
     * True while the curated page is shown. In that mode the go button is hidden and the page
     * always gets setDayOrNight(true). The page is also kept loaded on dismiss, and links that are
     * not whitelisted are routed to the main browser.
     */
    private boolean jingxuanMode;

    /**
     * Receives the dismiss notice registered by showMenu and the UploadBean behind any tapped menu
     * item.
     */
    public interface MenuCallback {

        void onDismiss();

        void onItemClick(UploadBean bean);

    }

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs
     * this object; it runs initTask and attachTask.
     */
    public Handler handler = new Handler() {
    };

    private FlexboxLayout controlLayout;
    private DialogLayer dialog;
    /**
     * Full expanded height of controlLayout. A value of 0 means not measured yet: collapse
     * measures it on first use, and each method that adds items resets it so the new height is
     * re-measured.
     */
    private int savedHeight = 0;
    /**
     * Both tasks are kept in fields only so destroy can remove them from the handler before they
     * run.
     */
    private Runnable initTask;
    private Runnable attachTask;

    public Activity getActivity() {
        return activity;
    }

    /**
     * Warms up the web view 1000 ms after construction so a later preview can attach it at once;
     * if showPreview's attach task runs first, that task creates it instead.
     */
    public SniffPreview(Activity activity) {
        this.activity = activity;
        handler.postDelayed(initTask = new Runnable() {
            @Override
            public void run() {
                initWebView();
            }
        }, 1000);

    }

    private String buildUrl() {
        // For example, night mode on and no dark theme give night=1 and theme=1.
        int yejian = BaseApplication.getInstance().isNightMode() ? 1 : 0;
        int zhuti = BaseApplication.getInstance().isDarkTheme() ? 0 : 1;
        return String.format("https://api.preview.example/index.php/api/Index/choice?v=5901&night=%s&theme=%s", yejian + "", zhuti + "");
    }

    /**
     * The first call builds and shows the dialog, wires its buttons and attaches the web view 800
     * ms later; the loading view stays visible until then. Later calls reuse the dialog and load
     * at once through loadUrl, which does nothing while webView is still null.
     */
    public synchronized void showPreview(String url1) {
        if (TextUtils.equals(url1, "jingxuan")) {
            jingxuanMode = true;
            url1 = buildUrl();
        } else
            jingxuanMode = false;

        if (dialog == null) {
            dialog = AnyLayer.dialog(activity).contentView(R.layout.dialog_yulan).avoidStatusBar(true).backgroundColorInt(Color.parseColor("#370C0C0C")).gravity(Gravity.CENTER).cancelableOnTouchOutside(true).cancelableOnClickKeyBack(true).contentAnimator(new Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View target) {
                            return AnimatorHelper.createBottomInAnim(target);
                        }

                        @Override
                        public Animator createOutAnimator(View target) {
                            return AnimatorHelper.createAlphaOutAnim(target);
                        }
                    }
            );
            dialog.show();
            // url1 is reassigned above, so it is not effectively final and cannot be captured by
            // the anonymous Runnable; this copy can.
            final String finalUrl = url1;
            smallView = dialog.getView(R.id.iv_small);
            contentLayout = dialog.getView(R.id.webviewcontent);
            webContentLayout= dialog.getView(R.id.webviewcontent2);
            settleButton = dialog.getView(R.id.ib_settle);
            settleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The settle button flips the stored preview setting: it reads the current
                    // value, stores its inverse and dismisses. The toast's text and colour are
                    // then chosen from the old value.
                    boolean succ = BrowserSettings.getInstance().isUseYuLan();
                    SharedPrefs.getInstance(activity);
                    BrowserSettings.setUseYuLan(!succ);
                    dismiss();
                    AnyLayer.toast().message(activity.getString(succ?R.string.clseyulan:R.string.openyulan)).textColorInt(Color.WHITE).backgroundColorRes(succ?(R.color.colorPrimary):(R.color.colorAccent)).gravity(Gravity.CENTER).show();
                }
            });
            dialog.getView(R.id.tv_close).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dismiss();
                }
            });
            loadingView = dialog.getView(R.id.search_loading);
            goButton = dialog.getView(R.id.tv_goyujian);
            goButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                   openFullPage();
                }
            });
            // Creates the web view if the constructor's task has not, then swaps the placeholder
            // and loading views for it. The view fills webContentLayout before the URL is loaded
            // and the day/night flag is set.
            handler.postDelayed(attachTask = new Runnable() {
                @Override
                public void run() {
                    initWebView();
                    smallView.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);

                    webContentLayout.addView(webView.getView(), new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT)
                    );
                    loadUrl(finalUrl);
                    if (jingxuanMode) {
                        goButton.setVisibility(View.GONE);
                        webView.setDayOrNight(true);

                    } else {
                        goButton.setVisibility(View.VISIBLE);
                        // Outside curated mode the flag is the inverse of night mode: night mode
                        // on gives false, off gives true.
                        webView.setDayOrNight(!BaseApplication.getInstance().isNightMode() ? true : false);
                    }
                }
            }, 800);

        } else {
            dialog.show();
            loadUrl(url1);
            if (jingxuanMode) {
                goButton.setVisibility(View.GONE);
                webView.setDayOrNight(true);
            } else {
                goButton.setVisibility(View.VISIBLE);
                webView.setDayOrNight(!BaseApplication.getInstance().isNightMode() ? true : false);
            }
        }
        if (contentLayout != null) {
            // The background follows night mode on every show, the first one included.
            contentLayout.setBackgroundResource(BaseApplication.getInstance().isNightMode() ? R.drawable.ignore_night : R.drawable.ignore);
        }

    }

    /**
     * Sends the web view's current URL to the home screen as a sticky TOURL event, then dismisses.
     * The host activity is finished unless its simple class name contains "MainActivity". Any
     * exception is printed and swallowed.
     */
    private void openFullPage() {
        try {

            HomeActivityEvent homeActivityEvent = new HomeActivityEvent(HomeActivityEvent.Type.TOURL, webView.getUrl());

            org.greenrobot.eventbus.EventBus.getDefault().postSticky(homeActivityEvent);
            dismiss();
            if (!activity.getClass().getSimpleName().contains("MainActivity")) {
                activity.finish();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Needs the dialog and settleButton from an earlier showPreview. Rebuilds the control row with
     * ten fixed items, ids 0 to 9, followed by plugin items numbered from 10; two plugins, for
     * example, get ids 10 and 11. A tap hands the matching bean to menuCallback.
     */
    public void showMenu(ArrayList<PlugMenuBean> plugMenuBeans, MenuCallback menuCallback) {
        if (controlLayout == null)
            controlLayout = dialog.getView(R.id.fl_ctrol);
        controlLayout.setVisibility(View.VISIBLE);
        settleButton.setVisibility(View.VISIBLE);
        controlLayout.removeAllViews();
        dialog.addOnVisibleChangeListener(new Layer.OnVisibleChangeListener() {
            @Override
            public void onShow(@NonNull Layer layer) {

            }

            @Override
            public void onDismiss(@NonNull Layer layer) {
                menuCallback.onDismiss();
                if (webView != null) {
                    if (!jingxuanMode) {
                        // The non-curated page is blanked so it stops when hidden. The curated
                        // page stays loaded, so showing the same curated URL again passes
                        // loadUrl's contains check without reloading.
                        loadUrl("about:blank");
                    }
                }

            }
        });
        ArrayList<UploadBean> objects = new ArrayList<>();
        objects.add(new UploadBean(0, activity.getString(R.string.yulan)));
        objects.add(new UploadBean(1, activity.getString(R.string.freecopy)));
        objects.add(new UploadBean(2, activity.getString(R.string.newwindows)));
        objects.add(new UploadBean(3, activity.getString(R.string.creatduan)));
        objects.add(new UploadBean(4, activity.getString(R.string.Main_MenuCopyLinkUrl)));
        objects.add(new UploadBean(5, activity.getString(R.string.Main_MenuShareLinkUrl)));
        objects.add(new UploadBean(6, activity.getString(R.string.admark)));
        objects.add(new UploadBean(7, activity.getString(R.string.backopen)));
        objects.add(new UploadBean(8, activity.getString(R.string.scys)));
        objects.add(new UploadBean(9, activity.getString(R.string.more_fun)));
        int basecount = objects.size();
        if (plugMenuBeans != null && plugMenuBeans.size() > 0) {
            for (int i = 0; i < plugMenuBeans.size(); i++) {
                PlugMenuBean bean = plugMenuBeans.get(i);
                objects.add(new UploadBean(basecount + i, bean.getTitle(), bean.getValue()));
            }
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0, length = objects.size(); i < length; i++) {
            TextView tv = (TextView) inflater.inflate(R.layout.item_text_small, controlLayout, false);
            tv.setText(objects.get(i).getMsg());
            final int finalI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    menuCallback.onItemClick(objects.get(finalI));
                }
            });
            // Setting WRAP_CONTENT lets a row that was collapsed to height 0 grow to fit the new
            // items. Resetting savedHeight makes the next collapse measure that new height.
            ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            controlLayout.setLayoutParams(layoutParams);
            controlLayout.addView(tv);
            savedHeight = 0;
        }
    }

    public void loadUrl(String url) {
        if (webView != null){
            if (webView.getUrl() == null || !webView.getUrl().contains(url))
                webView.loadUrl(url);
        }
    }

    /**
     * Works like showMenu, but the items come from the caller. Plugin entries are appended to the
     * caller's own list, with ids starting at that list's size. Each tap first posts a sticky
     * QuickEvent(10), then calls menuCallback. No dismiss listener is registered here.
     */
    public void showExtendedMenu(ArrayList<PlugMenuBean> plugMenuBeans, ArrayList<UploadBean> objects, MenuCallback menuCallback) {
        if (controlLayout == null)
            controlLayout = dialog.getView(R.id.fl_ctrol);
        controlLayout.setVisibility(View.VISIBLE);
        settleButton.setVisibility(View.VISIBLE);
        controlLayout.removeAllViews();
        int basecount = objects.size();
        if (plugMenuBeans != null && plugMenuBeans.size() > 0) {
            for (int i = 0; i < plugMenuBeans.size(); i++) {
                PlugMenuBean bean = plugMenuBeans.get(i);
                objects.add(new UploadBean(basecount + i, bean.getTitle(), bean.getValue()));
            }
        }
        LayoutInflater inflater = LayoutInflater.from(activity);
        for (int i = 0, length = objects.size(); i < length; i++) {
            TextView tv = (TextView) inflater.inflate(R.layout.item_text_small, controlLayout, false);
            tv.setText(objects.get(i).getMsg());
            final int finalI = i;
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    QuickEvent quickEvent = new QuickEvent(10);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(quickEvent);
                    menuCallback.onItemClick(objects.get(finalI));
                }
            });
            ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            controlLayout.setLayoutParams(layoutParams);
            controlLayout.addView(tv);
            savedHeight = 0;
        }
    }

    /**
     * Returns early once webView exists, so the constructor's task and the attach task never
     * create two views. All configuration happens in onReady, on the ready proxy webView2.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initWebView() {
        Log.e("initSniffView", "初始化");
        if (webView != null)
            return;

        webView = new WebViewProxy(activity, null, new WebViewProxy.WebViewReadyListener() {
            @Override
            public void onReady(WebViewProxy webView2) {
                webView2.setBackgroundColor(activity.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
                webView2.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        // A long press on the preview opens the page in full, the same as the go
                        // button.
                        openFullPage();
                        return true;
                    }
                });

                webView2.setScrollChangedCallback(new ScrollChangedCallback() {
                    @Override
                    public void onScroll(int i, int i1) {
                        // When the second value i1 is above zero the control row collapses; at
                        // zero or below it expands.
                        if (i1 > 0)
                            collapse();
                        else
                            expand();
                    }
                });

                webView2.setWebChromeClient(new WebChromeCallback() {
                    @Override
                    public boolean onJsAlert(InnerWebView view, String url, String message, JsResultCallback result) {
                        // The alert's result is cancelled before the call is delegated, and the
                        // superclass's return value is passed back unchanged.
                        result.cancel();
                        return super.onJsAlert(view, url, message, result);
                    }
                });

                webView2.setWebViewClient(new WebViewClientCallback() {
                    @Override
                    public boolean shouldOverrideUrlLoading(InnerWebView webView, RequestData request, boolean isshow404Interceptor) {
                        String url = request.getUrl().toString();
                        // Returning true for any scheme not starting with "http" stops the preview
                        // from loading it; "https" passes, since it starts with "http".
                        if (!url.startsWith("http"))
                            return true;
                        // On the curated page, links that are not allowed inline are opened in the main browser
                        if (jingxuanMode) {
                            if (WebPageUtils.isUrlWhitelisted(url)) {
                                return false;
                            } else {
                                // Returning true keeps the curated page in place, while the link
                                // is sent after 200 ms as a sticky QuickEvent(10) followed by a
                                // TOURL event carrying the URL.
                                webView2.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        QuickEvent quickEvent = new QuickEvent(10);
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(quickEvent);
                                        HomeActivityEvent homeActivityEvent = new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url);
                                        org.greenrobot.eventbus.EventBus.getDefault().postSticky(homeActivityEvent);
                                    }
                                }, 200);
                                return true;
                            }
                        }
                        return super.shouldOverrideUrlLoading(webView, request, isshow404Interceptor);
                    }

                });
            }


        });
    }

    /**
     * Requires a dialog built by showPreview.
     */
    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * False before the first showPreview and after destroy, when dialog is null.
     */
    public boolean isShowing() {
        return dialog != null && dialog.isShown();
    }

    /**
     * Pending tasks are removed first so neither can create or attach a web view after teardown.
     * The view is blanked and detached from its parent, then paused, unhooked, stopped, cleared
     * and freed. destroy sits in its own try, so it still runs if that cleanup throws. Nulling
     * webView and dialog lets a later showPreview build both afresh.
     */
    public void destroy() {
        handler.removeCallbacks(initTask);
        handler.removeCallbacks(attachTask);
        try {
            if (webView != null) {
            webView.loadUrl("about:blank");

            try {
                ViewParent viewParent = webView.getView().getParent();
                if (viewParent != null)
                    ((ViewGroup) (viewParent)).removeView(webView.getView());
                webView.pauseWebView();
                webView.setDownloadListener(null);
                webView.setWebViewClient(null);
                webView.setWebChromeClient(null);
                webView.stop();
                webView.clearHistory();
                webView.clearSslPreferences();
                webView.freeMemory();
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                webView.destroy();
            } catch (Exception e) {
                e.printStackTrace();
            }
            webView = null;
            }
            dialog.dismiss();
            dialog = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Grows the control row from 0 back to savedHeight over 400 ms. If savedHeight is still 0, the
     * animation runs from 0 to 0 and the row stays hidden.
     */
    private void expandHeight() {
        // 1. 准备动画属性值
        final ValueAnimator animator = ValueAnimator.ofInt(0, savedHeight);

        // 2. 设置动画更新监听器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前动画更新的值
                int currentHeight = (int) animation.getAnimatedValue();

                // 设置ViewGroup的高度为当前值
                ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
                layoutParams.height = currentHeight;
                controlLayout.setLayoutParams(layoutParams);
            }
        });

        // 3. 设置动画持续时间
        animator.setDuration(400);

        // 4. 启动动画
        animator.start();
    }

    /**
     * Shrinks the row from savedHeight to 0 over 400 ms, leaving it at exactly 0, which is the
     * state expand checks for.
     */
    private void collapseHeight() {
        // 1. 准备动画属性值
        final ValueAnimator animator = ValueAnimator.ofInt(savedHeight, 0);

        // 2. 设置动画更新监听器
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // 获取当前动画更新的值
                int currentHeight = (int) animation.getAnimatedValue();

                // 设置ViewGroup的高度为当前值
                ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
                layoutParams.height = currentHeight;
                controlLayout.setLayoutParams(layoutParams);
            }
        });

        // 3. 设置动画持续时间
        animator.setDuration(400);

        // 4. 启动动画
        animator.start();
    }

    /**
     * Measures savedHeight on first use and collapses only from the fully expanded height. For
     * example, with a 120 px row, the first scroll saves 120 and animates to 0. Later scroll
     * events see a height that is not 120 and do nothing, so a running animation is not restarted.
     */
    public void collapse() {
        if (controlLayout != null) {
            if (savedHeight == 0)
                savedHeight = controlLayout.getHeight();

            if (controlLayout.getHeight() == savedHeight) {
                collapseHeight();
            }
        }

    }

    /**
     * Hides both the menu row and the settle button; hideControlLayout below leaves the settle
     * button visible.
     */
    public void hideControls() {
        if (controlLayout != null)
            controlLayout.setVisibility(View.GONE);

        if (settleButton != null)
            settleButton.setVisibility(View.GONE);
    }

    public void hideControlLayout() {
        if (controlLayout != null)
            controlLayout.setVisibility(View.GONE);
    }

    /**
     * Expands only from a fully collapsed row of height 0; heights in the middle of an animation
     * are ignored.
     */
    public void expand() {
        if (controlLayout != null && controlLayout.getHeight() == 0) {
            expandHeight();
        }

    }

    /**
     * Appends one item to the current row without clearing it; controlLayout must already be set
     * by showMenu or showExtendedMenu. A tap posts a sticky QRCODERESULT event only when qrcode is
     * non-empty.
     */
    public void addQrCodeItem(String show, final String qrcode) {
        LayoutInflater inflater = LayoutInflater.from(activity);
        TextView tv = (TextView) inflater.inflate(R.layout.item_text_small, controlLayout, false);
        tv.setText(show);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(qrcode)) {
                    HomeActivityEvent homeActivityEvent = new HomeActivityEvent(HomeActivityEvent.Type.QRCODERESULT, qrcode);
                    org.greenrobot.eventbus.EventBus.getDefault().postSticky(homeActivityEvent);
                }
            }
        });
        ViewGroup.LayoutParams layoutParams = controlLayout.getLayoutParams();
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        controlLayout.setLayoutParams(layoutParams);
        controlLayout.addView(tv);
        savedHeight = 0;
    }
}
