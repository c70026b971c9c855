package com.norvanex.modulefunc;

import android.app.Application;

import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulefunc.store.AdBlockHistoryDao;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/**
 * The ad blocker as the browser drives it: rule lists imported from files, the rules and the
 * whitelist loaded at start, the blocking decision per request, element-hiding rules per site and
 * the hit history.
 */
@RunWith(RobolectricTestRunner.class)
public class AdBlockerTest {
    private Application app;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Work on a blocker of our own and a database of this test's application.
        StartLoad.await();
        AdBlocker.getInstance().reset();
        DatabaseHelper.instance = null;
    }

    private File write(String name, String... lines) throws Exception {
        File file = new File(app.getCacheDir(), name);
        Files.write(file.toPath(), String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
        return file;
    }

    /** A rule list as the subscription screen imports it; returns the count handed to the callback. */
    private int importList(File file) {
        int[] count = {-1};
        AdBlocker.getInstance().importRuleFile(file.getAbsolutePath(), null, n -> count[0] = n);
        return count[0];
    }

    /** What the application does at start: the stored lists, URL/host rules and whitelist. */
    private static AdBlocker restart(ArrayList<HostFromNetBean> netRules) {
        AdBlocker.getInstance().reset();
        AdBlocker blocker = AdBlocker.getInstance();
        blocker.loadRules(netRules, AdBlockDao.getUrlAndHostRules(),
                new AdWhiteDao(RuntimeEnvironment.getApplication()).getAllUrls());
        return blocker;
    }

    private static HostFromNetBean net(String rule) {
        HostFromNetBean bean = new HostFromNetBean();
        bean.setRule(rule);
        return bean;
    }

    @Test
    public void importedListIsConvertedRecordedOnceAndLoadedAfterRestart() throws Exception {
        File list = write("easylist.txt",
                "[Adblock Plus 2.0]",
                "! Title: sample",
                "||ads.example.com^",
                "0.0.0.0 tracker.example.org",
                "||cdn.net/banner/*$domain=news.com|~sports.com",
                "news.com##.ad-box",
                "a.com,b.com##.popup",
                "##.global-ad",
                "--||video-ads.net^$media");
        assertEquals(7, importList(list));

        // The list is recorded once, however often it is imported.
        importList(list);
        ArrayList<AdRuleBeans> saved = AdBlocker.getInstance().getSavedRules();
        assertEquals(1, saved.size());
        assertEquals(list.getAbsolutePath(), saved.get(0).getUrl());

        AdBlocker blocker = restart(null);
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "https://ads.example.com/a.js"));
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "https://img.ads.example.com/b.png"));
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "http://tracker.example.org/p"));
        // $domain= keeps the rule to the named sites.
        assertTrue(blocker.shouldBlock("https://www.news.com/", "www.news.com", "https://cdn.net/banner/top.gif"));
        assertFalse(blocker.shouldBlock("https://sports.com/", "sports.com", "https://cdn.net/banner/top.gif"));
        assertTrue(blocker.shouldBlock("https://a.com/", "a.com", "https://x.video-ads.net/clip.mp4"));

        assertEquals(".ad-box", blocker.getRule("news.com"));
        assertEquals(".popup", blocker.getRule("a.com"));
        assertEquals(".popup", blocker.getRule("b.com"));
        assertEquals(".global-ad", blocker.getRule("*"));
    }

    @Test
    public void aSiteSelectorInsideAnotherOfItsSelectorsIsKept() throws Exception {
        importList(write("css.txt", "news.com##.ad-box", "news.com##.ad"));
        assertEquals(".ad-box,.ad", AdBlocker.getInstance().getRule("news.com"));
    }

    @Test
    public void decisionHonoursWhitelistOwnSiteAndSiteBoundRules() throws Exception {
        importList(write("site.txt", "--/pop/*.js@news.com", "adhost.com", ".evil.com"));
        new AdWhiteDao(app).insertIfAbsent("friend.com");
        AdBlocker blocker = restart(new ArrayList<>(Arrays.asList(
                net("--trusted.org"), net("http://x.com/ad.js"), net("fclick.baidu.com"),
                net("www.media.com/ads"), net("ads.track.com"))));

        String ad = "https://adhost.com/a.js";
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", ad));
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "https://img.adhost.com/a.png"));
        // A host entry does not block the site's own requests; a ".domain" entry does.
        assertFalse(blocker.shouldBlock("https://adhost.com/", "adhost.com", ad));
        assertTrue(blocker.shouldBlock("https://www.evil.com/", "www.evil.com", "https://cdn.evil.com/x.js"));
        // The scheme of server rules is dropped; the query does not count.
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "https://x.com/ad.js?v=2"));
        assertFalse(blocker.shouldBlock("https://news.com/", "news.com", "https://x.com/other.js"));
        // A host-and-path rule matches the full host; a host rule covers its subdomains, also with a path.
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "https://www.media.com/ads/x.png"));
        assertTrue(blocker.shouldBlock("https://news.com/", "news.com", "https://a.b.ads.track.com/x.js"));
        // Pattern rules bound to a site apply on that site only.
        assertTrue(blocker.shouldBlock("https://m.news.com/", "m.news.com", "https://s.cn/pop/1.js"));
        assertFalse(blocker.shouldBlock("https://blog.cn/", "blog.cn", "https://s.cn/pop/1.js"));
        // Baidu's click counter is never blocked.
        assertFalse(blocker.shouldBlock("https://news.com/", "news.com", "https://fclick.baidu.com/w.gif"));

        // Whitelisted pages, from the server list and from the whitelist screen, load everything.
        assertTrue(blocker.isWhitelisted("trusted.org"));
        assertFalse(blocker.shouldBlock("https://trusted.org/", "trusted.org", ad));
        assertFalse(blocker.shouldBlock("https://friend.com/", "friend.com", ad));
        blocker.removeWhitelisted("friend.com");
        assertTrue(blocker.shouldBlock("https://friend.com/", "friend.com", ad));
        blocker.addWhitelisted("news.com");
        assertFalse(blocker.shouldBlock("https://news.com/", "news.com", ad));
    }

    @Test
    public void singleRulesApplyAtOnceSurviveRestartAndDomRulesStayOut() throws Exception {
        importList(write("own.txt", "! a recorded list keeps the default one from being fetched"));
        AdBlocker blocker = restart(new ArrayList<>());
        String res = "https://ads.cn/x.js";
        assertFalse(blocker.shouldBlock("https://page.com/", "page.com", res));

        // A rule added on the single-rule screen.
        int id = AdBlockDao.insert(new AdBlockBean(-1, "ads.cn", 1, "ads.cn", "", "1", Md5Utils.md5("ads.cn")));
        assertTrue(blocker.shouldBlock("https://page.com/", "page.com", res));
        assertEquals(0, AdBlockDao.insert(new AdBlockBean(-1, "ads.cn", 1, "ads.cn", "", "2", Md5Utils.md5("ads.cn"))));
        // A hidden page element is a DOM rule of its page, not a URL rule.
        AdBlockDao.insert(new AdBlockBean(0, "{\"tag\":\"div\"}", 0, "page.com", "https://page.com/", "3", "m1"));
        List<AdBlockBean> urlRules = AdBlockDao.getUrlAndHostRules();
        assertEquals(1, urlRules.size());
        assertEquals("ads.cn", urlRules.get(0).getRule());
        assertEquals(1, AdBlockDao.getByHost("page.com").size());

        blocker = restart(new ArrayList<>());
        assertTrue(blocker.shouldBlock("https://page.com/", "page.com", res));
        // Removing it on that screen.
        AdBlockDao.deleteById(String.valueOf(id));
        blocker.removeRule("ads.cn");
        assertFalse(blocker.shouldBlock("https://page.com/", "page.com", res));
        assertFalse(restart(new ArrayList<>()).shouldBlock("https://page.com/", "page.com", res));
    }

    private static int hits() {
        int n = 0;
        for (AdBlockHistoryBean hit : AdBlockHistoryDao.getHistory(false)) {
            n += Integer.parseInt(hit.getTargetNum());
        }
        return n;
    }

    /** Blocks and waits until the hit is written (it is written on a pool thread). */
    private static void block(AdBlocker blocker, String page, String host, String res) throws Exception {
        int before = hits();
        assertTrue(res, blocker.shouldBlock(page, host, res));
        long end = System.currentTimeMillis() + 10_000;
        while (hits() == before && System.currentTimeMillis() < end) {
            Thread.sleep(5);
        }
        Thread.sleep(2); // hits are ordered by millisecond times
    }

    @Test
    public void hitsAreCountedPerRuleWithTheLatestPage() throws Exception {
        importList(write("hits.txt", "adhost.com", "--||pop.net^@news.com"));
        AdBlocker blocker = restart(null);
        block(blocker, "https://news.com/1", "news.com", "https://adhost.com/a.js");
        block(blocker, "https://news.com/2", "news.com", "https://pop.net/w.js");
        block(blocker, "https://news.com/2", "news.com", "https://adhost.com/b.js");
        block(blocker, "https://blog.cn/3", "blog.cn", "https://adhost.com/c.js");

        ArrayList<AdBlockHistoryBean> history = AdBlockHistoryDao.getHistory(false);
        assertEquals(2, history.size());
        AdBlockHistoryBean host = history.get(0);
        assertEquals("adhost.com", host.getRule());
        assertEquals("3", host.getTargetNum());
        assertEquals("blog.cn", host.getHost());
        assertEquals("https://blog.cn/3", host.getHistory());
        assertEquals("https://adhost.com/c.js", host.getPath());
        AdBlockHistoryBean pattern = history.get(1);
        assertEquals("--||pop.net^@news.com", pattern.getRule());
        assertEquals("1", pattern.getTargetNum());
        // The one-site view stops at the first hit of another site.
        assertEquals(1, AdBlockHistoryDao.getHistory(true).size());
        // The rules last hit on one site.
        ArrayList<AdBlockBean> onNews = AdBlockHistoryDao.getByHost("news.com");
        assertEquals(1, onNews.size());
        assertEquals("--||pop.net^@news.com", onNews.get(0).getRule());
        assertEquals("https://news.com/2", onNews.get(0).getExtre());
    }
}
