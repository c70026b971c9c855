/*
 * Builds the ad-blocking settings screen as a list of fixed rows and routes each tap to an action.
 * refreshSettings fills the settles list, wraps it in a SettleAdapter and sets one click handler
 * that switches on each row's id. Most rows hand off to the hosting SettingsActivity, so taps do
 * nothing when the fragment sits in any other activity. Turning blocking on or off can trigger
 * syncAdRules. That method fetches hosts from the network, loads them into AdBlocker on a worker
 * thread, then tells the activity on the main thread. bindViews must run before refreshSettings,
 * because refreshSettings writes to listView.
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
import androidx.fragment.app.FragmentActivity;

import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.sql.model.AdBlockBean;
import com.example.moduledatabase.sql.model.AdBlockHistoryBean;
import com.geek.thread.GeekThreadPools;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.HostFromNetBean;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.modulefunc.store.AdBlockHistoryDao;
import com.norvanex.modulefunc.syswebview.SysWebView;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulenetrequest.net.TousuUtil;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.SettleAdapter;
import com.norvanex.moduleuser.beans.SettleActivityBean;
import com.norvanex.moduleuser.ui.activitys.SettingsActivity;

import java.util.ArrayList;
import java.util.List;

public class AdSettingsFragment extends Fragment {

    private String pageTitle;


    private List<AdBlockBean> adBlockRules = new ArrayList<>();

    private AdBlockAdapter adBlockAdapter;


    private ListView listView;

    private SettleAdapter settleAdapter;


    /**
     * Rows shown in listView. refreshSettings rebuilds the list on each call, and the click
     * handler reads it by position.
     */
    private ArrayList<SettleActivityBean> settles = new ArrayList<>();


    private View tipView;

    /**
     * Set in onAttach and used for string lookups and for the casts in the click handler. It stays
     * null until the fragment is attached.
     */
    private Context context;

    public static AdSettingsFragment newInstance() {
        return new AdSettingsFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_adsettle, container, false);
        // Must come first: refreshSettings calls listView.setAdapter, and listView is only
        // assigned here.
        bindViews(root);
        refreshSettings();
        return root;
    }



    private void refreshSettings() {
        // Cleared before refilling so that repeated refreshes, such as the one after toggling
        // blocking, don't stack duplicate rows.
        settles.clear();
        // Only the size of this history is used, as the count shown on row 1.
        ArrayList<AdBlockHistoryBean> adBlockHistoryBeans = AdBlockHistoryDao.getHistory(false);
        settles.add(new SettleActivityBean(0, getString(R.string.about_ad), SettleAdapter.ItemType.BUTTOM,""));
        settles.add(new SettleActivityBean(1, getString(R.string.ad_s_0),SettleAdapter.ItemType.SELECT,adBlockHistoryBeans.size()+""));
        settles.add(new SettleActivityBean(2, getString(R.string.ad_s_1), SettleAdapter.ItemType.BUTTOM,""));
        settles.add(new SettleActivityBean(3, getString(R.string.ad_s_2),SettleAdapter.ItemType.BUTTOM,""));
        settles.add(new SettleActivityBean(4,getString(R.string.ad_s_3), SettleAdapter.ItemType.BUTTOM,""));
        // The switch row carries "0" while blocking is on and "1" while it is off.
        settles.add(new SettleActivityBean(5,getString(R.string.ad_s_4), SettleAdapter.ItemType.SWITCH,BrowserSettings.getInstance().isAdblock() ?"0":"1"));
        settles.add(new SettleActivityBean(6,getString(R.string.zhanzhnagshensu), SettleAdapter.ItemType.SELECT,context.getString(R.string.tousu22)));

        // A new adapter is made on each refresh, so the switch row redraws from the value read
        // above.
        settleAdapter = new SettleAdapter(settles,getContext());
        listView.setAdapter(settleAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dispatch goes by the row's id, not its position. Reordering the add calls above
                // therefore keeps each handler with its own row, as long as each id stays unique.
                switch (settles.get(position).getId()) {
                    case 0:
                        // The context is cast to AppCompatActivity for the dialog library. Row 0
                        // opens a full-screen page with the ad explanation inside a SysWebView.
                        com.kongzue.dialog.v3.FullScreenDialog.show((androidx.appcompat.app.AppCompatActivity) context, com.norvanex.moduleuser.R.layout.layout_full_webview, new com.kongzue.dialog.v3.FullScreenDialog.OnBindView() {
                            @Override
                            public void onBind(com.kongzue.dialog.v3.FullScreenDialog dialog, android.view.View v) {
                                SysWebView wv = v.findViewById(R.id.webView);
                                // The page address is the club base URL from ApiUrls plus a fixed
                                // path.
                                wv.loadUrl(ApiUrls.clubUrl() + "archives/326/");
                            }
                        }).setOkButton(R.string.close).setTitle(getString(R.string.about_ad));
                        break;
                    case 1:
                        // Rows 1 to 4 only work inside SettingsActivity, which swaps in the
                        // matching sub-screen. In any other host the instanceof check fails and
                        // the tap is ignored.
                        FragmentActivity activity1 = getActivity();
                        if (activity1 instanceof SettingsActivity){
                            ((SettingsActivity) activity1).showAdBlockHistory();
                        }
                        break;
                    case 2:
                        FragmentActivity activity2 = getActivity();
                        if (activity2 instanceof SettingsActivity){
                            ((SettingsActivity) activity2).showAdRuleSources();
                        }
                        break;
                    case 3:
                        FragmentActivity activity3 = getActivity();
                        if (activity3 instanceof SettingsActivity){
                            ((SettingsActivity) activity3).showAdSingleRules();
                        }
                        break;
                    case 4:
                        FragmentActivity activity4 = getActivity();
                        if (activity4 instanceof SettingsActivity){
                            ((SettingsActivity) activity4).showAdWhiteList();
                        }
                        break;
                    case 5:
                        // The in-memory setting is flipped first and the new value is then saved
                        // to SettingsStore, so both hold the same state.
                        BrowserSettings.getInstance().setAdblock(!BrowserSettings.getInstance().isAdblock());
                        SettingsStore.setAdblock(BrowserSettings.getInstance().isAdblock());
                        // reload the rules when almost none are loaded yet
                        if (AdBlocker.getInstance().getRuleCount() < 10) {
                            // For example, with 3 rules loaded the condition holds and the rules
                            // are fetched again. With 500 rules loaded nothing is fetched. This
                            // runs on enabling and on disabling alike.
                            syncAdRules();
                        }
                        // Rebuilds the rows so the switch shows the new state.
                        refreshSettings();
                        break;
                    case 6:
                        String key = context.getResources().getString(R.string.ads_0);
                        // The context is cast to Activity, and the ads_0 string is passed as the
                        // key for the complaint dialog.
                        TousuUtil mTousuUtil = new TousuUtil((Activity) context, key);
                        // The dialog is set up in three steps in this order: create it, bind its
                        // views, then show it with the title text.
                        mTousuUtil.initDialog();
                        mTousuUtil.bindViews();
                        mTousuUtil.show(getString(R.string.ad_error_tosu));
                        break;
                    default:
                        break;
                }
            }
        });

    }
    private void syncAdRules() {
        // Shows a "loading" wait dialog. Both callbacks below close it with TipDialog.dismiss().
        WaitDialog.show((AppCompatActivity) getContext(), "loading");
        NetApiClient.getInstance().fetchAdblockHosts(getContext(), 1, new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object result) {
                // Loading the rules runs on a worker thread from GeekThreadPools, keeping the main
                // thread free.
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        // fetchAdblockHosts hands over the fetched hosts as an
                        // ArrayList<HostFromNetBean>.
                        AdBlocker.getInstance().loadRules((ArrayList<HostFromNetBean>) result, AdBlockDao.getUrlAndHostRules(), new AdWhiteDao(getContext()).getAllUrls());
                        // Posts back to the application's main handler, because the dialog and the
                        // activity callback touch the UI.
                        BaseApplication.getInstance().getHandler().post(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                FragmentActivity activity = getActivity();
                                if (activity instanceof SettingsActivity){
                                    ((SettingsActivity) activity).onAdRulesReloaded();
                                }
                            }
                        });
                    }
                });
            }

            @Override
            public void onError() {
                // On failure the fetched list is empty, so the blocker still loads the locally
                // stored rules and the whitelist. The activity is told the same way as on success.
                AdBlocker.getInstance().loadRules(new ArrayList<>(), AdBlockDao.getUrlAndHostRules(), new AdWhiteDao(getContext()).getAllUrls());
                BaseApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        FragmentActivity activity = getActivity();
                        if (activity instanceof SettingsActivity){
                            ((SettingsActivity) activity).onAdRulesReloaded();
                        }
                    }
                });
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
    }


    private void bindViews(View root) {
        listView = (ListView) root.findViewById(R.id.mylist);
        tipView = root.findViewById(R.id.tv_notip);
    }



    /**
     * Shows adBlockRules with one host line and one rule line per item. A line is hidden when its
     * text is empty.
     */
    private class AdBlockAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return adBlockRules.size();
        }

        @Override
        public Object getItem(int position) {
            return adBlockRules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id comes from the bean's hashCode, not from a database id.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Ensure we have a view to work with
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.list_item_dom, parent, false);
                // Each new row view keeps its holder in the tag, so a recycled view can skip the
                // findViewById calls.
                convertView.setTag(new AdBlockViewHolder(convertView));
            }

            AdBlockViewHolder holder = (AdBlockViewHolder) convertView.getTag();

            // Both branches set visibility. A recycled row that hid a line for an earlier item
            // shows it again when the new item has text.
            if (!TextUtils.isEmpty(adBlockRules.get(position).getHost())) {
                holder.hostView.setText(adBlockRules.get(position).getHost());
                holder.hostView.setVisibility(View.VISIBLE);
            } else {
                holder.hostView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(adBlockRules.get(position).getRule())) {
                holder.nameView.setText(adBlockRules.get(position).getRule());
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private class AdBlockViewHolder {

        TextView hostView;

        TextView nameView;

        AdBlockViewHolder(View v) {
            hostView = (TextView) v.findViewById(R.id.item_host);
            nameView = (TextView) v.findViewById(R.id.item_name);
        }
    }
}
