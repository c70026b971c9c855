/*
 * Lazily created single instance that forwards cookie work to CookieHelper: setHostInfo sets a
 * cookie value for a host, clearSession flushes, and clearData removes all cookies with no
 * callback.
 */
package com.example.modulewebExposed.tabs;

import custom.CookieHelper;

public class WebBridge {
    private static WebBridge instance = null;

    public static WebBridge getInstance(){
        if(instance==null){
            instance= new WebBridge();
        }
        return instance;
    }
    public void setHostInfo(String host, String info){

        CookieHelper.getInstance().setCookie(host, info);
    }

    public void clearSession(){
        CookieHelper.getInstance().flush();
    }

    public void clearData(){
        CookieHelper.getInstance().removeAllCookies(null);
    }

}
