package browser.utils;

/**
 * The page-tools drawer of the main screen: ResideSimpleUtil (a tile panel) or ResideOldUtil (the
 * classic side drawer). Members the two name differently delegate to each other by default, so
 * callers may use either name; each drawer overrides one of them.
 */
public interface ResideUtilImpl {

    void init();

    void show();

    void dismiss();

    /** Binds the drawer to the screen; the tile panel does this itself when first shown. */
    void setupDrawer();

    void refreshUserInfo();

    void changetoLight();

    void destory();

    default void applyNightColors() {
        applyNightTheme();
    }

    default void applyNightTheme() {
        applyNightColors();
    }

    default void setGlobeCallBack(CallBack callBack) {
        setGlobeCb(callBack);
    }

    default void setGlobeCb(CallBack callBack) {
        setGlobeCallBack(callBack);
    }

    default CallBack getGlobeCallBack() {
        return getGlobeCb();
    }

    default CallBack getGlobeCb() {
        return getGlobeCallBack();
    }

    /** Fills the page's empty inputs with the values saved for it. */
    default void autoFillInputs() {
        fillSavedInputs();
    }

    default void fillSavedInputs() {
        autoFillInputs();
    }

    default boolean isDrawerOpen() {
        return false;
    }

    /** Re-inflates the drawer content for the current theme. */
    default void reloadMenuLayout() {
    }

    /** The ad-block whitelist button follows the ad-block setting. */
    default void refreshWhiteText() {
    }

    /** The keep-screen-on tile follows the setting. */
    default void updateAlwaysLight() {
    }

    default void onAttach() {
    }

    default void onResume() {
    }

    default void onPause() {
    }

    default void onStop() {
    }

    /** What the drawer asks of the main screen. */
    interface CallBack {
        void onDrawerShow();

        void onDrawerHide();

        void openDownloads();

        void openPluginManager();

        void checkUpdate(boolean manual);

        void savePdf();

        void translate();

        void translatePage();

        void viewSource();

        void bigBang();

        void readAloud();

        void autoPage();

        void saveInputs();

        void onSavePassClick();

        void showMoreTools();

        void toggleFullscreen();

        void openPrivateSpace();
    }
}
