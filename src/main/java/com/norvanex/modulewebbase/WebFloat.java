/*
 * A floating web panel placed in a window through WindowManager, which the user can drag, resize,
 * collapse to a small icon and switch between two window-flag modes that, per the toasts, decide
 * whether the keyboard works inside or outside the window. Touch listeners on child views change
 * mWindowParams1 and push it with updateViewLayout, except that dragging is handed to the
 * ControllerCallback's onMove, which also receives onHide from the close button. The size chosen
 * with the resize handle is saved in SharedPrefs and read back when the collapsed icon is tapped.
 * Edge gestures on the GestureLayout drive back, forward and loading on the WebContainer that is
 * its first child.
 */
package com.norvanex.modulewebbase;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.cardview.widget.CardView;

import com.example.moduledatabase.prefs.SharedPrefs;
import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.file.StatusBarUtils;
import com.norvanex.modulebase.file.ToastUtils;
import com.norvanex.modulebase.views.GestureLayout;
import com.norvanex.modulenetrequest.ApiUrls;
import com.norvanex.modulewebbase.webcontainer.WebContainer;

public class WebFloat extends RelativeLayout implements View.OnClickListener {
    /**
     * The collapsed icon, visible only while the panel is shrunk; it shares the drag listener with
     * iv_tab.
     */
    private CardView mIv_full;
    /**
     * Set only by the four-argument constructor; every flag, size and collapse action writes
     * mWindowParams1 and applies it through mWindowManager1, so those paths need an instance built
     * that way.
     */
    private WindowManager mWindowManager1;
    private WindowManager.LayoutParams mWindowParams1;
    /**
     * Keyboard mode: 0 pairs with flags 262152 and the float_keybord icon, 1 with flags 262176 and
     * the input_in icon; every switch updates all three together.
     */
    private int mdefaultmode = 0;
    /**
     * Current and touch-down pointer positions in screen pixels, with the status bar height taken
     * off y; equal pairs mean no drag is under way.
     */
    private float xInScreen;
    private float yInScreen;
    private float xDownInScreen;
    private float yDownInScreen;
    private float xInView;
    private float yInView;
    private ControllerCallback mControllerCallback2;
    /**
     * Cached status bar height in pixels; 0 means it has not been read yet.
     */
    private int statusBarHeight;
    private ImageView mBtn_input;
    private GestureLayout mGestureLayout;
    private View ll_web;

    /**
     * Screen size in pixels, used to bound the resize handle.
     */
    private DisplayMetrics displayMetrics;

    public WebFloat(Context context) {
        super(context);
        initView(context);
    }

    public WebFloat(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public WebFloat(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    public WebFloat(Context context, WindowManager.LayoutParams w, WindowManager m) {
        super(context);
        mWindowParams1 = w;
        mWindowManager1 = m;
        initView(context);
    }

    private void initView(Context context) {
        displayMetrics = getResources().getDisplayMetrics();

        LayoutInflater.from(context).inflate(R.layout.floo_new, this);
        ImageView ivClose = findViewById(R.id.btn_hide);
        mIv_full = findViewById(R.id.iv_full);
        ll_web = findViewById(R.id.ll_web);
        ivClose.setOnClickListener(this);
        mBtn_input = findViewById(R.id.btn_input);
        mBtn_input.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mdefaultmode == 0) {
                    // Entering mode 1; the toast tells the user the keyboard now works inside the
                    // window.
                    mWindowParams1.flags = 262176;
                    mdefaultmode = 1;
                    mBtn_input.setImageResource(R.drawable.input_in);
                    mWindowManager1.updateViewLayout(WebFloat.this, mWindowParams1);
                    ToastUtils.showShortMessage("窗口内键盘可使用");
                } else {
                    // Back to mode 0; the toast tells the user the keyboard now works outside the
                    // window.
                    mWindowParams1.flags = 262152;
                    mdefaultmode = 0;
                    mBtn_input.setImageResource(R.drawable.float_keybord);
                    mWindowManager1.updateViewLayout(WebFloat.this, mWindowParams1);
                    ToastUtils.showShortMessage("窗口外部键盘可使用");
                }


            }
        });

        ImageView tv_width = findViewById(R.id.imageView1);
        tv_width.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Raw coordinates are screen-based, unlike the getX and getY values held in StartX
                // and StartY.
                int NowX = (int) event.getRawX();
                int NowY = (int) event.getRawY();
                // screen position of the handle, keeping the offset where it was grabbed
                int movedX = (int) (NowX - StartX);
                int movedY = (int) (NowY - StartY);
                // movedX and movedY are computed before the switch, so on ACTION_DOWN they use the
                // previous StartX and StartY and are simply discarded.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // The grab point inside the handle is kept, e.g. grabbing 20px from its
                        // left edge and moving to raw x 720 gives movedX 700.
                        StartX = (int) event.getX();
                        StartY = (int) event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        updateViewWH(movedX, movedY);
                        break;
                    case MotionEvent.ACTION_UP:
                        // Resetting to 0 means a later stray move without a down would use the raw
                        // pointer position itself.
                        StartY = StartX = 0;
                        break;
                }
                return true;
            }
        });

        ImageView tv_move = findViewById(R.id.iv_home);
        tv_move.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads the positions recorded by the iv_tab/iv_full touch listener. It loads only
                // while no drag of that gesture is in progress. The first child of the
                // gesture layout must be a WebContainer.
                if (xDownInScreen == xInScreen &&
                        yDownInScreen == yInScreen) {
                    WebContainer webViewContainer = (WebContainer) mGestureLayout.getChildAt(0);
                    webViewContainer.loadUrl(ApiUrls.solightUrl());
                }
            }
        });


        ImageView btn_small = findViewById(R.id.btn_small);
        btn_small.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Collapsing turns the window into a 50dp square filled by the icon; the expanded
                // size is not recorded here, so tapping the icon restores whatever size the resize
                // handle last saved.
                mWindowParams1.width = DisplayUtils.dpToPx(50.0F);
                mWindowParams1.height = DisplayUtils.dpToPx(50.0F);
                mWindowManager1.updateViewLayout(WebFloat.this, mWindowParams1);
                mIv_full.setVisibility(VISIBLE);
                ll_web.setVisibility(GONE);
            }
        });


        View v_click = findViewById(R.id.v_click);
        v_click.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                // This path only enters mode 1, without a toast; leaving it is done by btn_input
                // or an outside touch.
                if (mdefaultmode == 0) {
                    mWindowParams1.flags = 262176;
                    mdefaultmode = 1;
                    mBtn_input.setImageResource(R.drawable.input_in);
                    mWindowManager1.updateViewLayout(WebFloat.this, mWindowParams1);
                }
                // Returning false leaves the event unconsumed, so the view's own touch handling
                // still runs.
                return false;
            }
        });

        ImageView iv_tab = findViewById(R.id.iv_tab);
        View.OnTouchListener onTouchListener = new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        xInView = event.getX();
                        yInView = event.getY();
                        xDownInScreen = event.getRawX();
                        // The status bar height is taken off so y is measured from below the bar;
                        // down and current values start equal.
                        yDownInScreen = event.getRawY() - getStatusBarHeight();
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        xInScreen = event.getRawX();
                        yInScreen = event.getRawY() - getStatusBarHeight();
                        // The value passed is the raw pointer minus the touched view's width and
                        // height; moving the window is left to the callback's onMove.
                        updateViewPosition(event.getRawX() - v.getWidth(), event.getRawY() - v.getHeight());
                        break;
                    case MotionEvent.ACTION_UP:
                        // A release within 30px of the press on both axes counts as a tap, e.g.
                        // down at (500,800) and up at (520,790) is a tap, while up at (540,800) is
                        // a drag.
                        if (Math.abs(event.getRawX() - xDownInScreen) < 30 && Math.abs(event.getRawY() - getStatusBarHeight() - yDownInScreen) < 30
                        ) {
                            // Only the collapsed icon expands on a tap, and a tap on iv_tab
                            // changes nothing; the saved sizes fall back to the current 50dp
                            // values if none were stored yet.
                            if (v.getId() == R.id.iv_full) {
                                mWindowParams1.width = SharedPrefs.getInt("wmparams_widthv2", mWindowParams1.width);
                                mWindowParams1.height = SharedPrefs.getInt("wmparams_heightv2", mWindowParams1.height);
                                mWindowManager1.updateViewLayout(WebFloat.this, mWindowParams1);
                                mIv_full.setVisibility(GONE);
                                ll_web.setVisibility(VISIBLE);
                            }
                        }
                        // The gesture is over, so the home button may load again.
                        xInScreen = xDownInScreen;
                        yInScreen = yDownInScreen;
                        break;
                }
                return true;
            }
        };
        // One listener serves both views, and v.getId() tells them apart on release.
        mIv_full.setOnTouchListener(onTouchListener);
        iv_tab.setOnTouchListener(onTouchListener);


        mGestureLayout = findViewById(R.id.gesture_layout);
        mGestureLayout.setGestureListener(new GestureLayout.GestureListener() {

            @Override
            public void onDirectionChanged(int i) {

            }

            @Override
            public boolean isEdgeEnabled(int i, ImageView imageView) {
                // Edge codes 1, 2 and 8 are enabled; every other code is refused.
                if (i == 1) {
                    return true;
                } else if (i == 2) {
                    return true;
                } else if (i == 8) {
                    return true;
                }
                return false;
            }

            @Override
            public void onEdgeTriggered(int i, ImageView imageView) {
                // The instanceof check makes edge gestures do nothing when the first child is not
                // a WebContainer.
                if (mGestureLayout.getChildAt(0) instanceof WebContainer) {
                    WebContainer webContainer = (WebContainer) mGestureLayout.getChildAt(0);
                    if (i == 1) {

                        // Back and forward are guarded, so an edge gesture at either end of the
                        // history does nothing.
                        if (webContainer.canGoBack()) {

                            webContainer.goBack();
                        }


                    } else if (i == 2) {


                        if (webContainer.canGoForward()) {

                            webContainer.goForward();
                        }


                    } else if (i == 8) {
                        // Code 8 loads the same URL as the home button, but without that button's
                        // drag check.
                        webContainer.loadUrl(ApiUrls.solightUrl());
                    }
                }
            }

            @Override
            public void onEdgeCancelled(int i, ImageView imageView) {

            }
        });


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every action is logged under the tag outside, with the named actions logged a second
        // time.
        Log.i("outside", "" + event.getAction());
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                Log.i("outside", "ACTION_DOWN");
                break;
            case MotionEvent.ACTION_MOVE:
                Log.i("outside", "ACTION_MOVE");
                break;
            case MotionEvent.ACTION_UP:
                Log.i("outside", "ACTION_UP");
                break;
            case MotionEvent.ACTION_OUTSIDE:
                Log.i("outside", "outside");
                // An outside touch returns the panel to mode 0 and the float_keybord icon, without
                // a toast; in mode 0 it changes nothing.
                if (mdefaultmode != 0) {
                    mWindowParams1.flags = 262152;
                    mdefaultmode = 0;
                    mBtn_input.setImageResource(R.drawable.float_keybord);
                    mWindowManager1.updateViewLayout(WebFloat.this, mWindowParams1);
                }
                break;
        }
        // The event still reaches RelativeLayout's handling after any mode change.
        return super.onTouchEvent(event);
    }

    /**
     * Pointer offset within the resize handle from ACTION_DOWN, reset to 0 on ACTION_UP.
     */
    private double StartX, StartY;

    /**
     * Sets the panel size from the handle's screen position minus the window origin. Width is
     * moveX - x with a 200px floor, but the old width stays once that reaches the screen width.
     * Height is moveY - y - 25, floored at 200 and set to half the screen height once it exceeds
     * screen height minus 200. E.g. on a 1080x2340 screen with origin (100,300) and handle at
     * (700,1000): width 600, height 675; at handle y 2500, 2175 exceeds 2140, so height becomes
     * 1170.
     */
    private void updateViewWH(int moveX, int moveY) {

        int cw = mWindowParams1.width;
        int ch = mWindowParams1.height;

        if (moveX - mWindowParams1.x < displayMetrics.widthPixels) {
            int w = moveX - mWindowParams1.x;
            if (w < 200) {
                w = 200;
            }
            cw = w;
        }
        if (moveY - mWindowParams1.y - 25 > displayMetrics.heightPixels - 200) {
            ch = displayMetrics.heightPixels / 2;
        } else if (moveY - mWindowParams1.y - 25 < 200) {
            ch = 200;
        } else {
            ch = moveY - mWindowParams1.y - 25;
        }
        mWindowParams1.width = cw;
        mWindowParams1.height = ch;
        // Each resize step stores both sizes, which the collapsed icon's tap reads back.
        SharedPrefs.putInt("wmparams_widthv2", mWindowParams1.width);
        SharedPrefs.putInt("wmparams_heightv2", mWindowParams1.height);
        mWindowManager1.updateViewLayout(this, mWindowParams1);
    }


    public SurfaceView getFloatVideoView() {
        return null;
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_hide) {
            // setCallback must have run before the close button is tapped; updateViewPosition, by
            // contrast, skips a missing callback.
            mControllerCallback2.onHide();
        }
    }

    private int getStatusBarHeight() {
        // A failed lookup leaves the cache at 0, so the next call tries again, and until then y
        // values include the status bar.
        if (statusBarHeight == 0) {
            try {
                statusBarHeight = StatusBarUtils.getStatusBarHeight(getContext());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return statusBarHeight;
    }

    public void setCallback(ControllerCallback callback) {
        mControllerCallback2 = callback;
    }

    /**
     * Drag positions go only to the callback, so with none set dragging has no effect.
     */
    private void updateViewPosition(float rx, float ry) {
        if (mControllerCallback2 != null) {
            mControllerCallback2.onMove((int) rx, (int) ry);
        }
    }


    /**
     * onHide comes from the close button, and onMove from each drag step with the proposed window
     * position in whole pixels.
     */
    public interface ControllerCallback {
        void onHide();

        void onMove(int x, int y);
    }
}
