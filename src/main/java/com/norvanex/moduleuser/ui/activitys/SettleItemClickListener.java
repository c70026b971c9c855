/*
 * Dispatches taps on the theme settings list. Each row's bean carries a type code, and onItemClick
 * switches on that code rather than the position, so one handler serves both the compact and the
 * full layouts built by ThemeSettleDialog.refreshSettleList. Depending on the code it opens a
 * bottom menu whose listener calls back through this object, opens the bottom-bar picker, posts an
 * event, shows the navigation-URL chooser or launches a guide screen. The label arrays are kept as
 * fields so the menu listeners can compare a picked index against their lengths.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

import androidx.appcompat.app.AppCompatActivity;

import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.beans.SettleActivityBean;

import org.greenrobot.eventbus.EventBus;

class SettleItemClickListener implements AdapterView.OnItemClickListener {
    final ThemeSettleDialog owner;
    /**
     * headItems and homeItems are read by ThemeHeadMenuListener and HomeMenuListener to detect
     * their last entry; iconItems and themeItems only supply menu labels.
     */
    final String[] headItems;
    final String[] iconItems;
    final String[] themeItems;
    final String[] homeItems;

    SettleItemClickListener(ThemeSettleDialog owner, String[] headItems, String[] iconItems,
            String[] themeItems, String[] homeItems) {
        this.owner = owner;
        this.headItems = headItems;
        this.iconItems = iconItems;
        this.themeItems = themeItems;
        this.homeItems = homeItems;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Codes by handler: 0 theme menu, 1 home-layout menu, 2 bottom-bar picker, 3 launcher-icon
        // menu, 4 pad mode, 5 navigation URL, 6 preset menu, 7 UI edit event, 8 guide screen; any
        // other code does nothing.
        switch (owner.settleBeans.get(position).getType()) {
            case 0:
                BottomMenu.show((AppCompatActivity) owner.activity, themeItems, new ThemeMenuListener(this));
                break;
            case 1:
                BottomMenu.show((AppCompatActivity) owner.activity, homeItems, new HomeMenuListener(this));
                break;
            case 2:
                owner.showBottomDialog(false);
                break;
            case 3:
                BottomMenu.show((AppCompatActivity) owner.activity, iconItems, new ResetMenuListener(this));
                break;
            case 4:
                // The refresh is posted to the list view 800 ms later rather than run now, so the
                // switch row rereads SettingsStore.isPadMode() after the sticky PADMODE event has
                // been posted.
                EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.PADMODE,""));
                owner.listView.postDelayed(new RefreshRunnable(this), 800);
                break;
            case 5: {
                String selecturl = BrowserSettings.getInstance().getNaviUrl();
                AlertDialog.Builder uielse = new AlertDialog.Builder(owner.activity);
                uielse.setIcon(R.mipmap.icon_app);
                uielse.setTitle(owner.activity.getResources().getString(R.string.HomeActivity_daohang_settles));
                String[] title = new String[]{
                        owner.activity.getString(R.string.moren),
                        owner.activity.getString(R.string.duba),
                        owner.activity.getString(R.string.d2345),
                        owner.activity.getString(R.string.sougou),
                        owner.activity.getString(R.string.hao123),
                        owner.activity.getString(R.string.customs)
                };
                // urls matches title position by position, and its last slot holds the current URL
                // so the custom entry carries the value set now.
                String[] urls = new String[]{
                        "file:///android_asset/pages/homepage.html",
                        ApiUrls.solightUrl(),
                        "http://m.2345.com",
                        "https://m.sogou.com/",
                        "https://m.hao123.com/",
                        selecturl
                };
                int index = urls.length - 1;
                for (int i = 0; i < urls.length; i++) {
                    if (urls[i].equals(selecturl)) {
                        index = i;
                        break;
                    }
                }
                // UrlChoiceListener receives the same urls array, so a picked position maps
                // straight to its URL.
                uielse.setSingleChoiceItems(title, index,
                        new UrlChoiceListener(this, urls));
                uielse.show();
                break;
            }
            case 6:
                BottomMenu.show((AppCompatActivity) owner.activity, headItems, new ThemeHeadMenuListener(this));
                break;
            case 7:
                // Uses post rather than postSticky, unlike the other events here, so only
                // subscribers registered at this moment receive it.
                EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.EDITUIDIALOG));
                break;
            case 8:
                ActivityLauncher.openGuide(owner.activity, 3, 51);
                break;
        }
    }
}
