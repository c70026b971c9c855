/*
 * A forum screen that loads in two steps. onCreate posts to the entry endpoint, fills the ad pager
 * and the topic strip from the reply, then selects the first topic, which fetches that topic's
 * posts. Both calls go through request, which reads the body on the network thread and runs the
 * handler on the UI thread. Network errors and runtime exceptions in a handler both turn into the
 * failure note. shownTopic, shared by onTopicClick and its reply handler, keeps only the latest
 * chosen topic's posts.
 */
package com.norvanex.luntan;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.google.gson.Gson;
import com.norvanex.luntan.adapter.AdPagerAdapter;
import com.norvanex.luntan.adapter.PostAdapter;
import com.norvanex.luntan.adapter.TopicAdapter;
import com.norvanex.luntan.beans.Login;
import com.norvanex.luntan.beans.Post;
import com.norvanex.modulefunc.activitys.BaseActivity;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulenetrequest.ApiUrls;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The forum: a banner of ads, the topics and the posts of the chosen topic, read from the forum
 * API. The entry request carries the login cookie and the last yjdl:// link opened in a tab
 * ("duolaInfo"). While loading, and when nothing came, a note stands in for the posts.
 */
public class DuoLaActivity extends BaseActivity implements TopicAdapter.TopicClickCallback {
    /**
     * Static, so every instance of the screen shares one client and with it OkHttp's connection
     * pool and threads.
     */
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private final Gson gson = new Gson();
    private final List<Login.DataDTO.TopicDTO> topics = new ArrayList<>();
    private final List<Post.DataDTO.PostsDTO> posts = new ArrayList<>();
    private ViewPager adPager;
    private AdPagerAdapter adAdapter;
    private TopicAdapter topicAdapter;
    private PostAdapter postAdapter;
    private TextView emptyText;
    /**
     * The topic whose posts are currently wanted; each posts reply is checked against it.
     */
    private int shownTopic;

    /** Handles the reply body on the UI thread; an exception there counts as a failure. */
    private interface ReplyHandler {
        void handle(String body);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_duola);
        // The adapters draw light text in the dark look.
        getWindow().getDecorView().setBackgroundColor(
                BaseApplication.getInstance().isNightMode() ? Color.BLACK : Color.WHITE);
        adPager = findViewById(R.id.vp_ad);
        // Built before any data exists; the entry reply supplies the ads later through setAds.
        adAdapter = new AdPagerAdapter(null);
        adPager.setAdapter(adAdapter);
        RecyclerView topicList = findViewById(R.id.rv_topic);
        topicList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        topicAdapter = new TopicAdapter(topics, this, this);
        topicList.setAdapter(topicAdapter);
        ListView postList = findViewById(R.id.lv_post);
        emptyText = findViewById(R.id.tv_empty);
        // While the list is empty this note shows instead, and its text is switched between
        // loading, empty and failure.
        postList.setEmptyView(emptyText);
        postAdapter = new PostAdapter(this, posts);
        postList.setAdapter(postAdapter);

        FormBody body = new FormBody.Builder()
                .add("cookie", SharedPrefs.getLoginCookie())
                .add("info", SharedPrefs.getString("duolaInfo", ""))
                .build();
        // Gson leaves data or its fields null when the body lacks them. The resulting
        // NullPointerException is a RuntimeException, so request shows the failure note.
        request(new Request.Builder().url(ApiUrls.forumLoginUrl()).post(body).build(), reply -> {
            Login.DataDTO data = gson.fromJson(reply, Login.class).getData();
            adAdapter.setAds(data.getAd());
            adAdapter.notifyDataSetChanged();
            // The pager is hidden when the adapter reports no pages, so it takes no space.
            adPager.setVisibility(adAdapter.getCount() > 0 ? View.VISIBLE : View.GONE);
            if (data.getTopic() != null) {
                topics.addAll(data.getTopic());
            }
            // With no topics, no posts request is made, so the note is set to the empty text here.
            if (topics.isEmpty()) {
                emptyText.setText(R.string.moretools_forum_empty);
            } else {
                // Marking the first topic and calling onTopicClick directly opens the screen on
                // its posts, as if it had been tapped.
                topics.get(0).setSelected(true);
                onTopicClick(topics.get(0).getId());
            }
            topicAdapter.notifyDataSetChanged();
        });
    }

    /** Shows the posts of the topic; a reply for a topic no longer chosen is dropped. */
    @Override
    public void onTopicClick(int topicId) {
        shownTopic = topicId;
        // Old posts are cleared at once, so the previous topic's list does not stay visible under
        // the loading note.
        posts.clear();
        postAdapter.notifyDataSetChanged();
        emptyText.setText(R.string.moretools_forum_loading);
        // The topic id is appended straight to the posts address; for example, 7 gives
        // forumPostsUrl() followed by "7".
        request(new Request.Builder().url(ApiUrls.forumPostsUrl() + topicId).build(), reply -> {
            // A slow reply for topic A that arrives after topic B was tapped is dropped here, so
            // only B's posts fill the list.
            if (topicId != shownTopic) {
                return;
            }
            List<Post.DataDTO.PostsDTO> list = gson.fromJson(reply, Post.class).getData().getPosts();
            if (list != null) {
                posts.addAll(list);
            }
            postAdapter.notifyDataSetChanged();
            // Once the posts are added, this note only shows if the topic had none.
            emptyText.setText(R.string.moretools_forum_empty);
        });
    }

    private void request(Request request, ReplyHandler handler) {
        CLIENT.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // On a network failure only the note changes; the list keeps what it had.
                runOnUiThread(() -> emptyText.setText(R.string.fail));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                // try-with-resources closes the response whether or not reading the body succeeds.
                try (Response reply = response) {
                    body = reply.body().string();
                }
                // The body is read off the UI thread; only parsing and view updates run on it.
                runOnUiThread(() -> {
                    try {
                        handler.handle(body);
                    } catch (RuntimeException e) {
                        emptyText.setText(R.string.fail);
                    }
                });
            }
        });
    }
}
