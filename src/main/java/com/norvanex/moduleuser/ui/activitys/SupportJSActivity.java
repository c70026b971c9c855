package com.norvanex.moduleuser.ui.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.moduledatabase.dao.MySptDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.JSForListViewNetBean;
import com.example.moduledatabase.sql.model.JSFromNetBean;
import com.example.moduledatabase.sql.model.MySptBean;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.globalvariable.BaseApplication;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.beans.CrxNet;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.search.NetApiClient;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.CrxListAdapter;
import com.norvanex.moduleuser.ui.view.JsEditDialog;

import java.util.ArrayList;

/**
 * The user scripts (MySptDao). A check mark shows a script that runs; a tap switches it on or off
 * for the running browser and the store alike. A long press edits or deletes a script, and the
 * add action writes a new one in JsEditDialog. Below them, the extensions the server offers
 * (CrxListAdapter): an installed one shows the state kept under its name, the others -1.
 */
public class SupportJSActivity extends BaseActivity {
    private final ArrayList<MySptBean> scripts = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_support_js);
        list = findViewById(R.id.lv_scripts);
        list.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_multiple_choice);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.tv_empty));
        list.setOnItemClickListener((parent, view, position, id) -> setEnabled(scripts.get(position), list.isItemChecked(position)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            MySptBean script = scripts.get(position);
            BottomMenu.show(this, new String[]{getString(R.string.userb_edit), getString(R.string.deletehistory)}, (text, index) -> {
                if (index == 0) {
                    edit(script);
                } else {
                    MySptDao.deleteByMd5(script.getMd5());
                    removeFromBrowser(script.getMd5());
                    reload();
                }
            });
            return true;
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_add).setOnClickListener(v -> JsEditDialog.getInstance(this).openForEdit(null, null));
        reload();
        RecyclerView extensions = findViewById(R.id.rv_crx);
        extensions.setLayoutManager(new LinearLayoutManager(this));
        NetApiClient.getInstance().fetchCrxNet(new NetApiClient.RequestCallback() {
            @Override
            public void onSuccess(Object data) {
                if (data == null || ((CrxNet) data).getLists() == null) {
                    return;
                }
                ArrayList<CrxNet.ListsBean> lists = ((CrxNet) data).getLists();
                for (CrxNet.ListsBean bean : lists) {
                    boolean installed = BaseApplication.getInstance().getCrxBeanById(bean.getCrxkey()) != null;
                    bean.setStatus(installed ? SharedPrefs.getCrxStatus(bean.getName()) : -1);
                }
                runOnUiThread(() -> extensions.setAdapter(new CrxListAdapter(lists, SupportJSActivity.this)));
            }

            @Override
            public void onError() {
            }
        });
    }

    /** The list is read again when the editor closes and this screen is in front once more. */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            reload();
        }
    }

    private void reload() {
        scripts.clear();
        scripts.addAll(MySptDao.getAll());
        adapter.clear();
        for (int i = 0; i < scripts.size(); i++) {
            adapter.add(scripts.get(i).getScript().getJsname());
            // Extra "1" is a switched-off script; anything else runs.
            list.setItemChecked(i, !TextUtils.equals(scripts.get(i).getState(), "1"));
        }
    }

    private void setEnabled(MySptBean script, boolean enabled) {
        MySptDao.updateExtraByMd5(script.getMd5(), enabled ? "0" : "1");
        removeFromBrowser(script.getMd5());
        if (enabled) {
            JSFromNetBean bean = script.getScript();
            bean.setMd5(script.getMd5());
            BrowserSettings.getInstance().addJs(bean);
        }
        reload();
    }

    private void removeFromBrowser(String md5) {
        ArrayList<JSFromNetBean> running = BrowserSettings.getInstance().getJsList();
        for (int i = running.size() - 1; i >= 0; i--) {
            if (TextUtils.equals(running.get(i).getMd5(), md5)) {
                running.remove(i);
            }
        }
    }

    /**
     * Opens the script in the editor. The store keeps the run time as 3 before, 1 in and 2 at the
     * end of loading; the editor's list entry counts 0 before, 1 in, other at the end.
     */
    private void edit(MySptBean script) {
        int stored = script.getScript().getPosition();
        String position = stored == 3 ? "0" : stored == 1 ? "1" : "2";
        JsEditDialog.getInstance(this).openForEdit(new JSForListViewNetBean(script.getMd5(), position), null);
    }
}
