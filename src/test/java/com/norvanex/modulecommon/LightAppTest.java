/*
 * Tests that LightApp, opened the way ActivityLauncher.openLightApp opens it, loads either a bare
 * address or a program description and shows the matching title. The open helper builds a plain
 * launching activity, takes the intent that openLightApp starts, builds LightApp with exactly that
 * intent, then advances the main looper so the screen's delayed reading of the intent has run
 * before the assertions.
 */
package com.norvanex.modulecommon;

import android.app.Activity;
import android.content.Intent;

import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulecommon.activitys.LightApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The light app screen opened the way ActivityLauncher.openLightApp opens it. */
@RunWith(RobolectricTestRunner.class)
public class LightAppTest {

    /** Opens the program and waits out the half second before the screen reads its intent. */
    private static LightApp open(String program) {
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.openLightApp(page, program);
        // The started intent is only recorded by the shadow, not launched, so LightApp has to be
        // built from it by hand.
        Intent intent = shadowOf(page).getNextStartedActivity();
        LightApp app = Robolectric.buildActivity(LightApp.class, intent).setup().get();
        // One second covers the half-second delay before the screen reads its intent; without it
        // the address and title would still be unset.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return app;
    }

    @Test
    public void addressOrProgramDescriptionIsLoadedWithItsTitle() {
        LightApp byUrl = open("https://m.example.com/app?x=1");
        assertEquals("https://m.example.com/app?x=1", byUrl.currentWebView.getUrl());
        // A bare address gets the generic light-app title string.
        assertEquals(byUrl.getString(R.string.miniprograme), byUrl.titleView.getText().toString());

        // A program description supplies both the address and the title, the latter from its name.
        LightApp program = open("{'id':5,'name':'Weather','url':'https://weather.example.com/','topcoler':'#336699'}");
        assertEquals("https://weather.example.com/", program.currentWebView.getUrl());
        assertEquals("Weather", program.titleView.getText().toString());
    }
}
