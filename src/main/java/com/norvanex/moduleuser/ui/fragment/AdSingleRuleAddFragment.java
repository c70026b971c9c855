/*
 * Lists the single ad-blocking rules stored by AdBlockDao and lets the user add, delete or clear
 * them. Every change goes both to the database and to the live AdBlocker instance. The rules list
 * is shared by the adapter, the click handler and the clear actions. loadRules reloads the list
 * from the database. onResume puts a new adapter in place so the list redraws from the current
 * rules. The hosting activity calls the public methods showAddRuleDialog and confirmClearAll.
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

import androidx.fragment.app.Fragment;

import com.example.moduledatabase.sql.model.AdBlockBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.Md5Utils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

public class AdSingleRuleAddFragment extends Fragment {


    private AdRuleAdapter adapter;

    /**
     * The in-memory copy of the stored rules. The adapter draws from it, and deletions and clears
     * edit it directly.
     */
    private ArrayList<AdBlockBean> rules = new ArrayList<>();

    private ListView rulesListView;

    private Context context;



    public static AdSingleRuleAddFragment newInstance() {
        return new AdSingleRuleAddFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // This screen reuses the settings layout and only needs its list view.
        View root = inflater.inflate(R.layout.fragment_adsettle, container, false);
        bindViews(root);
        // bindViews must run first, because loadRules sets the adapter on rulesListView.
        loadRules();
        return root;
    }




    public void showAddRuleDialog() {
        InputDialog.build((androidx.appcompat.app.AppCompatActivity)getActivity())
                .setTitle(R.string.addhavahost)
                .setInputText("")
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {

                        // The typed text fills two fields. Its MD5 digest and the current time in
                        // milliseconds, as a string, are stored as well.
                        AdBlockBean adBlockBean = new AdBlockBean(-1, inputStr, 1, inputStr, "", System.currentTimeMillis() + "", Md5Utils.md5(inputStr));
                        // This only writes to the database. This method does not add the new rule
                        // to AdBlocker.
                        AdBlockDao.insert(adBlockBean);

                        // Reloaded from the database (newest first) so the row has its stored id,
                        // which deletion relies on.
                        loadRules();
                        ToastUtils.showLongToastText(context,"success");
                        // Returning false lets the dialog close after OK.
                        return false;
                    }
                })
                .setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input)
                .setCancelable(true)
                .show();
    }

    /**
     * The first call creates and sets the adapter. Later calls only notify it, because the list
     * object it reads stays the same.
     */
    private void loadRules() {
        rules.clear();
        rules.addAll(AdBlockDao.getAll());

        if (adapter == null) {
            adapter = new AdRuleAdapter();
            rulesListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        rulesListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.showConfirmDialog(getContext(), -1, R.string.tip, R.string.Translate_tip9, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // The position is captured at tap time. The rule is removed from the live
                        // blocker first, then the row is deleted by its stored id, then the item
                        // is dropped from the list.
                        AdBlocker.getInstance().removeRule(rules.get(position).getRule());
                        AdBlockDao.deleteById(rules.get(position).getId() + "");
                        rules.remove(position);
                        adapter.notifyDataSetChanged();
                        return false;
                    }
                });

            }
        });
    }

    /**
     * Public, and called from confirmClearAll.
     */
    public void clearRules() {
        // Removes the stored rules from the live blocker, then clears the database. The caller
        // clears the in-memory list.
        for (AdBlockBean bean : AdBlockDao.getAll()) {
            AdBlocker.getInstance().removeRule(bean.getRule());
        }
        AdBlockDao.deleteAll();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreateView, so rulesListView is already bound. It replaces the adapter that
        // loadRules created, and later notify calls go to this new one.
        resetAdapter();
    }
    private void bindViews(View root) {
        rulesListView = (ListView) root.findViewById(R.id.mylist);
    }


    public void confirmClearAll() {
        // The clear happens only after the user confirms.
        DialogUtils.showConfirmDialog(getContext(), -1, R.string.tip, R.string.HomeActivity_all, new OnDialogButtonClickListener() {
            @Override
            public boolean onClick(BaseDialog baseDialog, View v) {
                // The list is emptied and redrawn after the database is cleared, which matches the
                // split described in clearRules.
                clearRules();
                rules.clear();
                adapter.notifyDataSetChanged();
                return false;
            }
        });
    }

    private void resetAdapter() {
        adapter = new AdRuleAdapter();
        rulesListView.setAdapter(adapter);
    }

    /**
     * Same rendering as the adapter on the settings screen: host and rule lines, each hidden when
     * empty.
     */
    private class AdRuleAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public Object getItem(int position) {
            return rules.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row ids come from hashCode. Deletion does not use them.
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Ensure we have a view to work with
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.list_item_dom, parent, false);
                convertView.setTag(new AdRuleViewHolder(convertView));
            }

            AdRuleViewHolder holder = (AdRuleViewHolder) convertView.getTag();

            if (!TextUtils.isEmpty(rules.get(position).getHost())) {
                holder.hostView.setText(rules.get(position).getHost());
                holder.hostView.setVisibility(View.VISIBLE);
            } else {
                holder.hostView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(rules.get(position).getRule())) {
                holder.nameView.setText(rules.get(position).getRule());
                holder.nameView.setVisibility(View.VISIBLE);
            } else {
                holder.nameView.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    private class AdRuleViewHolder {
        TextView hostView;

        TextView nameView;

        AdRuleViewHolder(View v) {
            hostView = (TextView) v.findViewById(R.id.item_host);
            nameView = (TextView) v.findViewById(R.id.item_name);
        }
    }
}
