package com.norvanex.modulecolorful.MainCtrolView.BottomView.callback;

/**
 * Implemented by the main screen: the bottom bars hand every button gesture to it.
 */
public interface BottomControllerCallback {

    /**
     * First button, normal tag (NeBottom, OldBottom, LineBottom).
     */
    void onSettleClick();

    /**
     * First button while it shows the book icon (NeBottom, OldBottom, LineBottom).
     */
    void onBookSettleClick();

    /**
     * First button while it shows the video icon (NeBottom, OldBottom, LineBottom).
     */
    void onVideoSettleClick();

    /**
     * First button, normal tag, of DinaryBottom: go back.
     */
    void onBackClick();

    void onBackLongClick();

    /**
     * First button of DinaryBottom while it shows the book icon.
     */
    void onBookClick();

    /**
     * First button of DinaryBottom while it shows the video icon.
     */
    void onVideoClick();

    void onForwardClick();

    void onMenuClick();

    /**
     * Swipe up on the address button, or a long press on the first button.
     */
    void onSwipeUp();

    void onSwipeLeft();

    void onSwipeRight();

    /**
     * Tap on the address button's text.
     */
    void onHomeClick();

    /**
     * Long press on the address button's text, or on the home button.
     */
    void onHomeLongClick();

    /**
     * Tap on the icon at the start of the address button (voice or site safety icon).
     */
    void onHomeIconClick();

    void onHomeIconLongClick();

    void onNewTabClick();

    void onNewTabLongClick();

    /**
     * The home (search) button.
     */
    void onSearchClick();

    void onSearchLongClick();
}
