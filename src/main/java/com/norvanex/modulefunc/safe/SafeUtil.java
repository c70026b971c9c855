/*
 * A drawer panel for the current browser tab that shows one of three sections: a row of search
 * engines, an intro section with a voice button, or a site-information list. showWithTitle reads
 * the current tab and picks the section. For the information list, loadComments sends six
 * SiteSafetyChecker queries for the page host; each callback moves to the UI thread before it adds
 * its result to the shared comments list that CommentAdapter draws. The views are built in init,
 * so init must run before showWithTitle. The casts need mContext to be an Activity that also
 * implements WebViewController and BrowserHost.
 */
package com.norvanex.modulefunc.safe;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.norvanex.modulebase.file.DialogUtils;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.UrlUtils;
import com.norvanex.modulebase.views.MimicryLinnerLayout;
import com.norvanex.modulecommon.BaseDrawerView;
import com.norvanex.modulecommon.beans.ComentBean;
import com.norvanex.modulecommon.callback.OnClearListener;
import com.norvanex.modulefunc.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulenetrequest.model.SearchEnigneBean;
import com.norvanex.modulenetrequest.net.ImageLoader;
import com.norvanex.modulesearch.adapter.SearchEngineAdapter;
import com.norvanex.modulewebbase.utils.SearchEngines;
import com.norvanex.modulewebbase.utils.WebViewController;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;
import com.norvanex.modulewebbase.webcontainer.TabsManager;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

import java.util.ArrayList;

public class SafeUtil extends BaseDrawerView {

    /**
     * Set lazily by getInstance and cleared in destory, so the next getInstance after a destory
     * builds a new panel with the context it is given.
     */
    public static SafeUtil instance = null;

    private RecyclerView searchRecycler;

    private TextView titleView;

    private LinearLayout engineLayout, safeLayout, introLayout;

    private LinearLayout bottomLayout;

    private EditText commentInput;

    private SearchEngineAdapter searchEngineAdapter;

    private CommentAdapter commentAdapter;

    /**
     * Synchronized, so concurrent first calls create just one panel; once it exists, the context
     * argument is ignored and the first context is kept.
     */
    public static synchronized SafeUtil getInstance(Context context) {
        if (instance == null) {
            instance = new SafeUtil(context);
        }
        return instance;
    }

    public SafeUtil(Context context) {
        super();
        mContext = context;
    }

    /**
     * Written by the loadComments callbacks and emptied by the clear listener, always on the UI
     * thread, and read by CommentAdapter.
     */
    ArrayList<ComentBean> comments = new ArrayList<>();

    @Override
    public void init() {
        initViews();
        initDrawer();
        setOnClearListener(new OnClearListener() {
            @Override
            public void onClear() {
                // Any exception while clearing is swallowed, so a failed clear leaves the panel as
                // it was without reporting an error.
                try {
                    comments.clear();
                    commentAdapter.notifyDataSetChanged();
                    commentInput.setText("");
                } catch (Exception e) {

                }
            }
        });
    }

    public WebContainer getCurrentWeb() {
        // Throws ClassCastException if the context is not a WebViewController; returns null when
        // there is no TabsManager.
        TabsManager tabModel = ((WebViewController) mContext).getWebSettings();
        if (tabModel != null) {
            return tabModel.getCurrentTab();
        }

        return null;
    }

    private void initViews() {
        LayoutInflater inflater = LayoutInflater.from(mContext);
        this.mMDrawercontentView = inflater.inflate(R.layout.safe_layout, null);


        searchRecycler = mMDrawercontentView.findViewById(R.id.rl_search);
        titleView = mMDrawercontentView.findViewById(R.id.safe_title);
        engineLayout = mMDrawercontentView.findViewById(R.id.ll_engine);
        safeLayout = mMDrawercontentView.findViewById(R.id.ll_safe);
        introLayout = mMDrawercontentView.findViewById(R.id.ll_intro);

        LinearLayoutManager ms = new LinearLayoutManager(mContext);
        // Horizontal, so the engines scroll sideways in a single row.
        ms.setOrientation(LinearLayoutManager.HORIZONTAL);
        searchRecycler.setLayoutManager(ms);


        ArrayList<SearchEnigneBean> searchEnigneBeans
                = SearchEngines.getInstance(mContext).getEngines();
        // Copying keeps the removal below off the list held by SearchEngines; with no engines at
        // all, remove(-1) throws IndexOutOfBoundsException, so at least one engine is required.
        ArrayList<SearchEnigneBean> searchEnigneBeans2 = new ArrayList<>(searchEnigneBeans);
        //去掉最后一个引擎
        searchEnigneBeans2.remove(searchEnigneBeans2.size() - 1);
        searchEngineAdapter = new SearchEngineAdapter(searchEnigneBeans2, mContext);
        ListView lv_coment = (ListView) mMDrawercontentView.findViewById(R.id.lv_coment);
        searchRecycler.setAdapter(searchEngineAdapter);

        // The assignment inside the call keeps the adapter in a field, because the query callbacks
        // and the clear listener call notifyDataSetChanged on it later.
        lv_coment.setAdapter(commentAdapter = new CommentAdapter());
        commentInput = mMDrawercontentView.findViewById(R.id.et_comment);
        TextView tv_publish = mMDrawercontentView.findViewById(R.id.tv_publish);
        tv_publish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The drawer closes before the post is sent. Any failure, such as a null tab
                // causing a NullPointerException at getUrl, is printed and dropped, and the input
                // text stays in place.
                dismiss();
                try {
                    WebContainer w = getCurrentWeb();
                    String currentUrl = w.getUrl();
                    String pid = UrlUtils.getHost(currentUrl);
                    SiteSafetyChecker.getInstance(mContext).postComment(
                            pid,
                            commentInput.getText().toString()
                    );
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        View mll_yuyin = mMDrawercontentView.findViewById(R.id.mll_yuyin);
        // Hiding the button covers only the state at build time; both handlers below check again
        // on every press.
        if (DeviceUtils.isVoiceDisabled(mContext)) {
            mll_yuyin.setVisibility(View.GONE);
        }
        mll_yuyin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //语音搜索入口
                dismiss();
                // Dismiss runs before the check, so a click always closes the drawer even when
                // voice is disabled.
                if (DeviceUtils.isVoiceDisabled(mContext)) {
                    return;
                }
                ((BrowserHost) mContext).showVoiceSearch();

            }
        });

        mll_yuyin.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // A long press on a disabled button leaves the drawer open, but still returns true
                // so the event counts as handled.
                if (DeviceUtils.isVoiceDisabled(mContext)) {
                    return true;
                }
                dismiss();
                ((BrowserHost) mContext).showVoiceSearch();

                // Returning true consumes the long press, so Android does not also deliver the
                // click afterwards.
                return true;
            }
        });

    }

    public void showWithTitle(String title) {
        super.show();

        TextView safe_title_n = mMDrawercontentView.findViewById(R.id.safe_title_n);
        // A new listener replaces the old one on each show; it copies the whole displayed text,
        // prefix included.
        safe_title_n.setText(mContext.getString(R.string.biaotimh) + title);
        safe_title_n.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DialogUtils.copyText(mContext, safe_title_n.getText().toString(),
                        mContext.getString(R.string.copysuccess));
            }
        });
        WebContainer w = getCurrentWeb();
        if (w != null) {

            try {
                if (w.checkIsHomePage()) {
                    showIntro();
                } else if (!TextUtils.isEmpty(w.getSearchTitle())
                        && !w.getSearchTitle().startsWith("http")
                        && !w.getSearchTitle().startsWith("data:text/html")) {
                    showSearchEngines();
                } else {
                    // The "http" prefix also matches "https" URLs.
                    if (w.getUrl().startsWith("http")) {
                        loadComments();
                    } else {
                        showIntro();
                    }
                }
            } catch (Exception e) {

            }
        } else {
            showIntro();
        }
    }

    private void showSearchEngines() {
        safeLayout.setVisibility(View.GONE);
        engineLayout.setVisibility(View.VISIBLE);
        introLayout.setVisibility(View.GONE);
    }

    /**
     * The three buttons are cast to MimicryLinnerLayout, and the intro becomes visible only after
     * any recoloring has been done.
     */
    private void showIntro() {
        safeLayout.setVisibility(View.GONE);
        engineLayout.setVisibility(View.GONE);
        // The three buttons are recolored only in night mode, and again each time the intro is
        // shown.
        if (BaseApplication.getInstance().isNightMode()) {
            MimicryLinnerLayout layout1 = mMDrawercontentView.findViewById(R.id.mll_yuyin);
            layout1.setInnerColor(mContext.getResources().getColor(R.color.nightgray));
            MimicryLinnerLayout layout2 = mMDrawercontentView.findViewById(R.id.mll_1);
            layout2.setInnerColor(mContext.getResources().getColor(R.color.nightgray));
            MimicryLinnerLayout layout3 = mMDrawercontentView.findViewById(R.id.mll_2);
            layout3.setInnerColor(mContext.getResources().getColor(R.color.nightgray));
        }
        introLayout.setVisibility(View.VISIBLE);
    }

    /**
     * This is reached only from showWithTitle with a non-null tab, so getCurrentWeb is expected to
     * return non-null here. The six queries run with the same host. Five of them insert their
     * result at index 0, so among those the latest to arrive is shown first; the comment query
     * appends to the end. Null results are skipped. If an exception is thrown, for example by
     * getHost, the queries not yet sent are abandoned silently.
     */
    private void loadComments() {
        safeLayout.setVisibility(View.VISIBLE);
        engineLayout.setVisibility(View.GONE);
        introLayout.setVisibility(View.GONE);
        String url = getCurrentWeb().getUrl();

        String pid = "";
        try {
            pid = UrlUtils.getHost(url);


            SiteSafetyChecker.getInstance(mContext).queryIcpRecord(pid, new SiteSafetyChecker.ResultCallback() {
                @Override
                public void onResult(final ComentBean res) {
                    if (res == null) {
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comments.add(0, res);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
            SiteSafetyChecker.getInstance(mContext).checkWeixinSafety(pid, new SiteSafetyChecker.ResultCallback() {
                @Override
                public void onResult(final ComentBean res) {
                    if (res == null) {
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comments.add(0, res);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
            SiteSafetyChecker.getInstance(mContext).checkSafeBrowsing(pid, new SiteSafetyChecker.ResultCallback() {
                @Override
                public void onResult(final ComentBean res) {
                    if (res == null) {
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comments.add(0, res);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
            SiteSafetyChecker.getInstance(mContext).queryServerInfo(pid, new SiteSafetyChecker.ResultCallback() {
                @Override
                public void onResult(final ComentBean res) {
                    if (res == null) {
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comments.add(0, res);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
            SiteSafetyChecker.getInstance(mContext).queryWhois(pid, new SiteSafetyChecker.ResultCallback() {
                @Override
                public void onResult(final ComentBean res) {
                    if (res == null) {
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            comments.add(0, res);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
            SiteSafetyChecker.getInstance(mContext).queryComments(pid, new SiteSafetyChecker.ResultCallback() {
                @Override
                public void onResult(final ComentBean res) {
                    if (res == null) {
                        return;
                    }
                    ((Activity) mContext).runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Appended to the end rather than inserted at index 0, so these
                            // results follow the results inserted at the front.
                            comments.add(res);
                            commentAdapter.notifyDataSetChanged();
                        }
                    });

                }
            });
        } catch (Exception e) {

        }
    }


    static class CommentViewHolder {
        TextView title;
        TextView message;
        ImageView avatar;
    }

    public class CommentAdapter extends BaseAdapter {
        private final LayoutInflater mInflater;
        /**
         * One field is shared across calls; the holder that belongs to each row travels with its
         * view through setTag and getTag.
         */
        private CommentViewHolder vh;

        public CommentAdapter() {

            mInflater = LayoutInflater.from(mContext);
        }

        @Override
        public int getCount() {
            return comments.size();
        }


        @Override
        public Object getItem(int i) {
            return comments.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {


            if (view == null) {
                view = mInflater.inflate((R.layout.comment_item), null);

                vh = new CommentViewHolder();

                vh.title = (TextView) view.findViewById(R.id.tv_name);
                vh.message = (TextView) view.findViewById(R.id.tv_msg);
                vh.avatar = (ImageView) view.findViewById(R.id.iv_icon);

                view.setTag(vh);

            } else {
                vh = (CommentViewHolder) view.getTag();
            }
            // Each row reads its bean by index on every bind, so changes made to the list show up
            // after notifyDataSetChanged.
            vh.title.setText(comments.get(i).getName());
            vh.message.setText(comments.get(i).getContent());
            ImageLoader.getInstance().loadUrl(mContext,
                    comments.get(i).getAvatars(),
                    vh.avatar, 10);
            return view;
        }
    }


    public void reset() {

    }


    public void changetoLight() {

    }


    @Override
    public void destory() {
        // The static reference is cleared before the base teardown, so a later getInstance cannot
        // return this destroyed panel.
        instance = null;
        super.destory();
    }

    public interface ResultCallback {
        void onResult(int code);
    }
}
