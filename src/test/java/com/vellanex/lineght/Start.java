package com.vellanex.lineght;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulefunc.search.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import browser.ui.activities.HomeActivity;
import browser.ui.activities.MainScreenTest;

/**
 * Starts the program the way Android would: the manifest's launcher activity, with the system
 * property "url" as the intent's data when given, against the stand-in server (stubs/server) on
 * 127.0.0.1 port "standin.port" (8899): the JVM's proxy and trust-store settings point at it. It
 * waits up to "wait" seconds (15) for the start-up fetches and prints what they loaded. Given a
 * URL, it lets the program take it in (the tab loads it half a second after the start) and plays
 * the web engine for that page, which Robolectric's WebView does not fetch: the page is asked of
 * the stand-in and the engine's clients are told of its start, title and end. It writes
 * target/screenshots/start.png and prints the visible view tree.
 * Run with: mvn -q test -Dtest=Start [-Durl=...]
 */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start {
    @Test
    public void start() throws Exception {
        // every host through the stand-in (surefire's argLine points them at a closed port)
        String port = System.getProperty("standin.port", "8899");
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        File trust = new File(System.getProperty("standin.dir", "target/standin"), "truststore.p12");
        if (trust.isFile()) {
            System.setProperty("javax.net.ssl.trustStore", trust.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", "changeit");
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        }
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        String url = System.getProperty("url");
        if (url != null && !url.isEmpty()) {
            intent.setAction(Intent.ACTION_VIEW).setData(Uri.parse(url));
        }
        Class<? extends Activity> launcher =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, intent).setup().visible().get();
        ShadowLooper.idleMainLooper();

        // the start-up fetches: settings (with the parse list at their configUrl), scripts and
        // engines; the notices come when the menu drawer is first opened
        BrowserSettings settings = BrowserSettings.getInstance();
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("wait", 15);
        while (System.currentTimeMillis() < end && (settings.getJiexiList().isEmpty()
                || settings.getJsList().isEmpty() || SettingsStore.getString("enginecache", "").isEmpty())) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper();
        }
        System.out.println("From the server: parse list " + settings.getJiexiList() + "; "
                + settings.getJsList().size() + " scripts " + settings.getJsList().stream()
                .map(script -> script.getJsname()).collect(java.util.stream.Collectors.toList()) + "; "
                + (SettingsStore.getString("enginecache", "").split("\"name\"").length - 1) + " engines");
        if (intent.getData() != null) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
            load((HomeActivity) activity);
        }

        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Started " + launcher.getName() + ", screenshot " + out.getAbsolutePath());
        print(decor, "");
    }

    /** The engine's part for the current tab's page: fetched through the stand-in. */
    private static void load(HomeActivity home) throws Exception {
        WebView engine = MainScreenTest.engineOf(home.getCurrentWebView());
        String address = engine.getUrl();
        System.out.println("Tab address: " + address);
        Shadows.shadowOf(engine).getWebViewClient().onPageStarted(engine, address, null);
        String body = "";
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
            int status = connection.getResponseCode();
            try (InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream()) {
                body = in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
            }
            System.out.println("Page through the stand-in: HTTP " + status + ", " + body.length() + " characters");
        } catch (IOException e) {
            // a host the stand-in does not play: it refuses the tunnel (502)
            System.out.println("Page through the stand-in: " + e.getMessage());
        }
        Matcher title = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(body);
        if (title.find()) {
            Shadows.shadowOf(engine).getWebChromeClient().onReceivedTitle(engine, title.group(1).trim());
        }
        Shadows.shadowOf(engine).getWebViewClient().onPageFinished(engine, address);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String name = view.getId() > 0
                ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        CharSequence text = view instanceof android.widget.TextView
                ? " \"" + ((android.widget.TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + name + text);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
