/*
 * Shows the open tabs as a bottom popup list over a dimmed activity. User actions become sticky
 * HomeActivityEvent posts on the default EventBus (add, clear, select, delete); the popup does not
 * change tabs itself. The constructor inflates the themed layout, wires the buttons, the
 * swipe-to-remove list and the key listener, and creates the PopupWindow. show must be called
 * afterwards to theme, dim and display it, and dismiss undoes the dimming. The static webViews
 * list is read by PageAdapter on every redraw, so refresh or removeTab must follow any change to
 * it. The context is cast to Activity, HomeActivity, WebViewController and AppCompatActivity, so
 * it must be all of these.
 */
package browser.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import browser.ui.activities.HomeActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.prefs.SettingsStore;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.WindowUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulebase.views.SlideCutListView;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulemain.R;
import com.norvanex.moduletheme.ThemeLayouts;
import com.norvanex.modulewebbase.webcontainer.WebContainer;
import com.norvanex.modulewebbase.utils.WebViewController;

import org.greenrobot.eventbus.EventBus;

import java.util.List;

public class TabSwitcherPopup implements SlideCutListView.SwipeRemoveListener {

    public static final int DEFAULT_PADDING = 42;
    public static final int DEFAULT_MARGIN = 30;
    public static final int DEFAULT_RADIUS = 27;
    /**
     * Static, so it is shared by every instance and replaced on each construction. The adapter,
     * the item click handler and the swipe handler all index into it.
     */
    public static List<WebContainer> webViews;
    private View addButton;
    private WebContainer activeWebView;
    private Context context;
    private SlideCutListView listView;
    private PageAdapter adapter;
    private View rootView;
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private final View anchor;
    private final LinearLayout rootLayout;
    private final TextView ignoreText;

    RequestOptions imageOptions;
    ImageView viewHorizontalIcon;

    /**
     * Any message closes the popup. The add button uses this to delay closing by 250 ms after its
     * click.
     */
    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            dismiss();
            super.handleMessage(msg);
        }

    };

    @SuppressLint("ParserError")
    public TabSwitcherPopup(Context context, List<WebContainer> mWebView, WebContainer mCustomWebView, View parent) {
        this.context = context;
        webViews = mWebView;
        anchor = parent;
        activeWebView = mCustomWebView;

        inflater = ((Activity) context).getLayoutInflater();
        // The layout id depends on the current theme, so cl_root, iv_down and the other ids looked
        // up below must exist in every theme's popup layout.
        rootView = inflater.inflate(ThemeLayouts.getInstance().getTabPopupLayout(), null);
        rootLayout = rootView.findViewById(R.id.cl_root);
        // Shared Glide options for every row favicon: the unknown-site icon shows while loading
        // and on error.
        imageOptions = new RequestOptions().placeholder(com.norvanex.moduleuser.R.drawable.fav_icn_unknown).error(com.norvanex.moduleuser.R.drawable.fav_icn_unknown).skipMemoryCache(false);


        ImageView iv_down = rootView.findViewById(R.id.iv_down);
        iv_down.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes first, then asks the activity to refresh and tells the application that
                // the panel closed.
                dismiss();
                ((WebViewController) context).refresh();
                BaseApplication.getInstance().onTabPanelClosed();
            }
        });

        ignoreText = rootView.findViewById(R.id.iv_web_ignore);
        ignoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup, then toggles the no-trace mode or offers its choices through
                // showIgnoreMenu.
                dismiss();
                showIgnoreMenu();
            }
        });
        // Makes the label match the current mode from the start.
        refreshIgnoreText();


        ImageView iv_clear = rootView.findViewById(R.id.iv_clear);
        iv_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing is left to whoever receives the event, and the popup stays open.
                // postSticky also keeps this as the latest event of its type for subscribers that
                // register later.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.CLEARTAB, ""));
            }
        });

        addButton = rootView.findViewById(R.id.add_rv);
        listView = (SlideCutListView) rootView.findViewById(R.id.mListView);
        viewHorizontalIcon = (ImageView) rootView.findViewById(R.id.view_horizontal);

        listView.setDivider(null);
        listView.setRemoveListener(this);
        popupWindow = new PopupWindow(rootView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A non-null background is set because on older platforms PopupWindow needs one before
        // outside touches and the back key can dismiss it.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Routes every close, including outside touch and back key, through dismiss so the
                // window alpha is set back from 0.6 to 1.
                dismiss();
            }
        });

        adapter = new PageAdapter();
        listView.setAdapter(adapter);
        popupWindow.setAnimationStyle(R.style.BottomPopupWindow);

        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Rotates the icon a quarter turn about its centre over 300 ms; fillAfter keeps it
                // at 90 degrees after the animation ends.
                RotateAnimation animation = new RotateAnimation(0, 90, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                animation.setDuration(300);//设置动画持续时间
                animation.setRepeatCount(0);//设置重复次数
                animation.setFillAfter(true);
                animation.setInterpolator(new AccelerateInterpolator());
                viewHorizontalIcon.setAnimation(animation);
                viewHorizontalIcon.startAnimation(animation);

                // Posts ADDTAB, then closes 250 ms later through the handler.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.ADDTAB));
                handler.sendEmptyMessageDelayed(0, 250);
            }
        });
        // Opens with the current tab's row as the selected position.
        listView.setSelection(((HomeActivity) context).tabController.getCurrentIndex());
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1,
                                    int pos, long arg3) {

                // Skips a position past the end of the list; the index is sent as text. The popup
                // closes either way.
                if (webViews.size() > pos)
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, pos + ""));
                dismiss();
            }
        });

        popupWindow.setOutsideTouchable(true);
        popupWindow.setTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.update();

        // The root must be focusable in touch mode to receive key events. That is how the menu key
        // closes the popup while it is showing; other keys return false and pass on.
        rootView.setFocusableInTouchMode(true);
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_MENU && popupWindow.isShowing()) {
                    dismiss();//这里写明模拟menu的响应，可以做自己需要的操作
                    return true;
                }
                return false;
            }
        });

    }

    /**
     * On API 24 and up the popup height is first set to the distance from the anchor's visible
     * bottom to the screen bottom. Example: a 1920 px screen with the anchor bottom at 200 gives
     * 1720 px. Older versions drop down with the height already set.
     */
    public void showPopupCompat(PopupWindow pw, View anchor, int xoff, int yoff) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Rect visibleFrame = new Rect();
            anchor.getGlobalVisibleRect(visibleFrame);
            int height = anchor.getResources().getDisplayMetrics().heightPixels - visibleFrame.bottom;
            pw.setHeight(height);
            pw.showAsDropDown(anchor, xoff, yoff);
        } else {
            pw.showAsDropDown(anchor, xoff, yoff);
        }
    }

    private void showIgnoreMenu() {
        // Mode 0 means no-trace is off, so the menu offers two modes and menu index 0 or 1 is
        // stored as mode 1 or 2. Any non-zero mode is switched straight back to 0 without a menu.
        if (BaseApplication.getInstance().getIgnoreMode() == 0) {
            String[] title = {context.getString(R.string.simple_notrace), context.getString(R.string.power_notrace)};
            BottomMenu.show((AppCompatActivity) context, title, new OnMenuItemClickListener() {
                @Override
                public void onClick(String text, int which) {
                    // The saved setting and the privacy controller are both updated, so they stay
                    // in step; the label is then redrawn.
                    SettingsStore.putInt("ignore", which + 1);
                    ((HomeActivity) context).getPrivacyController().setNoTraceMode(which + 1);
                    refreshIgnoreText();
                }
            });
        } else {
            SettingsStore.putInt("ignore", 0);
            ((HomeActivity) context).getPrivacyController().setNoTraceMode(0);
            refreshIgnoreText();
        }
    }

    private void refreshIgnoreText() {
        // There are only two labels: one for mode 0 and one for any other mode.
        ignoreText.setText(BaseApplication.getInstance().getIgnoreMode() == 0 ? context.getString(R.string.innotrace) : context.getString(R.string.innotrace2));
    }


    public void show() {
        // The theme is applied on every show, so a day/night change since the last show takes
        // effect.
        applyTheme(BaseApplication.getInstance().isNightMode());
        // Dims the activity window from 1 to 0.6 while the popup is open; dismiss passes the
        // values in reverse.
        WindowUtils.animateWindowAlpha((Activity) context, 1f, 0.6f);
        popupWindow.showAtLocation(anchor, Gravity.BOTTOM, 0, 0);

        if (listView != null) {
            // The list height is fixed before scrolling, so at most five rows are visible.
            adjustListHeight(listView);
            // Scrolls to the current tab after a 500 ms delay instead of right away.
            listView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    listView.smoothScrollToPosition(((HomeActivity) context).tabController.getCurrentIndex());
                }
            }, 500);

        }
    }

    public void refreshSelection() {

        listView.setSelection(((HomeActivity) context).tabController.getCurrentIndex());
    }

    @Override
    public void onSwipeRemove(SlideCutListView.SwipeDirection direction, int position) {
        // Ignores a position that no longer exists in the list.
        if (position < webViews.size()) {
            WebContainer currentWebView = webViews.get(position);
            removeTab(position, currentWebView);
        }
    }


    /**
     * Reads straight from webViews and uses the position as the item id, so rows are only correct
     * after notifyDataSetChanged once the list has changed.
     */
    class PageAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return webViews.size();
        }

        @Override
        public Object getItem(int position) {
            return webViews.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            final ViewHolder holder;
            // Recycled rows keep their ViewHolder in the tag, so findViewById runs only once per
            // inflated row. lineLayout is looked up only for theme type 1 and is used later only
            // under the same check.
            if (convertView == null) {
                convertView = inflater.inflate(ThemeLayouts.getInstance().getTabItemLayout(), null);
                holder = new ViewHolder();
                holder.toolIcon = (ImageView) convertView.findViewById(R.id.iv_tool);
                holder.removeIcon = (ImageView) convertView.findViewById(R.id.Remove_label_page);
                holder.titleText = (TextView) convertView.findViewById(R.id.pagename);
                holder.pageIcon = (ImageView) convertView.findViewById(R.id.page_item);
                if (BaseApplication.getInstance().getThemeType() == 1) {
                    holder.lineLayout = convertView.findViewById(R.id.rl_line);
                }

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (webViews != null && webViews.size() > position) {
                final WebContainer currentWebView = webViews.get(position);

                // A value of -1 means there is no current tab, and the recycled row keeps its
                // earlier colour and weight. Otherwise the current tab gets blue bold text and the
                // others plain grey, lighter at night.
                if (((HomeActivity) context).tabController.getCurrentIndex() != -1) {
                    if (((HomeActivity) context).tabController.getCurrentIndex() == position) {
                        holder.titleText.setTextColor(0xff30acff);
                        TextPaint tp = holder.titleText.getPaint();
                        tp.setFakeBoldText(true);
                    } else {
                        holder.titleText.setTextColor(BaseApplication.getInstance().isNightMode() ? 0xffcccccc : 0xff888888);
                        holder.titleText.getPaint().setFakeBoldText(false);
                    }
                }

                String value = currentWebView.getTitle();
                // A null or empty title, or the built-in home page URL used as a title, shows the
                // homepage string.
                if (value != null && value.length() > 0) {
                    if (value.equals("file:///android_asset/pages/homepage.html")) {
                        holder.titleText.setText(context.getResources().getString(R.string.homepage));
                    } else {
                        holder.titleText.setText(value);
                    }
                } else {
                    holder.titleText.setText(context.getResources().getString(R.string.homepage));
                }


                // The favicon URL is derived from the page URL, and Glide loads it into the row
                // icon with the shared placeholder options.
                String img_url = AppUtils.getFaviconUrl(currentWebView.getUrl());
                Glide.with(holder.pageIcon.getContext())
                        .load(img_url)
                        .apply(imageOptions)
                        .into(holder.pageIcon);


                // Listeners are set again on every bind, so a recycled row acts on its current
                // position and tab.
                holder.removeIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        removeTab(position, currentWebView);
                    }
                });

                holder.toolIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dismiss();
                        ((HomeActivity) context).showTabToolMenu();
                    }
                });
            }

            // Sits outside the data check, so every row, even one past the list, gets the day or
            // night line colour.
            if (BaseApplication.getInstance().getThemeType() == 1) {
                holder.lineLayout.setInnerColor(BaseApplication.getInstance().isNightMode() ? context.getResources().getColor(R.color.nightgray) : context.getResources().getColor(R.color.daygray));
            }
            return convertView;
        }
    }

    /**
     * Cached child views of one row. lineLayout stays null unless the theme type was 1 when the
     * row was inflated.
     */
    private class ViewHolder {
        ImageView toolIcon;
        ImageView removeIcon;
        MimicryLayout lineLayout;
        TextView titleText;
        ImageView pageIcon;
    }

    /**
     * Measures one row, built through the adapter for position 0, and sizes the list to that
     * height times the row count, capped at five. Example: 120 px rows with 8 tabs give 600 px,
     * and the rest scrolls. Every row is assumed to be as tall as the first.
     */
    private void adjustListHeight(ListView listView) {
        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        View itemView = listAdapter.getView(0, null, listView);
        // measure(0, 0) passes UNSPECIFIED on both axes, so the row reports its natural size.
        itemView.measure(0, 0);
        int itemHeight = itemView.getMeasuredHeight();

        int itemCount = listAdapter.getCount();
        ViewGroup.LayoutParams layoutParams = null;
        if (itemCount <= 5) {
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * itemCount);
        } else if (itemCount > 5) {
            //这里是假设全部列表大于5个时高度为5个以内，5个之外部分可以滚动查看
            layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight * 5);
        }
        listView.setLayoutParams(layoutParams);
    }


    /**
     * true selects night resources. Theme type 0 only swaps the root background; other types also
     * tint the two side panels and the add button. Exceptions are printed and swallowed, so a
     * failure partway leaves the theme partly applied.
     */
    public void applyTheme(boolean mode) {
        try {
            if (mode) {
                if (BaseApplication.getInstance().getThemeType() == 0) {
                    rootLayout.setBackgroundResource(R.drawable.ignore_addpage_night);
                } else {
                    rootLayout.setBackgroundResource(R.drawable.ignore_addpage_card_night);
                    MimicryLayout ml_left = rootView.findViewById(R.id.ml_left);
                    MimicryLayout ml_right = rootView.findViewById(R.id.ml_right);
                    MimicryLayout add_rv = rootView.findViewById(R.id.add_rv);
                    ml_left.setInnerColor(context.getResources().getColor(R.color.nightgray));
                    ml_right.setInnerColor(context.getResources().getColor(R.color.nightgray));
                    add_rv.setInnerColor(context.getResources().getColor(R.color.nightgray));
                }
            } else {
                if (BaseApplication.getInstance().getThemeType() == 0) {
                    rootLayout.setBackgroundResource(R.drawable.ignore_addpage);
                } else {
                    rootLayout.setBackgroundResource(R.drawable.ignore_addpage_card);
                    MimicryLayout ml_left = rootView.findViewById(R.id.ml_left);
                    MimicryLayout ml_right = rootView.findViewById(R.id.ml_right);
                    MimicryLayout add_rv = rootView.findViewById(R.id.add_rv);
                    ml_left.setInnerColor(context.getResources().getColor(R.color.daygray));
                    ml_right.setInnerColor(context.getResources().getColor(R.color.daygray));
                    add_rv.setInnerColor(context.getResources().getColor(R.color.daygray));
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Redraws the rows from webViews; call this after the list changes outside the popup.
     */
    public void refresh() {
        adapter.notifyDataSetChanged();
    }


    public void removeTab(int position, WebContainer currentWebView) {
        // DELETETAB carrying the position as text closes the tab (HomeActivity handles it at once on
        // this thread), then the list is redrawn.
        EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DELETETAB, "" + position));
        adapter.notifyDataSetChanged();
    }

    /**
     * Reverses the dimming from show. It also runs from the dismiss listener.
     */
    public void dismiss() {
        WindowUtils.animateWindowAlpha((Activity) context, 0.6f, 1f);
        popupWindow.dismiss();
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }
}
