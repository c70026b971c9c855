/*
 * Shows a four-column grid of icon-and-title tiles whose adapter always reads the list that shown
 * points at: the caller's list from setDate, or the fixed page-tools list built in the
 * constructor. Each tile's item id is its bean id, so the click listener reports ids, not
 * positions. The flags night, home and customUa only change how tiles are drawn, and each setter
 * ends by refreshing the adapter.
 */
package browser.view;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.moduledatabase.prefs.SettingsStore;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.sniffresult.MenuItemBean;
import com.norvanex.modulefunc.sniffresult.ResideMenuItem;
import com.norvanex.modulemain.R;

import java.util.ArrayList;

/**
 * The tile menu of the classic drawer, four tiles a row. The first page holds the tiles the drawer
 * gives with setDate; the tile with id 5001 turns to the second page of page tools and back. A tap
 * reports the tile's id.
 */
public class PopMenuReside extends GridView {
    /** The page address the UA tile was last checked for. */
    public String mCurrenturl = "";
    /**
     * Replaced by reference in setDate, not copied, so setAlway edits the caller's own beans.
     */
    private ArrayList<MenuItemBean> firstPage = new ArrayList<>();
    private final ArrayList<MenuItemBean> secondPage = new ArrayList<>();
    /**
     * Starts on the first page; changeToNext tells the pages apart by identity.
     */
    private ArrayList<MenuItemBean> shown = firstPage;
    private OnMenuClickListener callBack;
    private boolean night;
    private boolean home;
    private boolean customUa;
    private final BaseAdapter adapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return shown.size();
        }

        @Override
        public Object getItem(int position) {
            return shown.get(position);
        }

        @Override
        public long getItemId(int position) {
            // This id is what the item click listener receives as its id argument.
            return shown.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled tile keeps its icon at child 0 and its title at child 1, which the casts
            // below rely on.
            LinearLayout tile = (LinearLayout) convertView;
            if (tile == null) {
                tile = new LinearLayout(getContext());
                tile.setOrientation(LinearLayout.VERTICAL);
                tile.setGravity(Gravity.CENTER);
                // dp to px: at density 3.0, 8 dp gives 24 px of padding.
                int pad = (int) (8 * getResources().getDisplayMetrics().density);
                tile.setPadding(0, pad, 0, pad);
                ImageView icon = new ImageView(getContext());
                int size = (int) (28 * getResources().getDisplayMetrics().density);
                tile.addView(icon, new LinearLayout.LayoutParams(size, size));
                TextView title = new TextView(getContext());
                title.setTextSize(11);
                title.setGravity(Gravity.CENTER);
                title.setMaxLines(1);
                tile.addView(title);
            }
            MenuItemBean item = shown.get(position);
            ((ImageView) tile.getChildAt(0)).setImageResource(item.getIcon());
            TextView title = (TextView) tile.getChildAt(1);
            title.setText(item.getTitle());
            title.setTextColor(night ? Color.WHITE : 0xFF333333);
            // Alpha and background are set on every bind, not only when marked, because a recycled
            // tile may still carry the state of another item.
            boolean dimmed = item.getId() == 18 && home;
            boolean marked = item.getId() == 5003 && customUa;
            tile.setAlpha(dimmed ? 0.4f : 1f);
            tile.setBackgroundColor(marked ? 0x33FFC107 : Color.TRANSPARENT);
            return tile;
        }
    };

    public PopMenuReside(Context context, AttributeSet attrs) {
        super(context, attrs);
        setNumColumns(4);
        setAdapter(adapter);
        setOnItemClickListener((parent, view, position, id) -> {
            if (callBack != null) {
                // The cast is lossless because getItemId only returns int ids.
                callBack.onMenuClick((int) id, view);
            }
        });
        Context c = getContext();
        // Each row is {id, title string, icon}; ResideMenuItem takes them as title, icon, id. The
        // 5001 row ends the page, so the tile that turns back is always last.
        int[][] tools = {
                {3, R.string.refresh, R.drawable.bottom_fresh_white},
                {8, R.string.rescorsesniff, R.drawable.bottom_xiutan_white},
                {9, R.string.opendown, R.drawable.bottom_download_white},
                {13, R.string.web_search, R.drawable.bottom_search_white},
                {10, R.string.viewcode, R.drawable.bottom_source_white},
                {11, R.string.share, R.drawable.bottom_box_white},
                {12, R.string.reside_simple_2, R.drawable.bottom_book_white},
                {19, R.string.page_settings, R.drawable.bottom_style_white},
                {23, R.string.long_screenshot, R.drawable.bottom_pdf_white},
                {25, R.string.HomeActivity_fullscreenmode_settles, R.drawable.bottom_muti_white},
                {5002, R.string.innotrace, R.drawable.bottom_night_white},
                {5003, R.string.duli_ua3, R.drawable.bottom_ua_white},
                {7, R.string.tools, R.drawable.bottom_plup_white},
                {29, R.string.plug_in_management, R.drawable.bottom_plup_white},
                {28, R.string.lightappsettle, R.drawable.bottom_box_white},
                {5001, R.string.back_menu, R.drawable.bottom_back}};
        for (int[] tool : tools) {
            secondPage.add(new ResideMenuItem(c.getString(tool[1]), tool[2], tool[0]));
        }
    }

    public interface OnMenuClickListener {
        void onMenuClick(int pos, View view);
    }

    public void setCallBack(OnMenuClickListener callBack) {
        this.callBack = callBack;
    }

    public void setDate(ArrayList<MenuItemBean> items) {
        firstPage = items;
        // A new list always shows at once, even if the page tools were showing.
        shown = firstPage;
        adapter.notifyDataSetChanged();
    }

    /** Turns between the drawer's tiles and the page tools. */
    public void changeToNext() {
        // Right after setDate, shown is firstPage, so the first call always turns to the page
        // tools.
        shown = shown == firstPage ? secondPage : firstPage;
        adapter.notifyDataSetChanged();
    }

    /** The read-shelf tile is dimmed on the home page, which cannot go on the shelf. */
    public void setReadShelf(boolean onHome) {
        home = onHome;
        // View.post runs the refresh later on the UI thread, so this setter can be called from any
        // thread.
        post(adapter::notifyDataSetChanged);
    }

    /** Marks the UA tile when the site of url has a user agent of its own. */
    public void setUa(String url) {
        mCurrenturl = url;
        // The host is looked up among the map's values, not its keys; a null or empty url clears
        // the mark.
        customUa = !TextUtils.isEmpty(url) && BrowserSettings.getInstance().getUaMap().containsValue(UrlUtils.getHost(url));
        post(adapter::notifyDataSetChanged);
    }

    public void changeNight(boolean night) {
        this.night = night;
        adapter.notifyDataSetChanged();
    }

    /** The keep-screen-on tile shows whether the screen is kept on. */
    public void setAlway() {
        // The setting is read on each call, so the tile matches the current value and not a cached
        // one.
        boolean on = SettingsStore.getBoolean("CKH", false);
        // Only the first page is searched; the page-tools list has no id 24 tile.
        for (MenuItemBean item : firstPage) {
            if (item.getId() == 24) {
                item.setTitle(getContext().getString(on ? R.string.canclechangliang : R.string.screen_bright));
                item.setIcon(on ? R.drawable.left_menu_alwaylight_on : R.drawable.left_alwaylight);
            }
        }
        adapter.notifyDataSetChanged();
    }
}
