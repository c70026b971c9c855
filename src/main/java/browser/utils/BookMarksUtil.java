/*
 * Imports bookmarks sent as a JSON string, but only when the page URL passes the web-page
 * whitelist check. Parsed entries are offered in a confirmation dialog on the UI thread and stored
 * through HistoryDao only after the user accepts. A URL that fails the check only shows a short
 * toast.
 */
package browser.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.sql.model.ImportBookBean;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulefunc.search.ChooserManager;
import com.norvanex.modulemain.R;
import com.norvanex.modulewebbase.utils.WebPageUtils;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;

public class BookMarksUtil {

    /**
     * bean must be JSON array text; anything else makes the parser or getAsJsonArray throw here,
     * outside any try. context must be an Activity, since both branches cast it to post work to
     * the UI thread.
     */
    public static void importBookmarks(String mCurrenturl, String bean, Context context) {
        if (WebPageUtils.isUrlWhitelisted(mCurrenturl)) {
            ArrayList<ImportBookBean> importList = new ArrayList<>();
            JsonParser parser = new JsonParser();
            JsonArray jsonArray = parser.parse(bean).getAsJsonArray();
            new Gson();
            // Gson maps each array element to an ImportBookBean; an empty array still shows the
            // dialog, offering zero entries.
            for (JsonElement user : jsonArray) {
                ImportBookBean importBookBean = new Gson().fromJson(user, ImportBookBean.class);
                importList.add(importBookBean);
            }
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AlertDialog.Builder(context).setTitle(context.getResources().getString(R.string.hint))
                            .setMessage("解析到" + importList.size() + "条书签数据，是否添加").setPositiveButton("添加",
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    HistoryDao.importBookmarks(importList);
                                    // After storing, a chooser offers an open action that posts a
                                    // sticky NEWINTENT HomeActivityEvent, which a subscriber that
                                    // registers later still receives.
                                    ChooserManager.getInstance().showWithAction(context, mCurrenturl, context.getString(R.string.import_success), context.getResources().getString(R.string.open), new View.OnClickListener() {
                                        @Override
                                        public void onClick(View view) {
                                            EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.NEWINTENT, "openBooki"));
                                        }
                                    });
                                }
                            }).show();
                }
            });
        } else {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showShortMessage("检测到程序入侵，已拦截");
                }
            });

        }
    }
}
