/*
 * Shows a caller-supplied list of media entries in a bottom dialog layer, with tabs that filter it
 * by type or by blocked state. Each entry has actions: open, play with a chosen player, save,
 * copy, cast, block or unblock, and add to the music box. The caller's list is held by reference
 * and the last tab index is kept, so refreshList re-filters whatever the list holds at that
 * moment. Saves run on background threads that may send a HEAD request and replace the entry's
 * address, then post back to the UI thread to call the host activity. That activity must implement
 * BrowserHost, and bulk download also needs it to be an AppCompatActivity.
 */
package com.norvanex.modulefunc.sniffresult;

import android.animation.Animator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.example.moduledatabase.dao.MusicDao;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.beans.VideoFormat;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.file.FileTypeChecker;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.HttpUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.sniff.model.BaseMedia;
import com.norvanex.modulebase.sniff.model.SniffedMedia;
import com.norvanex.modulebase.views.TwoEditDialog;
import com.norvanex.modulecomom.ProjectionHelper;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.adapters.NewItemAdapter;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulewebbase.player.PlayerType;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class SniffResultDialog {
    /**
     * The layer that owns the inflated content; every view in this class is looked up through it.
     */
    private final DialogLayer dialog;
    private ListView listView;
    private View backgroundView;
    private NewItemAdapter adapter;
    /**
     * Copy of the caller's list taken in initViews. The adapter starts on it and picture mode
     * reads it, so it does not follow later tab changes or refreshList.
     */
    ArrayList<SniffedMedia> videoList = new ArrayList<>();
    private int statusBarHeight;
    /**
     * The caller's list itself, not a copy; every filter reads it, so entries the caller adds
     * later show up on the next filter or refreshList.
     */
    ArrayList<SniffedMedia> foundVideos;
    /**
     * Cast to BrowserHost throughout. It is package-visible so VideoProbeTask and its runnables
     * can reach runOnUiThread and the host calls.
     */
    Activity activity;
    /**
     * Index of the last tab applied, using the same numbering as filterByType; refreshList
     * reapplies it.
     */
    private int currentFilter = 0;

    /**
     * The list is a raw ArrayList and is read as SniffedMedia everywhere. statusBarHeight is later
     * the background strip's height in full mode.
     */
    public SniffResultDialog(Activity activity, int statusBarHeight, ArrayList foundVideoInfoMap) {
        this.statusBarHeight = statusBarHeight;
        this.activity = activity;
        this.foundVideos = foundVideoInfoMap;
        // A dim amount of 0 leaves the page behind undimmed. A touch outside or the back key
        // closes the layer, with the bottom slide animators below.
        dialog = AnyLayer.dialog(activity)
                .contentView(R.layout.sniff_result)
                .avoidStatusBar(true)
                .backgroundDimAmount(0.0f)
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View target) {
                        return AnimatorHelper.createBottomAlphaInAnim(target);
                    }

                    @Override
                    public Animator createOutAnimator(View target) {
                        return AnimatorHelper.createBottomOutAnim(target);
                    }
                });
        // Views are wired only after this first show; a later show() redisplays the same layer
        // with its listeners and adapter intact.
        dialog.show();
        initViews();
    }

    /**
     * The list keeps the same NewItemAdapter for its whole life; filterByType only swaps that
     * adapter's data.
     */
    public NewItemAdapter getAdapter() {
        return (NewItemAdapter) listView.getAdapter();
    }

    public void show() {
        dialog.show();
    }

    // 0: all, 1: pictures, 2: videos, 3: others, 4: blocked entries
    private void filterByType(int type) {
        // Stored first so refreshList can repeat the same tab later.
        currentFilter = type;
        // Tab 0 hands the adapter the caller's list itself, not the videoList copy it was built
        // with.
        if (type == 0) {
            adapter.setData(foundVideos);
            adapter.notifyDataSetChanged();
        } else if (type == 4) {
            ArrayList<SniffedMedia> newList = new ArrayList<>();
            // The blocked tab uses only each entry's blocked flag, whatever the entry's type.
            for (int i = 0; i < foundVideos.size(); i++) {
                SniffedMedia mapElement = foundVideos.get(i);
                if (mapElement.isBlocked())
                    newList.add(mapElement);
            }
            adapter.setData(newList);
        } else {
            // PICTURE is the default, so a value other than 1 to 3 that reaches this branch, such
            // as 5, lists pictures.
            BaseMedia.Type type2 = BaseMedia.Type.PICTURE;
            switch (type) {
                case 1:
                    type2 = BaseMedia.Type.PICTURE;
                    break;
                case 2:
                    type2 = BaseMedia.Type.VIDEO;
                    break;
                case 3:
                    type2 = BaseMedia.Type.OTHERS;
                    break;
            }
            ArrayList<SniffedMedia> newList = new ArrayList<>();
            for (int i = 0; i < foundVideos.size(); i++) {
                SniffedMedia mapElement = foundVideos.get(i);
                if (mapElement.getType() == type2)
                    newList.add(mapElement);
            }
            adapter.setData(newList);
        }
    }

    /**
     * Wires the five tabs, bulk download, row click and long-press menus, the close controls,
     * picture mode and the expand and collapse icons, then fills the list from a copy of the
     * caller's entries.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void initViews() {
        TextView tv_all = (TextView) dialog.getView(R.id.tv_all);
        TextView tv_downloadall = (TextView) dialog.getView(R.id.tv_downloadall);
        TextView tv_pic = (TextView) dialog.getView(R.id.tv_pic);
        TextView tv_movie = (TextView) dialog.getView(R.id.tv_movie);
        TextView tv_others = (TextView) dialog.getView(R.id.tv_others);
        TextView tv_block = (TextView) dialog.getView(R.id.tv_block);

        tv_downloadall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // If the permission check fails, nothing is queued and no message appears.
                boolean filePremission = FileUtils.checkFilePermissionV6(view.getContext());
                if (!filePremission)
                    return;
                // Counts only the rows of the current tab. For example, on the video tab with 3
                // videos among 10 entries, 3 downloads start.
                NewItemAdapter adapter = (NewItemAdapter) listView.getAdapter();
                int counts = adapter.getCount();
                Calendar calendar = Calendar.getInstance();
                // The folder name is the current month, day, hour and minute, so two taps within
                // the same minute share one folder.
                SimpleDateFormat df = new SimpleDateFormat("MM月dd日HH时mm分");
                //format的格式可以任意
                String path = df.format(calendar.getTime());
                // Each entry gets its own thread, and all of them start at once.
                for (int i = 0; i < counts; i++) {
                    SniffedMedia item = adapter.getItem(i);
                    downloadVideo(path, item);
                }

                // The message shows right away, before any probe finishes, so the count is entries
                // queued, not entries saved.
                String title = String.format(activity.getString(R.string.sniff_all_msg_12), counts, FileUtils.getDownloadPath(path));
                MessageDialog.show((AppCompatActivity) activity, activity.getResources().getString(R.string.tip), title);
            }
        });
        // Each tab click both highlights its tab through selectTab and filters; the order of the
        // two calls differs between tabs but has no effect, since both run in the same click.
        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                filterByType(0);
                AppUtils.selectTab(tv_all, tv_pic, tv_movie, tv_others, tv_block, 0);
            }
        });

        tv_pic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.selectTab(tv_all, tv_pic, tv_movie, tv_others, tv_block, 1);
                filterByType(1);
            }
        });

        tv_movie.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.selectTab(tv_all, tv_pic, tv_movie, tv_others, tv_block, 2);
                filterByType(2);
            }
        });

        tv_others.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.selectTab(tv_all, tv_pic, tv_movie, tv_others, tv_block, 3);
                filterByType(3);
            }
        });

        tv_block.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.selectTab(tv_all, tv_pic, tv_movie, tv_others, tv_block, 4);
                filterByType(4);
            }
        });
        // The strip above the list acts as a close area.
        backgroundView = dialog.getView(R.id.v_bg);
        backgroundView.setOnClickListener(v -> dismiss());
        listView = (ListView) dialog.getView(R.id.newItemListView);
        // Snapshot of the caller's entries at this moment; see videoList.
        videoList.addAll(foundVideos);
        adapter = new NewItemAdapter(activity, videoList);
        listView.setAdapter(adapter);

        // The position is within the current tab's rows, which is why each handler reads the item
        // back from the adapter.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                NewItemAdapter adapter = (NewItemAdapter) listView.getAdapter();
                SniffedMedia item = adapter.getItem(i);
                SniffedMedia videoInfo = item;
                if (videoInfo.getType() == BaseMedia.Type.PICTURE) {
                    Intent intent = new Intent(activity, PhotoSortrActivity.class);
                    intent.putExtra("imgurl", item.getUrl());
                    // The index passed here is in the filtered list, not the caller's list.
                    intent.putExtra("position", i);
                    activity.startActivity(intent);
                } else if (videoInfo.getType() == BaseMedia.Type.VIDEO) {
                    ((BrowserHost) activity).playVideo(activity, videoInfo.getUrl(), videoInfo.getFileName());
                } else if (videoInfo.getType() == BaseMedia.Type.OTHERS) {
                    // Entries that are neither picture nor video are handed on as a NEWINTENT
                    // event carrying the address.
                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", videoInfo.getUrl()));
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves scrolling and clicks to the list's own handling.
                return false;
            }
        });
        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View v, int i, long l) {
                NewItemAdapter adapter = (NewItemAdapter) listView.getAdapter();
                adapter.getItem(i);
                SniffedMedia videoInfo = adapter.getItem(i);

                // On devices whose manufacturer matches this check, the popup uses the
                // NoPopupAnimation theme; everywhere else it uses the activity directly.
                Context wrapper = activity;
                if ("huawei".equalsIgnoreCase(android.os.Build.MANUFACTURER)) {
                    wrapper = new ContextThemeWrapper(activity, R.style.NoPopupAnimation);
                }
                PopupMenu popupMenu = new PopupMenu(wrapper, v, Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                Menu menu = popupMenu.getMenu();
                // The third argument sets the display order, so items show sorted by id whatever
                // order they are added in. Ids 0, 3 and 7 appear for every entry.
                menu.add(0, 0, 0, R.string.savelocal);
                menu.add(0, 3, 3, R.string.copydownlink);

                menu.add(0, 7, 7, R.string.useother);

                String url = videoInfo.getUrl();
                try {
                    UrlUtils.getHost(url);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }


                // Worked out once when the menu opens and captured by the listener below. It
                // decides whether id 1 means unblock or block.
                boolean ad = AdBlocker.getInstance().shouldBlock(((BrowserHost) activity).getCurrentUrl(), ((BrowserHost) activity).getCurrentHost(), url);
                if (ad) {
                    // Videos get the player choices (ids 2, 4, 5, 6, 8, 10); other types get only
                    // a preview under id 2.
                    if (videoInfo.getType() == BaseMedia.Type.VIDEO) {
                        menu.add(0, 1, 1, R.string.noblock);
                        menu.add(0, 2, 2, R.string.innerplayer);
                        menu.add(0, 4, 4, R.string.dlan);
                        menu.add(0, 5, 5, R.string.x5players);
                        menu.add(0, 6, 6, R.string.player_select);
                        menu.add(0, 8, 8, R.string.smallwindows);
                        menu.add(0, 10, 10, R.string.player_other);
                    } else {
                        menu.add(0, 1, 1, R.string.noblock);
                        menu.add(0, 2, 2, R.string.yulan);
                    }

                } else {
                    if (videoInfo.getType() == BaseMedia.Type.VIDEO) {
                        menu.add(0, 1, 1, R.string.block);
                        menu.add(0, 2, 2, R.string.innerplayer);
                        menu.add(0, 4, 4, R.string.dlan);
                        menu.add(0, 5, 5, R.string.x5players);
                        menu.add(0, 6, 6, R.string.player_select);
                        menu.add(0, 8, 8, R.string.smallwindows);
                        menu.add(0, 10, 10, R.string.player_other);
                    } else {
                        menu.add(0, 1, 1, R.string.block);
                        menu.add(0, 2, 2, R.string.yulan);
                    }

                }

                // Audio is judged from the address, so this item can appear for any type.
                if (FileTypeChecker.isAudio(videoInfo.getUrl()))
                    menu.add(0, 11, 11, R.string.musicbox);

                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        // Ids match the menu built above. Id 9 is never added and has no case.
                        switch (menuItem.getItemId()) {
                            case 0:
                                // A failed permission check stops the save before any probing.
                                if (!FileUtils.checkFilePermission(activity))
                                    return true;
                                probeVideoInfo(videoInfo);
                                break;
                            case 1:
                                if (ad) {
                                    // The rows hold the page host; their rule is the resource's
                                    // host or address.
                                    for (AdBlockBean rule : AdBlockDao.getAll()) {
                                        if (TextUtils.equals(rule.getRule(), UrlUtils.getHost(url))
                                                || TextUtils.equals(rule.getRule(), url)) {
                                            // Deletes the stored row by its id as a string, then
                                            // drops the same rule text from the in-memory blocker
                                            // so the two agree.
                                            AdBlockDao.deleteById(rule.getId() + "");
                                            AdBlocker.getInstance().removeRule(rule.getRule());
                                        }
                                    }
                                    ((BrowserHost) activity).onAdRulesChanged(videoInfo.getUrl());
                                    break;
                                } else {
                                    // Submenu on the same row: 0 blocks the resource's host, 1 its
                                    // full address, 2 hands element blocking to the host.
                                    PopupMenu popup = new PopupMenu(
                                            activity,
                                            v,
                                            Gravity.CENTER_HORIZONTAL | Gravity.CENTER);
                                    Menu menu = popup.getMenu();
                                    menu.add(0, 0, 0, R.string.blockhost);
                                    menu.add(0, 1, 1, R.string.blockurl);
                                    menu.add(0, 2, 1, R.string.blockdom);
                                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                                        @Override
                                        public boolean onMenuItemClick(MenuItem inmenuItem) {
                                            switch (inmenuItem.getItemId()) {
                                                case 0:
                                                    // The rule is the resource's host, stored with the
                                                    // page host, the time in milliseconds and an MD5 of
                                                    // the full address. The host is told of the change
                                                    // after this try, so it is told even if the insert
                                                    // or addRule threw.
                                                    try {
                                                        String urlhost = UrlUtils.getHost(((BrowserHost) activity).getCurrentWebView().getUrl());
                                                        String host = UrlUtils.getHost(videoInfo.getUrl());
                                                        AdBlockBean bean = new AdBlockBean(-1, host, 2, urlhost, "", System.currentTimeMillis() + "", Md5Utils.md5(videoInfo.getUrl()));
                                                        AdBlockDao.insert(bean);
                                                        AdBlocker.getInstance().addRule(UrlUtils.getHost(videoInfo.getUrl()));
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    ((BrowserHost) activity).onAdRulesChanged(videoInfo.getUrl());
                                                    break;
                                                case 1:
                                                    // The rule here is the full address, and the change
                                                    // notice sits inside the try, so it is sent only if
                                                    // both the insert and addRule succeed.
                                                    try {
                                                        String url = ((BrowserHost) activity).getCurrentWebView().getUrl();
                                                        String urlhost = UrlUtils.getHost(url);
                                                        UrlUtils.getHost(videoInfo.getUrl());
                                                        AdBlockBean bean = new AdBlockBean(-1, videoInfo.getUrl(), 2, urlhost, "", System.currentTimeMillis() + "", Md5Utils.md5(videoInfo.getUrl()));
                                                        AdBlockDao.insert(bean);
                                                        AdBlocker.getInstance().addRule(videoInfo.getUrl());
                                                        ((BrowserHost) activity).onAdRulesChanged(videoInfo.getUrl());
                                                    } catch (Exception e) {
                                                        e.printStackTrace();
                                                    }
                                                    break;
                                                // The host activity does the element blocking, given
                                                // the resource address.
                                                case 2:
                                                    ((BrowserHost) activity).blockElement(videoInfo.getUrl());
                                                    break;
                                                default:
                                                    // Unknown ids are left unconsumed.
                                                    return false;
                                            }
                                            return true;
                                        }
                                    });
                                    popup.show();
                                    break;
                                }

                            case 2:
                                // Unlike a row click, the picture viewer gets no position extra
                                // here.
                                if (videoInfo.getType() == BaseMedia.Type.PICTURE) {
                                    Intent intent = new Intent(activity, PhotoSortrActivity.class);
                                    intent.putExtra("imgurl", videoInfo.getUrl());
                                    activity.startActivity(intent);
                                } else if (videoInfo.getType() == BaseMedia.Type.VIDEO) {
                                    ((BrowserHost) activity).playWithPlayer(videoInfo.getUrl(), PlayerType.MYPLAYER.getState());
                                } else if (videoInfo.getType() == BaseMedia.Type.OTHERS) {
                                    EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", videoInfo.getUrl()));
                                }
                                break;
                            case 3:
                                DialogUtils.copyToClipboard(activity, videoInfo.getUrl(), activity.getString(R.string.copyok));
                                break;
                            case 4:
                                // Casts the address through ProjectionHelper.
                                ProjectionHelper projectionHelper = new ProjectionHelper();
                                projectionHelper.project(videoInfo.getUrl(), "browser.example", activity);
                                break;
                            case 5:
                                // The web player: the id the video panel stores for the same entry.
                                ((BrowserHost) activity).playWithPlayer(videoInfo.getUrl(), 1);
                                break;
                            case 6:
                                ((BrowserHost) activity).playWithPlayer(videoInfo.getUrl(), PlayerType.VIDEOSLECT.getState());
                                break;
                            case 7:
                                // Offers the address to other apps, with the given string as the
                                // chooser title.
                                DialogUtils.openWithOther(activity, "示例资源分析", videoInfo.getUrl());
                                break;
                            case 8:
                                ((BrowserHost) activity).playWithPlayer(videoInfo.getUrl(), PlayerType.SMALLPLAYER.getState());
                                break;

                            case 10:
                                ((BrowserHost) activity).playWithPlayer(videoInfo.getUrl(), PlayerType.OTHERPLAYER.getState());
                                break;

                            case 11:
                                // The builder is kept in a variable because the positive handler
                                // reads the edited text back from it.
                                TwoEditDialog.TwoEditDialogBuilder builder = new TwoEditDialog.TwoEditDialogBuilder(activity);
                                // Only the second field is read back; it is prefilled with the
                                // entry's file name and becomes the saved song name.
                                TwoEditDialog twoEditCustomDialog = builder.setTitleRes(R.string.inputsongname)
                                        .setNameText("not show").setUrlText(videoInfo.getFileName()).setUrlHint("")
                                        .setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                // If permission fails, the dialog stays open so the
                                                // user can retry.
                                                if (!FileUtils.checkFilePermission(activity))
                                                    return;
                                                dialog.dismiss();
                                                // For example, an entered name song.mp3 gives the
                                                // download directory, a separator, then song.mp3.
                                                String filePath = FileUtils.getDownloadDir() + File.separator + builder.getUrlText();
                                                // Three steps in order: a download event for the
                                                // address and path, an event that opens the music
                                                // box, and a music row that records the address,
                                                // name and path.
                                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.ARIADOWNLOAD, videoInfo.getUrl(), filePath));
                                                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.MUSICBOX));
                                                MusicDao.insertWithPath(videoInfo.getUrl(), builder.getUrlText(), filePath);

                                            }
                                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.dismiss();
                                            }
                                        }).create();
                                // Only the buttons close this dialog, so an edited name is not
                                // lost to a stray tap.
                                twoEditCustomDialog.setCanceledOnTouchOutside(false);
                                twoEditCustomDialog.show();
                                break;
                        }
                        return true;
                    }
                });
                popupMenu.show();
                return true;
            }
        });


        // Cancel closes the layer, the same as a tap on the background strip.
        View newItemBottomCancelButton = dialog.getView(R.id.newItemBottomCancelButton);
        newItemBottomCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        ImageView iv_picturemode = (ImageView) dialog.getView(R.id.iv_picturemode);
        iv_picturemode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The layer closes first, then the current web view is replaced by a generated
                // page.
                dismiss();

                getAdapter();
                // The page has one image per entry in videoList, the construction-time copy, so it
                // covers every type rather than the current tab.
                String top = "<html><head><meta name='viewport' content='width=device-width, initial-scale=1,maximum-scale=10,user-scalable=1'><title>看图模式</title>";
                String style = "<style>img{width:100%;top: 50%;margin-bottom: 10px;}</style>";
                top += style + "</head><body>";
                for (int i = 0; i < videoList.size(); i++) {
                    // htmlEncode keeps quotes in an address from ending the src attribute;
                    // String.valueOf turns a null address into the text null.
                    top += "<img src=\"" + TextUtils.htmlEncode(String.valueOf(videoList.get(i).getUrl())) + "\" ></img>";
                }
                top += "</body></html>";
                WebContainer webView = ((BrowserHost) activity).getCurrentWebView();
                String url = webView.getUrl();
                // The current page address serves as both base and history URL, so relative image
                // addresses resolve against that page.
                webView.loadDataWithBaseURL(url, top, "text/html", "utf-8", url);
            }
        });

        ImageView iv_full = (ImageView) dialog.getView(R.id.iv_full);
        iv_full.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Full mode swaps the icon for its opposite and shrinks the background strip to
                // the status bar height, leaving the list more room.
                view.setVisibility(View.GONE);
                dialog.getView(R.id.iv_unfull).setVisibility(View.VISIBLE);
                expandBackground();
            }
        });

        ImageView iv_unfull = (ImageView) dialog.getView(R.id.iv_unfull);
        iv_unfull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing reverses full mode and puts the strip back to 200dp.
                view.setVisibility(View.GONE);
                dialog.getView(R.id.iv_full).setVisibility(View.VISIBLE);
                collapseBackground();
            }
        });
    }

    /**
     * One thread per entry; the task holds this dialog only to reach its activity.
     */
    private void downloadVideo(String path, SniffedMedia videoInfo) {
        Thread thread = new Thread(new VideoProbeTask(this, videoInfo, path));
        thread.start();
    }

    /**
     * Used by the single-entry save. It probes like VideoProbeTask, but calls startDownload
     * without a folder and does not wait before posting.
     */
    private void probeVideoInfo(final SniffedMedia videoInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Only non-video entries are probed; videos start at once in the else branch.
                    if (videoInfo.getType() != BaseMedia.Type.VIDEO) {
                        try {
                            HttpUtils.HeadResponse headRequestResponse = HttpUtils.head(videoInfo.getUrl());
                            String realUrl = headRequestResponse.getRealUrl();
                            // The entry's address is replaced in place, so the list and later
                            // actions see the final, redirected address.
                            videoInfo.setUrl(realUrl);
                            Map<String, List<String>> headerMap = headRequestResponse.getHeaders();
                            if (headerMap != null && headerMap.containsKey("Content-Type")) {
                                // The header value passed is the List's string form, for example
                                // [video/mp4], not a single string.
                                VideoFormat videoFormat = FileTypeChecker.detectFormat(realUrl, headerMap.get("Content-Type").toString());
                                // Without a Content-Type or a non-empty Content-Length, no
                                // download starts and nothing is reported.
                                if (headerMap.containsKey("Content-Length")) {
                                    try {
                                        List<String> list = headerMap.get("Content-Length");
                                        if (list.size() > 0) {
                                            // A non-numeric length throws here, is caught below,
                                            // and no download starts.
                                            long size = Long.parseLong(headerMap.get("Content-Length").get(0));
                                            videoInfo.setExtension(videoFormat.getExtension());
                                            videoInfo.setSize(size);
                                            String type = "";
                                            try {
                                                // If the MIME lookup fails, the type stays empty and
                                                // the download still starts.
                                                type = FileUtils.getMimeType(videoFormat.getExtension());
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                            }
                                            String finalType = type;
                                            activity.runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    ((BrowserHost) activity).startDownload(videoInfo.getUrl(), "",
                                                            "filename=" + FileUtils.guessFileName(videoInfo.getUrl(), "", ""), finalType, size, "", "");
                                                }
                                            });
                                        }
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else {
                        // Videos start with their stored file name, an empty MIME type and size 0.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ((BrowserHost) activity).startDownload(videoInfo.getUrl(), "",
                                        "filename=" + videoInfo.getFileName(), "", 0, "", "");
                            }
                        });

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        }).start();

    }

    /**
     * Full mode: the strip above the list becomes only as tall as the status bar.
     */
    private void expandBackground() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) backgroundView.getLayoutParams();
        lp.height = statusBarHeight;
        backgroundView.setLayoutParams(lp);
    }

    private void collapseBackground() {
        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) backgroundView.getLayoutParams();
        // The default strip height, reapplied when full mode is left.
        lp.height = DisplayUtils.dp2px(200.0F);
        backgroundView.setLayoutParams(lp);
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public boolean isShowing() {
        return dialog.isShown();
    }

    /**
     * Re-reads the caller's list under the last tab, so entries added since construction appear.
     */
    public void refreshList() {
        filterByType(currentFilter);
    }
}
