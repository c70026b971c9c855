/*
 * Lists the calls page scripts can make into the browser, in one flat interface with no shared
 * state and no required call order. Every parameter is a String, int, long, float or boolean, so
 * structured data such as request headers, messages or bookmark info arrives as one string that
 * the implementation parses itself. Only some members return a String, int or boolean; the rest
 * are void and give the calling script nothing back directly.
 */
package com.norvanex.modulewebbase.webcontainer;

/**
 * What the page script interface (WebJsBridge, window.JSInterface) asks of the browser. The JS
 * bridge of the main screen implements it; arguments come straight from page scripts.
 */
public interface BrowserBridge {

    /**
     * postMessage and portConnect end with the same name, int id and pagecrxType trio;
     * postNativeMsg keeps only pagecrxType.
     */
    void postMessage(String msgs, String postCallback, String name, int id, String pagecrxType);

    void postNativeMsg(String msgs, String pagecrxType);

    void portConnect(String methodcallback, String name, int id, String pagecrxType);

    /**
     * saveCrxStorage and saveStorage each take two key parts, a name or plugin and a key, plus a
     * value; their getters take the same two parts and return a String.
     */
    void saveCrxStorage(String name, String key, String value);

    String getCrxStorage(String name, String key);

    String getSomeThing(String name, String key);

    String contextMenu(String name, String key);

    String tabQuery(String key);

    /**
     * Tabs are addressed by int keys in tabGet, insertCSS, insertJs and tabSendMsg, while tabQuery
     * takes a String.
     */
    String tabGet(int key);

    String insertCSS(int tabkey, String code);

    String insertJs(int tabkey, String code, String funid);

    void addPostMap(String key, String url);

    void tabSendMsg(int key, String msg, int msgid, String name);

    void saveStorage(String plugin, String key, String value);

    String getStorage(String plugin, String key);

    /**
     * Pairs an int msgid with a callback name; tabSendMsg uses the same int type for its msgid.
     */
    void sendResponse(String msg, int msgid, String callback);

    void doLoginKey();

    int nightMode();

    void addAdCount(String domain);

    void addBookMark(String infos);

    void goSearch(String url);

    void addTab(String url);

    void readPic();

    void gettxTvTitle(String url, String showTitle);

    void getDom(String dom);

    void copytext(String url, String title);

    void callback(String urlv2);

    void addhtml(String dom);

    void copycallback(String url);

    void downcallback();

    void upcallback();

    void sysdowncallback();

    void sysupcallback();

    void x5downcallback();

    void x5upcallback();

    void sysOnlongClick(String url, int type, String imgurl);

    void x5OnlongClick(String url, int type, String extra);

    void csOnlongClick(String url, int type, String extra);

    void syslog(String msg);

    void syssendLongPress(int x, int y);

    void sysonSelectTextChange(String msg, String url);

    boolean sysadBlockActived();

    boolean sysinWhiteList(String host);

    void sysaddMenu(String menuid, String menuTitle);

    void sysaddTagToResource(String url, String extra);

    void sysnotifyHasVideoTag(String msg);

    void sysonSubmitData(String msg, String extra);

    String sysloadFormData(String msg);

    void saveLogin(String msg);

    void qqLogin();

    String getLoginKey();

    /**
     * Three request methods share id, method, url, headers and body; only xmlhttpRequest adds an
     * instance string.
     */
    void xmlhttpRequest(String id, String method, String url, String headers, String body, String instance);

    void httpRequest(String id, String method, String url, String headers, String body);

    int getVerCode();

    void download(String id, String method);

    String chargeKey(String msg);

    int addname(String msg);

    boolean inNightMode();

    /**
     * time and duration are the only long parameters in the interface.
     */
    void sysnotifyVideoTimeUpdate(long time, long duration);

    void setUa(String ua);

    void httpUrlRequest(String id, String method, String url, String headers, String body);

    void loadMatewebview(String url);

    void printpdf();

    void keepGo(String url, int s, String callbackUrl);

    void rememberAll(String url, String result);

    void yuyin(String result);

    void addMusic(String name, String url, String img);

    /**
     * One int and four floats; these are the only float parameters here.
     */
    void setVideoParm(int speed, float sh, float se, float moveX, float move);

    void addNotifyHasVideoTag(String url, String name, String poster, String backurl);

    int canCopy(String url);

    void requestCopy();

    void alertCopy(boolean alert, boolean intelligence, String extra);

    void setClipboard(String msg, String refer, String url);

    void touedDom(String msg);

    void checkHaveInput();

    void base64DownBack(String base64Str, String extra, String msg);

    void fullscreen(String msg);

    void goHome();

    void searchSo(String msg);

    void searchAdd(String msg);

    String getElementRules(String msg);

    void logBlockOneAd(String url, String host, String data, int type);

    void setSingleUa(String host, String ua);

    String addon(String url);

    boolean scriptInstalled(String id);

    String getInstalledAddonID();

    void viewPhoto(String url);
}
