/*
 * Keeps cookies in step between the platform web view cookie store and the UC core cookie store.
 * Writes, flushes and clears go to both stores, while reads come only from the platform store.
 */
package custom;

public class CookieHelper {

    private static CookieHelper instance = null;


    /**
     * Builds the single helper on the first call and returns the same object on every later call.
     */
    public static CookieHelper getInstance() {
        if (instance == null) {
            instance = new CookieHelper();
        }
        return instance;
    }

    public void setCookie(String url, String cookie) {
        android.webkit.CookieManager.getInstance().setCookie(url, cookie);
        com.uc.webview.export.CookieManager.getInstance().setCookie(url, cookie);
    }

    public void flush(){
        android.webkit.CookieManager.getInstance().flush();
        com.uc.webview.export.CookieManager.getInstance().flush();
    }

    /**
     * The argument is ignored; both stores lose all cookies, and the UC store also drops its
     * session cookies.
     */
    public void removeAllCookies(Object old) {
        android.webkit.CookieManager.getInstance().removeAllCookies(null);
        com.uc.webview.export.CookieManager.getInstance().removeAllCookies(null);
        com.uc.webview.export.CookieManager.getInstance().removeSessionCookies(null);

    }

    /**
     * Only the platform store is read, so a cookie written straight into the UC store alone is not
     * seen here.
     */
    public String getCookie(String url){
        return android.webkit.CookieManager.getInstance().getCookie(url);
    }

}
