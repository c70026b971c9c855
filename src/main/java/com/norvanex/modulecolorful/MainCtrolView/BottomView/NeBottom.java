/*
 * Builds a bottom toolbar on two MimicryLayout containers: it inflates a night or day layout based
 * on the application's night-mode flag, and forwards each control's taps, long presses and swipes
 * to a BottomControllerCallback once setCallback has supplied one. The new-tab button's left swipe
 * posts a page-select event on EventBus instead of calling the callback. Background changes all go
 * through setmBackgroundColor, which remembers the last colour so that a repeated call is skipped,
 * and which copies the colour into the inner colour of both containers. changetoLight and
 * changetoBlack each pick a colour, pass it through that method and then switch the inherited icon
 * set.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;

import com.example.moduledatabase.settings.enums.BottomStyle;
import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunTextview;
import com.norvanex.modulecolorful.MainCtrolView.ball.WrapFloatView;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import org.greenrobot.eventbus.EventBus;

public class NeBottom extends BaseBottom {

    private BottomControllerCallback mControllerCallback;
    private MimicryLayout mRl_root;
    private MimicryLayout ml_center;
    private WrapFloatView mWrapFloatView;
    /**
     * Last colour passed to setmBackgroundColor; it starts at 0, so a first call with 0 counts as
     * unchanged and does nothing.
     */
    private int lastcolor;

    public NeBottom(Context context) {
        super(context);
        initView(context);
    }

    public NeBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NeBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public NeBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Called by every constructor after super; every id looked up below must be present in both
     * bottom_view layouts.
     */
    public void initView(Context context) {
        mContext = context;
        if (BaseApplication.getInstance().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_night, this);
            // This class declares no type field of its own, so both branches set the inherited
            // one: 0 at night, 1 by day.
            type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view, this);
            type = 1;
        }
        mRl_root = findViewById(R.id.rl_root);
        // Centre container whose inner colour setmBackgroundColor keeps in step with the root's.
        ml_center = (MimicryLayout) findViewById(R.id.ml_center);
        mIbSettle = findViewById(R.id.ib_settle);
        mIbSettle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The tap handler is chosen from mFirstTag: BOOK, then VIDEO, and any other value,
                // null included, falls through to onSettleClick.
                if (mFirstTag == FirstButtonTag.BOOK) {
                    if (mControllerCallback != null) {
                        mControllerCallback.onBookSettleClick();
                    }
                } else if (mFirstTag == FirstButtonTag.VIDEO) {
                    if (mControllerCallback != null) {
                        mControllerCallback.onVideoSettleClick();
                    }
                } else {
                    if (mControllerCallback != null) {
                        mControllerCallback.onSettleClick();
                    }
                }
            }
        });

        mIbMenu = findViewById(R.id.ib_menu);
        mIbMenu.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onMenuClick();
                }
            }
        });
        mIbSettle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onSwipeUp();
                }
                // Returning true consumes the long press, so no tap is reported after it.
                return true;
            }
        });

        mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
        // Left, up and right swipes map to the swipe callbacks, and a downward swipe does nothing;
        // icon and body taps and long presses go to separate handlers.
        mReturnHomeTabBtn.setCallBack(new MutiFunTextview.TextCallBack() {
            @Override
            public void onLeft() {
                if (mControllerCallback != null) {
                    mControllerCallback.onSwipeLeft();
                }
            }

            @Override
            public void onUp() {
                if (mControllerCallback != null) {
                    mControllerCallback.onSwipeUp();
                }
            }

            @Override
            public void onRight() {
                if (mControllerCallback != null) {
                    mControllerCallback.onSwipeRight();
                }
            }

            @Override
            public void onDown() {

            }

            @Override
            public void onIconClick() {
                if (mControllerCallback != null) {
                    mControllerCallback.onHomeIconClick();
                }
            }

            @Override
            public void onClick() {
                if (mControllerCallback != null) {
                    mControllerCallback.onHomeClick();
                }
            }

            @Override
            public void onIconLongClick() {
                if (mControllerCallback != null) {
                    mControllerCallback.onHomeIconLongClick();
                }
            }

            @Override
            public void onLongClick() {
                if (mControllerCallback != null) {
                    mControllerCallback.onHomeLongClick();
                }
            }
        });

        // The starting SAFEICON icon is applied one second later through a runnable posted to this
        // view, rather than during construction.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));
            }
        }, 1 * 1000);


        mNewTabButton = findViewById(R.id.mNewTabButton);
        // Only a left swipe, a tap and a long press do anything on this button.
        mNewTabButton.setCallBack(new MutiFunImageView.ImageCallBack() {
            @Override
            public void onUp() {

            }

            @Override
            public void onRight() {

            }

            @Override
            public void onDown() {

            }

            @Override
            public void onLeft() {
                // Switch to the previous page
                try {
                    // A context that is not a BrowserHost makes this cast throw; the catch logs
                    // it, and no event is posted.
                    int selectePosition = ((BrowserHost) mContext).getTabManager().getCurrentIndex();
                    // At index 0 nothing is sent; at index 2 the event carries "1", which selects
                    // the previous tab.
                    if (selectePosition > 0) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, selectePosition - 1 + ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLongClick() {
                if (mControllerCallback != null) {
                    mControllerCallback.onNewTabLongClick();
                }
            }

            @Override
            public void onClick() {
                if (mControllerCallback != null) {
                    mControllerCallback.onNewTabClick();
                }
            }
        });

        mSearchButtom = findViewById(R.id.mSearchButtom);
        mSearchButtom.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onSearchClick();
                }
            }
        });

        // A long press on search reaches onHomeLongClick, the same handler the home button's long
        // press uses.
        mSearchButtom.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (mControllerCallback != null) {
                    mControllerCallback.onHomeLongClick();
                }
                return true;
            }
        });
    }


    @Override
    public void setCallback(BottomControllerCallback callback) {
        mControllerCallback = callback;
    }

    @Override
    public void setText(String string) {
        // Finds the button again if the field is still null, as it is if setText runs before
        // initView has stored it.
        if (mReturnHomeTabBtn == null) {
            mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
        }
        mReturnHomeTabBtn.setText(string);
    }

    @Override
    public String getText() {
        // Any exception while reading the text gives an empty string.
        try {
            return mReturnHomeTabBtn.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Example: after a call with colour 5, a second call with 5 returns at once; a later call with
     * 0 stores 0 and gives both containers a fixed light inner colour only when the bottom theme
     * is NEWMIMICRY, otherwise leaving their inner colours unchanged.
     */
    @Override
    public void setmBackgroundColor(int white) {
        // Skip when the color has not changed
        if (lastcolor == white) return;
        super.setmBackgroundColor(white);
        lastcolor = white;
        if (white != 0) {
            mRl_root.setInnerColor(white);
            ml_center.setInnerColor(white);
        } else {
            if (BaseApplication.getInstance().getBottomTheme() == BottomStyle.NEWMIMICRY.getState()) {
                mRl_root.setInnerColor(0xffF5F5F5);
                ml_center.setInnerColor(0xffF5F5F5);
            }
        }
        // Every call that passes the unchanged check, including one with 0, sets the root's plain
        // background.
        mRl_root.setBackgroundColor(white);
    }

    @Override
    public void changetoLight() {
        // Light theme: a parsed light colour as the background, then dark icons.
        setmBackgroundColor(Color.parseColor("#f5f5f5f5"));
        iconChangetoBlack();
    }

    /**
     * Adding, selecting and removing tabs do nothing in this bar.
     */
    @Override
    public void addTab() {

    }

    @Override
    public void selectTab() {

    }

    @Override
    public void tabViewRemove(int currentPageindex) {

    }

    @Override
    public void changetoBlack() {
        // Dark theme: the nightgray colour resource read through the context, then light icons.
        setmBackgroundColor(mContext.getResources().getColor(R.color.nightgray));
        iconChangetoLight();
    }


}
