/*
 * Turns WebView-style callbacks from a browser tab container into actions on the hosting activity,
 * which must implement BrowserHost and, for dialogs, be an AppCompatActivity. Page start and
 * finish notify the container and the host, and finish is ignored for tabs other than the current
 * one. shouldOverrideUrlLoading decides each navigation: it may open a new tab, ask before leaving
 * the site, or pass non-http schemes to the host. shouldInterceptRequest rewrites local extension
 * pages, reports requests to extension scripts, applies the ad blocker and serves two cached debug
 * scripts. Shared state is the SSL handler queue, a request counter for extension events and a
 * flag that keeps the core error dialog from stacking.
 */
package com.norvanex.modulewebbase;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.geek.thread.GeekThreadPools;
import com.geek.thread.ThreadPriority;
import com.geek.thread.ThreadType;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.WebCrxDetailBean;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.FileTypeChecker;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.sniffer.resource.WebResourceAdapter;
import com.norvanex.modulebase.data.resource.type.ResourceKind;
import com.norvanex.modulebase.views.TwoEditDialog;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.cachewebviewlib.WebViewCacheInterceptorInst;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.handler.SslHandler;
import com.norvanex.modulewebbase.utils.AssetUtils;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.HttpAuthHandler2;
import com.norvanex.modulewebbase.webcontainer.ParentWebView;
import com.norvanex.modulewebbase.webcontainer.RequestData;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.DataNode;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

public class YjWebViewClient {
    /**
     * Error page template, read from assets on the first error other than -1 and reused after
     * that; it stays null and is read again if the asset could not be read.
     */
    public String errorPageHtml = null;
    /**
     * Counter whose value becomes the requestId of the next extension event; it is increased after
     * each event is built and is never reset here.
     */
    public int crxRequestCount = 0;
    /**
     * Holds at most the first URL started, because onPageStarted adds to it only while it is
     * empty.
     */
    public ArrayList<String> loadedUrls = new ArrayList<>();
    /**
     * SSL handlers waiting on the one open dialog; null until the first SSL error arrives.
     */
    List<SslHandler> sslHandlers;

    /**
     * True while the core error dialog is on screen; the dialog's dismiss listener sets it back to
     * false.
     */
    boolean coreErrorShown = false;


    /**
     * Left null by the no-argument constructor, so code that casts it to BrowserHost needs the
     * other constructor.
     */
    private Context context;

    public YjWebViewClient() {
    }

    public YjWebViewClient(Context context) {
        this.context = context;
    }

    /**
     * Notify the host application that a page has started loading.
     *
     * @param view      The WebView that is initiating the callback.
     * @param url       The url to be loaded.
     * @param favicon   The favicon for this page.
     */
    public void onPageStarted(WebContainer view, String url,
                              Bitmap favicon) {
        // Empty URLs and URLs carrying the "#back" marker end the callback before anything else
        // runs, including the error URL update.
        if (!TextUtils.isEmpty(url) && !url.contains("#back")) {

        } else
            return;

        // Recorded before the status check, so the container holds the latest URL even when the
        // rest of the callback is skipped.
        view.setErrorUrl(url);

        // When the container reports this status, neither the container nor the host is told that
        // the page started.
        if (view.isStatus_indongjie())
            return;

        view.notifyPageStarted();
        // The scale reset, URL recording and audio check run on a pool thread, so the host's
        // onPageStarted below may run before they do; exceptions are printed and dropped inside
        // the task.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    view.setScale(1f);
                    if (loadedUrls.size() == 0) {
                        loadedUrls.add(url);
                    }
                    // The file extension of the URL decides audio; a match reports the URL to the
                    // host with a fixed audio MIME type.
                    String ex = FileUtils.getExtension(url);

                    if (FileTypeChecker.isAudio(ex)) {
                        ((BrowserHost) context).onMediaDetected(url, "audio/x-mpeg");
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        ((BrowserHost) context).onPageStarted(url);
    }

    public void onReceivedSslError(WebContainer view, SslHandler handler, SslError error) {

        // With the "sslok" preference set, each handler proceeds at once without a dialog.
        boolean sslok = SharedPrefs.getBoolean("sslok",false);
        if(!sslok) {
            if(sslHandlers == null) {
                sslHandlers = new ArrayList<>();
            }
            // Errors that arrive while the dialog is open only join the queue, and one button
            // press settles them all; for example, three errors in a row give one dialog that
            // proceeds with or cancels all three.
            sslHandlers.add(handler);
            if(sslHandlers.size()>1)
                return;

            // setCancelable(false) forces a choice among the three buttons: OK proceeds, the
            // cancel button cancels, and the third proceeds and also stores the preference.
            MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.onsslerrot, R.string.sure, R.string.deny, R.string.foreveragree).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    for(SslHandler f:sslHandlers){
                        f.proceed();
                    }
                    // Emptying the queue lets the next error open a fresh dialog, since the size
                    // check above lets only the first queued handler through.
                    sslHandlers.clear();
                    return false;
                }
            }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    for(SslHandler f:sslHandlers){
                        f.cancel();
                    }
                    sslHandlers.clear();
                    return false;
                }
            }).
                    setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            for(SslHandler f:sslHandlers){
                                f.proceed();
                            }
                            // Once stored, later errors take the else branch and proceed without
                            // asking.
                            SharedPrefs.putBoolean("sslok",true);
                            return false;
                        }
                    })
                    .setCancelable(false);
        } else
            handler.proceed();
    }

    public void onPageCommitVisible(WebContainer view, String url) {

    }

    /**
     * Returns true when this client dealt with the navigation itself or blocked it, and false when
     * the view should load the URL.
     */
    public boolean shouldOverrideUrlLoading(ParentWebView oriview, WebContainer view,
                                            RequestData request) {

        WebContainer mCurrentWebView = ((BrowserHost) (this.context)).getCurrentWebView();
        if (request == null)
            return false;
        final String url = request.getUrl().toString();

        view.setErrorUrl(url);

        try {
            // Navigations from a view that is not the current tab are swallowed unless the URL or
            // that view's key carries "#back"; if the check throws, for example with no current
            // view, handling continues below.
            if (!TextUtils.equals(oriview.getWebkey(), mCurrentWebView.getKey()) && !url.contains("#back") && !oriview.getWebkey().contains("#back"))
                return true;
        } catch (Exception e) {
            e.printStackTrace();
        }


        // With sniffing on, each navigated URL is handed to the host as a sniffed resource on a
        // pool thread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (BrowserSettings.getInstance().isSniffEnabled()) {
                    ((BrowserHost) context).addSniffedResource(url, false, null, ResourceKind.XIUTAN, null);
                }
            }
        });

        // Matches any URL starting with "http", so both http and https go this way.
        if (url.startsWith("http")) {
            if (BaseApplication.getInstance().isOpenInNewTab()) {
                // The new-tab flag applies to one navigation only: it is reset before the tab is
                // opened.
                BaseApplication.getInstance().setOpenInNewTab(false);
                ((BrowserHost) this.context).openInNewTab(null, false, true, url);
                return true;
            }
            if (BrowserSettings.getInstance().isOutsideLinkConfirmEnabled()) {
                String targetHost = UrlUtils.getHost(url);
                String currentUrl = oriview.getUrl();
                String currentHost = UrlUtils.getHost(currentUrl);

                // URLs containing "outlogin.php" and links within the current host load in place,
                // with any playing video paused first.
                if (url.contains("outlogin.php") || TextUtils.equals(currentHost, targetHost)) {
                    if (oriview.getVideoview() != null)
                        oriview.getVideoview().pauseAll();
                    return false;
                }
                // Defaults to 1, a normal in-place load, when the lookup throws. Status 2 blocks
                // with a toast, status 4 loads without pausing video, and any other value shows
                // the leave-site menu unless the target host looks like a payment host.
                int status = 1;
                try {
                    status = view.setShouldChargeBlock(currentHost);
                } catch (Exception ignored) {

                }
                if (status == 1) {
                    if (oriview.getVideoview() != null)
                        oriview.getVideoview().pauseAll();
                    return false;
                } else if (status == 2) {
                    ToastUtils.showShortToastText(context, context.getString(R.string.tip_block_settle));
                    return true;
                } else if (status == 4) {

                    return false;
                } else {
                    if (isPaymentUrl(targetHost))
                        return false;
                    // Menu order is tip 1, 2, 4, 3, 5, 6, and the index sent to the host is the
                    // position in this array, not the number in the resource name.
                    String[] strings1 = new String[]{context.getString(R.string.out_tip_1), context.getString(R.string.out_tip_2), context.getString(R.string.out_tip_4), context.getString(R.string.out_tip_3), context.getString(R.string.out_tip_5), context.getString(R.string.out_tip_6)};

                    // The chosen index goes with the current host and target URL to the host,
                    // which decides what happens; returning true means the view never loads the
                    // URL itself.
                    BottomMenu.show((AppCompatActivity) context, strings1, new OnMenuItemClickListener() {
                        @Override
                        public void onClick(String text, int index) {
                            ((BrowserHost) context).onOutsideLinkChoice(currentHost, index, url);
                        }
                    }).setTitle(context.getString(R.string.out_tip_0));

                    return true;
                }
            } else {
                // With confirmation off, every http link loads in place after pausing video.
                if (oriview.getVideoview() != null)
                    oriview.getVideoview().pauseAll();
                return false;
            }


        } else {
            if (url.contains("googlechrome%3A%2F%2F")) {
                String l = url.replace("googlechrome%3A%2F%2F", "yjbrowser%3A%2F%2F");
                l = l.replace("pt_browser%3DChrome", "pt_browser%3DYjbrowser");
                ((BrowserHost) context).openUrl(l);
            } else
                ((BrowserHost) context).openUrl(url);
            return true;
        }
    }

    /**
     * Receives a host, not a full URL. A null or empty host counts as payment, so no menu is
     * shown. Otherwise it is a plain substring test, so any host containing "ali" or "pay", such
     * as shop.pay.example.com, matches.
     */
    private boolean isPaymentUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        //包含某些支付链接
        String[] Payment = new String[]{"tenpay", "ali", "qq.com", "vendorweb.example", "pay", "95516"};
        for (int i = 0; i < Payment.length; i++) {
            if (url.contains(Payment[i]))
                return true;
        }
        return false;
    }

    public void onPageFinished(WebContainer view, String url) {
        WebContainer mCurrentWebView = ((BrowserHost) (this.context)).getCurrentWebView();
        try {
            // Only the current tab's finish is handled; if the key comparison throws, processing
            // goes on as if it matched.
            if (!TextUtils.equals(view.getKey(), mCurrentWebView.getKey()))
                return;
        } catch (Exception e) {
            e.printStackTrace();
        }

        view.setErrorUrl(url);


        if (view.isStatus_indongjie())
            return;

        view.notifyPageFinished(url);
        // The one-shot flag is cleared here after the history is wiped, so later loads keep their
        // history; onProgressChanged also clears history while the flag is set.
        if (view.getShouldClearHis()) {
            view.clearHistory();
            view.setShouldClearHis(false);
        }
        BrowserSettings.getInstance().onPageLoaded();
        ((BrowserHost) context).onPageFinished(url);
    }

    public void onReceivedHttpAuthRequest(ParentWebView view,
                                          final HttpAuthHandler2 mhandler,
                                          final String host, final String realm) {


        String username = null;
        String password = null;

        // Stored credentials are used only when the handler allows it, a view is present and
        // exactly two entries come back, both non-null.
        if (mhandler.useHttpAuthUsernamePassword() && view != null) {
            String[] credentials = view.getHttpAuthUsernamePassword(host, realm);
            if (credentials != null && credentials.length == 2) {
                // Retrieved the username and password from the database.
                username = credentials[0];
                password = credentials[1];
            }
        }

        if (username != null && password != null) {
            mhandler.proceed(username, password);
        } else {
            // The builder's name field collects the user name and its URL field the password; both
            // are read from the builder when OK is pressed.
            final TwoEditDialog.TwoEditDialogBuilder builder = new TwoEditDialog.TwoEditDialogBuilder(context);
            final TwoEditDialog twoEditCustomDialog = builder.setTitle("Login")
                    .setNameHint("UserName")
                    .setUrlHint("Password")

                    .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Touch input, disabled while the dialog shows, is re-enabled by each
                            // button before the handler is answered.
                            dialog.dismiss();
                            ((BrowserHost) context).setTouchEnabled(true);
                            mhandler.proceed(builder.getNameText(), builder.getUrlText());
                        }
                    }).
                            setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                    ((BrowserHost) context).setTouchEnabled(true);
                                    mhandler.cancel();
                                }
                            }).create();

            // The dialog is built in every case but shown only when a view is present.
            if (view != null) {
                ((BrowserHost) context).setTouchEnabled(false);
                // Disabling outside touches means only the two buttons close the dialog, which
                // keeps the disable and re-enable of touch input paired.
                twoEditCustomDialog.setCanceledOnTouchOutside(false);
                twoEditCustomDialog.show();
            }
        }
    }

    /**
     * Steps run in a fixed order: header removal, the redirect marker, the local extension page
     * rewrite (which returns directly), the extension before-request hook, the ad blocker, then
     * the debug scripts. Null lets the view load the request normally.
     */
    public WebResourceResponse shouldInterceptRequest(WebContainer webView, RequestData request) {


        try {
            // In header mode 2, two headers are taken out of the request's header map; any failure
            // here is ignored.
            if (BaseApplication.getInstance().getHeaderMode() == 2) {

                request.getRequestHeaders().remove(
                        "X-Requested-With");
                request.getRequestHeaders().remove(
                        "X-Wap-Profile");
            }
        } catch (Exception e) {

        }

        WebResourceResponse webResourceResponse13 = null;
        final String url = request.getUrl().toString();

        // Requests with a query to this fixed host are opened by the host on the UI thread and
        // answered with an empty response. That response is kept and returned at the end unless an
        // earlier step returns first.
        if (url.startsWith("http://thefatherofsalmon.com/?") || url.startsWith("https://thefatherofsalmon.com/?")) {
            ((BrowserHost) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ((BrowserHost) context).openUrl(url);
                }
            });
            webResourceResponse13 = AdBlocker.getEmptyResponse();
        }


        try {
            if (url.startsWith("http://127.0.0.1") && UrlUtils.getPath(url).contains(".html")) {


                WebResourceResponse webResourceResponse = WebViewCacheInterceptorInst.getInstance().interceptRequestAll(url);

                if (webResourceResponse == null) {
                    return null;
                }


                InputStream is = webResourceResponse.getData();

                // The body is read line by line with the default charset, with '\n' added after
                // each line, and is later re-encoded as UTF-8.
                BufferedReader br = new BufferedReader(new InputStreamReader(is));

                StringBuilder sb = new StringBuilder();
                String data;

                try {
                    while ((data = br.readLine()) != null) {
                        sb.append(data).append('\n');

                    }
                } finally {
                    br.close();
                }

                String text = sb.toString();


                Document document = Jsoup.parse(text);

                try {
                    Element script = new Element("script");

                    String yujiancrxobjJs = BaseApplication.getInstance().getCrxObjectJs();

                    String wuwu = "zh";
                    try {
                        // Gives forms such as "en_US"; "zh" is kept only if this call throws.
                        wuwu = Locale.getDefault().toString();
                    } catch (Exception e) {

                    }


                    String sub = url.substring(url.indexOf(":", "http://127.0.0.1".length()) + 1);
                    sub = sub.substring(0, sub.indexOf("/"));
                    int port = Integer.parseInt(sub);

                    ArrayList<VellaNexCrxBean> all = BaseApplication.getInstance().getCrxBeans();
                    VellaNexCrxBean find = null;
                    // If several extensions share the port, the last one in the list wins.
                    for (VellaNexCrxBean y : all) {
                        if (y.getPort() == port)
                            find = y;
                    }

                    // With no extension on this port, nothing is injected and the general steps
                    // below run.
                    if (find != null) {
                        // replaceAll reads "$" and "\" in its replacement text specially; the ID
                        // is inserted with the literal replace.
                        yujiancrxobjJs = yujiancrxobjJs.replaceAll("#yujianreplacelocalUrl#", find.getBaseUrl(""));
                        yujiancrxobjJs = yujiancrxobjJs.replaceAll("#yujianreplacelanguage#", wuwu);
                        yujiancrxobjJs = yujiancrxobjJs.replace("#yujianreplacelocalId#", find.getID());

                        // The locale and manifest strings are escaped by the host so they can sit
                        // inside the double-quoted JS arguments of setMessage and setManifest.
                        String details2 = find.getLocales_string();
                        details2 = ((BrowserHost) this.context).escapeJs(details2);
                        String details3 = find.getManifest_string();
                        details3 = ((BrowserHost) this.context).escapeJs(details3);

                        StringBuilder stringBuilder = new StringBuilder(yujiancrxobjJs);
                        stringBuilder.append("\n");

                        stringBuilder.append("yujiancrx.runtime.setManifest("
                                + "\"").append(details3).append("\"");
                        stringBuilder.append(");");
                        stringBuilder.append("yujiancrx.i18n.setMessage(\"");
                        stringBuilder.append(details2);
                        stringBuilder.append("\")");
                        stringBuilder.append(";");
                        //通道控制
                        stringBuilder.append("window.addEventListener('message', function(e) {" +
                                "var data = e.data;" +
                                "if(!data.msg){" +
                                "onVellaNexKjCrxCreatePort(data.name,data.id,data.iframeUrl)" +
                                "}else{" +
                                "onVellaNexKjCrxOnConnect(data.msg,data.name,data.portid)" +
                                "}" +
                                "}" +
                                ",false);");

                        stringBuilder.append(";");
                        // Each injected page pushes its extension object onto a window-wide list,
                        // which is created on first use.
                        stringBuilder.append("if(window.yujiancrxlist){}else{window.yujiancrxlist = [];};window.yujiancrxlist.push(yujiancrx);");
                        script.appendChild(new DataNode(stringBuilder.toString()));

                        // Jsoup adds a head element when it parses a document, so the first head
                        // always exists.
                        script.appendTo(document.select("head").get(0));
                        String result2 = document.outerHtml();

                        // The new response keeps the original MIME type and encoding label, but
                        // its body is always UTF-8 bytes.
                        InputStream localData = new ByteArrayInputStream(result2.getBytes(StandardCharsets.UTF_8));
                        WebResourceResponse webResourceResponse2 = new WebResourceResponse(webResourceResponse.getMimeType(),
                                webResourceResponse.getEncoding(), localData);
                        Map<String, String> map = webResourceResponse.getResponseHeaders();
                        // The origin header is replaced with a wildcard and credentials are
                        // allowed; when the original response has no header map, no headers are
                        // set.
                        if (map != null) {
                            map.remove("Access-Control-Allow-Origin");
                            map.put("Access-Control-Allow-Origin", "*");
                            map.put("Access-Control-Allow-Credentials", "true");
                            webResourceResponse2.setResponseHeaders(map);
                        }

                        return webResourceResponse2;
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }


            }
        } catch (Exception e) {
            e.printStackTrace();
        }


        // The extension list comes from modulebase's application singleton, not the
        // BaseApplication imported above.
        ArrayList<VellaNexCrxBean> vellaNexCrxBeans = com.norvanex.modulebase.globalvariable.BaseApplication.getInstance().getCrxBeans();
        if (vellaNexCrxBeans != null && vellaNexCrxBeans.size() > 0) {
            // On a whitelisted current host the rest is skipped, including the ad blocker and the
            // debug scripts; the result is null unless the redirect marker matched.
            boolean isBlock = AdBlocker.getInstance().isWhitelisted(((BrowserHost) this.context).getCurrentHost());
            if (isBlock) {

                return webResourceResponse13;
            }

            // Event shape: type "ping", frame 0, parent frame -1, and tab ID 1000 plus the tab's
            // index, so the tab at index 2 gets 2002.
            WebCrxDetailBean webCrxDetailBean = new WebCrxDetailBean();
            String currenturl = ((BrowserHost) this.context).getCurrentUrl();
            webCrxDetailBean.setDocumentUrl(currenturl);
            // Read before the increment below, so the first event carries requestId "0".
            webCrxDetailBean.setRequestId("" + crxRequestCount);
            webCrxDetailBean.setFrameId(0);
            webCrxDetailBean.setMethod(request.getMethod());
            webCrxDetailBean.setType("ping");
            webCrxDetailBean.setParentFrameId(-1);
            webCrxDetailBean.setTimeStamp(System.currentTimeMillis());
            TabsManager tabsManager = ((BrowserHost) this.context).getTabsManager();
            webCrxDetailBean.setTabId(1000 + tabsManager.indexOf(webView));
            webCrxDetailBean.setUrl(url);
            webCrxDetailBean.setInitiator(currenturl);
            String params = BrowserSettings.getInstance().getGson().toJson(webCrxDetailBean);

            params = ((BrowserHost) this.context).escapeJs(params);

            crxRequestCount++;

            // The host runs the escaped event through the extension script and returns false to
            // block, in which case the request gets the pending response or an empty one.
            boolean isallow = ((BrowserHost) this.context).runCrxBeforeRequest("javascript:onVellaNexKjCrxBeforeRequest(\"" + params + "\")", url);
            if (!isallow) {

                return webResourceResponse13 != null ?
                        webResourceResponse13 : AdBlocker.getEmptyResponse();
            }


        }


        // Only subresources are checked, and only with ad blocking on; each blocked request adds
        // one to the view's ad count.
        if (!request.isForMainFrame() && (BrowserSettings.getInstance().isAdBlockEnabled()) && AdBlocker.getInstance().shouldBlock(((BrowserHost) context).getCurrentUrl(), ((BrowserHost) context).getCurrentHost(), url)) {
            webView.addAdNum();
            return AdBlocker.getEmptyResponse();
        }

        // The two marker suffixes are answered from the cache of fixed script URLs; with no cached
        // copy an empty response is returned instead of a network load.
        if(url.endsWith("yjlib.eruda.dom")){
            webResourceResponse13 = WebViewCacheInterceptorInst.getInstance().interceptRequest("https://api.browser.example/static/js/liberudadom.js");
            if(webResourceResponse13==null)
                webResourceResponse13 = AdBlocker.getEmptyResponse();
        }else if(url.endsWith("yjlib.eruda")){
            webResourceResponse13 = WebViewCacheInterceptorInst.getInstance().interceptRequest("https://api.browser.example/static/js/liberuda.js");
            if(webResourceResponse13==null)
                webResourceResponse13 = AdBlocker.getEmptyResponse();
        }

        if (webResourceResponse13 == null) {
            return null;
        } else {
            return webResourceResponse13;
        }
    }


    public void onProgressChanged(WebContainer yjWebView, int newProgress) {
        if (yjWebView != null) {
            // Progress goes to the host only when the view is not in the middle of going back.
            if (!yjWebView.ingoback()) {
                ((BrowserHost) this.context).onProgressChanged(newProgress);
            }
            // History is cleared on each update above 60 while the flag stays set, because only
            // onPageFinished resets it.
            if (newProgress > 60 && yjWebView.getShouldClearHis()) {
                yjWebView.clearHistory();
            }
        }
    }


    public void onScaleChanged(String url, float oldScale, float newScale) {

    }

    public void onReceivedError(WebContainer yjWebView, int errorCode, String description, String failingUrl) {

        if (yjWebView == null)
            return;

        // Error code -1 shows no page; any other code replaces the view's content.
        if (errorCode == -1) {
            // ignored

        } else {

            String errorMsg = "网络未链接 或 网站错误" + description;

            if (errorPageHtml == null)
                errorPageHtml = AssetUtils.readText(this.context, "pages/errorpage.html");
            // The template's placeholder is replaced with the description, and the failing URL is
            // used as the base URL.
            if (errorPageHtml != null)
                yjWebView.loadDataWithBaseURL(failingUrl, errorPageHtml.replace(
                        "yujianerrormsg", description), "text/html", "utf-8", null);
        }
    }


    public void onReceivedHttpError(WebContainer yjWebView, int statusCode, String reasonPhrase) {
    }

    public void onRequestFilter(WebResourceRequest request, WebResourceAdapter webResourceSimpleAdapter){
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    // Any one of the three sniff options turns this on; the request's headers and
                    // adapter go to the host on a low-priority background thread.
                    if (BrowserSettings.getInstance().isSniffEnabled() || BrowserSettings.getInstance().isSniffPromptEnabled() || BrowserSettings.getInstance().isSniffListEnabled()) {
                        ((BrowserHost) context).addSniffedResource(request.getUrl().toString(), false, request.getRequestHeaders(), ResourceKind.XIUTAN, webResourceSimpleAdapter);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, ThreadType.NORMAL_THREAD, ThreadPriority.BACKGROUND);
    }


    public void showCoreErrorDialog(WebContainer webView) {


        boolean b1 = BaseApplication.getInstance().isCoreChanged();
        // After a core change only a toast is shown, on every call; otherwise at most one dialog
        // is open, since the flag is set before showing and cleared on dismiss.
        if (b1) {
            ToastUtils.showLongToastText(this.context, context.getString(R.string.changemycore3));
        } else {
            if (coreErrorShown) {
                return;
            }
            coreErrorShown = true;
            MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.core_error, R.string.changemycore, R.string.cancel, R.string.changemycore2).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // The OK button asks the home activity, via EventBus, to switch cores; the
                    // cancel button does nothing more than return.
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGECORE, ""));
                    return false;
                }
            }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    return false;
                }
            }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                @Override
                public boolean onClick(BaseDialog baseDialog, View v) {
                    // The third button asks for a new tab at the club URL with "archives/13/"
                    // appended.
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, ApiUrls.clubUrl() + "archives/13/"));
                    return false;
                }
            }).setOnDismissListener(new OnDismissListener() {
                @Override
                public void onDismiss() {
                    coreErrorShown = false;
                }
            });
        }

    }

}
