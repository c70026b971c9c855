package com.norvanex.moduleplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.view.ViewGroup;

import com.example.moduledatabase.dao.PlayerHistoryDao;
import com.example.moduledatabase.database.DatabaseHelper;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulefunc.StartLoad;
import com.norvanex.moduleplayer.activitys.VideoActivity;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.Objects;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The play history as the player screen keeps it: a video is recorded when it starts (the history
 * is written on a pool thread) and a later start goes on from the position stored there. The video
 * address is on 127.0.0.1, where nothing answers.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayHistoryTest {
    private static final String VIDEO = "http://127.0.0.1:9/film.mp4";

    private static ActivityController<VideoActivity> play(String url, String title) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openVideoPlayer(page, url, title);
        Intent intent = shadowOf(page).getNextStartedActivity();
        return Robolectric.buildActivity(VideoActivity.class, intent).setup();
    }

    /** The only history row once it holds the position pos: title, page, address, position. */
    private static String[] row(String pos) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; Thread.sleep(10)) {
            try (Cursor cursor = PlayerHistoryDao.getAll()) {
                if (cursor.moveToFirst() && Objects.equals(pos, cursor.getString(6))) {
                    assertEquals(1, cursor.getCount());
                    return new String[]{cursor.getString(1), cursor.getString(2), cursor.getString(3), pos};
                }
            }
        }
        throw new AssertionError("no history row with position " + pos);
    }

    @Test
    public void videoIsRecordedWhenItStartsAndGoesOnFromTheStoredPosition() throws Exception {
        StartLoad.await();
        DatabaseHelper.instance = null;
        ActivityController<VideoActivity> first = play(VIDEO + "?token=1", "Film");
        assertArrayEquals(new String[]{"Film", VIDEO + "?token=1", VIDEO, null}, row(null));
        // Leaving the screen stores the position, here none yet.
        first.pause();
        row("0");

        // As if it had been left at 42 s (the player stores its position on pause and release).
        PlayerHistoryDao.updatePosition(VIDEO, 600_000, 42_000);
        ActivityController<VideoActivity> again = play(VIDEO + "?token=2", "Film again");
        ViewGroup content = again.get().findViewById(android.R.id.content);
        assertEquals(42_000, ((SuperPlayerView) content.getChildAt(0)).getpos());
        // The first visit's entry stays.
        assertEquals("Film", row("42000")[0]);
    }
}
