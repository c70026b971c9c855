package com.norvanex.moduleuser.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.SettleActivityBean;

import java.util.ArrayList;

/**
 * Draws settings rows: a section header (SBLIT), a row with its current value at the right
 * (SELECT), a row with a switch (SWITCH) or a plain action row (BUTTOM). Clicks are left to the
 * list's item click listener.
 */
public class SettleAdapter extends BaseAdapter {

    public enum ItemType {
        SELECT, SWITCH, BUTTOM, SBLIT
    }

    /** The row kinds under the name the theme dialog uses for them. */
    public static final class Mode {
        public static final ItemType SELECT = ItemType.SELECT;
        public static final ItemType SWITCH = ItemType.SWITCH;
        public static final ItemType BUTTOM = ItemType.BUTTOM;

        private Mode() {
        }
    }

    private final ArrayList<SettleActivityBean> items;
    private final LayoutInflater inflater;

    public SettleAdapter(ArrayList<SettleActivityBean> items, Context context) {
        this.items = items;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SettleActivityBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_settle, parent, false);
        }
        SettleActivityBean item = items.get(position);
        boolean header = item.getMode() == ItemType.SBLIT;
        boolean isSwitch = item.getMode() == ItemType.SWITCH;
        TextView title = convertView.findViewById(R.id.tv_title);
        TextView value = convertView.findViewById(R.id.tv_value);
        CompoundButton switchView = convertView.findViewById(R.id.sw_settle);
        title.setText(item.getTitle());
        title.setTextSize(header ? 12 : 15);
        title.setEnabled(!header);
        value.setText(item.getValue());
        value.setVisibility(!header && !isSwitch && !TextUtils.isEmpty(item.getValue()) ? View.VISIBLE : View.GONE);
        switchView.setVisibility(isSwitch ? View.VISIBLE : View.GONE);
        switchView.setChecked(isSwitch && "0".equals(item.getValue()));
        return convertView;
    }
}
