/*
 * Takes text from an intent, splits it with a parser and shows it either as word items in a
 * BigBangLayout or as plain selectable text, with a button that toggles the mode and stores it
 * under "bigbongmode". onCreate registers search, copy and share handlers with BigBangRegistry,
 * and the layout callbacks and the text selection menu send words to those actions by name.
 * parseIntent reads and trims the text on a pool thread and posts the work back to the UI thread,
 * where showSegments fills the layout and calls switchMode. segmentText and overflowText keep the
 * last split text so that switching modes later can rebuild the segments.
 */
package com.baoyz.bigbang.core;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.MenuItem;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.baoyz.bigbang.core.action.ClipHandlerShare;
import com.baoyz.bigbang.core.action.CopyHandler;
import com.baoyz.bigbang.core.action.SearchHandler;
import com.baoyz.bigbang.segment.HandlerCallback;
import com.baoyz.bigbang.segment.SimpleParser;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.geek.thread.GeekThreadPools;
import com.norvanex.modulebase.file.ParserFactory;
import com.norvanex.modulefunc.activitys.BaseActivity;

import java.nio.charset.StandardCharsets;

public class BigBangActivity extends BaseActivity implements BigBangLayout.LayoutActionListener {

    /**
     * Query parameter read from the intent's data URI, used only when the "extra" string extra is
     * empty.
     */
    public final static String EXTRA_TEXT = "extra_text";
    private BigBangLayout bigBangLayout;
    private TextView contentText;
    TextView modeButton;
    String segmentText;
    String overflowText;
    SimpleParser parser;

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clearing first keeps the previous text's items from mixing with those of the new intent.
        bigBangLayout.reset();
        parseIntent(intent);
    }

    public enum ClipAction {
        COPY,
        CUT
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These names are the keys that startAction is called with throughout this class.
        BigBangRegistry.registerAction("search", SearchHandler.create());
        BigBangRegistry.registerAction("copy", CopyHandler.create());
        BigBangRegistry.registerAction("share", ClipHandlerShare.create());

        setContentView(R.layout.activity_big_bang);
        bigBangLayout = findViewById(R.id.bigbang);
        contentText = findViewById(R.id.tv_normal);
        findViewById(R.id.iv_goback).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        modeButton = findViewById(R.id.tv_mode);
        modeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new mode is chosen from the layout's current visibility and stored, so later
                // auto-copy launches open in it.
                if (bigBangLayout.getVisibility() == View.VISIBLE) {
                    switchMode(false);
                    SharedPrefs.putBoolean("bigbongmode", false);
                } else {
                    switchMode(true);
                    SharedPrefs.putBoolean("bigbongmode", true);
                }
            }
        });
        bigBangLayout.setActionListener(this);

        // Registry values are applied only when positive, so zero or negative values leave the
        // layout's own defaults.
        if (BigBangRegistry.getItemSpace() > 0) {
            bigBangLayout.setItemSpace(BigBangRegistry.getItemSpace());
        }
        if (BigBangRegistry.getLineSpace() > 0) {
            bigBangLayout.setLineSpace(BigBangRegistry.getLineSpace());
        }
        if (BigBangRegistry.getItemTextSize() > 0) {
            bigBangLayout.setItemTextSize(BigBangRegistry.getItemTextSize());
        }
        parseIntent(getIntent());
    }

    @Override
    public void onActionModeStarted(ActionMode mode) {
        // Walks the text selection menu, matches items by title substring against string
        // resources, and replaces the click handlers so search, gotoweb and share send the
        // selected text to the registry; any exception is printed and the mode still starts.
        try {
            for (int i = 0; i < mode.getMenu().size(); i++) {
                if (mode.getMenu().getItem(i).getTitle().toString().contains(getResources()
                        .getString(R.string.copy_))) {
                    mode.getMenu().getItem(i).getGroupId();
                }
                if (mode.getMenu().getItem(i).getTitle().toString().contains(getResources()
                        .getString(R.string.search))) {
                    mode.getMenu().getItem(i).setTitle(R.string.search);
                    mode.getMenu().getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            BigBangRegistry.startAction(BigBangActivity.this,
                                    "search", getSelectedText());
                            return true;
                        }
                    });
                }
                // Gotoweb is routed to the same "search" action as the search item.
                if (mode.getMenu().getItem(i).getTitle().toString().
                        contains(getString(R.string.gotoweb))) {
                    mode.getMenu().getItem(i).setTitle(R.string.gotoweb);
                    mode.getMenu().getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            BigBangRegistry.startAction(BigBangActivity.this,
                                    "search", getSelectedText());
                            return true;
                        }
                    });
                }

                if (mode.getMenu().getItem(i).getTitle().toString().contains(getResources()
                        .getString(R.string.share))) {
                    mode.getMenu().getItem(i).setTitle(R.string.post_share);
                    mode.getMenu().getItem(i).setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem menuItem) {
                            BigBangRegistry.startAction(BigBangActivity.this,
                                    "share", getSelectedText());
                            return true;
                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onActionModeStarted(mode);
    }

    private String getSelectedText() {
        int selectionStart = contentText.getSelectionStart();
        int selectionEnd = contentText.getSelectionEnd();
        String txt = contentText.getText().toString();
        // Start can be after end when the selection was made backwards; for example start 10 and
        // end 4 yield substring(4, 10).
        return txt.substring(Math.min(selectionStart, selectionEnd),
                Math.max(selectionStart, selectionEnd));
    }

    private void parseIntent(final Intent intent) {
        // Reads and trims the text off the main thread; the text and the segments are posted back
        // with runOnUiThread.
        GeekThreadPools.executeWithGeekThreadPool(new Runnable() {
            @Override
            public void run() {
                // The "extra" string extra takes priority, and the URI query parameter is the
                // fallback.
                String fromextra = intent.getStringExtra("extra");
                boolean fromautocopy = intent.getBooleanExtra("fromautocopy", false);
                String extra = fromextra;
                if (TextUtils.isEmpty(extra)) {
                    Uri uri = intent.getData();
                    if (uri != null) {
                        extra = uri.getQueryParameter(EXTRA_TEXT);
                    }
                }
                // With no text from either source there is nothing to show, so the screen closes.
                if (TextUtils.isEmpty(extra)) {
                    finish();
                    return;
                }
                String out = "";
                try {
                    // Only the first 312 UTF-8 bytes are segmented; for example 120 CJK characters
                    // of 3 bytes each make 360 bytes, the loop stops at 104 characters (312
                    // bytes), and the last 16 characters become the overflow.
                    int maxlen = 312;
                    if (extra.getBytes(StandardCharsets.UTF_8).length > maxlen) {
                        String tmp = extra;
                        //先找到可以取到0-312之间的字符，然后剩下的另外显示
                        int extralong = extra.length();
                        // Each pass drops one character and encodes the prefix again, until the
                        // prefix fits within maxlen.
                        while (tmp.getBytes(StandardCharsets.UTF_8).length > maxlen) {
                            extralong--;
                            tmp = extra.substring(0, extralong);
                        }
                        // The part beyond the limit is later shown as a single item, not split.
                        out = extra.substring(extralong);
                        extra = tmp;

                    }

                    // Without a parser no segments can be made, so the screen closes instead of
                    // reaching showSegments.
                    parser = ParserFactory.getParser();
                    if (parser == null) {
                        finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                String finalOut = out;
                String finalExtra = extra;
                // The plain text view always gets the full text, the trimmed part and the overflow
                // joined back together.
                runOnUiThread(() -> contentText.setText(finalExtra + finalOut));
                segmentText = finalExtra;
                overflowText = finalOut;

                // Auto-copy launches follow the stored mode, which defaults to segments; all other
                // launches always segment.
                if (fromautocopy) {
                    boolean bigbongmode = SharedPrefs.getBoolean("bigbongmode", true);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (bigbongmode) {
                                showSegments(finalExtra, finalOut);
                            } else {
                                // Text mode is shown without parsing; switchMode builds the
                                // segments later if the user switches.
                                switchMode(false);
                            }
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showSegments(finalExtra, finalOut);
                        }
                    });
                }
            }
        });
    }

    private void switchMode(boolean isBigBangMode) {
        ScrollView sv_bg = findViewById(R.id.sv_bg);

        if (isBigBangMode) {
            modeButton.setText(R.string.stringmode);
            bigBangLayout.setVisibility(View.VISIBLE);
            contentText.setVisibility(View.GONE);
            // Segments are built lazily when the layout has none, for example after an auto-copy
            // launch opened in text mode.
            if (bigBangLayout.textViews == null ||
                    bigBangLayout.textViews.size() <= 0) {
                showSegments(segmentText, overflowText);
            }

            int color = Color.parseColor("#8D9FB8");

            setBarColor(false, color);
            sv_bg.setBackgroundColor(color);
        } else {
            modeButton.setText(R.string.fencimode);
            bigBangLayout.setVisibility(View.GONE);
            contentText.setVisibility(View.VISIBLE);
            setBarColor(false, Color.BLACK);
            sv_bg.setBackgroundColor(Color.BLACK);
        }
    }

    public void showSegments(String finalExtra, String finalOut) {
        parser.parse(finalExtra, new HandlerCallback<String[]>() {
            @Override
            public void onSuccess(String[] parseText) {
                bigBangLayout.reset();
                // With no words and no overflow there is nothing to show as items, so the plain
                // text view is shown instead.
                if (parseText.length == 0 && TextUtils.isEmpty(finalOut)) {
                    switchMode(false);
                    return;
                }

                for (String word : parseText) {
                    bigBangLayout.addTextItem(word);
                }
                // The overflow follows the parsed words as one trailing item.
                if (!TextUtils.isEmpty(finalOut)) {
                    bigBangLayout.addTextItem(finalOut);
                }
                switchMode(true);
            }

            @Override
            public void onFailure(Exception e) {
                // On a parse failure the user gets a toast and the plain text view.
                Toast.makeText(BigBangActivity.this, "分词出错", Toast.LENGTH_SHORT).show();
                switchMode(false);
            }

        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // After the default back handling, the words chosen in the layout are passed to the
        // registry under "back".
        String selectedText = bigBangLayout.getSelectedText();
        BigBangRegistry.startAction(this, "back", selectedText);
    }

    /**
     * Each layout callback maps directly onto the registry action of the same name.
     */
    @Override
    public void onSearch(String word) {
        BigBangRegistry.startAction(this, "search", word);
    }

    @Override
    public void onShare(String word) {
        BigBangRegistry.startAction(this, "share", word);
    }

    @Override
    public void onCopy(String word) {
        BigBangRegistry.startAction(this, "copy", word);
    }

}
