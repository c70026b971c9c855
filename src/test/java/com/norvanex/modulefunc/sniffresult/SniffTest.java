/*
 * Drives the main screen under Robolectric through the sniff result sheet and the sniffed-video
 * panel, following each tap to the intent started, the rule stored or the text shown. setUp builds
 * a fresh MainActivity once StartLoad.await returns, with the shared AdBlocker reset. sheet()
 * opens a SniffResultDialog over six fixed items, and the panel case fills the activity's video
 * sniffer before asking for the panel. The helpers look views up in the activity's window and tap
 * popup-menu entries by their label, idling the main looper so posted work runs before each check.
 */
package com.norvanex.modulefunc.sniffresult;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.moduledatabase.database.DatabaseHelper;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.sniff.model.BaseMedia;
import com.norvanex.modulebase.sniff.model.SniffedMedia;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.StartLoad;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.moduleplayer.activitys.VideoActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.vellanex.MainActivity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the main screen shows of the media sniffed on a page: the result sheet with its type tabs
 * and row menus, and the panel of sniffed videos.
 */
@RunWith(RobolectricTestRunner.class)
public class SniffTest {
    private MainActivity home;

    @Before
    public void setUp() throws Exception {
        StartLoad.await();
        AdBlocker.getInstance().reset();
        // Clears the static helper an earlier case may have left behind.
        DatabaseHelper.instance = null;
        home = Robolectric.buildActivity(MainActivity.class).setup().visible().get();
        ShadowLooper.idleMainLooper();
    }

    private View view(int id) {
        return home.getWindow().getDecorView().findViewById(id);
    }

    /** Taps the entry of the popup menu open last. */
    private void choose(String entry) {
        // Takes the application's most recent popup and casts its content to ListView; entries
        // match on each adapter item's toString, exactly, and the first match is clicked with
        // position and id both i.
        ListView menu = (ListView) shadowOf(home.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if (entry.equals(menu.getAdapter().getItem(i).toString())) {
                menu.performItemClick(null, i, i);
                ShadowLooper.idleMainLooper();
                return;
            }
        }
        fail(entry + " not offered");
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    private SniffResultDialog sheet() {
        // Two pictures, one video and three other files, in this order; b.jpg and app.apk carry
        // true in the last argument, and the block tab is expected to show two rows.
        ArrayList<SniffedMedia> found = new ArrayList<>(List.of(
                new SniffedMedia("https://img.cn/a.png", BaseMedia.Type.PICTURE, "a.png", false),
                new SniffedMedia("https://ads.cn/v/clip.mp4", BaseMedia.Type.VIDEO, "clip.mp4", false),
                new SniffedMedia("https://img.cn/b.jpg", BaseMedia.Type.PICTURE, "b.jpg", true),
                new SniffedMedia("https://x.cn/app.apk", BaseMedia.Type.OTHERS, "app.apk", true),
                new SniffedMedia("https://x.cn/a.js", BaseMedia.Type.OTHERS, "a.js", false),
                new SniffedMedia("https://x.cn/b.css", BaseMedia.Type.OTHERS, "b.css", false)));
        return new SniffResultDialog(home, 0, found);
    }

    @Test
    public void sheetSortsMediaIntoTabsAndOpensEachKind() {
        SniffResultDialog sheet = sheet();
        // Pairs of tab id and expected row count, 2 + 1 + 3 = 6 for the all tab, which is clicked
        // last so the row positions below index the full list in the order of sheet().
        int[][] tabs = {{R.id.tv_pic, 2}, {R.id.tv_movie, 1}, {R.id.tv_others, 3}, {R.id.tv_block, 2}, {R.id.tv_all, 6}};
        for (int[] tab : tabs) {
            view(tab[0]).performClick();
            assertEquals(tab[1], sheet.getAdapter().getCount());
        }
        ListView rows = (ListView) view(R.id.newItemListView);
        // Position 1 of the full list is clip.mp4, a video, handed to VideoActivity under the
        // extra url.
        rows.performItemClick(null, 1, 1);
        Intent video = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("https://ads.cn/v/clip.mp4", video.getStringExtra("url"));
        // Position 2 is b.jpg, a picture, which is handed on under the extra imgurl instead.
        rows.performItemClick(null, 2, 2);
        assertEquals("https://img.cn/b.jpg", shadowOf(home).getNextStartedActivity().getStringExtra("imgurl"));

        view(R.id.newItemBottomCancelButton).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(sheet.isShowing());
    }

    @Test
    public void rowOfATypeTabOpensThatRowsMedia() {
        sheet();
        // Under the picture tab only a.png and b.jpg are listed, so position 1 is b.jpg, while in
        // the full list it would be the video.
        view(R.id.tv_pic).performClick();
        ((ListView) view(R.id.newItemListView)).performItemClick(null, 1, 1);
        assertEquals("https://img.cn/b.jpg", shadowOf(home).getNextStartedActivity().getStringExtra("imgurl"));
    }

    @Test
    public void blockingAHostFromTheSheetStoresARuleTheBlockerApplies() {
        sheet();
        ListView rows = (ListView) view(R.id.newItemListView);
        // The listener is called directly with the list as both parent and view; position 1 is
        // clip.mp4 on ads.cn, whose host becomes the stored rule.
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows, 1, 1);
        // The block entry opens a second popup, and choose() reads the latest one each time, so
        // the host entry is found in that second menu.
        choose(home.getString(R.string.block));
        choose(home.getString(R.string.blockhost));

        List<AdBlockBean> rules = AdBlockDao.getUrlAndHostRules();
        assertEquals(1, rules.size());
        assertEquals("ads.cn", rules.get(0).getRule());
        String other = "https://cdn.ads.cn/banner.png";
        // The request is on cdn.ads.cn, a subdomain of the stored host, and is blocked from a page
        // on an unrelated host.
        assertTrue(AdBlocker.getInstance().shouldBlock("https://news.com/", "news.com", other));
        // The rule is loaded again at the next start.
        AdBlocker.getInstance().reset();
        // Only the middle argument carries rules, the ones read back from the store, so a pass
        // here rests on the stored rule alone.
        AdBlocker.getInstance().loadRules(new ArrayList<>(), AdBlockDao.getUrlAndHostRules(), new HashSet<>());
        assertTrue(AdBlocker.getInstance().shouldBlock("https://news.com/", "news.com", other));
    }

    @Test
    public void webPlayerEntryOfAVideoRowHandsTheVideoOn() {
        sheet();
        ListView rows = (ListView) view(R.id.newItemListView);
        rows.getOnItemLongClickListener().onItemLongClick(rows, rows, 1, 1);
        choose(home.getString(R.string.x5players));
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent play = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("https://ads.cn/v/clip.mp4", play.getDataString());
    }

    @Test
    public void panelListsTheSniffedVideosAndPlaysTheChosenOne() {
        SniffVideoPanel.getInstance(home).destroy();
        Gson gson = new Gson();
        // Gson accepts the single-quoted JSON here; url, name, msg and time fill each event, and
        // both go straight into the sniffer's own list.
        home.getVideoSniffer().getVideos().addAll(List.of(
                gson.fromJson("{'url':'https://v.cn/a.mp4','name':'正在播放：Film.mp4','msg':'1572864','time':850}",
                        UpdateInputEvent.class),
                gson.fromJson("{'url':'https://v.cn/b.m3u8','name':'Show.m3u8','msg':'125.7','time':40000}",
                        UpdateInputEvent.class)));
        SniffVideoPanel panel = SniffVideoPanel.getInstance(home);
        panel.show();
        // The list is read half a second after showing.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        GridView grid = (GridView) view(R.id.mv_lists);
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals(View.GONE, view(R.id.loading).getVisibility());
        // The first video is shown in detail: its name without the prefix before the full-width
        // colon, time 850 as 850ms, and msg 1572864 bytes / 1048576 = 1.5 as 1.5MB.
        assertEquals("Film.mp4", text(R.id.tv_mname));
        assertEquals("850ms", text(R.id.tv_ms));
        assertEquals("1.5MB", text(R.id.tv_filesize));

        grid.performItemClick(null, 1, 1);
        assertEquals("Show.m3u8", text(R.id.tv_mname));
        // The second video's time of 40000 shows the connection-error text rather than a time.
        assertEquals(home.getString(R.string.connecterror), text(R.id.tv_ms));
        // Played with the player picked in the panel's menu.
        view(R.id.iv_more).performClick();
        choose(home.getString(R.string.float_play));
        // With the float-play entry chosen, the play button starts VideoActivity with small set to
        // true and hides the panel.
        view(R.id.ml_play).performClick();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(panel.isShowing());
        Intent play = shadowOf(home).getNextStartedActivity();
        assertEquals(VideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("https://v.cn/b.m3u8", play.getStringExtra("url"));
        assertTrue(play.getBooleanExtra("small", false));
    }
}
