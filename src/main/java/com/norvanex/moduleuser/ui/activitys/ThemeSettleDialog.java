/*
 * Shows the theme settings as a bottom dialog holding a list of setting rows and a bottom-bar
 * preview. refreshSettleList builds the rows from the current theme, home, bottom and
 * navigation-URL settings and installs a SettleItemClickListener, whose helper listeners change
 * settings and call back into refreshSettleList, showBottomDialog and showChangeSuccessDialog. The
 * one-argument constructor sets activity, rootView and listView inside the dialog's bind callback,
 * so they are set only once that callback runs; the two-argument constructor only opens the
 * bottom-bar picker. Settings are read and written through BaseApplication, BrowserSettings and
 * SettingsStore rather than being held here.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.example.moduledatabase.settings.enums.BottomStyle;
import com.example.moduledatabase.config.ui.HomeStyle;
import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.kongzue.dialog.v3.BottomDialog;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.BaseBottom;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.SettleAdapter;
import com.norvanex.moduleuser.beans.SettleActivityBean;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class ThemeSettleDialog {
    /**
     * Set in the bind callback or in the second constructor; every listener reaches the activity
     * through this field.
     */
    Activity activity;

    private View rootView;

    /**
     * Set by initViews during binding; refreshSettleList attaches the adapter and the click
     * listener to it.
     */
    ListView listView;

    /**
     * Cleared and refilled in place rather than replaced, so the reference handed to the adapter
     * on the first build stays the same list.
     */
    ArrayList<SettleActivityBean> settleBeans = new ArrayList<>();

    private SettleAdapter adapter;

    /**
     * Set by ThemeHeadMenuListener when its last entry is picked; once true, the full layout is
     * shown even for a preset combination for the rest of this object's life.
     */
    boolean customized = false;

    /**
     * Bottom-bar preview that initViews adds to rootView and applyBottomIndex recreates so it
     * reflects the newly chosen style.
     */
    private BaseBottom bottomView;

    public ThemeSettleDialog(Activity activity) {
        BottomDialog.show((AppCompatActivity) activity, R.layout.dialog_theme_settle, new BottomDialog.OnBindView() {
            @Override
            public void onBind(BottomDialog dialog, final View v) {
                dialog.setBackgroundColor(Color.TRANSPARENT);
                rootView = v;
                // SharedPrefs is initialised with the activity before the rows are built from
                // stored settings.
                SharedPrefs.init(activity);
                // activity is assigned here, inside the bind callback, before initViews and
                // refreshSettleList use it.
                ThemeSettleDialog.this.activity = activity;
                initViews();
                refreshSettleList();
            }
        });
    }

    /**
     * Opens only the bottom-bar picker, passing tohome as its show flag; no settings list is built
     * on this path.
     */
    public ThemeSettleDialog(Activity activity, boolean tohome) {
        this.activity = activity;
        showBottomDialog(tohome);
    }


    /**
     * Rebuilds all rows from the current settings. Label arrays are indexed by stored values; for
     * example, getThemeType() returning 1 shows theme[1]. Each call creates fresh label arrays and
     * a new click listener that carries them.
     */
    void refreshSettleList() {
        settleBeans.clear();
        String[] theme_head = new String[]{activity.getString(R.string.uiset_0), activity.getString(R.string.uiset_1), activity.getString(R.string.uiset_2)
        };
        String[] theme = new String[]{activity.getString(R.string.uiset_3), activity.getString(R.string.uiset_4)
        };
        String[] hometheme = new String[]{activity.getString(R.string.uiset_5), activity.getString(R.string.uiset_6), activity.getString(R.string.uiset_7), activity.getString(R.string.uiset_8), activity.getString(R.string.uiset_9), activity.getString(R.string.uiset_10)
        };
        String[] bottomtheme = new String[]{activity.getString(R.string.uiset_11), activity.getString(R.string.uiset_12), activity.getString(R.string.uiset_13), activity.getString(R.string.uiset_44)
        };
        String[] homeicontheme = new String[]{activity.getString(R.string.uiset_14), activity.getString(R.string.uiset_15)
        };

        // A preset theme combination shows the compact list unless the user chose to customize
        if (!customized && ((BaseApplication.getInstance().getThemeType() == ThemeStyle.NEWMIMICRY.getState() && BaseApplication.getInstance().getBottomTheme() == BottomStyle.NEWMIMICRY.getState() && BaseApplication.getInstance().getHomeTheme() == HomeStyle.NEWMIMICRY.getState())
                || (BaseApplication.getInstance().getThemeType() == ThemeStyle.FLAT.getState() && BaseApplication.getInstance().getBottomTheme() == BottomStyle.OLD.getState() && BaseApplication.getInstance().getHomeTheme() == HomeStyle.QUARK.getState()))) {
            // The type 6 row opens the preset menu and shows theme_head at the theme type. The
            // type 5 row shows the moren label while the bundled page is the navigation URL and
            // the raw URL otherwise.
            settleBeans.add(new SettleActivityBean(6, activity.getString(R.string.uiset_16), SettleAdapter.Mode.SELECT, theme_head[BaseApplication.getInstance().getThemeType()]));
            settleBeans.add(new SettleActivityBean(5, activity.getString(R.string.uiset_17), SettleAdapter.Mode.SELECT, TextUtils.equals(BrowserSettings.getInstance().getNaviUrl(), "file:///android_asset/pages/homepage.html") ? activity.getString(R.string.moren) : BrowserSettings.getInstance().getNaviUrl()));

        } else {
            settleBeans.add(new SettleActivityBean(0, activity.getString(R.string.uiset_18), SettleAdapter.Mode.SELECT, theme[BaseApplication.getInstance().getThemeType()]));
            // The home row shows the stored home theme only while the bundled page is the
            // navigation URL; any other URL shows the last home label and adds the extra type 5
            // row below to display it.
            settleBeans.add(new SettleActivityBean(1, activity.getString(R.string.uiset_19), SettleAdapter.Mode.SELECT, (TextUtils.equals(BrowserSettings.getInstance().getNaviUrl(), "file:///android_asset/pages/homepage.html") ? hometheme[BaseApplication.getInstance().getHomeTheme()] : hometheme[hometheme.length - 1])));
            if (!TextUtils.equals(BrowserSettings.getInstance().getNaviUrl(), "file:///android_asset/pages/homepage.html")) {
                settleBeans.add(new SettleActivityBean(5, activity.getString(R.string.uiset_20), SettleAdapter.Mode.SELECT, BrowserSettings.getInstance().getNaviUrl()));
            }
        }

        // The rows from here on appear in both layouts. The pad switch value is "0" when pad mode
        // is on and "1" when it is off.
        settleBeans.add(new SettleActivityBean(2, activity.getString(R.string.uiset_21), SettleAdapter.Mode.SELECT, bottomtheme[BaseApplication.getInstance().getBottomTheme()]));
        settleBeans.add(new SettleActivityBean(4, activity.getResources().getString(R.string.open_pad_mode), SettleAdapter.Mode.SWITCH, SettingsStore.isPadMode() ? "0" : "1"));


        settleBeans.add(new SettleActivityBean(7, activity.getString(R.string.uiset_22), SettleAdapter.Mode.BUTTOM, ""));
        settleBeans.add(new SettleActivityBean(8, activity.getString(R.string.more_ui_settle), SettleAdapter.Mode.BUTTOM, ""));

        // The adapter is created once; later rebuilds only notify it, because settleBeans is still
        // the same list.
        if (adapter == null) {
            adapter = new SettleAdapter(settleBeans, activity);
            listView.setAdapter(adapter);
        } else
            adapter.notifyDataSetChanged();
        // The click listener is replaced on each rebuild so it carries the label arrays just
        // created.
        listView.setOnItemClickListener(new SettleItemClickListener(this, theme_head, homeicontheme, theme, hometheme));
    }

    /**
     * Shows the bottom-bar style picker. The stored bottom theme, 0 to 3, picks which of the four
     * checkboxes starts checked, and each of the four rows applies its own index through
     * applyBottomIndex.
     */
    public void showBottomDialog(boolean show) {
        BottomDialog.show((AppCompatActivity) activity, R.layout.dialog_bottoms, new BottomDialog.OnBindView() {
            @Override
            public void onBind(final BottomDialog dialog, View v) {
                View tv_inow = v.findViewById(R.id.tv_inow);
                tv_inow.setVisibility(show ? View.VISIBLE : View.GONE);
                tv_inow.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.doDismiss();
                    }
                });

                int[] re = new int[]{R.id.acb_0,
                        R.id.acb_1, R.id.acb_2, R.id.acb_3};
                // Picks from re by the stored bottom theme; for example, a value of 2 checks
                // acb_2.
                AppCompatCheckBox mcb = (AppCompatCheckBox) v.findViewById(re[BaseApplication.getInstance().getBottomTheme()]);
                mcb.setChecked(true);
                View ll_0 = v.findViewById(R.id.ll_0);
                ll_0.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyBottomIndex("", 0, dialog);
                    }
                });
                View ll_1 = v.findViewById(R.id.ll_1);
                ll_1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyBottomIndex("", 1, dialog);
                    }
                });
                View ll_2 = v.findViewById(R.id.ll_2);
                ll_2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyBottomIndex("", 2, dialog);
                    }
                });
                View ll_3 = v.findViewById(R.id.ll_3);
                ll_3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyBottomIndex("", 3, dialog);
                    }
                });

                // Tablets show ll_yuyin1 and hide ll_yuyin0; other devices do the reverse.
                if (DeviceUtils.isPad(activity)) {
                    v.findViewById(R.id.ll_yuyin0).setVisibility(View.GONE);
                    v.findViewById(R.id.ll_yuyin1).setVisibility(View.VISIBLE);
                } else {
                    v.findViewById(R.id.ll_yuyin0).setVisibility(View.VISIBLE);
                    v.findViewById(R.id.ll_yuyin1).setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Applies bottom style which: dismisses the picker, persists the value, posts a sticky
     * RELOAOTTOM event, swaps the preview and rebuilds the rows.
     */
    public void applyBottomIndex(String txt, int which, BottomDialog dialog) {
        try {
            dialog.doDismiss();
            BaseApplication.getInstance().setBottomTheme(which, true);
            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
            // The preview exists only after initViews. When it does, it is removed from its parent
            // and a newly created one is appended to rootView so it shows the new style.
            if (bottomView != null) {
                ((ViewGroup) bottomView.getParent()).removeView(bottomView);
                bottomView = BaseBottom.create(activity);
                ((ViewGroup) rootView).addView(bottomView);
            }
            refreshSettleList();
        } catch (Exception e) {

        }
    }

    /**
     * Looks up views inside the bound dialog layout rather than in the activity.
     */
    private View findViewById(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Needs rootView set; it is called from the bind callback before refreshSettleList, which uses
     * listView.
     */
    private void initViews() {
        listView = (ListView) findViewById(R.id.lv_all);
        TextView tv_top = (TextView) findViewById(R.id.tv_top);
        tv_top.setText(R.string.baibianzhuti);
        bottomView = BaseBottom.create(activity);
        ((ViewGroup) rootView).addView(bottomView);
    }

    /**
     * Clears SettingsStore.KEY_CHANGED, then shows a confirmation whose positive button restarts
     * the whole app through BaseApplication.
     */
    final void showChangeSuccessDialog() {
        SettingsStore.putBoolean(SettingsStore.KEY_CHANGED, false);
        new AlertDialog.Builder(activity).setMessage(R.string.change_success).setTitle(R.string.tip)
                .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BaseApplication.getInstance().restartApp();
                    }
                }).create().show();
    }
}
