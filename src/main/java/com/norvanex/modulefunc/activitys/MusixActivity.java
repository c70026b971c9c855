/*
 * Loads every track once in onCreate and builds the labels in the same order, so a list position
 * indexes tracks directly. At most one MediaPlayer exists at a time: each tap first stops the
 * current one, and play and stop keep the playing index in step with player. onDestroy releases
 * whatever is still playing.
 */
package com.norvanex.modulefunc.activitys;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.example.moduledatabase.dao.MusicDao;
import com.example.moduledatabase.sql.model.MusicBean;
import com.norvanex.modulefunc.R;

import java.io.File;
import java.util.ArrayList;

/**
 * The music box: the saved tracks, newest first. Tapping a track plays it (the downloaded file
 * when there is one, else its URL); tapping the playing track stops it.
 */
public class MusixActivity extends BaseActivity {
    private ArrayList<MusicBean> tracks;
    private MediaPlayer player;
    /**
     * -1 means nothing is playing; otherwise it is an index into tracks.
     */
    private int playing = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracks = MusicDao.getAll();
        ArrayList<String> names = new ArrayList<>();
        for (MusicBean track : tracks) {
            // A null or empty name falls back to the URL, so every row has a label.
            names.add(TextUtils.isEmpty(track.getName()) ? track.getUrl() : track.getName());
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, names));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // Read before stop() because stop() resets playing to -1. If row 2 is playing, a tap
            // on row 2 only stops it, while a tap on row 3 stops row 2 and starts row 3.
            boolean same = position == playing;
            stop();
            if (!same) {
                play(position);
            }
        });
        TextView title = new TextView(this);
        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        title.setPadding(padding, padding, padding, padding);
        title.setTextSize(18);
        title.setText(R.string.funca_music);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(title);
        root.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private void play(int position) {
        MusicBean track = tracks.get(position);
        String local = track.getLocalPath();
        // The local file is used only when the path is non-empty and the file still exists;
        // otherwise the track is streamed from its URL.
        String source = !TextUtils.isEmpty(local) && new File(local).exists() ? local : track.getUrl();
        player = new MediaPlayer();
        // Set before setDataSource, so a failure path that calls stop() resets it back to -1.
        playing = position;
        try {
            player.setDataSource(source);
            // Playback starts from the prepared callback because prepareAsync returns before the
            // source is ready and does not block the UI thread.
            player.setOnPreparedListener(MediaPlayer::start);
            player.setOnErrorListener((mp, what, extra) -> {
                Toast.makeText(this, R.string.funca_music_fail, Toast.LENGTH_SHORT).show();
                stop();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // a completion listener.
                return true;
            });
            player.prepareAsync();
        } catch (Exception e) {
            Toast.makeText(this, R.string.funca_music_fail, Toast.LENGTH_SHORT).show();
            stop();
        }
    }

    private void stop() {
        if (player != null) {
            // A released player cannot be reused, so the field is cleared and the next play()
            // creates a new one.
            player.release();
            player = null;
        }
        playing = -1;
    }

    @Override
    protected void onDestroy() {
        stop();
        super.onDestroy();
    }
}
