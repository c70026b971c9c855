/*
 * Shows the open browser tabs as a bottom dialog with two horizontal lists, both drawing from one
 * shared list of soft-referenced tab snapshots. refresh is the entry point: its first call builds
 * the views and layer, and every call recaptures one snapshot per tab and scrolls both lists to
 * the current tab. Scrolling one list moves the other, and the mainScrolling and secondScrolling
 * flags stop the follow from echoing back. On dismissal the content view is detached and a fresh
 * layer is built around it. Buttons post tab events, quit the app or switch no-trace mode.
 */
package com.norvanex.modulefunc.search;

import android.animation.Animator;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.ItemTouchHelper;

import com.example.moduledatabase.prefs.SettingsStore;
import com.example.modulewebExposed.host.TabControllerOwner;
import com.example.modulewebExposed.tabs.TabController;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.adapters.WebviewLeftAdapter;
import com.norvanex.modulefunc.adapters.WebviewRightAdapter;
import com.norvanex.modulefunc.views.animation.RecyclerItemAnimator;
import com.norvanex.modulewebbase.impls.YjWebViewImpls;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.List;
import per.goweii.anylayer.AnyLayer;
import per.goweii.anylayer.Layer;
import per.goweii.anylayer.dialog.DialogLayer;
import per.goweii.anylayer.utils.AnimatorHelper;

public class TabPreviewDialog {
    /**
     * Created for the first activity passed to getInstance; later calls return it even for another
     * activity until clearInstance nulls it.
     */
    private static TabPreviewDialog instance = null;
    private final Activity activity;
    private DialogLayer layer;
    private RecyclerView mainRecycler;
    private RecyclerView secondaryRecycler;
    private ImageView clearButton;
    private View contentView;
    private LinearLayout backgroundLayout;
    /**
     * mainScrolling is true while the main list is dragged, for 500 ms after it settles, and
     * during refresh's first 1200 ms. While it holds, secondary scrolls do not move the main list;
     * secondScrolling works the same way the other round.
     */
    private boolean mainScrolling = false;
    private boolean secondScrolling = false;
    /**
     * Last completely visible position of the secondary list when it sits at its start, i.e. how
     * many items fit minus one; 4 until first measured.
     */
    private int lastVisibleIndex = 4;
    /**
     * 1 means day colours and 0 night, letting each apply method skip work when that theme is
     * already applied.
     */
    private int themeMode = 1;
    /**
     * Set by show; the theme methods do nothing before it.
     */
    private boolean ready = false;

    public TabPreviewDialog(Activity activity) {
        this.activity = activity;
        // The activity must implement WebViewController; other methods also cast it to
        // TabControllerOwner, BrowserHost and AppCompatActivity.
        webContainer = (WebViewController) activity;

    }

    public static synchronized TabPreviewDialog getInstance(Activity activity) {

        if (instance == null) {
            instance = new TabPreviewDialog(activity);
        }
        return instance;
    }

    public void clearInstance() {
        // Only drops the static reference; this object and its layer keep working for whoever
        // still holds them.
        instance = null;
    }

    public void show() {
        // initViews must come first, because createLayer hands the inflated contentView to the
        // layer.
        initViews();
        createLayer();
        ready = true;
    }

    private WebViewController webContainer;

    /**
     * Slot i holds tab i's snapshot, null until captured; both adapters share this list, so each
     * change is followed by notifyDataSetChanged on both.
     */
    ArrayList<SoftReference<Bitmap>> bitmapCache = new ArrayList<>();

    private WebviewLeftAdapter leftAdapter;
    private WebviewRightAdapter rightAdapter;

    private TextView ignoreText;

    /**
     * Builds a dismissable bottom dialog around contentView without showing it; refresh calls show
     * on it.
     */
    public void createLayer() {


        layer = AnyLayer.dialog(activity)
                .contentView(contentView)
                .avoidStatusBar(true)
                .backgroundColorInt(Color.parseColor("#370C0C0C"))
                .gravity(Gravity.BOTTOM)
                .cancelableOnTouchOutside(true)
                .cancelableOnClickKeyBack(true)
                .contentAnimator(new Layer.AnimatorCreator() {
                    @Override
                    public Animator createInAnimator(View content) {
                        return AnimatorHelper.createBottomInAnim(content);
                    }

                    @Override
                    public Animator createOutAnimator(View content) {
                        return AnimatorHelper.createBottomOutAnim(content);
                    }
                });
        layer.addOnVisibleChangeListener(new Layer.OnVisibleChangeListener() {
            @Override
            public void onShow(@NonNull Layer layer) {
            }

            @Override
            public void onDismiss(@NonNull Layer layer) {
                // A view with a parent cannot be added elsewhere, so contentView is detached
                // before the new layer from createLayer takes it.
                if (contentView.getParent() != null)
                    ((ViewGroup) contentView.getParent()).removeView(contentView);
                createLayer();

            }
        });
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        contentView = layoutInflater.inflate(R.layout.muti_layout, null);

        mainRecycler = (RecyclerView) contentView.findViewById(R.id.rl_webview);

        backgroundLayout = contentView.findViewById(R.id.ll_bg);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(activity);
        // horizontal
        mLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mainRecycler.setLayoutManager(mLayoutManager);

        leftAdapter = new WebviewLeftAdapter(bitmapCache, activity, new ItemChangeListener() {
            @Override
            public void onItemChanged(int position) {
                // Redraws the secondary list whenever the main adapter reports a change, keeping
                // both lists in step.
                rightAdapter.notifyDataSetChanged();
            }
        });
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(new SwipeDeleteCallback(leftAdapter));
        mItemTouchHelper.attachToRecyclerView(mainRecycler);
        mainRecycler.setAdapter(leftAdapter);
        mainRecycler.setItemAnimator(new RecyclerItemAnimator());

        mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 1: dragging, 0: idle
                if (newState == 1) {
                    mainScrolling = true;
                } else if (newState == 0) {
                    // The flag stays set 500 ms past idle so the smooth scroll this list started
                    // in the secondary list can finish before secondary scrolls drive this one
                    // again.
                    mainRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            mainScrolling = false;
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                // Ignores scroll events while the secondary list is being dragged, otherwise the
                // two lists would drive each other in a loop.
                if (secondScrolling) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                int findFirstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                // Position 0 and NO_POSITION (-1, nothing fully visible) are not forwarded.
                if (findFirstCompletelyVisibleItemPosition > 0) {
                    secondaryRecycler.smoothScrollToPosition(findFirstCompletelyVisibleItemPosition);
                }
            }
        });

        secondaryRecycler = (RecyclerView) contentView.findViewById(R.id.rl_webview2);

        LinearLayoutManager mLayoutManager2 = new LinearLayoutManager(activity);
        // horizontal
        mLayoutManager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        secondaryRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // 1: dragging, 0: idle
                if (newState == 1) {
                    secondScrolling = true;
                } else if (newState == 0) {
                    secondaryRecycler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            secondScrolling = false;
                        }
                    }, 500);
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);

                if (mainScrolling) {
                    return;
                }

                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();

                if (layoutManager != null) {
                    int firstCompletelyVisibleItemPosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastCompletelyVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition();
                    Log.e("positopn", firstCompletelyVisibleItemPosition + "::" + lastCompletelyVisibleItemPosition);


                    // The fit is measured only at the start of the list: e.g. items 0 to 4 fully
                    // visible gives lastVisibleIndex 4.
                    if (firstCompletelyVisibleItemPosition == 0) {
                        lastVisibleIndex = lastCompletelyVisibleItemPosition;
                    }


                    int position = firstCompletelyVisibleItemPosition;
                    // Near the end the last visible item is used instead of the first, so the main
                    // list can reach the final tabs. Example: 10 tabs and lastVisibleIndex 4 give
                    // threshold 10 - 5 = 5. First visible 5 sends the main list to the last
                    // visible item, 9, while first visible 3 sends it to 3.
                    if (firstCompletelyVisibleItemPosition >= (bitmapCache.size() - (lastVisibleIndex + 1))) {
                        position = lastCompletelyVisibleItemPosition;
                    }
                    // Positions above the cache size are clamped to the size; 0 and -1 are
                    // skipped.
                    if (position > 0) {
                        if (position <= bitmapCache.size()) {
                            mainRecycler.smoothScrollToPosition(position);
                        } else {
                            mainRecycler.smoothScrollToPosition(bitmapCache.size());
                        }
                    }
                }
            }
        });
        secondaryRecycler.setLayoutManager(mLayoutManager2);
        rightAdapter = new WebviewRightAdapter(bitmapCache, activity);

        secondaryRecycler.setAdapter(rightAdapter);

        clearButton = (ImageView) contentView.findViewById(R.id.iv_web_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each button dismisses the dialog first; clearing is left to whoever receives the
                // sticky CLEARTAB event.
                dismissLayer();
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CLEARTAB, ""));
            }
        });


        View button = contentView.findViewById(R.id.iv_web_quit);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLayer();
                ((WebViewController) activity).exitBrowser();
                BaseApplication.getInstance().exit();
            }
        });

        View mimicryLayout = contentView.findViewById(R.id.ml_add);
        mimicryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLayer();
                org.greenrobot.eventbus.EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB, ""));
            }
        });

        ignoreText = (TextView) contentView.findViewById(R.id.iv_web_ignore);
        ignoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissLayer();
                showIgnoreMenu();
            }
        });
        updateIgnoreText();
    }


    private void updateIgnoreText() {
        // Mode 0 shows one label, any other mode the other.
        ignoreText.setText(BaseApplication.getInstance().getNoTraceMode() == 0 ? activity.getString(R.string.innotrace) : activity.getString(R.string.innotrace2));
    }

    private TabController getExposedBridge() {
        return ((TabControllerOwner) activity).getTabController();
    }

    private TabsManager getWebPresenter() {
        return ((WebViewController) activity).getTabsManager();
    }

    /**
     * With mode 0, offers two choices and stores index + 1, so the first gives mode 1 and the
     * second mode 2. The choice goes into settings under "ignore" and into the tab controller. Any
     * other mode is set straight back to 0.
     */
    private void showIgnoreMenu() {
        if (BaseApplication.getInstance().getNoTraceMode() == 0) {
            String[] items2 = {
                    activity.getString(R.string.simple_notrace),
                    activity.getString(R.string.power_notrace)};


            BottomMenu.show((AppCompatActivity) activity, items2, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int index) {
                    SettingsStore.putInt("ignore", index + 1);
                    getExposedBridge().setNoTraceMode(index + 1);
                    updateIgnoreText();
                }
            });
        } else {
            SettingsStore.putInt("ignore", 0);
            getExposedBridge().setNoTraceMode(0);
            updateIgnoreText();
        }
    }

    public void dismissLayer() {
        // Skips a layer that is missing or already hidden, so repeated calls do nothing.
        if (layer != null && layer.isShown()) {
            layer.dismiss();
        }
    }

    public void refresh() {

        // A running action mode is finished before the dialog covers the page.
        if (((BrowserHost) activity).getActionMode() != null) {
            ((BrowserHost) activity).getActionMode().finish();
        }
        // The first call builds everything through show, which also sets ready so the theme
        // methods take effect.
        if (layer == null) {
            show();
        }
        // Night mode or any non-zero no-trace mode gets the night background.
        backgroundLayout.setBackgroundResource(BaseApplication.getInstance().isNightMode() || BaseApplication.getInstance().getNoTraceMode() != 0 ? R.drawable.ignore_addpage_night : R.drawable.ignore_addpage);
        layer.show();
        if (BaseApplication.getInstance().isNightMode()) {
            applyNightTheme();
        } else {
            applyDayTheme();
        }
        // Old snapshots are dropped and one null placeholder per tab is added, so each capture's
        // index tag maps to its tab's slot.
        bitmapCache.clear();
        // The double cast changes the list's generic type without a check; each element is then
        // treated as a WebContainer.
        List<YjWebViewImpls> mWebViews = (List<YjWebViewImpls>) (List) getWebPresenter().getTabs();

        for (int i = 0; i < mWebViews.size(); i++) {
            bitmapCache.add(null);
            leftAdapter.notifyDataSetChanged();
            rightAdapter.notifyDataSetChanged();
            ((WebContainer) mWebViews.get(i)).captureBitmap(new WebContainer.TaggedBitmapCallback() {
                @Override
                public void onTaggedBitmap(Bitmap bitmap, Object canvasObject) {
                    // Soft references let the system clear snapshots under memory pressure.
                    SoftReference<Bitmap> bitmapRef = new SoftReference<>(bitmap);
                    // The tag is the tab index passed below; if the cache has since shrunk, e.g.
                    // cleared by a later refresh, the snapshot is appended instead.
                    if (((Integer) canvasObject) < bitmapCache.size()) {
                        try {
                            bitmapCache.set((Integer) canvasObject, bitmapRef);
                        } catch (Exception e) {
                            bitmapCache.add(bitmapRef);
                            e.printStackTrace();
                        }
                    } else {
                        bitmapCache.add(bitmapRef);
                    }
                    leftAdapter.notifyDataSetChanged();
                    rightAdapter.notifyDataSetChanged();
                }
            }, i);
        }
        // The secondary strip appears only with more than 5 tabs; INVISIBLE still keeps its space
        // in the layout.
        if (mWebViews.size() > 5) {
            secondaryRecycler.setVisibility(View.VISIBLE);
        } else {
            secondaryRecycler.setVisibility(View.INVISIBLE);

        }

        // Both flags block cross-scrolling while the lists jump to the current tab at 400 ms; they
        // are released at 1200 ms.
        mainScrolling = true;
        secondScrolling = true;
        mainRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {

                mainRecycler.scrollToPosition(getWebPresenter().getCurrentIndex());
                secondaryRecycler.scrollToPosition(getWebPresenter().getCurrentIndex());
            }
        }, 400);
        mainRecycler.postDelayed(new Runnable() {
            @Override
            public void run() {
                mainScrolling = false;
                secondScrolling = false;
            }
        }, 1200);
    }

    /**
     * Implemented for leftAdapter, which calls it with the position of the changed item.
     */
    public interface ItemChangeListener {
        public void onItemChanged(int position);
    }

    public boolean isShowing() {
        return layer != null && layer.isShown();
    }


    public void applyNightTheme() {
        if (!ready) {
            return;
        }
        // themeMode starts at 1, so the first applyDayTheme after show returns here and only a
        // switch to night recolours.
        if (themeMode == 0) {
            return;
        } else {
            themeMode = 0;
        }
        if (contentView != null) {
            MimicryLayout mimicryLayout = contentView.findViewById(R.id.ml_add_parent);
            mimicryLayout.setInnerColor(activity.getResources().getColor(R.color.nightgray));

            // Only the item views attached to the main list at this moment are recoloured.
            for (int i = 0; i < mainRecycler.getChildCount(); i++) {
                MimicryLayout mimicryLayout3 = (MimicryLayout) mainRecycler.getChildAt(i).findViewById(R.id.ml_root);
                mimicryLayout3.setInnerColor(activity.getResources().getColor(R.color.nightgray));
                MimicryLayout mimicryLayout2 = (MimicryLayout) mainRecycler.getChildAt(i).findViewById(R.id.ml_close);
                mimicryLayout2.setInnerColor(activity.getResources().getColor(R.color.nightgray));
            }
        }
    }

    public void applyDayTheme() {
        if (!ready) {
            return;
        }
        // Mirrors applyNightTheme with the day colour.
        if (themeMode == 1) {
            return;
        } else {
            themeMode = 1;
        }
        if (contentView != null) {
            MimicryLayout mimicryLayout = contentView.findViewById(R.id.ml_add_parent);
            mimicryLayout.setInnerColor(activity.getResources().getColor(R.color.daygray));

            for (int i = 0; i < mainRecycler.getChildCount(); i++) {
                MimicryLayout mimicryLayout3 = (MimicryLayout) mainRecycler.getChildAt(i).findViewById(R.id.ml_root);
                mimicryLayout3.setInnerColor(activity.getResources().getColor(R.color.daygray));
                MimicryLayout mimicryLayout2 = (MimicryLayout) mainRecycler.getChildAt(i).findViewById(R.id.ml_close);
                mimicryLayout2.setInnerColor(activity.getResources().getColor(R.color.daygray));
            }
        }
    }
}
