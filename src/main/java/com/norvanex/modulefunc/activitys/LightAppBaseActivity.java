/*
 * Builds the whole screen in code during onCreate: a vertical root holding a title bar of fixed
 * height and a content frame that takes the remaining height. The overridden setContentView
 * inflates a subclass layout into that frame, so a subclass must call it only after super.onCreate
 * has created the frame. onPostCreate then hides the action button unless a click listener was set
 * on it. setThemeColor recolours the bar and gives the title and all three buttons one shared text
 * colour.
 */
package com.norvanex.modulefunc.activitys;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvanex.modulefunc.R;

/**
 * Screen of a light app: a title bar (close, title, action, menu) above the content that the
 * subclass sets with setContentView. The action button shows only when the subclass gave it a
 * click listener in onCreate.
 */
public class LightAppBaseActivity extends BaseActivity {
    public TextView titleView;
    protected TextView actionButton;
    protected TextView menuButton;
    private LinearLayout titleBar;
    private TextView closeButton;
    private FrameLayout contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 48 dp converted to pixels with the screen density; at density 3 this gives 144 px, used
        // for both the bar and the title's height.
        int barHeight = (int) (48 * getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        titleBar = new LinearLayout(this);
        titleBar.setGravity(Gravity.CENTER_VERTICAL);
        closeButton = barButton(R.string.funca_close);
        closeButton.setOnClickListener(v -> closeCurrentPage());
        titleView = new TextView(this);
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        titleView.setTextSize(17);
        actionButton = barButton(R.string.funca_action);
        menuButton = barButton(R.string.funca_menu);
        titleBar.addView(closeButton);
        // Zero width with weight 1 gives the title all the space left between the close button and
        // the action and menu buttons, so a long title is ellipsized rather than pushing the
        // buttons off the bar.
        titleBar.addView(titleView, new LinearLayout.LayoutParams(0, barHeight, 1));
        titleBar.addView(actionButton);
        titleBar.addView(menuButton);
        root.addView(titleBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, barHeight));
        contentFrame = new FrameLayout(this);
        // Zero height with weight 1 makes the content frame fill whatever height remains below the
        // bar.
        root.addView(contentFrame, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        // Goes to the base implementation explicitly, because this class redirects setContentView
        // into contentFrame.
        super.setContentView(root);
        // White is the default; a subclass can call setThemeColor again later to change the bar.
        setThemeColor(Color.WHITE);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // This runs after the subclass's onCreate has returned, so a listener set anywhere in that
        // onCreate counts; a listener set later does not make a hidden button visible again.
        actionButton.setVisibility(actionButton.hasOnClickListeners() ? View.VISIBLE : View.GONE);
    }

    /** The layout goes below the title bar. */
    @Override
    public void setContentView(int layoutResID) {
        // Clearing first makes a second call replace the earlier layout instead of stacking below
        // it; contentFrame is null until onCreate has run.
        contentFrame.removeAllViews();
        // With attachToRoot true, the inflated views are added to the frame and their layout
        // params are resolved as FrameLayout params.
        LayoutInflater.from(this).inflate(layoutResID, contentFrame, true);
    }

    /** Called by the close button; closes the screen unless a subclass closes less. */
    protected void closeCurrentPage() {
        finish();
    }

    public void setPageTitle(String title) {
        titleView.setText(title);
    }

    public void setProgramTitle(String title) {
        // Same effect as setPageTitle.
        setPageTitle(title);
    }

    /** Background of the title bar; its texts turn dark on a light colour, light on a dark one. */
    public void setThemeColor(int color) {
        titleBar.setBackgroundColor(color);
        int textColor = isLight(color) ? Color.BLACK : Color.WHITE;
        titleView.setTextColor(textColor);
        closeButton.setTextColor(textColor);
        actionButton.setTextColor(textColor);
        menuButton.setTextColor(textColor);
    }

    public void setStatusBarStyle(boolean adaptIcons, int color) {
        setStatusBarColor(adaptIcons, color);
    }

    public void setNavigationBarStyle(boolean adaptIcons, int color) {
        setNavigationBarColor(adaptIcons, color);
    }

    private TextView barButton(int text) {
        TextView button = new TextView(this);
        // 12 dp of horizontal padding on each side, for example 24 px at density 2.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        button.setPadding(padding, 0, padding, 0);
        button.setGravity(Gravity.CENTER);
        button.setText(text);
        // Matching the parent height stretches each button over the full bar height, so the whole
        // height is tappable.
        button.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        return button;
    }
}
