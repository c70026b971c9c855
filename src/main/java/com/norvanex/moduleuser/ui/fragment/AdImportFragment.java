/*
 * Shows a settings-style list of ad-blocking tips and a switch, then on each resume swaps the same
 * ListView to a list of stored block rules. setupItems builds the six settings rows and installs
 * their click handler once per created view. loadFromIntent then replaces the adapter with
 * ImportRuleAdapter and fills blockRules. It uses every stored rule, or, when the hosting
 * activity's intent carries a host, that host's rules plus one extra entry per string in its
 * "array" extra. Both adapters read the fragment's fields at call time, so reassigning blockRules
 * after an adapter is attached still shows the new list.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.moduledatabase.sql.model.AdBlockBean;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.SettleAdapter;
import com.norvanex.moduleuser.beans.SettleActivityBean;

import java.util.ArrayList;
import java.util.List;

public class AdImportFragment extends Fragment {

    /**
     * Kept so setupItems can notify instead of re-creating it, and so the click handler can tell
     * which adapter is attached.
     */
    private SettleAdapter settingsAdapter;
    private ArrayList<SettleActivityBean> items = new ArrayList<>();
    /**
     * Reassigned by each loadFromIntent call; ImportRuleAdapter reads it on every call.
     */
    private List<AdBlockBean> blockRules = new ArrayList<>();
    private ListView listView;
    private ImportRuleAdapter adapter;
    private Context context;
    private View emptyView;
    private String host;

    public static AdImportFragment newInstance() {
        return new AdImportFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        view = inflater.inflate(R.layout.fragment_adsettle, container,
                false);
        initViews(view);
        setupItems();
        return view;
    }

    private void setupItems() {
        AdBlocker.getInstance().getSavedRules();
        // Rows take ids 0 to 5; the click handler matches on id 0, not on position.
        items.add(new SettleActivityBean(0, getString(R.string.ad_tip_1), SettleAdapter.ItemType.BUTTOM, ""));
        items.add(new SettleActivityBean(1, getString(R.string.ad_tip_2), SettleAdapter.ItemType.BUTTOM, "33"));
        items.add(new SettleActivityBean(2, getString(R.string.ad_tip_3), SettleAdapter.ItemType.BUTTOM, ""));
        items.add(new SettleActivityBean(3, getString(R.string.ad_tip_4), SettleAdapter.ItemType.BUTTOM, ""));
        items.add(new SettleActivityBean(4, getString(R.string.ad_tip_5), SettleAdapter.ItemType.BUTTOM, ""));
        // The switch row's value is "0" when BrowserSettings reports ad blocking on and "1"
        // otherwise.
        items.add(new SettleActivityBean(5, getString(R.string.ad_tip_6), SettleAdapter.ItemType.SWITCH,
                BrowserSettings.getInstance().isAdblock() ? "0" : "1"));
        if (settingsAdapter == null) {
            settingsAdapter = new SettleAdapter(items, getContext());
            listView.setAdapter(settingsAdapter);
        } else {
            settingsAdapter.notifyDataSetChanged();
        }
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Acts only while the settings adapter is the one attached and the tapped row has
                // id 0; once loadFromIntent has installed ImportRuleAdapter, the first check is
                // false.
                if (parent.getAdapter() == settingsAdapter && items.get(position).getId() == 0) {
                    FullScreenDialog.show((AppCompatActivity) context, R.layout.layout_full_webview, new FullScreenDialog.OnBindView() {
                                @Override
                                public void onBind(FullScreenDialog dialog, View rootView) {
                                    SysWebView webView = rootView.findViewById(R.id.webView);
                                    // The privacy page URL comes from one of two string resources,
                                    // chosen by DeviceUtils.isRainChannel.
                                    webView.loadUrl(DeviceUtils.isRainChannel(context) ? context.getString(R.string.PUBLIC_PRIVACE_RAIN) : context.getString(R.string.PUBLIC_PRIVACE));
                                }
                            })
                            .setOkButton(R.string.close)
                            .setTitle(getString(R.string.yinsi));
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the rule list is rebuilt from the DAO and the intent each time
        // the fragment returns to the foreground.
        loadFromIntent();
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.mylist);
        emptyView = view.findViewById(R.id.tv_notip);
    }

    public void clearCache() {
        AdBlockDao.deleteAll();
    }

    /**
     * Removes the rule at a list position from the DAO, by its id as a string, and from AdBlocker,
     * by its name; the list and the adapter are not updated here.
     */
    public void openRule(int position) {
        AdBlockDao.deleteById(blockRules.get(position).getId() + "");
        AdBlocker.getInstance().removeRule(blockRules.get(position).getName());
    }

    private void loadFromIntent() {
        // A new adapter is attached before blockRules is reassigned; this works because the
        // adapter reads the field when drawn.
        adapter = new ImportRuleAdapter();
        listView.setAdapter(adapter);
        // The host and the "array" extra come from the hosting activity's intent, not from
        // fragment arguments.
        host = getActivity().getIntent().getStringExtra("host");
        // TextUtils.isEmpty treats null as empty, so a missing host extra also takes the all-rules
        // branch.
        if (TextUtils.isEmpty(host)) {
            blockRules = AdBlockDao.getAll();
        } else {
            blockRules = AdBlockDao.getByHost(host);
            ArrayList<String> adCountLists = getActivity().getIntent().getStringArrayListExtra("array");
            for (int i = 0; i < adCountLists.size(); i++) {
                // Each extra string becomes an entry named "default ad:" plus that string; for
                // example, "x" becomes "default ad:x".
                AdBlockBean adBlockBean = new AdBlockBean(-1, "default ad:" + adCountLists.get(i),
                        -1, host, "", "", "");
                blockRules.add(adBlockBean);
            }
        }


        // Shows the empty view when there are no rules and hides it otherwise.
        if (blockRules.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    private class ImportRuleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return blockRules.size();
        }

        @Override
        public Object getItem(int position) {
            return blockRules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Uses the item's hashCode as its id, so two items with equal hashes share an id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(int position, View converView, ViewGroup parent) {
            // Inflates only when there is no view to recycle; the holder stored in the tag avoids
            // repeating findViewById.
            if (converView == null) {
                // 如果缓存为空，则创建新的视图对象
                LayoutInflater mInflater = LayoutInflater.from(getActivity());
                converView = mInflater.inflate(R.layout.list_item_dom, parent, false);
                converView.setTag(new RuleViewHolder(converView));
            }
            //获取缓存视图中的视图容器对象
            RuleViewHolder ruleViewHolder = (RuleViewHolder) converView.getTag();

            // Both views are set visible or gone on every bind, so a recycled row does not keep
            // the visibility from its previous rule.
            if (!TextUtils.isEmpty(blockRules.get(position).getHost()))  {
                ruleViewHolder.hostView.setText(blockRules.get(position).getHost());
                ruleViewHolder.hostView.setVisibility(View.VISIBLE);
            } else {
                ruleViewHolder.hostView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(blockRules.get(position).getName()))  {
                ruleViewHolder.nameView.setText(blockRules.get(position).getName());
                ruleViewHolder.nameView.setVisibility(View.VISIBLE);
            } else {
                ruleViewHolder.nameView.setVisibility(View.GONE);
            }

            return converView;
        }
    }

    /**
     * Caches the host and name views of one row.
     */
    private class RuleViewHolder {
        TextView hostView;
        TextView nameView;

        public RuleViewHolder(View view) {
            hostView = (TextView) view.findViewById(R.id.item_host);
            nameView = (TextView) view.findViewById(R.id.item_name);
        }
    }

}
