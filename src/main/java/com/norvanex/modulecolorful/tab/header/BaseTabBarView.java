/*
 * Base for header bars, holding their buttons and routing each button action to one of three
 * places. Some actions go straight to the hosting activity, some go to the bottom controller
 * callback if one is set, and some are posted as a HomeActivityEvent on the default EventBus,
 * mostly as sticky events. The constructor requires the activity to implement BrowserHost.
 * getTopHeight reports -1 until the top bar has a height.
 */
package com.norvanex.modulecolorful.tab.header;

import android.app.Activity;
import android.content.Context;
import android.widget.ImageButton;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.moduledatabase.dao.HistoryDao;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.tab.TabBarView;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseTabBarView implements TabBarView {
    public ConstraintLayout topBar;
    public ImageButton menuButton;
    public ImageButton rightButton;
    public ImageButton leftButton;
    public ImageButton tabButton;
    public MutiFunImageView bookmarkView;
    public int selectedTab = -1;
    protected final Activity activity;

    /**
     * This is the same object as the activity, cast once in the constructor.
     */
    BrowserHost host;
    /**
     * The main screen's bar callback; the header hands it the actions the bottom bars also have.
     */
    BottomControllerCallback callback;

    //<editor-fold desc="event">
    protected void postResideUtil() {
        // A sticky post keeps the latest event of its class on the bus, so a subscriber that
        // registers later still receives it.
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.ResideUtil, null));
    }

    protected void goBack() {
        host.goBack();
    }

    protected void goForward() {
        host.goForward();
    }

    protected void goHome() {
        host.goHome();
    }

    protected void reload(){
        host.reload();
    }

    protected void openSearch() {
        host.showSearch();
    }

    protected void startVoiceInput() {
        host.showVoiceSearch();
    }

    /**
     * Saves the current page as a bookmark; the dao tells the bookmark views to refresh.
     */
    protected void addBookmark() {
        WebContainer tab = host.getCurrentWebView();
        // The title is empty when there is no current web container, while the URL always comes
        // from the host.
        HistoryDao.addBookmark(tab == null ? "" : tab.getTitle(), host.getCurrentUrl());
    }

    /**
     * Same as the site icon on the bottom bar's address button.
     */
    protected void showSafety() {
        // The callback stays null until it is assigned, and until then this action and the other
        // callback actions do nothing.
        if (callback != null) {
            callback.onHomeIconClick();
        }
    }

    protected void openBook() {
        if (callback != null) {
            callback.onBookClick();
        }
    }

    protected void openVideo() {
        if (callback != null) {
            callback.onVideoClick();
        }
    }

    protected void showMenu() {
        host.showMenu();
    }

    protected void postQrCode() {
        // Uses the single-argument event and post rather than postSticky, unlike the other helpers.
        EventBus.getDefault().post(new
                HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
    }

    protected void moveToBack() {
        // Passing true sends the whole task to the background even when this activity is not the
        // task's root.
        activity.moveTaskToBack(true);
    }

    protected void quitApp() {
        host.quitApp();
    }

    protected void postAddTab() {
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.ADDTAB, ""));
    }

    protected void postClearTabs() {
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.CLEARTAB, ""));
    }

    protected void postToUrl(String url) {
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
    }

    protected void postSelectPage(int pos) {
        // The page index travels as text because the event's payload is a string.
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, "" + pos));
    }

    protected void postDeleteTab(int pos) {
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "" + pos));
    }

    protected void postNewIntent(Context context) {
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "openBooki"));
    }


    protected void openBookmarks() {
        host.openBookmarks();
    }

    protected void openHistory() {
        host.openHistory();
    }

    protected void openDownloads() {
        host.openDownloads();
    }

    protected void enterFullScreen() {
        host.setFullScreen(true);
    }

    protected void openSettings() {
        host.openSettings();
    }

    protected void sharePage() {
        host.sharePage();
    }

    protected void openTinyScreen(){
        // Any exception from starting the tiny screen is printed and swallowed, so the button
        // press never propagates it.
        try {
            host.startTinyScreen();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void postIncognito() {
        EventBus.getDefault().postSticky(new
                HomeActivityEvent(HomeActivityEvent.Type.DOINCOGIN, ""));
    }
    //</editor-fold>

    @Override
    public int getTopHeight() {
        // A height of 0 means the bar has not been measured yet, so -1 is returned rather than a
        // misleading zero.
        if (topBar == null || topBar.getHeight() == 0)
            return -1;
        return topBar.getHeight();
    }

    public BaseTabBarView(Activity context) {
        activity = context;
        // The activity must implement BrowserHost, or this cast throws ClassCastException during
        // construction.
        host = (BrowserHost) activity;
    }
}
