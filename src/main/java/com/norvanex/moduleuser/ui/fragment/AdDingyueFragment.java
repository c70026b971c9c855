/*
 * Lists the saved ad-block subscription rules and lets the user toggle, delete, refresh or view
 * each one, and add new ones from a URL or a local file. onCreateView wires the list click
 * handler, then loadRules fills the shared rules list from AdBlocker and attaches an adapter that
 * reads that same list on every call. Toggle and delete edit rules in place, write it back to
 * SettingsStore under "blockrule", then call syncRules, which re-fetches host rules and reloads
 * AdBlocker before notifying a SettingsActivity host. Refresh and add go through AdBlocker's
 * download or import calls, and createImportCallback reports the loaded count on the UI thread.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.example.moduledatabase.dao.AdWhiteDao;
import com.example.moduledatabase.prefs.SettingsStore;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.modulewebExposed.tabs.WebViewProxy;
import com.geek.thread.GeekThreadPools;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDismissListener;
import com.kongzue.dialog.interfaces.OnInputDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.FullScreenDialog;
import com.kongzue.dialog.v3.InputDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.beans.AdRuleBeans;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.views.FloatMenu;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.modulefunc.store.AdBlockDao;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.SettingsActivity;

import java.util.ArrayList;

public class AdDingyueFragment extends Fragment {

    /**
     * Created anew by each loadRules call; the row click handlers call notifyDataSetChanged on
     * whichever instance is current.
     */
    private SettleAdapter adapter;
    /**
     * Backing list for the adapter and the click handlers; loadRules replaces the whole reference,
     * and both read the field at call time rather than keeping their own reference.
     */
    private ArrayList<AdRuleBeans> rules = new ArrayList<>();
    private ListView ruleListView;
    /**
     * Shared between the view dialog's bind and dismiss handlers; the dismiss handler destroys it
     * and resets it to null.
     */
    private WebViewProxy webView;

    public static AdDingyueFragment newInstance() {
        return new AdDingyueFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = null;
        // Inflated without attaching to the container, as a fragment returns its root view
        // unattached.
        view = inflater.inflate(R.layout.fragment_adsettle, container,
                false);
        // initViews must run before loadRules, because loadRules sets the adapter on the ListView
        // found here.
        initViews(view);
        loadRules();
        return view;
    }

    public void loadRules() {
        // Replaces the list reference with AdBlocker's saved rules and attaches a new adapter,
        // which reads this field on every call.
        rules = AdBlocker.getInstance().getSavedRules();
        adapter = new SettleAdapter();
        ruleListView.setAdapter(adapter);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initViews(View view) {
        ruleListView = (ListView) view.findViewById(R.id.mylist);
        ruleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
                // The first menu label depends on the rule's status: status 0 shows the stopthis
                // string, and any other value shows the running string.
                String jiny = rules.get(position).getStatus() == 0 ? getString(R.string.stopthis) : getString(R.string.running);
                // The menu order fixes the indexes the switch below relies on: 0 toggle, 1 delete,
                // 2 update, 3 view.
                String[] provices = new String[]{jiny, getString(R.string.delete), getString(R.string.update), getString(R.string.see)};
                AlertDialog.Builder builder = new AlertDialog.Builder(getContext(), R.style.MyDialog);
                builder.setItems(provices, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        switch (arg1) {
                            case 0:
                                SharedPrefs.init(getContext());
                                // Flips the status between 0 and 1; any non-zero value becomes 0,
                                // and 0 becomes 1.
                                rules.get(position).setStatus(rules.get(position).getStatus() == 0 ? 1 : 0);
                                adapter.notifyDataSetChanged();
                                // Serialises the whole edited list, so the stored value matches
                                // what the list now shows.
                                String jjmm = new Gson().toJson(rules);
                                // Gson writes a list as a JSON array, so dropping the first and
                                // last characters removes the brackets: two rules give
                                // "[{...},{...}]" and are stored as "{...},{...}".
                                jjmm = jjmm.substring(1, jjmm.length() - 1);
                                SettingsStore.putString("blockrule", jjmm);
                                // Reloads AdBlocker with the host, URL and whitelist rules once
                                // the changed list is stored.
                                syncRules();
                                break;
                            case 1:
                                // Removes by the index captured when the row was tapped; the
                                // stored value is then rewritten from the shortened list, as in
                                // the toggle case.
                                rules.remove(position);
                                adapter.notifyDataSetChanged();
                                SharedPrefs.init(getContext());
                                String jjm = new Gson().toJson(rules);
                                jjm = jjm.substring(1, jjm.length() - 1);
                                SettingsStore.putString("blockrule", jjm);
                                syncRules();
                                break;
                            case 2:
                                // No dismiss follows here; the callback passed below calls
                                // TipDialog.dismiss once the rules have loaded.
                                WaitDialog.show((AppCompatActivity) getContext(), "downloading");
                                // The download or import runs on the GeekThread pool so the UI
                                // thread is not blocked.
                                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                                    @Override
                                    public void run() {
                                        String neturl = rules.get(position).getUrl();
                                        // A URL starting with "http", which also covers "https",
                                        // is downloaded; anything else is treated as a local file
                                        // path and imported.
                                        if (neturl.startsWith("http"))
                                            AdBlocker.getInstance().downloadRules(neturl, getActivity(),createImportCallback());
                                        else
                                            AdBlocker.getInstance().importRuleFile(neturl, getActivity(),createImportCallback());
                                    }
                                });

                                break;
                            case 3:
                                // Shows the rule's stored file in a full-screen web view titled
                                // with the rule's title.
                                FullScreenDialog.show((AppCompatActivity) getContext(), R.layout.layout_full_webview_x5, new FullScreenDialog.OnBindView() {
                                    @Override
                                    public void onBind(FullScreenDialog dialog, View rootView) {
                                        ViewGroup v_root = rootView.findViewById(R.id.v_root);
                                        // Kept in the field because the dismiss handler, not this
                                        // bind callback, has to tear the view down.
                                        webView = new WebViewProxy(getContext(), v_root, new WebViewProxy.WebViewReadyListener() {
                                            @Override
                                            public void onReady(WebViewProxy mWebView) {
                                                mWebView.loadUrl("file://" + rules.get(position).getPath());
                                            }
                                        });
                                    }
                                }).setOnDismissListener(new OnDismissListener() {
                                    @Override
                                    public void onDismiss() {
                                        // Null when no view was bound or it has already been torn
                                        // down.
                                        if (webView != null) {
                                            try {
                                                // Loads a blank page first, then detaches the view
                                                // from its parent and destroys it; any exception
                                                // along the way is printed, and the finally block
                                                // still clears the field.
                                                webView.loadUrl("about:blank");
                                                ((ViewGroup)webView.getView().getParent()).removeAllViews();
                                                webView.destroy();
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            } finally {
                                                webView = null;
                                            }
                                        }
                                    }
                                })
                                        .setOkButton(R.string.close)
                                        .setTitle(rules.get(position).getTitle());
                                break;
                        }
                    }
                });
                builder.show();


            }
        });
    }

    /**
     * Each call builds a new callback; the only state it uses is the fragment's current activity,
     * read when the count arrives.
     */
    private AdBlocker.RuleLoadCallback createImportCallback(){
        return new AdBlocker.RuleLoadCallback() {
            @Override
            public void onRulesLoaded(int finalNum) {
                // The callback can arrive after the fragment has detached; getActivity is then
                // null and nothing is shown.
                final Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The count fills the placeholder in import_rule_tip; for example, 120
                        // loaded rules puts "120" into that text.
                        ToastUtils.showShortToastText(activity, String.format(activity.getString(R.string.import_rule_tip), finalNum + ""));
                        TipDialog.dismiss();
                        // This is an exact class comparison, so a subclass of SettingsActivity is
                        // not notified here, unlike syncRules, which uses instanceof.
                        if (activity.getClass() == SettingsActivity.class) {
                            ((SettingsActivity) activity).onRulesImported();
                        }
                    }
                });
            }

        };
    }

    /**
     * Shows a wait dialog and fetches ad-block host rules with argument 1, then reloads AdBlocker
     * with them plus the URL/host rules and whitelist URLs, closing the dialog and notifying a
     * SettingsActivity host afterwards.
     */
    private void syncRules() {
        WaitDialog.show((AppCompatActivity) getContext(), "loading");

        NetApiClient.getInstance().fetchAdblockHosts(getContext(), 1, new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object obj) {
                GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
                    @Override
                    public void run() {
                        // The fetched result is cast to a raw ArrayList and combined with the
                        // stored URL/host rules and whitelist URLs; the load runs on the pool, off
                        // the callback's thread.
                        AdBlocker.getInstance().loadRules((ArrayList) obj, AdBlockDao.getUrlAndHostRules(), new AdWhiteDao(getContext()).getAllUrls());
                        // UI work returns to the main thread once loading finishes.
                        getActivity().runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                TipDialog.dismiss();
                                FragmentActivity fragmentActivity = getActivity();
                                if (fragmentActivity instanceof SettingsActivity)
                                    ((SettingsActivity) fragmentActivity).onRulesSynced();
                            }
                        });
                    }
                });
            }

            @Override
            public void onError() {
                // On failure the blocker is still reloaded, with an empty host list, so the stored
                // URL/host rules and whitelist are still loaded.
                AdBlocker.getInstance().loadRules(new ArrayList<>(), AdBlockDao.getUrlAndHostRules(), new AdWhiteDao(getContext()).getAllUrls());
                // This branch loads on the callback's own thread and posts its UI work through the
                // application handler instead of runOnUiThread.
                BaseApplication.getInstance().getHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        TipDialog.dismiss();
                        FragmentActivity fragmentActivity = getActivity();
                        if (fragmentActivity instanceof SettingsActivity)
                            ((SettingsActivity) fragmentActivity).onRulesSynced();
                    }
                });
            }
        });
    }

    /**
     * Deletes every row AdBlockDao holds; the list shown here is not refreshed.
     */
    public void clearCache() {
        AdBlockDao.deleteAll();
    }

    /**
     * Shows a two-item float menu at the given screen point: index 0 asks for a rule URL, and
     * index 1 opens the file chooser.
     */
    public void showAddMenu(Point point) {
        FloatMenu pingbiMenu = new FloatMenu(getActivity());
        String[] lists = new String[]{getString(R.string.from_net), getString(R.string.form_local)};
        pingbiMenu.items(lists);
        pingbiMenu.show(point);
        pingbiMenu.setOnItemClickListener(new FloatMenu.OnItemClickListener() {
            @Override
            public void onClick(View view, int position) {
                if (position == 0) {
                    InputDialog.build((AppCompatActivity) getActivity())
                            .setTitle(getString(R.string.input_rule))
                            .setInputText("")
                            .setOkButton(R.string.sure, new OnInputDialogButtonClickListener() {
                                @Override
                                public boolean onClick(BaseDialog baseDialog, View v, String inputStr) {
                                    // Only input starting with "http" is accepted; any other text
                                    // shows the input_right toast, and nothing is downloaded.
                                    if (inputStr.startsWith("http")) {
                                        // The download's callback body is empty, so no count toast
                                        // is shown on this path.
                                        WaitDialog.show((AppCompatActivity) getContext(), "loading");
                                        //下载
                                        AdBlocker.getInstance().downloadRules(inputStr, getActivity(), new AdBlocker.RuleLoadCallback() {
                                            @Override
                                            public void onRulesLoaded(int finalNum) {

                                            }
                                        });
                                    } else {
                                        ToastUtils.showShortToastText(getContext(), getString(R.string.input_right));
                                    }
                                    return false;
                                }
                            })
                            .setCancelButton(R.string.cancel)
                            .setHintText(R.string.please_input)
                            .setCancelable(true)
                            .show();
                } else {
                    // Opens the file picker through the activity.
                    FileUtils.openFileChooser(getActivity());
                }
            }
        });
    }

    /**
     * Builds rows from the fragment's rules field, read on each call, so replacing the list and
     * notifying is enough to refresh it.
     */
    public class SettleAdapter extends BaseAdapter {
        private Context mContext;

        @Override
        public int getCount() {
            return rules.size();
        }

        @Override
        public Object getItem(int i) {
            return rules.get(i);
        }

        @Override
        public long getItemId(int i) {
            // The row position doubles as the id.
            return i;
        }

        @Override
        public void notifyDataSetChanged() {
            super.notifyDataSetChanged();
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            // A new row is inflated on every call; the recycled view argument is not reused.
            View v = inflater.inflate(R.layout.item_dingyue_bean, viewGroup, false);
            TextView tv_title = (TextView) v.findViewById(R.id.tv_title);
            TextView tv_status = (TextView) v.findViewById(R.id.tv_status);
            tv_title.setText(rules.get(i).getTitle());

            int status = rules.get(i).getStatus();
            // A non-zero status draws the title struck through; status 0 clears only that flag and
            // leaves the other paint flags as they were.
            if (status != 0) {
                tv_title.setPaintFlags(tv_title.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            } else {
                tv_title.setPaintFlags(tv_title.getPaintFlags() & (~Paint.STRIKE_THRU_TEXT_FLAG));
            }
            ImageView view1 = (ImageView) v.findViewById(R.id.iv_more);
            // updateTime is stored already formatted by AdBlocker.
            tv_status.setText(rules.get(i).getUpdateTime() + "-" + rules.get(i).getSummary());
            return v;
        }
    }

}
