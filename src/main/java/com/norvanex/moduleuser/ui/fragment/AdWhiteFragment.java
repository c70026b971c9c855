/*
 * Manages the ad-blocking whitelist of hosts stored through AdWhiteDao. Users add hosts in an
 * input dialog and remove them by tapping a row. Each change updates both the database and the
 * live AdBlocker, so it takes effect without a full rule reload. whiteRules is the shared list
 * behind the adapter and the click handler. loadWhiteRules refills it from the database, and
 * onResume puts a new adapter in place.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.sql.model.AdWhiteBean;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

public class AdWhiteFragment extends Fragment {



    private AdWhiteAdapter adapter;

    /**
     * Mirror of the whitelist rows read from AdWhiteDao. Tapping a row removes the item at that
     * position.
     */
    private ArrayList<AdWhiteBean> whiteRules = new ArrayList<>();

    private ListView whiteListView;


    private Context context;


    public static AdWhiteFragment newInstance() {
        return new AdWhiteFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.context = activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View root = inflater.inflate(R.layout.fragment_adsettle, container, false);
        bindViews(root);
        // Must follow bindViews, because it sets the adapter on whiteListView.
        loadWhiteRules();
        return root;
    }



    public void showAddHostDialog() {
        InputDialog.build((androidx.appcompat.app.AppCompatActivity) getActivity())
                .setTitle(getString(R.string.input_host))
                .setInputText("")
                .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                        // The host is written to the database first and then added to the running
                        // blocker. loadWhiteRules then rereads the list so the new row appears.
                        new AdWhiteDao(getContext()).insertIfAbsent(inputStr);
                        AdBlocker.getInstance().addWhitelisted(inputStr);
                        loadWhiteRules();
                        return false;
                    }
                })
                .setCancelButton(R.string.cancel)
                .setHintText(R.string.please_input)
                .setCancelable(true)
                .show();
    }

    /**
     * The first call creates and sets the adapter. Later calls refresh the same list and notify
     * the adapter.
     */
    private void loadWhiteRules() {
        whiteRules.clear();
        whiteRules.addAll(new AdWhiteDao(getContext()).getAll());

        if (adapter == null) {
            adapter = new AdWhiteAdapter();
            whiteListView.setAdapter(adapter);
        } else {
            adapter.notifyDataSetChanged();
        }
        whiteListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                DialogUtils.showConfirmDialog(getContext(), -1, R.string.tip, R.string.Translate_tip9, new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        // The position is captured when the row is tapped. The host is dropped
                        // from the blocker, its row is deleted by stored id, and then the list
                        // item is removed.
                        AdBlocker.getInstance().removeWhitelisted(whiteRules.get(position).getHost());
                        AdWhiteDao.deleteById(whiteRules.get(position).getId() + "");
                        whiteRules.remove(position);
                        adapter.notifyDataSetChanged();
                        return false;
                    }
                });

            }
        });
    }



    @Override
    public void onResume() {
        super.onResume();
        // Sets a new adapter on every resume. Later notify calls in this fragment go to this
        // instance.
        resetAdapter();
    }


    private void bindViews(View root) {
        whiteListView = (ListView) root.findViewById(R.id.mylist);
    }


    private void resetAdapter() {
        adapter = new AdWhiteAdapter();
        whiteListView.setAdapter(adapter);
    }

    /**
     * Draws each whitelist entry by writing its host into both text views of the shared row
     * layout.
     */
    private class AdWhiteAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return whiteRules.size();
        }

        @Override
        public Object getItem(int position) {
            return whiteRules.get(position);
        }

        @Override
        public long getItemId(int position) {
            return getItem(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Ensure we have a view to work with
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(getActivity());
                convertView = inflater.inflate(R.layout.list_item_dom, parent, false);
                convertView.setTag(new AdWhiteViewHolder(convertView));
            }
            AdWhiteViewHolder holder = (AdWhiteViewHolder) convertView.getTag();
            // Unlike the rule adapters, this one never changes visibility, so both lines always
            // show the same host.
            holder.nameView.setText(whiteRules.get(position).getHost());
            holder.hostView.setText(whiteRules.get(position).getHost());
            return convertView;
        }
    }

    private class AdWhiteViewHolder {

        TextView hostView;

        TextView nameView;

        AdWhiteViewHolder(View v) {
            hostView = (TextView) v.findViewById(R.id.item_host);
            nameView = (TextView) v.findViewById(R.id.item_name);
        }
    }
}
