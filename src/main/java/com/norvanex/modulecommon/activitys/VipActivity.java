/*
 * VipActivity waits for the server before it shows anything that depends on membership. onCreate
 * first checks for a logged-in user, then wires the buttons and starts the membership check. The
 * check's reply is moved to the UI thread and passed to showMembership, which switches the views
 * and then acts on the launch extras. showIconPopup keeps the popup it opens in iconPopup, so that
 * onActivityResult can pass a picked picture to that same popup.
 */
package com.norvanex.modulecommon.activitys;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.user.UserUtil;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.StatusBarUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecommon.R;
import com.norvanex.modulecommon.views.IconEditPopup;
import com.norvanex.modulecommon.views.TogetherSharePopup;
import com.norvanex.modulecommon.views.WidgetIconPopup;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.search.NetApiClient;

import org.greenrobot.eventbus.EventBus;

import java.io.InputStream;

/**
 * The VIP centre. Without a logged-in user it asks the main screen for the login and closes. The
 * membership is checked with the server on every visit; a member can draw a home-screen icon
 * (extra "screen", with "miniProgram" for a light app), edit the quote widget (extra "from") and
 * share a "watch together" link, anyone else is offered the membership page.
 */
public class VipActivity extends BaseActivity {
    /**
     * Prefix of the "from" extra; the text after it becomes the widget popup's starting text, so
     * "from_appwidget_search_inputhello" opens the popup with "hello".
     */
    private static final String FROM_WIDGET = "from_appwidget_search_input";
    /**
     * The only request code onActivityResult handles, for a picture chosen as the icon background.
     */
    private static final int PICK_ICON_IMAGE = 2417;
    /** The "watch together" link made by the share popup; "" once it has been opened. */
    public String togetherShareUrl = "";
    private TextView statusView;
    private IconEditPopup iconPopup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserMsgBean user = UserUtil.loadLoginUser();
        // The LOGIN event is posted sticky, so a main screen that subscribes later still receives
        // it; the return stops the layout from being set on a closing screen.
        if (user == null) {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
            finish();
            return;
        }
        setContentView(R.layout.activity_vip);
        statusView = findViewById(R.id.tv_vip_status);
        findViewById(R.id.tv_vip_icon).setOnClickListener(v -> showIconPopup());
        // The widget button starts from the saved widget text, or from "" if none was saved.
        findViewById(R.id.tv_vip_widget).setOnClickListener(v ->
                new WidgetIconPopup(this, DisplayUtils.captureScreen(this), StatusBarUtils.getStatusBarHeight(this),
                        SharedPrefs.getString(AppConstants.WIDGET_TEXT, "")).show());
        findViewById(R.id.tv_vip_together).setOnClickListener(v ->
                new TogetherSharePopup(this, DisplayUtils.captureScreen(this), StatusBarUtils.getStatusBarHeight(this), "").show());
        // The membership page is sent to the main screen as a sticky TOURL event, and this screen
        // closes.
        findViewById(R.id.tv_vip_buy).setOnClickListener(v -> {
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, AppConstants.VIP_DETAIL_URL));
            finish();
        });
        NetApiClient.getInstance().checkVipStatus(new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // A null result counts as 0, which means not a member; runOnUiThread is used
                // because the views are only touched on the UI thread.
                runOnUiThread(() -> showMembership(result == null ? 0 : Long.parseLong(result.toString())));
            }

            @Override
            public void onError() {
                // A failed check is treated the same as having no membership.
                runOnUiThread(() -> showMembership(0));
            }
        }, user);
    }

    /** overdue is the end of the membership in epoch seconds; 8023 marks one that never ends. */
    private void showMembership(long overdue) {
        // The reply can arrive after the user has left; in that case the views are not touched.
        if (isFinishing()) {
            return;
        }
        // overdue is in seconds, so it is scaled to milliseconds before the comparison; for
        // example, 0 gives 0, which is never later than now.
        boolean member = overdue == 8023 || overdue * 1000 > System.currentTimeMillis();
        statusView.setText(member ? R.string.vip_valid : R.string.you_are_not_vip);
        findViewById(R.id.ll_vip_features).setVisibility(member ? View.VISIBLE : View.GONE);
        findViewById(R.id.tv_vip_buy).setVisibility(member ? View.GONE : View.VISIBLE);
        if (!member) {
            return;
        }
        // The launch extras are only used for a confirmed member, once per completed check; when
        // "screen" is present it wins over "from".
        String from = getIntent().getStringExtra("from");
        if (getIntent().getSerializableExtra("screen") != null) {
            showIconPopup();
        } else if (from != null && from.startsWith(FROM_WIDGET)) {
            new WidgetIconPopup(this, DisplayUtils.captureScreen(this), StatusBarUtils.getStatusBarHeight(this),
                    from.substring(FROM_WIDGET.length())).show();
        }
    }

    private void showIconPopup() {
        // Casting a missing extra gives null, so "miniProgram" may be null for a plain web icon.
        iconPopup = new IconEditPopup(this, (LauncherIconBean) getIntent().getSerializableExtra("screen"),
                (MiniProgramEvent) getIntent().getSerializableExtra("miniProgram"),
                DisplayUtils.captureScreen(this), StatusBarUtils.getStatusBarHeight(this));
        iconPopup.show();
    }

    /** The picture picked for the icon being drawn. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // iconPopup is still null if no icon popup was opened in this activity, and then the
        // picked picture is dropped.
        if (requestCode == PICK_ICON_IMAGE && resultCode == RESULT_OK && data != null && iconPopup != null) {
            // try-with-resources closes the stream; any failure while opening or decoding is only
            // printed.
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap bitmap = BitmapFactory.decodeStream(in);
                iconPopup.setBackgroundImage(bitmap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
