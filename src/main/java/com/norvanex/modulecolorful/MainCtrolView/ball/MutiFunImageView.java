/*
 * Turns touches on an image button into one of six callbacks: a click, a long press, or a swipe
 * up, down, left or right. onTouchEvent keeps state across one DOWN/MOVE/UP sequence: the DOWN
 * time and point, the largest offset reached so far, the last MOVE point, and a flag that is set
 * once a long press has fired. A long press is only checked while MOVE events arrive. On UP the
 * gesture is a click if it never left the touch slop, and otherwise a swipe whose direction comes
 * from the last MOVE point. Results go to the listener through doFunction, which does nothing
 * until setCallBack has given it one.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;

import com.norvanex.modulecolorful.R;

public class MutiFunImageView extends ImageButton {

    /**
     * Milliseconds, counted from DOWN, that the finger must stay inside the touch slop before a
     * MOVE event can report a long press.
     */
    private static final long LONG_CLICK_LIMIT = 300;//长按的时间限制
    /**
     * Despite the name, this holds the last MOVE position in view coordinates; UP subtracts the
     * DOWN point from it to get the swipe vector.
     */
    private float xInScreen;//坐标
    private float yInScreen;
    /**
     * DOWN position in view coordinates, the origin for both the slop check and the swipe vector.
     */
    private float xInView;//落点事件
    private float yInView;

    /**
     * Platform touch slop in pixels; a gesture whose largest single-axis offset stays below it is
     * a click or long press, never a swipe.
     */
    private int mScaleTouchSlop;//长按屏幕误差范围
    private float mUpThreshold = 0.99f;//方向上下触发区域的半径占原圆半径的比例
    private float mDownThreshold = 0.00f;//方向上下触发区域时的半径占原圆半径的比例

    /**
     * No delay and then 100 ms of vibration, played once because vibrate is called with repeat
     * index -1.
     */
    private long[] mPattern = {0L, 100L};//震动模式
    private long mLastDownTime;//用来记录长按时间的变量

    /**
     * Largest single-axis offset from the DOWN point in this gesture; only UP and CANCEL set it
     * back to zero.
     */
    private float mMaxMoveDistance;//移动的最大距离

    private Vibrator mVibrator;//震动对象
    private Context mContext;//上下文

    private ImageCallBack callBackValue;//回调

    /**
     * Once set, later MOVE events return early and UP skips the click and swipe checks, so one
     * gesture never yields both a long press and a click.
     */
    private boolean isdoLong = false;//是否长按

    public MutiFunImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mVibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
        mScaleTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MutiFunImageView(Context context) {
        this(context, null);
    }

    public MutiFunImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public enum ImageTouchMode {
        ICONLONGCLICK, ICONCLICK, CLICK, LEFT, UP, RIGHT, DOWN, NONE, LONGCLICK
    }

    /**
     * 判断X，Y的方向
     */
    private ImageTouchMode judgeWhichDirection(float x, float y) {
        // The dominant axis wins and a tie goes to the vertical axis; y grows downward in view
        // coordinates. Example: x = 30, y = -50 gives |x| < |y| and y < 0, so UP. With
        // mDownThreshold at 0 the radius test passes for any nonzero offset.
        ImageTouchMode temp = ImageTouchMode.NONE;
        //1.计算出滑动距离
        double count = Math.sqrt(x * x + y * y);//极半径
        int radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;//半径
        //实心区域也有效
        if (count < radius * mUpThreshold || count > radius * mDownThreshold) {
            //2.上下左右都触发
            if (Math.abs(x) > Math.abs(y)) {//只需判断左右
                if (x > 0.000f) {
                    temp = ImageTouchMode.RIGHT;
                } else {
                    temp = ImageTouchMode.LEFT;
                }
            } else {
                if (y > 0.000f) {
                    temp = ImageTouchMode.DOWN;
                } else {
                    temp = ImageTouchMode.UP;
                }
            }
        }
        return temp;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                //记录初始按下时间来判断是否是长按
                mLastDownTime = System.currentTimeMillis();
                xInView = event.getX();
                yInView = event.getY();
                break;
            }
            case MotionEvent.ACTION_MOVE: {
                // The offset is updated before the long-press test, so a finger that has already
                // drifted past the slop can no longer start a long press.
                getMaxMoveDistance(event);
                if (isdoLong) {
                    return true;
                } else {
                    if (isLongTouch()) {
                        isdoLong = true;
                        doLongPressEffect();
                        //去除长按时的一些乱乱的滑动效果
                        return true;
                    }
                }
                // Only stored while no long press is active, so after a long press these points
                // stop following the finger.
                xInScreen = event.getX();
                yInScreen = event.getY();
                break;
            }
            // CANCEL resets state like UP, but fires no click or swipe callback.
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                //按键回弹
                if (!isdoLong && event.getAction() == MotionEvent.ACTION_UP) {
                    // Only MOVE events update the offset, so movement between the last MOVE and
                    // the UP position does not affect the click or swipe choice.
                    if (isClick(event)) {
                        //点击
                        doClickEffect();
                    } else {
                        //划屏
                        doFunction(judgeWhichDirection(xInScreen - xInView, yInScreen - yInView));
                    }
                } else {
                    // The long press already sent its callback, or the sequence was cancelled.
                    // Clearing the flag readies the next gesture without a click or swipe.
                    isdoLong = false;
                }
                //一点弹起，恢复初始状态
                resetMaxMoveDistance();
                break;
            }
            default:
                break;
        }
        //返回true,能捕获事件序列，不能返回false
        return true;
    }


    public void setCallBack(ImageCallBack callBack) {
        callBackValue = callBack;
    }

    /**
     * 触发对应的回调
     */
    public void doFunction(ImageTouchMode newMode) {
        // With no listener every gesture is dropped, though a long press still vibrates and
        // animates first.
        if (callBackValue == null)
            return;
        switch (newMode) {
            case UP:
                callBackValue.onUp();
                break;
            case LEFT:
                callBackValue.onLeft();
                break;
            case DOWN:
                callBackValue.onDown();
                break;
            case RIGHT:
                callBackValue.onRight();
                break;
            case CLICK:
                callBackValue.onClick();
                break;
            case LONGCLICK:
                callBackValue.onLongClick();
                break;
            case NONE:
                Log.i("phoneTest", "响应NONE操作");
                break;
            // ICONCLICK and ICONLONGCLICK land here, since this listener has no methods for them.
            default:
                break;
        }
    }

    /**
     * 判断是否长按(手指没动且按下时间超过LONG_CLICK_LIMIT)
     */
    private boolean isLongTouch() {
        long time = System.currentTimeMillis();
        // Example: DOWN at 1000 ms and a MOVE at 1320 ms with a largest offset of 5 px against a
        // slop of 8 px gives 320 >= 300 and 5 < 8, so it is a long press.
        long lastTime = time - mLastDownTime;
        return mMaxMoveDistance < mScaleTouchSlop && lastTime >= LONG_CLICK_LIMIT;
    }

    /**
     * 判断是否是点击事件
     */
    private boolean isClick(MotionEvent event) {
        return mMaxMoveDistance < mScaleTouchSlop;
    }

    /**
     * 获取最大的移动距离，可以定位是滑动还是移动
     *
     * @param event touch事件
     */
    private void getMaxMoveDistance(MotionEvent event) {
        float x = Math.abs(event.getX() - xInView);
        float y = Math.abs(event.getY() - yInView);
        // The larger axis offset is used, not the straight-line distance: dx 5, dy 12 gives 12.
        // Keeping the running maximum means that returning to the start point does not undo
        // earlier movement.
        float temp = Math.max(x, y);
        mMaxMoveDistance = Math.max(mMaxMoveDistance, temp);
    }

    /**
     * 初始化位移变量
     */
    private void resetMaxMoveDistance() {
        mMaxMoveDistance = 0;
    }

    /**
     * 点击功能和动画
     */
    public void doClickEffect() {
        Animation animationClick = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
        startAnimation(animationClick);
        //触发点击回调事件
        doFunction(ImageTouchMode.CLICK);
    }

    /**
     * 只播放点击动画
     */
    public void justdoClickEffect() {
        // Plays the same animation as doClickEffect but never calls doFunction.
        Animation animationClick = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
        startAnimation(animationClick);
    }

    /**
     * 长按功能和动画
     */
    private void doLongPressEffect() {
        // Vibration and animation happen even when no callback is set; the LONGCLICK callback runs
        // last.
        mVibrator.vibrate(mPattern, -1);
        Animation animationLongClick = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
        startAnimation(animationLongClick);
        //触发长按回调事件
        doFunction(ImageTouchMode.LONGCLICK);
    }

    //回调方法
    public interface ImageCallBack {
        void onUp();

        void onLeft();

        void onDown();

        void onRight();

        void onClick();

        void onLongClick();
    }
}
