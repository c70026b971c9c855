/*
 * Runs a four-page setup guide in a ViewPager whose pages are inflated 100 ms after creation, then
 * adds a settings list on the last page. Launching with a HOME_POS_KEY extra of 0 or more sets
 * fromSettings. In that mode the pager opens on the settings page, and the back and next buttons
 * jump there instead of stepping through the guide. The settings page is a ListView of
 * SettleActivityBean rows. loadSettleItems rebuilds these rows in place after every change, and a
 * single item-click listener acts on each tap by the row's numeric type. Every call to finish
 * clears the SHOWGUIDE flag, and finish may first ask to restart the app if a restart notice was
 * shown. The video demo on one page shares one lazily created player, which is released in
 * onDestroy.
 */
package browser.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.ViewPager;

import browser.adapter.GuidePagerAdapter;

import com.example.moduledatabase.beans.style.BarStyle;
import com.example.moduledatabase.config.ui.HomeStyle;
import com.example.moduledatabase.beans.style.UiStyle;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SettleChangeEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.NetworkUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecomom.ShareHelper;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleplayer.activitys.ToogetherPlayActivity;
import com.norvanex.moduleplayer.sysplayer.SuperPlayerView;
import com.norvanex.moduleplayer.videocontroller.WebVideoController;
import com.norvanex.moduleuser.adapter.SettleAdapter;
import com.norvanex.moduleuser.beans.SettleActivityBean;
import com.norvanex.moduleuser.helper.LauncherIconManager;
import com.norvanex.moduleuser.helper.M3u8Util;
import com.norvanex.moduleuser.helper.UserSettings;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.moduleuser.ui.activitys.PowerActivity;
import com.norvanex.moduleuser.ui.activitys.SettleActivity;
import com.norvanex.moduleuser.ui.activitys.SupportJSActivity;
import com.norvanex.moduleuser.ui.activitys.ThemeSettleDialog;
import com.norvanex.moduleuser.ui.view.PdfPrintPopup;
import com.norvanex.modulewebbase.core.CoreType;
import com.norvanex.modulewebbase.utils.ProxyHelper;
import com.norvanex.modulewebbase.utils.SearchEngines;

import org.greenrobot.eventbus.EventBus;

import custom.PrivacyHelper;

import java.util.ArrayList;
import per.goweii.anylayer.AnyLayer;

/**
 * The guide reuses SettleActivity: it overrides the showRestartMessage and loadSettleItems hooks.
 * The show...Dialog, toggleFullScreen and notifySettingsChanged helpers called from the list
 * clicks are not defined here, so they come from that parent class.
 */
public class GuideActivity extends SettleActivity {
    /**
     * Set to this activity in onCreate and used as the Context, and cast as the dialog owner,
     * everywhere below; it is null until onCreate assigns it.
     */
    Context context;
    private ViewPager viewPager;
    /**
     * Holds the page roots in pager order, so an index here equals a pager position and the last
     * index is always the settings page.
     */
    private ArrayList<View> pageViews;
    private GuidePagerAdapter pagerAdapter;
    /**
     * Created once by the first loadSettleItems call; later calls only notify it, because it keeps
     * reading the same settleItems list.
     */
    private SettleAdapter settleAdapter;
    /**
     * The same list instance is kept for the activity's lifetime and cleared and refilled on each
     * reload, so the adapter never needs a new list.
     */
    private ArrayList<SettleActivityBean> settleItems;
    /**
     * Root of the last page, kept so that loadSettleItems can find the ListView again when dialogs
     * or clicks call it long after initFourthPage.
     */
    View settleView;
    TextView nextButton;
    TextView skipButton;
    /**
     * One clip is shared by the in-page player, the watch-together screen and the cast share
     * action on the video page.
     */
    String videoUrl = "https://media.example/guide.mp4";
    /**
     * Null until initVideo binds it on the first video or float tap; onPageSelected and onDestroy
     * both check for null before using it.
     */
    SuperPlayerView superPlayer;
    /**
     * One-shot guard for the scroll to the row named by the VER_POS_KEY extra: the background
     * search in loadSettleItems clears it after its first match, so later reloads do not scroll
     * again.
     */
    boolean scrollPending = true;
    /**
     * True only when the launch intent carried a HOME_POS_KEY of 0 or more, meaning the guide is
     * being used as a settings screen.
     */
    boolean fromSettings;

    @Override
    public void onBackPressed() {
        // In settings mode, back first jumps to the settings page and only a second back leaves.
        // Before initPages has run the pager has no adapter, so getAdapter() yields null. The
        // resulting exception is caught and back behaves normally.
        try {
            if (fromSettings) {
                int size = viewPager.getAdapter().getCount();
                int currentItem = viewPager.getCurrentItem();
                // Example with four pages: from position 1, 1 + 1 differs from 4, so the pager
                // moves to position 3 and back is consumed. At position 3, 3 + 1 equals 4 and the
                // default handling runs.
                if (currentItem + 1 != size) {
                    viewPager.setCurrentItem(size - 1);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The default back handling ends in finish(), so the override below still gets to clear
        // the guide flag and show the restart prompt.
        super.onBackPressed();
    }

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        // Only the sign of this extra is used here: the default -1 means a normal first-run guide,
        // and any value of 0 or more switches on settings mode.
        int homekey = getIntent().getIntExtra(ActivityLauncher.HOME_POS_KEY, -1);
        fromSettings = homekey > -1;
        viewPager = (ViewPager) findViewById(R.id.main_vpGuiding);
        context = this;
        nextButton = findViewById(R.id.tv_next);
        // Advances the guide by one page, or in settings mode jumps straight to the settings page.
        // On the last page it finishes instead.
        nextButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (viewPager != null) {
                    int currentItem = viewPager.getCurrentItem();
                    int size = viewPager.getAdapter().getCount();
                    // Example with four pages: at position 2, 3 <= 3 holds and the pager goes to
                    // position 3. At position 3, 4 <= 3 fails and the else branch finishes.
                    if (currentItem + 1 <= size - 1) {
                        if (fromSettings) {
                            viewPager.setCurrentItem(size - 1);
                        } else {
                            viewPager.setCurrentItem(currentItem + 1);
                        }
                    } else {
                        //finish去
                        finish();
                    }
                }
            }
        });
        skipButton = findViewById(R.id.tv_tg);
        // Skip finishes from any page; in settings mode onPageSelected keeps this button
        // invisible.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The pages are built 100 ms later on the application handler, so until initPages runs the
        // pager has no adapter and the page fields are null.
        BaseApplication.getInstance().getHandler().postDelayed(new Runnable() {
            @Override
            public void run() {
                initPages();
            }
        }, 100);
    }

    @Override
    protected void showRestartMessage() {
        // The visibility of this notice is the only thing finish() checks to decide whether to
        // offer a restart.
        findViewById(R.id.tv_restartmsg).setVisibility(View.VISIBLE);
    }

    @Override
    public void finish() {
        View view_restart = findViewById(R.id.tv_restartmsg);
        // The flag is cleared on every finish attempt, before the restart check, so it is stored
        // as false even when the prompt below keeps the activity open.
        SettingsStore.putBoolean("SHOWGUIDE", false);
        if (view_restart != null && view_restart.getVisibility() == View.VISIBLE) {
            // When a restart notice is showing, finish() opens a prompt instead of closing. OK
            // restarts the whole app, the other button closes only this screen, and Cancel leaves
            // the activity open.
            MessageDialog dialog = com.kongzue.dialog.v3.MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.hexin_reatsart)
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            SettingsStore.putBoolean("SHOWGUIDE", false);
                            BaseApplication.getInstance().restartApp();
                            return false;
                        }
                    })
                    .setCancelButton(R.string.cancel)
                    .setOtherButton(R.string.gnore_this_tip)
                    .setOnOtherButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            // Calls the parent finish directly: calling finish() here would
                            // re-enter this override and, with the notice still visible, open the
                            // same prompt again.
                            GuideActivity.super.finish();
                            return false;
                        }
                    });
        } else {
            super.finish();
        }
    }

    public void initPages() {
        // Inflation order is not layout-name order: pager position 0 is the "one" layout, 1 is
        // "third", 2 is "second" and 3 is "four". The settings row handlers 51, 100 and 101 rely
        // on these positions.
        pageViews = new ArrayList<>();
        LayoutInflater mLi = LayoutInflater.from(this);
        View v_one = mLi.inflate(R.layout.item_viewpaper_one, null, false);
        initFirstPage(v_one);
        pageViews.add(v_one);
        View v_third = mLi.inflate(R.layout.item_viewpaper_third, null, false);
        initThirdPage(v_third);
        pageViews.add(v_third);
        View v_second = mLi.inflate(R.layout.item_viewpaper_second, null, false);
        initSecondPage(v_second);
        pageViews.add(v_second);
        View v_four = mLi.inflate(R.layout.item_viewpaper_four, null, false);
        initFourthPage(v_four);
        pageViews.add(v_four);
        // The adapter gets the complete list only after all four pages have been inflated and
        // wired. This is why the pager has no adapter, and a page count of zero is never seen,
        // until this point.
        pagerAdapter = new GuidePagerAdapter(pageViews);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // The last page gets a finishing label and hides skip. Other pages show a
                // back-to-settings label in settings mode, or a continue label with skip
                // otherwise.
                if (position == pageViews.size() - 1) {
                    if (fromSettings) {
                        nextButton.setText(R.string.back_sttle2);
                    } else {
                        nextButton.setText(R.string.startuse);
                    }
                    skipButton.setVisibility(View.INVISIBLE);
                } else {
                    if (fromSettings) {
                        nextButton.setText(R.string.back_settle);
                        skipButton.setVisibility(View.INVISIBLE);
                    } else {
                        nextButton.setText(R.string.resume);
                        skipButton.setVisibility(View.VISIBLE);
                    }
                }
                // Any page change pauses the demo clip unless it is playing in the small floating
                // window, which keeps running while the user pages on.
                if (superPlayer != null) {
                    if (superPlayer.isPlaying() && !superPlayer.isTinyInScreen()) {
                        superPlayer.pause();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // In settings mode the pager opens on the settings page, and that page's guide title and
        // subtitle are hidden so it reads as a plain settings list.
        if (fromSettings) {
            viewPager.setCurrentItem(pageViews.size() - 1);
            v_four.findViewById(R.id.tv_title).setVisibility(View.GONE);
            v_four.findViewById(R.id.tv_subtitle).setVisibility(View.GONE);
        }
        // In night mode all page texts are shown in white
        try {
            // Any failure while reading night mode or recoloring is caught and printed, so the
            // guide still shows with its default colors.
            boolean needClean = BaseApplication.getInstance().isNightMode();
            if (needClean) {
                applyNightTextColor(v_one);
                applyNightTextColor(v_second);
                applyNightTextColor(v_third);
                applyNightTextColor(v_four);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Walks the view tree depth first and sets every TextView to white. Buttons, EditTexts and
     * Switches extend TextView, so they are recolored as well. Views that are neither a TextView
     * nor a ViewGroup, such as ImageViews, are left as they are.
     */
    private void applyNightTextColor(View view) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(Color.WHITE); // Apply night mode text color
        } else if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int k = 0; k < viewGroup.getChildCount(); k++) {
                View viewchild = viewGroup.getChildAt(k);
                applyNightTextColor(viewchild);
            }
        }
    }


    /**
     * Each child of ll_home must be an ImageView, and its index is the home theme number passed to
     * setHomeTheme. The child whose index equals the stored theme gets the highlight background
     * and the others get none.
     */
    private void initThemeOptions(View v_third) {
        HorizontalScrollView scrollView = v_third.findViewById(R.id.scv_home);
        LinearLayout linearLayout = v_third.findViewById(R.id.ll_home);
        int style = SettingsStore.getHomeTheme();
        // Runs again after every tap, so the listeners are replaced and the highlight is redrawn
        // from the stored theme each time.
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ImageView view = (ImageView) linearLayout.getChildAt(i);
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BaseApplication.getInstance().setHomeTheme(finalI, true);
                    initThemeOptions(v_third);
                    // Keeps the UI style in step with the home theme. Leaving the NEWMIMICRY home
                    // theme while the UI style is NEWMIMICRY drops the UI to FLAT and the bar to
                    // OLD. Picking NEWMIMICRY from any other UI style switches both UI and bar to
                    // NEWMIMICRY. Any other change leaves the UI and bar styles untouched.
                    int current = SettingsStore.getUiStyle();
                    int mimicryState = UiStyle.NEWMIMICRY.getState();
                    if (current == mimicryState) {
                        if (finalI != HomeStyle.NEWMIMICRY.getState()) {
                            // The launcher icon saved flag is reset only when the UI style
                            // actually changes, in either direction.
                            LauncherIconManager.getInstance(context).resetSavedFlag();
                            BaseApplication.getInstance().setUiStyle(UiStyle.FLAT.getState(), true);
                            BaseApplication.getInstance().setBarStyle(BarStyle.OLD.getState(), true);
                        }
                    } else {
                        if (finalI == HomeStyle.NEWMIMICRY.getState()) {
                            LauncherIconManager.getInstance(context).resetSavedFlag();
                            BaseApplication.getInstance().setUiStyle(mimicryState, true);
                            BaseApplication.getInstance().setBarStyle(BarStyle.NEWMIMICRY.getState(), true);
                        }
                    }
                    ToastUtils.postToastEvent(getString(R.string.change_success2));
                    //发送广播改变主页
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOADHOME));
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.RELOAOTTOM));
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                }
            });

            if (i == style) {
                view.setBackgroundResource(R.drawable.ignore_allblue_small_readow);
            } else {
                view.setBackgroundResource(0);
            }
        }
    }

    /**
     * The menu row has two image choices. Index 0 turns RESIDEMODE on, and any other index turns
     * it off. The side-menu position entry is visible only while the mode is on.
     */
    private void initMenuOptions(View v_third) {
        LinearLayout linearLayout = v_third.findViewById(R.id.ll_menu);
        boolean isShowSideMemu = SettingsStore.getBoolean("RESIDEMODE", true);
        v_third.findViewById(R.id.tv_residepos).setVisibility(isShowSideMemu ? View.VISIBLE : View.INVISIBLE);
        // Example: with RESIDEMODE stored false, selectpos is 1 and the second image is
        // highlighted. Tapping the first image stores true, and the re-run highlights index 0 and
        // shows the position entry.
        int selectpos = isShowSideMemu ? 0 : 1;
        for (int i = 0; i < linearLayout.getChildCount(); i++) {
            ImageView view = (ImageView) linearLayout.getChildAt(i);
            int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SettingsStore.putBoolean("RESIDEMODE", finalI == 0);
                    initMenuOptions(v_third);
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.CHANGERESIDEMENU));
                    ToastUtils.postToastEvent(getString(R.string.change_success2));
                }
            });
            if (i == selectpos) {
                view.setBackgroundResource(R.drawable.ignore_allblue_small_readow);
            } else {
                view.setBackgroundResource(0);
            }
        }
    }

    private void initThirdPage(View v_third) {
        // Theme choices are wired before the menu choices. Both read their current selection from
        // stored settings, so the order only affects wiring, not state.
        initThemeOptions(v_third);
        initMenuOptions(v_third);
        v_third.findViewById(R.id.tv_residepos).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showResidePositionDialog();
            }
        });
        v_third.findViewById(R.id.tv_bottom).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Constructing the dialog is the whole action; no reference to it is kept.
                new ThemeSettleDialog((Activity) context, false);
            }
        });
    }

    private void initFirstPage(View v_one) {
        v_one.findViewById(R.id.cl_core).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When enableAppFlag is true the core cannot be chosen here: only an informational
                // tip is shown, and the chooser is skipped by the early return.
                boolean appService = PrivacyHelper.enableAppFlag();
                if (appService) {
                    DialogUtils.showDialog(context, -1, R.string.tip, R.string.core_default_0, new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            return false;
                        }
                    });
                    return;
                }
                showCoreChooser();
            }
        });

        v_one.findViewById(R.id.cl_lanyan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bottom sheet shows a fixed layout; the empty bind callback means nothing in
                // it is filled in or wired.
                BottomDialog dialog = BottomDialog.show((AppCompatActivity) context, R.layout.item_viewpaper_one_lanyan_guide, new BottomDialog.OnBindView() {
                    @Override
                    public void onBind(BottomDialog dialog, View rootView) {

                    }
                });

            }
        });

        v_one.findViewById(R.id.cl_xiutan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.showDialog(context, -1, R.string.tip, R.string.qianglixiutan, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        return false;
                    }
                });
            }
        });

        v_one.findViewById(R.id.cl_plug).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, SupportJSActivity.class));
            }
        });

        v_one.findViewById(R.id.cl_quanxian).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, PowerActivity.class));
            }
        });

        v_one.findViewById(R.id.cl_cloud).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(context, DragActivity.class));
            }
        });
    }


    private void showCoreChooser() {
        // Three entries: index 0 selects the X5WEBVIEW core, index 1 the system core, and the last
        // one opens an explanatory page instead of changing anything.
        String[] provices = {getString(R.string.x5intro), getString(R.string.sysintro), getString(R.string.singleintro)};
        int coreCodeNow = new UserSettings(context).getSelectCore();

        // Only two states can be preselected: 0 when the stored core is X5WEBVIEW, and 1 for any
        // other stored value. The third entry is never marked.
        int coreIndexs;
        if (coreCodeNow == CoreType.X5WEBVIEW.getState()) {
            coreIndexs = 0;
        } else {
            coreIndexs = 1;
        }
        AppUtils.markItemChecked(provices, coreIndexs);

        BottomMenu.show((AppCompatActivity) context, provices, new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int arg1) {
                        // The last entry posts a TOURL event for a page under the club URL and
                        // leaves the stored core unchanged.
                        if (arg1 == provices.length - 1) {
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                                    ApiUrls.clubUrl() + "single.html"));
                        } else if (arg1 == 0) {
                            new UserSettings(context).setSelectCore(CoreType.X5WEBVIEW.getState());
                            // The tip about when the core change applies is shown only in settings
                            // mode, not during the first-run guide.
                            if (fromSettings) {
                                ToastUtils.postToastEvent(getString(R.string.core_set_tip));
                            }
                        } else {
                            new UserSettings(context).setSelectCore(CoreType.SYSWEBVIEW.getState());
                            if (fromSettings) {
                                ToastUtils.postToastEvent(getString(R.string.core_set_tip));
                            }
                        }
                    }

                }
        ).setTitle(R.string.default_core_selection);
    }

    private void initSecondPage(View v_second) {
        // Each switch starts from the stored value before its listener is attached. The listener
        // also writes only while the switch is pressed, so only a user tap changes the stored
        // setting.
        Switch sb_video = v_second.findViewById(R.id.sb_video);
        sb_video.setChecked(BrowserSettings.getInstance().isVideoEnhance());
        sb_video.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed())
                    BrowserSettings.getInstance().setVideoEnhance(isChecked);
            }
        });

        v_second.findViewById(R.id.iv_video).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the preview builds and starts the player once; later taps find
                // superPlayer set and do nothing.
                initVideo(v_second);
            }
        });
        v_second.findViewById(R.id.cl_qinglv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The watch-together screen receives the shared demo clip under the togetherurl
                // extra.
                Intent intent = new Intent(context, ToogetherPlayActivity.class);
                intent.putExtra("togetherurl", videoUrl);
                context.startActivity(intent);
            }
        });

        v_second.findViewById(R.id.cl_float).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // initVideo sets superPlayer synchronously, so the delayed task never sees null.
                // The 500 ms delay gives the just-started player time before it moves into the
                // floating window.
                initVideo(v_second);
                v.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        superPlayer.startTinyScreenInwindow();
                    }
                }, 500);

            }
        });

        v_second.findViewById(R.id.cl_dlna).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareHelper shareHelper = new ShareHelper();
                // Hands the demo clip to the shared cast/share flow with an empty final argument.
                shareHelper.shareM3u8((AppCompatActivity) context, videoUrl, "my video", "");
            }
        });

        Switch sb_scroll_float = v_second.findViewById(R.id.sb_scroll_float);
        sb_scroll_float.setChecked(BrowserSettings.getInstance().isScrollFloat());
        sb_scroll_float.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed())
                    BrowserSettings.getInstance().setScrollFloat(isChecked);
            }
        });
        // GOODVIDEO defaults to true, so the switch shows on when nothing has been stored yet.
        boolean goodvideoKey = SharedPrefs.getBoolean("GOODVIDEO", true);
        Switch sb_scroll_replace = v_second.findViewById(R.id.sb_scroll_replace);
        sb_scroll_replace.setChecked(goodvideoKey);
        sb_scroll_replace.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (buttonView.isPressed())
                    SharedPrefs.putBoolean("GOODVIDEO", isChecked);
            }
        });
    }

    public void initVideo(View v_second) {
        // Binding happens only on the first call: one controller is attached, the URL is set and
        // playback starts. Any later call is a no-op, even if the player has since been paused.
        if (superPlayer == null) {
            superPlayer = (SuperPlayerView) v_second.findViewById(R.id.spv_video);
            WebVideoController controller = new WebVideoController(superPlayer.getContext());
            // The same clip URL is given to the controller twice and to the player, so its
            // controls and the playing stream refer to one source.
            controller.addDefaultControlComponent("my video", false, videoUrl, videoUrl);
            superPlayer.setVideoController(controller);
            superPlayer.setUrl(videoUrl);
            superPlayer.start();
        }
    }


    private void initFourthPage(View v) {
        // settleView must be set before loadSettleItems runs, because that method finds the
        // ListView through it on this and every later call.
        settleView = v;
        loadSettleItems();
    }

    @Override
    protected void loadSettleItems() {
        // Rebuilds every row from stored settings on each call. Clicks and dialogs call it after
        // changes so each row's displayed value stays current.
        View v = settleView;
        ListView lv_settle = v.findViewById(R.id.lv_settle);
        // Clearing in place keeps the list instance the adapter already holds, so
        // notifyDataSetChanged is enough on later calls.
        if (settleItems == null) {
            settleItems = new ArrayList<SettleActivityBean>();
        } else {
            settleItems.clear();
        }

        int coreCodeNow = new UserSettings(context).getSelectCore();
        int c_n;
        // The core label has two outcomes: X5WEBVIEW gets its own name, and every other stored
        // core shows the original-core label.
        if (coreCodeNow == CoreType.X5WEBVIEW.getState()) {
            c_n = R.string.x5_core;
        } else {
            c_n = R.string.origin_core;

        }

        int nightdarktype = SettingsStore.getInt("nightmode", 0);
        // A stored nightmode of 0 labels the row as background color; any other value labels it as
        // eye protection.
        int ss2 = nightdarktype == 0 ? R.string.HomeActivity_Background_color : R.string.HomeActivity_Eye_protection;
        String[] sharesprovices = {context.getString(com.norvanex.moduleuser.R.string.moren), "ADM_PRO", "ADM_PAY", "IDM+", "迅雷"};
        // The stored download index picks one of five labels; 0, the default, is the first entry.
        int index = SharedPrefs.getInt(AppConstants.DOWNLOAD_DEFAULT_KEY, 0);

        String download_i = sharesprovices[index];
        String[] ss = {context.getString(R.string.moren), context.getString(R.string.duba), context.getString(R.string.d2345),
                context.getString(R.string.sougou), context.getString(R.string.hao123), context.getString(R.string.customs)};
        String[] uas = {getResources().getString(R.string.HomeActivity_mobile_ua), getResources().getString(R.string.HomeActivity_pc_chrome_ua),
                getResources().getString(R.string.HomeActivity_mobile_iphone_cache),
                getResources().getString(R.string.HomeActivity_custom1_cache), getResources().getString(R.string.HomeActivity_custom2_cache),
                getResources().getString(R.string.HomeActivity_custom3_cache)};
        String ua = "";
        try {
            // The stored user-agent index is a string, trimmed before parsing. For example " 2 "
            // parses to 2 and selects the third label. A non-numeric value is caught and leaves
            // the label empty.
            int pos = Integer.parseInt(SettingsStore.getString("ua_s", "0").trim());
            ua = uas[pos];
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }

        String[] fontsize = {context.getString(R.string.Super_large),
                context.getString(R.string.big), context.getString(R.string.normal),
                context.getString(R.string.smal), context.getString(R.string.Super_small)};
        String[] imgs = {context.getString(R.string.normal), getString(R.string.wifi_pic), getString(R.string.all_noimg)};
        String[] dlna = {getString(R.string.choise_to), context.getResources().getString(R.string.touping1),
                context.getResources().getString(R.string.touping2),
                context.getResources().getString(R.string.touping3)};
        // Tablets get three cast choices instead of four, without the touping2 entry, so stored
        // index 2 names a different entry there. Case 41 writes indexes to match each list.
        if (DeviceUtils.isTablet(context)) {
            dlna = new String[]{getString(R.string.choise_to), context.getResources().getString(R.string.touping1),
                    context.getResources().getString(R.string.touping3)};
        }
        int dlna_read = SharedPrefs.getInt(SharedPrefs.DLNA_KEY, -1);
        // -1 means nothing chosen and is shown as entry 0, the prompt-to-choose label.
        if (dlna_read == -1) {
            dlna_read = 0;
        }
        String[] caidans = {getString(R.string.caidan_0), getString(R.string.caidan_1), getString(R.string.caidan_2)};
        String[] qidongs = {getString(R.string.qidong_0), getString(R.string.qidong_1), getString(R.string.qidong_2)};
        // fontsize defaults to index 2, which is the normal label in this five-entry array ordered
        // from largest to smallest.
        String fontsizestring = fontsize[SettingsStore.getInt("fontsize", 2)];
        int nighttype = SettingsStore.getInt(SettingsStore.TEMP_KEY, 0);

        // Each bean's first number is the row type that the click switch below dispatches on, so
        // rows can be reordered without touching the handlers. SWITCH rows take their state as a
        // "0" or "1" string.
        settleItems.add(new SettleActivityBean(0, context.getResources().getString(R.string.HomeActivity_nightmode_settle),
                SettleAdapter.ItemType.SELECT, context.getString(ss2)));

        settleItems.add(new SettleActivityBean(25, context.getResources().getString(R.string.nightwith),
                SettleAdapter.ItemType.SWITCH, SettingsStore.getBoolean("withsys", true) ? "0" : "1"));

        // Section header rows use type -1, which matches no case, so tapping one only reloads the
        // list.
        settleItems.add(new SettleActivityBean(-1, context.getResources().getString(R.string.setting_1),
                SettleAdapter.ItemType.SBLIT, ""));
        // Rows 100 and 101 carry no value; their clicks jump to pager positions 2 and 0.
        settleItems.add(new SettleActivityBean(100, getString(R.string.settleve_0), SettleAdapter.ItemType.SELECT, ""));
        settleItems.add(new SettleActivityBean(101, getString(R.string.settleve_1), SettleAdapter.ItemType.SELECT, ""));
        settleItems.add(new SettleActivityBean(41, context.getResources().getString(R.string.dlna_select), SettleAdapter.ItemType.SELECT, dlna[dlna_read]));
        settleItems.add(new SettleActivityBean(5, context.getResources().getString(R.string.xiutanvideo), SettleAdapter.ItemType.SWITCH,
                BrowserSettings.getInstance().isSniffVideo() ? "0" : "1"));
        settleItems.add(new SettleActivityBean(3, context.getResources().getString(R.string.use_gest), SettleAdapter.ItemType.SWITCH,
                SettingsStore.getBoolean(SettingsStore.KEY_GESTURE, true) ? "0" : "1"));
        settleItems.add(new SettleActivityBean(32, getString(R.string.topfresh), SettleAdapter.ItemType.SWITCH,
                SettingsStore.getBoolean(SettingsStore.KEY_TOP_FRESH, true) ? "0" : "1"));
        settleItems.add(new SettleActivityBean(8, context.getResources().getString(R.string.coupon_detection), SettleAdapter.ItemType.SWITCH,
                BrowserSettings.getInstance().isCouponDetection() ? "0" : "1"));

        // The history row is added only while the flag is false, so its value is always "1" here.
        // After case 21 flips the flag, the next reload leaves the row out.
        if (!new UserSettings(context).getHistoryFlag()) {
            settleItems.add(new SettleActivityBean(21, context.getResources().getString(R.string.about_his), SettleAdapter.ItemType.SWITCH,
                    new UserSettings(context).getHistoryFlag() ? "0" : "1"));
        }
        // The voice assistant row is omitted on tablets.
        if (!DeviceUtils.isTablet(context)) {
            settleItems.add(new SettleActivityBean(12, context.getResources().getString(R.string.yuyin_settle), SettleAdapter.ItemType.SELECT,
                    M3u8Util.getVoiceAssistantUrl(context)));
        }
        settleItems.add(new SettleActivityBean(34, context.getResources().getString(R.string.homelishi), SettleAdapter.ItemType.SWITCH,
                BrowserSettings.getInstance().isHomeHistory() ? "0" : "1"));
        settleItems.add(new SettleActivityBean(-1, context.getResources().getString(R.string.setting_2),
                SettleAdapter.ItemType.SBLIT, ""));
        // The stored no-image mode indexes the three-entry imgs array: normal, images on one
        // network type only, or no images.
        settleItems.add(new SettleActivityBean(35, context.getResources().getString(R.string.graphless_mode), SettleAdapter.ItemType.SELECT,
                imgs[SettingsStore.getNoImgMode()]));
        settleItems.add(new SettleActivityBean(53, getString(R.string.new_page_need), SettleAdapter.ItemType.SWITCH, SettingsStore.getBoolean("newpage", false) ? "0" : "1"));

        settleItems.add(new SettleActivityBean(7, context.getResources().getString(R.string.resumesome), SettleAdapter.ItemType.SELECT,
                qidongs[SettingsStore.getInt("autostorev2", 0)]));

        settleItems.add(new SettleActivityBean(15, context.getResources().getString(R.string.edit_ua), SettleAdapter.ItemType.SELECT, ua));
        settleItems.add(new SettleActivityBean(18, context.getResources().getString(R.string.default_search_engine),
                SettleAdapter.ItemType.SELECT, SearchEngines.getInstance(context).getCurrentEngineName(context)));
        settleItems.add(new SettleActivityBean(19, context.getResources().getString(R.string.page_font_size), SettleAdapter.ItemType.SELECT, fontsizestring));
        settleItems.add(new SettleActivityBean(31, getString(R.string.to_tuku), SettleAdapter.ItemType.SWITCH,
                SharedPrefs.getBoolean(SharedPrefs.TO_TUKU_KEY, true) ? "0" : "1"));
        settleItems.add(new SettleActivityBean(36, getString(R.string.page_menu), SettleAdapter.ItemType.SELECT, caidans[SharedPrefs.getPageMenuIndex()]));
        settleItems.add(new SettleActivityBean(37, getString(R.string.dailisettle), SettleAdapter.ItemType.SELECT, ""));

        settleItems.add(new SettleActivityBean(-1, context.getResources().getString(R.string.setting_3),
                SettleAdapter.ItemType.SBLIT, ""));

        settleItems.add(new SettleActivityBean(10, context.getResources().getString(R.string.HomeActivity_daohang_settles), SettleAdapter.ItemType.SELECT, M3u8Util.getSelectedSearchTitle(context)));
        settleItems.add(new SettleActivityBean(11, context.getResources().getString(R.string.HomeActivity_fullscreenmode_settles), SettleAdapter.ItemType.SWITCH,
                BrowserSettings.getInstance().isFullScreen() ? "0" : "1"));//0:开，1：关
        settleItems.add(new SettleActivityBean(55, getString(R.string.screen), SettleAdapter.ItemType.SWITCH,
                com.norvanex.modulefunc.search.BrowserSettings.getInstance().isShowBottom() ? "0" : "1"));//0:开，1：关
        settleItems.add(new SettleActivityBean(16, context.getResources().getString(R.string.download_settle), SettleAdapter.ItemType.SELECT, download_i));
        settleItems.add(new SettleActivityBean(14, context.getResources().getString(R.string.Pdf_output_settings), SettleAdapter.ItemType.BUTTOM, ""));
        settleItems.add(new SettleActivityBean(29, getString(R.string.new_title), SettleAdapter.ItemType.SELECT,
                getString(SharedPrefs.getBoolean("drwpic", true) ? R.string.new_0 : R.string.new_1)));
        settleItems.add(new SettleActivityBean(54, getString(R.string.color_change), SettleAdapter.ItemType.SWITCH, SettingsStore.getBoolean("STATUSCOLOR", true) ? "0" : "1"));

        settleItems.add(new SettleActivityBean(51, getString(R.string.menu_01), SettleAdapter.ItemType.SELECT, ""));
        // The cache, privacy, service-terms and comments rows appear only in settings mode, and
        // the comments row also requires a non-domestic build.
        if (fromSettings) {
            settleItems.add(new SettleActivityBean(-1, context.getResources().getString(R.string.setting_4),
                    SettleAdapter.ItemType.SBLIT, ""));
            settleItems.add(new SettleActivityBean(20, context.getResources().getString(R.string.clear_cache), SettleAdapter.ItemType.BUTTOM, ""));
            settleItems.add(new SettleActivityBean(27, getString(R.string.cache_settle), SettleAdapter.ItemType.BUTTOM, ""));
            settleItems.add(new SettleActivityBean(22, context.getResources().getString(R.string.yinsi), SettleAdapter.ItemType.BUTTOM, ""));
            settleItems.add(new SettleActivityBean(23, context.getResources().getString(R.string.service_xy), SettleAdapter.ItemType.BUTTOM, ""));
            if (!DeviceUtils.isDomesticVersion(context)) {
                settleItems.add(new SettleActivityBean(24, context.getResources().getString(R.string.comments), SettleAdapter.ItemType.BUTTOM, ""));
            }
        }
        // The adapter and the click listener are created on the first call only. finalDlna is
        // captured then, and its contents depend only on the tablet check, so later reloads see
        // the same list.
        if (settleAdapter == null) {
            lv_settle.setAdapter(settleAdapter = new SettleAdapter(settleItems, context));
            String[] finalDlna = dlna;
            lv_settle.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Dispatch is on the tapped row's type, not its position. Type -1 and any type
                    // without a case fall through to the reload at the end.
                    int typeint_ = settleItems.get(position).getType();
                    switch (typeint_) {
                        case 25:
                            boolean withsys = SettingsStore.getBoolean("withsys", true);
                            SettingsStore.putBoolean("withsys", !withsys);
                            break;
                        case 0:
                            showNightModeDialog();
                            break;
                        case 7:
                            showStartupRestoreDialog();
                            break;
                        case 1:
                            BrowserSettings.getInstance().setVideoEnhance(!BrowserSettings.getInstance().isVideoEnhance());
                            break;
                        case 2:
                            BrowserSettings.getInstance().setVideoOnly(!BrowserSettings.getInstance().isVideoOnly());
                            break;
                        case 3:
                            BrowserSettings.getInstance().setGesture(!BrowserSettings.getInstance().isGesture(), true);
                            break;
                        case 4:
                            BrowserSettings.getInstance().setScrollFloat(!BrowserSettings.getInstance().isScrollFloat());
                            break;
                        case 5:
                            BrowserSettings.getInstance().setSniffVideo(!BrowserSettings.getInstance().isSniffVideo());
                            break;
                        case 6:
                            // Case 6 returns early, skipping the shared reload; only confirming
                            // the dialog flips the option and reloads.
                            MessageDialog messageDialog_6 = MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.ensurethis)
                                    .setOkButton(R.string.sure)
                                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            BrowserSettings.getInstance().setConfirmOption(!BrowserSettings.getInstance().isConfirmOption(), true);
                                            loadSettleItems();
                                            return false;
                                        }
                                    })
                                    .setCancelButton(R.string.cancel)
                                    .setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            return false;
                                        }
                                    });
                            return;
                        case 51:
                            // Pager position 1 is the theme and menu page, the "third" layout in
                            // initPages.
                            viewPager.setCurrentItem(1);
                            break;
                        case 8:
                            BrowserSettings.getInstance().setCouponDetection(!BrowserSettings.getInstance().isCouponDetection());
                            break;
                        case 10:
                            String selecturl = com.norvanex.modulefunc.search.BrowserSettings.getInstance().getHomeUrl();
                            AlertDialog.Builder builder_10 = new AlertDialog.Builder(context);
                            builder_10.setIcon(R.mipmap.icon_app);
                            builder_10.setTitle(context.getResources().getString(R.string.HomeActivity_daohang_settles));
                            String[] title = {context.getString(R.string.moren), context.getString(R.string.duba), context.getString(R.string.d2345),
                                    context.getString(R.string.sougou), context.getString(R.string.hao123), context.getString(R.string.customs)};
                            // The last URL is the current home URL itself, so the custom entry is
                            // preselected whenever none of the fixed URLs match. Example: a home
                            // URL equal to the bundled asset page stops the loop at index 0.
                            String[] urls = {"file:///android_asset/pages/homepage.html", ApiUrls.solightUrl(), "http://m.2345.com", "https://m.sogou.com/", "https://m.hao123.com/", selecturl};
                            // Preselect the entry matching the current home url, else the custom one
                            int defaultSelected = urls.length - 1;
                            for (int k = 0; k < urls.length; k++) {
                                if (urls[k].equals(selecturl)) {
                                    defaultSelected = k;
                                    break;
                                }
                            }
                            builder_10.setSingleChoiceItems(title, defaultSelected,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, final int which) {
                                            // The custom entry opens a second dialog prefilled
                                            // with the current home URL and all of it selected.
                                            // The URL is stored only when that dialog is
                                            // confirmed. Fixed entries are stored at once and
                                            // close the chooser.
                                            if (which == urls.length - 1) {
                                                final EditText editText = new EditText(context);
                                                if (!TextUtils.isEmpty(com.norvanex.modulefunc.search.BrowserSettings.getInstance().getHomeUrl())) {
                                                    editText.setText(com.norvanex.modulefunc.search.BrowserSettings.getInstance().getHomeUrl());
                                                    editText.selectAll();
                                                }
                                                new AlertDialog.Builder(context).setTitle(R.string.setdaohang).setIcon(R.mipmap.icon_app).setView(editText)
                                                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                                            public void onClick(DialogInterface dialogInterface, int i) {
                                                                dialogInterface.dismiss();
                                                                com.norvanex.modulefunc.search.BrowserSettings.getInstance().setHomeUrl(editText.getText().toString(), true);
                                                                notifySettingsChanged();
                                                            }
                                                        }).setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialogInterface, int whichButton) {
                                                        dialogInterface.dismiss();
                                                    }
                                                }).show();
                                            } else {
                                                com.norvanex.modulefunc.search.BrowserSettings.getInstance().setHomeUrl(urls[which], true);
                                                notifySettingsChanged();
                                                dialog.dismiss();
                                            }
                                            // The list reloads as soon as any entry is picked,
                                            // before a custom URL has been confirmed.
                                            loadSettleItems();
                                        }
                                    }
                            );
                            builder_10.show();
                            break;
                        case 11:
                            toggleFullScreen();
                            break;
                        case 12:
                            showVoiceSettings();
                            break;
                        case 13:
                            showResidePositionDialog();
                            break;
                        case 14:
                            // The PDF output row opens its popup; the zeros are passed through to
                            // PdfPrintPopup as given.
                            PdfPrintPopup pdfPopupWindow = new PdfPrintPopup((Activity) context, 0, 0);
                            pdfPopupWindow.show();
                            break;
                        case 15://ua
                            showUaDialog();
                            break;
                        case 16://download

                            showDownloaderDialog();
                            break;
                        case 29:
                            showNewPageStyleDialog();
                            break;
                        case 17:
                            // Unlike showCoreChooser, picking the last entry here also closes the
                            // guide after posting the page event.
                            String[] provices = {getString(R.string.x5intro), getString(R.string.sysintro), getString(R.string.singleintro)};
                            AlertDialog.Builder builder_17 = new AlertDialog.Builder(context, R.style.MyDialog);
                            builder_17.setItems(provices, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    if (which == provices.length - 1) {
                                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                                                ApiUrls.clubUrl() + "single.html"));
                                        finish();
                                        return;
                                    }
                                    if (which == 0) {
                                        new UserSettings(context).setSelectCore(CoreType.X5WEBVIEW.getState());
                                    } else {
                                        new UserSettings(context).setSelectCore(CoreType.SYSWEBVIEW.getState());
                                    }
                                    loadSettleItems();
                                    notifySettingsChanged();
                                }
                            });
                            builder_17.create().show();
                            break;
                        case 18:
                            showSearchEngineDialog();
                            break;
                        case 19:
                            showFontSizeDialog();
                            break;
                        case 20:
                            showClearCacheDialog();
                            break;
                        case 27:
                            showCacheSettings();
                            break;
                        case 42:
                            showExtraSettings();
                            break;
                        case 30:
                            String key_30 = SharedPrefs.TOGGLE_KEY;
                            SharedPrefs.putBoolean(key_30, !SharedPrefs.getBoolean(key_30, true));
                            break;
                        case 31:
                            String to_tuku = SharedPrefs.TO_TUKU_KEY;
                            SharedPrefs.putBoolean(to_tuku, !SharedPrefs.getBoolean(to_tuku, true));
                            break;
                        case 32:
                            BrowserSettings.getInstance().setTopFresh(!BrowserSettings.getInstance().isTopFresh(), true);
                            break;
                        case 33:
                            BrowserSettings.getInstance().setUseXunlei(!BrowserSettings.getInstance().isUseXunlei());
                            break;
                        case 21:
                            // The type-0 change event is posted only after the history flag has
                            // been flipped, so listeners read the new value.
                            SettleChangeEvent sevent_21 = new SettleChangeEvent();
                            sevent_21.setType(0);
                            new UserSettings(context).setHistoryFlag(!new UserSettings(context).getHistoryFlag());
                            EventBus.getDefault().post(sevent_21);
                            break;
                        case 22:
                            // Rows 22 to 24 each open a full-screen web view on a page from
                            // PrivacyHelper; the close button is the dialog's OK button.
                            FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = (SysWebView) rootView.findViewById(R.id.webView);
                                    webView.loadUrl(PrivacyHelper.getPrivacyUrl());
                                }
                            }).setOkButton(R.string.close).setTitle(getString(R.string.yinsi));
                            break;
                        case 23:
                            FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = (SysWebView) rootView.findViewById(R.id.webView);
                                    webView.loadUrl(PrivacyHelper.getServiceUrl());
                                }
                            }).setOkButton(R.string.close).setTitle(getString(R.string.service_xy));
                            break;
                        case 24:
                            FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = (SysWebView) rootView.findViewById(R.id.webView);
                                    // On the comments page, any download request is not downloaded
                                    // here. It posts a TOURL event for an archive page and then
                                    // calls ActivityLauncher.launch with an empty string.
                                    webView.setDownloadListener(new DownloadListener() {
                                        @Override
                                        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                                                    String mimetype, long contentLength) {
                                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL,
                                                    ApiUrls.clubUrl() + "archives/13/"));
                                            ActivityLauncher.launch(context, "");
                                        }
                                    });
                                    webView.loadUrl(PrivacyHelper.getCommentsUrl());
                                }
                            }).setOkButton(R.string.close).setTitle(getString(R.string.comments));
                            break;
                        case 41:
                            BottomMenu.show((AppCompatActivity) context, finalDlna, new OnMenuItemClickListener() {
                                @Override
                                public void onClick(String text, int index) {
                                    // Index 0 stores -1, meaning no choice. On tablets the menu
                                    // index is stored as is. On phones index 3 is stored as 0: for
                                    // example, picking the fourth entry stores 0, and the next
                                    // reload shows the first label.
                                    if (index == 0) {
                                        SharedPrefs.putInt(SharedPrefs.DLNA_KEY, -1);
                                        loadSettleItems();
                                        return;
                                    } else {
                                        if (DeviceUtils.isTablet(context)) {
                                            SharedPrefs.putInt(SharedPrefs.DLNA_KEY, index);
                                        } else {
                                            int ins = index == 3 ? 0 : index;
                                            SharedPrefs.putInt(SharedPrefs.DLNA_KEY, ins);
                                        }
                                    }
                                    loadSettleItems();
                                }
                            }).setTitle(getString(R.string.download_settle));
                            break;
                        case 35:
                            AlertDialog.Builder builderm = new AlertDialog.Builder(context, R.style.MyDialog);
                            builderm.setItems(imgs, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, final int noImg) {
                                    // noimg is stored first and the no-image flag is then reset to
                                    // off. Choice 2 always turns it on. Choice 1 posts a type-3
                                    // event and turns it on only when the network type is 1.
                                    // Example: choice 1 with network type 0 leaves images on and
                                    // posts only the type-3 event.
                                    SettingsStore.putInt("noimg", noImg);
                                    int netWorkState = NetworkUtils.getNetworkType(context);
                                    BrowserSettings.getInstance().setNoImage(false);
                                    if (noImg == 1) {
                                        SettleChangeEvent scevent1 = new SettleChangeEvent();
                                        scevent1.setType(3);
                                        EventBus.getDefault().post(scevent1);
                                    }
                                    if (noImg == 2) {
                                        com.norvanex.modulefunc.search.BrowserSettings.getInstance().setNoImage(true);
                                        SettleChangeEvent scevent2 = new SettleChangeEvent();
                                        scevent2.setType(2);
                                        EventBus.getDefault().post(scevent2);
                                        EventBus.getDefault().post(new ShowToastMessageEvent(getString(R.string.foryou_noimg)));
                                    } else if (netWorkState == 1
                                            && noImg == 1) {
                                        BrowserSettings.getInstance().setNoImage(true);
                                        SettleChangeEvent scevent2 = new SettleChangeEvent();
                                        scevent2.setType(2);
                                        EventBus.getDefault().post(scevent2);
                                        EventBus.getDefault().post(new ShowToastMessageEvent(getString(R.string.foryou_wifiimg)));
                                    }
                                    loadSettleItems();
                                }
                            });
                            builderm.create().show();
                            break;
                        case 36:
                            // The checked-marked copy of the labels is what the menu shows; the
                            // picked index is stored directly as the page menu setting.
                            String[] strings = AppUtils.markItemChecked(caidans, SharedPrefs.getPageMenuIndex());
                            BottomMenu.show((AppCompatActivity) context, strings, new OnMenuItemClickListener() {
                                @Override
                                public void onClick(String text, int index) {
                                    SharedPrefs.putInt(SharedPrefs.PAGE_MENU_KEY, index);
                                    loadSettleItems();
                                }
                            }).setTitle(getString(R.string.page_menu));
                            break;
                        case 37:
                            InputDialog.build((AppCompatActivity) context)
                                    .setTitle(R.string.tip)
                                    .setMessage(getString(R.string.ip_tip2))
                                    .setInputText(SettingsStore.getString("daili", ""))
                                    .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                            // The raw input is stored before it is validated, so
                                            // even rejected text is shown again next time.
                                            SettingsStore.putString("daili", inputStr);
                                            // Empty input clears the proxy and reports that,
                                            // ending the handler here.
                                            if (TextUtils.isEmpty(inputStr)) {
                                                ProxyHelper.clearProxy();
                                                DialogUtils.showDialog(context, -1, R.string.tip, R.string.ip_tip5, new OnDialogButtonClickListener() {
                                                    @Override
                                                    public boolean onClick(BaseDialog baseDialog, View v) {
                                                        return false;
                                                    }
                                                });
                                                return false;
                                            }
                                            if (inputStr.contains(":")) {
                                                String[] args = inputStr.split(":");
                                                if (args.length == 2) {
                                                    try {
                                                        ProxyHelper.setProxy(args[0], Integer.parseInt(args[1]));
                                                        DialogUtils.showDialog(context, -1, R.string.tip, R.string.ip_tip4, new OnDialogButtonClickListener() {
                                                            @Override
                                                            public boolean onClick(BaseDialog baseDialog, View v) {
                                                                return false;
                                                            }
                                                        });
                                                        return false;
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                            DialogUtils.showDialog(context, -1, R.string.tip, R.string.ip_tip3, new OnDialogButtonClickListener() {
                                                @Override
                                                public boolean onClick(BaseDialog baseDialog, View v) {
                                                    return false;
                                                }
                                            });
                                            return false;
                                        }
                                    })
                                    .setCancelButton(R.string.cancel)
                                    .setCancelable(true)
                                    .show();
                            break;
                        case 100:
                            viewPager.setCurrentItem(2);
                            break;
                        case 101:
                            viewPager.setCurrentItem(0);
                            break;
                        case 34:
                            BrowserSettings.getInstance().setHomeHistory(!BrowserSettings.getInstance().isHomeHistory());
                            AnyLayer.toast()
                                    .message(getString(R.string.huancun_no))
                                    .textColorInt(Color.WHITE)
                                    .backgroundColorRes(R.color.colorPrimary)
                                    .gravity(Gravity.CENTER)
                                    .show();
                            break;
                        case 53:
                            // The new value is the negation of the stored "newpage" flag, which is
                            // the same key the row's switch value is read from.
                            BrowserSettings.getInstance().setNewPage(!SettingsStore.getBoolean("newpage", false));
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SETTLENEWPAGE));
                            break;

                        case 55:
                            // The flag is toggled first, then an event is posted so that listeners
                            // can show or hide the bottom area.
                            BrowserSettings.getInstance().setShowBottom(!BrowserSettings.getInstance().isShowBottom());
                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SHOWBOTTOM));
                            break;
                        case 54:
                            SettingsStore.putBoolean("STATUSCOLOR", !SettingsStore.getBoolean("STATUSCOLOR", true));
                            break;
                    }
                    // Every case except 6 ends here, so toggles show their new state at once.
                    // Dialog handlers reload again when they finish.
                    loadSettleItems();
                }
            });
        } else {
            // Later calls reuse the adapter and listener, which already read settleItems.
            settleAdapter.notifyDataSetChanged();
        }
        ListView finalLv_settle = lv_settle;
        // The background search reads a copy, so a reload on the UI thread that clears and refills
        // settleItems cannot change the list while it is being scanned.
        ArrayList<SettleActivityBean> itemsSnapshot = new ArrayList<SettleActivityBean>(settleItems);
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                if (!scrollPending) return;
                // A VER_POS_KEY of -1, the default, means no row was requested. Otherwise the
                // value is a row type: for example, 37 scrolls to the proxy row wherever it
                // currently sits.
                int typeint_ = getIntent().getIntExtra(ActivityLauncher.VER_POS_KEY, -1);
                if (typeint_ == -1) return;
                for (int i = 0; i < itemsSnapshot.size(); i++) {
                    int typeint = itemsSnapshot.get(i).getType();
                    if (typeint == typeint_) {
                        int finalI = i;
                        // Scrolling must happen on the UI thread, so only the matched index is
                        // handed back there.
                        GuideActivity.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                finalLv_settle.smoothScrollToPosition(finalI);
                            }
                        });
                        // Clearing the flag stops later reloads from scrolling again; the loop
                        // keeps scanning, but only the first match clears the flag.
                        scrollPending = false;
                    }

                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        // The player exists only if a video tap bound it. It is released before the parent
        // teardown.
        if (superPlayer != null) {
            superPlayer.release();
        }
        super.onDestroy();

    }
}
