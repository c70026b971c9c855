package com.norvanex.modulefunc.search;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.norvanex.modulebase.file.ActivityLauncher;
import com.norvanex.modulefunc.R;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

/**
 * A notice bar at the bottom of the screen with a message and one action button, used for
 * prompts such as "restore the last pages" or "open this in the app". One bar shows at a time.
 */
public class ChooserManager {
    private static final long AUTO_HIDE_MS = 5000;
    private static ChooserManager instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable hideTask = this::dismiss;
    private View bar;
    private TextView actionView;
    private Runnable onDismiss;

    public static synchronized ChooserManager getInstance() {
        if (instance == null) {
            instance = new ChooserManager();
        }
        return instance;
    }

    public void showDialog(Context context, String url, String message, String action,
                           View.OnClickListener onAction) {
        showDialog(context, url, null, message, action, onAction, null, null, true);
    }

    public void showPrompt(Context context, String url, String message, String action,
                           View.OnClickListener onAction) {
        showDialog(context, url, message, action, onAction);
    }

    public void showWithAction(Context context, String url, String message, String action,
                               View.OnClickListener onAction) {
        showDialog(context, url, message, action, onAction);
    }

    public void showDialog(Context context, String url, String title, String message, String action,
                           View.OnClickListener onAction, View.OnClickListener onText,
                           Runnable onDismiss) {
        showDialog(context, url, title, message, action, onAction, onText, onDismiss, true);
    }

    /**
     * The title, or else the url, is shown above the message. The action button runs onAction and
     * closes the bar; a tap on the text runs onText, or closes the bar when onText is null.
     * Without autoHide the bar stays until one of them is tapped. context must be an Activity.
     */
    public void showDialog(Context context, String url, String title, String message, String action,
                           View.OnClickListener onAction, View.OnClickListener onText,
                           Runnable onDismiss, boolean autoHide) {
        if (!(context instanceof Activity)) {
            return;
        }
        show(((Activity) context).findViewById(android.R.id.content), TextUtils.isEmpty(title) ? url : title,
                message, action, onAction, onText, onDismiss, autoHide);
    }

    /**
     * Tells that a file was saved; the action opens the downloads.
     */
    public void showChooser(View anchor, Context context) {
        show(anchor.getRootView().findViewById(android.R.id.content), null,
                context.getString(R.string.tabs_chooser_saved), context.getString(R.string.tabs_chooser_view),
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (context instanceof BrowserHost) {
                            ((BrowserHost) context).openDownloads();
                        }
                    }
                }, null, null, true);
    }

    /**
     * Opens url in the browser: in the current screen when it is the browser, else in the main screen.
     */
    public void openUrl(String url, Context context) {
        if (context instanceof BrowserHost) {
            ((BrowserHost) context).openUrl(url);
        } else {
            ActivityLauncher.openMain(context, url);
        }
    }

    /**
     * Shows a download's percent on the action of the bar that is showing; 100 closes the bar.
     */
    public void updateProgress(Context context, String percent) {
        if (bar == null) {
            return;
        }
        actionView.setText(percent + "%");
        if ("100".equals(percent)) {
            handler.removeCallbacks(hideTask);
            handler.postDelayed(hideTask, 1000);
        }
    }

    public void dismiss() {
        handler.removeCallbacks(hideTask);
        if (bar == null) {
            return;
        }
        ViewGroup parent = (ViewGroup) bar.getParent();
        if (parent != null) {
            parent.removeView(bar);
        }
        bar = null;
        actionView = null;
        Runnable listener = onDismiss;
        onDismiss = null;
        if (listener != null) {
            listener.run();
        }
    }

    private void show(ViewGroup root, String head, String message, String action,
                      View.OnClickListener onAction, View.OnClickListener onText,
                      Runnable dismissListener, boolean autoHide) {
        dismiss();
        if (root == null) {
            return;
        }
        View view = LayoutInflater.from(root.getContext()).inflate(R.layout.tabs_chooser_bar, root, false);
        TextView headView = view.findViewById(R.id.tabs_chooser_head);
        TextView messageView = view.findViewById(R.id.tabs_chooser_message);
        actionView = view.findViewById(R.id.tabs_chooser_action);
        headView.setVisibility(TextUtils.isEmpty(head) ? View.GONE : View.VISIBLE);
        headView.setText(head);
        messageView.setText(message);
        actionView.setText(action);
        actionView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (onAction != null) {
                    onAction.onClick(v);
                }
            }
        });
        view.findViewById(R.id.tabs_chooser_text).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onText != null) {
                    onText.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        root.addView(view, lp);
        bar = view;
        onDismiss = dismissListener;
        if (autoHide) {
            handler.postDelayed(hideTask, AUTO_HIDE_MS);
        }
    }
}
