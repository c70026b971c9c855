/*
 * Concrete bottom bar with a forward button in addition to the shared buttons. initView inflates
 * the layout, assigns the inherited button fields and wires each button's clicks, long clicks and
 * gestures to the BottomControllerCallback given to setCallback. changetoLight and changetoBlack
 * recolour the root and navigation bar, then switch the shared icons together with the forward
 * button.
 */
package com.norvanex.modulecolorful.MainCtrolView.BottomView;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.norvanex.modulebase.events.HomeActivityEvent;
import com.norvanex.modulebase.globalvariable.AppConstants;
import com.norvanex.modulecolorful.MainCtrolView.BottomView.callback.BottomControllerCallback;
import com.norvanex.modulecolorful.MainCtrolView.ball.MutiFunImageView;
import com.norvanex.modulecolorful.R;
import com.norvanex.modulefunc.activitys.BaseApplication;
import com.norvanex.modulewebbase.webcontainer.BrowserHost;

import org.greenrobot.eventbus.EventBus;

/**
 * Bottom bar with separate back and forward buttons. The layout depends on the night-mode setting at
 * construction time.
 */
public class DinaryBottom extends BaseBottom {
    /**
     * Null until setCallback; every handler checks it, so input arriving before then is ignored.
     */
    private BottomControllerCallback mControllerCallback;
    ImageButton IbGoforward;
    private LinearLayout mRl_root;
    String mText;
    /**
     * Hides BaseBottom.type; the inherited shade switches read and write the base field, not this
     * one.
     */
    private int type = -1;

    public DinaryBottom(Context context) {
        super(context);
        initView(context);
    }

    public DinaryBottom(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public DinaryBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public DinaryBottom(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }


    public void initView(Context context) {
        // Set first because the handlers below cast it to BrowserHost, and the base class casts it
        // to Activity.
        mContext = context;

        if (BaseApplication.getInstance().isNightMode()) {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_dinary_night, this);
            // In night mode both fields become 0, so the base iconChangetoLight skips work that
            // the night layout already matches. In day mode the base field keeps its default of 1.
            super.type = type = 0;
        } else {
            LayoutInflater.from(context).inflate(R.layout.bottom_view_dinary, this);
            type = 1;
        }

        mRl_root = findViewById(R.id.rl_root);
        mIbSettle = findViewById(R.id.ib_settle);
        mIbSettle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Which callback runs depends on the role chosen by setFirstButtonVisibility:
                // book, video, or back for NORMAL.
                if (mFirstTag == FirstButtonTag.BOOK) {
                    if (mControllerCallback != null) {
                        mControllerCallback.onBookClick();
                    }

                } else if (mFirstTag == FirstButtonTag.VIDEO) {
                    if (mControllerCallback != null) {
                        mControllerCallback.onVideoClick();
                    }

                } else {
                    if (mControllerCallback != null) {
                        mControllerCallback.onBackClick();
                    }
                }
            }
        });
        mIbSettle.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onBackLongClick();
                }
                // Returning true consumes the long press, so no click follows it.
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
        IbGoforward = findViewById(R.id.ib_goforward);
        IbGoforward.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onForwardClick();
                }
            }
        });
        mNewTabButton = findViewById(R.id.mNewTabButton);
        mNewTabButton.setCallBack(new MutiFunImageView.ImageCallBack() {
            @Override
            public void onLeft() {
                try {
                    // A left swipe selects the previous tab by posting a SELECTPAGE event with the
                    // index as text; e.g. current index 3 posts "2", and index 0 posts nothing. A
                    // context that is not a BrowserHost throws inside the try, and the exception
                    // is printed.
                    int selectePosition = ((BrowserHost) mContext).getTabManager().getCurrentIndex();
                    if (selectePosition > 0) {
                        EventBus.getDefault().post(new HomeActivityEvent(HomeActivityEvent.Type.SELECTPAGE, selectePosition - 1 + ""));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }

            // Up, right and down gestures are ignored.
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
        mSearchButtom.setOnLongClickListener(new OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mControllerCallback != null) {
                    mControllerCallback.onSearchLongClick();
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
    public void setText(String text) {

        mText = text;
    }

    @Override
    public String getText() {
        // Returns the last value given to setText, or null if it was never called.
        try {
            return mText;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    @Override
    public void setmBackgroundColor(int color) {
        // The root takes the colour as given, so 0 makes it transparent, while the base method
        // swaps 0 for light grey on the navigation bar only.
        mRl_root.setBackgroundColor(color);
        super.setmBackgroundColor(color);
    }

    @Override
    public void changetoLight() {
        // Light theme: white background with dark icons.
        setmBackgroundColor(Color.WHITE);
        iconChangetoBlack();

    }


    @Override
    public void addTab() {

    }

    @Override
    public void selectTab() {

    }

    @Override
    public void tabViewRemove(int position) {

    }

    @Override
    public void iconChangetoBlack() {
        super.iconChangetoBlack();
        // The forward button reuses the back-arrow image resource in both shades.
        IbGoforward.setImageResource(R.mipmap.bar_goback);
    }

    @Override
    public void iconChangetoLight() {
        super.iconChangetoLight();
        IbGoforward.setImageResource(R.mipmap.bar_goback_white);
    }

    @Override
    public void changetoBlack() {
        // Dark theme: the first colour of AppConstants.GRADIENT_COLORS_3 with light icons.
        setmBackgroundColor(AppConstants.GRADIENT_COLORS_3[0]);
        this.iconChangetoLight();
    }
}
