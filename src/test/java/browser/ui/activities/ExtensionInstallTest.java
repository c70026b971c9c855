package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulebase.beans.VellaNexCrxBean;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulebase.server.FileServer;
import com.norvanex.modulefunc.grid.item.ResideGridItem;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;
import com.vellanex.lineght.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import browser.utils.VellaNexCrxUtil;

/**
 * An extension installed from the plugins screen the side drawer opens: Download, then OK, loads
 * the package's address, the page's download goes to Aria, and the finished file is installed.
 * The extension list comes from a LocalApiServer (the instrumented packages give this class a
 * sandbox of its own, where ApiUrls is loaded after the setting is made); the package from the
 * app's own FileServer on 127.0.0.1, which, like any web server, names the file's type.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "browser.ui.activities.extensioninstall"})
public class ExtensionInstallTest extends MainScreenTest {

    @Test
    public void downloadOnThePluginsScreenInstallsTheExtension() throws Exception {
        File site = Files.createTempDirectory("crxsite").toFile();
        Files.write(new File(site, "hello.crx").toPath(), zip("manifest.json", "{\"name\":\"Hello\"}"));
        int port = LocalApiServer.freePort();
        new FileServer(port, site).start();
        String crx = "http://127.0.0.1:" + port + "/hello.crx";
        LocalApiServer api = new LocalApiServer(200, path -> {
        });
        api.replies.put("/api/Crx/list", "{\"lists\":[{\"name\":\"Hello\",\"crxkey\":\"hello\",\"downloadurl\":\"" + crx + "\"}]}");
        SettingsStore.putBoolean("SHOWGUIDE", false);
        mountStorage();
        VellaNexCrxUtil.getInstance().PORT = LocalApiServer.freePort();
        ActivityController<SupportJSActivity> plugins = null;
        try {
            start(null);
            home.findViewById(R.id.ib_menu).performClick();
            idle(1000);
            GridView grid = home.findViewById(R.id.gv_fast);
            for (int i = 0; i < grid.getAdapter().getCount(); i++) {
                if (((ResideGridItem) grid.getAdapter().getItem(i)).getId() == 4) {
                    grid.performItemClick(null, i, 4);
                }
            }
            idle(0);
            Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
            plugins = Robolectric.buildActivity(SupportJSActivity.class, intent).setup().visible();
            RecyclerView list = plugins.get().findViewById(R.id.rv_crx);
            await(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 100, 50);
            list.measure(0, 0);
            list.layout(0, 0, 1000, 2000);
            list.findViewHolderForAdapterPosition(0).itemView.performClick();
            idle(0);
            ArrayList<View> ok = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(ok,
                    plugins.get().getString(android.R.string.ok), View.FIND_VIEWS_WITH_TEXT);
            ok.get(0).performClick();
            assertTrue(plugins.get().isFinishing());
            idle(600);
            assertEquals(crx, home.getCurrentWebView().getUrl());

            // the engine finds a package at the address and hands it to the download listener
            Shadows.shadowOf(engine()).getDownloadListener().onDownloadStart(crx, "Mozilla/5.0", "",
                    "application/x-chrome-extension", new File(site, "hello.crx").length());
            List<VellaNexCrxBean> installed = BaseApplication.getInstance().getCrxBeans();
            await(() -> !installed.isEmpty(), 100, 50);
            assertEquals("Hello", installed.get(0).getName());
        } finally {
            if (plugins != null) {
                plugins.pause().stop().destroy();
            }
            api.stop();
        }
    }
}
