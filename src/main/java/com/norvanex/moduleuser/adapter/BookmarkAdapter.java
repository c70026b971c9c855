/*
 * Shows a list of local bookmarks in a RecyclerView and lets the user upload a bookmark to the
 * server or remove it from there. onBindViewHolder fills each row from a LocalkBookMarkBean and
 * tags the row and cloud icons with the position. It makes the adapter itself their click
 * listener, so onClick either forwards row taps to the BookmarkActionListener or sends an OkHttp
 * request. Upload replies go through YunSyncCallback and YunSyncRunnable, which write the returned
 * server id into the same list this adapter renders; deletion replies are handled inline. Failures
 * and a missing login become messages for messageHandler, which shows the dialog or asks for
 * login.
 */
package com.norvanex.moduleuser.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.example.moduledatabase.dao.CollectTypeDao;
import com.example.moduledatabase.prefs.SharedPrefs;
import com.example.moduledatabase.sql.model.CollectDetailBean;
import com.example.moduledatabase.sql.model.LocalkBookMarkBean;
import com.example.moduledatabase.user.UserUtil;
import com.google.gson.Gson;
import com.kongzue.dialog.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialog.util.BaseDialog;
import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.kongzue.dialog.v3.WaitDialog;
import com.norvanex.modulebase.events.DeleteYun2Event;
import com.norvanex.modulebase.events.DeleteYunEvent;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;
import com.norvanex.moduleuser.ui.fragment.BookMarkBaseFragment;

import org.greenrobot.eventbus.EventBus;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Acts as click and long-click listener for every row and cloud icon, so onClick and onLongClick
 * tell their sources apart by view id.
 */
public class BookmarkAdapter extends RecyclerView.Adapter implements View.OnClickListener, View.OnLongClickListener {

    Context context;


    public LayoutInflater inflater;

    /**
     * Holds the views of one bookmark_row, looked up once when the row is created and reused on
     * every later bind of that holder.
     */
    public static class BookmarkViewHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView syncedIcon;
        ImageView unsyncedIcon;
        ImageView thumbnail;
        ImageView goIcon;
        TextView intro;
        AppCompatCheckBox selectBox;
        View rootView;
        View moveHandle;


        public BookmarkViewHolder(@NonNull View itemView) {
            super(itemView);

            this.title = itemView.findViewById(R.id.tv__Title);
            this.syncedIcon = itemView.findViewById(R.id.iv_inyunduan);
            this.unsyncedIcon = itemView.findViewById(R.id.iv_noyunduan);
            this.thumbnail = itemView.findViewById(R.id.iv_Thumbnail);
            this.goIcon = itemView.findViewById(R.id.iv_go);
            this.intro = itemView.findViewById(R.id.tv_intro);
            this.selectBox = itemView.findViewById(R.id.acb_select);
            this.rootView = itemView.findViewById(R.id.ll_root);
            this.moveHandle = itemView.findViewById(R.id.iv_move);
        }


    }

    /**
     * The list passed in by the caller, kept by reference. Positions stored in view tags and in
     * YunSyncCallback index into it, so they point at the right bookmark only while the list keeps
     * its order.
     */
    List<LocalkBookMarkBean> bookmarks;

    /**
     * Host callbacks: row taps and long presses by position, touch start and end on the drag
     * handle, onRefresh after a successful upload, and onBookmarkOpened after the user is sent to
     * login.
     */
    public interface BookmarkActionListener {

        void onItemLongClick(int position);

        void onItemClick(int position);

        void onTouchStart(BookmarkViewHolder vh);

        void onTouchEnd(BookmarkViewHolder vh);

        void onRefresh();

        void onBookmarkOpened();
    }

    BookmarkActionListener listener;
    /**
     * Mirror of the "bookurls" preference; when true each row shows the bookmark URL under its
     * title. It is read in the constructor and again in refresh.
     */
    private boolean showUrls;

    /**
     * Same object as context, cast to Activity so OkHttp callbacks here and in YunSyncCallback can
     * post work to the UI thread.
     */
    Context activity;

    /**
     * The fragment is stored as the BookmarkActionListener, so BookMarkBaseFragment must implement
     * that interface for this assignment to compile.
     */
    public BookmarkAdapter(BookMarkBaseFragment listener, Context context, List<LocalkBookMarkBean> bookmarks) {
        this.listener = listener;

        this.bookmarks = bookmarks;

        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.activity = context;
        this.showUrls = SharedPrefs.getBoolean("bookurls", false);
    }

    /**
     * Re-reads the preference and rebinds every row, so intro lines appear or disappear without
     * any change to the data.
     */
    public void refresh() {
        this.showUrls = SharedPrefs.getBoolean("bookurls", false);
        super.notifyItemRangeChanged(0, this.bookmarks.size());
    }

    public LocalkBookMarkBean getBookmark(int position) {
        return this.bookmarks.get(position);
    }


    @Override
    @NonNull
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        // With a null parent the row root's own layout width and height are not applied; the
        // layout manager gives the row its default params.
        View view = LayoutInflater.from(this.context).inflate(R.layout.bookmark_row, null);
        final BookmarkViewHolder vh = new BookmarkViewHolder(view);

        return vh;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, final int position) {

        final BookmarkViewHolder vh = (BookmarkViewHolder) viewHolder;


        // Type 0 rows get the fixed label image and the go arrow and never show cloud icons. Other
        // types load an icon derived from the bookmark URL and show one of the two cloud icons.
        if (this.bookmarks.get(position).getType() == 0) {

            RequestOptions thumb = new RequestOptions().skipMemoryCache(false);
            Glide.with(vh.thumbnail.getContext()).load(R.drawable.label).apply(thumb).into(vh.thumbnail);
            vh.goIcon.setVisibility(View.VISIBLE);
            vh.syncedIcon.setVisibility(View.GONE);
            vh.unsyncedIcon.setVisibility(View.GONE);
        } else {
            String img_url = this.bookmarks.get(position).getDetail().getUrl();
            img_url = AppUtils.getIconUrl(img_url);
            // An empty icon URL skips Glide and sets the unknown icon directly; a failed load
            // falls back to the same image.
            if (!TextUtils.isEmpty(img_url)) {
                RequestOptions thumb = new RequestOptions().placeholder(R.drawable.fav_icn_unknown).error(R.drawable.fav_icn_unknown).skipMemoryCache(false);
                Glide.with(vh.thumbnail.getContext()).load(img_url).apply(thumb).into(vh.thumbnail);
            } else {
                vh.thumbnail.setImageResource(R.drawable.fav_icn_unknown);
            }
            vh.goIcon.setVisibility(View.GONE);
            // A non-empty yunId marks the bookmark as stored on the server, so the synced icon
            // shows; otherwise the unsynced one does.
            if (!TextUtils.isEmpty(bookmarks.get(position).getYunId())) {
                vh.syncedIcon.setVisibility(View.VISIBLE);
                vh.unsyncedIcon.setVisibility(View.GONE);
            } else {
                vh.syncedIcon.setVisibility(View.GONE);
                vh.unsyncedIcon.setVisibility(View.VISIBLE);
            }

            // The position is stored under each icon's own id as key, which is the tag onClick
            // reads for these icons; the plain tags set further down are not read for them.
            vh.syncedIcon.setTag(R.id.iv_inyunduan, position);
            vh.unsyncedIcon.setTag(R.id.iv_noyunduan, position);
            vh.syncedIcon.setOnClickListener(this);
            vh.unsyncedIcon.setOnClickListener(this);
        }

        // Edit mode overrides the icon choices above: cloud and go icons are hidden, and the
        // checkbox shows the stored checked state. The drag handle is shown only while inSearch is
        // false.
        if (bookmarks.get(position).isEditMode()) {
            vh.syncedIcon.setVisibility(View.GONE);
            vh.unsyncedIcon.setVisibility(View.GONE);
            vh.goIcon.setVisibility(View.GONE);
            vh.selectBox.setVisibility(View.VISIBLE);
            vh.selectBox.setChecked(bookmarks.get(position).isChecked());
            if (!inSearch) {
                vh.moveHandle.setVisibility(View.VISIBLE);
            } else {
                vh.moveHandle.setVisibility(View.GONE);
            }
        } else {
            vh.selectBox.setVisibility(View.GONE);
            vh.moveHandle.setVisibility(View.GONE);
        }

        // DOWN tells the host to start dragging this holder and UP or CANCEL to end it. Returning
        // false leaves the event to the view, so a tap also reaches the click listener below,
        // which calls onTouchStart again.
        vh.moveHandle.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    listener.onTouchStart(vh);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    listener.onTouchEnd(vh);
                }
                return false;
            }
        });
        vh.moveHandle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onTouchStart(vh);
            }
        });


        // Tags are reset on every bind because holders are reused for other positions; onClick and
        // onLongClick read the row's position from here.
        vh.rootView.setTag(position);
        vh.syncedIcon.setTag(position);
        vh.unsyncedIcon.setTag(position);
        vh.rootView.setOnClickListener(this);
        vh.rootView.setOnLongClickListener(this);

        // The title is parsed as HTML, so markup and entities in stored titles are rendered
        // instead of shown as text.
        vh.title.setText(Html.fromHtml(this.bookmarks.get(position).getTitle()));
        // Any exception while reading the URL hides the intro line instead of failing the whole
        // bind.
        try {

            if (showUrls) {
                vh.intro.setText(this.bookmarks.get(position).getDetail().getUrl());
                vh.intro.setVisibility(View.VISIBLE);
            } else {
                vh.intro.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            vh.intro.setVisibility(View.GONE);
        }

    }

    @Override
    public long getItemId(int position) {
        // Returns the position as id, so an item's id changes whenever it moves in the list.
        return position;
    }

    @Override
    public int getItemCount() {
        return this.bookmarks.size();
    }

    /**
     * Read only when a row is bound; setInSearch does not rebind, so rows already on screen keep
     * their handle state until the next notify.
     */
    boolean inSearch;


    @Override
    public boolean onLongClick(View view) {
        // Only the row root is handled; a long press on any other view is still consumed.
        int id = view.getId();
        if (id == R.id.ll_root) {
            int pos = (int) view.getTag();
            this.listener.onItemLongClick(pos);
        }

        // Returning true consumes the press, so releasing after a long press does not
        // deliver a click to onClick.
        return true;
    }

    /**
     * Cached login, loaded when the adapter is built and reloaded on each icon click, so a login
     * made after construction is picked up.
     */
    private UserMsgBean user = UserUtil.loadLoginUser();

    @Override
    public void onClick(View view) {

        // Row taps go straight to the listener. Any other source is a cloud icon, which first
        // needs a logged-in user; without one, message 3 starts the login flow.
        int id = view.getId();
        if (id == R.id.ll_root) {
            int pos = (int) view.getTag();
            this.listener.onItemClick(pos);
        } else {
            user = UserUtil.loadLoginUser();
            if (user == null) {
                messageHandler.sendEmptyMessage(3);
                return;
            }

            if (id == R.id.iv_noyunduan) {
                final int position = (int) view.getTag(R.id.iv_noyunduan);

                WaitDialog.show((AppCompatActivity) context, "loading...");
                // For type > 0, the category name is looked up by type and written into the stored
                // detail object itself before it is serialized, so the upload carries the name.
                CollectDetailBean url = bookmarks.get(position).getDetail();
                int type = url.getType();
                if (type > 0) {
                    url.setCategory(CollectTypeDao.getCollectNameById(type + ""));
                }
                OkHttpClient okHttpClient = new OkHttpClient();
                // Form fields: the user key, the detail serialized as JSON, and the title as name.
                RequestBody body = new FormBody.Builder().add("key", user.getKey())
                        .add("url", new Gson().toJson(url))
                        .add("name", bookmarks.get(position).getTitle()).build();
                Request request = new Request.Builder().url(ApiUrls.getUploadBookmarkUrl()).post(body).build();
                Call call = okHttpClient.newCall(request);
                // The reply is handled by YunSyncCallback, which keeps this position and the same
                // detail object for the UI update and the sync event.
                call.enqueue(new YunSyncCallback(this, position, url));

            } else if (id == R.id.iv_inyunduan) {
                final int position = (int) view.getTag(R.id.iv_inyunduan);
                // Nothing is sent until the user confirms; the request is built inside the OK
                // button handler.
                MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip),
                        context.getResources().getString(R.string.removecoll)).setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                    @Override
                    public boolean onClick(BaseDialog baseDialog, View v) {
                        OkHttpClient okHttpClient = new OkHttpClient();
                        // For type 1 bookmarks the OK button does nothing further.
                        if (bookmarks.get(position).getType() == 1)
                            return false;
                        WaitDialog.show((AppCompatActivity) context, "loading...");
                        // GET with the user key, the yunId trimmed and parsed as an int, and the
                        // current time as t, so each request URL differs. A yunId that is not a
                        // number throws here before anything is sent.
                        Request request = new Request.Builder().url(ApiUrls.getDeleteBookmarkUrl() +
                                "?key=" + user.getKey() + "&id=" + Integer.parseInt(bookmarks.get(position).getYunId().trim()) + "&t="
                                + System.currentTimeMillis()).build();
                        Call call = okHttpClient.newCall(request);
                        call.enqueue(new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                                TipDialog.dismiss();
                                messageHandler.sendEmptyMessage(5);
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                                final String application = response.body().string();
                                TipDialog.dismiss();
                                // An empty body or one containing "fail" counts as a failed
                                // delete; any other body counts as success.
                                if (TextUtils.isEmpty(application) || application.contains("fail")) {
                                    messageHandler.sendEmptyMessage(5);
                                    return;
                                }
                                ((Activity) activity).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        bookmarks.get(position).setYunId("");
                                        EventBus.getDefault().post(new DeleteYunEvent(2, -1, bookmarks.get(position).getDetail().getUrl()));
                                        EventBus.getDefault().post(new DeleteYun2Event(2, -1, bookmarks.get(position).getDetail().getUrl()));
                                        notifyDataSetChanged();
                                    }
                                });
                            }
                        });
                        return false;
                    }
                });
            }

        }

    }

    // 3: login required, 5: request failed
    Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages are handled on the thread that created the adapter, so OkHttp threads can
            // send them. Case 3 posts DIRECTLOGIN as a sticky event, so a subscriber registered
            // later still receives it, then notifies the listener; case 5 closes the loading
            // dialog and shows the failure dialog.
            switch (msg.what) {
                case 3: {
                    EventBus.getDefault().postSticky(new HomeActivityEvent(HomeActivityEvent.Type.DIRECTLOGIN));
                    listener.onBookmarkOpened();
                }
                break;
                case 5:
                    TipDialog.dismiss();
                    MessageDialog.show((AppCompatActivity) context, context.getString(R.string.tip),
                            context.getResources().getString(R.string.fail));
                    break;
            }
        }
    };

    /**
     * Returns the live list, so callers that change it must notify the adapter themselves.
     */
    public List<LocalkBookMarkBean> getBookmarks() {
        return bookmarks;
    }

    public void setInSearch(boolean inSearch) {
        this.inSearch = inSearch;
    }
}
