/*
 * Binds local bookmark rows to a list and sends single rows to the remote bookmark API. Rows of
 * type 0 get a fixed label image and a go arrow. Other rows get a favicon and either inYunduanIcon
 * or noYunduanIcon, chosen by whether the row has a yun id. Tapping noYunduanIcon posts the row
 * through CollectResponseCallback. Tapping inYunduanIcon asks for confirmation, calls the delete
 * API, clears the row's yun id and posts delete events. Network replies arrive on OkHttp threads
 * and reach the UI through mHandler or runOnUiThread.
 */
package com.norvanex.moduleuser.adapter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatCheckBox;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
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
import com.norvanex.modulebase.events.UserMsgBean;
import com.norvanex.modulebase.file.AppUtils;
import com.norvanex.modulefunc.search.BrowserSettings;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.moduleuser.R;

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
 * The adapter is the single click listener for every row's icons and finds the row from the
 * position tag that getView stores on the icon.
 */
public class mSimple2Adapter extends BaseAdapter implements View.OnClickListener {

    /**
     * The constructor stores the caller's list itself, and getData hands the same list back.
     * Positions captured at click time are used to index it when the reply arrives, so the list
     * must keep its order until then.
     */
    List<LocalkBookMarkBean> local_data_list = null;

    /**
     * context and mContext always hold the same object. Both are cast to Activity or
     * AppCompatActivity, so the adapter must be built with an AppCompatActivity.
     */
    Context context;

    public LayoutInflater mInflater;
    Context mContext;

    // message 5: a cloud request failed
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(@NonNull Message msg) {
            super.handleMessage(msg);
            // Only what == 5 is acted on; other codes are ignored. The no-argument Handler binds
            // to the looper of the thread that builds the adapter, so building it on the UI thread
            // lets failure messages sent from OkHttp threads show a dialog there.
            if (msg.what == 5) {
                TipDialog.dismiss();
                MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), mContext.getResources().getString(R.string.fail));
            }
        }
    };


    /**
     * Cached value of the "bookurls" preference. It is read in the constructor and read again only
     * in notifyDataSetInvalidated, not in notifyDataSetChanged.
     */
    private boolean mShowurl;

    /**
     * Loaded once when the adapter is built. If it is null, onClick ignores every tap, and a login
     * made later is not seen by this instance.
     */
    private UserMsgBean mUserInfo = UserUtil.loadLoginUser();

    public interface AdapterCallback {
        void onSyncFinished();
    }

    /**
     * Called by CollectDetailRunnable after a successful add, once the row and list have been
     * updated.
     */
    AdapterCallback callBackValue;

    /**
     * mfm is told when an upload has finished.
     */
    public mSimple2Adapter(AdapterCallback mfm,
                           Context context,
                           List<LocalkBookMarkBean> data) {
        super();
        this.callBackValue = mfm;
        this.local_data_list = data;
        this.mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.context = context;
        mShowurl = SharedPrefs.getBoolean("bookurls", false);
    }


    @Override
    public void notifyDataSetChanged() {
        // Every redraw, including those after an add or a delete, first sets BrowserSettings'
        // left-no-change flag to false.
        BrowserSettings.getInstance().setLeftNoChange(false);
        super.notifyDataSetChanged();
    }

    @Override
    public void notifyDataSetInvalidated() {
        // Re-reading the preference here is what makes a changed "bookurls" setting show or hide
        // the URL line on the next bind.
        mShowurl = SharedPrefs.getBoolean("bookurls", false);
        super.notifyDataSetInvalidated();
    }

    public int getCount() {
        // local_data_list must be non-null. The constructor replaces the null default with the
        // caller's list.
        return local_data_list.size();
    }

    public LocalkBookMarkBean getItem(int position) {
        return local_data_list.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids are not stable when rows are reordered or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView,
                        ViewGroup parent) {
        View v = null;
        ViewHolder holder;
        // A recycled view brings its ViewHolder in the tag, so each bind below must set every
        // icon's visibility again rather than rely on defaults.
        if (convertView != null) {
            v = convertView;
            holder = (ViewHolder) v.getTag();
        } else {
            v = View.inflate(mContext, R.layout.bookmark_row, null);
            holder = new ViewHolder();
            holder.title = (TextView) v
                    .findViewById(R.id.tv__Title);
            holder.inYunduanIcon = (ImageView) v
                    .findViewById(R.id.iv_inyunduan);
            holder.noYunduanIcon = (ImageView) v
                    .findViewById(R.id.iv_noyunduan);
            holder.thumbnail = (ImageView) v
                    .findViewById(R.id.iv_Thumbnail);
            holder.intro = (TextView) v
                    .findViewById(R.id.tv_intro);
            holder.goIcon = (ImageView) v.findViewById(R.id.iv_go);
            holder.selectBox = (AppCompatCheckBox) v.findViewById(R.id.acb_select);
            v.setTag(holder);
        }
        // Type 0 rows attach no click listeners. A recycled view may keep listeners from an
        // earlier bind, but both yun icons are hidden, so those listeners cannot be reached.
        if (local_data_list.get(position).getType() == 0) {
            RequestOptions options = new RequestOptions().skipMemoryCache(false);
            Glide.with(holder.thumbnail.getContext())
                    .load(R.drawable.label)
                    .apply(options)
                    .into(holder.thumbnail);
            holder.goIcon.setVisibility(View.VISIBLE);
            holder.inYunduanIcon.setVisibility(View.GONE);
            holder.noYunduanIcon.setVisibility(View.GONE);
        } else {
            String img_url = local_data_list.get(position).getDetail().getUrl();
            img_url = AppUtils.getFaviconUrl(img_url);
            // An empty favicon URL skips Glide and sets the unknown-icon drawable directly. The
            // same drawable is Glide's placeholder and error image.
            if (!TextUtils.isEmpty(img_url)) {
                RequestOptions options = new RequestOptions()
                        .placeholder(R.drawable.fav_icn_unknown)
                        .error(R.drawable.fav_icn_unknown)
                        .skipMemoryCache(false);
                Glide.with(holder.thumbnail.getContext()).load(img_url)
                        .apply(options)
                        .into(holder.thumbnail);
            } else {
                holder.thumbnail.setImageResource(R.drawable.fav_icn_unknown);
            }
            holder.goIcon.setVisibility(View.GONE);
            // A non-empty yun id marks the row as already sent. For example, after an add returns
            // yunid 37 the row holds "37", and this branch shows inYunduanIcon and hides
            // noYunduanIcon.
            if (!TextUtils.isEmpty(local_data_list.get(position).getYunId())) {
                holder.inYunduanIcon.setVisibility(View.VISIBLE);
                holder.noYunduanIcon.setVisibility(View.GONE);
            } else {
                holder.inYunduanIcon.setVisibility(View.GONE);
                holder.noYunduanIcon.setVisibility(View.VISIBLE);
            }
            // Positions are stored under the icons' own view ids and set on every bind, because a
            // recycled view may now stand for a different row.
            holder.inYunduanIcon.setTag(R.id.iv_inyunduan, position);
            holder.noYunduanIcon.setTag(R.id.iv_noyunduan, position);
            holder.inYunduanIcon.setOnClickListener(this);
            holder.noYunduanIcon.setOnClickListener(this);
        }
        // Select mode must come after the type branches: it hides all three icons that were just
        // made visible and shows the checkbox with the row's checked state.
        if (local_data_list.get(position).isSelectMode()) {
            holder.inYunduanIcon.setVisibility(View.GONE);
            holder.noYunduanIcon.setVisibility(View.GONE);
            holder.goIcon.setVisibility(View.GONE);
            holder.selectBox.setVisibility(View.VISIBLE);
            holder.selectBox.setChecked(local_data_list.get(position).isChecked());
        } else {
            holder.selectBox.setVisibility(View.GONE);
        }
        holder.title.setText(local_data_list.get(position).getTitle());
        // Any exception while reading the row's URL, such as a row with no detail, only hides the
        // intro line instead of failing the bind.
        try {
            if (mShowurl) {
                holder.intro.setText(local_data_list.get(position).getDetail().getUrl());
                holder.intro.setVisibility(View.VISIBLE);
            } else {
                holder.intro.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            holder.intro.setVisibility(View.GONE);
        }
        return v;
    }

    static class ViewHolder {
        TextView title;
        ImageView inYunduanIcon;
        ImageView noYunduanIcon;
        ImageView thumbnail;
        ImageView goIcon;
        TextView intro;
        AppCompatCheckBox selectBox;
    }

    @Override
    public void onClick(View view) {
        // Without a logged-in user neither icon does anything, and no dialog is shown.
        if (mUserInfo == null) return;
        if (view.getId() == R.id.iv_noyunduan) {
            final int k = (int) view.getTag(R.id.iv_noyunduan);
            WaitDialog.show((AppCompatActivity) mContext, "loading...");
            // The detail bean is serialized with Gson into the "url" form field, and sent with the
            // user key and the row title.
            CollectDetailBean url = local_data_list.get(k).getDetail();
            OkHttpClient okHttpClient = new OkHttpClient();
            final RequestBody body = new FormBody.Builder()
                    .add("key", mUserInfo.getMkey())
                    .add("url", new Gson().toJson(url))
                    .add("name", local_data_list.get(k).getTitle())
                    .build();
            final Request request = new Request.Builder()
                    .url(ApiUrls.bookmarkAddUrl())
                    .post(body)
                    .build();
            Call call = okHttpClient.newCall(request);
            // The request runs asynchronously. The callback keeps k and the bean, so the reply
            // updates the row that was tapped.
            call.enqueue(new CollectResponseCallback(this, k, url));
        } else if (view.getId() == R.id.iv_inyunduan) {
            final int k = (int) view.getTag(R.id.iv_inyunduan);
            MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), mContext.getResources().getString(R.string.removecoll))
                    .setOnOkButtonClickListener(new OnDialogButtonClickListener() {
                        @Override
                        public boolean onClick(BaseDialog baseDialog, View v) {
                            OkHttpClient okHttpClient = new OkHttpClient();
                            // For rows of type 1 the OK listener returns before any request is
                            // made, and no wait dialog is shown.
                            if (local_data_list.get(k).getType() == 1) {
                                return false;
                            }
                            WaitDialog.show((AppCompatActivity) mContext, "loading...");
                            // The id is the trimmed yun id parsed as an int, so " 37 " becomes
                            // id=37, and a non-numeric id throws NumberFormatException before any
                            // request. The t parameter holds the current milliseconds, so no two
                            // request URLs are the same.
                            final Request request = new Request.Builder()
                                    .url(ApiUrls.bookmarkDeleteUrl() + "?key=" + mUserInfo.getMkey() + "&id="+  Integer.parseInt(local_data_list.get(k).getYunId().trim()) + "&t=" + System.currentTimeMillis())
                                    .build();
                            Call call = okHttpClient.newCall(request);
                            call.enqueue(new Callback() {
                                @Override
                                public void onFailure(Call call,
                                                      IOException e) {
                                    TipDialog.dismiss();
                                    mHandler.sendEmptyMessage(5);
                                }

                                @Override
                                public void onResponse(Call call,
                                                       final Response response)
                                        throws IOException {
                                    final String application = response.body()
                                            .string();
                                    // The wait dialog is closed before the body is checked, so it
                                    // closes on success and on failure alike.
                                    TipDialog.dismiss();
                                    if (TextUtils.isEmpty(application) || application.contains("fail")) {
                                        mHandler.sendEmptyMessage(5);
                                    } else {

                                        ((Activity) context).runOnUiThread(new
                                                                                   Runnable() {
                                                                                       @Override
                                                                                       public void run() {
                                                                                               // Clearing the yun id makes the next bind show
                                                                                               // noYunduanIcon again. Two events with the same
                                                                                               // arguments (2, -1 and the row's URL) are then
                                                                                               // posted, and the list is redrawn last.
                                                                                               local_data_list.get(k).setYunId("");
                                                                                               EventBus.getDefault()
                                                                                                       .post(new DeleteYunEvent(2, -1, local_data_list.get(k).getDetail().getUrl()));
                                                                                               EventBus.getDefault()
                                                                                                       .post(new DeleteYun2Event(2, -1, local_data_list.get(k).getDetail().getUrl()));
                                                                                               notifyDataSetChanged();
                                                                                           }
                                                                               }
                                        );
                                    }
                                }
                            });
                            return false;
                        }
                    });
        }
    }

    public List<LocalkBookMarkBean> getData() {
        // Returns the list this adapter reads from, so changes made through it show after the next
        // notifyDataSetChanged.
        return local_data_list;
    }
}
