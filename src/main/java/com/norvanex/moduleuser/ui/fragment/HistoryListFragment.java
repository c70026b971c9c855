/*
 * Every change to the list (typing in the search box, deleting one entry, clearing all) goes
 * through reload, which asks HistoryDao for a fresh cursor and swaps it into a
 * SimpleCursorAdapter. The adapter begins with no cursor, and its last cursor is released in
 * onDestroyView.
 */
package com.norvanex.moduleuser.ui.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.example.moduledatabase.dao.HistoryDao;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.activitys.BookmarksHistoryActivity;

/**
 * The browsing-history page of BookmarksHistoryActivity: newest first, filtered by the title typed
 * in the search box. A tap opens the page, a long press offers to delete it, and the clear action
 * empties the history after a confirmation.
 */
public class HistoryListFragment extends Fragment {
    private SimpleCursorAdapter adapter;
    private EditText searchEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_history, container, false);
        ListView list = root.findViewById(R.id.lv_history);
        // The adapter starts without a cursor; the first reload supplies it. The TITLE and URL
        // columns fill the two text lines of the built-in two-line row, and as a CursorAdapter it
        // also needs an _id column in each cursor.
        adapter = new SimpleCursorAdapter(getContext(), android.R.layout.simple_list_item_2, null,
                new String[]{"TITLE", "URL"}, new int[]{android.R.id.text1, android.R.id.text2}, 0);
        list.setAdapter(adapter);
        list.setEmptyView(root.findViewById(R.id.tv_empty));
        list.setOnItemClickListener((parent, view, position, id) -> {
            // getItem returns the shared cursor moved to this row, so the URL is read at once,
            // before any reload replaces it.
            Cursor c = (Cursor) adapter.getItem(position);
            ((BookmarksHistoryActivity) getActivity()).openUrl(c.getString(c.getColumnIndex("URL")));
        });
        list.setOnItemLongClickListener((parent, view, position, id) -> {
            BottomMenu.show((AppCompatActivity) getActivity(), new String[]{getString(R.string.deletehistory)},
                    (text, index) -> {
                        // id is the row's _id from the cursor, so the entry is deleted by its
                        // database id, not by its place in the list.
                        HistoryDao.deleteHistory(id);
                        reload();
                    });
            return true;
        });
        searchEdit = root.findViewById(R.id.et_search);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Each edit queries the database again, so the list follows the box as the user
                // types.
                reload();
            }
        });
        root.findViewById(R.id.tv_clear).setOnClickListener(v ->
                DialogUtils.showConfirmDialog(getContext(), -1, R.string.tip, R.string.userb_clear_history, (dialog, view) -> {
                    HistoryDao.clearHistory();
                    reload();
                    return false;
                }));
        reload();
        return root;
    }

    private void reload() {
        // Trimming means "  news " searches for "news", while a box holding only spaces shows the
        // full history.
        String key = searchEdit.getText().toString().trim();
        // changeCursor closes the cursor it replaces, so repeated reloads do not leave cursors
        // open.
        adapter.changeCursor(TextUtils.isEmpty(key) ? HistoryDao.getHistoryCursor() : HistoryDao.searchHistory(key));
    }

    @Override
    public void onDestroyView() {
        // Closes the last cursor along with the view.
        adapter.changeCursor(null);
        super.onDestroyView();
    }
}
