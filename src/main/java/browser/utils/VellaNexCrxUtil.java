/*
 * Hosts browser extensions inside WebViews: it unpacks and parses extension archives, starts a
 * local FileServer on a new port for each installed extension, and keeps one WebViewProxy per key
 * in webmap. Browser events such as port creation, connect, navigation and raw script are pushed
 * into those WebViews by evaluating JavaScript calls to global handler functions. The same events
 * can also go into the iframes of the WebView that is shown in a popup dialog. showCrxDialog moves
 * a registered WebView into a full-screen dialog and records it in mWebView, and the in-frame
 * methods need that field. checkRequestAllowed asks every registered WebView whether a URL should
 * be denied and caches the answers. Shared state lives in the singleton from getInstance, and
 * destroyAll destroys the views and drops that singleton.
 */
package browser.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.modulewebExposed.tabs.WebViewProxy;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.norvanex.modulebase.file.ZipUtil;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.server.FileServer;
import com.norvanex.moduleuser.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import lib.text.codec.util.TextEncoder;

public class VellaNexCrxUtil {
    /**
     * Stores the view under key s. An existing entry with the same key is replaced, and the old
     * view is not destroyed here.
     */
    public void registerWebView(String s, WebViewProxy mWebView) {
        webmap.put(s, mWebView);
    }

    /**
     * Keys are the same strings later passed as jskey to showCrxDialog and reloadCrx, where they
     * are matched against bean IDs. It is a plain HashMap with no locking, yet broadcastOnUiThread
     * and checkRequestAllowed iterate it from the caller's thread.
     */
    HashMap<String, WebViewProxy> webmap = new HashMap<>();
    /**
     * Created lazily by getInstance and set back to null by destroyAll, so the next getInstance
     * builds a fresh instance with empty maps and PORT reset.
     */
    static VellaNexCrxUtil mInstance;

    public void broadcastCreatePort(String sname, String id, String iframeUrl) {
        try {
            Iterator it = webmap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                // Debug print of each registered key and view.
                System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                ((WebViewProxy) pair.getValue()).evaluateJavascript("javascript:onVellaNexKjCrxCreatePort(\"" + sname + "\"," + id + ",\"" + iframeUrl + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        } catch (Exception e) {
            // One exception ends the loop, so views after the failing entry receive nothing.
            e.printStackTrace();
        }
    }


    /**
     * msg is escaped with TextEncoder.escape, and the escaped text itself is evaluated as the
     * script in each view; it is not wrapped in a handler call.
     */
    public void broadcastToAll(String msg) {
        try {
            String json1 = TextEncoder.escape(msg);
            Iterator it = webmap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                ((WebViewProxy) pair.getValue()).evaluateJavascript(json1, new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The literal string "null" as key means broadcast to every registered view; any other key
     * targets only that view. In broadcast mode, name "-99999" switches the call to
     * onVellaNexKjCrxonMessage(msg,-1,1000). It also delivers that message into every iframe of
     * the popup view mWebView.
     */
    public void dispatchConnect(String msg, String key, String name, String port2_id) {
        try {
            String json1 = TextEncoder.escape(msg);
            if (TextUtils.equals(key, "null")) {
                // The iframe injection sits inside the per-entry loop, so this flag limits it to
                // once per call. With three registered views, the popup iframes get one message
                // and each of the three pages gets one.
                boolean framesSent = false;
                Iterator it = webmap.entrySet().iterator();
                while (it.hasNext()) {
                    Map.Entry pair = (Map.Entry) it.next();
                    System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                    // Default form is onVellaNexKjCrxOnConnect("<escaped
                    // msg>","<name>",<port2_id>), where port2_id is a bare literal.
                    String jss = "javascript:onVellaNexKjCrxOnConnect(\"" + json1 + "\",\"" + name + "\"," + port2_id + ")";
                    if (TextUtils.equals(name, "-99999")) {
                        jss = "javascript:onVellaNexKjCrxonMessage(\"" + json1 + "\",-1,1000)";
                        //背景js注入进程页
                        if (mWebView != null && !framesSent) {
                            mWebView.evaluateJavascript("javascript:(function () {" +
                                            "" +
                                            "var iframes = document.querySelectorAll(\"iframe\");" +
                                            "for(var m=0;m<iframes.length;m++){" +
                                            "try{" +
                                            "iframes[m].contentWindow.onVellaNexKjCrxonMessage(\"" + json1 + "\",-1,1000)" +
                                            "}catch(e){}" +
                                            "}" +
                                            "})()"
                                    , new ValueCallback<String>() {
                                        @Override
                                        public void onReceiveValue(String value) {

                                        }
                                    });
                            framesSent = true;
                        }

                    }
                    ((WebViewProxy) pair.getValue()).evaluateJavascript(jss, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            } else {
                // This local shadows the popup field mWebView, so the targeted path never touches
                // the dialog's iframes.
                WebViewProxy mWebView = webmap.get(key);
                // An unregistered key is ignored without any call.
                if (mWebView == null) return;
                mWebView.evaluateJavascript("javascript:onVellaNexKjCrxOnConnect(\"" + json1 + "\",\"" + name + "\"," + port2_id + ")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The dialog last bound by showCrxDialog. It is not cleared on dismiss, so dismissDialog may
     * be called on a dialog that is already closed.
     */
    FullScreenDialog mDialog;

    public void dismissDialog() {
        if (mDialog != null) {
            mDialog.doDismiss();
        }
    }

    /**
     * Finds the first bean in the application's list whose ID equals jskey and opens a full-screen
     * dialog titled with its default title. If no bean matches, nothing is shown. The Context must
     * be an AppCompatActivity; otherwise the cast throws and the outer catch swallows it.
     */
    public void showCrxDialog(Context mContext, String jskey) {
        try {
            ArrayList<com.norvanex.modulebase.beans.VellaNexCrxBean> crxList = BaseApplication.getInstance().getCrxBeans();
            for (com.norvanex.modulebase.beans.VellaNexCrxBean ietm : crxList) {
                if (TextUtils.equals(ietm.getID(), jskey)) {
                    try {
                        String localName = Locale.getDefault().toString();
                    } catch (Exception ignored) {
                    }
                    String messages_json = ietm.getLocales_string();
                    messages_json = TextEncoder.escape(messages_json);
                    String manifest_string = ietm.getManifest_string();
                    manifest_string = TextEncoder.escape(manifest_string);
                    // The OnBindView callback records the dialog so dismissDialog can close it.
                    FullScreenDialog.show((AppCompatActivity) mContext, R.layout.layout_full_webview_x5, new FullScreenDialog.OnBindView() {
                        @Override
                        public void onBind(FullScreenDialog dialog, View rootView) {
                            mDialog = dialog;
                            // The WebView is attached on the UI thread 300 ms after binding rather
                            // than inside onBind itself.
                            rootView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        WebViewProxy mWebView = webmap.get(jskey);
                                        // Recording the view here is what makes
                                        // createPortInFrames, evaluateJs, dispatchConnectInFrames
                                        // and the "-99999" path of dispatchConnect reach its
                                        // iframes. The field keeps this value after the dialog
                                        // closes.
                                        VellaNexCrxUtil.this.mWebView = mWebView;
                                        if (mWebView != null) {
                                            // An Android View can have only one parent, and
                                            // addView on a view that still has one throws. So it
                                            // is detached from its previous container first and
                                            // then added at full width and 1500 px height.
                                            if (mWebView.getView().getParent() != null)
                                                ((ViewGroup) mWebView.getView().getParent()).removeView(mWebView.getView());
                                            ((ViewGroup) rootView.findViewById(com.norvanex.modulemain.R.id.v_root)).addView(mWebView.getView(), ViewGroup.LayoutParams.MATCH_PARENT, 1500);
                                            // The injected page gets a viewport meta tag and CSS
                                            // that makes the page and iframe fill the view. It
                                            // also gets one iframe whose src is the bean's base
                                            // URL for the browser_action default_popup.
                                            com.norvanex.modulebase.beans.VellaNexCrxBean vellaNexCrxBean = ietm;
                                            mWebView.executeJavascript("var meta = document.createElement(\"meta\");meta.name = 'viewport';meta.content='width=device-width,initial-scale=1.0,minimum-scale=1.0,maximum-scale=1.0';document.head.appendChild(meta);  var style = document.createElement(\"style\");\n" +
                                                    "style.innerHTML = \"iframe{border:0;height:100%;width:100%} html,body{height:100%;margin:0px;width:100%}\";\n" +
                                                    "document.head.appendChild(style); var iframe = document.createElement(\"iframe\");iframe.src = \"" + vellaNexCrxBean.getBaseUrl(vellaNexCrxBean.getBrowser_action().getDefault_popup()) + "\";document.body.appendChild(iframe);");
                                        }

                                    } catch (Exception ignored) {
                                    }

                                }
                            }, 300);

                        }
                    }).setOkButton(R.string.close).setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            // The WebView stays registered and is not destroyed. removeAllViews
                            // empties its container, and the script removes every iframe so the
                            // popup content is unloaded from the page.
                            WebViewProxy mWebView = webmap.get(jskey);
                            if (mWebView != null && mWebView.getView().getParent() != null) {
                                ((ViewGroup) mWebView.getView().getParent()).removeAllViews();
                                mWebView.evaluateJavascript("(()=>{var iframes=document.querySelectorAll(\"iframe\");if(iframes){for(var m=0;m<iframes.length;m++){iframes[m].remove()}}})();\n", null);
                            }
                        }
                    }).setTitle(ietm.getBrowser_action().getDefault_title());
                    // Only the first matching bean opens a dialog.
                    break;
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Popup view, set only by showCrxDialog. It is null until a popup has been shown, and methods
     * that use it do nothing while it is null.
     */
    WebViewProxy mWebView;

    /**
     * Same call as broadcastCreatePort, but it is made on each iframe's contentWindow in the popup
     * view. The per-iframe try/catch in the script keeps one frame from stopping the loop, for
     * example a cross-origin frame or one without the handler.
     */
    public void createPortInFrames(String sname, String id, String iframeUrl) {
        if (mWebView != null)
            mWebView.evaluateJavascript("javascript:(function () {" +
                            "" +
                            "var iframes = document.querySelectorAll(\"iframe\");" +
                            "for(var m=0;m<iframes.length;m++){" +
                            "try{" +
                            "iframes[m].contentWindow.onVellaNexKjCrxCreatePort(\"" + sname + "\"," + id + ",\"" + iframeUrl + "\")" +
                            "}catch(e){}" +
                            "}" +
                            "})()"
                    , new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
    }

    /**
     * Runs a raw script in the popup view only; it is a no-op if no popup view exists.
     */
    public void evaluateJs(String s) {
        if (mWebView != null)
            mWebView.evaluateJavascript(s, new ValueCallback<String>() {
                @Override
                public void onReceiveValue(String value) {

                }
            });
    }

    /**
     * First calls onVellaNexKjCrxOnConnect(msg,name,port2_id) in each iframe of the popup view.
     * When that evaluation reports back, it runs a second pass calling the same handler with two
     * arguments: the reported value and name.
     */
    public void dispatchConnectInFrames(String msg,
                                        String id, String name, String port2_id) {
        try {
            if (mWebView == null) return;
            String json1 = TextEncoder.escape(msg);
            mWebView.evaluateJavascript("javascript:(function () {" +
                            "" +
                            "var iframes = document.querySelectorAll(\"iframe\");" +
                            "for(var m=0;m<iframes.length;m++){" +
                            "try{" +
                            "iframes[m].contentWindow.onVellaNexKjCrxOnConnect(\"" + json1 + "\",\"" + name + "\"," + port2_id + ")" +
                            "}catch(e){}" +
                            "}" +
                            "})()"
                    , new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            // The second pass lives inside the callback, so it runs only after the
                            // first script has finished. value is the result string WebView
                            // returns for the first script, and it is inserted unescaped.
                            if (mWebView != null)
                                mWebView.evaluateJavascript("javascript:(function () {" +
                                                "" +
                                                "var iframes = document.querySelectorAll(\"iframe\");" +
                                                "for(var m=0;m<iframes.length;m++){" +
                                                "try{" +
                                                "iframes[m].contentWindow.onVellaNexKjCrxOnConnect(\"" + value + "\",\"" + name + "\")" +
                                                "}catch(e){}" +
                                                "}" +
                                                "})()"
                                        , new ValueCallback<String>() {
                                            @Override
                                            public void onReceiveValue(String value) {

                                            }
                                        });
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void dispatchNavigation(boolean onPageStart, String url, int tabId) {
        // The tab id is always offset by 1000 before being sent, so 0 becomes 1000.
        tabId = tabId + 1000;
        try {
            String json1;
            if (onPageStart) {
                // url is placed into the JSON before escaping, so a double quote in it would break
                // the JSON text.
                json1 = "{\"onPageStart\":true,\"url\":\"" + url + "\",\"tabId\":" + tabId + "}";
            } else {
                json1 = "{\"onpageFinish\":true,\"url\":\"" + url + "\",\"tabId\":" + tabId + "}";
            }
            json1 = TextEncoder.escape(json1);
            Iterator it = webmap.entrySet().iterator();
            while (it.hasNext()) {
                Map.Entry pair = (Map.Entry) it.next();
                System.out.println("Key = " + pair.getKey() + ", Value = " + pair.getValue());
                String finalJson = json1;
                ((WebViewProxy) pair.getValue()).evaluateJavascript("javascript:onVellaNexKjCrxOnwebNavigation(\"" + finalJson + "\")", new ValueCallback<String>() {
                    @Override
                    public void onReceiveValue(String value) {

                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads the extension's WebView and reopens its popup one second later through the
     * application handler. Nothing happens if the key is not registered.
     */
    public void reloadCrx(Context mct, String jskey) {
        try {
            if (webmap != null && webmap.get(jskey) != null) {
                webmap.get(jskey).reload();
                com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showCrxDialog(mct, jskey);
                    }
                }, 1000);
            }
        } catch (Exception ignored) {

        }

    }

    /**
     * Destroys the view and then unregisters it. A null or unknown key is a no-op.
     */
    public void removeWebView(String msg) {
        if (msg != null) {
            try {
                WebViewProxy mWebView = webmap.get(msg);
                if (mWebView != null) {
                    mWebView.destroy();
                    webmap.remove(msg);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Destroys every view but leaves the entries in webmap. It then drops the singleton and
     * empties the application-wide bean list, so anyone still holding the old instance sees only
     * destroyed views.
     */
    public void destroyAll() {
        Iterator it = webmap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry pair = (Map.Entry) it.next();
            ((WebViewProxy) pair.getValue()).destroy();
        }
        mInstance = null;
        BaseApplication.getInstance().getCrxBeans().clear();
    }


    /**
     * Extracts an archive into the extension directory under a folder named from
     * FileUtil.getFileName(zippath) and parses its manifest together with its locales file. If
     * background scripts are declared, it writes an HTML page that loads them. Returns null when
     * there is no manifest, when parsing fails, or on any exception.
     */
    public static com.norvanex.modulebase.beans.VellaNexCrxBean unpackAndParse(String zippath) {
        com.norvanex.modulebase.beans.VellaNexCrxBean vellaNexCrxBean = null;
        try {


            // Removes the file:/ text so the remainder is used as a filesystem path; paths without
            // it pass through unchanged.
            String fullPath = zippath.replace("file:/", "");
            String name = FileUtil.getFileName(zippath);

            File checkhave = new File(FileUtils.getCrxDir() + "/" + name);
            String outpath = FileUtils.getCrxDir() + "/" + name;
            // Extraction happens only when the target folder is absent. A new archive with the
            // same file name therefore keeps the earlier extracted contents.
            if (!checkhave.exists()) {
                File outfile = new File(outpath);
                if (!outfile.exists()) {
                    outfile.mkdirs();
                }
                File FILE = new File(fullPath);
                ZipUtil.unzip(FILE, outpath + "/");
            } else {
                Log.e("文件存在了", "文件存在了");
            }

            // checkhave and outpath point at the same folder, so parsing reads what was just
            // extracted or what already existed.
            File manifestFile = VellaNexCrxMainFestUtil.getManifestFile(checkhave);
            File localeFile = VellaNexCrxMainFestUtil.getLocalesFile(checkhave);
            if (manifestFile != null) {
                String fileString = FileUtils.readString(manifestFile);
                vellaNexCrxBean = VellaNexCrxMainFestUtil.parse(fileString, localeFile);
                if (vellaNexCrxBean != null) {
                    vellaNexCrxBean.setManifestString(fileString);
                    vellaNexCrxBean.setPath(outpath);
                    // Write a background page that loads the declared background scripts
                    if (vellaNexCrxBean.getBackground() != null && vellaNexCrxBean.getBackground().getScripts() != null
                            && vellaNexCrxBean.getBackground().getScripts().size() > 0) {
                        // The page holds one script tag per declared script in manifest order, so
                        // they load in that order. Each src is used as written in the manifest.
                        StringBuilder stringBuilder = new StringBuilder();
                        stringBuilder.append("<html><head><meta charset=\"UTF-8\"></head><body>");
                        for (String item : vellaNexCrxBean.getBackground().getScripts()) {
                            stringBuilder.append("<script src=\"" + item + "\"></script>");
                        }
                        stringBuilder.append("</body></html>");
                        // The page is rewritten on every call, even when extraction was skipped.
                        File file = new File(outpath + "/" + AppConstants.INDEX_PAGE_NAME);
                        if (!file.exists()) {
                            file.createNewFile();
                        }
                        FileUtils.writeString(file, stringBuilder.toString());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return vellaNexCrxBean;
    }

    /**
     * A small holder with only a path and a port string, separate from the modulebase bean type
     * used by the rest of this class. getPort and setPort read and write the field duankkou.
     */
    public static class VellaNexCrxBean {
        String path;
        String duankkou;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPort() {
            return duankkou;
        }

        public void setPort(String duankkou) {
            this.duankkou = duankkou;
        }
    }

    /**
     * Lazy singleton; synchronized so concurrent first calls create only one instance.
     */
    public static synchronized VellaNexCrxUtil getInstance() {
        if (mInstance == null) {
            mInstance = new VellaNexCrxUtil();
        }
        return mInstance;
    }

    /**
     * Treats file as an already extracted extension folder. It parses the manifest and restores
     * the saved status from SharedPrefs, keyed by the bean's name. It then starts a FileServer on
     * the current PORT over filesDir, records port, manifest and path, and adds the bean to the
     * application list. Returns the bean, or null when there is no manifest, parsing yields null,
     * or an exception occurs.
     */
    public com.norvanex.modulebase.beans.VellaNexCrxBean installCrx(File file, File filesDir) {
        try {
            // A null filesDir falls back to the extension directory.
            if (filesDir == null) {
                filesDir = new File(FileUtils.getCrxDir());
            }
            com.norvanex.modulebase.beans.VellaNexCrxBean vellaNexCrxBean = null;
            File manifestFile = VellaNexCrxMainFestUtil.getManifestFile(file);
            File localeFile = VellaNexCrxMainFestUtil.getLocalesFile(file);
            if (manifestFile != null) {
                String fileString = FileUtils.readString(manifestFile);
                vellaNexCrxBean = VellaNexCrxMainFestUtil.parse(fileString, localeFile);
                if (vellaNexCrxBean != null) {
                    String id = vellaNexCrxBean.getName();
                    int upCrxstatus = SharedPrefs.getCrxStatus(id);
                    vellaNexCrxBean.setLocalStatus(upCrxstatus);
                    Log.e("upCrxstatus", id + "::" + upCrxstatus);
                    // Each installed extension gets its own server over the whole filesDir, on the
                    // next port. With DEFAULT_PORT p and three extensions, the ports are p, p+1
                    // and p+2.
                    FileServer fileServer = new FileServer(PORT, filesDir);
                    try {
                        // A failed start is only logged; the bean is still registered with that
                        // port.
                        fileServer.start();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    vellaNexCrxBean.setPort(PORT);
                    vellaNexCrxBean.setManifestString(fileString);
                    vellaNexCrxBean.setPath(file.getPath());

                    Log.e("upCrxstatus2", id + "::" + file.getPath());
                    BaseApplication.getInstance().getCrxBeans().add(vellaNexCrxBean);
                    // PORT advances only after a successful parse, so folders without a usable
                    // manifest do not consume a port.
                    PORT++;

                }
            }
            return vellaNexCrxBean;
        } catch (Exception e) {
            Log.e("installCrx", "install failed: " + file, e);
        }
        return null;
    }

    /**
     * Next port to hand out. It is an instance field, so a fresh instance after destroyAll starts
     * again at the default.
     */
    public int PORT = FileServer.DEFAULT_PORT;

    /**
     * Every entry in the extension directory is handed to installCrx. The returned bean is not
     * used here; the application's bean list is the record.
     */
    public void loadInstalledCrx(Context mct) {
        try {
            File filesDir = new File(FileUtils.getCrxDir());
            if (filesDir.exists()) {
                File[] files = filesDir.listFiles();
                if (files != null) {
                    for (int i = 0; i < files.length; i++) {
                        File file = files[i];
                        com.norvanex.modulebase.beans.VellaNexCrxBean vellaNexCrxBean = installCrx(file, filesDir);
                    }
                }

            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Cache from URL to the last answer string given by checkRequestAllowed. Because WeakHashMap
     * keys are weak, an entry can vanish once nothing else references that URL string, so a hit is
     * not guaranteed.
     */
    WeakHashMap<String, String> weakMap = new WeakHashMap<>();

    /**
     * Single permit, so the query phase of checkRequestAllowed runs for one URL at a time.
     */
    Semaphore semp = new Semaphore(1);


    /**
     * Posts evaluation of s for each registered view onto the UI thread. mContext must be an
     * Activity. A null view ends the loop, so later entries are skipped.
     */
    public void broadcastOnUiThread(Context mContext, String s) {
        Iterator it = webmap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, WebViewProxy> pair = (Map.Entry) it.next();
            WebViewProxy mWebView = pair.getValue();
            if (pair.getValue() == null) return;
            ((Activity) mContext).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mWebView.evaluateJavascript(s, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {

                        }
                    });
                }
            });
        }

    }

    /**
     * Returns true when no view is registered. Otherwise a cached answer wins: only "deny" blocks.
     * If nothing is cached, it runs s in every view on the UI thread and waits up to 33 ms. It
     * returns false if any collected result equals "deny". Answers that arrive late still update
     * the cache. Example: a "deny" after 40 ms yields true now but false on the next call for that
     * URL.
     */
    public boolean checkRequestAllowed(Context mContext, String s, String url) {
        if(webmap!=null && webmap.size()==0) return true;
        // Answers already given for a url are cached
        synchronized (weakMap) {
            if (weakMap.containsKey(url)) {
                return !TextUtils.equals(weakMap.get(url), "deny");
            }
        }

        Log.e("请求来了", "" + System.currentTimeMillis());
        try {
            semp.acquire();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e("请求获得锁了", "" + System.currentTimeMillis());
        // One count per registered view, so the wait can end as soon as every view has answered.
        CountDownLatch checkResult = new CountDownLatch(webmap.size());
        ArrayList<String> objects = new ArrayList<>();
        Iterator it = webmap.entrySet().iterator();
        while (it.hasNext()) {
            Runnable goodSb = null;
            Map.Entry<String, WebViewProxy> pair = (Map.Entry) it.next();
            WebViewProxy mWebView = pair.getValue();
            if (pair.getValue() == null) return true;

            String finalUrl = url;
            ((Activity) mContext).runOnUiThread(goodSb = new Runnable() {
                @Override
                public void run() {

                    mWebView.evaluateJavascript(s, new ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String value) {
                            try {
                                // objects is written by UI-thread callbacks and read by the
                                // waiting thread, so both sides lock it.
                                synchronized (objects) {
                                    objects.add(value);
                                }
                                checkResult.countDown();
                                // Once "deny" is cached for a URL, later answers never overwrite
                                // it.
                                synchronized (weakMap) {
                                    if (!TextUtils.equals(weakMap.get(finalUrl), "deny"))
                                        weakMap.put(finalUrl, value);
                                }
                            } catch (Exception e) {
                                synchronized (objects) {
                                    objects.add("");
                                }
                                checkResult.countDown();
                            }
                        }
                    });


                }
            });

        }

        try {
            // The await result is ignored. After 33 ms the decision uses whatever answers have
            // arrived, and views that have not answered count as allowing.
            checkResult.await(33, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            e.printStackTrace();
        }

        synchronized (objects) {
            for (String reuslt1 : objects) {
                Log.e("阻塞的请求1", System.currentTimeMillis() + reuslt1);
                if (!TextUtils.isEmpty(reuslt1) && TextUtils.equals("deny", reuslt1)) {
                    // The permit is released on both return paths below so the next request can
                    // proceed.
                    semp.release();
                    return false;
                }
            }
        }
        semp.release();
        return true;
    }


}
