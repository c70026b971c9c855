/*
 * Shows a bottom dialog that lists the videos a browser activity has sniffed and lets the user
 * pick one to see its details, then play, share, cast, download or hand it to other features. One
 * shared instance holds the activity, the inflated views and the selected entry. build() inflates
 * and wires the views and wraps them in an AnyLayer dialog. show() builds on first use, applies
 * the theme, displays the layer and, 500 ms later, refreshes the list and checks the page against
 * a block list. Grid taps and refreshList() both go through showVideoDetails, which sets
 * currentVideo; the play button, icon row and menus act on that entry. The code casts the activity
 * to BrowserHost throughout, so it must implement that interface.
 */
package com.norvanex.modulefunc.sniffresult;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CompoundButton;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.music.player.lib.bean.AudioInfo;
import com.music.player.lib.bean.BaseAudioInfo;
import com.music.player.lib.listener.MusicInitializeCallBack;
import com.music.player.lib.listener.MusicPlayerInfoListener;
import com.music.player.lib.manager.MusicPlayerManager;
import com.music.player.lib.model.MusicPlayerConfig;
import com.example.moduledatabase.dao.MusicDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.user.UserUtil;
import com.example.modulewebExposed.jsbridge.SearchEngine;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileOpener;
import com.norvanex.modulebase.file.FileTypeChecker;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.HttpHeadUtils;
import com.norvanex.modulebase.file.TimeFormatter;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.events.UpdateInputEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.TwoEditDialog;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.activitys.MusixActivity;
import com.norvanex.modulecomom.ProjectionHelper;
import com.norvanex.modulecomom.ShareHelper;
import com.norvanex.modulecomom.util.video.StreamUrlResolver;
import com.norvanex.modulemovie.ui.adapter.NewItemVideoAdapter;
import com.norvanex.moduleplayer.activitys.ToogetherPlayActivity;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.net.HttpClient;
import com.norvanex.modulewebbase.player.PlayerType;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import custom.PrivacyHelper;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class SniffVideoPanel {

    /**
     * Index of the entry last passed to showVideoDetails. show() shows this entry again after its
     * delay, but only if the adapter's list still has more entries than this index.
     */
    private int currentPosition = 0;

    /**
     * Process-wide panel. Once it is created, getInstance returns it whatever activity is passed.
     * destroy() clears it, so the next getInstance builds a new panel bound to the new activity.
     */
    private static SniffVideoPanel instance = null;

    private WindowManager.LayoutParams layoutParams;

    /**
     * Inflated content, kept for the panel's whole life and reused by every layer. Each dismissal
     * detaches it from its parent so the next layer can take it as its content view.
     */
    private View rootView;

    private Activity activity;

    private GridView gridView;
    private TextView originText, playText, mediaNameText, latencyText, tipText, copyrightText, fileSizeText;
    private RecyclerView iconList;
    private LeftMenuAdapter menuAdapter;
    private ArrayList<SniffMenuItem> menuItems;

    private AppCompatCheckBox autoShowCheckBox;

    private boolean nightMode;

    private NewItemVideoAdapter videoAdapter;

    private LinearLayout rootLayout;

    /**
     * Entry whose details are on screen. Only showVideoDetails sets it. The play button, the
     * search text and the icon row all read it, so they depend on showVideoDetails having run
     * first.
     */
    private UpdateInputEvent currentVideo;

    /**
     * Only stores the activity. Views and the dialog layer are created later by build(), which
     * show() calls on first use.
     */
    public SniffVideoPanel(Activity activity) {
        this.activity = activity;
    }

    /**
     * Synchronized lazy creation. Later calls ignore their argument and return the panel bound to
     * the first activity, until destroy() resets it.
     */
    public static synchronized SniffVideoPanel getInstance(Activity activity) {
        if (instance == null) {
            instance = new SniffVideoPanel(activity);
        }
        return instance;
    }

    /**
     * Current dialog wrapping rootView. The visibility listener set in createLayer replaces it
     * with a fresh layer after every dismissal.
     */
    private DialogLayer anyLayer;
    /**
     * Set to true at the very start of show(), before the layer is even built. It is cleared when
     * the layer is dismissed.
     */
    private boolean showing;

    /**
     * The order is required: initViews must inflate rootView before createLayer hands it to the
     * dialog as its content view.
     */
    public void build() {
        // 构建窗口内容视图
        initViews();
        createLayer();
    }


    /**
     * Configures a dialog anchored at the bottom over a translucent backdrop. Gravity 81 is
     * Gravity.BOTTOM (80) combined with CENTER_HORIZONTAL (1). The dialog closes on a touch
     * outside or the back key, and it slides in from and out to the bottom edge.
     */
    public void createLayer() {
        anyLayer = AnyLayer.dialog(activity)
                .contentView(rootView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .gravity(81)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createBottomInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createBottomOutAnim(target);
                    }
                });
        // 弹层关闭后移除内容视图并重新创建弹层
        anyLayer.addOnVisibleChangeListener(new Layer.OnVisibleChangeListener() {
                    @Override
                    public void onShow(@NonNull Layer layer) {
                    }

                    @Override
                    public void onDismiss(@NonNull Layer layer) {
                        // The dismissal clears the flag here, so isShowing() turns false whether
                        // the layer was closed by hide(), the back key or an outside touch.
                        showing = false;
                        // An Android view can have only one parent. If rootView stayed attached to
                        // the old layer's container, the new layer could not add it.
                        if (rootView.getParent() != null) {
                            ((ViewGroup) rootView.getParent()).removeView(rootView);
                        }
                        // This does not loop. createLayer only builds and configures a layer
                        // without showing it, and the new layer adds its own listener that runs
                        // again only on the next dismissal.
                        createLayer();
                    }
                });

    }

    /**
     * Besides returning the grid's adapter, this shows the loading indicator while the sniffer's
     * live list is empty and hides it otherwise. It checks the live list, not the adapter's copy.
     * refreshList uses it to redraw the grid.
     */
    public NewItemVideoAdapter getVideoAdapter() {
        ArrayList<UpdateInputEvent> result = ((BrowserHost) activity).getVideoSniffer().getVideos();
        if (result.size() == 0) {
            rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
        } else {
            rootView.findViewById(R.id.loading).setVisibility(View.GONE);
        }
        return (NewItemVideoAdapter) gridView.getAdapter();
    }

    /**
     * Copies the sniffer's current list into the adapter, then keeps one entry in focus. For
     * example, if entries 0 to 2 exist and only index 1 is flagged, the grid is redrawn and index
     * 1's details are shown. If none is flagged, entry 0 is marked and shown. On an empty list
     * nothing is shown. Any exception is caught and printed.
     */
    public void refreshList() {
        // Returns early before initViews has created the grid and its adapter, for instance when
        // the sniffer reports videos before the panel was ever shown.
        if (gridView == null || gridView.getAdapter() == null) return;
        ((NewItemVideoAdapter) gridView.getAdapter()).updateList(((BrowserHost) activity).getVideoSniffer().getVideos());
        ArrayList<UpdateInputEvent> results = ((NewItemVideoAdapter) gridView.getAdapter()).getList();
        try {
            for (int i = 0; i < results.size(); i++) {
                if (results.get(i).getSelect()) {
                    getVideoAdapter().notifyDataSetChanged();
                    showVideoDetails(i, results);
                    return;
                }
            }
            if (results.size() > 0) {
                results.get(0).setSelect(true);
                showVideoDetails(0, results);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Inflates the content without a parent because the dialog supplies the container later. Binds
     * each text view, wires every control, and fills the grid adapter from a snapshot of the
     * sniffer's list.
     */
    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        // 窗口内容视图的布局
        rootView = inflater.inflate(R.layout.sniffvideo_result, null);
        rootLayout = rootView.findViewById(R.id.cl_root);
        originText = rootView.findViewById(R.id.tv_origin);
        playText = rootView.findViewById(R.id.tv_go);
        tipText = rootView.findViewById(R.id.tv_tip);
        copyrightText = rootView.findViewById(R.id.tv_copyright);
        // Posts a SearchInputEvent with the selected entry's title for an EventBus subscriber to
        // handle. It needs currentVideo to be set.
        rootView.findViewById(R.id.tv_go).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchInputEvent searchInputEvent = new SearchInputEvent();
                searchInputEvent.setInput(currentVideo.getTitle());
                EventBus.getDefault().post(searchInputEvent);
            }
        });
        mediaNameText = rootView.findViewById(R.id.tv_mname);
        latencyText = rootView.findViewById(R.id.tv_ms);
        fileSizeText = rootView.findViewById(R.id.tv_filesize);

        autoShowCheckBox = rootView.findViewById(R.id.tv_settle);
        // The auto-show preference defaults to false. This panel only mirrors it here and writes
        // it back on each toggle; nothing in this panel reads it for any other purpose.
        autoShowCheckBox.setChecked(SharedPrefs.getBoolean("UserPreference_AUTOSHOWVIDEO", false));
        autoShowCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.putBoolean("UserPreference_AUTOSHOWVIDEO", isChecked);
            }
        });
        // Play action. It hides the panel first, then routes by file extension: audio goes to the
        // music player, and anything else goes to the host's video player chosen by the saved
        // preference.
        MimicryLinnerLayout ml_play = rootView.findViewById(R.id.ml_play);
        ml_play.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                hide();
                // Holds the menu item id last picked in the iv_more menu, with 0 as the default.
                int player = SharedPrefs.getInt("videoplayerv2", 0);
                FileOpener fileOpener = new FileOpener(activity);
                // Despite the variable name, this holds the extension of the entry's name, which
                // isAudio then checks.
                String filename = fileOpener.getExtension(currentVideo.getName());

                // Builds a one-item playlist. If the music player is idle, it is configured and
                // initialized, and playback starts only in the onSuccess callback, after
                // initialization finishes. If music is already playing, the player is stopped and
                // uninitialized instead, so this tap ends playback rather than starting the new
                // track.
                if (fileOpener.isAudio(filename)) {
                    ArrayList<BaseAudioInfo> mDatas = new ArrayList<>();
                    AudioInfo baseAudioInfo = new AudioInfo();
                    baseAudioInfo.setAudioPath(currentVideo.getUrl());
                    baseAudioInfo.setAudioCover("https://dss1.bdstatic.com/70cFvXSh_Q1YnxGkpoWK1HF6hhy/it/u=2631644866,1869551263&fm=26&gp=0.jpg");
                    baseAudioInfo.setAudioName(currentVideo.getName());
                    baseAudioInfo.setAudioId(0);
                    mDatas.add(baseAudioInfo);
                    if (!MusicPlayerManager.getInstance().isPlaying()) {
                        MusicPlayerConfig config = MusicPlayerConfig.Build().setDefaultPlayModel(0);
                        MusicPlayerManager.getInstance().init(activity).setMusicPlayerConfig(config).setNotificationEnable(true).setLockForeground(true).setPlayerActivityName(MusixActivity.class.getCanonicalName()).setLockActivityName(null)
                                .setPlayInfoListener(new MusicPlayerInfoListener() {
                                    @Override
                                    public void onPlayMusiconInfo(AudioInfo musicInfo, int position) {

                                    }
                                })
                                .initialize(activity, new MusicInitializeCallBack() {
                                    @Override
                                    public void onSuccess() {
                                        MusicPlayerManager.getInstance().startPlayMusic(mDatas, 0);
                                    }
                                });
                    } else {
                        MusicPlayerManager.getInstance().onStop();
                        MusicPlayerManager.getInstance().unInitialize(activity);
                    }
                } else {
                    // MYPLAYER and SMALLPLAYER receive the URL after StreamUrlResolver.resolve.
                    // VIDEOSLECT receives the raw URL. Any stored id matching none of the three is
                    // passed to playVideo unchanged with the raw URL.
                    if (player == PlayerType.MYPLAYER.getState()) {
                        ((BrowserHost) activity).playVideo(StreamUrlResolver.resolve(currentVideo), PlayerType.MYPLAYER.getState());
                    } else if (player == PlayerType.SMALLPLAYER.getState()) {
                        ((BrowserHost) activity).playVideo(StreamUrlResolver.resolve(currentVideo), PlayerType.SMALLPLAYER.getState());
                    } else if (player == PlayerType.VIDEOSLECT.getState()) {
                        ((BrowserHost) activity).playVideo(currentVideo.getUrl(), PlayerType.VIDEOSLECT.getState());
                    } else {
                        ((BrowserHost) activity).playVideo(currentVideo.getUrl(), player);
                    }

                }

            }
        });
        // Menu for choosing the default player. The id of the tapped item becomes the stored
        // videoplayerv2 value.
        ImageView iv_more = rootView.findViewById(R.id.iv_more);
        iv_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NewItemVideoAdapter newItemVideoAdapter = (NewItemVideoAdapter) gridView.getAdapter();
                Context wrapper = activity;
                // When Build.MANUFACTURER matches one vendor string, the popup uses a theme
                // wrapper whose style disables the popup animation. Other devices use the activity
                // as is.
                if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                    wrapper = new ContextThemeWrapper(activity, R.style.NoPopupAnimation);
                }
                PopupMenu popup = new PopupMenu(wrapper, v, Gravity.CENTER);
                Menu menu = popup.getMenu();

                menu.add(Menu.NONE, 0, 0, R.string.innerplayer);
                // The item with id 1 is offered only when PrivacyHelper.enableAppFlag() returns
                // false. Ids and display order differ: id 3 is shown third and id 2 fourth.
                if (!PrivacyHelper.enableAppFlag())
                    menu.add(Menu.NONE, 1, 1, R.string.x5_play);
                menu.add(Menu.NONE, 3, 2, R.string.x5wx_play);
                menu.add(Menu.NONE, 2, 3, R.string.player_other);
                menu.add(Menu.NONE, 4, 4, R.string.float_play);
                menu.add(Menu.NONE, 5, 5, R.string.player_select);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Stores the raw menu id. The play button later compares this number with
                        // PlayerType states to pick how to open the video.
                        SharedPrefs.putInt("videoplayerv2", menuItem.getItemId());
                        AnyLayer.toast().message(activity.getString(R.string.changesuccess)).textColorInt(Color.WHITE).backgroundColorRes(R.color.colorAccent).gravity(Gravity.CENTER).show();
                        return true;
                    }
                });
                popup.show();
            }
        });
        AppCompatCheckBox acb_sniff = rootView.findViewById(R.id.acb_sniff);
        // The sniffing preference defaults to false. Turning it on also asks the host to start
        // sniffing, with an empty argument. Turning it off only stores false.
        acb_sniff.setChecked(SharedPrefs.getBoolean("sniffvideo", false));
        acb_sniff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                SharedPrefs.putBoolean("sniffvideo", isChecked);
                if (isChecked) ((BrowserHost) activity).startSniff("");
            }
        });
        // Hides the panel, then posts a search event for a page under ApiUrls.clubUrl(), which an
        // EventBus subscriber opens.
        tipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                SearchInputEvent searchInputEvent = new SearchInputEvent();
                searchInputEvent.setInput(ApiUrls.clubUrl() + "block.html");
                EventBus.getDefault().post(searchInputEvent);
            }
        });
        gridView = rootView.findViewById(R.id.mv_lists);
        // Wraps the sniffer's list in a new ArrayList, so later additions by the sniffer reach the
        // grid only through refreshList's updateList call.
        ArrayList<UpdateInputEvent> mNotifyHasVideos = new ArrayList<>(((BrowserHost) activity).getVideoSniffer().getVideos());
        videoAdapter = new NewItemVideoAdapter(activity, mNotifyHasVideos);
        gridView.setAdapter(videoAdapter);
        // Marks only the tapped entry as selected and shows its details, then redraws the grid.
        // For example, a tap on position 2 of four entries leaves the flags false, false, true,
        // false.
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                NewItemVideoAdapter newItemVideoAdapter = (NewItemVideoAdapter) gridView.getAdapter();
                ArrayList<UpdateInputEvent> result = newItemVideoAdapter.getList();
                for (int i = 0; i < result.size(); i++) {
                    if (i == position) {
                        result.get(i).setSelect(true);
                        showVideoDetails(position, result);
                    } else {
                        result.get(i).setSelect(false);
                    }
                }
                newItemVideoAdapter.notifyDataSetChanged();
            }
        });
        // Per-item menu for a long press. Unlike the play button, every action here uses the
        // pressed entry, not currentVideo. Display order follows each item's order value, so id 10
        // is listed after the others.
        gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                NewItemVideoAdapter newItemVideoAdapter = (NewItemVideoAdapter) gridView.getAdapter();
                UpdateInputEvent videoInfo = (UpdateInputEvent) newItemVideoAdapter.getItem(position);
                Context wrapper = activity;
                if ("huawei".equalsIgnoreCase(Build.MANUFACTURER)) {
                    wrapper = new ContextThemeWrapper(activity, R.style.NoPopupAnimation);
                }
                PopupMenu popup = new PopupMenu(wrapper, view, Gravity.CENTER);

                Menu menu = popup.getMenu();

                menu.add(Menu.NONE, 0, 0, R.string.innerplayer);
                menu.add(Menu.NONE, 2, 2, R.string.player_select);
                menu.add(Menu.NONE, 10, 10, R.string.player_other);
                menu.add(Menu.NONE, 3, 3, R.string.dlan);
                menu.add(Menu.NONE, 4, 4, R.string.Main_MenuCopyLinkUrl);
                menu.add(Menu.NONE, 5, 5, R.string.share);
                menu.add(Menu.NONE, 6, 6, R.string.download);
                menu.add(Menu.NONE, 7, 7, R.string.smallwindows);
                // The music box item is offered only when FileTypeChecker recognizes the URL as
                // audio, so case 8 below is reached only for such entries.
                if (FileTypeChecker.isAudioUrl(videoInfo.getUrl()))
                    menu.add(Menu.NONE, 8, 8, R.string.musicbox);

                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Case 0 resolves the stream URL and uses MYPLAYER. Case 2 uses
                        // VIDEOSLECT, case 7 the small window and case 10 the other player, all
                        // three with the raw URL. Case 3 casts through ProjectionHelper, 4 copies
                        // the URL, 5 shares it and 6 downloads.
                        switch (menuItem.getItemId()) {
                            case 0:
                                ((BrowserHost) activity).playVideo(StreamUrlResolver.resolve(videoInfo), PlayerType.MYPLAYER.getState());
                                break;
                            case 2:
                                ((BrowserHost) activity).playVideo(videoInfo.getUrl(), PlayerType.VIDEOSLECT.getState());
                                break;
                            case 3:
                                new ProjectionHelper().project(videoInfo.getUrl(), "browser.example", activity);
                                break;
                            case 4:
                                DialogUtils.copyText(activity, videoInfo.getUrl(), activity.getString(R.string.copyok));
                                break;
                            case 5:
                                DialogUtils.shareText(activity, activity.getString(R.string.yj_res), videoInfo.getUrl());
                                break;
                            case 6:
                                downloadVideo(videoInfo);
                                break;
                            case 7:
                                ((BrowserHost) activity).playVideo(videoInfo.getUrl(), PlayerType.SMALLPLAYER.getState());
                                break;
                            case 8:
                                // Opens a dialog pre-filled with the entry's name as the file
                                // name. Confirming posts a download event for the download
                                // directory plus that name, then a music box event, and records
                                // the URL, name and path in MusicDao.
                                TwoEditDialog.TwoEditDialogBuilder builder = new TwoEditDialog.TwoEditDialogBuilder(activity);
                                TwoEditDialog twoEditCustomDialog = builder
                                        .setTitleRes(R.string.inputsongname)
                                        .setNameText("not show")
                                        .setUrlText(videoInfo.getName())
                                        .setUrlHint("")
                                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Without storage permission the handler returns
                                                // before dismiss(), so the dialog stays open.
                                                if (!FileUtils.hasStoragePermission(activity))
                                                    return;
                                                dialog.dismiss();
                                                String filePath = FileUtils.getDownloadDir()
                                                        + File.separator + builder.getUrlText();
                                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ARIADOWNLOAD, videoInfo.getUrl(), filePath));
                                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.MUSICBOX));
                                                MusicDao.insertWithPath(videoInfo.getUrl(),
                                                        builder.getUrlText(),
                                                        filePath);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                // The dialog ignores outside taps, so it closes only through its
                                // two buttons or the permission-checked confirm path.
                                twoEditCustomDialog.setCanceledOnTouchOutside(false);
                                twoEditCustomDialog.show();
                                break;
                            case 10:
                                ((BrowserHost) activity).playVideo(videoInfo.getUrl(), PlayerType.OTHERPLAYER.getState());
                                break;
                            default:
                                break;
                        }
                        return true;
                    }
                });

                popup.show();
                // Returning true consumes the long press, so the grid does not also fire its item
                // click and change the selection.
                return true;
            }
        });
    }

    /**
     * Downloads the resolved stream URL and passes the original URL as the last argument. The
     * WebView's user agent is sent only when msg parses as a whole number. For example, msg
     * "1048576" sends the agent, while a duration such as "12.5", an empty msg or any failure
     * getting the agent falls back to a download with an empty agent.
     */
    public void downloadVideo(UpdateInputEvent videoInfo) {
        String videoUrl = StreamUrlResolver.resolve(videoInfo);
        try {
            String userAgent;
            userAgent = ((BrowserHost) activity).getWebView().getUA();
            // 大小不是整数时改为不带 UA 下载
            Long.parseLong(videoInfo.getMsg());
            ((BrowserHost) activity).download(videoUrl, userAgent, "filename=" + videoInfo.getName(), "", 0, "", videoInfo.getUrl());
        } catch (Exception e) {
            ((BrowserHost) activity).download(videoUrl, "", "filename=" + videoInfo.getName(), "", 0, "", videoInfo.getUrl());
            e.printStackTrace();
        }
    }

    /**
     * Builds on first use, repaints only if the theme changed, schedules the delayed refresh,
     * resets the background and then shows the layer. The delayed task is queued before show() is
     * called.
     */
    public void show() {
        showing = true;
        if (anyLayer == null)
            build();
        try {
            if (BaseApplication.getInstance().isNightMode()) {
                // nightMode records whether the nightgray colours are currently applied.
                // Repainting happens only when isNightMode() disagrees with that flag, so an
                // unchanged theme costs nothing.
                if (nightMode) {

                } else {
                    MimicryLinnerLayout ml_play = rootView.findViewById(R.id.ml_play);
                    ml_play.setInnerColor(activity.getResources().getColor(R.color.nightgray));
                    // iconList stays null until showVideoDetails first builds the icon row, which
                    // is why this loop checks it before reading children.
                    for (int i = 0; iconList != null && i < iconList.getChildCount(); i++) {
                        MimicryLayout bgLayout = iconList.getChildAt(i).findViewById(R.id.ll_bg);
                        bgLayout.setInnerColor(activity.getResources().getColor(R.color.nightgray));
                    }
                    nightMode = true;
                }
            } else {
                if (nightMode) {
                    MimicryLinnerLayout ml_play = rootView.findViewById(R.id.ml_play);
                    ml_play.setInnerColor(activity.getResources().getColor(R.color.daygray));
                    for (int i = 0; i < iconList.getChildCount(); i++) {
                        MimicryLayout bgLayout = iconList.getChildAt(i).findViewById(R.id.ll_bg);
                        bgLayout.setInnerColor(activity.getResources().getColor(R.color.daygray));
                    }
                    nightMode = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs about 500 ms after the layer is shown, since anyLayer.show() is called after
        // scheduling.
        rootLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Sets the loading indicator from the sniffer's live list, since videos may have
                // arrived while the panel was closed.
                ArrayList<UpdateInputEvent> result = ((BrowserHost) activity).getVideoSniffer().getVideos();
                if (result.size() == 0) {
                    rootView.findViewById(R.id.loading).setVisibility(View.VISIBLE);
                } else {
                    rootView.findViewById(R.id.loading).setVisibility(View.GONE);
                }
                ArrayList<UpdateInputEvent> mNotifyHasVideos = ((NewItemVideoAdapter) gridView.getAdapter()).getList();
                // Shows the last viewed entry again only if it still exists. For example,
                // currentPosition 3 with only two entries is skipped.
                if (mNotifyHasVideos.size() > currentPosition)
                    showVideoDetails(currentPosition, mNotifyHasVideos);
                // Checks the current page URL. The callback is moved onto the UI thread before any
                // view or dialog is touched. A "deny" result shows a dialog that cannot be
                // cancelled and whose buttons both hide the panel. Any other result refreshes the
                // list.
                SearchEngine.getInstance()
                        .checkBlockedUrl(((BrowserHost) activity).getWebView().getUrl(), new SearchEngine.StringCallback() {
                            @Override
                            public void onStringResult(String result) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (TextUtils.equals(result, "deny")) {
                                            MessageDialog.show((AppCompatActivity) activity
                                                            , R.string.tip, R.string.no_sniff)
                                                    .setOkButton(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            hide();
                                                            return false;
                                                        }
                                                    })
                                                    .setOkButton(R.string.sure).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
                                                        @Override
                                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                                            hide();
                                                            return false;
                                                        }
                                                    }).setCancelButton(R.string.cancel).
                                                    setCancelable(false);
                                        } else {
                                            refreshList();
                                        }
                                    }
                                });

                            }
                        });
            }
        }, 500);
        // The background is reset on every show, so a theme change since the last show is applied.
        rootLayout.setBackgroundResource(BaseApplication.getInstance().isNightMode() ? R.drawable.ignore_addpage_night : R.drawable.ignore_addpage);
        // Called last, after the colours, background and delayed task are set, so the layer
        // animates in with the current theme.
        anyLayer.show();
    }


    /**
     * Blocking header request, so callers must run it off the main thread; showVideoDetails uses
     * GeekThreadPools for this. It returns 0 when the headers are missing, the key is absent under
     * this exact spelling, its list is empty, the value does not parse, or an IOException occurs.
     * For example, a value of "2048" returns 2048.
     */
    private long getContentLength(String taskUrl) {
        try {
            HttpHeadUtils.HeadResponse headResponse = HttpHeadUtils.requestHeaders(taskUrl);
            Map<String, List<String>> headers = headResponse.getHeaders();
            if (headers == null || !headers.containsKey("Content-Length") || headers.get("Content-Length").size() == 0) {
                Log.d("SDownloadManager", "fail 未找到Content-Length" + " taskUrl=" + taskUrl);
                return 0;
            }
            long contentLength = 0L;
            try {
                // Only the first value is used when the header appears more than once.
                contentLength = Long.parseLong(headers.get("Content-Length").get(0));
            } catch (NumberFormatException e) {
                e.printStackTrace();
                Log.d("SDownloadManager", "NumberFormatException", e);
            }
            return contentLength;

        } catch (IOException e) {
            e.printStackTrace();
            Log.d("SDownloadManager", "fail IO错误" + " taskUrl=" + taskUrl);
            return 0L;
        }

    }

    /**
     * Slot 1 is the together or music entry added in showVideoDetails. Only its icon switches; its
     * label and type 2 stay as first built, and the type-2 click handler checks the URL again
     * itself.
     */
    private void updateMusicIcon(boolean isMusic) {
        if (menuItems != null) {
            if (isMusic) {
                menuItems.get(1).setIconRes(R.drawable.sniff_musicbox);
            } else {
                menuItems.get(1).setIconRes(R.drawable.sniff_qingl);
            }
            if (menuAdapter != null)
                menuAdapter.notifyDataSetChanged();
        }
    }

    private void showVideoDetails(int position, ArrayList<UpdateInputEvent> mNotifyHasVideos) {

        rootLayout.findViewById(R.id.ml_control).setVisibility(View.VISIBLE);
        currentVideo = mNotifyHasVideos.get(position);
        currentPosition = position;
        // A time of -1 means no measurement and leaves the text empty. Values below 30000 are
        // shown as milliseconds in teal, so 850 gives "850ms". Values of 30000 and above, such as
        // 30000, show the connection-error string in red.
        if (currentVideo.getTime() != -1 && currentVideo.getTime() < 30000) {
            latencyText.setText(currentVideo.getTime() + "ms");
            latencyText.setTextColor(Color.rgb(0, 150, 136));
        } else if (currentVideo.getTime() != -1) {
            latencyText.setText(activity.getResources().getString(R.string.connecterror));
            latencyText.setTextColor(Color.RED);
        } else {
            latencyText.setText("");
        }

        originText.setText(currentVideo.getTag());
        // Removes a fixed text and every full-width and ASCII colon from the name before showing
        // it.
        mediaNameText.setText(currentVideo.getName().replace("正在播放", "").replace("：", "").replace(":", ""));

        copyrightText.setText(TextUtils.isEmpty(currentVideo.getTitle()) ? "" : activity.getString(R.string.copyrightsniff) + currentVideo.getTitle().replace("http://", "").replace("https://", ""));

        playText.setVisibility(View.VISIBLE);

        tipText.setVisibility(View.VISIBLE);
        // The icon row is built once, on the first call. Item types map to click cases in
        // LeftMenuAdapter: 1 shares through ShareHelper, 2 is the together or music action, 3
        // downloads and 0 shares text. The first entry's URL decides slot 1's label; later calls
        // only swap its icon.
        if (iconList == null) {
            iconList = rootView.findViewById(R.id.rv_icons);
            LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            iconList.setLayoutManager(layoutManager);
            menuItems = new ArrayList<>();
            menuItems.add(new SniffMenuItem(activity.getResources().getString(R.string.share), R.drawable.sniff_dlna, 1));
            if (FileTypeChecker.isAudioUrl(currentVideo.getUrl())) {
                menuItems.add(new SniffMenuItem(activity.getString(R.string.music_10), R.drawable.sniff_musicbox, 2));
            } else {
                menuItems.add(new SniffMenuItem(activity.getString(R.string.togeter), R.drawable.sniff_qingl, 2));
            }
            menuItems.add(new SniffMenuItem(activity.getString(R.string.download), R.drawable.left_menu_download, 3));
            menuItems.add(new SniffMenuItem(activity.getResources().getString(R.string.share), R.drawable.left_share, 0));
            menuAdapter = new LeftMenuAdapter(menuItems, activity);
            iconList.setAdapter(menuAdapter);
        } else {
            updateMusicIcon(FileTypeChecker.isAudioUrl(currentVideo.getUrl()));
        }

        try {
            if (!TextUtils.isEmpty(currentVideo.getMsg())) {
                // For names containing "m3u8", msg is read as a duration in seconds and the
                // fraction is dropped. For example, "125.7" becomes 125 before TimeFormatter
                // formats it. Text that does not parse is shown as is.
                if (currentVideo.getName().contains("m3u8")) {
                    try {
                        double e = Double.valueOf(currentVideo.getMsg());
                        int seconds = (int) e;
                        fileSizeText.setText(TimeFormatter.formatSeconds(seconds));
                    } catch (Exception e) {
                        fileSizeText.setText(currentVideo.getMsg());
                        e.printStackTrace();
                    }
                } else {
                    // For other names, msg is a byte count. If parsing fails, the raw text is shown.
                    try {
                        fileSizeText.setText(FileUtils.formatSize(Long.parseLong(currentVideo.getMsg())));
                    } catch (NumberFormatException e) {
                        fileSizeText.setText(currentVideo.getMsg());
                    }
                }
            } else {
                // Placeholder shown until a size is known. For names containing m3u8 no request is
                // made, so the placeholder stays.
                fileSizeText.setText("正在连接资源");
                // a file's size is asked of its server; the entry keeps it once known
                UpdateInputEvent video = currentVideo;
                if (!video.getName().contains("m3u8")) {
                    GeekThreadPools.executeWithGeekThreadPool(() -> {
                        long length = getContentLength(video.getUrl());
                        // A result of 0 means the lookup failed, so the entry and the text are
                        // left unchanged.
                        if (length > 0) {
                            activity.runOnUiThread(() -> {
                                video.setMsg(String.valueOf(length));
                                // The size is always stored on the entry, but it is shown only if
                                // that entry is still the selected one. If the user picked another
                                // item meanwhile, the stored size is shown when they come back to
                                // this one.
                                if (video == currentVideo) fileSizeText.setText(FileUtils.formatSize(length));
                            });
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Non-static inner class, so its click handlers can call the panel's hide() and downloadVideo
     * and read its currentVideo at click time.
     */
    public class LeftMenuAdapter extends RecyclerView.Adapter<LeftMenuAdapter.LeftMenuHolder> {
        private final Context context;
        private final ArrayList<SniffMenuItem> menuList;
        private String keyword = "";

        public LeftMenuAdapter(ArrayList<SniffMenuItem> menuItems, Context context) {
            this.menuList = menuItems;
            this.context = context;
        }

        @NonNull
        @Override
        public LeftMenuHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View inflate = LayoutInflater.from(parent.getContext()).inflate(R.layout.yj_left_item, parent, false);
            LeftMenuHolder leftMenuHolder = new LeftMenuHolder(inflate);
            // The background colour is set from the theme when the holder is created. show()
            // recolours existing children later if the theme changes.
            leftMenuHolder.bgLayout.setInnerColor(BaseApplication.getInstance().isNightMode() ? context.getResources().getColor(R.color.nightgray) : context.getResources().getColor(R.color.daygray));
            return leftMenuHolder;
        }

        @Override
        public void onBindViewHolder(@NonNull LeftMenuHolder holder, int position) {
            holder.iconView.setImageResource(menuList.get(position).getIconRes());
            holder.bgLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Type 0 hides the panel and shares the URL as text. Type 1 hides it and
                    // passes the URL and body to ShareHelper.shareM3u8. Type 3 downloads without
                    // hiding. Type 2 depends on whether the URL is audio.
                    int type = menuList.get(position).getType();
                    switch (type) {
                        case 0:
                            hide();
                            DialogUtils.shareText((Activity) context, context.getString(R.string.yj_res), currentVideo.getUrl());
                            break;
                        case 1:
                            hide();
                            ShareHelper shareHelper = new ShareHelper();
                            shareHelper.shareM3u8((AppCompatActivity) context, currentVideo.getUrl(), "browser.example", currentVideo.getBody());
                            break;
                        case 2:
                            // The audio check is made at click time against the current entry, not
                            // against slot 1's label. So a non-audio row label can still open the
                            // save dialog when the selected entry is audio.
                            if (FileTypeChecker.isAudioUrl(currentVideo.getUrl())) {
                                TwoEditDialog.TwoEditDialogBuilder builder = new TwoEditDialog.TwoEditDialogBuilder(context);
                                TwoEditDialog twoEditCustomDialog = builder
                                        .setTitleRes(R.string.inputsongname)
                                        .setNameText("not show")
                                        .setUrlText(currentVideo.getName())
                                        .setUrlHint("")
                                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                // Without storage permission the handler returns
                                                // before dismissing, so the dialog stays open for
                                                // another try.
                                                if (!FileUtils.hasStoragePermission(context)) return;
                                                dialog.dismiss();
                                                String filePath = FileUtils.getDownloadDir()
                                                        + File.separator + builder.getUrlText();
                                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ARIADOWNLOAD, currentVideo.getUrl(), filePath));
                                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.MUSICBOX));
                                                MusicDao.insertWithPath(currentVideo.getUrl(),
                                                        builder.getUrlText(),
                                                        filePath);
                                            }
                                        })
                                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                twoEditCustomDialog.setCanceledOnTouchOutside(false);
                                twoEditCustomDialog.show();
                            } else {
                                // With no stored login, a prompt offers login and posts a
                                // DIRECTLOGIN event when confirmed. With a login, the URL and body
                                // are posted to the server first.
                                UserMsgBean userMsgBean = UserUtil.loadLoginUser();
                                if (userMsgBean == null) {
                                    MessageDialog.show((AppCompatActivity) context, R.string.tip, R.string.YunBookmarksListActivity_tip3).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                                        @Override
                                        public boolean onClick(BaseDialog baseDialog, View v) {
                                            EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                                            return false;
                                        }
                                    }).setOkButton(R.string.gologin);
                                } else {
                                    Intent intent = new Intent(context, ToogetherPlayActivity.class);
                                    // The activity starts only after the response arrives. Its
                                    // result goes in the "togetherurl" extra, and the start is
                                    // posted to the UI thread because the callback may run
                                    // elsewhere.
                                    HttpClient.getInstance().postM3u8(currentVideo.getUrl(), currentVideo.getBody(), new HttpClient.ResultCallback() {
                                        @Override
                                        public void onResult(String res) {
                                            ((Activity) context).runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    intent.putExtra("togetherurl", res);
                                                    context.startActivity(intent);
                                                }
                                            });
                                        }
                                    });
                                }
                            }
                            break;
                        case 3:
                            downloadVideo(currentVideo);
                            break;
                        default:
                            break;
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return menuList.size();
        }

        /**
         * Caches the icon and the clickable background, so binding does not look them up again.
         */
        public class LeftMenuHolder extends RecyclerView.ViewHolder {
            ImageView iconView;
            MimicryLayout bgLayout;

            public LeftMenuHolder(@NonNull View itemView) {
                super(itemView);
                iconView = itemView.findViewById(R.id.iv_full);
                bgLayout = itemView.findViewById(R.id.ll_bg);
            }
        }
    }

    public void hide() {
        // The dismissal triggers the listener in createLayer, which detaches rootView and builds
        // the next layer. That listener also clears the showing flag.
        if (anyLayer != null && anyLayer.isShown()) {
            anyLayer.dismiss();
            showing = false;
        }
    }

    public WindowManager.LayoutParams getLayoutParams() {
        return layoutParams;
    }

    // 检查视图是否显示
    public boolean isShowing() {
        // True from the start of show(), even before the first build and before the layer's
        // animation finishes.
        return showing;
    }

    /**
     * Only drops the shared reference. The current layer and views are not dismissed here, and the
     * next getInstance builds a new panel with whatever activity it is given.
     */
    public void destroy() {
        instance = null;
    }
}
