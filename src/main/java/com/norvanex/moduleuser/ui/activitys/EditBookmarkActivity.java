/*
 * One screen both adds and edits a bookmark, and the intent extras read in onCreate decide which.
 * save checks the trimmed fields, then takes one of three paths: insert and announce the new
 * bookmark with AddLocalEvent, update with a plain address, or update with a folder-tagged JSON
 * address. A toast and finish follow only when save gets past validation and, when adding, the
 * insert succeeds.
 */
package com.norvanex.moduleuser.ui.activitys;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;

import com.example.moduledatabase.dao.CollectTypeDao;
import com.example.moduledatabase.dao.HistoryDao;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.google.gson.Gson;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.events.AddLocalEvent;

import org.greenrobot.eventbus.EventBus;

/**
 * Adds a bookmark (EXTRA_ID_BOOKMARK_ID -1) or edits the title and address of an existing one.
 * An edited bookmark stays in its folder (EXTRA_ID_BOOKMARK_TYPE, -1 for none), whose id and name
 * are kept with the address as HistoryDao's folder entries are.
 */
public class EditBookmarkActivity extends BaseActivity {
    private long bookmarkId;
    private int folderType;
    private EditText titleEdit;
    private EditText urlEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_bookmark);
        // The defaults of -1 make a launch without these extras an add of a bookmark with no
        // folder.
        bookmarkId = getIntent().getLongExtra("EXTRA_ID_BOOKMARK_ID", -1L);
        folderType = getIntent().getIntExtra("EXTRA_ID_BOOKMARK_TYPE", -1);
        titleEdit = findViewById(R.id.et_title);
        urlEdit = findViewById(R.id.et_url);
        titleEdit.setText(getIntent().getStringExtra("EXTRA_ID_BOOKMARK_TITLE"));
        urlEdit.setText(getIntent().getStringExtra("EXTRA_ID_BOOKMARK_URL"));
        findViewById(R.id.iv_back).setOnClickListener(v -> finish());
        findViewById(R.id.tv_save).setOnClickListener(v -> save());
    }

    private void save() {
        String title = titleEdit.getText().toString().trim();
        String url = urlEdit.getText().toString().trim();
        // Trimming comes first, so a field holding only spaces counts as empty and nothing is
        // saved.
        if (TextUtils.isEmpty(title) || TextUtils.isEmpty(url)) {
            ToastUtils.showShortToast(this, R.string.cannotnull);
            return;
        }
        // Add mode is chosen by the id alone; folderType is ignored when adding.
        if (bookmarkId == -1) {
            int id = HistoryDao.addBookmark(title, url);
            if (id != -1) {
                LocalkBookMarkBean bookmark = new LocalkBookMarkBean();
                bookmark.setId(String.valueOf(id));
                bookmark.setTitle(title);
                // The announced bookmark carries folder -1 with an empty name, matching a bookmark
                // outside any folder.
                bookmark.setUrl(new CollectDetailBean(-1, "", url));
                EventBus.getDefault().post(new AddLocalEvent(bookmark));
            } else {
                // A failed insert returns without a toast, so the screen stays open with the
                // user's input.
                return;
            }
        } else if (folderType == -1) {
            HistoryDao.updateBookmark(bookmarkId, title, url);
        } else {
            // The folder name is looked up only for positive ids. A folderType of 0 is stored with
            // an empty name, giving JSON that holds 0, an empty name and the address.
            String folderName = folderType > 0 ? CollectTypeDao.getCollectNameById(String.valueOf(folderType)) : "";
            HistoryDao.updateBookmark(bookmarkId, title, new Gson().toJson(new CollectDetailBean(folderType, folderName, url)));
        }
        // bookmarkId never changes after onCreate, so this picks the same add or edit message as
        // the branch taken above.
        ToastUtils.showShortToast(this, bookmarkId == -1 ? R.string.addsuccess : R.string.editsuccess);
        finish();
    }
}
