/*
 * Turns calls from page and extension scripts into work for the app. Each call goes one of three
 * ways: a direct call on the hosting Activity through BridgeHost or BrowserHost, a
 * HomeActivityEvent posted on EventBus whose strings pack open mode, tab id and other values
 * joined by '#', or a read or write on local stores such as MMKV, SharedPrefs and the DAOs. The
 * Context passed to the constructor is cast to BridgeHost at once, and later to BrowserHost,
 * Activity or AppCompatActivity, so one object has to be all of these. UI work is posted through
 * runOnUiThread or the app Handler. Shared state: promptActive gates copy prompts, fullscreenBusy
 * gates fullscreen, queuedRequests holds requests behind one dialog, and subscribeToken links
 * searchSo to a later searchAdd.
 */
package com.example.modulewebExposed.jsbridge;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.example.moduledatabase.dao.AccountDao;
import com.example.moduledatabase.dao.CollectTypeDao;
import com.example.moduledatabase.dao.MusicDao;
import com.example.moduledatabase.dao.MySptDao;
import com.example.moduledatabase.prefs.MmkvHelper;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.prefs.SharedPrefsHelper;
import com.example.moduledatabase.sql.model.AccountBean;
import com.example.moduledatabase.sql.model.CollectTypeBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.example.moduledatabase.sql.model.TwoStringBean;
import com.example.modulewebExposed.R;
import com.example.modulewebExposed.beans.XmlHttpBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.Notification;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.VellaNexCrxTabBean;
import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppGsonHolder;
import com.norvanex.modulebase.file.ClipboardUtils;
import com.norvanex.modulebase.file.CryptoUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.TokenUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.ChooserManager;
import com.norvanex.modulefunc.search.ImageSaver;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulewebbase.MySettings;
import com.norvanex.modulewebbase.webview.WebChromeCallback;
import com.norvanex.modulewebbase.utils.PdfPrintHelper;
import com.norvanex.modulewebbase.webcontainer.BrowserBridge;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulebase.data.resource.type.ResourceKind;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringTokenizer;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

import lib.text.codec.util.TextEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.floats.FloatLayer;

public class JsBridge implements BrowserBridge {
    /**
     * Callbacks the hosting Activity must supply. Both constructors cast the given Context to this
     * interface, so any Context that does not implement it throws ClassCastException when the
     * bridge is built, not when a method is later called.
     */
    public interface BridgeHost {
        void hostFunction(String name, String funcname);
        void hostRunHook(String json);
        void hostNavigate();
        String hostGetAgent();
        void hostSubscribeSource(String json, String key);
        void hostSaveRule(String json);
        String evaluateHostScript(String script, String callback);
        void hostRunAction();
        void hostFullscreenTitle(String title);
        void openPageWithTitle(String script, String title);
        void hostOpenResource(String url, String label);
        void hostOpenLink(String url);
        void hostRecordText(String text);
        void hostAddonAction(String name, int mode, String text);
        void hostProgress(long current, long duration);
        void hostNotifyTab(String tag, int state, String value);
        void hostDetailText(String text);
        void hostTitle(String text);
        void hostShowText(String text);
        void hostInputChanged(String name, String value);
        void setHostSize(int width, int height);
        void hostToast(String text);
        void hostSync();
        String hostCurrentUrl();
    }


    /**
     * True while a copy-permission notification or dialog is waiting for the user. setClipboard,
     * requestCopy and alertCopy return at once while it is set, and every button, dismissal and
     * timeout path in those prompts clears it again.
     */
    private boolean promptActive;
    /**
     * Cross-origin script requests waiting behind the confirmation dialog in xmlhttpRequest. The
     * list is created on first use. Only the request that makes its size 1 opens the dialog, and
     * whichever button is pressed sends or drops the whole list and then clears it.
     */
    List<XmlHttpBean> queuedRequests;
    /**
     * Tab identifier written into event payloads and used as the default storage namespace. Only
     * the three-argument constructor sets it. With the one-argument constructor it stays null, and
     * string concatenation then writes the text "null" into payloads and keys.
     */
    String tabId;
    /**
     * The numeric state of this mode, not the enum name, goes into message payloads. A page type
     * of "pop" overrides it with POPWEB for that single call.
     */
    OpenMode openMode;
    Context context;
    private final BridgeHost host;
    /**
     * Lets only one fullscreen request run at a time. It is cleared when the user declines, when
     * the floating button times out, when the menu is dismissed, or when the fullscreen view is
     * hidden.
     */
    boolean fullscreenBusy = false;
    /**
     * One-time token created by searchSo that the page must echo back to searchAdd. It is reset to
     * empty 60 seconds after it is issued.
     */
    private String subscribeToken;
    /**
     * Subscription JSON parsed in searchSo and handed to the host by searchAdd once the token
     * matches.
     */
    private JSONObject pendingSubscription;
    /**
     * Built on first use by getHttpClient and then reused by every sendXmlHttp call. The other two
     * request methods build their own clients instead.
     */
    OkHttpClient httpClient;

    /**
     * Where the page runs. getState gives 0, 1 or 2, and that number is what appears in event
     * payloads and routing strings.
     */
    public enum OpenMode {
        NROMAL(0), POPWEB(1), BACKGROUND(2);
        private int mState = 0;
        //构造函数，枚举类型只能为私有
        OpenMode(int state) {
            mState = state;
        }
        public int getState() {
            return mState;
        }
    }

    /**
     * Leaves tabId null and uses NROMAL mode, so payloads from this bridge carry state 0 and the
     * text "null" for the tab.
     */
    public JsBridge(Context atx) {
        host = (BridgeHost) atx;
        this.context = atx;
        openMode = OpenMode.NROMAL;
    }

    /**
     * Used for bridges tied to one tab. The mode and tabid given here tag every message this
     * bridge posts.
     */
    public JsBridge(Context atx, OpenMode mode, String tabid) {
        host = (BridgeHost) atx;
        this.context = atx;
        this.openMode = mode;
        this.tabId = tabid;
    }

    @Override
    public void addPostMap(String key, String value) {
        // Writes into the application-wide post-data holder, so the entry can be seen from every
        // bridge and tab, not only the one that made the call.
        BaseApplication.getInstance().getPostData().put(key, value);
    }


    @Override
    public void postMessage(String msg, String name, String iframeName, int id, String pagecrxType) {
        // postSticky keeps the last posted event per event class. Every method here posts the same
        // HomeActivityEvent class, so the retained event is simply the most recent one of any
        // type. The third string packs state#tabId#name#id. For example, mode BACKGROUND, tab
        // "t1", name "n" and id 4 give "2#t1#n#4", while a "pop" page type turns the leading 2
        // into 1.
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType))
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTMESSAGE, msg, OpenMode.POPWEB.getState() + "#" + tabId + "#" + name + "#" + id));
        else
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTMESSAGE, msg, openMode.getState() + "#" + tabId + "#" + name + "#" + id));
    }

    @Override
    public void postNativeMsg(String namespace, String pagecrxType) {
        // Same "pop" override as postMessage, but the routing string holds only state#tabId, and
        // the namespace travels as the message.
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType))
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTNATIVEMSG, namespace, OpenMode.POPWEB.getState() + "#" + tabId));
        else
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.POSTNATIVEMSG, namespace, openMode.getState() + "#" + tabId));
    }

    @Override
    public void portConnect(String name, String tabid, int number, String pagecrxType) {
        // Field order here is name#tabid#number#state, with the state last. It uses the tabid
        // argument rather than this bridge's tabId, and everything goes into a single event
        // string.
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType))
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.PORTCONNECT, name + "#" + tabid + "#" + number + "#" + OpenMode.POPWEB.getState()));
        else
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.PORTCONNECT, name + "#" + tabid + "#" + number + "#" + openMode.getState()));

    }

    @Override
    public void tabSendMsg(int tabid, String msg, int number, String pagecrxType) {
        // The routing key tabid#number#state travels in the first event string and the message
        // body in the second. For example, tab 3 and number 7 from a pop page give "3#7#1".
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType))
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TABSENMSG, tabid + "#" + number + "#" + OpenMode.POPWEB.getState(), msg));
        else
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TABSENMSG, tabid + "#" + number + "#" + openMode.getState(), msg));

    }

    @Override
    public void sendResponse(String namespace, int sendreponse, String pagecrxType) {
        // The response flag and state go first as sendreponse#state, and the namespace goes
        // second. The "pop" override works as in the other messaging methods.
        if (!TextUtils.isEmpty(pagecrxType) && TextUtils.equals("pop", pagecrxType))
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SENDRESPONSE, sendreponse + "#" + OpenMode.POPWEB.getState(), namespace));
        else
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SENDRESPONSE, sendreponse + "#" + openMode.getState(), namespace));
    }

    @Override
    public void saveStorage(String background_url, String key, String value) {
        // Saved pairs for each background_url are kept as one JSON array of TwoStringBean in MMKV,
        // under the MD5 of that URL. For example, a first save of ("a","1") stores [a=1]. A later
        // ("a","2") rewrites that entry in place, and ("b","3") appends a second entry.
        String datas = MmkvHelper.decodeString(Md5Utils.md5(background_url), "");
        Gson gson = AppGsonHolder.getInstance().getGson();
        if (TextUtils.isEmpty(datas)) {
            List<TwoStringBean> objects = new ArrayList<>();
            TwoStringBean accountBean = new TwoStringBean(key, value);
            objects.add(accountBean);
            datas = gson.toJson(objects);
            MmkvHelper.encodeString(Md5Utils.md5(background_url), datas);
        } else {
            List<TwoStringBean> beans = gson.fromJson(datas, new TypeToken<ArrayList<TwoStringBean>>() {
            }.getType());
            // The first entry whose key matches gets the new value. The list is written back and
            // the method returns, so a key is never stored twice by this method.
            for (TwoStringBean bean : beans) {
                if (TextUtils.equals(bean.getKey(), key)) {
                    bean.setValue(value);
                    datas = gson.toJson(beans);
                    MmkvHelper.encodeString(Md5Utils.md5(background_url), datas);
                    return;
                }
            }
            // No stored key matched, so the pair is added at the end and the whole list is written
            // back.
            beans.add(new TwoStringBean(key, value));
            datas = gson.toJson(beans);
            MmkvHelper.encodeString(Md5Utils.md5(background_url), datas);
        }
    }

    @Override
    public String getStorage(String background_url, String key) {
        // Returns the whole JSON array that saveStorage wrote for this URL, or the text "[]" when
        // nothing has been saved for it yet.
        return MmkvHelper.decodeString(Md5Utils.md5(background_url), "[]");
    }

    @Override
    public void saveCrxStorage(String tabid, String key, String value) {
        // An empty tabid falls back to this bridge's own tabId. The MMKV key is the MD5 of the tab
        // id followed directly by the key, so each tab gets its own namespace.
        if (TextUtils.isEmpty(tabid)) {
            tabid = this.tabId;
        }
        String muid = Md5Utils.md5(tabid + key);
        MmkvHelper.encodeString(muid, value);
    }

    @Override
    public String getCrxStorage(String tabid, String key) {
        // Uses the same key as saveCrxStorage, and returns an empty string when nothing is stored
        // under that tab and key.
        if (TextUtils.isEmpty(tabid)) {
            tabid = this.tabId;
        }
        String muid = Md5Utils.md5(tabid + key);
        return MmkvHelper.decodeString(muid, "");
    }


    @Override
    public String contextMenu(String contextKey, String pos) {
        // The context key and this bridge's tab id travel together as key#tabId, with pos as the
        // second event string. This method returns null every time, so any answer has to come back
        // through whoever handles the CONTEXTMENU event.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CONTEXTMENU, contextKey + "#" + tabId, pos));
        return null;
    }

    @Override
    public String getSomeThing(String callback, String key) {
        // Adds "#" and this bridge's tab id to the callback before asking the host to evaluate it.
        // Whatever string the host returns is handed straight back to the script.
        return host.evaluateHostScript(callback + "#" + tabId, key);
    }

    @Override
    public String tabGet(int pos) {
        // Tab ids shown to scripts are the tab index plus 1000 (see setId below), so a value of
        // 1000 or more is turned back into an index. For example, 1002 selects the tab at index 2.
        // A value of -1 means the current tab.
        if (pos >= 1000) {
            pos -= 1000;
        }
        Gson gson = new Gson();
        try {
            VellaNexCrxTabBean bean = new VellaNexCrxTabBean();
            TabsManager tabsManager = ((BrowserHost) context).getTabsManager();
            int selectPosition = tabsManager.getCurrentIndex();
            WebContainer currentAlbumController;
            // -1 picks the current tab; any other value is used directly as an index into
            // TabsManager.
            if (pos != -1) {
                currentAlbumController = tabsManager.getTab(pos);
            } else {
                currentAlbumController = tabsManager.getCurrentTab();
            }
            // The index is looked up again from the tab object, so the id and index reported
            // always belong to the tab that was actually found.
            int index = tabsManager.indexOf(currentAlbumController);
            String url = currentAlbumController.getUrl();
            // Tab fields this code does not track get fixed values here: audible,
            // auto-discardable, group 0, window 0, not pinned.
            bean.setAudible(true);
            bean.setAutoDiscardable(true);
            bean.setGroupId(0);
            bean.setHeight(currentAlbumController.getHeight());
            // The reported id is the index plus 1000, the form that tabGet, insertCSS and insertJs
            // all turn back into an index.
            bean.setId(index + 1000);
            bean.setUrl(url);
            bean.setIndex(index);
            bean.setSelected(selectPosition == index);
            bean.setWindowId(0);
            bean.setActive(selectPosition == index);
            bean.setPinned(false);
            return gson.toJson(bean);
        } catch (Exception e) {
            e.printStackTrace();
            return "{}";
        }
    }

    @Override
    public String insertCSS(int pos, String styleContent) {
        // The normalized index is kept only so the delayed retry below can pass it on. The style
        // itself is always applied to whichever tab is current when the runnable runs.
        int finalPos = pos >= 1000 ? pos - 1000 : pos;
        try {
            TabsManager tabsManager = ((BrowserHost) context).getTabsManager();
            WebContainer currentAlbumController = tabsManager.getCurrentTab();
            // The MD5 of the style text becomes the element id, so the same CSS is inserted only
            // once per page. The leading "a" keeps the id from starting with a digit, which would
            // make the "#id" selector used in the script invalid.
            String sign = "a" + Md5Utils.md5(styleContent);

            if (!(context instanceof BrowserHost)) {
                return null;
            }
            ((BrowserHost) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = currentAlbumController.getUrl();
                        // If the page URL matches the sniff whitelist, nothing is injected. An
                        // empty URL skips this check and goes straight on to injection.
                        if (!TextUtils.isEmpty(url)) {
                            String hostAndPath = UrlUtils.getHostAndPath(url);
                            boolean white = com.norvanex.modulefunc.activitys.BaseApplication.getInstance().matchesSniffWhite(url, hostAndPath);
                            if (white) {
                                return;
                            }
                        }
                        // Below 50% load progress, injection is put off and insertCSS runs again
                        // every 800 ms. That repeats until progress passes 50 or the page turns
                        // out to be whitelisted.
                        if (currentAlbumController.getProgress() > 50) {
                            // The style text goes through escapeStyle because it is placed inside
                            // a double-quoted JS string literal in the injected script.
                            currentAlbumController.loadJs("javascript:if(!document.querySelector(\"#" + sign + "\")){var style=document.createElement(\"style\");style.id=\"" + sign + "\";style.innerHTML=\"" + ((BrowserHost) context).escapeStyle(styleContent) + "\";document.head.appendChild(style)}");
                        } else {
                            // page not loaded far enough yet, try again later
                            com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        insertCSS(finalPos, styleContent);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }, 800);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // Returns the same constant whether the style was injected, deferred or skipped, because
        // all of that happens later on the UI thread.
        return "succss";
    }

    @Override
    public synchronized String insertJs(int pos, String namespace, String funId) {
        if (pos >= 1000) {
            pos -= 1000;
        }
        try {
            TabsManager tabsManager = ((BrowserHost) context).getTabsManager();
            WebContainer currentAlbumController = tabsManager.getCurrentTab();
            ((BrowserHost) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (currentAlbumController != null) {
                        // The result of the evaluation is built into a script that looks up the
                        // callback stored under funId in yujiancrx.tabs.scriptCallBack. It calls
                        // that callback with the result wrapped in a one-element array and then
                        // deletes it. The script is posted as a BACKDOJS event for the host to
                        // run.
                        currentAlbumController.evaluateJavascript(namespace, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String value) {
                                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.BACKDOJS, "var yjvhuvrvirfun = yujiancrx.tabs.scriptCallBack['" + funId + "'];if(yjvhuvrvirfun){yjvhuvrvirfun([" + value + "]);delete  yujiancrx.tabs.scriptCallBack['" + funId + "']}"));
                            }
                        });

                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns a constant; the real result reaches the page through the BACKDOJS callback
        // above.
        return "18";
    }

    @Override
    public String tabQuery(String json) {
        // Only whether the "active" key is present is checked; its value is not read. When the key
        // is present, the list holds a single entry for the current tab, otherwise the result is
        // "[]". Unparsable JSON or a missing tab also yields "[]".
        Gson gson = new Gson();
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(json);
            ArrayList<VellaNexCrxTabBean> beanList = new ArrayList<>();
            if (jsonObject.has("active")) {
                VellaNexCrxTabBean bean = new VellaNexCrxTabBean();
                TabsManager tabsManager = ((BrowserHost) context).getTabsManager();
                int selectPosition = tabsManager.getCurrentIndex();
                WebContainer currentAlbumController = tabsManager.getCurrentTab();
                String url = currentAlbumController.getUrl();
                bean.setAudible(true);
                bean.setAutoDiscardable(true);
                bean.setGroupId(0);
                bean.setActive(true);
                bean.setHeight(currentAlbumController.getHeight());
                bean.setId(selectPosition + 1000);
                bean.setUrl(url);
                bean.setIndex(selectPosition);
                bean.setSelected(true);
                bean.setWindowId(0);
                bean.setPinned(false);
                beanList.add(bean);
            }
            return gson.toJson(beanList);
        } catch (Exception e) {
            e.printStackTrace();
            return "[]";
        }
    }


    //这是Android和Js中可以暴露的方法
    @Override
    public void doLoginKey() {
        host.hostSync();
    }

    @Override
    public int nightMode() {
        // Reports night mode as 1 or 0, whereas inNightMode below returns the same setting as a
        // boolean.
        return com.norvanex.modulefunc.activitys.BaseApplication.getInstance().isNightMode() ? 1 : 0;
    }

    @Override
    public void addTab(String txt) {
        // The text is handed to whichever subscriber handles TOURLADDTAB events. This method does
        // no parsing or checking of its own.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURLADDTAB, txt));
    }

    @Override
    public String addon(String value) {
        // When the hosting activity's class name does not contain MainActivity, the main screen is
        // opened with the current URL first. The ADDON event is then posted after 1 second, and
        // because it is sticky, a subscriber that registers later still receives it.
        if (!context.getClass().getSimpleName().contains("MainActivity")) {
            ActivityLauncher.openMain(context, host.hostCurrentUrl());
            com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDON, value));
                }
            }, 1000);
        } else {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDON, value));
        }
        return "success";
    }

    @Override
    public boolean scriptInstalled(String value) {
        // A script counts as installed when its stored name contains both " Id " followed by the
        // value and " From " followed by the current page's host. For example, "S From a.com Id
        // 42" matches value "42" on a.com. Any exception, such as a script without a JS bean,
        // gives false.
        try {
            String url = host.hostCurrentUrl();
            String hostname = UrlUtils.getHost(url);
            ArrayList<MySptBean> mySptBeanse = MySptDao.getAll();
            for (int m = 0; m < mySptBeanse.size(); m++) {
                String fileName = mySptBeanse.get(m).getJsBean().getJsname();
                if (fileName.contains(" Id " + value) && fileName.contains(" From " + hostname)) {
                    return true;
                }
            }
        } catch (Exception ignored) {
        }
        return false;
    }

    @Override
    public String getInstalledAddonID() {
        // Builds array text by hand from every script name containing " Id " and " From " plus the
        // current host. Each entry is the text between the first " Id " and any later " Id ". For
        // example, "S From a.com Id 5" and "T From a.com Id 7" give "[5,7]", and no match gives
        // "[]".
        String ids = "";
        try {
            String url = host.hostCurrentUrl();
            String hostname = UrlUtils.getHost(url);
            ArrayList<MySptBean> mySptBeanse = MySptDao.getAll();
            for (int m = 0; m < mySptBeanse.size(); m++) {
                String fileName = mySptBeanse.get(m).getJsBean().getJsname();
                if (fileName.contains(" Id ")
                        && fileName.contains(" From " + hostname)) {
                    String s2 = fileName.split(" Id ")[1];
                    if (!TextUtils.isEmpty(ids))
                        ids = ids + "," + s2;
                    else
                        ids = "[" + s2;
                }
            }
        } catch (Exception ignored) {
        }
        return TextUtils.isEmpty(ids) ? "[]" : ids + "]";
    }

    @Override
    public void addAdCount(String txt) {
        ((BrowserHost) context).loadUrl(txt);
    }

    @Override
    public void addBookMark(String txt) {
        host.hostShowText(txt);
    }

    @Override
    public void goSearch(String txt) {
        Log.e("GoSearch", txt);
        host.hostToast(txt);
    }

    @Override
    public void readPic() {
        host.hostRunAction();
    }

    @Override
    public void gettxTvTitle(String url, String title) {
        host.hostOpenResource(url, title);
    }

    @Override
    public void getDom(String txt) {
        host.hostRecordText(txt);
    }

    @Override
    public void copytext(String txt, String title) {
        host.openPageWithTitle(txt, title);
    }

    @Override
    public void callback(String title) {
        host.hostFullscreenTitle(title);
    }

    @Override
    public void addhtml(String title) {
            host.hostDetailText(title);
    }

    @Override
    public void copycallback(String title) {
        host.hostTitle(title);
    }

    /**
     * These download and upload hooks only write a log line and do no other work.
     */
    @Override
    public void downcallback() {
        Log.e("downcallback", "downcallback");
    }

    @Override
    public void upcallback() {
        Log.e("upcallback", "downcallback");
    }

    @Override
    public void sysdowncallback() {
        Log.e("sysdowncallback", "downcallback");
    }

    @Override
    public void sysupcallback() {
        Log.e("sysupcallback", "downcallback");
    }

    @Override
    public void x5downcallback() {
        Log.e("x5downcallback", "downcallback");
    }

    @Override
    public void x5upcallback() {
        Log.e("x5upcallback", "downcallback");
    }

    /**
     * All three long-press variants pass their arguments unchanged to the same host addon action.
     */
    @Override
    public void sysOnlongClick(String id, int gapid, String domains) {
        host.hostAddonAction(id, gapid, domains);
    }

    @Override
    public void x5OnlongClick(String id, int gapid, String domains) {
        host.hostAddonAction(id, gapid, domains);
    }

    @Override
    public void csOnlongClick(String id, int gapid, String domains) {
        host.hostAddonAction(id, gapid, domains);
    }


    /**
     * Shown as a long toast on the UI thread, which requires the context to be an Activity.
     */
    @Override
    public void syslog(String title) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showLongToastText(context, title);
            }
        });
    }

    @Override
    public void syssendLongPress(int w, int h) {
        host.setHostSize(w, h);
    }

    @Override
    public void sysonSelectTextChange(String name, String value) {
        Log.e("js_TextChange", name + value);
        host.hostInputChanged(name, value);
    }

    /**
     * Returns true whatever state the ad blocker is in; sysinWhiteList below likewise returns true
     * for every value.
     */
    @Override
    public boolean sysadBlockActived() {
        return true;
    }

    @Override
    public boolean sysinWhiteList(String value) {
        return true;
    }

    @Override
    public void sysaddMenu(String js, String hash) {
        host.hostFunction(js, hash);
    }

    @Override
    public void sysaddTagToResource(String url, String tab) {
        // Calls with an empty url or tab are ignored. The resource is added on a GeekThreadPools
        // worker, so the log line below can print before the resource is recorded, and tab is used
        // only in that log.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(tab))
            return;
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                ((BrowserHost) context).addResource(url, false, null, ResourceKind.JS, null);
            }
        });
        Log.e("sysaddTagToResource", tab + ":" + url);
    }

    @Override
    public void sysnotifyHasVideoTag(String result) {
        Log.e("sysnotifyHasVideoTag", result);
        // result must be a JSON array of strings. Each URL is added as a resource on a worker
        // thread, and a parse failure silently drops the whole batch.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    Gson gson = new Gson();
                    List<String> templist = Arrays.asList(gson.fromJson(result, String[].class));
                    List<String> res = new ArrayList<String>(templist);
                    for (int a = 0; a < res.size(); a++) {
                        ((BrowserHost) context).addResource(res.get(a).toString(), false, null, ResourceKind.JS, null);
                    }
                } catch (Exception ignored) {
                }
            }
        });
    }


    @Override
    public void sysonSubmitData(String url, String title) {
        ((Activity) context).runOnUiThread(() -> host.hostSubscribeSource(url, title));
    }

    @Override
    public String sysloadFormData(String baseUrl) {
        String password = "";
        try {
            // Returns an empty string when the host of baseUrl differs from the host of the page
            // now shown. It is also empty when no account is saved or decryption fails, since
            // those exceptions are swallowed.
            if (!TextUtils.equals(UrlUtils.getHost(baseUrl), UrlUtils.getHost(host.hostCurrentUrl()))) {
                return password;
            }
            // The account is looked up by host plus path, and the decryption key is built from
            // that same string. An entry saved under one path therefore cannot be found or
            // decrypted under another path.
            String url = UrlUtils.getHostAndPath(baseUrl);
            AccountBean accountBean = AccountDao.findByHost(url);
            password = new CryptoUtils(url + "KEY_SUFFIX_PLACEHOLDER")
                    .decrypt(accountBean.getDetail());
        } catch (Exception ignored) {
        }
        return password;
    }

    @Override
    public void saveLogin(String value) {
        // Only non-empty values that start with "{" are stored as the rule JSON and passed to the
        // host; anything else is ignored.
        if ((!TextUtils.isEmpty(value)) && value.startsWith("{")) {
            SharedPrefs.saveRuleJson(value);
            host.hostSaveRule(value);
        }

    }

    @Override
    public void qqLogin() {
        host.hostNavigate();
    }

    @Override
    public String getLoginKey() {
        return host.hostGetAgent();
    }

    @Override
    public void xmlhttpRequest(String yujiankey, String method, String url, String data, String headerd, String yuid) {
        String name = null;
        // Requests are accepted only when yujiankey matches the key of a script in
        // BrowserSettings' list. An empty key or the literal "#yujiankey#" returns at once.
        if ((TextUtils.isEmpty(yujiankey)) || TextUtils.equals(yujiankey, "#yujiankey#"))
            return;
        ArrayList<JSFromNetBean> jScode_list = BrowserSettings.getInstance().getJsList();
        // The loop does not stop at the first match, so when several scripts share a key, the last
        // one's name is shown in the dialog.
        for (JSFromNetBean item : jScode_list) {
            if (TextUtils.equals(item.getJskey(), yujiankey)) {
                name = item.getJsname();
            }
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }
        XmlHttpBean xmlHttpBean = new XmlHttpBean(yujiankey, method, url, data, headerd, yuid);
        // This flag is written by the "forever agree" button below. Once set, every later request
        // with this key skips the queue and the dialog.
        if (SharedPrefs.getBoolean("kuayu" + yujiankey, false)) {
            sendXmlHttp(xmlHttpBean);
            return;
        }
        String finalName = name;
        if (null == queuedRequests)
            queuedRequests = new ArrayList<>();
        // The request is queued before the size check, so one that arrives while the dialog is
        // open is sent or dropped together with the first.
        queuedRequests.add(xmlHttpBean);
        //防止多次触发
        if (queuedRequests.size() > 1) {
            return;
        }
        ((AppCompatActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String str = context.getResources().getString(R.string.kuayumsg);
                String jsname = String.format(str, finalName);
                // OK sends every queued request once, cancel drops them all, and the third button
                // stores the permission for this key and then sends them. Each button clears the
                // list, so the next request opens a new dialog. setCancelable(false) means the
                // dialog can only be closed through one of these buttons.
                MessageDialog.show((AppCompatActivity) context, context.getResources().getString(R.string.tip), jsname, context.getResources().getString(R.string.sure), context.getResources().getString(R.string.deny), context.getResources().getString(R.string.foreveragree))
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        for (XmlHttpBean item : queuedRequests)
                            sendXmlHttp(item);
                        queuedRequests.clear();
                        return false;
                    }
                }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        queuedRequests.clear();
                        return false;
                    }
                }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        SharedPrefs.putBoolean("kuayu" + yujiankey, true);
                        for (XmlHttpBean item : queuedRequests)
                            sendXmlHttp(item);
                        queuedRequests.clear();
                        return false;
                    }
                })
                .setCancelable(false);
            }
        });

    }

    /**
     * Sends one queued script request with OkHttp, adding the current WebView's cookies for the
     * target host. The response body, status code, headers and final URL are passed to every
     * object in window.tempApi through GM.xmlhttpRespondV2.
     */
    public void sendXmlHttp(XmlHttpBean item) {
        item.getKey();
        String mothed = item.getMethod();
        String url = item.getUrl();
        String data = item.getData();
        String headerd = item.getHeaders();
        String number = item.getNumber();

        String cookie = "";
        // If the URL does not parse or there is no current WebView, the cookie stays empty and the
        // request goes ahead without it.
        try {
            URL url1 = new URL(url);
            String link = url1.getHost();
            cookie = ((BrowserHost) context).getCurrentWebView().getCookie(link);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Request.Builder requestbuilder = new Request.Builder().url(url);
        // Only POST with data gets a body. Any other method goes out as the Request.Builder
        // default, GET, and the data is not sent.
        if (!TextUtils.isEmpty(data) && TextUtils.equals(mothed, "POST")) {

            try {
                // The JSONObject serves only as a test. Data that parses as a JSON object is sent
                // as JSON, and the exception from anything else, including a JSON array, moves to
                // form encoding.
                JSONObject jsonObject = new JSONObject(data);
                RequestBody requestBody = RequestBody.create(MediaType.parse("application/json;charset=utf-8"), data);
                requestbuilder.post(requestBody);

            } catch (Exception e) {
                // Form data is split on "&" and then on "=". A pair without "=" gets an empty
                // value; for example, "a=1&b" sends a=1 and b=. addEncoded sends the values as
                // given, without encoding them again.
                String[] datas = null;
                if (data.contains("&")) {
                    datas = data.split("&");
                } else {
                    datas = new String[]{data};
                }

                FormBody.Builder builder = new FormBody.Builder();// 创建表单请求体
                for (int i = 0; i < datas.length; i++) {

                    String[] sps = datas[i].split("=");
                    String value = "";
                    if (sps.length > 1) {
                        value = sps[1];
                    }
                    builder.addEncoded(sps[0], value);
                }
                RequestBody body = builder.build();
                requestbuilder.post(body);
            }
        }
        // Headers are built when the script sent some or a cookie was found. Setting them replaces
        // any headers already on the builder.
        if (!TextUtils.isEmpty(headerd) || !TextUtils.isEmpty(cookie)) {
            String[] headerds = null;
            Headers.Builder headerBuilder = new Headers.Builder();
            if (!TextUtils.isEmpty(headerd) && headerd.contains("&")) {
                headerds = headerd.split("&");
            } else {
                headerds = TextUtils.isEmpty(headerd) ? new String[0] : new String[]{headerd};
            }

            for (int i = 0; i < headerds.length; i++) {
                try {
                    String[] sps = headerds[i].split("=");
                    String value = "";
                    // A header value may itself contain "=", so when there are more than two
                    // pieces the rest is joined back with "=". For example, "X-Sig=a=b" gives
                    // header X-Sig with value "a=b". A name that OkHttp rejects throws inside the
                    // try, and only that header is skipped.
                    if (sps.length == 2) {
                        value = sps[1];
                    } else if (sps.length == 1) {
                        value = "";
                    } else if (sps.length > 2) {
                        for (int stindex = 1; stindex < sps.length; stindex++)
                            value = value + (stindex == 1 ? "" : "=") + sps[stindex];
                    }

                    headerBuilder.add(sps[0], value);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            // The cookie is added after the script's own headers. Headers.Builder.add appends, so
            // a Cookie header from the script and this one are both sent.
            if(!TextUtils.isEmpty(cookie)){
                headerBuilder.add("Cookie", cookie);
            }
            Headers headers = headerBuilder.build();
            requestbuilder.headers(headers);
        }
        OkHttpClient okHttpClient = getHttpClient();
        Request request = requestbuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String application = response.body().string();
                // The body and header text are escaped with TextEncoder.escape because both are
                // placed inside double-quoted JS string literals below.
                String application1 = TextEncoder.escape(application);
                final int code ;
                final String retainedheader;
                // A one-element array lets the redirect target replace the URL while the variable
                // can still be captured by the runnable below.
                final String[] finalurl = {item.getUrl()};
                okhttp3.Headers headers = response.headers();
                retainedheader = TextEncoder.escape(headers.toString());
                code = response.code();
                String location = headers.get("Location");
                if (!TextUtils.isEmpty(location)) {
                    // Backslashes are escaped before quotes. In the other order, the backslashes
                    // just added for the quotes would be doubled again. For example, a"b becomes
                    // a\"b.
                    finalurl[0] = location.replace("\\", "\\\\").replace("\"", "\\\"");
                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BrowserHost) context).getCurrentWebView().loadJs("javascript:for(var m =0;m<window.tempApi.length;m++){window.tempApi[m].GM.xmlhttpRespondV2(\"" + application1
                                + "\",\"" + number
                                + "\"," + code
                                + ",\"" + retainedheader
                                + "\",\"" + finalurl[0]
                                + "\")}");
                    }
                });
                //注意最后关闭流和response
                response.close();
            }
        });
    }

    private OkHttpClient getHttpClient() {
        // Created on first use with 5-second connect and read timeouts, then reused for later
        // calls.
        if (httpClient == null) {
            httpClient = new OkHttpClient().newBuilder().connectTimeout(5000, TimeUnit.MILLISECONDS).readTimeout(5000, TimeUnit.MILLISECONDS).build();
        }
        return httpClient;
    }

    @Override
    public void httpRequest(String callback, String mothed, String url, String data, String headerd) {

        // A cancelable wait dialog stays up until the response or the failure callback dismisses
        // it.
        WaitDialog.show((AppCompatActivity) context, "loading...").setCancelable(true);

        Request.Builder requestbuilder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(data) && mothed.equals("POST")) {
            String[] datas = null;
            if (data.contains("&")) {
                datas = data.split("&");
            } else {
                datas = new String[]{data};
            }

            FormBody.Builder builder = new FormBody.Builder();// 创建表单请求体
            for (int i = 0; i < datas.length; i++) {

                // Each pair has to contain "=". Without one, sps[1] throws
                // ArrayIndexOutOfBoundsException, which nothing here catches, so the call stops
                // before any request is sent. The header loop below follows the same rule.
                String[] sps = datas[i].split("=");
                builder.add(sps[0], sps[1]);
            }
            RequestBody body = builder.build();
            requestbuilder.post(body);
        }
        if (!TextUtils.isEmpty(headerd)) {
            String[] headerds = null;
            Headers.Builder headerBuilder = new Headers.Builder();
            if (headerd.contains("&")) {
                headerds = headerd.split("&");
            } else {
                headerds = new String[]{headerd};
            }

            for (int i = 0; i < headerds.length; i++) {

                String[] sps = headerds[i].split("=");
                headerBuilder.add(sps[0], sps[1]);
            }
            Headers headers = headerBuilder.build();
            requestbuilder.headers(headers);
        }
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5000, TimeUnit.SECONDS).readTimeout(5000, TimeUnit.SECONDS).build();
        Request request = requestbuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {

                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        ((BrowserHost) context).getCurrentWebView().loadJs("javascript:" + callback + "" +
                                "(fail" + ");");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // JSONObject.quote wraps the body in double quotes and escapes quotes, backslashes
                // and control characters, so it reaches the callback as a single JS string
                // literal.
                String application = response.body().string();
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        ((BrowserHost) context).getCurrentWebView().loadJs("javascript:" + callback + "" +
                                "(" + JSONObject.quote(application) + ");");
                    }
                });
                //注意最后关闭流和response
                response.close();
            }
        });
    }


    @Override
    public int getVerCode() {
        PackageManager manager = com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getPackageManager();
        // -1 is returned when the package lookup fails; otherwise this is the int versionCode of
        // the app's own package.
        int mVersion = -1;
        try {
            PackageInfo info = manager.getPackageInfo(com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getPackageName(), 0);
            mVersion = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return mVersion;

    }

    @Override
    public void download(final String downurl, final String name) {
        DownloadEvent downloadEvent = new DownloadEvent();
        downloadEvent.setName(name);
        downloadEvent.setUrl(downurl);
        // Posted as a plain event, not a sticky one, so only subscribers registered at this moment
        // receive the download.
        EventBus.getDefault().post(downloadEvent);
    }

    @Override
    public String chargeKey(String key) {
        // The result is md5(md5(salt) + md5(key)), so the same key always gives the same
        // 32-character hex string.
        String salt = "SALT_PLACEHOLDER";
        String saltHash = Md5Utils.md5(salt);
        String keyHash = Md5Utils.md5(key);
        return Md5Utils.md5(saltHash + keyHash);
    }

    @Override
    public int addname(String type) {
        // An empty type returns -1 without touching the database. Otherwise the result is whatever
        // addCollectType returns, and the current time in milliseconds is stored as text.
        if (!TextUtils.isEmpty(type)) {
            CollectTypeBean collectTypeBean = new CollectTypeBean(0, type, "", System.currentTimeMillis() + "");
            return CollectTypeDao.addCollectType(collectTypeBean);

        } else {
            return -1;
        }
    }


    @Override
    public boolean inNightMode() {
        return com.norvanex.modulefunc.activitys.BaseApplication.getInstance().isNightMode();
    }

    @Override
    public void sysnotifyVideoTimeUpdate(long seekBar, long seekend) {
        host.hostProgress(seekBar, seekend);
    }

    @Override
    public void setUa(String setua) {
        // Changes the user agent of the current WebView only. setSingleUa below stores a separate
        // value for each host instead.
        MySettings browserSettings = ((BrowserHost) context).getCurrentWebView().getSettings();
        browserSettings.setUserAgentString(setua);
    }



    @Override
    public void httpUrlRequest(String callback, String mothed, String url, String data, String headerd) {
        // Unlike httpRequest, this shows no wait dialog. Trimmed data that starts with "[" or "{"
        // is sent as a JSON body, and form or header pairs without "=" are skipped one by one
        // instead of ending the call.
        Request.Builder requestbuilder = new Request.Builder().url(url);
        if (!TextUtils.isEmpty(data) && mothed.equals("POST")) {
            String[] datas = null;
            data = data.trim();
            if (data.startsWith("[") || data.startsWith("{")) {
                MediaType JSON = MediaType.parse("application/json;charset=utf-8");
                RequestBody requestBody = RequestBody.create(JSON, data);
                requestbuilder.post(requestBody);
            } else {
                if (data.contains("&")) {
                    datas = data.split("&");
                } else {
                    datas = new String[]{data};
                }

                FormBody.Builder builder = new FormBody.Builder();// 创建表单请求体
                for (int i = 0; i < datas.length; i++) {
                    try {
                        String[] sps = datas[i].split("=");
                        builder.add(sps[0], sps[1]);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                RequestBody body = builder.build();
                requestbuilder.post(body);
            }
        }
        if (!TextUtils.isEmpty(headerd)) {
            String[] headerds = null;
            Headers.Builder headerBuilder = new Headers.Builder();
            if (headerd.contains("&")) {
                headerds = headerd.split("&");
            } else {
                headerds = new String[]{headerd};
            }
            for (int i = 0; i < headerds.length; i++) {
                try {
                    String[] sps = headerds[i].split("=");
                    headerBuilder.add(sps[0], sps[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Headers headers = headerBuilder.build();
            requestbuilder.headers(headers);
        }
        OkHttpClient okHttpClient = new OkHttpClient().newBuilder().connectTimeout(5000, TimeUnit.SECONDS).readTimeout(5000, TimeUnit.SECONDS).build();
        Request request = requestbuilder.build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BrowserHost) context).getCurrentWebView().loadJs("javascript:" + callback + "" +
                                "(fail" + ");");
                    }
                });
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // Tabs, carriage returns and newlines are removed rather than escaped, so a
                // multi-line body reaches the page joined into one line. Backslashes are doubled
                // before quotes are escaped; for example, a'b becomes a\'b and a\b becomes a\\b.
                Pattern p = Pattern.compile("\t|\r|\n");

                // escaped for use inside a single-quoted JS string
                String application = p.matcher(response.body().string()).replaceAll("")
                        .replace("\\", "\\\\")
                        .replace("'", "\\'")
                        .replace("\"", "\\\"");
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ((BrowserHost) context).getCurrentWebView().loadJs("javascript:var string='" + application + "';" + callback + "" +
                                "(string" + ");");
                    }
                });
                //注意最后关闭流和response
                response.close();
            }
        });
    }


    @Override
    public void loadMatewebview(String txt) {
        ((BrowserHost) context).openInNewTab(txt);
    }

    @Override
    public void printpdf() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // When the PDF options step reports completion, the chooser is shown over the
                // host's content view.
                PdfPrintHelper.getInstance(context).showPdfOptions(((BrowserHost) context).getCurrentWebView(), new PdfPrintHelper.PdfCallback() {
                    @Override
                    public void onComplete() {
                        ChooserManager.getInstance().showChooser(((BrowserHost) context).getContentView(), context);

                    }
                });

            }
        });
    }

    @Override
    public void keepGo(String from, int id, String to) {
    }

    @Override
    public void rememberAll(String url, String json) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The literal "[]" means there is nothing to save and only shows a notice. Any
                    // other value has to be a JSON array whose items become a multi-choice list
                    // with nothing checked at first.
                    if (TextUtils.equals(json, "[]")) {
                        DialogUtils.showMessage(context, -1, R.string.tip, R.string.save_no_tip, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                return false;
                            }
                        });
                        return;
                    }
                    JSONArray jsonArray = new JSONArray(json);
                    // getString(0) throws on an empty array, for example "[ ]", which gets past
                    // the text check above. Control then goes to the catch, and no dialog is
                    // shown.
                    jsonArray.getString(0);
                    String[] results = new String[jsonArray.length()];
                    // results_1 keeps one slot for every offered item: checked items hold their
                    // text and unchecked ones hold "". The saved array therefore lines up index by
                    // index with the list shown.
                    String[] results_1 = new String[jsonArray.length()];
                    for (int a = 0; a < jsonArray.length(); a++) {
                        results[a] = jsonArray.getString(a);
                        results_1[a] = "";
                    }
                    AlertDialog.Builder alertBuilder = new AlertDialog.Builder((AppCompatActivity) context);
                    alertBuilder.setTitle(R.string.please_keep_save);
                    alertBuilder.setMultiChoiceItems(results, null, new DialogInterface.OnMultiChoiceClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int index, boolean isChecked) {
                            if (isChecked) {
                                results_1[index] = results[index];
                            } else {
                                results_1[index] = "";
                            }
                        }
                    });
                    alertBuilder.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            try {
                                String s = UrlUtils.getHostAndPath(url);
                                // The OK button works as a toggle for the page's host and path. If
                                // saved inputs already exist, they are cleared and a notice is
                                // shown. Only when none exist are the checked items encrypted and
                                // stored. A first press saves; a second press on the same page
                                // clears.
                                String allInputRes = SharedPrefs.getString(s + "inputs", "");
                                if (!TextUtils.isEmpty(allInputRes)) {
                                    SharedPrefs.putString(s + "inputs", "");
                                    EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.sleect_text_3)));
                                } else {
                                    try {
                                        Gson gson = new Gson();
                                        // Encrypted with a key built from the host-and-path
                                        // string, the same scheme sysloadFormData uses for saved
                                        // accounts.
                                        allInputRes = new CryptoUtils(s + "KEY_SUFFIX_PLACEHOLDER").encrypt(gson.toJson(results_1));
                                        SharedPrefs.putString(s + "inputs", allInputRes);
                                        Log.e("saveall2", allInputRes);
                                        EventBus.getDefault().post(new ShowToastMessageEvent(context.getString(R.string.doanloadsuccess)));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            dialogInterface.dismiss();
                        }
                    });
                    alertBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            dialogInterface.dismiss();
                        }
                    });
                    AlertDialog alertDialog3 = alertBuilder.create();
                    alertDialog3.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void yuyin(String txt) {
        ((BrowserHost) context).playVoice(txt);
    }

    @Override
    public void addMusic(String url, String name, String img) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Without storage permission the call returns and does nothing.
                if (!FileUtils.hasStoragePermission(context)) {
                    return;
                }
                // new File(name).getName() drops any directory part of the name. A random UUID
                // goes before the extension so a repeat download does not overwrite the earlier
                // file. For example, "song.mp3" becomes "song<uuid>.mp3", and a name without a dot
                // gets the UUID at the end.
                String baseName = new File(name).getName();
                int dot = baseName.lastIndexOf(".");
                String head = dot >= 0 ? baseName.substring(0, dot) : baseName;
                String type = dot >= 0 ? baseName.substring(dot) : "";
                String filePath = FileUtils.getDownloadDir() + File.separator + head + UUID.randomUUID() + type;
                // Order: the download is started, the track is stored with its planned file path
                // and image, and then the music box event is posted.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ARIADOWNLOAD, url, filePath));
                MusicDao.insertWithImage(url, name, filePath, img);
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.MUSICBOX));
            }
        });
    }

    @Override
    public void setVideoParm(int size, float h, float w, float x, float y) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures, such as a current WebView without a video view, are ignored.
                try {
                    ((BrowserHost) context).getCurrentWebView().getVideoview().setVideoRect(size, h, w, x, y);
                } catch (Exception ignored) {
                }
            }
        });
    }

    @Override
    public void addNotifyHasVideoTag(String id, String domain, String te, String url) {

    }

    @Override
    public int canCopy(String nowpageurl) {
        Log.e("canCopy", "++++" + nowpageurl);
        // Maps the host's stored copy status to -1 for ask, 2 for allow and 1 for anything else,
        // including no stored record. A lookup that throws also gives -1. requestCopy treats -1 as
        // the cue to prompt.
        PowerBean.Status powerBean = null;
        try {
            String host = UrlUtils.getHost(nowpageurl);
            powerBean = PowerDao.getCopyStatus(host);
            if (powerBean == PowerBean.Status.ask)
                return -1;
            else if (powerBean == PowerBean.Status.allow)
                return 2;
            else
                return 1;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    @Override
    public void setClipboard(final String youhou, final String value, final String url) {
        if (promptActive)
            return;
        try {
            String host = UrlUtils.getHost(url);
            PowerBean.Status powerBean = PowerDao.getCopyStatus(host);
            // Only hosts with status ask or allow get the value copied, after 300 ms. Only allow
            // passes a confirmation text for the copy. For ask, a second notification then offers
            // to remember a choice for the host; any other status copies nothing.
            if (powerBean == PowerBean.Status.ask || powerBean == PowerBean.Status.allow) {
                final PowerBean.Status status = powerBean;
                com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.copyToClipboard(context, value, status == PowerBean.Status.allow ? context.getString(R.string.copyok) : null);

                    }
                }, 300);

                if (powerBean == PowerBean.Status.ask) {
                    // Set before the notification appears, so further calls return early until a
                    // button or the dismissal clears it.
                    promptActive = true;
                    com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            String clipeBoardContent = value;
                            // Values longer than 30 characters are cut to their first 29
                            // characters plus "...". For example, a 40-character value shows as 32
                            // characters.
                            if (value.length() > 30) {
                                clipeBoardContent = value.substring(0, 29) + "...";

                            }
                            Notification.show(context, context.getString(R.string.tp_10), clipeBoardContent + context.getString(R.string.javacopy_0), R.mipmap.icon_app).setDurationTime(Notification.DURATION_TIME.LONG).setCustomView(R.layout.layout_custom_notification_button, new Notification.OnBindView() {
                                @Override
                                public void onBind(Notification notification, View view) {


                                    TextView textView1 = (TextView) view.findViewById(R.id.btn_reply);
                                    textView1.setText(R.string.javacopy_1);
                                    TextView dismissView = (TextView) view.findViewById(R.id.dismiss);
                                    dismissView.setText(R.string.javacopy_2);
                                    TextView neverShow = (TextView) view.findViewById(R.id.neverShow);
                                    neverShow.setText(R.string.ignore);
                                    textView1.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            notification.dismiss();
                                            promptActive = false;
                                            try {
                                                String title = ((BrowserHost) context).getCurrentWebView().getTitle();
                                                // This button stores status 0 for the host's COPY
                                                // permission, and the dismiss button below stores 1.
                                                PowerDao.saveOrUpdate(UrlUtils.getHost(url), title, "COPY", 0);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    dismissView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            notification.dismiss();
                                            promptActive = false;
                                            try {
                                                String title = ((BrowserHost) context).getCurrentWebView().getTitle();
                                                PowerDao.saveOrUpdate(UrlUtils.getHost(url), title, "COPY", 1);

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    // This button only closes the notification and stores nothing,
                                    // so the host keeps status ask and the next copy prompts
                                    // again.
                                    neverShow.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            notification.dismiss();
                                            promptActive = false;
                                        }
                                    });
                                }
                            }).setOnDismissListener(new OnDismissListener() {
                                @Override
                                public void onDismiss() {
                                    // Runs however the notification closes, including when its
                                    // long duration runs out, so the flag cannot stay set after it
                                    // is gone.
                                    promptActive = false;
                                }
                            });

                        }
                    }, 300);

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void viewPhoto(String fileUrl) {
        // fileUrl is either a single URL or "url1,url2,...#index". With exactly one "#", the part
        // before it becomes the image extra (a String array if it has commas) and the part after
        // becomes the start position, 0 if not a number. For example, "a.jpg,b.jpg#1" opens both
        // images at index 1.
        if (TextUtils.isEmpty(fileUrl))
            return;
        Intent intent1 = new Intent(context, PhotoSortrActivity.class);
        if (fileUrl.contains("#")) {
            String[] s3 = fileUrl.split("#");
            // A value with "#" that does not split into exactly two parts starts the activity with
            // no image extra at all.
            if (s3.length == 2) {
                fileUrl = s3[0];
                int pos = 0;
                try {
                    pos = Integer.parseInt(s3[1]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (fileUrl.contains(",")) {
                    String[] s2 = fileUrl.split(",");
                    intent1.putExtra("imgurl", s2);
                } else {
                    intent1.putExtra("imgurl", fileUrl);
                }
                intent1.putExtra("position", pos);
            }
        } else {
            // Without "#", even a comma-separated list is passed as one string.
            intent1.putExtra("imgurl", fileUrl);
        }
        context.startActivity(intent1);

    }

    @Override
    public void requestCopy() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String url = ((BrowserHost) context).getCurrentWebView().getUrl();
                    // A prompt opens only when none is active and canCopy returns -1 (status ask).
                    // Both checks run on the UI thread, so they and the flag set below happen in
                    // order.
                    if (promptActive)
                        return;
                    if (canCopy(url) != -1)
                        return;
                    promptActive = true;
                    // OK runs document.execCommand('copy') in the page after 500 ms. Cancel just
                    // closes the dialog. The third button stores status 1 for the host.
                    MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip), context.getString(R.string.js_tp2), context.getString(R.string.js_tp3), context.getString(R.string.js_tp4), context.getString(R.string.js_tp5)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            promptActive = false;

                            try {
                                UrlUtils.getDomain(url);
                                ((BrowserHost) context).getCurrentWebView().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        ((BrowserHost) context).getCurrentWebView().loadJs("javascript: try {document.execCommand('copy');}catch(e){}");
                                    }
                                }, 500);


                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            promptActive = false;
                            return false;
                        }
                    }).setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            promptActive = false;
                            try {
                                String title = ((BrowserHost) context).getCurrentWebView().getTitle();
                                PowerDao.saveOrUpdate(UrlUtils.getHost(url), title, "COPY", 1);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            return false;
                        }
                    }).setCancelable(false)
                            .setButtonOrientation(1);
                } catch (Exception ignored) {
                }
            }
        });


    }

    @Override
    public void alertCopy(final boolean ad, final boolean tryrember, final String url) {
        if (promptActive)
            return;
        try {
            String host = UrlUtils.getHost(url);
            final PowerBean.Status powerBean = PowerDao.getCopyStatus(host);
            // For any status other than ask, a toast appears after 1.2 s and the method returns.
            // With allow, the toast shows the clipboard text, cut after 29 characters; otherwise
            // it reports that copying was blocked. With ask, or when the lookup throws, the code
            // falls through to the remember prompt.
            if (powerBean != PowerBean.Status.ask) {

                com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (powerBean == PowerBean.Status.allow) {
                            //查看是否有剪切板内容
                            String clipeBoardContent = ClipboardUtils.getClipboardText(context);
                            if (!TextUtils.isEmpty(clipeBoardContent)) {
                                if (clipeBoardContent.length() > 30) {
                                    clipeBoardContent = clipeBoardContent.substring(0, 29) + "...";

                                }
                                ToastUtils.showLongToastText(context,
                                        context.getString(R.string.have_copy) + clipeBoardContent);
                            }
                        } else {
                            ToastUtils.showShortToastText(context, context.getString(R.string.blockcopy_suc));
                        }
                    }
                }, 1200);


                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // promptActive follows tryrember. With false no notification is shown and the flag stays
        // clear.
        promptActive = tryrember;
        com.norvanex.modulefunc.activitys.BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (tryrember) {
                    Notification.show(context, context.getString(R.string.tp_10), context.getString(R.string.tp_11)
                                    + (ad ? context.getString(R.string.tp_12) : context.getString(R.string.tp_13)) + context.getString(R.string.tp_14),
                            R.mipmap.icon_app).setDurationTime(Notification.DURATION_TIME.LONG).setCustomView(R.layout.layout_custom_notification_button, new Notification.OnBindView() {
                        @Override
                        public void onBind(Notification notification, View view) {


                            TextView textView1 = (TextView) view.findViewById(R.id.btn_reply);
                            TextView dismissView = (TextView) view.findViewById(R.id.dismiss);
                            TextView neverShow = (TextView) view.findViewById(R.id.neverShow);
                            textView1.setText(R.string.remember);
                            dismissView.setText(R.string.cancel);
                            // The third button is hidden here, leaving only remember and cancel.
                            neverShow.setVisibility(View.GONE);
                            textView1.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notification.dismiss();
                                    promptActive = false;
                                    try {
                                        String title = ((BrowserHost) context).getCurrentWebView().getTitle();
                                        String host = UrlUtils.getHost(url);
                                        // ad chooses the stored status: 0 when true and 1 when
                                        // false, matching the tp_12 or tp_13 text chosen for the
                                        // message.
                                        PowerDao.saveOrUpdate(host, title, "COPY", ad ? 0 : 1);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                            dismissView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    notification.dismiss();
                                    promptActive = false;
                                }
                            });
                        }
                    }).setOnDismissListener(new OnDismissListener() {
                        @Override
                        public void onDismiss() {
                            promptActive = false;
                        }
                    });
                }
            }
        }, 500);

    }

    @Override
    public void touedDom(String txt) {
        host.hostRunHook(txt);
    }

    @Override
    public void checkHaveInput() {
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CHECKINPUTOK, ""));
    }

    @Override
    public void base64DownBack(String selt, String path, String base64) {
        ((BrowserHost) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pending TipDialog is dismissed before the image is saved, both on the UI
                // thread.
                TipDialog.dismiss();
                ImageSaver.saveBase64Image(selt, base64, path, true);
            }
        });
    }

    @Override
    public void fullscreen(String ori) {
        // Later requests are dropped until this one resolves. The host's video status decides what
        // happens: allow enters fullscreen at once, and ask shows a floating button for 6 s whose
        // tap opens a four-choice menu. Any other status just clears the flag.
        if (fullscreenBusy) {
            return;
        }
        fullscreenBusy = true;
        ((BrowserHost) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String url = ((BrowserHost) context).getCurrentWebView().getUrl();
                try {
                    String host = UrlUtils.getHost(url);
                    PowerBean.Status status = PowerDao.getVideoStatus(host);
                    if (status == PowerBean.Status.allow) {
                        enterFullscreenView(ori);
                    } else if (status == PowerBean.Status.ask) {
                        CardView floatCardView = new CardView(context);
                        ImageView floatIconView = new ImageView(context);
                        floatIconView.setImageResource(R.drawable.iv_full);
                        floatIconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        floatIconView.setBackgroundResource(R.color.colorAccent_b);
                        floatCardView.addView(floatIconView);
                        floatCardView.setCardBackgroundColor(0);
                        floatCardView.setRadius(90);
                        // A 180 px square card with corner radius 90 is drawn as a circle.
                        floatCardView.setLayoutParams(new ViewGroup.LayoutParams(180, 180));

                        FloatLayer floatLayer = new FloatLayer(context)
                                .floatView(floatCardView)
                                .snapEdge(15)
                                .outside(true)
                                .defPercentX(1f)
                                .defPercentY(0.6f)
                                .defAlpha(0f)
                                .defScale(0f)
                                .normalAlpha(0.9f)
                                .normalScale(1f)
                                .lowProfileDelay(3000)
                                .lowProfileAlpha(0.6f)
                                .lowProfileScale(0.9f)
                                .lowProfileIndent(0.5f)
                                .paddingLeft(45)
                                .paddingTop(45)
                                .paddingRight(45)
                                .paddingBottom(45)
                                .marginLeft(0)
                                .marginTop(0)
                                .marginRight(0)
                                .marginBottom(0).onFloatClick(new Layer.OnClickListener() {
                                    @Override
                                    public void onClick(@NonNull Layer layer, @NonNull View view) {
                                        BottomMenu.show((AppCompatActivity) context, new String[]{context.getString(R.string.agreethis)
                                                        , context.getString(R.string.denythis)
                                                        , context.getString(R.string.foreveragree)
                                                        , context.getString(R.string.forverdeny)},
                                                        new OnMenuItemClickListener() {
                                                            @Override
                                                            public void onClick(String text, int index) {
                                                                layer.dismiss();
                                                                // Menu indexes follow the array above: 0 enters
                                                                // fullscreen once and 1 declines. 2 enters
                                                                // fullscreen and stores FIR status 0 for the host,
                                                                // and 3 declines and stores FIR status 1.
                                                                switch (index) {
                                                                    case 0:
                                                                        enterFullscreenView(ori);
                                                                        break;
                                                                    case 2:
                                                                        enterFullscreenView(ori);
                                                                        String title = ((BrowserHost) context).getCurrentWebView().getTitle();
                                                                        try {
                                                                            PowerDao.saveOrUpdate(host, title, "FIR", 0);
                                                                            ToastUtils.showShortToastText(context, context.getResources().getString(R.string.white_full));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        break;
                                                                    case 3:
                                                                        fullscreenBusy = false;
                                                                        String title2 = ((BrowserHost) context).getCurrentWebView().getTitle();

                                                                        try {
                                                                            PowerDao.saveOrUpdate(host, title2, "FIR", 1);
                                                                            ToastUtils.showShortToastText(context, context.getResources().getString(R.string.black_full));
                                                                        } catch (Exception e) {
                                                                            e.printStackTrace();
                                                                        }
                                                                        break;

                                                                    case 1:
                                                                    default:
                                                                        fullscreenBusy = false;
                                                                }
                                                            }
                                                        })
                                                .setOnDismissListener(new OnDismissListener() {
                                                    @Override
                                                    public void onDismiss() {
                                                        fullscreenBusy = false;

                                                    }
                                                })
                                                .setTitle(context.getResources().getString(R.string.web_req_full));


                                    }


                                })
                        ;

                        floatLayer.show();

                        // After 6 s the button is removed and the flag cleared, whether or not the
                        // user tapped it.
                        floatCardView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                floatLayer.dismiss();
                                fullscreenBusy = false;
                            }
                        }, 6000);
                    } else {
                        fullscreenBusy = false;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public void enterFullscreenView(String ori) {
        // Detaches the current WebView's view from the tab container and hands it to the host's
        // fullscreen view; gestures are switched off on entry. When fullscreen ends, the view is
        // put back at the tab index that was current at entry. The flag is then cleared and that
        // tab reselected through SELECTPAGE.
        try {
            BrowserHost homes = (BrowserHost) context;
            //进入视频后，关掉手势功能
            BrowserSettings.getInstance().setGestureWithTime(false, System.currentTimeMillis());
            int selectePosition = homes.getTabsManager().getCurrentIndex();
            View currentChild = homes.getCurrentWebView().getView();
            // The view must be removed from its container first, because Android throws if a view
            // that already has a parent is added to another one.
            homes.getWebContainerLayout().removeView(currentChild);
            ToastUtils.showLongToastText(context, context.getResources().getString(R.string.infull));
            homes.showCustomView(currentChild, new WebChromeCallback.FullscreenCallback() {
                @Override
                public void onCustomViewHidden() {
                    try {
                        homes.getWebContainerLayout().addView(currentChild, selectePosition);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    ToastUtils.showLongToastText(context, context.getResources().getString(R.string.infullout));
                    fullscreenBusy = false;
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + selectePosition));
                    currentChild.setVisibility(View.VISIBLE);
                }
            }, ori,false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Set after the try block, so the flag is true on return whether showCustomView succeeded
        // or threw.
        fullscreenBusy = true;

    }

    @Override
    public void goHome() {
        ((BrowserHost) context).getRootLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                ((BrowserHost) context).refreshPage();
            }
        }, 100);
    }

    @Override
    public void searchSo(String json) {
        // Installing a subscription takes two steps. A new token is created and the JSON parsed
        // after 50 ms, then the page shows a confirm() that calls JSInterface.searchAdd with the
        // token when accepted. The token is cleared 60 s after this call, and a parse error shows
        // a toast instead of the confirm.
        this.subscribeToken = TokenUtils.generate();
        ((BrowserHost) context).getRootLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                subscribeToken = "";
            }
        }, 60 * 1000);
        ((BrowserHost) context).getRootLayout().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    pendingSubscription = new JSONObject(json);
                    ((BrowserHost) context).getCurrentWebView().loadJs("javascript:if (window.confirm('是否安装此订阅源？')) {JSInterface.searchAdd('" + subscribeToken + "');}else {}");
                } catch (Exception e) {
                    ToastUtils.showLongToastText(context, context.getString(R.string.rule_fail) + e.getMessage().toString());
                    e.printStackTrace();
                }
            }
        }, 50);
    }

    @Override
    public void searchAdd(String token) {
        // A timeout toast is shown when the token is empty (cleared or never issued) or differs
        // from the latest one. Only the token from the most recent searchSo is accepted.
        if (TextUtils.isEmpty(subscribeToken) || !TextUtils.equals(token, subscribeToken)) {
            ToastUtils.showLongToastText(context, context.getString(R.string.dingyue_timeout));
            return;
        }
        ((BrowserHost) context).addSubscription(pendingSubscription, token);
    }

    @Override
    public String getElementRules(String url) {
        // Returns "[]" when the root domain is whitelisted or ad blocking is off. Otherwise it
        // collects the comma-separated rules for the root domain, then for the full URL, then the
        // global "*" rules, one array entry per token.
        String str = AdBlocker.getRootDomain(url);
        JSONArray localJSONArray = new JSONArray();
        if (AdBlocker.getInstance().isWhitelisted(str) || !BrowserSettings.getInstance().isAdblock()) {
            return "[]";
        }
        String Urldomain = AdBlocker.getInstance().getRule(str);
        if (!TextUtils.isEmpty(Urldomain)) {
            StringTokenizer localObject1 = new StringTokenizer(Urldomain, ",");
            while (localObject1.hasMoreTokens()) {
                localJSONArray.put(localObject1.nextToken());
            }
        }
        Urldomain = AdBlocker.getInstance().getRule(url);
        if (!TextUtils.isEmpty(Urldomain)) {
            StringTokenizer localStringTokenizer = new StringTokenizer(Urldomain, ",");
            while (localStringTokenizer.hasMoreTokens()) {
                localJSONArray.put(localStringTokenizer.nextToken());
            }
        }
        Urldomain = AdBlocker.getInstance().getRule("*");
        if (!TextUtils.isEmpty(Urldomain)) {
            StringTokenizer localStringTokenizer = new StringTokenizer(Urldomain, ",");
            // Global rules are added only while the array holds 3300 entries or fewer, so it can
            // reach at most 3301 through this step. The domain and URL rules above have no limit.
            while (localStringTokenizer.hasMoreTokens() && localJSONArray.length()<=3300) {
                localJSONArray.put(localStringTokenizer.nextToken());
            }
        }
        return localJSONArray.toString();
    }


    @Override
    public void logBlockOneAd(String url, String domain, String imgName, int mode) {
        AdBlocker.getInstance();
        AdBlocker.getInstance().reportBlocked(imgName + "@" + domain, domain, url, "", mode);
        ((BrowserHost) context).getCurrentWebView().addAdNum();

    }

    @Override
    public void setSingleUa(String host, String inputStr) {
        // The user agent for each host is stored under "ua" plus the MD5 of the host, on a worker
        // thread, and the write is skipped when the stored value already equals inputStr.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                SharedPrefsHelper.init(context);
                String a = SharedPrefsHelper.getString("ua" + Md5Utils.md5(host), "");
                if (TextUtils.equals(a, inputStr))
                    return;
                SharedPrefsHelper.putString("ua" + Md5Utils.md5(host), inputStr);
            }
        });
    }
}
