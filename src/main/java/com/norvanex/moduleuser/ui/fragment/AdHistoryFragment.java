/*
 * Shows ad-block hit records from AdBlockHistoryDao in a list, either all of them or a subset, as
 * chosen by the showAll argument passed to newInstance. onCreateView reads that argument before
 * loadHistory queries the DAO. The adapter reads the history field on every call, so loadHistory
 * can refresh by swapping the list and notifying.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import com.norvanex.modulefunc.store.AdBlockHistoryDao;
import com.norvanex.moduleuser.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class AdHistoryFragment extends Fragment {

    private SettleAdapter adapter;
    private ArrayList<AdBlockHistoryBean> history = new ArrayList<>();
    private ListView listView;
    private Context context;
    /**
     * Per instance, read from the fragment arguments set by newInstance.
     */
    private boolean showAll = false;

    /**
     * Stores the flag in the arguments bundle, which the framework keeps when it re-creates the
     * fragment.
     */
    public static AdHistoryFragment newInstance(boolean _showAll) {
        AdHistoryFragment fragment = new AdHistoryFragment();
        Bundle args = new Bundle();
        args.putBoolean("showAll", _showAll);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Read here, before loadHistory runs, so the query below uses it; without arguments the
        // default false is kept.
        if (getArguments() != null) {
            showAll = getArguments().getBoolean("showAll", false);
        }
        View view = null;
        view = inflater.inflate(R.layout.fragment_adlog, container,
                false);
        initViews(view);
        loadHistory();
        return view;
    }

    /**
     * Reuses the existing adapter when there is one; the first call creates the adapter and
     * attaches it to the list.
     */
    public void loadHistory() {
        history = AdBlockHistoryDao.getHistory(showAll);
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        } else {
            adapter = new SettleAdapter();
            listView.setAdapter(adapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.mylist);

    }

    /**
     * Deletes every hit record; the block rules stay.
     */
    public void clearLog() {
        AdBlockHistoryDao.clearAll();
    }

    public class SettleAdapter extends BaseAdapter {
        private Context mContext;

        @Override
        public int getCount() {
            return history.size();
        }

        @Override
        public Object getItem(int i) {
            return history.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @SuppressLint("SetTextI18n")
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            // A new row is inflated for every call with no parent, and the recycled view is
            // ignored.
            View v = View.inflate(getContext(), R.layout.item_adhistory_bean, null);
            TextView tv_history = (TextView) v.findViewById(R.id.tv_history);
            TextView tv_rule = (TextView) v.findViewById(R.id.tv_rule);
            TextView tv_hittime = (TextView) v.findViewById(R.id.tv_hittime);
            TextView tv_path = (TextView) v.findViewById(R.id.tv_path);
            tv_history.setText(history.get(i).getHistory());
            tv_rule.setText(getString(R.string.rele) + history.get(i).getRule());
            // Formats the hit time with a Chinese-style date pattern; for example, 0 ms since the
            // epoch in a UTC time zone prints as 1970年01月01日  00:00:00.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日  HH:mm:ss");
            // The stored time is a string of epoch milliseconds; Long.parseLong throws
            // NumberFormatException for anything non-numeric.
            Date curDate = new Date(Long.parseLong(history.get(i).getTime()));
            String str = formatter.format(curDate);
            tv_hittime.setText(getString(R.string.targetnum) + history.get(i).getTargetNum() + "::" + str);
            tv_path.setText(history.get(i).getPath());
            // setFlags replaces the paint's flags with strike-through alone rather than adding it
            // to the flags already set.
            tv_path.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            return v;
        }
    }

}
