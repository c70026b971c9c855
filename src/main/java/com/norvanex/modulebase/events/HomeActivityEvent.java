package com.norvanex.modulebase.events;

/**
 * Request to the home screen, posted on EventBus. msg and msg2 carry the payload, whose meaning
 * depends on the type (a URL for TOURL, a tab position for SELECTPAGE, "a#b#c" lists for the
 * extension messages).
 */
public class HomeActivityEvent {

    public enum Type {
        ADDCRXON, ADDON, ADDTAB, ALWAYLIGHT, ARIADOWNLOAD, BACKDOJS, CHANGECORE, CHANGERESIDEMENU,
        CHECKINPUTOK, CLEARTAB, CONTEXTMENU, DELETETAB, DIRECTLOGIN, DOINCOGIN, EDITUIDIALOG,
        GETADBLOCKMSG, LOGIN, MUSICBOX, NEWINTENT, OPENCRX, OPENINBACK, PADMODE, PORTCONNECT,
        POSTMESSAGE, POSTNATIVEMSG, QRCODE, QRCODERESULT, QRCODE_LONG, RELOADHOME, RELOAOTTOM,
        REMOVECRX, ResideUtil, SAFEICON, SELECTPAGE, SENDRESPONSE, SETTLENEWPAGE, SHOWBOTTOM,
        TABSENMSG, TOURL, TOURLADDTAB, TOURLDECTIP, UPDATECOLLECT, WEBVIEW, YULAN
    }

    private final Type type;
    private final String msg;
    private final String msg2;

    public HomeActivityEvent(Type type) {
        this(type, null, null);
    }

    public HomeActivityEvent(Type type, String msg) {
        this(type, msg, null);
    }

    public HomeActivityEvent(Type type, String msg, String msg2) {
        this.type = type;
        this.msg = msg;
        this.msg2 = msg2;
    }

    public Type getType() {
        return type;
    }

    public String getMsg() {
        return msg;
    }

    public String getMsg2() {
        return msg2;
    }
}
