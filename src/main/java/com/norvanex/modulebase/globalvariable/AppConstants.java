/*
 * Holds the app's shared preference keys, intent and storage keys, web addresses, browser identity
 * strings, database column names, task-state markers and color arrays as static fields. Other
 * classes can then read one spelling of each value instead of repeating literals. Most fields are
 * final. The ones that are not can be reassigned at runtime by any class, and every later reader
 * sees the new value.
 */
package com.norvanex.modulebase.globalvariable;

public class AppConstants {

    /**
     * Preference keys share the UserPreference_ prefix, but the three PDF keys below use an
     * upper-case USERPREFERENCE_ prefix. Keys are compared exactly, so the case must stay as
     * written or stored values will not be found again.
     */
    public static final String PREF_CBTO_NET = "UserPreference_cbtonet";

    public static final String PREF_CBTO_LUNCHE = "UserPreference_cbtolunche";


    public static final String PREF_NIGHT_COVER = "UserPreference_night_cover";

    public static final String PREF_NIGHT_ANTI_V1 = "UserPreference_night_antiV1";

    public static final String PREF_INSTEAD = "UserPreference_instead";

    public static final String PREF_XIUTAN_VIDEO = "UserPreference_xiutanvideo";

    public static final String PREF_AUTO_SMALL = "UserPreference_autosmall";

    public static final String PREF_LOGIN_MSG = "UserPreference_loginmsg";

    public static final String PREF_BACK_NO_FRESH = "UserPreference_backnofresh";

    public static final String PREF_USE_FAST = "UserPreference_usefast";

    public static final String PREF_SCROLL = "UserPreference_scroll";

    public static final String PREF_FRESH = "UserPreference_fresh";

    public static final String PREF_PDF_ZHI_V2 = "USERPREFERENCE_pdf_zhiv2";

    public static final String PREF_PDF_COLOR = "USERPREFERENCE_pdf_color";

    public static final String PREF_PDF_COLOR_INDEX = "USERPREFERENCE_pdf_colorindex";


    public static final String PREF_AUTO_SHOW_VIDEO = "UserPreference_AUTOSHOWVIDEO";

    public static final String PREF_MM_FULLSCREEN_MODE = "UserPreference_mmfullscreenmodesv2";

    public static final String PREF_MM_STATUSBAR_COLOR = "UserPreference_mmcustomstatusbarcolor";

    public static final String PREF_CUSTOM_STATUSBAR_FONT_COLOR = "UserPreference_customstatusbarfontscolor";

    public static final String PREF_JS_WORD_MESSAGE = "UserPreference_jswordmessagv2";

    /**
     * Identity string for presenting as a desktop browser. The first literal ends with a space, so
     * the two joined parts keep their tokens separated.
     */
    public static final String DESKTOP_USER_AGENT = "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 " +
            "(KHTML, like Gecko) Chrome/99.0.4844.51 Safari/537.36";

    /**
     * Server API base without a trailing slash, so any path appended to it must bring its own
     * leading slash.
     */
    public static final String API_URL = "https://api.browser.example/index.php/api";

    /**
     * Identity string for presenting as a mobile phone browser, built from two literals the same
     * way as the desktop one.
     */
    public static final String MOBILE_USER_AGENT = "Mozilla/5.0 (iPhone 84; CPU iPhone OS 10_3_3 like Mac OS X) " +
            "AppleWebKit/603.3.8 (KHTML, like Gecko) Version/10.0 MQQBrowser/7.8.0 Mobile/14G60 Safari/8536.25 MttCustomUA/2 QBWebViewType/1 WKType/1";


    public static final String NEWS_TOTAL_URL = "https://news.webpay.example/index.php/api/Total/index";

    /**
     * Custom-scheme search link. The query text goes directly after q=, so reserved characters in
     * it need encoding first.
     */
    public static final String SEARCH_URL_PREFIX = "yjsearch://go?q=";

    /**
     * Begins with a slash and has no trailing slash.
     */
    public static final String DOWNLOAD_PATH = "/Settle/download";

    public static final String LANZOU_URL = "https://www.lanzoui.com/i26dwdg";

    /**
     * Ends in res_, so a resource name is appended to form the full download address.
     */
    public static final String RES_DOWNLOAD_URL_PREFIX = "https://down.webhost.example/res_";

    public static final String OPEN_IMG_ACTION = "openimg";

    public static final String WIDGET_SIZE_KEY = "WEDGETSIZE";
    /** The widget's own text and its "update by itself" switch, under the keys NewAppWidget reads. */
    public static final String WIDGET_TEXT = "yiyancheckstringv2";
    /**
     * Holds the same key as YIYAN_CHECK_KEY, just as WIDGET_TEXT holds the same key as
     * YIYAN_CHECK_STRING_KEY. Both names address one stored entry, so changing one value without
     * the other splits the data.
     */
    public static final String WIDGET_UPDATE = "yiyancheckv2";
    public static final String SHOW_INSTALL_APP_TIP = "SHOWINSTALLAPPTIP";
    public static final String NEW_TAB_EXTRA_ID = "EXTRA_ID_NEW_TAB";

    public static final String ID_TAG = "JJAIJYT";

    public static final String BOOKMARK_EXTRA_ID = "EXTRA_ID_BOOKMARK_ID";
    public static final String SET_ENGINE_URL = "https://poly.webhost.example/index.php/api/Engine/set";
    public static final String BOOKMARK_EXTRA_URL = "EXTRA_ID_BOOKMARK_URL";
    public static final String RESIDE_NOTICE_KEY = "RESIDEME_NOTICE";
    public static final String BOOKMARK_EXTRA_TITLE = "EXTRA_ID_BOOKMARK_TITLE";
    public static final String XSP_PREFIX = "XSP:";
    public static final String BOOKMARK_EXTRA_TYPE = "EXTRA_ID_BOOKMARK_TYPE";
    public static final String VIDEOS_LIST_KEY = "VIDEOSLIST";


    public static final String ABOUT_BLANK_URL = "about:blank";
    public static final String GOODS_LIST_KEY = "GOODSLIST";
    public static final String HOMEPAGE_ASSET_URL = "file:///android_asset/pages/homepage.html";
    public static final String INDEX_KEY = "INDEX";
    /**
     * Width, height, x and y each have their own key, so they are stored and read as four separate
     * values. Width and height carry a v2 suffix; x and y do not.
     */
    public static final String WMPARAMS_WIDTH = "wmparams_widthv2";
    public static final String POSITION_KEY = "POSITION";
    public static final String WMPARAMS_HEIGHT = "wmparams_heightv2";
    public static final String KEY = "KEY";
    public static final String WMPARAMS_X = "wmparams_x";
    public static final String ORIGIN_URL_KEY = "ORIGINURL";
    public static final String WMPARAMS_Y = "wmparams_y";


    public static final String NEED_HINT_WINDOW_KEY = "needhintchuangkouhua";


    /**
     * Unlike most fields here it is not final, so any class can change it and all later readers
     * see the change.
     */
    public static int DEFAULT_VALUE = 555;
    public static final String RUNNING_STATE = "running";

    /**
     * _id is the primary-key column name that Android's cursor adapters require; the constants
     * below name further columns.
     */
    public static final String ID_COLUMN = "_id";


    /**
     * 数据库标题名
     */
    public static final String TITLE_COLUMN = "TITLE";
    /**
     * 链接
     */
    public static final String URL_COLUMN = "URL";
    /**
     * 添加时间
     */
    public static final String DATE_COLUMN = "DATE";

    /**
     * 图标
     */
    public static final String FAVICON_COLUMN = "FAVICON";

    //任务开始标记
    public static final String TASK_START = "taskStart";
    //任务暂停标记
    public static final String TASK_STOP = "taskStop";
    /**
     * Cancel, complete, resume and fail join the start and stop markers. Each value is distinct,
     * so a status string identifies exactly one state.
     */
    public static final String TASK_CANCEL = "taskCancel";
    public static final String TASK_COMPLETE = "taskComplete";
    public static final String TASK_RESUME = "taskResume";
    public static final String TASK_FAIL = "taskFail";

    /**
     * Fixed lists of 32-bit color values: the first, second and fifth hold three entries, the
     * third and fourth hold two.
     */
    public static final int[] GRADIENT_COLORS_1 = {0x74ffffff, 0x00ffffff, 0x37ffffff};
    public static final int[] GRADIENT_COLORS_2 = {0xa86b6b6b, 0x00ffffff, 0xf26b6b6b};
    public static final int[] GRADIENT_COLORS_3 = {0xff1c1c1c, 0xffffffff};
    public static final int[] GRADIENT_COLORS_4 = {0xfff9f9f9, 0xff000000};
    public static final int[] GRADIENT_COLORS_5 = {0xff000000, 0xffffffff, 0xab000000};

    public static final String USER_KEY = "user";

    public static final String SEARCH_ENGINE_CUSTOM = "CUSTOM_seacherengine_2";

    public static final String JIEXI_KEY = "jiexi";

    public static String FANYI_ID_KEY = "fanyiid";

    public static final String MUSIC_PLAY_MODE = "MUSIC_PLAY_MODE";

    public static String URL_FROM_SEARCH_KEY = "URLFROMSEARCH";

    public static final String AUTO_UPDATE_KEY = "autoupdatev2";

    public static String TESTING_JS_KEY = "TESTINGJS";

    public static String  CUSTOMER_TV_KEY = "CUSTOMER_TV";

    /**
     * Same strings as WIDGET_UPDATE and WIDGET_TEXT, so reads through either name reach the same
     * stored entries.
     */
    public static String  YIYAN_CHECK_KEY = "yiyancheckv2";
    public static String  YIYAN_CHECK_STRING_KEY = "yiyancheckstringv2";

    public static String DANMU_ID_KEY = "danmuid";


    public static String VIP_DETAIL_URL = "https://club.webpay.example/index.php/vipdetail.html";

    public static String VIP_TOGETHER_DETAIL_URL = "https://club.webpay.example/index.php/viptogetherdetail.html";

    public static String DOWNLOAD_DEFAULT_KEY = "DOWNLOADDEFAULT";

    /**
     * Begins with a space so it can be appended straight onto an existing user-agent string as a
     * separate token.
     */
    public static String USER_AGENT_SUFFIX = " YJBrowser6.6";

    public static String LAST_TV_KEY = "LastTV";

    public static String TV_SHOW_KEY = "TVSHOW";

    public static String VIP_ZHONGYIN_KEY = "VIPZHONGYINHUYI";


    public static String HUACI_MENU_KEY = "HUACIMENU";



    /**
     * The javascript: prefix lets the string run when loaded as a URL into a WebView. It pauses
     * every video element on the page and strips its preload attribute.
     */
    public static String PAUSE_VIDEOS_SCRIPT = "javascript:var videos = document.querySelectorAll(\"video\");videos.forEach(vdo=>{ vdo.pause(); vdo.removeAttribute(\"preload\");});";


    public  static String INDEX_PAGE_NAME = "yjindex.html";
}
