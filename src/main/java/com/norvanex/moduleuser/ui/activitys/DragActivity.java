/*
 * Screen for arranging, renaming and restyling launcher icons in a five-column drag grid, with a
 * horizontal strip of light apps. loadIcons builds the grid on a pool thread from the mini
 * programs at place 0 and all bookmarks. It passes the bookmarks to loadRemoteIcons for cloud
 * sync, picks the icon whose id matches the selectid extra, then refills the static sLauncherIcons
 * on the UI thread and binds it. Edits write through BookmarkDao and post UpdateGridFirstEvent,
 * which this activity also receives and answers by reloading. Leaving through finish saves nothing
 * by itself; the order is stored only by saveIcons.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.model.style.ThemeStyle;
import com.example.moduledatabase.dao.BookmarkDao;
import com.example.moduledatabase.dao.LauncherIconPosDao;
import com.example.moduledatabase.dao.MiniProgramDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.example.moduledatabase.sql.model.LauncherIconTitleBean;
import com.example.moduledatabase.sql.model.MiniProgramEvent;
import com.example.moduledatabase.sql.model.MiniProgramLists;
import com.example.moduledatabase.user.UserInfoWorker;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.ImageUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.IconUpdateEvent;
import com.norvanex.modulebase.events.ShowToastMessageEvent;
import com.norvanex.modulebase.events.UpdateGridFirstEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulecommon.views.IconEditPopup2;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulefunc.search.TabPreviewDialog;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.LauncherIconAdapter;
import com.norvanex.moduleuser.helper.LauncherIconManager;
import com.norvanex.moduleuser.helper.M3u8Util;
import com.norvanex.moduleuser.helper.MaxLengthWatcher;
import com.norvanex.moduleuser.ui.view.draggridview.DragGridAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DragActivity extends BaseActivity {
    /**
     * Intent extra key holding the id of the icon to preselect; onCreate uses 0 when the extra is
     * absent.
     */
    public static final String SELECT_ID = "selectid";
    /**
     * Static list backing the grid: loadIcons rebuilds it on the UI thread, drags reorder it in
     * place, saveIcons writes it out, and MergeLocalIconsRunnable appends to it from a pool
     * thread.
     */
    public static ArrayList<LauncherIconBean> sLauncherIcons = new ArrayList<>();
    private DragGridAdapter gridAdapter;
    Context context;
    private RecyclerView gridView;
    private int selectId;
    /**
     * Icon the edit actions work on; it stays null until loadIcons finds a match for selectId or
     * the user taps a cell, and the action handlers check it before use.
     */
    private LauncherIconBean selectedIcon;
    private EditText titleEdit;
    /**
     * Index of the chosen background in the restyle dialog; -1 means none chosen yet, and a stored
     * image of the form bd<n> maps back to index n.
     */
    private int bgIndex;
    private TextView timeText;
    /**
     * Remote icon list from the last successful fetch; it is read by DataLoadCallback and
     * MergeLocalIconsRunnable, and once set it makes loadRemoteIcons skip the fetch.
     */
    ArrayList<LauncherIconBean> remoteIcons;
    private RecyclerView lightAppList;
    private LauncherIconAdapter lightAppAdapter;
    private ArrayList<LauncherIconBean> lightAppData;

    /**
     * updategridF reloads only while this is true.
     */
    private boolean canRefresh = true;
    /**
     * Set after a successful upload; once true, loadRemoteIcons returns at once, so this instance
     * makes no further sync attempts.
     */
    private boolean synced = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        context = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drag_gridview_layout);
        selectId = getIntent().getIntExtra(SELECT_ID, 0);
        // SharedPrefs must be initialised before initViews, which reads the last sync time from
        // it.
        SharedPrefs.init(context);
        EventBus.getDefault().register(this);
        initViews();
        loadIcons();
        loadLightApps();
    }

    /**
     * Fills the horizontal light-app strip from LauncherIconManager's async build, hiding the
     * whole strip when the build yields no entries.
     */
    private void loadLightApps() {
        // The layout manager is set whenever no adapter exists yet; later calls, such as the one
        // after a delete, only refresh the data.
        if (lightAppAdapter == null) {
            LinearLayoutManager ms = new LinearLayoutManager(context);
            ms.setOrientation(LinearLayoutManager.HORIZONTAL);
            lightAppList.setLayoutManager(ms);
        }
        LauncherIconManager.getInstance(context).buildIconsAsync(new LauncherIconManager.LoadCallback() {
            @Override
            public void onBuilt(ArrayList<LauncherIconBean> pre_dataSourceList_sc, int txtcolor) {
                // lightAppData backs the adapter, so it is cleared and refilled in place rather
                // than replaced; all view work is posted with runOnUiThread.
                if (lightAppData == null) {
                    lightAppData = new ArrayList<>();
                }
                lightAppData.clear();
                lightAppData.addAll(pre_dataSourceList_sc);
                if (lightAppData.size() == 0) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.ll_lightapp).setVisibility(View.GONE);
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            findViewById(R.id.ll_lightapp).setVisibility(View.VISIBLE);
                            // The adapter is created on the first non-empty result and reused
                            // afterwards.
                            if (lightAppAdapter == null) {
                                lightAppAdapter = new LauncherIconAdapter(lightAppData, context, new TabPreviewDialog.ItemChangeListener() {
                                    @Override
                                    public void onItemChanged(int pos) {

                                    }
                                });
                                lightAppList.setAdapter(lightAppAdapter);
                            }
                            lightAppAdapter.notifyDataSetChanged();
                        }
                    });
                }
            }

            @Override
            public void onLoaded(ArrayList<LauncherIconBean> pre_stockList, ArrayList<LauncherIconBean> stockUrlList_cache, ArrayList<MiniProgramEvent> meiningList) {

            }
        });
    }

    /**
     * Cloud sync of the local bookmarks, called from loadIcons on a pool thread. It does nothing
     * after a successful upload and asks the user to log in when there is no user. It fetches the
     * remote list once through DataLoadCallback, and on later calls with the list already held it
     * uploads directly.
     */
    private void loadRemoteIcons(ArrayList<LauncherIconBean> stockLuncher) {
        if (synced) {
            return;
        }
        final UserMsgBean userInfo = UserInfoWorker.getUserInfo();
        if (userInfo == null) {
            // This runs off the UI thread, so the text change is posted.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    timeText.setText(R.string.please_login);
                }
            });
            return;
        }
        if (remoteIcons == null) {
            // The callback keeps the same bookmark list and user, so its merge and upload steps
            // work on the data passed to this call.
            NetApiClient.getInstance().fetchLauncherIcons(new DataLoadCallback(this, stockLuncher, userInfo), userInfo);
        } else {
            uploadIcons(stockLuncher, userInfo);
        }
    }

    /**
     * Sends the local list to the server as Gson JSON through NetApiClient.sendFeedback;
     * DataLoadCallback and SyncCancelListener also call it.
     */
    final void uploadIcons(ArrayList<LauncherIconBean> stockLuncher, UserMsgBean userInfo) {
        NetApiClient.getInstance().sendFeedback(new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // On success synced stops further syncs, and the formatted time is saved
                        // under HOMEICONYUN, the key initViews reads to show the last sync time.
                        synced = true;
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
                        Date curDate = new Date(System.currentTimeMillis());
                        String str = formatter.format(curDate);
                        SharedPrefs.put("HOMEICONYUN", str);
                        timeText.setText(str);
                    }
                });
            }

            @Override
            public void onError() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ToastUtils.showShortMessage("fail");
                    }
                });
            }
        }, new Gson().toJson(stockLuncher), userInfo);
    }

    /**
     * Two-step image flow: 2418 brings back the picked image, which goes to ImageUtils.cropImage
     * with request code 2417. The 2417 result reads the cropped file, writes it as a new PNG in
     * app storage and announces its path with IconUpdateEvent.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 2418 is the request code passed to pickImage in initViews.
        if (requestCode == 2418) {
            if (resultCode == Activity.RESULT_OK) {
                try {
                    String imgTemp = FileUtils.getTempDir();
                    // The crop output uses a fixed name in the temp directory, and the 2417 branch
                    // reads the same path back, so both paths must stay the same.
                    File fileCropUri = new File(imgTemp + "/" + "crop_photo.png");
                    int output_X = 400;
                    int output_Y = 400;
                    Uri cropImageUri = Uri.fromFile(fileCropUri);
                    // The picked URI is turned into a file path; on Android N and later a
                    // FileProvider URI is built from it, keeping the plain path URI if that fails.
                    Uri newUri = Uri.parse(ImageUtils.getPathFromUri(context, data.getData()));
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                        try {
                            newUri = FileProvider.getUriForFile(
                                    context, DeviceUtils.getAppId() + ".fileprovider", new File(newUri.getPath()));
                        } catch (Exception ignored) {
                        }
                    }
                    grantUriPermission(getPackageName(), newUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The crop is fixed at a 1:1 aspect ratio and a 400 by 400 output.
                    ImageUtils.cropImage((Activity) context, newUri, cropImageUri, 1, 1, output_X, output_Y, 2417);

                } catch (Exception e) {
                    // Any failure, including a null data intent from the picker, ends in the
                    // deny_read toast posted on the event bus.
                    Log.e("Exception", e.getMessage(), e);
                    EventBus.getDefault().post(new ShowToastMessageEvent(getString(R.string.deny_read)));
                }
            }
        } else if (requestCode == 2417 && resultCode == Activity.RESULT_OK) {
            try {
                String imgTemp = FileUtils.getTempDir();
                File fileCropUri = new File(imgTemp + "/" + "crop_photo.png");
                Uri uri = Uri.fromFile(fileCropUri);
                ContentResolver cr = getContentResolver();
                Bitmap bitmap;
                // The stream is closed by try-with-resources before the bitmap is written out.
                try (InputStream in = cr.openInputStream(uri)) {
                    bitmap = BitmapFactory.decodeStream(in);
                }

                long currentTimeMillis = System.currentTimeMillis();

                // The current millis are part of the name, so each crop makes a new file instead
                // of overwriting the previous icon.
                File file = new File(context.getExternalFilesDir(Environment.getDataDirectory().getAbsolutePath()).getAbsolutePath(), "icon" + currentTimeMillis + ".png");
                if (!file.exists()) {
                    file.createNewFile();
                }

                FileOutputStream out = new FileOutputStream(file);
                //压缩后存入图片
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.flush();
                out.close();

                //生成地址传回去
                IconUpdateEvent iconUpdateEvent = new IconUpdateEvent();
                iconUpdateEvent.setPath(file.getAbsolutePath());
                // The path reaches onIconUpdateEvent through the bus, on the main thread.
                EventBus.getDefault().post(iconUpdateEvent);

            } catch (Exception e) {
                Log.e("Exception", e.getMessage(), e);
                EventBus.getDefault().post(new ShowToastMessageEvent(getString(R.string.deny_read)));
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Applies a new image path to the selected icon. The file must decode as a bitmap, then the
     * path becomes the title image, the bookmark is updated and the grid reloaded. An empty path
     * or an unreadable file is ignored without a message, while a missing selection gives a toast.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onIconUpdateEvent(IconUpdateEvent updateInputEvent) {
        if (!TextUtils.isEmpty(updateInputEvent.getPath())) {
            Bitmap myBitmap = BitmapFactory.decodeFile(updateInputEvent.getPath(), null);
            if (myBitmap != null) {
                if (selectedIcon == null) {
                    ToastUtils.showLongToastText(context, getString(R.string.please_choose_icon));
                    return;
                }
                selectedIcon.getTitle().setImg(updateInputEvent.getPath());
                BookmarkDao.update(selectedIcon);
                // This event also reaches updategridF here, which triggers another reload besides
                // the direct call below.
                EventBus.getDefault().post(new UpdateGridFirstEvent());
                loadIcons();
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterEventBus();
        super.onDestroy();
    }


    /**
     * Guarded because finish also unregisters, so this can run after the activity is already
     * unregistered.
     */
    private void unregisterEventBus() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Back asks whether to keep the new order: OK saves it through saveIcons and cancel leaves
     * without saving, and both end in finish.
     */
    @Override
    public void onBackPressed() {
        MessageDialog.show((AppCompatActivity) context, context.getResources().getString(R.string.tip), getString(R.string.save_result_sort))
                .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        saveIcons();
                        finish();
                        return false;
                    }
                }).setCancelButton(R.string.cancel).setOnCancelButtonClickListener(new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                finish();
                return false;
            }
        });
    }

    /**
     * Looks up views, shows the last sync time and wires the action buttons; the finish, restyle,
     * more and image paths act on selectedIcon.
     */
    private void initViews() {
        timeText = this.findViewById(R.id.tv_time);
        lightAppList = this.findViewById(R.id.rv_light);
        // canRefresh is set true again one second after setup.
        timeText.postDelayed(new Runnable() {
            @Override
            public void run() {
                canRefresh = true;
            }
        }, 1000);
        // Shows the time saved by uploadIcons, or the stored default text when no sync has
        // happened yet.
        String read = SharedPrefs.get("HOMEICONYUN", "未同步");
        timeText.setText(read);
        gridView = findViewById(R.id.dragGridView);
        // Five columns; the ItemTouchHelper in setupGridAdapter allows drags in all four
        // directions for a grid layout.
        gridView.setLayoutManager(new GridLayoutManager(this, 5));
        this.findViewById(R.id.tv_finish).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // saveIcons stores the order and calls finish, yet the rest of this click still
                // runs: the title from titleEdit is written to the bookmark after the order is
                // saved.
                saveIcons();
                if (selectedIcon != null) {
                    LauncherIconTitleBean title = selectedIcon.getTitle().setTitle(titleEdit.getText().toString());
                    selectedIcon.setTitle(title);
                    BookmarkDao.update(selectedIcon);
                }
                EventBus.getDefault().post(new UpdateGridFirstEvent());
            }
        });

        TextView tv_theme = this.findViewById(R.id.tv_theme);
        int theme = BaseApplication.getInstance().getAppTheme();
        // The theme button is shown only under the NEWMIMICRY theme.
        if (theme == ThemeStyle.NEWMIMICRY.getState()) {
            tv_theme.setVisibility(View.VISIBLE);
        }

        tv_theme.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The event is sticky, so a subscriber that registers after this post still
                // receives it.
                finish();
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ResideUtil, null));
            }
        });
        titleEdit = findViewById(R.id.et_title);
        View ll_upload = findViewById(R.id.ll_upload);
        ll_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FileUtils.pickImage(context, 2418);
            }
        });


        View ll_intro = findViewById(R.id.ll_intro);
        ll_intro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIcon == null) {
                    ToastUtils.showLongToastText(context, getString(R.string.please_choose_icon));
                    return;
                }
                // Reset before each dialog opens; onBind then sets the index from the current
                // image when the image has the bd form.
                bgIndex = -1;
                BottomDialog.show((AppCompatActivity) context, R.layout.dialog_bottom_intro_icon, new BottomDialog.OnBindView() {
                    @Override
                    public void onBind(BottomDialog dialog, View v) {
                        String img = selectedIcon.getTitle().getImg();
                        EditText et_title = v.findViewById(R.id.et_title);
                        et_title.addTextChangedListener(new MaxLengthWatcher(1));
                        et_title.setText(selectedIcon.getTitle().getStitle());
                        View btn_selectPositive = v.findViewById(R.id.btn_selectPositive);
                        v.findViewById(R.id.btn_selectCancel).setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.doDismiss();
                            }
                        });
                        btn_selectPositive.setOnClickListener(new View.OnClickListener() {

                            @Override
                            public void onClick(View v) {
                                String s = et_title.getText().toString();
                                // With nothing chosen and no bd image before, background 5 is
                                // used. The image becomes bd plus the index, so index 12 is stored
                                // as bd12, which onBind parses back the next time the dialog
                                // opens.
                                if (bgIndex == -1) {
                                    bgIndex = 5;
                                }
                                // Saving replaces any uploaded image path with the bd form.
                                LauncherIconTitleBean launcherIconTitleBean = selectedIcon.getTitle().setStitle(s).setImg("bd" + bgIndex);
                                selectedIcon.setTitle(launcherIconTitleBean);
                                BookmarkDao.update(selectedIcon);
                                EventBus.getDefault().post(new UpdateGridFirstEvent());
                                loadIcons();
                                dialog.doDismiss();
                            }
                        });

                        try {
                            // An image bd7 gives bgIndex 7, so that cell shows as selected; a null
                            // image or a non-numeric rest throws into the catch and leaves -1.
                            if (img.startsWith("bd")) {
                                String bg = img.replace("bd", "");
                                bgIndex = Integer.parseInt(bg);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        GridView gv_bg = v.findViewById(R.id.gv_bg);
                        gv_bg.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                            @Override
                            public void onItemClick(AdapterView<?> adapterView, final View view, final int position, long id) {
                                BaseAdapter adapter = (BaseAdapter) gv_bg.getAdapter();
                                if (adapter != null) {
                                    // notifyDataSetInvalidated redraws every cell so the tick
                                    // moves to the tapped one.
                                    bgIndex = position;
                                    adapter.notifyDataSetInvalidated();
                                }
                            }
                        });
                        // Nineteen backgrounds, indexes 0 to 18; the strings only set the count,
                        // and each cell loads the mipmap icon_bd<position> by name, getting
                        // resource id 0 if none exists.
                        String[] icons = new String[19];
                        for (int i = 0; i <= 18; i++) {
                            icons[i] = "" + i;
                        }

                        gv_bg.setAdapter(new BaseAdapter() {
                            @Override
                            public int getCount() {
                                return icons.length;
                            }

                            @Override
                            public Object getItem(int position) {
                                return position;
                            }

                            @Override
                            public long getItemId(int position) {
                                return position;
                            }

                            @Override
                            public View getView(final int position, View convertView, ViewGroup parent) {
                                View view = View.inflate(context, R.layout.item_drag_bgselect, null);
                                ImageView civ_img = view.findViewById(R.id.civ_img);
                                View iv_select = view.findViewById(R.id.iv_select);
                                civ_img.setImageResource(context.getResources()
                                        .getIdentifier("icon_bd" + position, "mipmap", context.getPackageName()));
                                // The tick appears on the cell whose position equals bgIndex; with
                                // -1 no cell is marked.
                                if (position == bgIndex) {
                                    iv_select.setVisibility(View.VISIBLE);
                                } else {
                                    iv_select.setVisibility(View.GONE);
                                }
                                return view;
                            }

                        });
                    }
                });
            }
        });

        View ll_fresh = findViewById(R.id.ll_fresh);
        ll_fresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        View ll_more = this.findViewById(R.id.ll_more);
        ll_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedIcon == null) {
                    ToastUtils.showLongToastText(context, getString(R.string.please_choose_icon));
                    return;
                }
                // A screenshot of the activity is passed to the popup along with the selected
                // icon.
                Bitmap bitmap = DisplayUtils.captureActivity(DragActivity.this);
                IconEditPopup2 iconPopupWindow = new IconEditPopup2(DragActivity.this, selectedIcon, bitmap, 50);
                iconPopupWindow.showPopup();
            }
        });


        // In night mode the four action buttons drop their backgrounds.
        if (BaseApplication.getInstance().isNightMode()) {
            ll_fresh.setBackground(null);
            ll_more.setBackground(null);
            ll_upload.setBackground(null);
            ll_intro.setBackground(null);
        }
    }

    /**
     * Handles UpdateGridFirstEvent on the main thread, including the ones this activity posts
     * after its own edits. While canRefresh is true it resets LauncherIconManager's saved flag and
     * reloads.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void updategridF(UpdateGridFirstEvent updateGridFirstEvent) {
        if (canRefresh) {
            LauncherIconManager.getInstance(context).resetSavedFlag();
            loadIcons();
        }
    }

    /**
     * The paint, text sizes and layout for drawTip are built once and cached, so a later change to
     * tipText is not measured again.
     */
    int textWidth, textHeight;
    private TextPaint textPaint;
    StaticLayout staticLayout;
    String tipText = "";

    /**
     * Draws tipText at the bottom right of a w by h canvas by translating to (w - textWidth, h -
     * textHeight). For example, w 1080 with textWidth 200 starts drawing at x 880, and that x is
     * also used as the layout width.
     */
    private void drawTip(Canvas canvas, int w, int h) {
        if (textPaint == null) {
            textPaint = new TextPaint();
            textPaint.setColor(Color.parseColor("#cccccc"));
            textPaint.setTextSize(DisplayUtils.spToPx(12.0F));
            Paint.FontMetrics fontMetrics = textPaint.getFontMetrics();
            // Height is the font's bottom minus top, truncated, plus one: a top of -13.5 and a
            // bottom of 3.5 give 17 + 1 = 18.
            textHeight = (int) (fontMetrics.bottom - fontMetrics.top) + 1;
            textWidth = (int) textPaint.measureText(tipText) + 1;
        }
        int x = w - textWidth;
        int y = h - textHeight;
        if (staticLayout == null) {
            staticLayout = new StaticLayout(tipText, textPaint, x, Layout.Alignment.ALIGN_NORMAL, 1.5F, 0.0F,
                    false);
        }
        canvas.translate(x, y);
        staticLayout.draw(canvas);
    }


    /**
     * It unregisters from the bus before posting the sticky UpdateGridFirstEvent. That way this
     * activity does not receive its own post, while other subscribers do, even ones that register
     * later.
     */
    @Override
    public void finish() {
        canRefresh = true;
        unregisterEventBus();
        EventBus.getDefault().postSticky(new UpdateGridFirstEvent());
        super.finish();
    }

    /**
     * Replaces the whole stored position table with the current order of sLauncherIcons, then
     * closes the screen.
     */
    private void saveIcons() {
        LauncherIconPosDao.clear();
        LauncherIconPosDao.saveAll(sLauncherIcons);
        finish();
    }

    /**
     * Rebuilds the grid on a GeekThreadPools thread. The built list gets one entry for each mini
     * program at place 0 (id -1, mode 1, text colour from the build), then all bookmarks.
     * Meanwhile the cloud sync runs, and the combined list goes through M3u8Util.sortLauncherIcons
     * before it is published on the UI thread.
     */
    public void loadIcons() {
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                LauncherIconManager.getInstance(context).buildIcons(true,new LauncherIconManager.LoadCallback() {
                    @Override
                    public void onBuilt(ArrayList<LauncherIconBean> pre_dataSourceList_sc, int txtcolor) {
                        try {
                            ArrayList<MiniProgramLists> miniProgramLists = MiniProgramDao.getAllPrograms();

                            for (MiniProgramLists keyitem : miniProgramLists) {
                                MiniProgramEvent miniProgramEvent = keyitem.getMiniProgramEvent();
                                // A program with no event is skipped, and the scan goes on with
                                // the entries after it.
                                if (miniProgramEvent == null) {
                                    continue;
                                }
                                if (keyitem.getPlace() == 0) {
                                    LauncherIconBean miniIcon = new LauncherIconBean();
                                    // Id -1 marks a light-app or mini-program entry:
                                    // refreshSelectedIcon hides the edit controls for it, and
                                    // onItemDelete removes it by URL instead of by id.
                                    miniIcon.setId(-1);
                                    miniIcon.setUrl(miniProgramEvent.getUrl());
                                    LauncherIconTitleBean title = new LauncherIconTitleBean();
                                    title.setTitle(miniProgramEvent.getName());
                                    title.setMode(1);
                                    title.setImg(miniProgramEvent.getImg());
                                    // The event's topcoler value is stored as the short title.
                                    title.setStitle(miniProgramEvent.getTopcoler());
                                    title.setColorbg(0);
                                    title.setColortitle(txtcolor);
                                    miniIcon.setTitle(title);
                                    pre_dataSourceList_sc.add(miniIcon);
                                }
                            }

                            ArrayList<LauncherIconBean> stockLuncher = BookmarkDao.getAll();
                            // The sync gets the bookmark list before the merge, so only bookmarks
                            // are compared and uploaded, not mini programs.
                            loadRemoteIcons(stockLuncher);
                            pre_dataSourceList_sc.addAll(stockLuncher);
                            ArrayList<LauncherIconBean> launcherIconBeans = M3u8Util.sortLauncherIcons(pre_dataSourceList_sc);
                            // Each reload sets the selection to the first icon whose id equals
                            // selectId, replacing a selection made by tapping.
                            for (LauncherIconBean item : launcherIconBeans) {
                                if (item.getId() == selectId) {
                                    selectedIcon = item;
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            refreshSelectedIcon();
                                        }
                                    });
                                    break;
                                }
                            }

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The shared list is cleared and refilled on the UI thread,
                                    // where the adapter reads it, rather than on the pool thread.
                                    sLauncherIcons.clear();
                                    try {
                                        sLauncherIcons.addAll(launcherIconBeans);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    setupGridAdapter();
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onLoaded(ArrayList<LauncherIconBean> pre_stockList, ArrayList<LauncherIconBean> stockUrlList_cache, ArrayList<MiniProgramEvent> meiningList) {

                    }
                });
            }
        });
    }

    /**
     * Switches the bottom panel for the current selection and expects selectedIcon to be non-null.
     * For id -1 it hides the edit controls and shows the light-app tip; any other id fills the
     * title field and shows the controls. Animations run only on a real visibility change, except
     * the controls' exit animation, which runs on every call with id -1.
     */
    private void refreshSelectedIcon() {
        if (selectedIcon.getId() == -1) {
            //光应用
            View ll_ctrol = this.findViewById(R.id.ll_ctrol);
            ll_ctrol.setVisibility(View.GONE);
            ll_ctrol.startAnimation(AnimationUtils.loadAnimation(this, R.anim.out_bottom_2));
            View tv_lighttip = this.findViewById(R.id.tv_lighttip);
            if (tv_lighttip.getVisibility() == View.GONE) {
                tv_lighttip.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_slide_in_bottom));
                tv_lighttip.setVisibility(View.VISIBLE);
            }
        } else {
            titleEdit.setText(selectedIcon.getTitle().getTitle());
            View ll_ctrol = this.findViewById(R.id.ll_ctrol);
            if (ll_ctrol.getVisibility() == View.GONE) {
                ll_ctrol.startAnimation(AnimationUtils.loadAnimation(this, R.anim.pop_slide_in_bottom));
                ll_ctrol.setVisibility(View.VISIBLE);
            }

            View tv_lighttip = this.findViewById(R.id.tv_lighttip);
            if (tv_lighttip.getVisibility() == View.VISIBLE) {
                tv_lighttip.setVisibility(View.GONE);
                tv_lighttip.startAnimation(AnimationUtils.loadAnimation(DragActivity.this, R.anim.out_bottom_2));
            }
        }
    }

    /**
     * Binds sLauncherIcons to the grid once, with tap, delete and drag handling; later calls only
     * notify the adapter.
     */
    private void setupGridAdapter() {
        if (gridAdapter == null) {
            gridAdapter = new DragGridAdapter(context, sLauncherIcons, selectId, new DragGridAdapter.OnItemActionListener() {
                @Override
                public void onItemClick(int position) {
                    // The tapped icon is read on a pool thread and the redraw is posted back;
                    // setSelectedPosition receives the icon id, matching the selectId given at
                    // construction.
                    GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                        @Override
                        public void run() {
                            selectedIcon = sLauncherIcons.get(position);
                            gridAdapter.setSelectedPosition(selectedIcon.getId());
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                            gridAdapter.notifyDataSetChanged();
                            refreshSelectedIcon();
                                }
                            });
                        }
                    });

                }

                @Override
                public void onItemDelete(int pos) {
                    String[] ss = new String[]{
                            SettingsStore.KEY_1, SettingsStore.KEY_2, SettingsStore.KEY_3, SettingsStore.KEY_4, SettingsStore.KEY_5, SettingsStore.KEY_6, SettingsStore.KEY_7
                    };

                    LauncherIconBean launcherIconBean = sLauncherIcons.get(pos);
                    // Bookmarks are deleted by id and announced with UpdateGridFirstEvent, which
                    // also reloads this grid. Id -1 entries are handled by URL: a built-in
                    // light-app code is switched off in SettingsStore, and otherwise the place 0
                    // mini program with that URL is deleted on a pool thread.
                    if (launcherIconBean.getId() != -1) {
                        BookmarkDao.deleteById(launcherIconBean.getId());
                        sLauncherIcons.remove(pos);
                        gridAdapter.notifyDataSetChanged();
                        EventBus.getDefault().post(new UpdateGridFirstEvent());
                    } else {
                        // The URL is read before the removal below shifts positions, and the pool
                        // thread uses this value.
                        String url = sLauncherIcons.get(pos).getUrl();
                        String code = LauncherIconAdapter.getUrlByCode(url);
                        if(code==null){
                            // not a built-in light app: remove the matching mini program instead
                            GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        ArrayList<MiniProgramLists> miniProgramLists = MiniProgramDao.getAllPrograms();
                                        for (MiniProgramLists keyitem : miniProgramLists) {
                                            MiniProgramEvent miniProgramEvent = keyitem.getMiniProgramEvent();
                                            if (miniProgramEvent == null) {
                                                continue;
                                            }
                                            if (keyitem.getPlace() == 0) {
                                                if (TextUtils.equals(url,miniProgramEvent.getUrl())) {
                                                    MiniProgramDao.deleteByServiceId(miniProgramEvent.getId());
                                                    // Only the first matching program is deleted.
                                                    break;
                                                }
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            });
                        }else{
                            SettingsStore.putBoolean(code, false);
                        }

                        // The cell is removed at once and the light-app strip rebuilt, without
                        // waiting for the background deletion.
                        sLauncherIcons.remove(pos);
                        gridAdapter.notifyDataSetChanged();
                        loadLightApps();
                        LauncherIconManager.getInstance(context).resetSavedFlag();
                    }
                }

            });
            // Drag-only reordering: the swipe flags stay 0, so ItemTouchHelper never calls
            // onSwiped.
            ItemTouchHelper ipracticeItemTouchHelper = new ItemTouchHelper(new ItemTouchHelper.Callback() {
                @Override
                public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
                    int dragFlags = 0, swipeFlags = 0;
                    if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                        dragFlags = ItemTouchHelper.LEFT |
                                ItemTouchHelper.RIGHT |
                                ItemTouchHelper.UP |
                                ItemTouchHelper.DOWN;
                    } else {
                        dragFlags = ItemTouchHelper.UP |
                                ItemTouchHelper.DOWN;
                    }

                    return ItemTouchHelper.Callback.makeMovementFlags(dragFlags, swipeFlags);
                }

                @Override
                public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder target) {
                    // A move is applied as adjacent swaps, so every item in between shifts by one.
                    // Moving 1 to 4 swaps (1,2), (2,3) and (3,4), leaving the old items 2 to 4 at
                    // 1 to 3 and the moved item at 4.
                    int fromPosition = viewHolder.getAdapterPosition();
                    int toPosition = target.getAdapterPosition();
                    if (fromPosition < toPosition) {
                        for (int i = fromPosition; i < toPosition; i++) {
                            Collections.swap(sLauncherIcons, i, i + 1);
                        }
                    } else {
                        for (int i = fromPosition; i > toPosition; i--) {
                            Collections.swap(sLauncherIcons, i, i - 1);
                        }
                    }
                    // Only the in-memory order changes here; it is stored when saveIcons runs.
                    gridAdapter.notifyItemMoved(fromPosition, toPosition);
                    return true;
                }

                //左划右划
                @Override
                public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {
                }

            });
            ipracticeItemTouchHelper.attachToRecyclerView(gridView);
            gridView.setAdapter(gridAdapter);
        } else gridAdapter.notifyDataSetChanged();
    }
}
