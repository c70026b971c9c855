/*
 * Fills a ListView row for each forum post, keeping a view holder in each row's tag so recycled
 * rows skip findViewById. getView binds the avatar, name, time, up to three thumbnails, night-mode
 * text colours, the topic-prefixed message, the first comment, the sex icon and the counts. A tap
 * on a thumbnail goes through goPhoto, which starts the photo viewer with either one URL or the
 * whole array plus the tapped index. A Handler reacts to message 5 with a failure dialog, and
 * getList exposes the live backing list.
 */
package com.norvanex.luntan.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.kongzue.dialog.v3.MessageDialog;
import com.kongzue.dialog.v3.TipDialog;
import com.norvanex.luntan.R;
import com.norvanex.luntan.beans.Post;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulefunc.views.photosort.PhotoSortrActivity;
import com.norvanex.modulenetrequest.net.ImageLoader;

import java.util.List;

public class PostAdapter extends BaseAdapter {
    private List<Post.DataDTO.PostsDTO> lists;
    public LayoutInflater mInflater;
    /**
     * Holds the holder for whichever row getView is binding right now; each call overwrites it, so
     * it only means something within that call.
     */
    private PostViewHolder holder;
    Context context;
    /**
     * context and mContext are set to the same Context; the Handler, image loading and goPhoto all
     * use mContext.
     */
    Context mContext;
    /**
     * Created without a Looper, so it runs on the looper of the thread that builds the adapter.
     * For message what 5 it dismisses TipDialog and shows a failure MessageDialog; the cast means
     * mContext must be an AppCompatActivity.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 5:
                    TipDialog.dismiss();
                    MessageDialog.show((AppCompatActivity) mContext, mContext.getString(R.string.tip), mContext.getResources().getString(R.string.fail));
                    break;
            }
        }
    };

    public PostAdapter(Context context, List<Post.DataDTO.PostsDTO> posts) {
        this.lists = posts;
        mInflater = LayoutInflater.from(context);
        this.mContext = context;
        this.context = context;
    }

    @Override
    public int getCount() {
        // lists is never null-checked, so the constructor needs a non-null list.
        return lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row caches its views in a PostViewHolder stored as the tag. A recycled row
        // reuses that holder, so it still shows the previous post until each view is set again
        // below.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_post, null);
            holder = new PostViewHolder();

            holder.headImage = convertView.findViewById(R.id.iv_head);
            holder.nameText = convertView.findViewById(R.id.tv_name);
            holder.timeText = convertView.findViewById(R.id.tv_time);
            holder.sexImage = convertView.findViewById(R.id.iv_sex);
            holder.msgText = convertView.findViewById(R.id.tv_msg);


            holder.zanText = convertView.findViewById(R.id.tv_zan);
            holder.dunText = convertView.findViewById(R.id.tv_dun);
            holder.commentText = convertView.findViewById(R.id.tv_comment);

            holder.image1 = convertView.findViewById(R.id.iv_01);
            holder.image2 = convertView.findViewById(R.id.iv_02);
            holder.image3 = convertView.findViewById(R.id.iv_03);
            holder.imagesLayout = convertView.findViewById(R.id.ll_imgs);

            holder.firstCommentText = convertView.findViewById(R.id.tv_fircomment);
            holder.divider = convertView.findViewById(R.id.v_line);
            convertView.setTag(holder);
        } else {
            holder = (PostViewHolder) convertView.getTag();
        }

        Post.DataDTO.PostsDTO post = lists.get(position);

        // post.getUser() is used without a null check here and for the sex icon, so each post needs it.
        ImageLoader.getInstance().loadUrl(mContext, post.getUser().getHead(), holder.headImage, 20);
        holder.nameText.setText(post.getUser().getUsername());
        holder.timeText.setText(post.getTime());
        final List<String> myimages = post.getImages();
        // Up to three thumbnails are shown; any further URLs are only reachable through the
        // viewer. Example: with two images, image1 and image2 are loaded and image3 is made
        // INVISIBLE, which keeps its slot. With no images, the whole layout is hidden with GONE.
        if (myimages != null && myimages.size() != 0) {
            ImageLoader.getInstance().loadUrl(mContext, myimages.get(0), holder.image1, 4);
            if (myimages.size() > 1) {
                ImageLoader.getInstance().loadUrl(mContext, myimages.get(1), holder.image2, 4);
                holder.image2.setVisibility(View.VISIBLE);
            } else {
                holder.image2.setVisibility(View.INVISIBLE);
            }
            if (myimages.size() > 2) {
                ImageLoader.getInstance().loadUrl(mContext, myimages.get(2), holder.image3, 4);
                holder.image3.setVisibility(View.VISIBLE);
            } else {
                holder.image3.setVisibility(View.INVISIBLE);
            }
            holder.imagesLayout.setVisibility(View.VISIBLE);

            // Listeners are replaced on every bind, so a recycled row opens this post's images and
            // not an earlier post's.
            holder.image1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myimages.size() > 0)
                        goPhoto(myimages, myimages.get(0));
                }
            });

            holder.image2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myimages.size() > 1)
                        goPhoto(myimages, myimages.get(1));
                }
            });
            holder.image3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (myimages.size() > 2)
                        goPhoto(myimages, myimages.get(2));
                }
            });
        } else {
            holder.imagesLayout.setVisibility(View.GONE);
        }

        // Colours are set in both branches because a recycled row keeps whatever colour it had
        // before.
        if(BaseApplication.getInstance().isNightMode()){
            holder.nameText.setTextColor(Color.WHITE);
            holder.msgText.setTextColor(Color.WHITE);
            holder.firstCommentText.setTextColor(Color.WHITE);
        }else {
            holder.nameText.setTextColor(Color.BLACK);
            holder.msgText.setTextColor(Color.BLACK);
            holder.firstCommentText.setTextColor(Color.BLACK);
        }

        // user text is escaped so it is shown literally inside the markup
        if(post.getTopic()!=null && !TextUtils.isEmpty(post.getTopic().getName()))
            holder.msgText.setText(Html.fromHtml("<font color=\"#1de7cf\">#" + TextUtils.htmlEncode(String.valueOf(post.getTopic().getName())) + "</font> " +  TextUtils.htmlEncode(String.valueOf(post.getMsg()))));
        else
            holder.msgText.setText(post.getMsg());

        // String.valueOf turns a null getName() or getContent() into the text "null". Both parts are escaped
        // before going into the markup. The divider is shown or hidden together with the comment.
        Post.DataDTO.PostsDTO.FiestCommentDTO fiest_comment = post.getFiestComment();
        if (fiest_comment != null) {
            holder.firstCommentText.setVisibility(View.VISIBLE);
            holder.firstCommentText.setText(Html.fromHtml("<font color=\"#1de7cf\">" + TextUtils.htmlEncode(String.valueOf(fiest_comment.getName())) + ":</font> "+TextUtils.htmlEncode(String.valueOf(fiest_comment.getContent()))));
            holder.divider.setVisibility(View.VISIBLE);
        } else {
            holder.firstCommentText.setVisibility(View.GONE);
            holder.divider.setVisibility(View.GONE);
        }
        //sex:0女 1男
        holder.sexImage.setImageResource(post.getUser().getSex() == 0 ? R.drawable.luntan_girl : R.drawable.luntan_boy);
        try {
            int zan = post.getZan();
            // The int is concatenated into a String because setText(int) would treat it as a
            // string resource id. Any exception falls back to showing 0.
            holder.zanText.setText("" + zan);
        } catch (Exception e) {
            e.printStackTrace();
            holder.zanText.setText("0");
        }
        try {
            int comment = post.getComment();
            holder.commentText.setText("" + comment);
        } catch (Exception e) {
            e.printStackTrace();
            holder.commentText.setText("0");
        }
        return convertView;
    }

    /**
     * With one URL the viewer gets a single String under imgurl; otherwise it gets the whole
     * String[] plus the index of url. Example: [a, b, c] with url b passes position 1. If url
     * occurs more than once the last match wins, and with no match the position stays 0. A null
     * list also sends a single String.
     */
    private void goPhoto(List<String> lists, String url) {
        Intent intent = new Intent(mContext, PhotoSortrActivity.class);
        if (lists != null) {
            if (lists.size() == 1) {
                intent.putExtra("imgurl", url);
            } else {
                int position = 0;
                String[] strings = new String[lists.size()];
                for (int i = 0; i < lists.size(); i++) {
                    if (TextUtils.equals(url, lists.get(i)))
                        position = i;
                    strings[i] = lists.get(i);
                }
                intent.putExtra("imgurl", strings);
                intent.putExtra("position", position);
            }
        } else
            intent.putExtra("imgurl", url);
        // Together these two flags open the viewer as its own document task, a new one on every
        // tap.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_DOCUMENT);
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        mContext.startActivity(intent);
    }

    static class PostViewHolder {
        TextView msgText, nameText, timeText, zanText, dunText, commentText, firstCommentText;
        ImageView headImage, sexImage, image1, image2, image3;
        ConstraintLayout imagesLayout;
        View divider;
    }

    /**
     * Returns the backing list itself, so changes made through it show up after
     * notifyDataSetChanged.
     */
    public List<Post.DataDTO.PostsDTO> getList() {
        return lists;
    }
}
