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

        CookieHelper.getInstance().setCookie2(host, info);
    }

    public void clearSession(){
        CookieHelper.getInstance().flush2();
    }

    public void clearData(){
        CookieHelper.getInstance().removeAllCookies2(null);
    }

}
