/*
 * Builds a bottom toolbar that inflates a night or day line layout, chosen by the application's
 * night-mode flag, and forwards taps, long presses and swipes on its controls to a
 * BottomControllerCallback. Every forward is skipped while no callback is set, so gestures made
 * before setCallback are dropped. The new-tab button's left swipe does not use the callback; it
 * posts a page-select event on EventBus. Theme switches go through changetoLight and
 * changetoBlack, which colour the root and the inherited background and then swap the icon set,
 * including the home button's own background drawable.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunTextview;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import org.greenrobot.eventbus.EventBus;

public class LineBottom extends BaseBottom {


    private BottomControllerCallback mControllerCallback;
    private ConstraintLayout mRl_root;
    /**
     * Local mode marker that hides the inherited field of the same name: -1 until initView runs,
     * then 0 for the night layout or 1 for the day layout.
     */
    private int type = -1;


    public LineBottom(Context context) {
        super(context);
        initView(context);
    }

    public LineBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public LineBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public LineBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    /**
     * Runs from every constructor after the super call, so the children are inflated before the
     * findViewById calls below; each id looked up here must exist in both line layouts, or the
     * setter calls that follow fail on a null reference.
     */
    public void initView(Context context) {
        mContext = context;
        if (BaseApplication.getInstance().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_line_night, this);
            // Writes 0 to both the inherited type and the local one; the day branch below sets
            // only the local field.
            super.type = type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_line, this);
            type = 1;
        }
        mRl_root = findViewById(R.id.rl_root);
        mIbSettle = findViewById(R.id.ib_settle);
        // A plain tap picks the handler from mFirstTag: BOOK goes to onBookSettleClick, VIDEO goes
        // to onVideoSettleClick, and any other tag, including null, goes to onSettleClick.
        mIbSettle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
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
        mIbSettle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onSwipeUp();
                }
                // Returning true consumes the long press, so the tap listener above does not also
                // fire.
                return true;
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

        mReturnHomeTabBtn = findViewById(R.id.returnHomeTabBtn);
        // Swipes left, up and right map to the matching swipe callbacks, and a downward swipe is
        // ignored; taps and long presses are reported separately for the icon part and for the
        // rest of the button.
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

        // Sets the starting icon as soon as the home button is found, by passing a SAFEICON event
        // to the inherited setIcon.
        setIcon(new HomeActivityEvent(HomeActivityEvent.Type.SAFEICON, "yuyin"));
        mNewTabButton = findViewById(R.id.mNewTabButton);
        // Only a left swipe, a tap and a long press act on this button; up, right and down swipes
        // do nothing.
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
                    // If the hosting context is not a BrowserHost, this cast throws, and the catch
                    // below logs the error without posting anything.
                    int selectePosition = ((BrowserHost) mContext).getTabManager().getCurrentIndex();
                    // Index 0 has no page before it, so nothing is sent; for index 3 the event
                    // carries the string "2", the tab to its left.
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

        // A long press on search reports onHomeLongClick, the same handler that a long press on
        // the home button uses.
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
        mReturnHomeTabBtn.setText(string);
    }

    @Override
    public String getText() {
        // Returns an empty string whenever reading or converting the button's text throws.
        try {
            return mReturnHomeTabBtn.getText().toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void setmBackgroundColor(int white) {
        // Colours the inflated root first, then lets the inherited implementation apply the same
        // colour.
        mRl_root.setBackgroundColor(white);
        super.setmBackgroundColor(white);
    }

    @Override
    public void changetoLight() {
        // Light theme: a white background, then dark icons.
        setmBackgroundColor(Color.WHITE);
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
    public void iconChangetoBlack() {
        super.iconChangetoBlack();
        // Besides the inherited icon change, gives the home button its dark-outline drawable;
        // iconChangetoLight swaps in the light one.
        mReturnHomeTabBtn.setBackgroundResource(R.drawable.ignore_black_line);
    }

    @Override
    public void iconChangetoLight() {
        super.iconChangetoLight();
        mReturnHomeTabBtn.setBackgroundResource(R.drawable.ignore_white_line);
    }


    @Override
    public void changetoBlack() {
        // Dark theme: the first entry of AppConstants.GRADIENT_COLORS_3 as the background, then
        // light icons.
        setmBackgroundColor(AppConstants.GRADIENT_COLORS_3[0]);
        iconChangetoLight();
    }
}
