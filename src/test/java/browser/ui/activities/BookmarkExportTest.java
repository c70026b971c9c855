package browser.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.DownloadDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulefunc.sniffresult.MenuItemBean;
import com.vellanex.lineght.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import browser.utils.ResideSimpleUtil;

/**
 * A page bookmarked from the main screen's tile panel, then exported from the bookmarks screen the
 * panel opens: the file is a well-formed Netscape bookmark list with the bookmark's date.
 */
@RunWith(RobolectricTestRunner.class)
public class BookmarkExportTest extends MainScreenTest {
    private static final String PAGE = "http://127.0.0.1/a.html";

    @Test
    public void bookmarkedPageIsExportedWithItsDateInClosedLists() throws Exception {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        SettingsStore.putBoolean("RESIDEMODE", false);
        long before = System.currentTimeMillis() / 1000;
        start(PAGE);
        tapTile(3);
        tapTile(0);
        Intent intent = Shadows.shadowOf(home).getNextStartedActivity();
        Activity screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        drainPool();
        idle(100);
        screen.findViewById(R.id.iv_settle).performClick();
        screen.findViewById(R.id.tv_more).performClick();
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(5);
        drainPool();
        idle(100);

        String name = new DownloadDao(home).getLatestDownload().getName();
        String html = new String(Files.readAllBytes(new File(FileUtils.getDownloadPath(), name).toPath()),
                StandardCharsets.UTF_8);
        String date = html.replaceAll("(?s).*<DT><A HREF=\"" + PAGE + "\" ADD_DATE=\"([^\"]*)\">.*", "$1");
        assertTrue(Long.parseLong(date) >= before);
        // the bookmark bar's list and the outer list are both closed
        assertEquals(2, html.split("<DL><p>", -1).length - 1);
        assertTrue(html.endsWith("</DL><p>\r\n</DL><p>"));
    }

    /** Opens the tile panel with the menu button and taps a tile of its first grid. */
    private void tapTile(int id) throws Exception {
        home.findViewById(R.id.ib_menu).performClick();
        idle(0);
        RecyclerView grid = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing() && dialog.findViewById(R.id.rv_menu) != null) {
                grid = dialog.findViewById(R.id.rv_menu);
            }
        }
        grid.measure(0, 0);
        grid.layout(0, 0, 1000, 2000);
        List<?> tiles = ((ResideSimpleUtil.SimpleAdapter) grid.getAdapter()).getLists();
        for (int i = 0; i < tiles.size(); i++) {
            if (((MenuItemBean) tiles.get(i)).getId() == id) {
                grid.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.v_root).performClick();
            }
        }
        idle(700);
        drainPool();
        idle(0);
    }
}
