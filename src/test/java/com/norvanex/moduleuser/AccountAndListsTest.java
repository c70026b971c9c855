/*
 * Reaches each screen from the main activity through the helpers inherited from MainScreenTest,
 * with a LocalApiServer made once for the class whose replies map answers by request path and
 * whose requests map keeps each body sent. The account cases store a login cookie, open the
 * account screen from the drawer picture and follow each edit or binding to the body posted, the
 * toast shown, the icon set and the user UserUtil loads afterwards. The history case seeds two
 * plays and works the grouped list; the PDF case saves size and colour and reads them back from a
 * captured print call. The plugins case lays out extension folders on disk, lists them against the
 * server's reply, then enables, disables and uninstalls them.
 */
package com.norvanex.moduleuser;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.print.PrintAttributes;
import android.print.PrintDocumentAdapter;
import android.print.PrintJob;
import android.print.PrintManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.PlayerHistoryDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.file.CryptoUtils;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.grid.item.ResideGridItem;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.adapter.SettleAdapter;
import com.norvanex.moduleuser.beans.HistoryPlayerItem;
import com.norvanex.moduleuser.ui.activitys.LoginActivity;
import com.norvanex.moduleuser.ui.activitys.PlayerHistoryActivity;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;
import com.norvanex.moduleuser.ui.view.flowingdrawer.FlowingDrawer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import browser.ui.activities.GuideActivity;
import browser.ui.activities.LocalApiServer;
import browser.ui.activities.MainScreenTest;
import browser.view.PopMenuReside;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/**
 * The account screen (profile edits, QQ, phone, WeChat and e-mail binding) against a local server
 * at the "lineght.api.base" setting, the video play history, the PDF output settings and the
 * extensions list of the plugins screen, each reached from the main screen. The instrumented
 * packages give this class a sandbox of its own, where ApiUrls is loaded after the setting is made.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = {"com.norvanex.modulenetrequest", "com.norvanex.moduleuser.beans"})
public class AccountAndListsTest extends MainScreenTest {
    // Reply for /api/User/vip: the profile case shows the user kept while this reply is set and
    // dropped once the path has none.
    private static final String VIP_OK = "{\"validity\":1,\"overdue\":\"0\",\"cookie\":\"\"}";
    private static LocalApiServer api;

    @BeforeClass
    public static void startServer() throws Exception {
        // One server for the whole class, stopped in stopServer; the cases set its replies per
        // path and read the bodies it records.
        api = new LocalApiServer(200, path -> {
        });
    }

    @AfterClass
    public static void stopServer() {
        api.stop();
    }

    @After
    public void clearServer() {
        // Emptied after every case so no reply or recorded body carries into the next.
        api.replies.clear();
        api.requests.clear();
    }

    private void startHome() {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start(null);
    }

    /** The classic side drawer, opened with the bottom bar's menu button. */
    private void openDrawer() throws Exception {
        home.findViewById(R.id.ib_menu).performClick();
        // Gives the drawer a simulated second to open before settle(0).
        idle(1000);
        settle(0);
    }


    /** The account screen of the user whose cookie is stored, opened by the drawer's picture. */
    private LoginActivity account(String cookie) throws Exception {
        // The stored cookie is a single-quoted JSON string; in the cases its nickname is shown,
        // its cookie c1 is sent with edits and its mkey k1 goes to the session check.
        SharedPrefs.saveLoginCookie(cookie);
        startHome();
        openDrawer();
        home.findViewById(R.id.civ_title).performClick();
        return opened(LoginActivity.class);
    }

    private static View dialog() {
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void press(View root, String label) {
        ArrayList<View> found = texts(root, label);
        assertFalse(label + " not offered", found.isEmpty());
        // When several views bear the label, the last one found is clicked, and the looper is
        // idled so its handler's posted work runs.
        found.get(found.size() - 1).performClick();
        idle(0);
    }

    /** Types into the input dialog shown last and presses its ok button. */
    private static void input(String text) {
        // Idled first so a dialog posted by the last tap is the latest one when it is read.
        idle(0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        find(dialog.getWindow().getDecorView(), EditText.class).setText(text);
        press(dialog.getWindow().getDecorView(), dialog.getContext().getString(R.string.sure));
    }

    /** Taps the entry id of the drawer's icon grid. */
    private void tapDrawerGrid(int id) throws Exception {
        // The menu button is pressed only while the drawer is closed, so a second call does not
        // press it again.
        if (!home.<FlowingDrawer>findViewById(R.id.drawerlayout).isMenuOpen()) {
            openDrawer();
        }
        GridView grid = home.findViewById(R.id.gv_fast);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Entries are matched by the ResideGridItem id, not by position, and the id is passed
            // on as the click's id.
            if (((ResideGridItem) grid.getAdapter().getItem(i)).getId() == id) {
                grid.performItemClick(null, i, id);
                idle(0);
                return;
            }
        }
        throw new AssertionError("no drawer entry " + id);
    }

    private static int imageOf(ImageView view) {
        // The resource id the view's drawable was made from, compared with R.drawable ids to tell
        // which icon is shown.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void profileNicknameAndAvatarAreChangedOnTheServer() throws Exception {
        api.replies.put("/api/User/vip", VIP_OK);
        api.replies.put("/api/Upload/image", "{\"code\":0,\"url\":\"http://127.0.0.1/a.png\"}");
        LoginActivity account = account("{'nickname':'Ann','mkey':'k1','cookie':'c1'}");
        TextView nickname = account.findViewById(R.id.tv_nickname);
        assertEquals("Ann", nickname.getText().toString());

        account.findViewById(R.id.tv_editname).performClick();
        input("Bob");
        awaitCondition(() -> "Bob".contentEquals(nickname.getText()));
        // The edit posts the stored cookie c1 with the new name, form-encoded.
        assertEquals("cookie=c1&nickname=Bob", api.requests.get("/api/User/editname"));
        // Names have at most 8 characters.
        api.requests.clear();
        account.findViewById(R.id.tv_editname).performClick();
        input("Bartholomew");
        assertEquals(account.getString(R.string.name_to_long), ShadowToast.getTextOfLatestToast());

        account.findViewById(R.id.tv_edithead).performClick();
        Intent pick = shadowOf(account).getNextStartedActivityForResult().intent;
        File image = File.createTempFile("head", ".png");
        Files.write(image.toPath(), new byte[]{1, 2, 3});
        // Answers the picker with a three-byte file; the upload goes out as a multipart part named
        // file, and the URL the server returns is posted to editimg, encoded.
        shadowOf(account).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        awaitCondition(() -> api.requests.containsKey("/api/User/editimg"));
        assertTrue(api.requests.get("/api/Upload/image").contains("name=\"file\"; filename=\"headimg\""));
        assertEquals("cookie=c1&img=http%3A%2F%2F127.0.0.1%2Fa.png", api.requests.get("/api/User/editimg"));
        assertFalse(api.requests.containsKey("/api/User/editname"));
        // The session check after the edit keeps the user logged in.
        awaitCondition(() -> api.requests.containsKey("/api/User/vip"));
        // The session check sends the mkey k1, not the cookie c1.
        assertEquals("cookie=k1", api.requests.get("/api/User/vip"));
        assertNotNull(UserUtil.loadLoginUser());
        // A session the server no longer knows is dropped after the next edit.
        api.replies.remove("/api/User/vip");
        account.findViewById(R.id.tv_editname).performClick();
        input("Cy");
        awaitCondition(() -> UserUtil.loadLoginUser() == null);
        assertEquals(account.getString(R.string.loginInvalid), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void qqSignInAndBindGoToTheQqService() throws Exception {
        startHome();
        openDrawer();
        // Logged out, the picture offers the log-in dialog with its QQ entry.
        home.findViewById(R.id.civ_title).performClick();
        idle(0);
        ShadowDialog.getLatestDialog().findViewById(R.id.iv_qqlogin).performClick();
        // peek leaves the intent in place for opened() to take.
        Intent intent = shadowOf(home).peekNextStartedActivity();
        assertEquals("qqlogin", intent.getStringExtra("tag"));
        LoginActivity qq = opened(LoginActivity.class);
        // The QQ service stand-in grants no token: the wait stays and nothing goes to the server.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(texts(dialog(), qq.getString(R.string.LoginActivity_tip1)).size() > 0);
        assertFalse(api.requests.containsKey("/api/User/qqlogin"));
        // QQ's screen coming back cancelled ends the sign-in.
        ReflectionHelpers.callInstanceMethod(qq, "onActivityResult", ClassParameter.from(int.class, 11101),
                ClassParameter.from(int.class, Activity.RESULT_CANCELED), ClassParameter.from(Intent.class, null));
        idle(0);
        press(dialog(), qq.getString(android.R.string.ok));
        // Confirming the dialog finishes the screen, and no user was stored.
        assertTrue(qq.isFinishing());
        assertNull(UserUtil.loadLoginUser());
    }

    @Test
    public void phoneWeChatQqAndEmailAreBoundFromTheAccountScreen() throws Exception {
        api.replies.put("/api/User/vip", VIP_OK);
        api.replies.put("/api/Sms/send", "code sent");
        // The msg field holds a JSON string that itself carries a cookie string; its mkey k3 is
        // what the stored user has once the binding is answered.
        api.replies.put("/api/User/wxbind", "{\"state\":\"success\",\"msg\":\"{\\\"cookie\\\":\\\"{'mkey':'k3'}\\\"}\"}");
        LoginActivity account = account("{'nickname':'Ann','mkey':'k1','cookie':'c1'}");

        // Phone: an SMS code to the encrypted number, then the code is checked with the cookie.
        ImageView phone = account.findViewById(R.id.iv_phone);
        phone.performClick();
        idle(0);
        account.<EditText>findViewById(R.id.et_phone).setText("13800000000");
        account.findViewById(R.id.tv_getcode).performClick();
        awaitCondition(() -> "code sent".equals(ShadowToast.getTextOfLatestToast()));
        // The body is phone= followed by the URL-encoded encrypted number; decoding and decrypting
        // it gives back the typed number.
        String sent = Uri.decode(api.requests.get("/api/Sms/send").substring("phone=".length()));
        assertEquals("13800000000", new CryptoUtils("<ENCRYPTION_KEY>").decrypt(sent));
        // A wrong code is reported and the dialog stays.
        api.replies.put("/api/User/verifyphone", "{\"status\":2,\"detail\":\"wrong\"}");
        account.findViewById(R.id.tv_sure).performClick();
        awaitCondition(() -> account.getString(R.string.code_error).equals(ShadowToast.getTextOfLatestToast()));
        api.replies.put("/api/User/verifyphone", "{\"status\":0,\"detail\":\"ok\",\"cookie\":\"{'nickname':'Ann','mkey':'k2'}\"}");
        account.<EditText>findViewById(R.id.et_code).setText("4321");
        account.findViewById(R.id.tv_sure).performClick();
        awaitCondition(() -> imageOf(phone) == R.drawable.phone);
        // The check sends the number in plain form, the cookie c1 as key, the code 4321 and then a
        // sign field.
        assertTrue(api.requests.get("/api/User/verifyphone").startsWith("phone=13800000000&key=c1&code=4321&sign="));
        assertEquals(account.getString(R.string.bind_success), ShadowToast.getTextOfLatestToast());
        // The cookie string of the verifyphone reply replaces the stored user, so its mkey k2 is
        // kept.
        assertEquals("k2", UserUtil.loadLoginUser().getMkey());

        // WeChat: the key to send to the official account is shown while the server is asked.
        ImageView wx = account.findViewById(R.id.iv_wx);
        wx.performClick();
        assertEquals(View.VISIBLE, account.findViewById(R.id.ll_wxreg).getVisibility());
        // The key shown is bind: followed by the stored cookie string, which is now the one
        // verifyphone returned.
        assertEquals("bind:{'nickname':'Ann','mkey':'k2'}", account.<TextView>findViewById(R.id.tv_key).getText().toString());
        // The icon turns to R.drawable.wx once the wxbind reply is handled, and the key panel is
        // hidden again.
        awaitCondition(() -> imageOf(wx) == R.drawable.wx);
        assertEquals(View.GONE, account.findViewById(R.id.ll_wxreg).getVisibility());
        assertEquals("k3", UserUtil.loadLoginUser().getMkey());

        // QQ binding goes to the QQ service, like the QQ sign-in.
        account.findViewById(R.id.iv_qq).performClick();
        idle(0);
        assertTrue(texts(dialog(), account.getString(R.string.LoginActivity_tip1)).size() > 0);

        // E-mail: the binding page opens in the browser.
        account.findViewById(R.id.iv_email).performClick();
        assertTrue(account.isFinishing());
        // The account screen finishes at once; the main screen's web view has loaded the binding
        // address after 500 ms of idling.
        idle(500);
        assertEquals(ApiUrls.emailBindUrl(), home.getCurrentWebView().getUrl());
    }

    @Test
    public void playHistoryIsGroupedPlayedOpenedDeletedAndCleared() throws Exception {
        startHome();
        PlayerHistoryDao.addHistory("Film", "http://127.0.0.1:9/film.mp4", "http://127.0.0.1/film.html");
        // The pause makes the two rows' times differ, so Clip is the newer one.
        Thread.sleep(5);
        PlayerHistoryDao.addHistory("Clip", "http://127.0.0.1:9/clip.mp4", "http://127.0.0.1/clip.html");
        // No screen of the first commit starts the play history: it is built with its own Intent.
        ActivityController<PlayerHistoryActivity> screen = Robolectric.buildActivity(PlayerHistoryActivity.class,
                new Intent(home, PlayerHistoryActivity.class)).setup().visible();
        screens.add(screen);
        PlayerHistoryActivity history = screen.get();
        settle(0);
        ExpandableListView list = history.findViewById(R.id.BookmarksList);
        // Both were played today: one day, newest first.
        assertEquals(1, list.getExpandableListAdapter().getGroupCount());
        assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

        // Flat position 0 is today's group header and 1 its first child, the newest row, Clip.
        list.performItemClick(null, 1, 0);
        Intent play = shadowOf(history).getNextStartedActivity();
        assertEquals("com.norvanex.moduleplayer.activitys.VideoActivity", play.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/clip.mp4", play.getStringExtra("url"));
        assertEquals("Clip", play.getStringExtra("name"));

        // A long press offers the page the video was found on, which opens in a new tab.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // Menu entry 0 opens the found-on page in a new tab on the main screen and finishes the
        // history screen.
        menu(0);
        idle(500);
        assertTrue(history.isFinishing());
        assertEquals("http://127.0.0.1/clip.html", home.getCurrentWebView().getUrl());

        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        // Entry 1 deletes Clip; Film is left as the group's only child.
        menu(1);
        settle(0);
        assertEquals(1, list.getExpandableListAdapter().getChildrenCount(0));
        assertEquals("Film", ((HistoryPlayerItem) list.getExpandableListAdapter().getChild(0, 0)).getTitle());

        history.findViewById(R.id.sorbIb).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        awaitCondition(() -> list.getExpandableListAdapter().getGroupCount() == 0);
    }

    @Test
    @Config(shadows = PrintCapture.class)
    public void pdfOutputSizeAndColourAreSavedAndUsedForPrinting() throws Exception {
        SettingsStore.putBoolean("SHOWGUIDE", false);
        start("http://127.0.0.1/a.html");
        // Drawer entry 7 opens GuideActivity, whose lv_settle list is searched below.
        tapDrawerGrid(7);
        GuideActivity guide = opened(GuideActivity.class);
        idle(200);
        settle(0);
        ListView rows = guide.findViewById(R.id.lv_settle);
        int row = 0;
        // The row is found by its type, 14, rather than by position.
        while (((SettleAdapter) rows.getAdapter()).getItem(row).getType() != 14) {
            row++;
        }
        rows.performItemClick(null, row, row);
        idle(300);
        // The popup is read as the last view the window manager shadow holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(guide.getSystemService(WindowManager.class))).getViews();
        View popup = windows.get(windows.size() - 1);
        Spinner size = popup.findViewById(R.id.sn_zhiz);
        Spinner colour = popup.findViewById(R.id.sn_color);
        // A4 in colour until something is saved
        assertEquals(4, size.getSelectedItemPosition());
        assertEquals(1, colour.getSelectedItemPosition());
        size.setSelection(5);
        // Size position 5 and colour position 0 are saved as 5 and COLOR_MODE_MONOCHROME, and
        // printing then uses ISO_A5 and monochrome.
        colour.setSelection(0);
        idle(0);
        popup.findViewById(R.id.tv_sure).performClick();
        idle(300);
        assertEquals(5, SharedPrefs.getInt("USERPREFERENCE_pdf_zhiv2", -1));
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, SharedPrefs.getInt("USERPREFERENCE_pdf_color", -1));

        // The drawer's PDF tool, "print": the print job gets A5 in black and white.
        guide.finish();
        openDrawer();
        PopMenuReside tools = home.findViewById(R.id.pr_menu);
        for (int i = 0; i < tools.getAdapter().getCount(); i++) {
            // The PDF tool is found by item id 17 in the drawer's tool menu.
            if (tools.getAdapter().getItemId(i) == 17) {
                tools.performItemClick(null, i, 17);
                idle(400);
            }
        }
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(PrintAttributes.MediaSize.ISO_A5, PrintCapture.attributes.getMediaSize());
        assertEquals(PrintAttributes.COLOR_MODE_MONOCHROME, PrintCapture.attributes.getColorMode());
    }

    /** The system print service, as far as the tests see it: the attributes of the last job. */
    @Implements(PrintManager.class)
    public static class PrintCapture {
        /**
         * Static, set on every print call and left in place for the assertions; the call returns
         * no job.
         */
        static PrintAttributes attributes;

        @Implementation
        protected PrintJob print(String name, PrintDocumentAdapter adapter, PrintAttributes attributes) {
            PrintCapture.attributes = attributes;
            return null;
        }
    }

    @Test
    public void pluginsScreenListsExtensionsSwitchesAndUninstallsThem() throws Exception {
        File crx = new File(RuntimeEnvironment.getApplication().getFilesDir(), "crx");
        for (String name : new String[]{"ext", "old"}) {
            File manifest = new File(crx, name + "/manifest.json");
            // Two installed extensions, each a folder under files/crx with a manifest.json giving
            // its upper-case name.
            manifest.getParentFile().mkdirs();
            Files.write(manifest.toPath(), ("{\"name\":\"" + name.toUpperCase() + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        // The server lists both plus NEW, which has no folder and so is labelled Download.
        api.replies.put("/api/Crx/list", "{\"lists\":[{\"name\":\"EXT\",\"crxkey\":\"ext\",\"intro\":\"Blocks\"},"
                + "{\"name\":\"OLD\",\"crxkey\":\"old\"},{\"name\":\"NEW\",\"crxkey\":\"new\",\"status\":1}]}");
        startHome();
        // the extensions installed before are loaded at the start
        settle(0);
        tapDrawerGrid(4);
        SupportJSActivity plugins = opened(SupportJSActivity.class);
        RecyclerView list = plugins.findViewById(R.id.rv_crx);
        awaitCondition(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals(List.of("Enable", "Enable", "Download"), List.of(label(list, 0), label(list, 1), label(list, 2)));

        // Enabling keeps the state under the extension's name and opens the extension.
        View ext = list.findViewHolderForAdapterPosition(0).itemView;
        ext.performClick();
        idle(400);
        assertEquals("Disable", label(list, 0));
        // The state is stored under the display name EXT, while getCrxBeanById is asked with the
        // crxkey ext.
        assertEquals(1, SharedPrefs.getCrxStatus("EXT"));
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.v_root));
        // Disabling stops it: the main screen lets go of it.
        ext.performClick();
        idle(0);
        assertEquals("Enable", label(list, 0));
        assertEquals(0, SharedPrefs.getCrxStatus("EXT"));
        assertNull(BaseApplication.getInstance().getCrxBeanById("ext"));

        // A long press on a stopped one uninstalls it.
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle(0);
        press(dialog(), plugins.getString(android.R.string.ok));
        assertFalse(new File(crx, "old").exists());
        assertNull(BaseApplication.getInstance().getCrxBeanById("old"));
        assertEquals(2, list.getAdapter().getItemCount());
    }

    private static String label(RecyclerView list, int position) {
        // Measures with unspecified size and lays out in a 1000 by 2000 box so the holder at that
        // position is bound before it is read.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        return list.findViewHolderForAdapterPosition(position).itemView.<TextView>findViewById(R.id.tv_open).getText().toString();
    }
}
