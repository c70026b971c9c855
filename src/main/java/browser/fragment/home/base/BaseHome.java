/*
 * A home-page fragment base that picks a themed subclass, loads launcher tiles and shows them in a
 * grid with a search box and a logo. Tiles are loaded on a pool thread through
 * LauncherIconManager. Its onBuilt or onLoaded answer hands two lists to refreshGrid, which swaps
 * them into iconList and the static moreIcons on the UI thread, creates the adapter on first load
 * and runs setupGrid a second later. Mini programs are kept in the static miniPrograms list. Up to
 * twelve become grid tiles, and more than that go to the panel behind a "more" tile. EventBus
 * events drive colours, the logo, reloads and tile clicks; registration starts in setupGrid and
 * ends in onDestroyView or onDestroy.
 */
package browser.fragment.home.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import browser.adapter.HomePageSearchdapter;
import browser.fragment.home.ChromeTheme;
import browser.fragment.home.EdgTheme;
import browser.fragment.home.NeTheme;
import browser.fragment.home.OldTheme;
import browser.fragment.home.QuarkTheme;
import browser.fragment.home.ViaTheme;
import browser.fragment.home.WebTheme;
import browser.ui.activities.HomeActivity;

import com.example.moduledatabase.config.ui.HomeStyle;
import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.dao.MiniProgramDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.example.moduledatabase.user.UserUtil;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.HomeFragmentChange;
import com.norvanex.modulebase.events.MConfigurationChanged;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.KeyboardUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulecommon.activitys.LightApp;
import com.norvanex.modulecommon.activitys.VipActivity;
import com.norvanex.modulecommon.views.LauncherGridPanel;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulemain.R;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduletheme.ThemeLayouts;
import com.norvanex.moduletheme.views.NoFreshGridView;
import com.norvanex.moduleuser.callback.BooleanCallback;
import com.norvanex.moduleuser.helper.ActivityLauncher;
import com.norvanex.moduleuser.helper.LauncherIconManager;
import com.norvanex.moduleuser.helper.M3u8Util;
import com.norvanex.moduleuser.ui.activitys.DragActivity;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Implements SwipeRemoveListener with an empty onSwipeRemove, and BooleanCallback through
 * onResult, which restyles the search text and the default logo.
 */
public class BaseHome extends Fragment implements SlideCutListView.SwipeRemoveListener, BooleanCallback {
    private HomeCallback callback;
    public EditText searchInput;
    public ImageView leftIcon, goIcon;
    /**
     * Read by the go icon's click handler: when true, a click hides the search and the keyboard
     * instead of posting the QR code event.
     */
    public boolean searchFocused;
    /**
     * The grid's own list, handed to the adapter in refreshGrid and always cleared and refilled in
     * place, so the adapter keeps the same reference. Tiles with id -1 are routed by their url
     * code in onIconClicked; every other tile is opened as a bookmark.
     */
    public ArrayList<LauncherIconBean> iconList = new ArrayList<>();
    public Context context;
    /**
     * Shared by every instance, like miniPrograms. It holds the tiles past the grid's capacity
     * and, with many mini programs, their tiles too. The more panel is built with this very list.
     */
    public static ArrayList<LauncherIconBean> moreIcons = new ArrayList<>();
    /**
     * Mini programs not pinned to the home page, refilled from the database. The size > 15 check
     * caps it at sixteen, and its size picks loadFewIcons or loadManyIcons.
     */
    public static ArrayList<MiniProgramEvent> miniPrograms = new ArrayList<>();

    /**
     * Set true by search and false by clearSearch.
     */
    public boolean searchInProgress = false;

    /**
     * Passes null, which never equals the asset page url, so this returns a WebTheme built with
     * null.
     */
    public static BaseHome createHome() {
        return createTheme(null);
    }

    public static BaseHome createTheme(String url) {
        // Any url other than the bundled home page asset, null included, gets a web-page theme.
        // Only the asset url picks a native theme from the stored home style.
        if (!TextUtils.equals("file:///android_asset/pages/homepage.html", url)) {
            return new WebTheme(url);
        } else {
            if (BaseApplication.getInstance().getHomeTheme() == HomeStyle.NEWMIMICRY.getState()) {
                return new NeTheme();
            } else if (BaseApplication.getInstance().getHomeTheme() == HomeStyle.OLD.getState()) {
                return new OldTheme();
            } else if (BaseApplication.getInstance().getHomeTheme() == HomeStyle.QUARK.getState()) {
                return new QuarkTheme();
            } else if (BaseApplication.getInstance().getHomeTheme() == HomeStyle.CHROME.getState()) {
                return new ChromeTheme();
            } else if (BaseApplication.getInstance().getHomeTheme() == HomeStyle.VIA.getState()) {
                return new ViaTheme();
            } else if (BaseApplication.getInstance().getHomeTheme() == HomeStyle.EDG.getState()) {
                return new EdgTheme();
            } else {
                // A stored style that matches none of the states falls back to NeTheme, the same
                // theme as NEWMIMICRY.
                return new NeTheme();
            }
        }

    }

    public void setCallback(HomeCallback k) {
        this.callback = k;
    }

    /**
     * Runs on the main thread. The colour cases expect the message to hold an integer colour; a
     * non-numeric message makes Integer.parseInt throw NumberFormatException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onHomeFragmentChange(HomeFragmentChange event) {
        switch (event.getType()) {
            case THINKCOLOR:
                if (suggestionAdapter != null) {
                    suggestionAdapter.setTextColor(Integer.parseInt(event.getMsg()));
                }
                break;
            case USERINPUTCOLORSIMPLE:
                searchInput.setTextColor(Integer.parseInt(event.getMsg()));
                break;
            case USERINPUTCOLOR:
                if (searchInput != null) {
                    // An empty box first gets a fixed placeholder text, so the new colour has
                    // visible text to show on.
                    if (TextUtils.isEmpty(searchInput.getText().toString())) {
                        searchInput.setText("示例应用");
                    }
                    searchInput.setTextColor(Integer.parseInt(event.getMsg()));
                }
                break;
            case LOGOSHOW:
                // Only the exact message "show" shows the logo. Any other message makes it
                // INVISIBLE, which keeps its space in the layout.
                if (TextUtils.equals(event.getMsg(), "show")) {
                    logoView.setVisibility(View.VISIBLE);
                } else {
                    logoView.setVisibility(View.INVISIBLE);
                }
                break;
            case LIGHTFONTCOLOR:
                // Only tiles with id -1 take the new title colour; bookmark tiles keep theirs.
                for (int i = 0; i < iconList.size(); i++) {
                    if (iconList.get(i).getId() == -1) {
                        iconList.get(i).getTitle().setColortitle(Integer.parseInt(event.getMsg()));
                    }
                }
                // The manager's saved flag is reset before the grid redraws with the recoloured
                // titles.
                LauncherIconManager.getInstance(context).resetSavedFlag();
                gridAdapter.notifyDataSetChanged();
                break;
            case KUANCOLOR:
                onKuanColorChanged();
                break;
            case BGTRANS:
                // The activity redraws the home background for every style except NEWMIMICRY. The
                // cast requires context to be a HomeActivity.
                if (BaseApplication.getInstance().getHomeTheme() != HomeStyle.NEWMIMICRY.getState())
                    ((HomeActivity) context).refreshHomeBackground();
                break;
            case UpdateLightAppEvent:
                // Rebuilt from the database as in onBuilt, except that pinned programs (place 0)
                // are skipped here rather than added to the grid.
                miniPrograms.clear();
                ArrayList<MiniProgramLists> miniProgramLists = MiniProgramDao.getAllPrograms();
                for (MiniProgramLists item : miniProgramLists) {
                    MiniProgramEvent miniProgramEvent = item.getMiniProgramEvent();
                    // A row with no event ends the whole scan, not just that row.
                    if (miniProgramEvent == null)
                        break;
                    if (item.getPlace() == 0) {
                        continue;
                    }
                    // The check comes before the add, so at most sixteen programs are kept: with
                    // sixteen already in the list, 16 > 15 breaks.
                    if (miniPrograms.size() > 15)
                        break;
                    miniPrograms.add(miniProgramEvent);
                }
                if (miniPrograms.size() <= 12) {
                    // The grid variant depends on the size of miniPrograms, with the same
                    // threshold of 12 as setupGrid.
                    loadFewIcons();
                } else {
                    loadManyIcons();
                }
                break;
            case onItemClick:
                String msg = event.getMsg();
                // The message holds the tile's position in iconList. State 0 is a plain click; any
                // other state opens DragActivity with that tile's id under "selectid".
                int pos = Integer.parseInt(msg);
                int state = event.getState();
                if (state == 0) {
                    onIconClicked(pos);
                } else {
                    int id = iconList.get(pos).getId();
                    Intent intent = new Intent(context, DragActivity.class);
                    intent.putExtra("selectid", id);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_bottom_in, R.anim.animal_alpha_dismiss);
                }
                break;
        }
    }

    /**
     * Hook for KUANCOLOR; it is empty here, so that event does nothing unless this method is
     * overridden.
     */
    public void onKuanColorChanged() {

    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {

    }

    public SlideCutListView slideCutListView;

    /**
     * Null until refreshGrid first runs, and null again after onDestroyView. refreshGrid treats
     * null as a first load and builds the adapter, the listeners and the delayed setupGrid.
     */
    public BaseAdapter gridAdapter;

    public NoFreshGridView appGrid;
    public ImageView logoView;
    public View rootView;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment instance survives configuration changes with its fields, while its views
        // are still rebuilt.
        setRetainInstance(true);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        if (view != null) {
            try {
                // findViews reads rootView, so rootView must already be set. Icon loading then
                // moves to a pool thread because it reads the database. Any exception is shown as
                // a long toast with its message.
                findViews();
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        loadIcons();
                    }
                });
            } catch (Exception e) {
                ToastUtils.showLongToastText(context, e.getMessage());
            }
        }
    }

    /**
     * Called from refreshGrid on the UI thread each time an adapter is created. It also looks up
     * logoView and starts loading the logo, so the logo appears only after the first icons arrive.
     */
    public void initListeners() {
        leftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SearchEngines.getInstance(context).showEngineMenu(context, leftIcon);
            }
        });

        goIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (searchFocused) {
                    hideSearch();
                    InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
                } else {
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE));
                }
            }
        });

        goIcon.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.QRCODE_LONG));
                return true;//不要把长按事件传透下去
            }
        });

        // logoView is looked up here rather than in findViews, so it stays null until the first
        // refreshGrid.
        logoView = rootView.findViewById(R.id.losefocus_bt);
        loadLogo();
    }

    /**
     * Hook called when the go icon is clicked while the search has focus; it is empty here.
     */
    public void hideSearch() {

    }

    /** Few mini programs: each one is a tile of the grid. */
    protected void loadFewIcons() {
        addMiniProgramTiles(iconList);
    }

    /**
     * Adds the mini programs that no tile shows yet to the given list, as the ones kept on the home
     * page are built in loadIcons, and redraws the grid.
     */
    private void addMiniProgramTiles(ArrayList<LauncherIconBean> target) {
        // The font colour is read once and used for all new tiles.
        int fontColor = SettingsStore.getLightAppFontColor();
        for (MiniProgramEvent program : miniPrograms) {
            // A program counts as shown when its url matches a tile in either the grid or the more
            // panel. Repeated calls therefore add no duplicates, and two programs with the same
            // url add only one tile.
            boolean shown = false;
            for (LauncherIconBean icon : iconList) {
                shown |= TextUtils.equals(icon.getUrl(), program.getUrl());
            }
            for (LauncherIconBean icon : moreIcons) {
                shown |= TextUtils.equals(icon.getUrl(), program.getUrl());
            }
            if (!shown) {
                // Built like the pinned tiles in onBuilt: mode 1, no background colour and id -1.
                // A click then routes by url, ending in the LightApp branch unless the url equals
                // one of the codes.
                target.add(new LauncherIconBean().setTitle(new LauncherIconTitleBean()
                        .setTitle(program.getName())
                        .setMode(1)
                        .setImg(program.getImg())
                        .setStitle(program.getTopcoler()).setColorbg(0)
                        .setColortitle(fontColor)).setId(-1).setUrl(program.getUrl()));
            }
        }
        // After onDestroyView the adapter is null; the list is still filled for the next adapter.
        if (gridAdapter != null) {
            gridAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs one second after the adapter is first set. It registers for EventBus, adds the mini
     * program tiles and installs two handlers: a touch toggle for the "add" tile, and a background
     * tap that drops the search focus.
     */
    public void setupGrid() {
        // EventBus throws when the same subscriber registers twice, and setupGrid runs again after
        // each rebuilt view.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        if (miniPrograms.size() <= 12) {
            loadFewIcons();
        } else {
            loadManyIcons();
        }
        appGrid.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                onGridTouched();
                // Each ACTION_DOWN on the grid flips the points indicator. Hiding it removes the
                // "add" tile and showing it appends one. The list is edited and the adapter is
                // notified on the UI thread.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    View iv_points = rootView.findViewById(R.id.iv_points);
                    if (iv_points != null) {
                        // Toggling the points indicator also removes or appends the "add" icon
                        if (iv_points.getVisibility() == View.VISIBLE) {
                            iv_points.setVisibility(View.INVISIBLE);
                            // The edit runs on a later pass of the UI thread. The inner
                            // runOnUiThread then notifies at once, because it is already on that
                            // thread.
                            appGrid.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        for (int i = 0; i < iconList.size(); i++) {
                                            // Only the first "add" tile is removed, and the break
                                            // stops the loop before it steps over a shifted index.
                                            if (TextUtils.equals(iconList.get(i).getUrl(), "add")) {
                                                iconList.remove(i);
                                                getActivity().runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        gridAdapter.notifyDataSetChanged();
                                                    }
                                                });
                                                break;
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        } else {
                            iv_points.setVisibility(View.VISIBLE);
                            appGrid.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // h becomes true if any tile already has the "add" url, so
                                        // repeated shows never append a second one.
                                        boolean h = false;
                                        for (int i = 0; i < iconList.size(); i++) {
                                            if (TextUtils.equals(iconList.get(i).getUrl(), "add")) {
                                                h = true;
                                            }
                                        }
                                        if (!h) {
                                            int font_ground = SettingsStore.getLightAppFontColor();
                                            iconList.add(createAddIcon(font_ground));
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    gridAdapter.notifyDataSetChanged();
                                                }
                                            });
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }

                    }
                }
                // Returning false lets the grid still handle the touch itself, so item clicks and
                // scrolling keep working.
                return false;
            }
        });
        if (rootView == null)
            return;
        // A tap on this background clears the search focus and hides the keyboard.
        ConstraintLayout ll_bg = rootView.findViewById(R.id.ll_bg);
        ll_bg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchInput.clearFocus();
                KeyboardUtils.hideKeyboard(searchInput);
            }
        });
    }


    private void onGridTouched() {
    }

    @Override
    public void onDestroyView() {
        // The retained view is detached from its old parent. The adapter and the more panel are
        // cleared, so the next refreshGrid builds them for the new view.
        if (rootView != null && rootView.getParent() != null) {
            ((ViewGroup) rootView.getParent()).removeView(rootView);
        }
        gridAdapter = null;
        moreDialog = null;

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        // A null rootView is what refreshGrid and the delayed setupGrid check to skip work for a
        // dropped view.
        rootView = null;

        super.onDestroyView();
    }

    /**
     * Needs rootView, and looks up the grid and the logo again. Example: in landscape the grid
     * gets 10 columns and the logo 20 percent of the width; in portrait the grid gets the theme's
     * column count and the logo 40 percent.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConfigurationChanged(MConfigurationChanged mConfigurationChanged) {
        appGrid = rootView.findViewById(R.id.sc_app);
        logoView = rootView.findViewById(R.id.losefocus_bt);
        if (mConfigurationChanged.isLandscape()) {
            appGrid.setNumColumns(10);
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
            lp.matchConstraintPercentWidth = 0.2f;
            logoView.setLayoutParams(lp);
        } else {
            appGrid.setNumColumns(ThemeLayouts.getInstance().getNumColumns());
            ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) logoView.getLayoutParams();
            lp.matchConstraintPercentWidth = 0.4f;
            logoView.setLayoutParams(lp);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only if still registered, since onDestroyView may already have done so.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    public void onPageShown() {
    }

    @Override
    public void onSwipeRemove(SlideCutListView.SwipeDirection direction, final int position) {
    }

    /** Many mini programs: they go to the "more" panel, whose tile the grid then gets. */
    public void loadManyIcons() {
        // The "more" tile is added only if no tile already has the "more" url, so repeated calls
        // keep a single one.
        boolean hasMore = false;
        for (LauncherIconBean icon : iconList) {
            hasMore |= TextUtils.equals(icon.getUrl(), "more");
        }
        if (!hasMore) {
            LauncherIconTitleBean title = new LauncherIconTitleBean();
            title.setTitle(getResources().getString(R.string.more));
            title.setMode(1);
            title.setImg("more_icon");
            title.setColorbg(0);
            title.setColortitle(SettingsStore.getLightAppFontColor());
            LauncherIconBean moreIcon = new LauncherIconBean();
            moreIcon.setId(-1);
            moreIcon.setUrl("more");
            moreIcon.setTitle(title);
            iconList.add(moreIcon);
        }
        // Here the mini program tiles go to the static moreIcons list, the one the panel is built
        // with, not to the grid.
        addMiniProgramTiles(moreIcons);
    }

    public HomePageSearchdapter suggestionAdapter;

    public void findViews() {
        leftIcon = rootView.findViewById(R.id.fl_left);
        goIcon = rootView.findViewById(R.id.homepage_go);
        searchInput = rootView.findViewById(R.id.homepage_tx);
        // In night mode the search text takes a fixed resource colour; otherwise it takes the
        // stored colour.
        if (BaseApplication.getInstance().isNightMode())
            searchInput.setTextColor(context.getResources().getColor(R.color.left_fonts_color));
        else {
            int readtrantag = SettingsStore.getSearchTextColor();
            searchInput.setTextColor(readtrantag);
        }
        appGrid = rootView.findViewById(R.id.sc_app);

    }

    /**
     * The stored logo is either an http(s) url loaded into the view, or a file path decoded and
     * downsampled here. When nothing is stored, night mode shows the built-in white logo and other
     * modes leave the view as it is.
     */
    private void loadLogo() {
        boolean is_use_logo = SettingsStore.isLogoEnabled();
        // GONE removes the logo's space from the layout, and nothing is loaded.
        if (!is_use_logo) {
            logoView.setVisibility(View.GONE);
            return;
        }
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // Read on the pool thread. A value starting with "http" covers both http and
                // https, and Glide loads it on the UI thread.
                final String readlogo64 = SettingsStore.getLogo();
                if (!TextUtils.isEmpty(readlogo64)) {
                    try {
                        if (readlogo64.startsWith("http")) {
                            logoView.post(new Runnable() {
                                @Override
                                public void run() {
                                    com.bumptech.glide.Glide.with(context).load(readlogo64).into(logoView);
                                }
                            });
                            return;
                        }
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // This first decode reads only the image's dimensions and allocates no
                        // pixels.
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(readlogo64, options);
                        int imageHeight = options.outHeight;
                        int imageWidth = options.outWidth;
                        System.out.println("picture " + imageWidth + " " + imageHeight);

                        Display dpDisplay = getActivity().getWindowManager().getDefaultDisplay();
                        int screenWidth = dpDisplay.getWidth();
                        int screenHeight = dpDisplay.getHeight();
                        System.out.println("screen " + screenWidth + " " + screenHeight);

                        // Downsample large images to roughly the screen size
                        int scale = 1;
                        // Integer division. Example: a 4000x3000 image on a 1080x2340 screen gives
                        // widthScale 3 and heightScale 1, so scale is 3. An image smaller than the
                        // screen on both sides gives 0 and 0, and scale stays 1.
                        int widthScale = imageWidth / screenWidth;
                        int heightScale = imageHeight / screenHeight;
                        if (widthScale >= heightScale && widthScale >= 1)
                            scale = widthScale;
                        else if (widthScale < heightScale && heightScale >= 1)
                            scale = heightScale;

                        options.inSampleSize = scale;
                        options.inJustDecodeBounds = false;

                        // The second decode uses the sample size, and the bitmap is set on the
                        // view on the UI thread.
                        final Bitmap myBitmap = BitmapFactory.decodeFile(readlogo64, options);
                        logoView.post(new Runnable() {
                            @Override
                            public void run() {
                                logoView.setImageBitmap(myBitmap);
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (BaseApplication.getInstance().isNightMode()) {
                    logoView.post(new Runnable() {
                        @Override
                        public void run() {
                            com.bumptech.glide.Glide.with(logoView.getContext()).load(R.mipmap.home_top_white).into(logoView);
                        }
                    });

                }
            }
        });
    }

    /**
     * May run on a pool thread, as it does from onViewCreated and updategridF.
     */
    public void loadIcons() {
        // One-time reset of some stored flags
        if (SettingsStore.getBoolean("5.6.6once", true)) {
            SettingsStore.putBoolean("5.6.6once", false);
            SettingsStore.putBoolean(SettingsStore.KEY_LEGACY_FLAG, false);
            SettingsStore.setLegacyModeEnabled(false);
            SettingsStore.setLegacyLayoutEnabled(false);
        }
        // The manager answers either with onBuilt, where the lists are assembled here, or with
        // onLoaded, where they come ready-made. Both end in refreshGrid, which copies them into
        // the grid's and the more panel's lists and does the adapter work on the UI thread.
        LauncherIconManager.getInstance(context).loadIcons(new LauncherIconManager.LoadCallback() {

            @Override
            public void onBuilt(ArrayList<LauncherIconBean> stockLuncher, int FONT_GROUND) {
                // filled again from the database, as on the other two paths
                final ArrayList<MiniProgramEvent> programs = new ArrayList<>();
                // Pinned programs (place 0) become grid tiles right away. Others are gathered for
                // the static list, at most sixteen, and a row with no event ends the scan.
                ArrayList<MiniProgramLists> miniProgramLists = MiniProgramDao.getAllPrograms();
                for (MiniProgramLists item : miniProgramLists) {
                    MiniProgramEvent miniProgramEvent = item.getMiniProgramEvent();
                    if (miniProgramEvent == null)
                        break;
                    if (item.getPlace() == 0) {
                        stockLuncher.add(
                                new LauncherIconBean().setTitle(new LauncherIconTitleBean()
                                        .setTitle(miniProgramEvent.getName())
                                        .setMode(1)
                                        .setImg(miniProgramEvent.getImg())
                                        .setStitle(miniProgramEvent.getTopcoler()).setColorbg(0)
                                        .setColortitle(FONT_GROUND)).setId(-1).setUrl(miniProgramEvent.getUrl()));
                        continue;
                    }
                    if (programs.size() > 15)
                        break;
                    programs.add(miniProgramEvent);

                }
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        miniPrograms.clear();
                        miniPrograms.addAll(programs);
                    }
                });

                // Bookmarks are appended after the pinned programs, and M3u8Util.sortLauncherIcons
                // then orders the combined list.
                ArrayList<LauncherIconBean> stockLuncher2 = BookmarkDao.getAll();
                stockLuncher.addAll(stockLuncher2);

                ArrayList<LauncherIconBean> trumLaunchers = M3u8Util.sortLauncherIcons(stockLuncher);
                ArrayList<LauncherIconBean> icons = new ArrayList<>();
                ArrayList<LauncherIconBean> more = new ArrayList<>();
                // Icons beyond the grid capacity go into the "more" panel
                if (trumLaunchers.size() > ThemeLayouts.getInstance().getMaxIcons()) {
                    for (int i = 0; i < trumLaunchers.size(); i++) {
                        if (i < ThemeLayouts.getInstance().getMaxIcons()) {
                            icons.add(trumLaunchers.get(i));
                        } else {
                            more.add(trumLaunchers.get(i));
                        }
                    }
                    LauncherIconBean moreIcon = new LauncherIconBean();
                    moreIcon.setId(-1);
                    moreIcon.setUrl("more");
                    LauncherIconTitleBean title = new LauncherIconTitleBean();
                    title.setTitle(getResources().getString(R.string.more));
                    title.setMode(1);
                    title.setImg("more_icon");
                    title.setColorbg(0);
                    title.setColortitle(FONT_GROUND);
                    moreIcon.setTitle(title);
                    // The "more" tile goes last, after the capped tiles.
                    icons.add(moreIcon);
                } else {
                    icons.addAll(trumLaunchers);
                }
                refreshGrid(icons, more);
            }

            @Override
            public void onLoaded(ArrayList<LauncherIconBean> iconList, ArrayList<LauncherIconBean> list, ArrayList<MiniProgramEvent> list2) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        miniPrograms.clear();
                        miniPrograms.addAll(list2);
                    }
                });
                refreshGrid(iconList, list);
            }
        });
    }

    /**
     * The "add" tile has an empty title and id -1; its "add" url is what the touch toggle and
     * onIconClicked look for.
     */
    public LauncherIconBean createAddIcon(int FONT_GROUND) {
        LauncherIconBean moreIcon = new LauncherIconBean();
        moreIcon.setId(-1);
        moreIcon.setUrl("add");
        LauncherIconTitleBean title = new LauncherIconTitleBean();
        title.setTitle("");
        title.setMode(1);
        title.setImg("home_icon_add");
        title.setColorbg(0);
        title.setColortitle(FONT_GROUND);
        moreIcon.setTitle(title);
        return moreIcon;
    }

    /**
     * This may run on a pool thread, so the lists are swapped and the adapter work is done on the
     * UI thread. The adapter, listeners and setupGrid are created only when gridAdapter is null:
     * on first load and again after onDestroyView. Later calls add the mini programs again and notify.
     */
    private void refreshGrid(ArrayList<LauncherIconBean> icons, ArrayList<LauncherIconBean> more) {
        // The engine icon refresh runs on the calling thread, possibly a pool thread, before the
        // UI work is queued.
        SearchEngines.getInstance(context).refreshEngineIcon(leftIcon);
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Both lists are cleared and refilled in place, so the adapter and an open panel
                // keep the same references.
                iconList.clear();
                iconList.addAll(icons);
                moreIcons.clear();
                moreIcons.addAll(more);
                // a page whose view was dropped before its icons came (the screen built again for
                // another layout) has no grid to fill
                if (rootView == null) {
                    return;
                }
                if (gridAdapter == null) {
                    gridAdapter = ThemeLayouts.getInstance().createAdapter(context, iconList);
                    appGrid.setAdapter(gridAdapter);
                    initListeners();
                    setLogoLongClick();
                    // setupGrid runs one second after the adapter is first set, not right away;
                    // a page whose view was dropped meanwhile takes no more events.
                    appGrid.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (rootView != null) {
                                setupGrid();
                            }
                        }
                    }, 1000);
                } else if (miniPrograms.size() <= 12) {
                    // the rebuilt grid shows the mini programs again, as setupGrid first did
                    loadFewIcons();
                } else {
                    loadManyIcons();
                }
            }
        });
    }


    /**
     * position indexes iconList as the adapter shows it.
     */
    private void onIconClicked(int position) {
        LauncherIconBean item = iconList.get(position);
        if (item.getId() == -1) {
            // Url codes are compared exactly. Each code opens a fixed feature; "more" and "add"
            // open the panel and the add-icon flow; any other url opens LightApp.
            if (item.getUrl().equals("0")) {
                shortcut.core.feature.entry.FeatureLauncher.getInstance().openWithText(context, "");
            } else if (item.getUrl().equals("2")) {
                shortcut.core.feature.entry.FeatureLauncher.getInstance().openDefault(context);
            } else if (item.getUrl().equals("1")) {
                ActivityLauncher.getInstance().openLightApp(context, ApiUrls.getBaseUrl() + "/index.php/m/");
            } else if (item.getUrl().equals("7")) {
                ActivityLauncher.getInstance().openNewsLists(context);
            } else if (item.getUrl().equals("8")) {
                ActivityLauncher.getInstance().openMusix(context);
            } else if (item.getUrl().equals("12")) {
                // NIGHT is 1 in night mode and THEME is 1 when the theme is not dark. Example: night
                // mode with a dark theme sends night=1&theme=0.
                int NIGHT = 0;
                if (BaseApplication.getInstance().isNightMode())
                    NIGHT = 1;
                int THEME = 0;
                if (!BaseApplication.getInstance().isDarkTheme())
                    THEME = 1;
                String ur = String.format("https://api.sample-browser.example/index.php/api/Index/choice?v=5901&night=%s&theme=%s", NIGHT + "", THEME + "");
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, ur));
            } else if (item.getUrl().equals("9")) {
                UserMsgBean userInfo = UserUtil.loadLoginUser();
                // With no logged-in user, a sticky LOGIN event is posted instead of opening
                // VipActivity.
                if (userInfo == null) {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.LOGIN));
                } else {
                    // This local context comes from getContext, which falls back to the
                    // application when the fragment is detached.
                    Context context = getContext();
                    Intent intent = new Intent(context, VipActivity.class);
                    startActivity(intent);
                }
            } else if (TextUtils.equals(item.getUrl(), "more")) {
                // The panel is built once per view with the static moreIcons list. Later opens only reapply
                // the theme before showing.
                if (moreDialog == null) {
                    // The casts require context to be a HomeActivity, whose uiMode themes the
                    // panel.
                    moreDialog = new LauncherGridPanel((Activity) context, ((HomeActivity) context).uiMode, moreIcons);
                } else {
                    moreDialog.applyTheme();
                }
                moreDialog.show();
            } else if (item.getUrl().equals("add")) {
                ((BrowserHost)context).addLauncherIcon();
            } else {
                Intent intent = new Intent(context, LightApp.class);
                MiniProgramEvent miniProgramEvent = new MiniProgramEvent();
                miniProgramEvent.setUrl(item.getUrl());
                miniProgramEvent.setName(item.getTitle().getTitle());
                miniProgramEvent.setTopcoler(item.getTitle().getStitle());
                intent.putExtra("program", miniProgramEvent);
                // NEW_DOCUMENT together with MULTIPLE_TASK opens each program in a task of its
                // own, so several can be open in recents.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
                intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                startActivity(intent);
            }
        } else {
            String url;
            String orurl = iconList.get(position).getUrl();
            // A bookmark with an empty url is ignored.
            if (TextUtils.isEmpty(orurl)) {
                return;
            }
            // Bookmark urls may be stored as JSON; fall back to the raw value
            try {
                // A stored JSON object yields its url field. A plain url fails to parse as an
                // object and is used as it is. A JSON object without a url yields null, which
                // search ignores.
                url = new Gson().fromJson(orurl, CollectDetailBean.class).getUrl();
            } catch (Exception e) {
                url = orurl;
            }
            search(url);
        }
    }

    /**
     * Built once per view on the first "more" click, and cleared in onDestroyView.
     */
    private LauncherGridPanel moreDialog;

    public void setLogoLongClick() {
        // Returning true consumes the long press after posting the event that opens the UI edit
        // dialog.
        logoView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
                return true;
            }
        });
    }


    private void showSearchKeyboard() {
        searchInput.requestFocus();
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED asks for the keyboard even when the focus was not set by user input.
        imm.showSoftInput(searchInput, InputMethodManager.SHOW_FORCED);
    }

    @Override
    public void onAttach(Context context) {
        // Stored before super so that getContext returns it. A context that is not a HomeActivity
        // makes the cast throw ClassCastException, which is printed and ignored.
        this.context = context;
        try {
            if (((HomeActivity) context).rootContainer != null)
                ((HomeActivity) context).rootContainer.requestDisallowInterceptTouchEvent(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onAttach(context);
    }

    @Override
    public Context getContext() {
        // Falls back to the application context before attach, so system-service lookups still get
        // a context.
        if (context == null)
            return BaseApplication.getInstance();
        return context;
    }

    /**
     * Sticky, so an event posted before setupGrid registered is delivered on registration. The
     * reload runs on a pool thread, with the saved flag reset first.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void updategridF(UpdateGridFirstEvent updateGridFirstEvent) {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                LauncherIconManager.getInstance(context).resetSavedFlag();
                loadIcons();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUpdateEvent(UpdateInputEvent updateInputEvent) {
        // Empty text is ignored, so the box keeps its content.
        if (!TextUtils.isEmpty(updateInputEvent.getText()))
            searchInput.setText(updateInputEvent.getText());
    }

    public void setGridHeight() {
        try {
            WindowManager wm = ((Activity) context).getWindowManager();
            // Half the screen height in pixels is stored as the list height; for example 2340
            // gives 1170.
            int screenHeight = wm.getDefaultDisplay().getHeight();
            BrowserSettings.getInstance().setListHeight(screenHeight / 2);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onResult(boolean data) {
        // true gives the search text the fixed resource colour and, when no logo is stored, the
        // white logo. false gives the stored colour and the regular logo.
        if (data) {
            try {
                if (rootView != null) {
                    searchInput = rootView.findViewById(R.id.homepage_tx);
                    searchInput.setTextColor(context.getResources().getColor(R.color.left_fonts_color));
                    String readlogo64 = SettingsStore.getLogo();
                    if (TextUtils.isEmpty(readlogo64))
                        com.bumptech.glide.Glide.with(logoView.getContext()).load(R.mipmap.home_top_white).into(logoView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            try {
                if (rootView != null) {
                    searchInput = rootView.findViewById(R.id.homepage_tx);
                    int readtrantag = SettingsStore.getSearchTextColor();
                    searchInput.setTextColor(readtrantag);
                    String readlogo64 = SettingsStore.getLogo();
                    if (TextUtils.isEmpty(readlogo64))
                        com.bumptech.glide.Glide.with(logoView.getContext()).load(R.mipmap.home_top).into(logoView);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Gives focus to the grid, finds the engine icon again and refreshes it on a pool thread;
     * failures are printed.
     */
    public void refreshLeftIcon() {
        try {
            if (appGrid != null) {
                appGrid.requestFocus();
            }
            leftIcon = rootView.findViewById(R.id.fl_left);
            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                @Override
                public void run() {
                    SearchEngines.getInstance(context).refreshEngineIcon(leftIcon);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public interface HomeCallback {
        public void onAction();
    }

    /**
     * Empty text does nothing. Otherwise the search is flagged as in progress and handed to
     * HomeActivity as a SearchInputEvent.
     */
    public void search(String mSearchtext) {
        if (TextUtils.isEmpty(mSearchtext))
            return;
        searchInProgress = true;
        SearchInputEvent searchInputEvent = new SearchInputEvent();
        searchInputEvent.setText(mSearchtext);
        ((HomeActivity) context).onsearchEvent(searchInputEvent);
        try {
            Map<String, Object> map = new HashMap<>();
            map.put("key", mSearchtext);
            // The term is also sent as a "search" analytics event through MobclickAgent, and any
            // failure there is ignored.
            MobclickAgent.onEventObject(context, "search", map);
        } catch (Exception ignored) {

        }
    }

    /**
     * Resets the box and its focus, and clears the flag that search set.
     */
    public void clearSearch() {
        if (searchInput != null) {
            searchInput.setText("");
            searchInput.clearFocus();
        }
        searchInProgress = false;
    }

}
