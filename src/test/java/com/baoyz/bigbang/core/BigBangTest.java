/*
 * Robolectric tests of BigBangActivity, launched with the intent that
 * ActivityLauncher.startBigBang records. open builds the screen from that intent and split polls
 * until word views appear; words reads their texts back. The tests cover choosing words to copy
 * and search, the length limit of the split, a second text delivered through onNewIntent, text
 * with no words and an empty text.
 */
package com.baoyz.bigbang.core;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.norvanex.modulebase.file.ActivityLauncher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The BigBang screen as the search results open it (ActivityLauncher.startBigBang): the text is
 * split into words off the main thread, the chosen words go to copy, search or share.
 */
@RunWith(RobolectricTestRunner.class)
public class BigBangTest {

    /**
     * Builds a plain activity and lets startBigBang start from it. Robolectric only records the
     * intent, so the caller builds the BigBang activity itself.
     */
    private static Intent intentFor(String text) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startBigBang(page, text);
        return shadowOf(page).getNextStartedActivity();
    }

    private static BigBangActivity open(String text) throws Exception {
        return split(Robolectric.buildActivity(BigBangActivity.class, intentFor(text)).setup().get());
    }

    /** Waits for the words of the screen's text. */
    private static BigBangActivity split(BigBangActivity screen) throws Exception {
        BigBangLayout layout = screen.findViewById(R.id.bigbang);
        long end = System.currentTimeMillis() + 10_000;
        // There are three exits: words present, the screen finishing (as with an empty text), or
        // the 10 s deadline. Each round sleeps 10 ms and then runs the main looper's pending
        // tasks.
        while (layout.textViews.isEmpty() && !screen.isFinishing() && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        return screen;
    }

    private static List<String> words(BigBangActivity screen) {
        List<String> words = new ArrayList<>();
        for (TextView view : screen.<BigBangLayout>findViewById(R.id.bigbang).textViews) {
            words.add(view.getText().toString());
        }
        return words;
    }

    @Test
    public void chosenWordsAreCopiedAndSearched() throws Exception {
        BigBangActivity screen = open("Hello world, read 2 books!");
        // The comma and ! are dropped, and 2 is kept as a word of its own.
        assertEquals(List.of("Hello", "world", "read", "2", "books"), words(screen));
        BigBangLayout layout = screen.findViewById(R.id.bigbang);
        // Clicking views 0, 1 and 4 selects Hello, world and books, and copy joins them with
        // spaces in text order.
        layout.textViews.get(0).performClick();
        layout.textViews.get(1).performClick();
        layout.textViews.get(4).performClick();

        layout.onCopy();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("Hello world books", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(screen.getString(R.string.moretools_copied), ShadowToast.getTextOfLatestToast());

        // Clicking books again deselects it, so search sends "Hello world" in the query extra to
        // the main activity.
        layout.textViews.get(4).performClick();
        layout.onSearch();
        Intent search = shadowOf(screen).getNextStartedActivity();
        assertEquals("cn.vellanex.MainActivity", search.getComponent().getClassName());
        assertEquals("Hello world", search.getStringExtra("query"));
    }

    @Test
    public void longTextIsSplitUpToItsLimitAndTheRestKeptWhole() throws Exception {
        StringBuilder text = new StringBuilder();
        // This makes sixty items of the form wordN, each followed by a space.
        for (int i = 0; i < 60; i++) {
            text.append("word").append(i).append(' ');
        }
        // The first 312 bytes end after "word45 "; what follows is one item.
        List<String> words = words(open(text.toString()));
        // word0 to word9 take 6 chars each with the space (60) and word10 to word45 take 7 each
        // (36 × 7 = 252), so 312 ASCII chars end after word45. That gives 46 words plus one item
        // for the rest: 47.
        assertEquals(47, words.size());
        assertEquals("word45", words.get(45));
        assertEquals(text.substring(312), words.get(46));
    }

    @Test
    public void textHandedToTheShownScreenIsSplitAndShownWholeOnTheUiThread() throws Exception {
        BigBangActivity screen = open("Hello world");
        TextView whole = screen.findViewById(R.id.tv_normal);
        List<Thread> setters = new ArrayList<>();
        // The watcher records the thread of every text change made to tv_normal after it is added.
        whole.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setters.add(Thread.currentThread());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        screen.onNewIntent(intentFor("Good morning"));
        assertEquals(List.of("Good", "morning"), words(split(screen)));
        // The watcher must have seen exactly one change, made on the main looper's thread.
        assertEquals("Good morning", whole.getText().toString());
        // a view changed off the UI thread would end the app once the screen is laid out
        assertEquals(List.of(Looper.getMainLooper().getThread()), setters);
    }

    @Test
    public void textWithoutWordsIsShownWhole() throws Exception {
        BigBangActivity screen = open("Hello");
        // "!!!" contains no letters or digits.
        Intent noWords = intentFor("!!!");
        screen.onNewIntent(noWords);
        TextView mode = screen.findViewById(R.id.tv_mode);
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        // Waits up to 10 s for tv_mode to read the fencimode string.
        long end = System.currentTimeMillis() + 10_000;
        // one task at a time: a parse that starts itself again never lets the looper idle
        while (!mode.getText().toString().equals(screen.getString(R.string.fencimode))
                && System.currentTimeMillis() < end) {
            Thread.sleep(10);
            if (!main.isIdle()) {
                main.runOneTask();
            }
        }
        TextView whole = screen.findViewById(R.id.tv_normal);
        // With no words, tv_normal is visible and holds the whole text, !!!.
        assertEquals(View.VISIBLE, whole.getVisibility());
        assertEquals("!!!", whole.getText().toString());
    }

    @Test
    public void screenWithoutTextCloses() throws Exception {
        // An empty text makes the screen finish, which also ends split's loop at once.
        assertTrue(open("").isFinishing());
    }
}
