/*
 * Abstract bottom toolbar shared by several visual styles; create picks the concrete subclass from
 * the app's bottom-theme setting. Subclasses inflate their layout and assign mContext and the
 * button fields. The icon switching, badge drawing, first-button and icon-loading methods here use
 * those fields, so a subclass must assign them before these methods are called. The type field
 * records the current icon shade so that a switch to the shade already shown is skipped.
 * setmBackgroundColor also colours the navigation bar of the hosting Activity.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.ViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.example.moduledatabase.settings.enums.BottomStyle;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.file.DeviceUtils;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunTextview;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulecolorful.tab.TabBarView;
import com.norvanex.modulecolorful.tabbar.util.BitmapHelper;
import com.norvanex.modulefunc.activitys.BaseApplication;

import org.jetbrains.annotations.Nullable;
import per.goweii.anylayer.AnyLayer;

public abstract class BaseBottom extends LinearLayout implements TabBarView {
    //1 dark icons, 0 light icons
    public int type = 1;
    /**
     * Assigned by subclasses; setmBackgroundColor casts it to Activity.
     */
    public Context mContext;
    public ImageButton mIbMenu;
    public ImageButton mIbSettle;
    public ImageButton mSearchButtom;
    public MutiFunTextview mReturnHomeTabBtn;

    /**
     * Current role of mIbSettle; setFirstButtonVisibility compares against it and subclass click
     * handlers branch on it.
     */
    protected FirstButtonTag mFirstTag = FirstButtonTag.NORMAL;
    public MutiFunImageView mNewTabButton;

    @Override
    public int getTopHeight() {
        return 0;
    }

    /**
     * Reads the theme setting once per comparison; any value matching none of the four styles
     * falls back to NeBottom, the same as NEWMIMICRY.
     */
    public static BaseBottom create(Context context) {
        if (BaseApplication.getInstance().getBottomTheme() == BottomStyle.NEWMIMICRY.getState()) {
            return new NeBottom(context);
        } else if (BaseApplication.getInstance().getBottomTheme() == BottomStyle.OLD.getState()) {
            return new OldBottom(context);
        } else if (BaseApplication.getInstance().getBottomTheme() == BottomStyle.LINE.getState()) {
            return new LineBottom(context);
        } else if (BaseApplication.getInstance().getBottomTheme() == BottomStyle.DINARY.getState()) {
            return new DinaryBottom(context);
        } else {
            return new NeBottom(context);
        }

    }

    public BaseBottom(Context context) {
        super(context);
    }

    public BaseBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BaseBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public BaseBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public abstract void changetoBlack();

    @Override
    public abstract void changetoLight();

    @Override
    public abstract void setCallback(BottomControllerCallback callback);

    @Override
    public abstract void setText(String text);

    @Override
    public abstract String getText();

    @Override
    public void initHome() {
    }

    /**
     * Shows a popup anchored to the given view whose content is a red label with white 20sp text.
     */
    public void guideView(View anchor) {
        TextView textView1 = new TextView(getContext());
        textView1.setText("带动画的菜单效果");
        textView1.setBackgroundColor(Color.RED);
        textView1.setTextColor(Color.WHITE);
        textView1.setTextSize(20);

        TextView textView3 = new TextView(getContext());
        textView3.setText("下一个");
        textView3.setPadding(90, 30, 90, 30);
        textView3.setTextColor(Color.WHITE);
        textView3.setTextSize(16);

        AnyLayer.popup(anchor)
                .contentView(textView1)
                .show();
    }

    @Override
    public void addBookMarkView() {
    }

    ;

    @Override
    public void setmBackgroundColor(int white) {
        // A context that is not an Activity makes the cast throw; the exception is printed and the
        // colour is not applied.
        try {
            // A colour of 0 is swapped for opaque light grey before it reaches the navigation bar.
            if (white == 0) {
                white = 0xfff5f5f5;
            }
            ((Activity) mContext).getWindow().setNavigationBarColor(white);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    ;

    /**
     * Removes this bar from its parent, so it must be attached to a ViewGroup; with no parent the
     * call throws.
     */
    @Override
    public void destory() {
        ((ViewGroup) getParent()).removeView(this);
    }

    @Override
    public void initTabView() {
    }

    @Override
    public void iconChangetoBlack() {
        // Skips the work if dark icons are already set. Because type starts at 1, the first call
        // does nothing unless a light switch came before it.
        if (type == 1) {
            return;
        }
        type = 1;
        mIbMenu.setImageResource(R.mipmap.bar_menu);
        mIbSettle.setImageResource(R.mipmap.bar_goback);
        mSearchButtom.setImageResource(R.mipmap.ic_home_24px);
        if (mReturnHomeTabBtn != null)
            mReturnHomeTabBtn.setTextColor(Color.BLACK);
        // Passing -1 redraws the badge with the stored count, now in grey, so the badge follows
        // the icon shade.
        setNewTabButtonNumber(-1, 0);

    }

    @Override
    public void iconChangetoLight() {
        if (type == 0) {
            return;
        }
        type = 0;
        mIbMenu.setImageResource(R.mipmap.bar_menu_white);
        mIbSettle.setImageResource(R.mipmap.bar_goback_white);
        mSearchButtom.setImageResource(R.mipmap.ic_home_24px_night);

        if (mReturnHomeTabBtn != null)
            mReturnHomeTabBtn.setTextColor(Color.WHITE);
        setNewTabButtonNumber(-1, 1);
    }

    /**
     * Last count shown on the new-tab badge; it starts at 0 and is kept when -1 is passed.
     */
    private int mNumber;

    @Override
    public void setNewTabButtonNumber(int number, int dark) {
        if (number != -1) {
            mNumber = number;
        }
        // The badge is 20dp square with a 1.9dp stroke. dark 1 always gives white text, dark 2
        // gives white only when isNightMode() is true, and any other value gives grey #515151.
        mNewTabButton.setImageBitmap(BitmapHelper.createNumberBitmap(mNumber, DisplayUtils.dp2px(20), DisplayUtils.dp2px(20),
                (dark == 1) || (dark == 2 && BaseApplication.getInstance().isNightMode()) ? Color.WHITE : Color.parseColor("#515151"), DisplayUtils.dp2px(1.9f)));
    }

    @Override
    public void setBgColorWithIncoginito() {

    }


    /**
     * Does nothing unless the bar is VISIBLE, so repeated calls don't restart the fade.
     */
    public void animaGone() {
        if (this.getVisibility() == VISIBLE) {
            this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animal_alpha_dismiss));
            setVisibility(GONE);
        }
    }

    /**
     * Only acts from GONE; an INVISIBLE bar is left as it is.
     */
    public void animaShow() {
        if (this.getVisibility() == GONE) {
            this.startAnimation(AnimationUtils.loadAnimation(getContext(), R.anim.animal_alpha_show));
            setVisibility(VISIBLE);
        }
    }

    /**
     * Created on first use with a 5 px radius and reused for every icon load.
     */
    private RoundedCorners mRoundedCorners;

    @Override
    public void setIcon(final HomeActivityEvent event) {
        if (mRoundedCorners == null) {
            mRoundedCorners = new RoundedCorners(5);
        }

        if (TextUtils.equals(event.getMsg(), "yuyin")) {
            if (DeviceUtils.shouldHideVoiceIcon(mContext)) {
                // Clearing all four compound drawables removes any icon set by an earlier call.
                mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                return;
            }
            Glide.with(mReturnHomeTabBtn.getContext())
                    .load(R.drawable.safe_yuyin)
                    .apply(new RequestOptions().bitmapTransform(mRoundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA).override(DisplayUtils.dp2px(15), DisplayUtils.dp2px(15)))
                    .into(new ViewTarget<TextView, Drawable>(mReturnHomeTabBtn) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        } else if (TextUtils.equals(event.getMsg(), "error")) {
            Glide.with(mReturnHomeTabBtn.getContext())
                    .load(R.drawable.bottom_unsafe)
                    .apply(new RequestOptions().bitmapTransform(mRoundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA).override(DisplayUtils.dp2px(15), DisplayUtils.dp2px(15)))
                    .into(new ViewTarget<TextView, Drawable>(mReturnHomeTabBtn) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        } else if (TextUtils.equals(event.getMsg(), "safe")) {
            Glide.with(mReturnHomeTabBtn.getContext())
                    .load(R.drawable.bottom_safe)
                    .apply(new RequestOptions().bitmapTransform(mRoundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA).override(DisplayUtils.dp2px(15), DisplayUtils.dp2px(15)))
                    .into(new ViewTarget<TextView, Drawable>(mReturnHomeTabBtn) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        } else {
            Glide.with(mReturnHomeTabBtn.getContext())
                    .load(event.getMsg())
                    .apply(new RequestOptions().bitmapTransform(mRoundedCorners).diskCacheStrategy(DiskCacheStrategy.DATA).override(DisplayUtils.dp2px(15), DisplayUtils.dp2px(15)))
                    .into(new ViewTarget<TextView, Drawable>(mReturnHomeTabBtn) {
                        @Override
                        public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                            mReturnHomeTabBtn.setCompoundDrawablesWithIntrinsicBounds(resource, null, null, null);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
        }
    }


    /**
     * Roles the first button can take; each carries a number that getState returns.
     */
    public enum FirstButtonTag {
        NORMAL(0),
        VIDEO(1),
        BOOK(2);
        private int mState = 0;

        FirstButtonTag(int state) {
            mState = state;
        }

        public int getState() {
            return mState;
        }


    }

    @Override
    public void setFirstButtonVisibility(FirstButtonTag tag) {
        if (tag == mFirstTag) {
            return;
        }
        mFirstTag = tag;
        if (mFirstTag == FirstButtonTag.BOOK) {
            mIbSettle.setImageResource(R.mipmap.bottom_book);
        } else if (tag == FirstButtonTag.VIDEO) {
            mIbSettle.setImageResource(R.mipmap.sniff_video_ai);
        } else {
            // Back icon: white when isNightMode() is true, dark otherwise.
            if (BaseApplication.getInstance().isNightMode())
                mIbSettle.setImageResource(R.mipmap.bar_goback_white);
            else
                mIbSettle.setImageResource(R.mipmap.bar_goback);
        }
    }

    @Override
    public View getView() {
        return this;
    }
}
