/*
 * Shows a centered dialog that hosts a lazily created web view proxy and loads a fixed remote page
 * with night-mode and theme flags. The constructor schedules creation of the web view one second
 * later. The first show builds the dialog and, 800 ms later, replaces the placeholder icon and
 * loading view with the web view; later calls reshow the same dialog. The web view's client turns
 * JavaScript confirm prompts into a message dialog with two buttons. For links that are not
 * whitelisted, it posts two EventBus events so the main browser opens the link instead. reload
 * requests the page again, and dismiss and isShowing delegate to the dialog, so both need show to
 * have run first.
 */
package browser.view;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.example.modulewebExposed.tabs.WebViewProxy;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.modulewebbase.webview.InnerWebView;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.webview.WebViewClientCallback;
import com.norvanex.modulewebbase.utils.WebPageUtils;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.JsResultCallback;

import org.greenrobot.eventbus.EventBus;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class WebGridDialog {
    private DialogLayer dialog;
    private View smallIcon;
    private View loadingView;
    private LinearLayout webContainer;
    private WebViewProxy webView;
    private boolean ready = false;
    private Activity activity;
    public Handler handler = new Handler();

    public WebGridDialog(Activity activity) {
        this.activity = activity;
        // Pre-create the web view shortly after construction
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (webView == null) {
                    createWebView();
                }
            }
        }, 1000);
    }

    public void show() {
        // The dialog is built only on the first show. Later shows reuse it together with its web
        // container and web view.
        if (dialog == null) {
            (dialog = AnyLayer.dialog(activity)
                    .contentView(R.layout.dialog_gridfragment)
                    .avoidStatusBar(true)
                    .backgroundColorInt(Color.parseColor("#370C0C0C"))
                    .gravity(Gravity.CENTER)
                    .cancelableOnTouchOutside(true)
                    .cancelableOnClickKeyBack(true)
                    .contentAnimator(new Layer.AnimatorCreator() {
                        @Override
                        public Animator createInAnimator(View target) {
                            return AnimatorHelper.createZoomAlphaInAnim(target);
                        }

                        @Override
                        public Animator createOutAnimator(View target) {
                            return AnimatorHelper.createZoomAlphaOutAnim(target);
                        }
                    }))

                    .show();
            smallIcon = dialog.getView(R.id.iv_small);
            webContainer = (LinearLayout) dialog.getView(R.id.webviewcontent);
            loadingView = dialog.getView(R.id.search_loading);
            // Runs 800 ms after the first show. It creates the web view if the constructor's
            // delayed creation has not yet happened, then hides the placeholders and inserts the
            // view.
            smallIcon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (webView == null) {
                        createWebView();
                    }
                    smallIcon.setVisibility(View.GONE);
                    loadingView.setVisibility(View.GONE);
                    webContainer.addView(webView.getView());
                }
            }, 800);
        } else {
            dialog.show();
        }
        // The background is chosen on every show, so a night-mode change since the last show is
        // reflected.
        if (webContainer != null)
            webContainer.setBackgroundResource(BaseApplication.getInstance().isNightMode() ? R.drawable.ignore_night : R.drawable.ignore);

    }


    @SuppressLint("ClickableViewAccessibility")
    private void createWebView() {
        // Configuration and the first page load happen in onReady, not here.
        webView = new WebViewProxy(activity, null, new WebViewProxy.WebViewReadyListener() {
            @Override
            public void onReady(final WebViewProxy mX5webview) {
                mX5webview.setBackgroundColor(activity.getResources().getColor(BaseApplication.getInstance().isNightMode() ? R.color.nightgray : R.color.daygray));
                mX5webview.setVisibility(View.VISIBLE);
                mX5webview.setWebChromeClient(new WebChromeCallback() {
                    @Override
                    public boolean onJsConfirm(InnerWebView innerWebView, String url, String message, JsResultCallback result) {
                        MessageDialog.show((AppCompatActivity) activity,
                                activity.getString(R.string.tip), message,
                                "允许", "拒绝").setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                result.confirm();
                                return false;
                            }
                        }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                result.cancel();
                                return false;
                            }
                        }).setCancelable(false).setOnDismissListener(new OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                result.cancel();
                            }
                        }).setButtonOrientation(LinearLayout.VERTICAL);
                        return true;
                    }
                });
                mX5webview.setWebViewClient(new WebViewClientCallback() {
                    @Override
                    public boolean shouldOverrideUrlLoading(InnerWebView innerWebView, RequestData request, boolean origin) {
                        String s = request.getUrl().toString();
                        // Returning false lets whitelisted URLs load inside this dialog's web
                        // view.
                        if (WebPageUtils.isUrlWhitelisted(s)) {
                            return false;
                        }
                        // Close the dialog and open the link in the main browser
                        mX5webview.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                EventBus.getDefault().post(new QuickEvent(10));
                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, s));
                            }
                        }, 200);
                        return true;
                    }
                });
                // onReady can run inside the WebViewProxy constructor, before createWebView
                // assigns the field, so the page is loaded into this ready view.
                webView = mX5webview;
                // The page is requested as soon as the view is configured.
                loadUrl();
                if (ready) {
                    webContainer.addView(mX5webview.getView());
                }

            }
        });
    }

    private void loadUrl() {
        // Does nothing until the web view exists, so a reload before creation has no effect.
        if (webView != null) {
            int night = BaseApplication.getInstance().isNightMode() ? 1 : 0;
            // The theme flag is inverted: 1 means not the dark theme. For example, night mode with
            // the dark theme gives night=1 and theme=0.
            int theme = !BaseApplication.getInstance().isDarkTheme() ? 1 : 0;
            // The three values are substituted as strings into the v, night and theme query
            // parameters.
            String url = String.format("https://api.browser.example/index.php/api/Index/choice" + "?v=%s&night=%s&theme=%s", "5901", night + "", theme + "");
            webView.loadUrl(url);
        }
    }

    /**
     * The flags are recomputed on every call, so reloading after a night-mode or theme change
     * requests the matching page.
     */
    public void reload() {
        loadUrl();
    }

    public void dismiss() {
        dialog.dismiss();
    }


    public boolean isShowing() {
        return dialog.isShown();
    }


}
