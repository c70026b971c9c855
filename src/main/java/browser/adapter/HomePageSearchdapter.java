/*
 * Lists suggestion words as text rows in a ListView. setItems replaces the whole array, and
 * setTextColor sets one colour for every row; each of them redraws the list through
 * notifyDataSetChanged.
 */
package browser.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvanex.modulemain.R;

/**
 * The search suggestions under the home page's search box.
 */
public class HomePageSearchdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty, so getCount is 0 before the first setItems. setItems must not be given null,
     * because getCount reads items.length.
     */
    private String[] items = new String[0];
    /**
     * Opaque dark grey in ARGB, the colour rows get until setTextColor is called.
     */
    private int textColor = 0xFF333333;

    public HomePageSearchdapter(Context context) {
        this.context = context;
    }

    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public void setTextColor(int color) {
        textColor = color;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.length;
    }

    @Override
    public String getItem(int position) {
        return items[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when the list offers one. The cast needs the root of
        // item_home_suggest to be a TextView.
        TextView view = (TextView) (convertView != null ? convertView
                : View.inflate(context, R.layout.item_home_suggest, null));
        view.setText(items[position]);
        view.setTextColor(textColor);
        return view;
    }
}
