package com.norvanex.moduleuser.ui.activitys;

import android.app.AlertDialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.events.PowerBean;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulefunc.store.PowerDao;
import com.norvanex.moduleuser.R;

import java.util.ArrayList;

/**
 * Per-site permissions (PowerDao): each site the user answered a permission question for, with
 * what was chosen. A tap edits one permission of the site, a long press forgets the site, and the
 * clear action forgets all of them.
 */
public class PowerActivity extends BaseActivity {
    /** The permissions the browser asks about, with their PowerDao columns. */
    private static final String[] COLUMNS = {PowerDao.COLUMN_ALERT, PowerDao.COLUMN_VIDEO, PowerDao.COLUMN_FIR,
            PowerDao.COLUMN_COPY, PowerDao.COLUMN_OUT, PowerDao.COLUMN_PACE, PowerDao.COLUMN_DOWNLOAD};
    private static final int[] LABELS = {R.string.userb_power_alert, R.string.userb_power_video, R.string.userb_power_fir,
            R.string.userb_power_copy, R.string.userb_power_out, R.string.userb_power_pace, R.string.userb_power_download};

    private final ArrayList<PowerBean> sites = new ArrayList<>();
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_power);
        ListView list = findViewById(R.id.lv_power);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setEmptyView(findViewById(R.id.tv_empty));
        list.setOnItemClickListener((parent, view, position, id) -> showSite(sites.get(position)));
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            BottomMenu.show(this, new String[]{getString(R.string.deletehistory)}, (text, index) -> {
                PowerDao.deleteById(sites.get(position).getId());
                reload();
            });
            return true;
        });
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_clear).setOnClickListener(v ->
                DialogUtils.showConfirmDialog(this, -1, R.string.tip, R.string.userb_power_clear, (dialog, view) -> {
                    PowerDao.clearAll();
                    // clearAll leaves the cached list the browser checks; it is read again here.
                    BrowserSettings.getInstance().reloadPowerList();
                    reload();
                    return false;
                }));
        reload();
    }

    private void reload() {
        sites.clear();
        sites.addAll(PowerDao.getAll());
        adapter.clear();
        for (PowerBean site : sites) {
            adapter.add(site.getHost());
        }
    }

    /** Lists the site's permissions with their state; picking one asks for its new state. */
    private void showSite(PowerBean site) {
        PowerBean.Status[] states = {site.getAlertStatus(), site.getVideoStatus(), site.getFirStatus(),
                site.getCopyStatus(), site.getOutStatus(), site.getPaceStatus(), site.getDownloadStatus()};
        String[] rows = new String[COLUMNS.length];
        for (int i = 0; i < rows.length; i++) {
            rows[i] = getString(LABELS[i]) + ": " + label(states[i]);
        }
        new AlertDialog.Builder(this, DialogUtils.resolveStyle(this)).setTitle(site.getHost())
                .setItems(rows, (dialog, which) -> {
                    // Stored values: 0 allow, 1 deny, 2 ask.
                    BottomMenu.show(this, new String[]{label(PowerBean.Status.allow), label(PowerBean.Status.deny),
                            label(PowerBean.Status.ask)}, (text, index) -> {
                        PowerDao.updateColumn(site.getId(), COLUMNS[which], index);
                        reload();
                    });
                }).show();
    }

    private String label(PowerBean.Status status) {
        return getString(status == PowerBean.Status.allow ? R.string.userb_power_allow
                : status == PowerBean.Status.deny ? R.string.userb_power_deny : R.string.userb_power_ask);
    }
}
