/*
 * Binds each YjSearchResultBean in data_list to a themed result row, reusing rows through a
 * ViewHolder kept in the view tag. User actions leave the adapter by three routes: page opens, new
 * tabs and shortcuts go to ItemActionCallback, promote and demote clicks go to WeightCallback, and
 * download, quick and home events are posted on the default EventBus. getView picks a row variant
 * by testing the title, then the bottom text, against string resources, and attaches listeners
 * that read data_list at the captured position when clicked. A long press on the title, intro or
 * bottom text stores that view in mTv_current before calling charge, whose bottom menu acts on
 * that row. The context is cast to Activity, AppCompatActivity and BrowserHost on different paths,
 * so it must be all three.
 */
package com.example.modulewebExposed.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.BottomMenu;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.music.player.lib.bean.AudioInfo;
import com.music.player.lib.bean.BaseAudioInfo;
import com.music.player.lib.listener.MusicInitializeCallBack;
import com.music.player.lib.listener.MusicPlayerInfoListener;
import com.music.player.lib.manager.MusicPlayerManager;
import com.music.player.lib.model.MusicPlayerConfig;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.events.DownloadEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulebase.views.FreeCopyTextView;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulebase.views.pullListView.PulmBaseAdapter;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulenetrequest.model.YjSearchResultBean;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.modulesearch.R;
import com.norvanex.moduletheme.ThemeLayouts;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 列表适配器
 */

public class YjSearchAdapter extends PulmBaseAdapter {
    /**
     * Receives promote and demote calls with the row's bottom text (minus the ya_1 string) as key.
     * By then the bean's weight has already been changed.
     */
    private final WeightCallback mDycb;
    public LayoutInflater mInflater;
    Context mContext;
    /**
     * Held by reference, not copied, so getCount and getItem see whatever the caller later puts in
     * this list.
     */
    private List<YjSearchResultBean> data_list;
    private int choosePos;
    /**
     * Text view that was last long-pressed. Each long-click listener sets it before calling
     * charge, and menu item 0 reads it.
     */
    private FreeCopyTextView mTv_current;
    private final YjSearchAdapter.ItemActionCallback mCb1;
    /**
     * Gray-blue 0x728195, used as the title color in night mode when the theme type is not 0.
     */
    private final int mWhiteColor;
    /**
     * Dark fill for the row background in night mode, on both MimicryLinnerLayout and CardView
     * roots.
     */
    private final int mBlackcolor;
    private final int mBottom_color;
    /**
     * Title color used whenever the theme type is 0, whatever the night mode.
     */
    private final int mTitle_color;
    /**
     * 80dp converted to pixels once. It is the intro offset for rows that carry an image.
     */
    private int mLeft;

    public int getChoosePos() {
        return choosePos;
    }

    /**
     * Colors and the pixel offset are computed once here. Neither callback is null-checked, yet
     * click handlers call both, so both must be non-null.
     */
    public YjSearchAdapter(Context context, List<YjSearchResultBean> data, YjSearchAdapter.ItemActionCallback cb, YjSearchAdapter.WeightCallback dycb) {
        this.data_list = data;
        mInflater = LayoutInflater.from(context);
        mContext = context;
        mCb1 = cb;
        mDycb = dycb;
        mWhiteColor = Color.parseColor("#728195");
        mBlackcolor = Color.parseColor("#202327");
        mLeft = DisplayUtils.dpToPx(80.0F);
        mTitle_color = Color.parseColor("#1558d6");
        mBottom_color = Color.parseColor("#3c4043");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder itemHolder;
        if (convertView == null) {
            // The layout id comes from ThemeLayouts, so the root may be a MimicryLinnerLayout or a
            // CardView; the bind code below handles both.
            convertView = View.inflate(mContext, ThemeLayouts.getInstance().getItemLayoutId(), null);
            itemHolder = new ViewHolder();
            itemHolder.titleView = convertView.findViewById(R.id.tv_title);
            itemHolder.introView = convertView.findViewById(R.id.tv_intro);
            itemHolder.bottomView = convertView.findViewById(R.id.tv_bottom);
            itemHolder.imageView = convertView.findViewById(R.id.iv_img);
            itemHolder.seeVipButton = convertView.findViewById(R.id.tv_seevip);
            itemHolder.statusButton = convertView.findViewById(R.id.status_btn);
            // Storing the holder in the tag lets a recycled row skip the findViewById lookups.
            convertView.setTag(itemHolder);
        } else {
            itemHolder = (ViewHolder) convertView.getTag();
        }
        // Rows are recycled, so every visibility, text, listener and max-lines value set below
        // must be set again on each bind, or a row shows what the previous item left behind. Any
        // exception (for example a null title or bottom) is printed, and the row is
        // returned partly bound.
        try {
            // This is an exact class test, not instanceof. A subclass of MimicryLinnerLayout would
            // fall to the CardView cast, and the resulting exception would be caught below.
            if (convertView.getClass() == MimicryLinnerLayout.class) {
                MimicryLinnerLayout mimicryLinnerLayout = (MimicryLinnerLayout) convertView;
                // When isNightMode() is true the dark color 0x202327 is used as the fill. Otherwise
                // a light gray is used.
                mimicryLinnerLayout.setInnerColor(BaseApplication.getInstance().isNightMode() ? mBlackcolor : Color.parseColor("#f5f5f5"));
            } else {
                CardView cardView = (CardView) convertView;
                cardView.setCardBackgroundColor(BaseApplication.getInstance().isNightMode() ? mBlackcolor : Color.WHITE);
            }
            // Long press on the intro marks it as the current text view and opens the row menu.
            itemHolder.introView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mTv_current = itemHolder.introView;
                    charge(position);
                    return true;
                }
            });
            // One callback is shared by title, intro and bottom, so a plain tap on any of the
            // three opens the row's URL.
            FreeCopyTextView.ClickCallBack callback = new FreeCopyTextView.ClickCallBack() {
                @Override
                public void onClick() {
                    mCb1.onOpenUrl(data_list.get(position).getUrl());
                }
            };
            itemHolder.introView.setCallBack(callback);
            // Reset to 5 on every bind, because the fast_cha variant raises it to 40 and a reused
            // row would keep that.
            itemHolder.introView.setMaxLines(5);

            // Rows past index 80 never show buttons. For example, position 81 with search_1 in its
            // title still hides both.
            if (position > 80) {
                itemHolder.seeVipButton.setVisibility(View.GONE);
                itemHolder.statusButton.setVisibility(View.GONE);
            } else if (data_list.get(position).getTitle().contains(mContext.getString(R.string.search_1))) {
                itemHolder.statusButton.setVisibility(View.VISIBLE);
                itemHolder.statusButton.setText(R.string.video_ku);
                itemHolder.statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BrowserHost) mContext).openVideoSearch(mContext, AppUtils.stripHtml(data_list.get(position).getTitle()).
                                replace(mContext.getString(R.string.search_1), ""));
                    }
                });
                itemHolder.seeVipButton.setVisibility(View.VISIBLE);
                itemHolder.seeVipButton.setText(R.string.see_more);
                itemHolder.seeVipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BrowserHost) mContext).openVideoSearch(mContext, AppUtils.stripHtml(data_list.get(position).getTitle()).
                                replace(mContext.getString(R.string.search_1), ""));
                    }
                });
            } else if (data_list.get(position).getTitle().contains(mContext.getString(R.string.search_2))) {
                itemHolder.statusButton.setVisibility(View.VISIBLE);
                itemHolder.statusButton.setText(R.string.search_3);
                itemHolder.statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Builds a one-item playlist from this row: the row URL is the audio path,
                        // the image URL is the cover, and the id is 0.
                        ArrayList<BaseAudioInfo> baseAudioInfos = new ArrayList<>();
                        AudioInfo baseAudioInfo = new AudioInfo();
                        baseAudioInfo.setAudioPath(data_list.get(position).getUrl());
                        baseAudioInfo.setAudioCover(data_list.get(position).getImgurl());
                        baseAudioInfo.setAudioName(AppUtils.stripHtml(data_list.get(position).getTitle()));
                        baseAudioInfo.setAudioId(0L);
                        ((ArrayList) baseAudioInfos).add(baseAudioInfo);
                        // The toggle follows the global player state, not this row. If anything is
                        // playing, even from another row, a press stops playback and
                        // uninitializes. Otherwise it initializes and plays this row.
                        if (!MusicPlayerManager.getInstance().isPlaying()) {
                            MusicPlayerConfig build = MusicPlayerConfig.Build().setDefaultPlayModel(0);
                            // Default play model 0 with notification and foreground lock enabled.
                            // The player activity name is the host activity's class, which is why
                            // the context must be an Activity.
                            MusicPlayerManager.getInstance().init(mContext).setMusicPlayerConfig(build)
                                    .setNotificationEnable(true)
                                    .setLockForeground(true)
                                    .setPlayerActivityName(((Activity) mContext).getClass().getCanonicalName())
                                    .setLockActivityName(null)
                                    .setPlayInfoListener(new MusicPlayerInfoListener() {
                                        @Override
                                        public void onPlayMusiconInfo(AudioInfo musicInfo, int position) {

                                        }
                                    }).initialize(mContext, new MusicInitializeCallBack() {
                                @Override
                                public void onSuccess() {
                                    // Playback starts only after initialization reports success,
                                    // at index 0 of the one-item list.
                                    MusicPlayerManager.getInstance().startPlayMusic(baseAudioInfos, 0);
                                }
                            });
                            // The label changes at once, before initialization has finished.
                            itemHolder.statusButton.setText(R.string.inplay);
                        } else {
                            MusicPlayerManager.getInstance().onStop();
                            MusicPlayerManager.getInstance().unInitialize((Activity) mContext);
                            itemHolder.statusButton.setText(R.string.search_3);
                        }
                    }
                });
                itemHolder.seeVipButton.setVisibility(View.VISIBLE);
                itemHolder.seeVipButton.setText(R.string.see_more);
                itemHolder.seeVipButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The title is stripped of HTML and URI-encoded for the query parameter.
                        // For example, a title "A B" is sent as "A%20B".
                        mCb1.onOpenUrl("https://music.example/?name=" + Uri.encode(AppUtils.stripHtml(data_list.get(position).getTitle())) + "&type=netease");
                    }
                });
            } else if (data_list.get(position).getTitle().contains(mContext.getString(R.string.fast_cha))) {
                itemHolder.statusButton.setVisibility(View.GONE);
                itemHolder.seeVipButton.setVisibility(View.GONE);
                // Plain text variant: no buttons, and the intro may grow to 40 lines.
                itemHolder.introView.setMaxLines(40);
            } else if (data_list.get(position).getTitle().contains(mContext.getString(R.string.app_down))) {
                itemHolder.statusButton.setVisibility(View.VISIBLE);
                itemHolder.seeVipButton.setText(R.string.see_more);
                itemHolder.statusButton.setText(R.string.quit_down);
                itemHolder.statusButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        DownloadEvent downloadEvent = new DownloadEvent();
                        // File name is the stripped title with app_down removed, plus ".apk". For
                        // example, "Foo" followed by app_down becomes "Foo.apk".
                        downloadEvent.setName(AppUtils.stripHtml(data_list.get(position).getTitle()).
                                replace(mContext.getString(R.string.app_down), "") + ".apk");
                        downloadEvent.setUrl(data_list.get(position).getUrl());
                        // The adapter only posts the event. Whoever subscribes to DownloadEvent on
                        // the default bus performs the download.
                        EventBus.getDefault().post(downloadEvent);
                    }
                });
                itemHolder.seeVipButton.setVisibility(View.GONE);
            } else if (data_list.get(position).getBottom().contains(mContext.getString(R.string.ya_1))) {
                itemHolder.seeVipButton.setVisibility(View.VISIBLE);
                // Weight -1 marks a demoted entry: the button shows ya_2 and a press sets weight
                // 99 and promotes. Any other weight shows ya_3, and a press sets -1 and demotes.
                // The label changes only when the row is bound again.
                if (data_list.get(position).getWeight() == -1) {
                    itemHolder.seeVipButton.setText(R.string.ya_2);
                    itemHolder.seeVipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data_list.get(position).setWeight(99);
                            mDycb.promote(data_list.get(position).getBottom().replace(mContext.getString(R.string.ya_1), ""), position);
                        }
                    });
                } else {
                    itemHolder.seeVipButton.setText(R.string.ya_3);
                    itemHolder.seeVipButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            data_list.get(position).setWeight(-1);
                            mDycb.demote(data_list.get(position).getBottom().replace(mContext.getString(R.string.ya_1), ""), position);
                        }
                    });
                }
                itemHolder.statusButton.setVisibility(View.GONE);
            } else {
                itemHolder.seeVipButton.setVisibility(View.GONE);
                itemHolder.statusButton.setVisibility(View.GONE);
            }
            // Theme 0 always uses the fixed link blue. Other themes pick a title color from night
            // mode.
            if (BaseApplication.getInstance().getThemeType() == 0) {
                itemHolder.titleView.setTextColor(mTitle_color);
            } else {
                itemHolder.titleView.setTextColor(BaseApplication.getInstance().isNightMode() ? mWhiteColor : Color.BLACK);
            }
            // Title and intro are rendered as HTML. The bottom text is shown as plain trimmed
            // text.
            itemHolder.titleView.setText(Html.fromHtml(data_list.get(position).getTitle()));
            itemHolder.introView.setText(Html.fromHtml(data_list.get(position).getIntroduction()));
            itemHolder.bottomView.setText(data_list.get(position).getBottom().trim());
            // The image is shown only when the trimmed image URL is non-empty and the no-image
            // setting is off. The 15 passed to ImageLoader is the last argument of its loadUrl
            // call.
            if (!TextUtils.isEmpty(data_list.get(position).getImgurl().trim()) && !BrowserSettings.getInstance().isNoImage()) {
                itemHolder.imageView.setVisibility(View.VISIBLE);
                ImageLoader.getInstance().loadUrl(itemHolder.imageView.getContext(),
                        data_list.get(position).getImgurl().trim(), itemHolder.imageView, 15);
                itemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mCb1.onOpenUrl(data_list.get(position).getUrl());
                    }
                });
                itemHolder.imageView.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View v) {
                        // Long press on the image opens a full-screen dialog whose web view loads
                        // the image URL.
                        FullScreenDialog.show((AppCompatActivity) mContext, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                            @Override
                            public void onBind(FullScreenDialog dialog, View rootView) {
                                SysWebView webView = rootView.findViewById(R.id.webView);
                                webView.initWebViewSettings();
                                webView.loadUrl(data_list.get(position).getImgurl().trim());
                            }
                        }).setOkButton(R.string.close, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {
                                return false;
                            }
                        }).setTitle("PICTURE");
                        return true;
                    }
                });
            } else {
                itemHolder.imageView.setVisibility(View.GONE);
            }
            // With no icon, any left drawable a reused row still holds is cleared before the intro
            // offset is set.
            if (TextUtils.isEmpty(data_list.get(position).getIcon())) {
                itemHolder.bottomView.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                itemHolder.introView.setOff(TextUtils.isEmpty(data_list.get(position).getImgurl()) ? 0 : mLeft);
            } else {
                // Icon loaded with 2px rounded corners and source-data disk caching, resized to
                // 15dp square. Being a ViewTarget on bottomView, a later request on the same view
                // replaces this one.
                RoundedCorners roundedCorners = new RoundedCorners(2);
                RequestBuilder<Drawable> request = Glide.with(itemHolder.bottomView.getContext())
                        .load(data_list.get(position).getIcon());
                request.apply(RequestOptions.bitmapTransform(roundedCorners)
                        .diskCacheStrategy(DiskCacheStrategy.DATA)
                        .override(DisplayUtils.dpToPx(15.0F), DisplayUtils.dpToPx(15.0F))).into(new ViewTarget<TextView, Drawable>(itemHolder.bottomView) {

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                        // Icon is drawn left of the bottom text with a 6dp gap.
                        itemHolder.bottomView.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        itemHolder.bottomView.setCompoundDrawablePadding(DisplayUtils.dpToPx(6.0F));
                    }

                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        // The bean's icon is blanked so later binds of this row take the
                        // empty-icon branch instead of retrying.
                        data_list.get(position).setIcon("");
                        super.onLoadFailed(errorDrawable);
                    }

                });
                // With an image present, the introduction is offset by mLeft (80dp in pixels).
                // Otherwise it is offset by 0. The empty-icon branch above sets the same offset.
                if (!TextUtils.isEmpty(data_list.get(position).getImgurl())) {
                    itemHolder.introView.setOff(mLeft);
                } else {
                    itemHolder.introView.setOff(0);
                }
            }
            // Title and bottom get the same tap callback and long-press handling as the intro.
            itemHolder.titleView.setCallBack(callback);
            itemHolder.titleView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mTv_current = itemHolder.titleView;
                    charge(position);
                    return true;
                }
            });
            itemHolder.bottomView.setCallBack(callback);
            itemHolder.bottomView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    mTv_current = itemHolder.bottomView;
                    charge(position);
                    return true;
                }
            });
        } catch (Exception e) {

            // Any failure while binding is only printed. The row keeps whatever was set before it.
            e.printStackTrace();
        }
        return convertView;
    }

    /**
     * Registers the row URL with the host as the long-press URL, then shows a bottom menu of seven
     * entries. The index i in the switch is the order the entries are added, so reordering the
     * adds changes which action runs.
     */
    private void charge(final int position) {
        ((BrowserHost) mContext).prepareContextMenu();
        ((BrowserHost) mContext).setLongPressUrl(data_list.get(position).getUrl());
        ArrayList<CharSequence> objects = new ArrayList();
        objects.add(mContext.getString(R.string.freecopy));
        objects.add(mContext.getString(R.string.newpageopen));
        objects.add(mContext.getString(R.string.segment_copy));
        objects.add(mContext.getString(R.string.copy_url));
        objects.add(mContext.getString(R.string.share));
        objects.add(mContext.getString(R.string.creatduan));
        objects.add(mContext.getString(R.string.jubao));
        BottomMenu.show((AppCompatActivity) mContext, objects, new OnMenuItemClickListener() {
            @Override
            public void onClick(String text, int i) {
                // A sticky QuickEvent(10) is posted for every menu choice, before the chosen
                // action runs.
                EventBus.getDefault().postSticky(new QuickEvent(10));
                switch (i) {
                    case 0:
                        //直接选择
                        mTv_current.showSelectView();
                        break;
                    case 1:
                        mCb1.onOpenInNewTab(data_list.get(position).getUrl());
                        break;
                    case 2:
                        try {
                            // Title and intro are joined, then stripped of HTML, before launching.
                            // A failure is printed and the menu choice is dropped.
                            ActivityLauncher.startBigBang(mContext, AppUtils.stripHtml((data_list.get(position).getTitle() + data_list.get(position).getIntroduction())));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 3:
                        // Copies the row URL and shows the copysuccess message.
                        DialogUtils.copyToClipboard(mContext, data_list.get(position).getUrl(), mContext.getString(R.string.copysuccess));
                        break;
                    case 4:
                        try {
                            ((BrowserHost) mContext).shareContent(mContext, data_list.get(position).getTitle(), data_list.get(position).getIntroduction(), data_list.get(position).getUrl());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        break;
                    case 5:
                        // The shortcut is created by the callback from the row URL.
                        mCb1.onCreateShortcut(data_list.get(position).getUrl());
                        break;
                    case 6:
                        // Weight 200 picks the first confirm dialog, whose confirm posts a sticky
                        // NEWINTENT event to open a site-restricted search for the row's host. Any
                        // other weight gets the second dialog.
                        if (data_list.get(position).getWeight() == 200) {

                            DialogUtils.showConfirmDialog(mContext, -1, R.string.tip, R.string.baidujubao, new OnDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v) {
                                    try {
                                        // Host is taken from the row URL. Any exception is printed
                                        // and the dialog still returns false.
                                        String host = UrlUtils.getHost(data_list.get(position).getUrl());
                                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "LightApp", "https://www.baidu.com/s?wd=site%3A" + host));
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    return false;
                                }
                            });
                            break;
                        }
                        // This confirm handler does nothing beyond returning false.
                        DialogUtils.showConfirmDialog(mContext, -1, R.string.tip, R.string.dingyuejubao, new OnDialogButtonClickListener() {
                            @Override
                            public boolean onClick(BaseDialog baseDialog, View v) {


                                return false;
                            }
                        });
                        break;
                    case 7:
                        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.YULAN, data_list.get(position).getUrl()));
                        break;

                }
            }
        });
    }


    @Override
    public int getCount() {
        // Row count is the list size, read live on each call.
        return data_list.size();
    }

    @Override
    public YjSearchResultBean getItem(int position) {
        return data_list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when items are inserted or removed.
        return position;
    }

    /**
     * Implemented by the owner. Key is the bottom text with ya_1 removed, and position is the row
     * index.
     */
    public interface WeightCallback {
        void demote(String key, int position);

        void promote(String key, int position);
    }

    /**
     * Of these methods, this adapter calls only onOpenUrl, onOpenInNewTab and onCreateShortcut.
     */
    public interface ItemActionCallback {
        void onLoadMore();

        void onItemChanged(int position);

        void onOpenUrl(String url);

        void onOpenInNewTab(String url);

        void onCreateShortcut(String url);

        void onMenuClosed();

        void onRefresh();
        void loadContent(String url, ResultCallback callback);

    }

    /**
     * Parameter type for ItemActionCallback.loadContent.
     */
    public interface ResultCallback {
        void onResult(String result);
    }

    /**
     * Caches the six row views. The two buttons are plain TextViews; the three text areas are
     * FreeCopyTextViews, so they support the tap callback, offset and selection.
     */
    static class ViewHolder {
        FreeCopyTextView titleView;
        TextView statusButton;
        FreeCopyTextView introView;
        ImageView imageView;
        FreeCopyTextView bottomView;
        TextView seeVipButton;
    }
}
