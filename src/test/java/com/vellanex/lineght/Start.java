package com.vellanex.lineght;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulefunc.search.BrowserSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;

/**
 * Starts the program the way Android would: the manifest's launcher activity, with the system
 * property "url" as the intent's data when given, against the stand-in server (stubs/server) on
 * 127.0.0.1 port "standin.port" (8899): the JVM's proxy and trust-store settings point at it. It
 * waits up to "wait" seconds (15) for the start-up fetches, prints what they loaded, writes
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
