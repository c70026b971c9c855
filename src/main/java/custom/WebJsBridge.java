/*
 * Exposes native entry points to page JavaScript. Each public method carries both the Android and
 * the UC JavascriptInterface annotation, so either web core can call it once this object is
 * registered. Every method except checkVip passes its arguments unchanged to the BrowserBridge
 * given to the constructor and returns that call's result, if any, to the script. checkVip decides
 * its answer here, from the expiry time in BrowserSettings. The bridge reference is the only state
 * the class keeps.
 */
package custom;

import android.webkit.JavascriptInterface;

import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulewebbase.webcontainer.BrowserBridge;

public class WebJsBridge {
    /**
     * Assigned only by the constructor. Every forwarding method dereferences it, so a null bridge
     * makes each such call throw a NullPointerException.
     */
    BrowserBridge bridge;

    /**
     * In the Android WebView, page script reaches annotated methods on a background WebView thread
     * rather than the main thread, so the bridge methods are entered on that thread too.
     */
    public WebJsBridge(BrowserBridge context) {
        bridge = context;
    }
    /**
     * The int id must come from a script number. All five values reach the bridge in declared
     * order, and the script gets no return value.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void postMessage(String msgs, String postCallback, String name, int id, String pagecrxType) {
        bridge.postMessage(msgs, postCallback, name, id, pagecrxType);
    }

    /**
     * Carries only the message and pagecrxType, without the callback, name and id that postMessage
     * forwards.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void postNativeMsg(String msgs, String pagecrxType) {
        bridge.postNativeMsg(msgs, pagecrxType);
    }

    /**
     * Takes the same name, id and pagecrxType as postMessage, with a callback name in place of the
     * message.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void portConnect(String methodcallback, String name, int id, String pagecrxType) {
        bridge.portConnect(methodcallback, name, id, pagecrxType);
    }


    /**
     * Three strings grouped by name and key. getCrxStorage below takes the same name and key and
     * returns the bridge's String.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void saveCrxStorage(String name, String key, String value) {
        bridge.saveCrxStorage(name, key, value);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getCrxStorage(String name, String key) {
        return bridge.getCrxStorage(name, key);
    }

    /**
     * Same two-string signature as getCrxStorage and contextMenu; each is forwarded to the bridge
     * method of the same name.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getSomeThing(String name, String key) {
        return bridge.getSomeThing(name, key);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String contextMenu(String name, String key) {
        return bridge.contextMenu(name, key);
    }

    /**
     * tabQuery takes a String key while tabGet below takes an int, so scripts must pass a number
     * to tabGet.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String tabQuery(String key) {
        return bridge.tabQuery(key);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String tabGet(int key) {
        return bridge.tabGet(key);
    }

    /**
     * insertCSS and insertJs both take the tab as an int first; insertJs also forwards a funid
     * string.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String insertCSS(int tabkey, String code) {
        return bridge.insertCSS(tabkey, code);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String insertJs(int tabkey, String code, String funid) {
        return bridge.insertJs(tabkey, code, funid);
    }


    /**
     * Nothing is kept here; the key and url pair goes straight to the bridge.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addPostMap(String key, String url) {

        bridge.addPostMap(key, url);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void tabSendMsg(int key, String msg, int msgid, String name) {
        bridge.tabSendMsg(key, msg, msgid, name);
    }


    /**
     * Keyed by plugin and key. This is a separate pair from the crx storage methods above, and
     * each method reaches its own bridge method.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void saveStorage(String plugin, String key, String value) {
        bridge.saveStorage(plugin, key, value);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getStorage(String plugin, String key) {

        return bridge.getStorage(plugin, key);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sendResponse(String msg, int msgid, String callback) {
        bridge.sendResponse(msg, msgid, callback);
    }

    /**
     * Takes no arguments. getLoginKey further down is the String-returning call with a similar
     * name.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void doLoginKey() {
        bridge.doLoginKey();
    }


    /**
     * Returns an int, while inNightMode further down returns a boolean. Each value comes straight
     * from its own bridge method.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int nightMode() {
        return bridge.nightMode();
    }


    /**
     * One domain string per call, forwarded as given.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addAdCount(String domain) {
        bridge.addAdCount(domain);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addBookMark(String infos) {
        bridge.addBookMark(infos);
    }

    /**
     * Page script calls this by its Java name, GoSearch, although the bridge method is goSearch.
     * Renaming this method breaks pages that use the current name.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void GoSearch(String url) {
        bridge.goSearch(url);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addTab(String url) {
        bridge.addTab(url);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void readPic() {
        bridge.readPic();
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void gettxTvTitle(String url, String showTitle) {
        bridge.gettxTvTitle(url, showTitle);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void getDom(String dom) {
        bridge.getDom(dom);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void copytext(String url, String title) {
        bridge.copytext(url, title);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void callback(String urlv2) {
        bridge.callback(urlv2);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addhtml(String dom) {
        bridge.addhtml(dom);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void copycallback(String url) {
        bridge.copycallback(url);
    }

    /**
     * downcallback and upcallback have sys and x5 counterparts below. All six take no arguments,
     * and each calls the bridge method with its own name.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void downcallback() {
        bridge.downcallback();
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void upcallback() {
        bridge.upcallback();
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysdowncallback() {
        bridge.sysdowncallback();
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysupcallback() {
        bridge.sysupcallback();
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void x5downcallback() {
        bridge.x5downcallback();
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void x5upcallback() {
        bridge.x5upcallback();
    }


    /**
     * The three long-click entry points share the shape url, int type, String and differ only in
     * which bridge method receives them.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysOnlongClick(String url, int type, String imgurl) {
        bridge.sysOnlongClick(url, type, imgurl);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void x5OnlongClick(String url, int type, String extra) {
        bridge.x5OnlongClick(url, type, extra);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void csOnlongClick(String url, int type, String extra) {
        bridge.csOnlongClick(url, type, extra);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void syslog(String msg) {
        bridge.syslog(msg);
    }

    /**
     * Both coordinates are ints taken from script numbers and forwarded without scaling.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void syssendLongPress(int x, int y) {
        bridge.syssendLongPress(x, y);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysonSelectTextChange(String msg, String url) {
        bridge.sysonSelectTextChange(msg, url);
    }


    /**
     * The bridge's boolean is handed back to the script as a boolean.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public boolean sysadBlockActived() {
        return bridge.sysadBlockActived();
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public boolean sysinWhiteList(String host) {
        return bridge.sysinWhiteList(host);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysaddMenu(String menuid, String menuTitle) {
        bridge.sysaddMenu(menuid, menuTitle);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysaddTagToResource(String url, String extra) {
        bridge.sysaddTagToResource(url, extra);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysnotifyHasVideoTag(String msg) {
        bridge.sysnotifyHasVideoTag(msg);
    }

    /**
     * sysonSubmitData hands over two strings, while sysloadFormData below returns a String for a
     * single message string.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysonSubmitData(String msg, String extra) {
        bridge.sysonSubmitData(msg, extra);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String sysloadFormData(String msg) {
        return bridge.sysloadFormData(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void saveLogin(String msg) {
        bridge.saveLogin(msg);
    }


    /**
     * Exposed to scripts as QQLogin, with the capitals, while the bridge method is qqLogin.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void QQLogin() {
        bridge.qqLogin();
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getLoginKey() {
        return bridge.getLoginKey();
    }

    /**
     * Six strings in all. HttpRequest and HttpUrlRequest below take the same first five but no
     * instance, and each reaches a different bridge method.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void xmlhttpRequest(String id, String method, String url, String headers, String body, String instance) {
        bridge.xmlhttpRequest(id, method, url, headers, body, instance);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void HttpRequest(String id, String method, String url, String headers, String body) {
        bridge.httpRequest(id, method, url, headers, body);
    }

    /**
     * Returns the bridge's int unchanged to the script.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int getVerCode() {
        return bridge.getVerCode();
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void download(String id, String method) {
        bridge.download(id, method);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String chargeKey(String msg) {
        return bridge.chargeKey(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int addname(String msg) {
        return bridge.addname(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public boolean inNightMode() {
        return bridge.inNightMode();
    }


    /**
     * Time and duration are longs passed on without unit conversion.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void sysnotifyVideoTimeUpdate(long time, long duration) {
        bridge.sysnotifyVideoTimeUpdate(time, duration);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setUa(String ua) {
        bridge.setUa(ua);
    }

    /**
     * Exposed as HttpUrlRequest; the bridge method is httpUrlRequest.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void HttpUrlRequest(String id, String method, String url, String headers, String body) {
        bridge.httpUrlRequest(id, method, url, headers, body);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void loadMatewebview(String url) {
        bridge.loadMatewebview(url);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void printpdf() {
        bridge.printpdf();
    }


    /**
     * The int s sits between two strings and is forwarded unchanged in that position.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void keepGo(String url, int s, String callbackUrl) {
        bridge.keepGo(url, s, callbackUrl);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void rememberAll(String url, String result) {
        bridge.rememberAll(url, result);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void yuyin(String result) {
        bridge.yuyin(result);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addMusic(String name, String url, String img) {
        bridge.addMusic(name, url, img);
    }

    /**
     * An int and four floats, forwarded in declared order, so a script must supply them
     * positionally.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setVideoParm(int speed, float sh, float se, float moveX, float move) {
        bridge.setVideoParm(speed, sh, se, moveX, move);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void addNotifyHasVideoTag(String url, String name, String poster, String backurl) {
        bridge.addNotifyHasVideoTag(url, name, poster, backurl);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public int canCopy(String url) {
        return bridge.canCopy(url);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void requestCopy() {
        bridge.requestCopy();
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void alertCopy(boolean alert, boolean intelligence, String extra) {
        bridge.alertCopy(alert, intelligence, extra);
    }

    /**
     * The message, refer and url strings reach the bridge in that order.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setClipboard(String msg, String refer, String url) {
        bridge.setClipboard(msg, refer, url);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void touedDom(String msg) {
        bridge.touedDom(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void checkHaveInput() {
        bridge.checkHaveInput();
    }

    /**
     * The base64 string is forwarded as is; nothing is decoded here.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void base64DownBack(String base64Str, String extra, String msg) {
        bridge.base64DownBack(base64Str, extra, msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void fullscreen(String msg) {
        bridge.fullscreen(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void goHome() {
        bridge.goHome();
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void searchSo(String msg) {
        bridge.searchSo(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void searchAdd(String msg) {
        bridge.searchAdd(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getElementRules(String msg) {
        return bridge.getElementRules(msg);
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void logBlockOneAd(String url, String host, String data, int type) {
        bridge.logBlockOneAd(url, host, data, type);
    }


    /**
     * Takes a host and a user agent string, whereas setUa above takes only the user agent.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void setSingleUa(String host, String ua) {
        bridge.setSingleUa(host, ua);
    }


    /**
     * Reads the stored expiry twice and compares it with the current time in whole seconds, that
     * is, milliseconds divided by 1000. An expiry of 1700000100 against a clock of 1700000000
     * gives true, and an expiry equal to the current second also gives true because of >=. An
     * expiry of exactly 8023 returns true whatever the clock says. Any other past value returns
     * false.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public boolean checkVip() {
        if (BrowserSettings.getInstance().getOverdueTime() >= System.currentTimeMillis() / 1000 ||
                BrowserSettings.getInstance().getOverdueTime() == 8023) {
            return true;
        } else {
            return false;
        }
    }

    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String addon(String url) {
        return bridge.addon(url);
    }


    /**
     * Returns the bridge's boolean for the given id. getInstalledAddonID below takes no argument
     * and returns a String.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public boolean scriptInstalled(String id) {
        return bridge.scriptInstalled(id);
    }


    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public String getInstalledAddonID() {
        return bridge.getInstalledAddonID();
    }

    /**
     * The photo url goes to the bridge, and the script gets no result.
     */
    @JavascriptInterface
    @com.uc.webview.export.JavascriptInterface
    public void viewPhoto(String url) {

        bridge.viewPhoto(url);
    }

}
