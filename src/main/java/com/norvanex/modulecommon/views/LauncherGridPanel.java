/*
 * Shows a centred AnyLayer dialog holding a themed grid of the given launcher icons. It routes
 * IndexPair click events by key: 0 opens the item's URL, any other key opens IconEditPopup2 for
 * that item. The icon list is the caller's own list, shared with the adapter. EventBus
 * registration is added in show and removed when the layer is dismissed, so item events reach this
 * panel only in between.
 */
package com.norvanex.modulecommon.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LauncherIconBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.events.SearchInputEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecommon.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.moduletheme.ThemeLayouts;
import com.norvanex.moduletheme.pair.IndexPair;

import java.util.ArrayList;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;

public class LauncherGridPanel {
    private final DialogLayer dialogLayer;
    private Activity activity;

    private final ArrayList<LauncherIconBean> iconList;
    private GridView gridView;
    private BaseAdapter adapter;
    private int statusBarHeight;

    /**
     * The layer is shown before findViews. This way the themed content, which must contain sc_app,
     * exists when the grid is looked up.
     */
    public LauncherGridPanel(Activity activity, int mStatusBarHeight, ArrayList<LauncherIconBean> mlist) {
        this.iconList = mlist;
        this.activity = activity;
        this.statusBarHeight = mStatusBarHeight;
        dialogLayer = AnyLayer.dialog(activity)
                .contentView(ThemeLayouts.getInstance().getGridLayoutId())
                .backgroundColorInt(BrowserSettings.getInstance().getBackgroundColor())
                .avoidStatusBar(true)
                .gravity(Gravity.CENTER)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true);
        dialogLayer.show();
        findViews();
        updateAdapter();
    }

    /**
     * The first call builds the adapter over the shared iconList. Later calls only notify it, so
     * changes made to that list in place are picked up.
     */
    private void updateAdapter() {
        if (adapter == null) {
            adapter = ThemeLayouts.getInstance().createGridAdapter(activity, iconList);
            gridView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * The value is a position in iconList, and a position outside the list throws
     * IndexOutOfBoundsException.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onItemClick(IndexPair updateInputEvent) {
        if (updateInputEvent.getKey() == 0) {
            openUrl(updateInputEvent.getValue());
        } else {
            openIconEditor(updateInputEvent.getValue());
        }
    }

    public void findViews() {
        gridView = dialogLayer.getView(R.id.sc_app);
    }

    /**
     * Dismisses the grid, then captures the screen to serve as the editor's blurred background.
     */
    private void openIconEditor(int position) {
        dialogLayer.dismiss();
        Bitmap bitmap = DisplayUtils.captureScreen(activity);
        IconEditPopup2 iconPopupWindow = new IconEditPopup2(activity, iconList.get(position), bitmap, statusBarHeight);
        iconPopupWindow.showPopup();
    }

    /**
     * Decodes the URL the same way the editor does: the url field of a JSON CollectDetailBean, or
     * the raw string if parsing throws. An empty URL only dismisses the grid.
     */
    private void openUrl(int position) {
        dialogLayer.dismiss();
        String ourl = iconList.get(position).getUrl();
        if (!TextUtils.isEmpty(ourl)) {
            String url;
            try {
                Gson gson = new Gson();
                CollectDetailBean collectDetailBean = gson.fromJson(ourl, CollectDetailBean.class);
                url = collectDetailBean.getUrl();
            } catch (Exception e) {
                url = ourl;
            }
            sendSearch(url);
        }
    }

    /**
     * The event is posted sticky, so a subscriber that registers after this call still receives
     * the latest search text.
     */
    public void sendSearch(String mSearchtext) {
        String real_url = mSearchtext;
        SearchInputEvent searchInputEvent = new SearchInputEvent();
        searchInputEvent.setSearchText(real_url);
        org.greenrobot.eventbus.EventBus.getDefault().postSticky(searchInputEvent);
    }

    /**
     * Each call adds another visibility listener. Because each one unregisters only if the panel
     * is still registered, the duplicates do no harm.
     */
    public void show() {
        if (!org.greenrobot.eventbus.EventBus.getDefault().isRegistered(this)) {
            org.greenrobot.eventbus.EventBus.getDefault().register(this);
        }
        dialogLayer.show();
        dialogLayer.addOnVisibleChangeListener(new Layer.OnVisibleChangeListener() {
            @Override
            public void onShow(@NonNull Layer layer) {
            }

            @Override
            public void onDismiss(@NonNull Layer layer) {
                if (org.greenrobot.eventbus.EventBus.getDefault().isRegistered(LauncherGridPanel.this)) {
                    org.greenrobot.eventbus.EventBus.getDefault().unregister(LauncherGridPanel.this);
                }
            }
        });
    }

    /**
     * In theme mode 1, only the children currently laid out in the GridView are recoloured.
     * Children without an item_image view are skipped.
     */
    public void applyTheme() {
        if (dialogLayer != null) {
            dialogLayer.backgroundColorInt(BrowserSettings.getInstance().getBackgroundColor());
            if (gridView != null)
                if (BaseApplication.getInstance().getThemeMode() == 1)
                    for (int i = 0; i < gridView.getChildCount(); i++) {
                        if (gridView.getChildAt(i).findViewById(R.id.item_image) == null)
                            continue;
                        ViewGroup mimicryLayout = (ViewGroup) gridView.getChildAt(i);
                        ((MimicryLayout) mimicryLayout.findViewById(R.id.item_image)).setInnerColor(BrowserSettings.getInstance().getBackgroundColor());
                        ((TextView) mimicryLayout.findViewById(R.id.item_title)).setTextColor(activity.getResources().getColor(R.color.left_fonts_color));
                    }
        }
    }

}
