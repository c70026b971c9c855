/*
 * Runs a translation screen. Text that is typed, pasted or passed in through the launching intent
 * is sent to TranslateApi on a worker thread, and the JSON reply is parsed with Gson, stored
 * through TranslateHistoryDao and appended to the on-screen history. Two in-memory lists mirror
 * the stored rows: historyItems backs TranlateAdapter in the main ListView, and collectedItems
 * holds the rows whose stored flag is not "0" and is shown in a bottom menu. After loading,
 * database writes run on background threads and list changes run on the UI thread. Until
 * loadHistory's callback creates the adapter it is null, so several handlers check it first.
 */
package com.norvanex.moduletraslate.ui;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.moduledatabase.dao.TranslateHistoryDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnMenuItemClickListener;
import com.kongzue.dialog.v3.BottomMenu;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulebase.file.KeyboardUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulefunc.activitys.LightAppBaseActivity;
import com.norvanex.moduletraslate.R;
import com.norvanex.moduletraslate.translate.TranslateApi;
import com.norvanex.moduletraslate.beans.MenuEntity2;
import com.norvanex.moduletraslate.beans.TransWrapper;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The views are wired once in initViews. The two lists are replaced in loadHistory and then shared
 * by both adapters, the bottom menus and the translation callbacks.
 */
public class Translate extends LightAppBaseActivity {
    LinearLayout layoutContainer;
    EditText inputField;
    TextView searchView;
    Button copyButton;
    ImageView imageView;
    private Button clearButton;
    /**
     * This is the activity itself. It is kept so that resources can be read and so that it can be
     * cast to AppCompatActivity for BottomMenu.
     */
    private Context activityContext;
    /**
     * Holds the raw reply of the most recent translate call. It is written on the worker thread in
     * requestTranslation.
     */
    private String translatedText;
    /**
     * Rows in display order. Rows loaded from the cursor come first, and each new translation is
     * appended at the end, which is why the list scrolls to count - 1.
     */
    private ArrayList<HistoryItem2> historyItems;
    private TranlateAdapter adapter;
    private Spinner languageSpinner;
    private ListView translateList;
    private RelativeLayout rootLayout;
    /**
     * Rows whose stored flag is not "0". Entries are matched to historyItems only by id string,
     * never by position.
     */
    private ArrayList<MenuEntity2> collectedItems;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before the other setup calls, so that initViews can use it for resources.
        // SharedPrefs is initialised before initViews reads the stored language index.
        activityContext = this;
        SharedPrefs.init(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_translate);
        setPageTitle(activityContext.getString(R.string.qing_trans));
        setStatusBarStyle(false, Color.BLACK);
        setNavigationBarStyle(false, Color.BLACK);
        setThemeColor(0xFF0B001D);
        initViews();
        loadHistory();
        // Both extras are checked in turn. If both are present, the value under
        // URL_FROM_SEARCH_KEY wins because it is applied second.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("url"))) {
            inputField.setText(getIntent().getStringExtra("url"));
        }
        if (!TextUtils.isEmpty(getIntent().getStringExtra(AppConstants.URL_FROM_SEARCH_KEY))) {
            inputField.setText(getIntent().getStringExtra(AppConstants.URL_FROM_SEARCH_KEY));
        }
        inputField.requestFocus();
        rootLayout = findViewById(R.id.rl);
        // actionButton is inherited from the base activity here. It opens the menu of collected
        // items.
        actionButton.setOnClickListener((view) -> {
            showCollectMenu();
        });
    }

    /**
     * Builds a new ListView each time the collect menu opens. Its adapter reads collectedItems
     * live, so removals show after notifyDataSetChanged.
     */
    private ListView buildCollectList() {
        ListView listView = new ListView(activityContext);
        listView.setDivider(null);
        LayoutInflater systemService = (LayoutInflater)
                activityContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        listView.setAdapter(new BaseAdapter() {
            @Override
            public int getCount() {
                return collectedItems.size();
            }

            @Override
            public Object getItem(int position) {
                return collectedItems.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A new row is inflated on every call and convertView is ignored. Each row
                // therefore gets a listener bound to its own position.
                View view = systemService.inflate(R.layout.item_yuyin_item, null);
                TextView tv_head = (TextView) view.findViewById(R.id.tv_head);
                TextView tv_intro = (TextView) view.findViewById(R.id.tv_intro);
                tv_head.setText(collectedItems.get(position).getQuestion());
                tv_intro.setText(collectedItems.get(position).getResult());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Menu index 0 copies the result and index 1 removes the entry from the
                        // collection. The title is set on the menu that show returns.
                        BottomMenu.show((AppCompatActivity) activityContext, new String[]{"复制结果", "删除本记录"},
                                new OnMenuItemClickListener() {
                                    @Override
                                    public void onClick(String text, int index) {
                                        switch (index) {
                                            case 1:
                                                // Writes flag "0" with unchanged question and
                                                // result. It then clears the flag on the first
                                                // history row with the same id, so the main list's
                                                // label changes back.
                                                TranslateHistoryDao.update(collectedItems.get(position).getId(), collectedItems.get(position).getQuestion(),
                                                        collectedItems.get(position).getResult(), "0");
                                                for (int d = 0; d < historyItems.size(); d++) {
                                                    if (TextUtils.equals(historyItems.get(d).getId(), collectedItems.get(position).getId())) {
                                                        historyItems.get(d).setCollected(false);
                                                        adapter.notifyDataSetChanged();
                                                        break;
                                                    }
                                                }
                                                // notifyDataSetChanged here belongs to this
                                                // anonymous adapter, so it refreshes the collect
                                                // list rather than the main list.
                                                collectedItems.remove(position);
                                                notifyDataSetChanged();
                                                break;
                                            case 0:
                                                // Copies the stored result to the clipboard and
                                                // shows that same text in a toast.
                                                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                                                String getdata = collectedItems.get(position).getResult();
                                                cm.setPrimaryClip(ClipData.newPlainText("label", getdata));
                                                Toast.makeText(Translate.this, getdata, Toast.LENGTH_SHORT).show();
                                                break;
                                        }
                                    }
                                }).setTitle(R.string.collect);
                    }
                });
                return view;

            }
        });
        return listView;

    }

    /**
     * There is a single option, so the listener ignores index. It resets every collected row to
     * "0" in the database, clears the flag on every history row, empties collectedItems and
     * refreshes the main list if it exists.
     */
    private void showCollectMenu() {
        BottomMenu.show((AppCompatActivity) activityContext, new String[]{"清空收藏"},
                new OnMenuItemClickListener() {
                    @Override
                    public void onClick(String text, int index) {
                        for (MenuEntity2 entity : collectedItems) {
                            TranslateHistoryDao.update(entity.getId(), entity.getQuestion(),
                                    entity.getResult(), "0");
                        }
                        for (HistoryItem2 item : historyItems) {
                            item.setCollected(false);
                        }
                        collectedItems.clear();
                        if (adapter != null)
                            adapter.notifyDataSetChanged();
                    }
                }).setCustomView(buildCollectList()).

                setTitle(R.string.collect);
    }

    /**
     * Fresh, empty lists are assigned on the calling thread before the worker starts. Handlers
     * that touch them therefore never see null, though they may see partial contents while the
     * cursor is read.
     */
    private void loadHistory() {
        historyItems = new ArrayList<>();
        collectedItems = new ArrayList<>();
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Column order is read by index: 0 id, 1 question, 2 result and 3 the collect
                    // flag. Any flag other than "0" counts as collected.
                    Cursor cursor = TranslateHistoryDao.getAll();
                    if (cursor != null && cursor.moveToFirst()) {
                        do {
                            HistoryItem2 tansBean = new HistoryItem2();
                            tansBean.setId(cursor.getString(0));
                            tansBean.setQuestion(cursor.getString(1));
                            tansBean.setResult(cursor.getString(2));
                            // A collected row is added to both lists. For example, a row with id
                            // "7" and flag "1" becomes a HistoryItem2 with collected true and also
                            // a MenuEntity2 with id "7".
                            if (cursor.getString(3).equals("0")) {
                                tansBean.setCollected(false);
                            } else {
                                tansBean.setCollected(true);
                                MenuEntity2 menuEntity = new MenuEntity2();
                                menuEntity.id = cursor.getString(0);
                                menuEntity.question = cursor.getString(1);
                                menuEntity.result = cursor.getString(2);
                                collectedItems.add(menuEntity);
                            }
                            historyItems.add(tansBean);
                        } while (cursor.moveToNext());

                    }
                    if (cursor != null)
                        cursor.close();
                    // Reverses the collected entries relative to cursor order. Entries collected
                    // later through the adapter are appended at the end instead.
                    Collections.reverse(collectedItems);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The adapter is created only after the cursor is fully read and on
                            // the UI thread. Until then, adapter stays null.
                            adapter = new TranlateAdapter(Translate.this);
                            translateList.setAdapter(adapter);
                            // Scrolls to the last row. For 10 rows this selects position 9, and
                            // for an empty list it passes -1.
                            translateList.setSelection(adapter.getCount() - 1);
                        }
                    });
                } catch (Exception e) {
                    // Any exception during loading, including one from reading the flag column, is
                    // printed and ends the load without attaching an adapter.
                    e.printStackTrace();
                }
            }
        }).start();

    }

    private void initViews() {
        translateList = findViewById(R.id.lv_translate);
        // A long press offers to delete that row. Returning true keeps the press from also acting
        // as a normal click.
        translateList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                showDeleteDialog(position);
                return true;
            }
        });
        inputField = findViewById(R.id.et_fy_name);
        searchView = findViewById(R.id.bt_fy_search);
        copyButton = findViewById(R.id.bt_fy_copy);
        clearButton = findViewById(R.id.bt_fy_clear);
        // Deletes every stored row, then empties both lists. The null checks cover a tap that
        // arrives before loadHistory or the adapter is ready.
        findViewById(R.id.bt_fy_clearall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TranslateHistoryDao.deleteAll();
                if (historyItems != null)
                    historyItems.clear();
                if (collectedItems != null)
                    collectedItems.clear();
                if (adapter != null)
                    adapter.notifyDataSetChanged();
            }
        });
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        // Pastes the first clipboard item into the input field rather than copying anything. A
        // clip whose first item has no text throws inside the try and is silently ignored.
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData cd2 = cm.getPrimaryClip();
                    if (cd2 != null) {
                        String getdata = cd2.getItemAt(0).getText().toString();
                        inputField.setText(getdata);
                    }

                } catch (Exception e) {

                }
            }
        });
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputField.setText("");
                inputField.setFocusable(true);
                inputField.requestFocus();
                KeyboardUtils.showKeyboard(inputField);
            }
        });
        // Translates on the release of Enter only. The key-down event returns false, and the
        // key-up event is consumed after search runs.
        inputField.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
                    if (event.getAction() == KeyEvent.ACTION_UP) {
                        search();
                        return true;
                    }
                }
                return false;
            }
        });

        languageSpinner = findViewById(R.id.spinner);
        // The order of these four entries fixes the index to language-code mapping used in
        // requestTranslation: 0 zh, 1 en, 2 jp, 3 fra.
        String[] data = new String[]{activityContext.getResources().getString(R.string.Translate_tip1),
                activityContext.getResources().getString(R.string.Translate_tip2),
                activityContext.getResources().getString(R.string.Translate_tip3),
                activityContext.getResources().getString(R.string.Translate_tip4)};
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, R.layout.simple_list_white_item, data);
        languageSpinner.setAdapter(adapter);
        // Restores the saved index, defaulting to 0. This happens before the listener is attached.
        languageSpinner.setSelection(SharedPrefs.getInt(AppConstants.FANYI_ID_KEY, 0));
        languageSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView parent, View view, int position, long id) {
                // Saves the new index first so that requestTranslation reads it. It then
                // re-translates the current input only when the input is non-empty.
                SharedPrefs.putInt(AppConstants.FANYI_ID_KEY, position);
                if (!TextUtils.isEmpty(inputField.getText().toString()))
                    requestTranslation(inputField.getText().toString());
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Empty input is ignored. Otherwise the keyboard is hidden, translation starts in the
     * background and focus leaves the field.
     */
    public void search() {
        if (!TextUtils.isEmpty(inputField.getText().toString())) {
            KeyboardUtils.hideKeyboard(inputField);
            requestTranslation(inputField.getText().toString());
            inputField.clearFocus();
        }
    }

    /**
     * Removes only the first entry with a matching id and stops. An id with no match leaves the
     * list unchanged.
     */
    private void removeCollected(String id) {
        for (int d = 0; d < collectedItems.size(); d++) {
            if (TextUtils.equals(id, collectedItems.get(d).getId())) {
                collectedItems.remove(d);
                break;
            }
        }
    }

    /**
     * Confirms deletion of the row at postion. Confirming removes it by id from the database and
     * collectedItems, then by index from historyItems.
     */
    private void showDeleteDialog(final int postion) {
        androidx.appcompat.app.AlertDialog.Builder normalDialog = new androidx.appcompat.app.AlertDialog.Builder(this);
        normalDialog.setIcon(R.mipmap.icon_app);
        normalDialog.setTitle(activityContext.getResources().getString(R.string.tip));
        normalDialog.setMessage(activityContext.getResources().getString(R.string.Translate_tip9));
        normalDialog.setPositiveButton(activityContext.getResources().getString(R.string.sure), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                String removedId = historyItems.get(postion).getId();
                TranslateHistoryDao.deleteById(removedId);
                removeCollected(removedId);
                historyItems.remove(postion);
                adapter.notifyDataSetChanged();
            }
        });
        normalDialog.setNegativeButton(activityContext.getResources().getString(R.string.close), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        normalDialog.show();
    }


    /**
     * Translates question on a new thread. On success it appends a new row to historyItems,
     * including when called from a row's edit action, and never replaces an existing row.
     */
    public void requestTranslation(String question) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                TranslateApi api = new TranslateApi("YOUR_APP_ID", "YOUR_SECURITY_KEY");
                // Falls back to "en" if the stored index is outside 0 to 3.
                String aim = "en";
                // The stored index is read again here rather than passed in, so a spinner change
                // that lands before this line decides the target.
                switch (SharedPrefs.getInt(AppConstants.FANYI_ID_KEY, 0)) {
                    case 0:
                        aim = "zh";
                        break;
                    case 1:
                        aim = "en";
                        break;
                    case 2:
                        aim = "jp";
                        break;
                    case 3:
                        aim = "fra";
                        break;
                }

                // Swaps the target so text is not translated into its own language. For example,
                // "hello" with index 1 ("en") becomes "zh", and text made only of Chinese
                // characters with index 0 becomes "en". Mixed text with index 0 stays "zh".
                if (!AppUtils.containsChinese(question) && aim.equals("en"))
                    aim = "zh";
                else {
                    if (AppUtils.isAllChinese(question) && aim.equals("zh"))
                        aim = "en";
                }

                // The value is null if translate, the Gson parse or the insert throws. That
                // null is what tells the code below to skip the UI update.
                String result = null;
                try {
                    translatedText = api.translate(question, "auto", aim);
                    // An empty response stores nothing. The search button is clicked only when the
                    // input field no longer holds question, so the same text is not requested again.
                    if (TextUtils.isEmpty(translatedText)) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (!TextUtils.equals(inputField.getText().toString(), question))
                                    searchView.performClick();
                            }
                        });
                        return;
                    }
                    Gson gson = new Gson();
                    // A reply without a transResult array makes the loop throw. The catch then
                    // sets result to null.
                    TransWrapper transResult = gson.fromJson(translatedText, TransWrapper.class);
                    result = "";
                    // Segments are appended in order, each with a trailing newline: "A" then "B"
                    // give "A\nB\n". The string stored by insert keeps that newline; only the
                    // in-memory copy is trimmed below.
                    for (TransWrapper.Bean be : transResult.getTransResult()) {
                        Log.e("getDs", be.getDst());
                        result = result + be.getDst() + "\n";
                    }
                    // Stored with flag "0", so a new translation always starts uncollected.
                    TranslateHistoryDao.insert(question, result, "0");
                } catch (Exception e1) {
                    e1.printStackTrace();
                    result = null;
                }
                // The request failed before any result was produced
                if (result == null) {
                    return;
                }
                // Copied into an effectively final local so the UI runnable can capture it.
                String finalResult = result;
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        HistoryItem2 tansBean = new HistoryItem2();
                        tansBean.setQuestion(question);
                        tansBean.setResult(finalResult.trim());
                        tansBean.setCollected(false);
                        // The id is read on the UI thread after insert has already run on the
                        // worker thread. That keeps the in-memory row tied to a database id for
                        // later update and delete.
                        tansBean.setId(TranslateHistoryDao.getLastId());
                        historyItems.add(tansBean);
                        // When loading has not finished, the row is only added to the list. It
                        // appears once the adapter is created.
                        if (adapter != null) {
                            adapter.notifyDataSetChanged();
                            translateList.setSelection(adapter.getCount() - 1);
                        }
                    }
                });
            }
        }).start();

    }

    public CharSequence replaceSpacesWithNbsp(CharSequence source) {
        if (source instanceof Spanned) {
            return TextUtils.replace(source, new String[]{" "}, new CharSequence[]{"\u00A0"});
        } else {
            return source.toString().replaceAll(" ", "\u00A0");
        }
    }


    /**
     * One history row in memory. recordId is the database id string used for update and delete,
     * and collected mirrors the stored flag, true for any value but "0".
     */
    private class HistoryItem2 {
        String recordId;
        String question;
        String result;
        boolean collected;

        public String getQuestion(){
            return question;
        }

        public void setQuestion(String title) {
            this.question = title;
        }

        public String getResult() {
            return result;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public boolean isCollected() {
            return collected;
        }

        public void setCollected(boolean collect) {
            this.collected = collect;
        }

        public String getId() {
            return recordId;
        }

        public void setId(String id) {
            this.recordId = id;
        }
    }

    /**
     * Caches the row's child views in the view tag, so recycled rows skip findViewById.
     */
    class ViewHolder {
        EditText editQuestion;
        TextView resultText;
        TextView editButton;
        TextView editOkButton;
        TextView copyOkButton;
        TextView collectButton;
    }


    /**
     * Shows historyItems directly, with position as the item id. Callers must run
     * notifyDataSetChanged on the UI thread after any list change.
     */
    public class TranlateAdapter extends BaseAdapter {
        private final LayoutInflater mLayoutInflater;

        public TranlateAdapter(Context context) {
            mLayoutInflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return historyItems.size();
        }

        public Object getItem(int i) {
            return historyItems.get(i);
        }

        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            final ViewHolder tvh;
            //记录View，使得不需要每次都要重新findview
            if (null == view) {
                view = mLayoutInflater.inflate(R.layout.list_translate_item, viewGroup, false);
                tvh = new ViewHolder();
                tvh.editQuestion = (EditText) view.findViewById(R.id.et_fy_question);
                tvh.resultText = (TextView) view.findViewById(R.id.et_fy_result);
                tvh.editButton = (TextView) view.findViewById(R.id.tv_edit);
                tvh.editOkButton = (TextView) view.findViewById(R.id.tv_edit_ok);
                tvh.copyOkButton = (TextView) view.findViewById(R.id.tv_copy_ok);
                tvh.collectButton = (TextView) view.findViewById(R.id.tv_collect);
                view.setTag(tvh);
            } else {
                tvh = (ViewHolder) view.getTag();
            }

            try {
                // The question is shown wrapped in curly quotes, so "hi" is shown as “hi”. The
                // edit action strips those quotes again before re-translating. Errors while
                // binding are printed, and the row still renders.
                tvh.editQuestion.setText("“" + historyItems.get(i).getQuestion() + "”");
                tvh.resultText.setText(replaceSpacesWithNbsp(historyItems.get(i).getResult().trim()));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (historyItems.get(i).isCollected()) {
                tvh.collectButton.setText(activityContext.getResources().getString(R.string.havecollect));
            } else
                tvh.collectButton.setText(activityContext.getResources().getString(R.string.collect));

            // All listeners are rebound on every getView, because a recycled view may now show a
            // different position i.
            tvh.copyOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Copies only a non-empty result and shows it after a prefix string. Otherwise
                    // a different toast is shown.
                    if (!TextUtils.isEmpty(tvh.resultText.getText().toString())) {
                        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("label", tvh.resultText.getText().toString());
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showLongToastText(Translate.this, activityContext.getResources().getString(R.string.Translate_tip5) + tvh.resultText.getText().toString());
                    } else
                        ToastUtils.showLongToastText(Translate.this, activityContext.getResources().getString(R.string.Translate_tip6));
                }
            });

            tvh.editButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Enables editing of the question in place and swaps the edit button for the
                    // confirm button.
                    tvh.editQuestion.setEnabled(true);
                    tvh.editButton.setVisibility(View.GONE);
                    tvh.editOkButton.setVisibility(View.VISIBLE);
                }
            });
            tvh.editOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears this row's result and restores read-only mode. A non-empty edited
                    // question is re-translated, and the answer arrives as a new row at the end.
                    tvh.resultText.setText("");
                    tvh.editQuestion.setEnabled(false);
                    tvh.editButton.setVisibility(View.VISIBLE);
                    tvh.editOkButton.setVisibility(View.GONE);
                    if (!TextUtils.isEmpty(tvh.editQuestion.getText())) {
                        try {
                            requestTranslation(tvh.editQuestion.getText().toString().replace("“", "").replace("”", ""));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
            // Toggles the collected state. The label and in-memory flag change at once, the
            // database write runs on a worker thread, and collectedItems changes afterwards on the
            // UI thread.
            tvh.collectButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (historyItems.get(i).isCollected()) {
                        tvh.collectButton.setText(activityContext.getResources().getString(R.string.collect));
                        historyItems.get(i).setCollected(false);
                        // The row is captured before the thread starts, and its id is then used to
                        // drop the matching collected entry.
                        final HistoryItem2 item = historyItems.get(i);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                TranslateHistoryDao.update(item.getId(), item.getQuestion(),
                                        item.getResult(), "0");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        removeCollected(item.getId());
                                    }
                                });

                            }
                        }).start();
                    } else {

                        tvh.collectButton.setText(activityContext.getResources().getString(R.string.havecollect));
                        historyItems.get(i).setCollected(true);
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                // Writes flag "1" with the row's current question and result, then
                                // appends a matching MenuEntity2 to the end of collectedItems.
                                TranslateHistoryDao.update(historyItems.get(i).getId(), historyItems.get(i).getQuestion(),
                                        historyItems.get(i).getResult(), "1");
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        MenuEntity2 menuEntity2=new MenuEntity2();
                                        menuEntity2.setId(historyItems.get(i).getId());
                                        menuEntity2.setQuestion(historyItems.get(i).getQuestion());
                                        menuEntity2.setResult(historyItems.get(i).getResult());
                                        collectedItems.add(menuEntity2);
                                    }
                                });

                            }
                        }).start();
                    }
                }
            });

            return view;
        }
    }
}
