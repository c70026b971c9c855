package com.norvanex.moduleuser.ui.activitys;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.FileUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.AdBlocker;
import com.norvanex.modulefunc.store.AdBlockHistoryDao;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.fragment.AdDingyueFragment;
import com.norvanex.moduleuser.ui.fragment.AdHistoryFragment;
import com.norvanex.moduleuser.ui.fragment.AdImportFragment;
import com.norvanex.moduleuser.ui.fragment.AdSettingsFragment;
import com.norvanex.moduleuser.ui.fragment.AdSingleRuleAddFragment;
import com.norvanex.moduleuser.ui.fragment.AdWhiteFragment;

/**
 * The ad-blocking screen. Tab 0 is the hub (AdSettingsFragment), whose rows open the hit log,
 * the rule subscriptions, the single rules and the whitelist on top of it; tab 1 lists the rules
 * (AdImportFragment), for the page given by EXTRA_HOST when there is one. The title bar carries
 * the add and clear actions of the page shown.
 */
public class SettingsActivity extends BaseActivity {
    public static final String EXTRA_TAG = "tag";
    public static final String EXTRA_HOST = "host";

    private TextView titleView;
    private View addButton;
    private View clearButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        titleView = findViewById(R.id.tv_title);
        addButton = findViewById(R.id.iv_add);
        clearButton = findViewById(R.id.iv_clear);
        findViewById(R.id.iv_back).setOnClickListener(v -> onBackPressed());
        addButton.setOnClickListener(v -> onAddClicked(v));
        clearButton.setOnClickListener(v -> onClearClicked());
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateBar);
        if (savedInstanceState == null) {
            Fragment first = getIntent().getIntExtra(EXTRA_TAG, 0) == 1
                    ? AdImportFragment.newInstance() : AdSettingsFragment.newInstance();
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, first).commitNow();
        }
        updateBar();
    }

    public void showAdBlockHistory() {
        showPage(AdHistoryFragment.newInstance(false));
    }

    public void showAdRuleSources() {
        showPage(AdDingyueFragment.newInstance());
    }

    public void showAdSingleRules() {
        showPage(AdSingleRuleAddFragment.newInstance());
    }

    public void showAdWhiteList() {
        showPage(AdWhiteFragment.newInstance());
    }

    /** A rule file or list from the subscriptions page was loaded into the blocker. */
    public void onRulesImported() {
        showRuleCount();
    }

    /** The subscriptions page reloaded the blocker from the server list and the stored rules. */
    public void onRulesSynced() {
        showRuleCount();
    }

    /** The hub reloaded the blocker after the switch was turned. */
    public void onAdRulesReloaded() {
        showRuleCount();
    }

    /** A rule file picked through the subscriptions page's add menu becomes a new list. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Fragment page = currentPage();
        if (requestCode == FileUtils.FILE_CHOOSER_REQUEST_CODE && resultCode == RESULT_OK
                && page instanceof AdDingyueFragment) {
            AdBlocker.getInstance().importRuleFile(FileUtils.getRealPath(this, data.getData()), this, count -> onRulesImported());
            ((AdDingyueFragment) page).loadRules();
        }
    }

    private void showRuleCount() {
        ToastUtils.showShortToastText(this, getString(R.string.userb_ad_rule_count, AdBlocker.getInstance().getRuleCount()));
    }

    private void showPage(Fragment page) {
        getSupportFragmentManager().beginTransaction().replace(R.id.fl_content, page)
                .addToBackStack(null).commit();
    }

    private Fragment currentPage() {
        return getSupportFragmentManager().findFragmentById(R.id.fl_content);
    }

    /** Shows the add and clear actions that the page on top offers. */
    private void updateBar() {
        Fragment page = currentPage();
        String host = getIntent().getStringExtra(EXTRA_HOST);
        titleView.setText(page instanceof AdImportFragment && !TextUtils.isEmpty(host) ? host : getString(R.string.userb_ad_block));
        addButton.setVisibility(page instanceof AdDingyueFragment || page instanceof AdSingleRuleAddFragment
                || page instanceof AdWhiteFragment ? View.VISIBLE : View.GONE);
        clearButton.setVisibility(page instanceof AdSingleRuleAddFragment || page instanceof AdHistoryFragment
                ? View.VISIBLE : View.GONE);
    }

    private void onAddClicked(View anchor) {
        Fragment page = currentPage();
        if (page instanceof AdDingyueFragment) {
            int[] location = new int[2];
            anchor.getLocationOnScreen(location);
            ((AdDingyueFragment) page).showAddMenu(new Point(location[0], location[1] + anchor.getHeight()));
        } else if (page instanceof AdSingleRuleAddFragment) {
            ((AdSingleRuleAddFragment) page).showAddRuleDialog();
        } else if (page instanceof AdWhiteFragment) {
            ((AdWhiteFragment) page).showAddHostDialog();
        }
    }

    private void onClearClicked() {
        Fragment page = currentPage();
        if (page instanceof AdSingleRuleAddFragment) {
            ((AdSingleRuleAddFragment) page).confirmClearAll();
        } else if (page instanceof AdHistoryFragment) {
            DialogUtils.showConfirmDialog(this, -1, R.string.tip, R.string.userb_clear_ad_log, (dialog, v) -> {
                AdBlockHistoryDao.clearAll();
                ((AdHistoryFragment) page).loadHistory();
                return false;
            });
        }
    }
}
