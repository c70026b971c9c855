/*
 * Decides which web requests of an embedded browser to block by matching resource URLs against
 * rules kept in memory, and logs each hit to a history store on a background thread pool. Rule
 * lists are either downloaded over HTTP or imported from a local path. Each is cut down by
 * parseRule to one simplified rule per line, written under the app data path, and registered in a
 * bracketless JSON list kept in the "blockrule" setting. loadRuleFile then reads those files into
 * three structures: pattern objects, a set of string keys, and per-domain selector strings.
 * loadRules resets the keys and selectors from the lists passed in and then calls reloadRules to
 * read every saved file again. shouldBlock checks, in this order, the host whitelist, the pattern
 * objects, an exact URL@site key, and then matchDomainRules's walk over parent hosts and path
 * prefixes.
 */
package com.norvanex.modulefunc;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebResourceResponse;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.sql.model.AdBlockBean;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.events.AdblockBeans;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.StringSplitUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.AdBlockHistoryDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.cyrimex.modulefunc.R;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Shared as one instance through getInstance. reset drops that instance, so the next getInstance
 * call builds an empty one.
 */
public class AdBlocker {

    private static AdBlocker instance = null;
    /**
     * loadRules sets this to true as its last step. reset does not set it back.
     */
    private static boolean initialized = false;

    /**
     * Holds pattern objects built from rule-file lines that start with "--". shouldBlock checks
     * them first. loadRules does not clear them; only reset does.
     */
    private final ArrayList<AdblockBeans> rules = new ArrayList<>();
    /**
     * Null until loadRules stores the caller's set here by reference. Hosts from "==" file lines
     * and from "--" network-list entries are added into that same set.
     */
    private HashSet<String> whiteList;

    private AdBlockHistoryDao store;
    /**
     * Maps a domain, or "*" for selectors that apply everywhere, to a comma-joined string of
     * cosmetic selectors. It is filled from "##" lines and read back through getRule.
     */
    private Map<String, String> domainRules = new HashMap<>();
    private HashSet<String> ruleSet = new HashSet<>();
    private int count = 0;
    /**
     * Default list source. reloadRules also searches for it as a substring of the saved setting to
     * decide whether to run the three-day refresh.
     */
    private String easyListUrl = "https://easylist-downloads.adblockplus.org/easylistchina.txt";

    /**
     * Starts true and is set to false at the end of reloadRules. isReady returns it.
     */
    boolean ready = true;

    public boolean isReady() {
        return ready;
    }

    /**
     * Looks up an exact domain key. Passing "*" returns the global selectors, and an unknown
     * domain returns null.
     */
    public synchronized String getRule(String paramString) {
        return domainRules.get(paramString);
    }

    public static boolean isInitialized() {
        return initialized;
    }

    /**
     * Synchronized on the class, so two threads calling this at the same time cannot each create
     * an instance.
     */
    public static synchronized AdBlocker getInstance() {
        if (instance == null) {
            instance = new AdBlocker();
        }
        return instance;
    }

    public List<String> getWhitelistedDomains() {
        ArrayList<String> whitelistedDomains = new ArrayList<>();

        return whitelistedDomains;
    }

    public boolean isWhitelisted(String host) {
        if (whiteList != null) {
            return whiteList.contains(host);

        } else {
            return false;
        }

    }

    public void removeWhitelisted(String newDomain) {
        whiteList.remove(newDomain);
    }

    public void removeRule(String url) {
        ruleSet.remove(url);
    }

    public void addRule(String url) {
        ruleSet.add(url);
    }

    /**
     * getEmptyResponse creates this once and hands the same object, with its one byte stream, to
     * every caller. createEmptyResponse builds a new response with its own stream on each call.
     */
    static WebResourceResponse blankResponse;

    /**
     * Builds a new response wrapper around the same data stream object that getData returns. The
     * copy and the source therefore read from one stream.
     */
    public static WebResourceResponse copyResponse(WebResourceResponse res) {
        return new WebResourceResponse(res.getMimeType(), res.getEncoding(),
                res.getData());
    }

    public static WebResourceResponse getEmptyResponse() {
        if (blankResponse == null) {
            blankResponse = new WebResourceResponse("text/plain", "utf-8",
                    new ByteArrayInputStream("".getBytes()));
        }
        return blankResponse;
    }

    public static WebResourceResponse createEmptyResponse() {
        return new WebResourceResponse("text/plain", "utf-8",
                new ByteArrayInputStream("".getBytes()));
    }

    /**
     * Any exception thrown while reading the browser settings is treated as blocking being
     * switched off.
     */
    public boolean isAdBlockEnabled() {
        try {
            return BrowserSettings.getInstance().isAdblock();
        } catch (Exception e) {
            return false;
        }
    }

    public void init() {

    }


    /**
     * Turns one line of a filter list into the line format that loadRuleFile reads, or returns
     * null to drop it. For example, "||ads.example.com^$third-party" loses its "||" and "^" to
     * become "ads.example.com$third-party". Its options are then rewritten, so the result is
     * "ads.example.com$3p". Trimming first means a line ending in "\r" from a CRLF file parses the
     * same as one without it.
     */
    private static String parseRule(String pattern) {
        pattern = pattern.trim();

        // Ignore unsupported rules
        if (pattern.indexOf('!') == 0)
            return null; // Ignore comments
        // Lines starting with "--", and any line containing "##", are returned whole after
        // trimming. loadRuleFile then sends them on to the pattern objects or the cosmetic rules.
        if (pattern.startsWith("--")|| pattern.indexOf("##") >= 0) {
            return pattern;
        }
        else {
            if (pattern.indexOf("$$") >= 0)
                return null; // Ignore HTML filters
            if (pattern.startsWith("~"))
                return null; // Ignore exceptions
            if (pattern.indexOf(" ") > 0 || pattern.indexOf("	") > 0) // Hosts entries: take the host part
            {
                String[] hostsInfo = pattern.split("[ 	]");
                if (hostsInfo.length == 2)
                    pattern = hostsInfo[1];
            }

            if (pattern.startsWith("http")) {
                int start = pattern.indexOf("://");
                if (start >= 0)
                    pattern = pattern.substring(start + 3);
                else
                    return null; // 未知的规则，无法解析
            }

            if (pattern.indexOf("||") == 0) {
                pattern = pattern.substring(2);

            }
            // Removes every "^" separator wherever it appears, not only at the end.
            pattern = pattern.replace("^", "");

            int a = pattern.indexOf(".");
            int b = pattern.indexOf("/");
            // Drops a pattern that starts with '.' and has a '/' after it, such as
            // ".example.com/ad".
            if (a == 0 && b > a)
                return null;

            // Simplify some rules
            StringBuilder buffer = new StringBuilder(pattern);

            // Option handling runs only when '$' appears after the first character. A '$' at
            // position 0 leaves the pattern for the later checks.
            int e = pattern.indexOf('$');
            if (e > 0) {
                String options = pattern.substring(e + 1);
                if (options.indexOf("app=") >= 0)
                    return null; // Ignore application filter
                String[] optionsArr = options.split(",");

                buffer.setLength(0);
                buffer.append(pattern.substring(0, e));

                int count = buffer.length();
                int d = buffer.lastIndexOf("*");
                if (d == count - 1) {
                    buffer.delete(d, count);
                    count--;
                }
                int f = buffer.lastIndexOf("/");
                count = buffer.length();
                if (f > 0 && f == count - 1)
                    buffer.delete(f, count);

                for (String opt : optionsArr) {
                    if (opt.equals("third-party"))
                        buffer.append("$3p");
                    else if (opt.equals("~third-party"))
                        buffer.append("$~3p");
                    else if (opt.indexOf("domain=") >= 0) {
                        // Assumes the option starts with "domain=". Only domains without "~" are
                        // kept: the first one found is joined with "@" and later ones with ",". So
                        // "domain=a.com|~b.com|c.com" adds "@a.com,c.com", which addUrlRule later
                        // splits into one key per site.
                        String[] domainArr = opt.substring(7).split("\\|");
                        for (String domain : domainArr) {
                            if (domain.indexOf("~") < 0) {
                                if (buffer.indexOf("@") < 0)
                                    buffer.append("@").append(domain);
                                else
                                    buffer.append(",").append(domain);
                            }
                        }
                    }
                }
                pattern = buffer.toString();
            }

            // Cuts a trailing "*" and any "/" just before it. Patterns with more than one '*',
            // with a '/' before the '*', or with a '.' directly before the '*' are rejected.
            // "ads*.example.com" passes these checks. When no '*' is left, e is -1 and none of the
            // reject tests can fire.
            int d = pattern.lastIndexOf('*');
            int f = -1;
            if (d >= 0) {
                int count = pattern.length();
                if (d == count - 1) {
                    pattern = pattern.substring(0, pattern.length() - 1);
                    f = pattern.lastIndexOf('/');
                    count = pattern.length();
                    if (f > 0 && f == count - 1)
                        pattern = pattern.substring(0, pattern.length() - 1);
                }
                e = pattern.indexOf('*');
                if (e != pattern.lastIndexOf('*'))
                    return null; // Ignore complex patterns

                f = pattern.indexOf('/');
                if (f >= 0 && f <= e - 1)
                    return null; // Ignore complex patterns

                f = pattern.indexOf('.');
                if (f >= 0 && f == e - 1)
                    return null; // Ignore complex patterns
            }

            // Rejects anything that looks like a query, parameter, flash file, attribute selector,
            // exception marker or port. Note that a '[' or "@@" is rejected at any position,
            // including position 0.
            if (pattern.indexOf("?") > 0 || pattern.indexOf("=") > 0
                    || pattern.indexOf("&") > 0 || pattern.indexOf(".swf") > 0
                    || pattern.indexOf('[') >= 0 || pattern.indexOf("@@") >= 0
                    || pattern.indexOf(':') > 0)
                return null;

            // Removes a final '/', so "example.com/ads/" is stored as "example.com/ads" and lines
            // up with the path prefixes that matchDomainRules builds.
            int c = pattern.lastIndexOf('/');
            int count = pattern.length();
            if (c > 0 && c == count - 1) // Clear the last '/'
                pattern = pattern.substring(0, c);
        }

        return pattern;


    }


    public void parseCosmeticRule(int id, String pattern1) {
        int start = pattern1.indexOf("##");
        if (start <= 0) {
            int start2 = pattern1.indexOf('@');
            if (start2 >= 0) {
                String domain = pattern1.substring(start2 + 1);
                String cssRule = pattern1.substring(start + 2, start2);
                if (domain.indexOf(",") < 0) {
                    addDomainRule(domain, cssRule);

                } else {
                    String[] arr = domain.split(",");
                    for (int i = 0; i < arr.length; i++) {
                        addDomainRule(arr[i], cssRule);
                    }
                }

            } else if (start2 != 0) {
                // rules others are global rules
                String cssRule2 = pattern1.substring(start + 2);
                addDomainRule("*", cssRule2);
            }
        } else {
            // The domain list sits before "##"; each comma-separated entry gets the same selector.
            String domain2 = pattern1.substring(0, start);
            String rule2 = pattern1.substring(start + 2);
            if (domain2.indexOf(",") >= 0) {
                String[] arr2 = domain2.split(",");
                for (int i2 = 0; i2 < arr2.length; i2++) {

                    addDomainRule(arr2[i2], rule2);
                }

            } else {
                addDomainRule(domain2, rule2);

            }

        }

    }

    /**
     * domainRules maps a domain to its selectors joined by ','. A selector already stored as one
     * of the ','-separated entries is not appended again.
     */
    private void addDomainRule(String domain, String rule) {
        String rules;

        String ruleSrc = domainRules.get(domain);
        if (ruleSrc != null) {
            // Wrapping both sides in commas makes the test compare whole entries. With
            // ".ad-top,.banner" already stored, the probe ",.ad," is not found inside
            // ",.ad-top,.banner,", so ".ad" is still appended.
            if (("," + ruleSrc + ",").indexOf("," + rule + ",") < 0) {
                StringBuffer ruleBuffer = new StringBuffer(ruleSrc);
                ruleBuffer.append(',').append(rule);
                rules = ruleBuffer.toString();

            } else
                rules = ruleSrc;
        } else {
            rules = rule;
        }

        domainRules.put(domain, rules);

    }

    /**
     * Drops the first label when the host has two or more dots: "ads.example.com" gives
     * "example.com", "a.b.example.com" gives "b.example.com". A host with one or no dot is only
     * trimmed, as is an IP address, and null gives null.
     */
    public static String getRootDomain(String paramString) {
        if (paramString != null) {
            String str2 = paramString;
            int i = paramString.lastIndexOf('.');
            int j = paramString.indexOf('.');
            if (j == i || paramString.trim().matches("[0-9.]+")) {
                return paramString.trim();
            }
            if (i > j) {
                str2 = paramString.substring(j + 1);
            }
            str2 = str2.trim();
            return str2;
        }
        return null;
    }

    public void addUrlRule(String pattern1) {

        int start2 = pattern1.indexOf('@');
        if (start2 <= 0) {
            ruleSet.add(pattern1);
        } else {
            String domain = pattern1.substring(start2 + 1);
            String rule = "";
            String cssurl = pattern1.substring(0, start2);
            if (domain.indexOf(",") > 0) {
                String[] temparr = domain.split(",");
                for (int j = 0; j < temparr.length; j++) {

                    String email = temparr[j];
                    rule = cssurl + '@' + email;
                    ruleSet.add(rule);
                }
            } else {
                ruleSet.add(pattern1);
            }
        }
    }

    public synchronized boolean shouldBlock(String mainUrl, String mainUrlHost, String resourceUrl) {

        if (mainUrl == null) mainUrl = "";

        if (mainUrlHost == null) mainUrlHost = "";

        if (resourceUrl == null) resourceUrl = "";

        String singledianmainhost = "";

        try {
            // 白名单中的跳过解析
            boolean white = isWhitelisted(mainUrlHost);
            // The whitelist is checked against the full page host, not against its root domain.
            if (white)
                return false;
            singledianmainhost = getRootDomain(mainUrlHost);
            String s = resourceUrl;
            // A resource URL that has no host ends the check here without blocking. So does one
            // particular click-tracking host.
            String resourceHost = Uri.parse(s).getHost();
            String resourcePath = Uri.parse(s).getPath();

            // 跳过百度点击量统计
            if (resourceHost == null || resourceHost.equals("fclick.baidu.com"))
                return false;


            // 检查规则库中是否有包含此URL的规则
            for (int i = 0; i < rules.size(); i++) {
                AdblockBeans nw = rules.get(i);

                // A pattern applies when it has no option, or when its option text contains the
                // site key as a substring. For example, the option "a.com,b.com" applies on site
                // "b.com".
                if (nw.option == null || (nw.option.indexOf(singledianmainhost) >= 0)) {
                    boolean result = nw.matches(resourceUrl);
                    if (result) {
                        // Logs the hit in the same "--pattern@option" form that the rule file
                        // used.
                        reportBlocked("--" + nw.pattern + (nw.option != null ? "@" + nw.option
                                        : ""),
                                singledianmainhost, mainUrl, resourceUrl, 1);

                        return true;
                    }
                }
            }


            StringBuffer temp = new StringBuffer();

            temp.append(stripQuery(resourceUrl))
                    .append('@').append(singledianmainhost);
            String templast = temp.toString();
            if (ruleSet.contains(templast)) {
                reportBlocked(templast, singledianmainhost,
                        mainUrl, resourceUrl, 1);

                return true;
            }
            if (matchDomainRules(mainUrl, resourceUrl, singledianmainhost, resourceHost, resourcePath, mainUrlHost))
                return true;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }


    /**
     * Cuts at the first '?'. A '?' at index 0 leaves the URL unchanged.
     */
    public static String stripQuery(String url) {
        int t = url.indexOf('?');
        if (t > 0) {
            url = url.substring(0, t);
        }
        return url;
    }

    /**
     * Returns true at the first key found in ruleSet, after logging it. Each round first tests the
     * current host, then each path prefix, then moves to the parent host. For "a.b.example.com"
     * the rounds use "a.b.example.com", "b.example.com" and "example.com", stopping after the
     * first host that has one dot or none.
     */
    private boolean matchDomainRules(String mainUrl, String resourceUrl, String singledianmainhost, String resourceHost,
                                     String resourcePath, String mainUrlHost) {
        String hostPart = resourceHost;
        boolean isThirdParty;
        // The request counts as third-party when the resource host does not contain the site key.
        // "cdn.example.com" on "example.com" is first-party, while "img.other.net" is third-party.
        if (resourceHost.indexOf(singledianmainhost) < 0)
            isThirdParty = true;
        else
            isThirdParty = false;

        final String fullPath = resourcePath;
        int l1;
        int l2;
        do {
            String rootDomain = getRootDomain(hostPart);
            // A bare host key is skipped when it equals the page host, and a root key is skipped
            // when it equals the site key. This stops a page's own domain from blocking it through
            // these two keys. A "."+root key applies on any page.
            if (ruleSet.contains(hostPart) && !TextUtils.equals(hostPart, mainUrlHost)
                    || ruleSet.contains(rootDomain) && !TextUtils.equals(rootDomain, singledianmainhost)
                    || ruleSet.contains("." + rootDomain)) {
                reportBlocked(hostPart, singledianmainhost, mainUrl,
                        resourceUrl, 1);
                return true;
            }

            String hostWithDomain = hostPart + "@" + singledianmainhost;
            if (ruleSet.contains(hostWithDomain) || ruleSet.contains("." + hostWithDomain)) {
                reportBlocked(hostWithDomain, singledianmainhost,
                        mainUrl, resourceUrl, 1);
                return true;
            }

            // These dot positions are taken before the path loop runs. They decide both the
            // parent-host step and when the do-while ends.
            l1 = hostPart.indexOf('.');
            l2 = hostPart.lastIndexOf('.');

            // 查找'/'的规则
            resourcePath = fullPath;
            // For the path "/a/b/c.js", split gives four parts. The rounds test "/a/b/c.js",
            // "/a/b" and "/a", then stop on the empty string. Each round tests the path alone,
            // host+path, host+path@site, and then the matching party variant.
            if (resourcePath.lastIndexOf('/') >= 0) {
                String[] arr = resourcePath.split("/");
                int gangend = 0;
                // 查找不带域名的规则
                while (gangend < arr.length) {
                    // Once cutting leaves an empty path the walk goes on with the parent domain.
                    if (gangend != 0)
                        resourcePath = resourcePath.substring(0, resourcePath.lastIndexOf('/'));

                    // 已经找完了
                    if (TextUtils.isEmpty(resourcePath))
                        break;

                    // Path子串匹配规则
                    if (ruleSet.contains(resourcePath)) {
                        reportBlocked(resourcePath, singledianmainhost, mainUrl,
                                resourceUrl, 1);
                        return true;
                    }

                    // 查找带域名的规则
                    String hostPath = hostPart + resourcePath;
                    if (ruleSet.contains(hostPath) || ruleSet.contains("." + hostPath)) {
                        reportBlocked(hostPath, singledianmainhost,
                                mainUrl, resourceUrl, 1);
                        return true;
                    }

                    // 带 参数domain@xxx.com的
                    String candidate = hostPart + resourcePath + "@" + singledianmainhost;
                    if (ruleSet.contains(candidate) || ruleSet.contains("." + candidate)) {
                        reportBlocked(candidate, singledianmainhost,
                                mainUrl, resourceUrl, 1);
                        return true;
                    }
                    // Third-party requests try "$3p" and "$3p@site". First-party requests try only
                    // "$~3p", with no site-qualified form.
                    if (isThirdParty) {
                        candidate = hostPart + resourcePath + "$3p";
                        if (ruleSet.contains(candidate) || ruleSet.contains("." + candidate)) {
                            reportBlocked(candidate, singledianmainhost,
                                    mainUrl, resourceUrl, 1);
                            return true;
                        }
                        // 第三方规则
                        candidate = hostPart + resourcePath + "$3p@" + singledianmainhost;
                        if (ruleSet.contains(candidate) || ruleSet.contains("." + candidate)) {
                            reportBlocked(candidate, singledianmainhost,
                                    mainUrl, resourceUrl, 1);
                            return true;
                        }
                        // 一方规则
                    } else {
                        candidate = hostPart + resourcePath + "$~3p";
                        if (ruleSet.contains(candidate) || ruleSet.contains("." + candidate)) {
                            reportBlocked(candidate, singledianmainhost,
                                    mainUrl, resourceUrl, 1);
                            return true;
                        }
                    }

                    gangend++;
                }
            }
            // Drops one leading label while the host still has two or more dots, e.g.
            // "a.b.example.com" becomes "b.example.com".
            if (hostPart.length() > l1 + 1 && l1 != l2) {
                // 向父域查找规则
                hostPart = hostPart.substring(l1 + 1);
            }
        } while (l1 != l2);
        // Reached only after every host level and path prefix has missed.
        return false;
    }

    /**
     * Runs on the thread pool, so the caller's decision does not wait for the write. The store is
     * created lazily on that pool thread. Every shown caller passes type 1. A failed write is
     * printed and does not change the result.
     */
    public void reportBlocked(final String ruleData, final String host,
                              final String originUrl, final String blockUrl, final int type) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                try {
                    if (store == null)
                        store = new AdBlockHistoryDao(BaseApplication.getInstance());
                    store.recordHit(ruleData, host, originUrl, blockUrl, type);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

    }

    /**
     * Checks each line in this order: "##" anywhere, then "--", "==", "#", "!", and otherwise
     * addUrlRule. Because "##" comes first, a "--" line that contains "##" becomes a cosmetic
     * rule. A line that throws is printed and skipped, and the rest of the file still loads.
     */
    public synchronized void loadRuleFile(String path) throws Exception {
        File filedata = new File(path);
        if (filedata.isDirectory()) {
            return;
        }
        // The reader is built with no charset, so it uses the platform default.
        InputStream instream = new FileInputStream(filedata);
        InputStreamReader inputreader = new InputStreamReader(instream);
        BufferedReader buffreader = new BufferedReader(inputreader);
        String line = "";
        while ((line = buffreader.readLine()) != null) {
            try {
                if (TextUtils.isEmpty(line))
                    continue;
                if (line.indexOf("##") >= 0) {
                    parseCosmeticRule(3, line);
                }
                 else if (line.startsWith("--")) {
                     AdblockBeans ab = new AdblockBeans(line);

                     rules.add(ab);
                } else if (line.startsWith("==")) {
                    whiteList.add(line.substring(2));
                } else if (line.startsWith("#")) {
                    // 跳过注释
                } else if (line.startsWith("!")) {
                    // 跳过注释
                } else {
                    addUrlRule(line);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        instream.close();
    }

    /**
     * adblockDbList is iterated without a null check, while adblockList may be null. Keys and
     * selectors are cleared, but the pattern objects stay. In the network list a "--" prefix means
     * a whitelisted host; in rule files it means a pattern.
     */
    public synchronized void loadRules(ArrayList<HostFromNetBean> adblockList, ArrayList<AdBlockBean> adblockDbList, HashSet<String> white) {
        whiteList = white;

        domainRules.clear();
        ruleSet.clear();
        if (adblockList != null) {
            Iterator<HostFromNetBean> iterator = adblockList.iterator();
            HostFromNetBean temp;
            while (iterator.hasNext()) {
                temp = iterator.next();
                if (temp.getRule().startsWith("http")) {
                    int start = temp.getRule().indexOf("://");
                    if (start >= 0)
                        temp.setRule(temp.getRule().substring(start + 3));
                }
                if (temp.getRule().startsWith("--")) {
                    try {
                        whiteList.add(temp.getRule().substring(2));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    ruleSet.add(temp.getRule());
                }


            }
        }


        Iterator<AdBlockBean> iterator = adblockDbList.iterator();
        AdBlockBean temp;
        while (iterator.hasNext()) {
            temp = iterator.next();
            if (temp.getRule().startsWith("http")) {
                int start = temp.getRule().indexOf("://");
                if (start >= 0)
                    temp.setRule(temp.getRule().substring(start + 3));
            }
            ruleSet.add(temp.getRule());
        }

        // These two keys are added on every load, whatever the lists contain.
        ruleSet.add("statres.quickapp.cn/quickapp/js");
        ruleSet.add("hapjs.org");

        // The saved rule files are read into the sets just rebuilt, before initialized is raised.
        reloadRules();

        initialized = true;

    }

    /**
     * The setting holds JSON objects joined by commas with no brackets, so "[" and "]" are added
     * before parsing. If the setting is empty, or fails to parse, the default list is downloaded;
     * on a parse failure the setting is cleared first. Downloads finish later on another thread
     * and load their files when they arrive.
     */
    public void reloadRules() {
        String blockrule = SettingsStore.getString("blockrule", "");
        if (TextUtils.isEmpty(blockrule)) {
            downloadDefaultRules();
        } else {
            ArrayList<AdRuleBeans> o = null;
            try {
                o = new Gson().fromJson("[" + blockrule + "]", new TypeToken<ArrayList<AdRuleBeans>>() {
                }.getType());
            } catch (Exception e) {
                SettingsStore.putString("blockrule","");

                downloadDefaultRules();
                e.printStackTrace();
                return ;
            }
            for (int i = 0; i < o.size(); i++) {
                AdRuleBeans temp = o.get(i);
                // Only type 0 entries in use (status 0; the list screen stops one with 1) are
                // loaded. A missing or unreadable local file is fetched again only when its url
                // starts with "http", so imported local files are not re-fetched.
                if (temp.getType() == 0 && temp.getStatus() == 0) {
                    String localurl = temp.getLocalPath();
                    File filedata = new File(localurl);
                    boolean exist = filedata.exists();
                    if (exist) {
                        try {
                            loadRuleFile(new File(localurl).getAbsolutePath());
                        } catch (Exception e) {
                            //出现问题就强制重新下载
                            if (temp.getUrl().startsWith("http"))
                                downloadRules(temp.getUrl(), null, null);
                        }
                    } else {
                        if (temp.getUrl().startsWith("http"))
                            downloadRules(temp.getUrl(), null, null);
                    }
                }
            }
            //检查缺省规则是否有超过3天未更新的
            if (blockrule.contains(easyListUrl)){
                // The staleness check runs only when the saved setting mentions the default list's
                // URL.
                refreshIfStale();
            }
        }
        // Reached after every saved file has been read or scheduled for download.
        ready = false;
    }

    /**
     * The timestamp is written when the request is made, not when it finishes. A failed download
     * still resets the three-day clock.
     */
    private void downloadDefaultRules() {
        SharedPrefs.putLong("adupdate", System.currentTimeMillis());
        downloadRules(easyListUrl,
                null,null);
    }

    private void refreshIfStale() {
        try {
            long adupdate = SharedPrefs.getLong("adupdate", 0);
            long now = System.currentTimeMillis();
            // 3 × 24 × 60 × 60 × 1000 = 259200000 ms. A missing timestamp reads as 0, so the first
            // check always downloads.
            if (now - adupdate > 259200000){//三天
                downloadDefaultRules();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The count passed here is the number of lines that parseRule kept, not the number of keys
     * added to memory.
     */
    public interface RuleLoadCallback {
        void onRulesLoaded(int count);
    }


    /**
     * Runs entirely on the calling thread. It converts the file line by line with parseRule,
     * writes the result under the data path, adds or updates the saved entry keyed by the original
     * path, and then loads the converted file into memory.
     */
    public void importRuleFile(String path, Activity mact, RuleLoadCallback cb) {
        File file = new File(path);
        String reallyFileName = file.getName();
        if (file.isDirectory()) {
            return;
        } else {
            try (InputStream instream = new FileInputStream(file)) {
                InputStreamReader inputreader = new InputStreamReader(instream);
                BufferedReader buffreader = new BufferedReader(inputreader);
                String line;
                int num = 0;
                StringBuilder result = new StringBuilder();
                // Both header lines start with "!", so loadRuleFile skips them.
                result.append("! Generated by sample adblock tool \r\n").append("! Source:").append(path).append("\r\n");
                // The local copy is named only by the source file's name. Two imports with the
                // same name from different folders share one local file.
                String localpath = FileUtils.getDataPath() + File.separator + reallyFileName;
                while ((line = buffreader.readLine()) != null) {
                    try {
                        String anaylse = parseRule(line);
                        if (!TextUtils.isEmpty(anaylse)) {
                            ++num;
                            result.append(anaylse).append("\r\n");
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                try {
                    BufferedWriter writer = new BufferedWriter(
                            new FileWriter(new File(localpath)));
                    writer.write(result.toString());
                    writer.close();
                    String blockrule = SettingsStore.getString("blockrule", "");

                    // This is a substring test on the whole setting. The update below then
                    // compares each saved entry, exact url against path.
                    if (blockrule.contains(path)) {
                        ArrayList<AdRuleBeans> o = new Gson().fromJson("[" + blockrule + "]", new TypeToken<ArrayList<AdRuleBeans>>() {
                        }.getType());
                        // 逐条比较规则
                        for (int k = 0; k < o.size(); k++) {
                            String neturl = o.get(k).getUrl();

                            if (TextUtils.equals(path, neturl)) {
                                // The stored size is the character count of the converted text,
                                // header lines included, kept as a string.
                                o.get(k).setSize(result.length() + "");
                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
                                Date curDate = new Date(System.currentTimeMillis());
                                String str = formatter.format(curDate);
                                o.get(k).setTime(str);
                                //更新原来的
                                String json = new Gson().toJson(o);
                                // Gson writes a bracketed array, so the outer brackets are cut off
                                // to keep the comma-joined form that the readers expect.
                                SettingsStore.putString("blockrule", json.substring(1, json.length() - 1));
                                break;

                            }
                        }


                    } else {
                        AdRuleBeans o = new AdRuleBeans();
                        o.setSize(result.length() + "");
                        o.setName(reallyFileName);
                        o.setUrl(path);
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);
                        o.setTime(str);
                        o.setType(0);
                        o.setLocalPath(localpath);

                        String data2 = new Gson().toJson(o);

                        if (TextUtils.isEmpty(blockrule)) {
                            SettingsStore.putString("blockrule", data2);
                        } else {
                            // Appending with a comma keeps the setting parseable once it is
                            // wrapped in brackets.
                            data2 = blockrule + "," + data2;
                            SettingsStore.putString("blockrule", data2);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Adds to whatever is already loaded; nothing is cleared before this file is
                    // read.
                    loadRuleFile(localpath);
                    if (cb != null)
                        cb.onRulesLoaded(num);
                    instream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * The request runs asynchronously on OkHttp's thread, and this method returns before it
     * finishes. The activity is used only for UI feedback, so passing null, as reloadRules does,
     * skips the dialogs and toasts. The saved entry is keyed by the exact URL.
     */
    public void downloadRules(String url, Activity mact, RuleLoadCallback cb) {
        // The local file name is guessed from the URL, so each new download of the same URL
        // overwrites the earlier copy.
        String reallyFileName = FileUtils.guessFileName(url, "", "");

        OkHttpClient okHttpClient = new OkHttpClient();
        final Request request = new Request.Builder()
                .url(url)
                .build();
        Call call = okHttpClient.newCall(request);
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                try {
                    if (mact != null) {
                        mact.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                ToastUtils.showShortToastText(mact, mact.getString(R.string.import_error));
                            }
                        });
                    }

                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // A non-success HTTP status closes the response and goes through the same failure
                // path as a network error.
                if (!response.isSuccessful()) {
                    response.close();
                    onFailure(call, new IOException("HTTP " + response.code()));
                    return;
                }

                // The whole body is read into memory as one string before it is split into lines.
                String application = response.body().string();

                // An empty body writes no file, changes no setting and calls no callback.
                if (!TextUtils.isEmpty(application)) {
                    String[] lines = StringSplitUtils.split(application, "\n");
                    StringBuilder result = new StringBuilder();
                    result.append("! Generated by sample adblock tool \r\n").append("! Source:").append(url).append("\r\n");
                    String localpath;
                    int num = 0;
                    for (int j = 0; j < lines.length; j++) {
                        String pattern = lines[j];
                        if (TextUtils.isEmpty(pattern))
                            continue;
                        String anaylse = parseRule(pattern);
                        if (!TextUtils.isEmpty(anaylse)) {
                            ++num;
                            result.append(anaylse).append("\r\n");
                        }
                    }

                    try {
                        localpath = FileUtils.getDataPath() + File.separator + reallyFileName;
                        File file = new File(localpath);
                        if (!file.exists()) {
                            file.createNewFile();
                        }

                        BufferedWriter writer = new BufferedWriter(
                                new FileWriter(file));
                        writer.write(result.toString());
                        writer.close();
                        String blockrule = SettingsStore.getString("blockrule", "");

                        // The first test is a substring search over the whole setting. The update
                        // branch then compares each entry's URL exactly.
                        if (!blockrule.contains(url)) {
                            AdRuleBeans o = new AdRuleBeans();
                            o.setSize(result.length() + "");
                            o.setName(reallyFileName);
                            o.setUrl(url);
                            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
                            Date curDate = new Date(System.currentTimeMillis());
                            String str = formatter.format(curDate);
                            o.setTime(str);
                            o.setType(0);
                            o.setLocalPath(localpath);
                            String data2 = new Gson().toJson(o);
                            if (TextUtils.isEmpty(blockrule)) {
                                SettingsStore.putString("blockrule", data2);
                            } else {
                                data2 = blockrule + "," + data2;
                                SettingsStore.putString("blockrule", data2);
                            }
                        } else {
                            ArrayList<AdRuleBeans> o = new Gson().fromJson("[" + blockrule + "]", new TypeToken<ArrayList<AdRuleBeans>>() {
                            }.getType());
                            for (int k = 0; k < o.size(); k++) {
                                String neturl = o.get(k).getUrl();

                                if (TextUtils.equals(url, neturl)) {
                                    o.get(k).setSize(result.length() + "");
                                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
                                    Date curDate = new Date(System.currentTimeMillis());
                                    String str = formatter.format(curDate);
                                    o.get(k).setTime(str);
                                    //更新原来的
                                    String data2 = new Gson().toJson(o);
                                    String last = data2.substring(1, data2.length() - 1);
                                    SettingsStore.putString("blockrule", last);
                                    break;
                                }
                            }
                        }


                        try {
                            if (mact != null) {
                                // num is changed by the loop, so the anonymous Runnable needs this
                                // unchanging copy.
                                int finalNum = num;
                                mact.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {

                                        TipDialog.dismiss();
                                        WaitDialog.show((AppCompatActivity) mact,
                                                (String.format(mact.getString(R.string.download_rule), ("" + finalNum))) + (finalNum > 30000 ? mact.getString(R.string.rule_larger) : ""));
                                        TipDialog.dismiss(3000);
                                    }
                                });
                            }

                            // Runs on the OkHttp thread. loadRuleFile and shouldBlock are both
                            // synchronized on this object, so block checks wait while the file
                            // loads.
                            loadRuleFile(localpath);
                            if (cb != null)
                                cb.onRulesLoaded(num);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                response.close();

            }
        });


    }

    /**
     * Wraps the setting in brackets before parsing, so an empty setting gives an empty list.
     */
    public ArrayList<AdRuleBeans> getSavedRules() {
        String blockrule = SettingsStore.getString("blockrule", "");

        ArrayList<AdRuleBeans> o = new Gson().fromJson("[" + blockrule + "]", new TypeToken<ArrayList<AdRuleBeans>>() {
        }.getType());
        for (int i = 0; i < o.size(); i++) {
            AdRuleBeans temp = o.get(i);
            String localurl = temp.getLocalPath();
            File filedata = new File(localurl);
            filedata.exists();
        }
        return o;
    }


    public int getCount() {
        return count;
    }

    /**
     * Clears the three rule collections and drops the shared instance, but leaves the whitelist
     * and initialized as they are. Code still holding this object keeps using it, now with no
     * rules.
     */
    public void reset() {
        rules.clear();
        domainRules.clear();
        ruleSet.clear();
        instance = null;
        store = null;
    }

    /**
     * Creates the store if needed, then deletes every recorded hit.
     */
    public void startStore() {
        if (store == null)
            store = new AdBlockHistoryDao(BaseApplication.getInstance());
        store.deleteAllRecords();
    }


    /**
     * domainRules adds one per domain, not one per selector, so a domain with many selectors
     * counts once.
     */
    public int getRuleCount() {
        int count = 0;
        // 普通的url匹配规则
        count += rules.size();
        // domain规则
        count += domainRules.size();
        // DNS规则
        count += ruleSet.size();

        return count;
    }

    /**
     * Adds to the set that loadRules received, so the caller's own set changes as well.
     */
    public void addWhitelisted(String inputStr) {
        whiteList.add(inputStr);

    }

    /**
     * Creates the store if needed, then asks it to remove expired records.
     */
    public void stopStore() {
        if (store == null)
            store = new AdBlockHistoryDao(BaseApplication.getInstance());
        store.trimExpired();
    }

}
