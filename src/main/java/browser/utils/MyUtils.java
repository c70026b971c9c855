/*
 * Static helpers for the browser's main screen. They detach web views, inspect text, IPs, file
 * names and installed packages, and build read-mode HTML and a JavaScript read-mode script. They
 * also merge plug-in menu entries, turn an incoming intent into a URL or search text, and load the
 * background image. The methods share no state: each works only on its arguments plus global
 * settings read from SettingsStore and BrowserSettings. The WebContainer and X5SysWebView
 * placeholder fillers work the same way, and so do the two background loaders. The loaders report
 * through Callbackinterface, either before returning or later when Glide finishes.
 */
package browser.utils;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import browser.jiexi.X5SysWebView;
import browser.ui.activities.HomeActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulebase.beans.MenuItem;
import com.norvanex.modulebase.beans.PlugMenuBean;
import com.norvanex.modulebase.globalvariable.JsScripts;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulemain.R;
import com.norvanex.moduleuser.helper.ActivityLauncher;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MyUtils {

    /**
     * Does nothing for a null holder or one in tiny-screen mode; otherwise removes the holder's
     * view from the holder's parent, since an Android view that still has a parent cannot be added
     * to another container.
     */
    public static void removeFromParent(final WebContainer mWebViewHolder) {
        if (mWebViewHolder == null || mWebViewHolder.isTinyScreen()) {
            return;
        }
        ViewParent parent = mWebViewHolder.getParent();
        // Only a ViewGroup parent supports removeView; with any other parent type the view stays
        // attached.
        if (parent instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) parent;
            group.removeView(mWebViewHolder.getView());
        }
    }

    /**
     * Looks for U+FFFD, the Unicode replacement character that decoders insert for bytes they
     * cannot map; s must not be null.
     */
    public static boolean containsReplacementChar(String s) {
        for (int i = 0; i < s.length(); i++) {
            if (s.charAt(i) == '\uFFFD') {
                return true;
            }
        }
        return false;
    }

    /**
     * The context must supply the Wi-Fi service; the connection's address arrives as an int and is
     * formatted below.
     */
    public static String getWifiIpAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
        return formatIpAddress(wifiInfo.getIpAddress());
    }

    /**
     * The int holds the address lowest byte first, so bytes are printed from low to high:
     * 0x0101A8C0 gives 192.168.1.1. In the last term >> binds before &, so the mask removes the
     * sign extension of the shift.
     */
    private static String formatIpAddress(int ipAddress) {
        return (ipAddress & 0xFF) + "."
                + ((ipAddress >> 8) & 0xFF) + "."
                + ((ipAddress >> 16) & 0xFF) + "."
                + (ipAddress >> 24 & 0xFF);
    }

    /*
    处理长截屏
     */
    private static Bitmap captureViewBitmap(View scrollView) {
        // For LinearLayout and RelativeLayout the height is the sum of the children's heights,
        // which can exceed the visible height; any other view uses its own height. The width is
        // the view's current width.
        int h = 0;
        int p = scrollView.getWidth();
        if (scrollView instanceof LinearLayout) {
            LinearLayout linearLayout = (LinearLayout) scrollView;
            for (int i = 0; i < linearLayout.getChildCount(); i++) {
                h += linearLayout.getChildAt(i).getHeight();
            }
        } else if (scrollView instanceof RelativeLayout) {
            RelativeLayout relativeLayout = (RelativeLayout) scrollView;
            for (int i = 0; i < relativeLayout.getChildCount(); i++) {
                h += relativeLayout.getChildAt(i).getHeight();
            }
        } else {
            h = scrollView.getHeight();
        }

        // Bitmap.createBitmap throws IllegalArgumentException when either size is zero, e.g. for a
        // view that has not been laid out.
        Bitmap tBitmap = Bitmap.createBitmap(p, h, Bitmap.Config.ARGB_8888);
        final Canvas tCanvas = new Canvas(tBitmap);
        // The canvas is filled white first so transparent parts of the view come out white.
        tCanvas.drawColor(0xFFFFFFFF);
        // Lays the view out at the summed height so draw() renders all of its content; this
        // changes the view's bounds.
        scrollView.layout(0, 0, p, h);
        scrollView.draw(tCanvas);
        return tBitmap;
    }


    // 0: video, 1: audio, 2: file with extension, 3: no extension
    public static int getFileTypeCode(String filename) {
        // Matching is by substring anywhere in the name, not by extension, so "clip.mp4.txt"
        // returns 0. Video is tested first, so a name that matches both lists yields 0. A null
        // filename throws.
        if (filename.contains("mp4") || filename.contains("mkv")
                || filename.contains("rmvb") || filename.contains("flv")
                || filename.contains("wmv") || filename.contains("m4v")
                || filename.contains("mov") || filename.contains("3gp")
                || filename.contains("avi")) {
            return 0;
        }
        if (filename.contains("wmv") || filename.contains("wma")
                || filename.contains("mp3")) {
            return 1;
        }
        // Any other name with a dot counts as having an extension: "notes.txt" gives 2, "README"
        // gives 3.
        if (filename.contains(".")) {
            return 2;

        } else {
            return 3;
        }

    }


    public static boolean isValidIpAddress(String ipAddress) {
        if (ipAddress.length() < 7 || ipAddress.length() > 15 || "".equals(ipAddress)) {
            return false;
        }
        // First octet 1–255, the other three 0–255, none with leading zeros.
        String rexp = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pat = Pattern.compile(rexp);
        Matcher mat = pat.matcher(ipAddress);
        return mat.find();
    }


    /**
     * 填充js
     */
    public static String fillUrlPlaceholders(WebContainer mCurrentWebView, String js) {
        // With no view, or a view whose URL is empty, the result is "" rather than a script with
        // the placeholder left in.
        String adcolseJs = "";
        if (mCurrentWebView == null || TextUtils.isEmpty(mCurrentWebView.getUrl())) {
            return adcolseJs;
        }
        // Each "yujianobj_url" becomes the page URL. Then each bridgeMethodNames[i] is replaced by
        // jsInterfaceMethodNames[i] in index order, and later replacements act on the output of
        // earlier ones. The loop runs to the length of jsInterfaceMethodNames, so
        // bridgeMethodNames needs at least that many entries.
        adcolseJs = js.replace("yujianobj_url", mCurrentWebView.getUrl());
        for (int i = 0; i < JsScripts.jsInterfaceMethodNames.length; i++) {
            adcolseJs = adcolseJs.replace(JsScripts.bridgeMethodNames[i], JsScripts.jsInterfaceMethodNames[i]);
        }
        return adcolseJs;
    }

    /**
     * Same steps as the WebContainer overload, for an X5SysWebView.
     */
    public static String fillUrlPlaceholders(X5SysWebView mCurrentWebView, String js) {
        String adcolseJs = "";
        if (mCurrentWebView == null || TextUtils.isEmpty(mCurrentWebView.getUrl())) {
            return adcolseJs;
        }
        adcolseJs = js.replace("yujianobj_url", mCurrentWebView.getUrl());
        for (int i = 0; i < JsScripts.jsInterfaceMethodNames.length; i++) {
            adcolseJs = adcolseJs.replace(JsScripts.bridgeMethodNames[i], JsScripts.jsInterfaceMethodNames[i]);
        }
        return adcolseJs;
    }


    /**
     * Lists every installed package (flags 0), collects their names and checks whether packagename
     * is among them.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager manager = context.getPackageManager();
        List<PackageInfo> packageInfos = manager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                String packName = packageInfos.get(i).packageName;
                packageNames.add(packName);
            }
        }
        return packageNames.contains(packagename);
    }


    /**
     * Wraps title in a div styled as a fixed, full-screen, pale-yellow, scrolling reading pane.
     * The text is inserted as is, so any HTML in title is rendered as markup.
     */
    public static String buildReadModeHtml(String title) {
        String html = "<html><head>\n" + "  <title>阅读模式</title>\n" + "  <meta name=\"viewport\" content=\"width=device-width,initial-scale=1\" />\n" + "  <style> .read-mode-reading {\n" + "            position:   fixed   !important;\n" + "            z-index:    9999970 !important;\n" + "            top:        0       !important;\n" + "            left:       0       !important;\n" + "            height:     100%    !important;\n" + "            width: \t\t100%    !important;\n" + "            background-color: #FAF9DE   !important;\n" + "            overflow:         scroll  !important;\n" + "            padding:          0       !important;\n" + "            border:           0       !important;\n" + "            margin:           0       !important;\n" + "        }</style></head> <body>\n" + " <div class=\"read-mode-reading\">" + title + "</div>\n" + " </body>\n" + "</html>";
        return html;

    }


    /**
     * step shifts the auto-selected node: positive moves down to the tallest child that many
     * times, negative moves up to the parent. start 0 enters read mode at once and qiangli 0 runs
     * the save routine at once. copyback is JavaScript placed at the end of onSaveHTML, where
     * htmlStr holds the cleaned HTML. step and copyback are inserted unquoted, so both must be
     * valid JavaScript.
     */
    public static String buildReadModeScript(int start, int qiangli, String step, String copyback) {

        // The script first deletes every element whose computed z-index string is longer than four
        // characters, e.g. "99999" but not "auto". enterCliping then starts at body and keeps
        // moving to the tallest visible child while that child keeps more than 90% of the previous
        // node's height. For example, body 1000px to main 950px continues, then main to a 600px
        // column stops on the column. The selected node is outlined in red; onEnter clears the
        // outline, makes it the full-screen pane and adds exit and save buttons.
        String js = "for(var i=0;i<document.querySelectorAll(\"*\").length;i++){if(window.getComputedStyle(document.querySelectorAll(\"*\")[i], null).zIndex.length>4){document.querySelectorAll(\"*\")[i].parentNode.removeChild(document.querySelectorAll(\"*\")[i]);}}\n" +
                "var mymode = 0,\n" +
                "    topNode = null,\n" +
                "    styleNode = null,\n" +
                "step=" + step.trim() + ",    butNodes = null,\n" +
                "   fisrstbutNodes = null,\n" +
                "    useageNode = null;\n" +
                "function isNodeShow(node) {\n" +
                "    const styles = window.getComputedStyle(node);\n" +
                "\n" +
                "    if(styles.display=='none' || styles.visibility=='hidden')\n" +
                "        return false;\n" +
                "\n" +
                "    if(!parseInt(styles.height) || !parseInt(styles.height))\n" +
                "        return false;\n" +
                "\n" +
                "    return true;\n" +
                "}\n" +
                "function enterCliping() {\n" +
                "  mymode = 1;    \n" +
                "  if(!styleNode) {styleNode = document.createElement('style');\n" +
                "  styleNode.innerHTML = `.cliper-top-node {\n" +
                "                box-shadow: 0 0 20px #777 !important;            \n" +
                "                border:     3px solid red !important;        \n" +
                "              } .read-mode-reading {            \n" +
                "                position:   fixed   !important;            \n" +
                "                z-index:    2147483646 !important;            \n" +
                "                top:        0       !important;            \n" +
                "                left:       0       !important;            \n" +
                "                height:     100%    !important;            \n" +
                "                width: 100%    !important;            \n" +
                "                background-color: #FAF9DE   !important;            \n" +
                "                overflow:         scroll  !important;            \n" +
                "                padding:          0       !important;            \n" +
                "                border:           0       !important;            \n" +
                "                margin:           0       !important;        \n" +
                "              } .read-mode-buts {            \n" +
                "                position:   fixed;            \n" +
                "                z-index:    2147483647;            top: 50%; right: 1% ;        \n" +
                "              }.firstread-mode-buts {            \n" +
                "                position:   fixed;            \n" +
                "                z-index:    9999985;            \n" +
                "                top: 2rem;  right: 1rem;        \n" +
                "              } .read-mode-button {            \n" +
                "                width:      54px;            \n" +
                "                height:     54px;            \n" +
                "                padding:    10px 15px;            \n" +
                "                color:      #fff;            \n" +
                "                opacity:    .5;            \n" +
                "                transition: 500ms;            \n" +
                "                border-radius:      5px;            \n" +
                "                background-color:   black;        \n" +
                "              } .read-mode-button:hover {            \n" +
                "                background-color:   white;            \n" +
                "                border-radius:      0;            \n" +
                "                box-shadow:         0 0 10px #000;            \n" +
                "                color:              #000;        } `;        \n" +
                "\n" +
                "  document.body.appendChild(styleNode); \n" +
                "}\n" +
                "   butNodes = document.createElement('div');\n" +
                "   butNodes.className = 'read-mode-buts';\n" +
                "   topNode = document.body;\n" +
                "    var preNode = null;\n" +
                "    do {preNode = topNode;onDown();}while(preNode!=topNode && preNode.clientHeight*0.9 < topNode.clientHeight);\n" +
                "    if(step>0){for(var i=0;i<step;i++){onDown();}}else{for(var i=0;i<(-step);i++){onUp();}}\n" +
                "  }\n" +
                "\n" +
                "function quitCliping() {" +
                "step = undefined;" +
                "mymode = undefined;    " +
                "changeTopNode(null);    " +
                "if(butNodes) butNodes.style.display = 'none';    " +
                "topNode.classList.remove('read-mode-reading');" +
                "}\n" +
                "function buildButNodes() {" +
                "butNodes = document.createElement('div');" +
                "butNodes.className = 'read-mode-buts';\n" +
                "    var buts = [\n" +
                "        {\n" +
                "            text:    \"Exit read mode\",\n" +
                "            handler: quitCliping,\n" +
                "            icon:    '✘'\n" +
                "        }, {\n" +
                "            text:    \"Save HTML data\",\n" +
                "            handler: onSaveHTML,\n" +
                "            icon:    '❖'\n" +
                "        }\n" +
                "    ];\n" +
                "\n" +
                "    for(var but of buts) {\n" +
                "        var newBut = document.createElement('a');\n" +
                "        newBut.className = 'read-mode-button';\n" +
                "        newBut.innerHTML = but.icon;\n" +
                "        newBut.title     = but.text;\n" +
                "        newBut.onclick   = but.handler;\n" +
                "        butNodes.appendChild(newBut);\n" +
                "    }\n" +
                "\n" +
                "    document.body.appendChild(butNodes);\n" +
                "}\n" +
                "function changeTopNode(newNode) {\n" +
                "    if(topNode)\n" +
                "        topNode.classList.remove('cliper-top-node');\n" +
                "\n" +
                "    if(newNode)\n" +
                "        newNode.classList.add('cliper-top-node');\n" +
                "    else\n" +
                "        return;\n" +
                "\n" +
                "    topNode = newNode;\n" +
                "    var winH = window.screen.availHeight,\n" +
                "        winY = window.scrollY,\n" +
                "        domH = topNode.clientHeight,\n" +
                "        domY = topNode.getBoundingClientRect().top + winY;\n" +
                "    if(domH>winH)\n" +
                "        window.scrollTo(0, domY - 50 );\n" +
                "    else\n" +
                "        window.scrollTo(0, domY - (winH-domH)/2 );" +
                "}\n" +
                "function onSaveHTML() {" +
                "var htmlStr = '';    " +
                "htmlStr += topNode.outerHTML.split('\\n').join('')\n" +
                "                    .replace(/(id|class)=(\\'.*?\\'|\\\".*?\\\")/ig, '')\n" +
                "                    .replace(/<!--.*?-->/g, '')\n" +
                "                    .replace(/>[\\t ]+?</g, '><')\n" +
                "                    .replace(/<(link|meta).*?>/ig, '')\n" +
                "                    .replace(/<style.*?>.*?<\\/style>/ig, '')\n" +
                "                    .replace(/<script.*?>.*?<\\/script>/ig, '');\n" +
                copyback +
                "}\n" +
                "function onUp() {" +
                "    if(!mymode) return;\n" +
                "    if(topNode.parentElement)\n" +
                "        changeTopNode(topNode.parentNode);\n" +
                "}\n" +
                "function onDown() {" +
                "if(!mymode) return;" +
                "if(!topNode.childElementCount)" +
                "return;" +
                "    var scanNodes = topNode.children,\n" +
                "    maxNode = null;\n" +
                "    var maxHeight = -1;\n" +
                "    for(var node of scanNodes)\n" +
                "        if(isNodeShow(node) && node.clientHeight > maxHeight) {\n" +
                "            maxHeight = node.clientHeight;\n" +
                "            maxNode = node;\n" +
                "        }\n" +
                "    if(maxNode)\n" +
                "        changeTopNode(maxNode);\n" +
                "}" +

                "function stripScript(s) {" +
                "return s.replace(/<script.*?>.*?<\\/script>/ig, '');" +
                "}\n" +
                "function onEnter() {\n" +
                " if(!mymode) return;\n" +
                "quitCliping();" +
                "topNode.classList.add('read-mode-reading'); " +
                "buildButNodes();" +
                "}\n" +
                "var qiangli=" + qiangli + "; var start=" + start + ";" +
                "enterCliping();" +
                "if(start==0){" +
                "onEnter();" +
                "}" +
                "if(qiangli==0){onSaveHTML();}";
        // onSaveHTML joins topNode's outerHTML into one line before copyback runs. It strips id
        // and class attributes, comments, whitespace between tags, link and meta tags, and style
        // and script blocks. The "javascript:" prefix lets the string be loaded as a URL.
        return "javascript:" + js;
    }

    /**
     * mCurrentWebView must not be null; the result is true only when its URL is non-empty and
     * equals the navigation page URL from BrowserSettings.
     */
    public static boolean isCurrentUrlHome(WebContainer mCurrentWebView) {
        return !TextUtils.isEmpty(mCurrentWebView.getUrl()) && mCurrentWebView.getUrl().equals(BrowserSettings.getInstance().getNaviUrl());
    }

    /**
     * Exact string comparison with the navigation URL; a null url throws NullPointerException.
     */
    public static boolean isHomeUrl(String url) {
        return url.equals(BrowserSettings.getInstance().getNaviUrl());
    }

    /**
     * Uses mBottomBar's height while it is visible, otherwise myBottomBar's height regardless of
     * that bar's own visibility.
     */
    public static int getBottomBarHeight(View myBottomBar, View mBottomBar) {
        return mBottomBar.getVisibility() == View.VISIBLE ? mBottomBar.getHeight() : myBottomBar.getHeight();

    }


    /**
     * Children are deleted depth-first before the directory itself, because File.delete fails on a
     * non-empty directory. If listFiles returns null the directory is left untouched. Results of
     * delete are ignored, so a failed deletion goes unreported.
     */
    public static void deleteRecursively(File file) {
        if (file.isDirectory()) {
            // 递归删除目录中的子目录下
            File[] files = file.listFiles();
            if (files == null)
                return;
            for (File f : files) {
                deleteRecursively(f);
            }
            file.delete();

        } else if (file.exists()) {
            file.delete();
        }
    }


    /**
     * Copies array1 and then array2 into a new array: {"a"} and {"b","c"} give {"a","b","c"}.
     * Either argument being null throws.
     */
    public static String[] concatArrays(String[] array1, String[] array2) {
        String[] combinedArray = new String[array1.length + array2.length];
        System.arraycopy(array1, 0, combinedArray, 0, array1.length);
        System.arraycopy(array2, 0, combinedArray, array1.length, array2.length);
        return combinedArray;
    }


    /**
     * With no plug-in menus the same array is returned. Otherwise a new array is built with the
     * plug-in titles appended after the existing titles, in list order.
     */
    public static String[] appendPlugMenuTitles(String[] title, ArrayList<PlugMenuBean> plugMenuBeans) {
        if (plugMenuBeans == null || plugMenuBeans.size() == 0)
            return title;
        String[] lists = new String[plugMenuBeans.size()];
        for (int i = 0; i < plugMenuBeans.size(); i++) {
            lists[i] = plugMenuBeans.get(i).getTitle();
        }

        title = concatArrays(title, lists);
        return title;
    }


    /**
     * Appends one MenuItem per plug-in to the end of lists in place, copying title and icon; lists
     * must be non-null whenever plug-ins exist.
     */
    public static void addPlugMenuItems(ArrayList<MenuItem> lists, ArrayList<PlugMenuBean> plugMenuBeans) {
        if (plugMenuBeans == null || plugMenuBeans.size() == 0)
            return;
        for (int i = 0; i < plugMenuBeans.size(); i++) {
            MenuItem menuItem = new MenuItem();
            menuItem.setTitle(plugMenuBeans.get(i).getTitle());
            menuItem.setIcon(plugMenuBeans.get(i).getIcon());
            lists.add(menuItem);
        }
    }


    /**
     * Returns a string resource id: 0 gives x5_core, 1 gives origin_core, and any other value
     * gives cw_core.
     */
    public static int getWebViewCoreName(int useWebViewTag) {
        if (useWebViewTag == 0) {
            return R.string.x5_core;
        } else if (useWebViewTag == 1) {
            return R.string.origin_core;
        } else {
            return R.string.cw_core;
        }
    }


    /**
     * Builds a divider-less list of six rows. Row i shows string yuyin(i+1) as the heading and
     * yuyin(i+7) as the description, so both arrays must keep the same length.
     */
    public static ListView createVoiceListView(Context mContext) {
        ListView listView = new ListView(mContext);
        listView.setDivider(null);
        String[] items = new String[]{mContext.getString(R.string.yuyin1), mContext.getString(R.string.yuyin2), mContext.getString(R.string.yuyin3), mContext.getString(R.string.yuyin4), mContext.getString(R.string.yuyin5), mContext.getString(R.string.yuyin6)};
        String[] items_r = new String[]{mContext.getString(R.string.yuyin7), mContext.getString(R.string.yuyin8), mContext.getString(R.string.yuyin9), mContext.getString(R.string.yuyin10), mContext.getString(R.string.yuyin11), mContext.getString(R.string.yuyin12)};
        LayoutInflater systemService = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return items.length;
            }

            @Override
            public Object getItem(int position) {
                return items;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Each call inflates a fresh row without a parent, then fills its two text views
                // for this position.
                View view = systemService.inflate(R.layout.item_yuyin_item, null);
                TextView tv_head = view.findViewById(R.id.tv_head);
                TextView tv_intro = view.findViewById(R.id.tv_intro);
                tv_head.setText(items[position]);
                tv_intro.setText(items_r[position]);
                return view;
            }
        });
        return listView;
    }


    /**
     * Turns an incoming intent into a URL or text for act to open. Some actions only trigger UI
     * and return null.
     */
    public static String extractIntentText(Intent intent, HomeActivity act) {
        String text = null;
        String url = null;
        try {
            // The three screen_* actions open the search panel, voice input or QR scanner and then
            // fall through to return null.
            if (TextUtils.equals(intent.getAction(), "screen_search")) {
                ext.app.search.panel.SearchPanelManager.getInstance().show(act, "");
            } else if (TextUtils.equals(intent.getAction(), "screen_yuyin")) {
                YuYinUtil.getInstance(act).start(act);
            } else if (TextUtils.equals(intent.getAction(), "screen_qrcode")) {
                ActivityLauncher.openQrCode(act);
            } else if (TextUtils.equals(intent.getAction(), Intent.ACTION_SEND)) {
                //发送的数据存放在ClipData中
                if (null != intent.getClipData() && intent.getClipData().getItemCount() > 0) {
                    // Only the first clip item is read. If its text contains "http", everything
                    // from the first "http" on is returned with double quotes removed, e.g. 'Look:
                    // "http…"' becomes 'http…'. Otherwise the item's Uri string is returned.
                    Uri fileUri = intent.getClipData().getItemAt(0).getUri();
                    String tourl = intent.getClipData().getItemAt(0).getText().toString();
                    if (tourl.contains("http")) {
                        return tourl.substring(tourl.indexOf("http")).replace("\"", "");
                    }
                    return fileUri.toString();
                }
            } else {
                // For other actions, selected text from a text-processing menu wins over a search
                // query; when both are empty the intent's data Uri is used.
                final CharSequence processText = intent.getCharSequenceExtra(Intent.EXTRA_PROCESS_TEXT);
                if (processText != null) {
                    text = processText.toString();
                } else {
                    text = intent.getStringExtra(SearchManager.QUERY);
                }
                if (!TextUtils.isEmpty(text)) {
                    return text;
                }
                Uri data = intent.getData();
                if (data != null) {
                    url = data.toString();
                    if (!TextUtils.isEmpty(url)) {
                        return url;
                    }
                }
            }
        } catch (Exception e) {

        }
        // Reached for the screen_* actions, for sends without clip items, when nothing usable is
        // found, and after any exception, which is swallowed.
        return null;
    }


    /**
     * An empty stored path gives callback(null) at once. Paths starting with "http" are loaded by
     * Glide as a Drawable and drawn onto a bitmap of its intrinsic size. Other paths are treated
     * as local files and decoded by Glide through submit(), which needs no target view. If loading
     * fails, the callback is never called.
     */
    public static void loadBackgroundBitmap(Context homeActivity, Callbackinterface callback) {
        try {
            String readbase64 = SettingsStore.getBackgroundImagePath();
            if (!TextUtils.isEmpty(readbase64)) {
                if (readbase64.startsWith("http")) {
                    Glide.with(homeActivity).load(readbase64).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            // An alpha channel (ARGB_8888) is kept only for non-opaque drawables;
                            // opaque ones use RGB_565 at half the bytes per pixel. A drawable
                            // without an intrinsic size (-1) makes createBitmap throw.
                            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            drawable.draw(canvas);
                            callback.onBitmapReady(bitmap);
                        }
                    });
                } else {
                    Uri uri = Uri.fromFile(new File(readbase64));
                    Glide.with(homeActivity).asBitmap().listener(new RequestListener<Bitmap>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                            // Returning false leaves failure handling to Glide; the callback is
                            // not called.
                            return false;
                        }

                        @Override
                        public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                            // Exceptions from the callback are caught here instead of propagating
                            // into the Glide request.
                            try {
                                callback.onBitmapReady(resource);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Returning false lets Glide also deliver the bitmap to the future
                            // created by submit().
                            return false;
                        }
                    }).load(uri).submit();
                }
            } else {
                callback.onBitmapReady(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses the same source selection as loadBackgroundBitmap. Local files are instead decoded by
     * BitmapFactory on the calling thread and downsampled toward screen size. homeActivity must be
     * an Activity because of the cast for the display lookup.
     */
    public static void loadScaledBitmap(Context homeActivity, Callbackinterface callback) {
        try {
            String readbase64 = SettingsStore.getBackgroundImagePath();
            if (!TextUtils.isEmpty(readbase64)) {
                if (readbase64.startsWith("http")) {
                    Glide.with(homeActivity).load(readbase64).into(new SimpleTarget<Drawable>() {
                        @Override
                        public void onResourceReady(Drawable drawable, Transition<? super Drawable> transition) {
                            Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
                            Canvas canvas = new Canvas(bitmap);
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            drawable.draw(canvas);
                            callback.onBitmapReady(bitmap);
                        }
                    });
                } else {

                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // A bounds-only decode fills outWidth and outHeight without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(readbase64, options);
                    int imageWidth = options.outWidth;
                    int imageHeight = options.outHeight;
                    System.out.println("picture " + imageWidth + " " + imageHeight);
                    Display dpDisplay = ((Activity) homeActivity).getWindowManager().getDefaultDisplay();
                    int screenWidth = dpDisplay.getWidth();
                    int screenHeight = dpDisplay.getHeight();
                    System.out.println("screen " + screenWidth + " " + screenHeight);
                    // sampleSize is the larger integer image-to-screen ratio when that ratio is at
                    // least 1. A 4000×3000 image on a 1080×1920 screen gives ratios 3 and 1, so
                    // sampleSize is 3; an image smaller than the screen keeps 1.
                    int sampleSize = 1;
                    int widthRatio = imageWidth / screenWidth;
                    int heightRatio = imageHeight / screenHeight;
                    if (widthRatio >= heightRatio && widthRatio >= 1) {
                        sampleSize = widthRatio;
                    } else if (widthRatio < heightRatio && heightRatio >= 1) {
                        sampleSize = heightRatio;
                    }
                    options.inSampleSize = sampleSize;
                    options.inJustDecodeBounds = false;
                    // If the file cannot be decoded, decodeFile returns null and that null goes to
                    // the callback.
                    Bitmap myBitmap = BitmapFactory.decodeFile(readbase64, options);
                    callback.onBitmapReady(myBitmap);
                }
            } else {
                callback.onBitmapReady(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Receives the loaded background, or null when no background path is stored or, in
     * loadScaledBitmap, when the local file cannot be decoded.
     */
    public interface Callbackinterface {
        void onBitmapReady(Bitmap bitmap);
    }
}
