package com.norvanex.moduleuser.ui.activitys;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.github.ikidou.fragmentBackHandler.FragmentBackHandler;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.QuickEvent;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.adapter.TabFragmentAdapter;
import com.norvanex.moduleuser.ui.fragment.BookMarkBaseFragment;
import com.norvanex.moduleuser.ui.fragment.HistoryListFragment;
import com.norvanex.moduleuser.ui.fragment.YunBookMarkFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;

/**
 * Bookmarks and history in three pages: local bookmarks (0), browsing history (1) and the
 * account's cloud bookmarks (2). The "index" extra picks the first page shown. Opening an address
 * from any page hands it to the main screen and closes this one.
 */
public class BookmarksHistoryActivity extends BaseActivity {

    /** How a page opens an address. */
    public interface Callback {
        void openUrl(String url);
    }

    private ViewPager pager;
    private final ArrayList<Fragment> pages = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bookmarks_history);
        pages.add(new BookMarkBaseFragment());
        pages.add(new HistoryListFragment());
        pages.add(new YunBookMarkFragment(this::openUrl));
        pager = findViewById(R.id.vp_pages);
        pager.setOffscreenPageLimit(pages.size());
        pager.setAdapter(new TabFragmentAdapter(getSupportFragmentManager(), pages));
        int[] tabs = {R.id.tv_tab_bookmarks, R.id.tv_tab_history, R.id.tv_tab_cloud};
        for (int i = 0; i < tabs.length; i++) {
            int page = i;
            findViewById(tabs[i]).setOnClickListener(v -> pager.setCurrentItem(page));
        }
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                for (int i = 0; i < tabs.length; i++) {
                    findViewById(tabs[i]).setSelected(i == position);
                }
            }
        });
        int index = Math.max(0, Math.min(getIntent().getIntExtra("index", 0), pages.size() - 1));
        findViewById(tabs[index]).setSelected(true);
        pager.setCurrentItem(index);
        EventBus.getDefault().register(this);
    }

    /** Hands url to the main screen and closes this one. */
    public void openUrl(String url) {
        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.TOURL, url));
        finish();
    }

    /** The bookmark list opened an address on the main screen (QuickEvent 12). */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onQuickEvent(QuickEvent event) {
        finish();
    }

    /** An edited bookmark shows with its new title once the editor is closed. */
    @Override
    protected void onResume() {
        super.onResume();
        ((BookMarkBaseFragment) pages.get(0)).refreshIfNeeded();
    }

    /** A page in a mode of its own (editing, a folder, a search) leaves that mode first. */
    @Override
    public void onBackPressed() {
        Fragment page = pages.get(pager.getCurrentItem());
        if (page instanceof FragmentBackHandler && ((FragmentBackHandler) page).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
