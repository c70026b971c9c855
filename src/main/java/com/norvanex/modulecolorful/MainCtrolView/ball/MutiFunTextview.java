/*
 * Turns touches on a text view into callbacks for a click, a long press, a swipe in one of four
 * directions, and a click or long press on an icon area. The icon area is the left compound
 * drawable plus a 28 dp margin. onTouchEvent keeps per-gesture state from DOWN through MOVE to UP:
 * the DOWN time and point, the largest offset, the last MOVE point and a long-press flag. Icon
 * hits go straight to doFunction and skip the vibration and animation that the body click and long
 * press play. CANCEL only clears the state, and clearAni forwards to a FloatView looked up by id
 * in the root view.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.norvanex.modulebase.file.DisplayUtils;
import com.norvanex.modulebase.views.MimicryLayout;
import com.norvanex.modulecolorful.R;

public class MutiFunTextview extends TextView {

    /**
     * Milliseconds, counted from DOWN, that the finger must stay inside the slop before a MOVE
     * event reports a long press.
     */
    private static final long LONG_CLICK_LIMIT = 300;//长按的时间限制
    /**
     * Last MOVE position in view coordinates; UP subtracts the DOWN point from it to get the swipe
     * vector.
     */
    private float xInScreen;//坐标
    private float yInScreen;
    private float xInView;//落点事件
    private float yInView;

    /**
     * Platform touch slop in pixels that separates a click or long press from a swipe.
     */
    private int mScaleTouchSlop;//长按屏幕误差范围
    private float mUpThreshold = 0.99f;//方向上下触发区域的半径占原圆半径的比例
    private float mDownThreshold = 0.00f;//方向上下触发区域时的半径占原圆半径的比例

    /**
     * No delay and then 100 ms on, played once because repeat index -1 is passed.
     */
    private long[] mPattern = {0L, 100L};//震动模式
    private long mLastDownTime;//用来记录长按时间的变量

    /**
     * Largest single-axis offset from DOWN in the current gesture; UP and CANCEL reset it.
     */
    private float mMaxMoveDistance;//移动的最大距离

    private Vibrator mVibrator;//震动对象
    private Context mContext;//上下文

    private TextCallBack callBackValue;//回调

    /**
     * Set when a long press or icon long press fires; it stops MOVE handling and makes UP skip the
     * click and swipe checks.
     */
    private boolean isdoLong = false;//是否长按

    public MutiFunTextview(Context context, AttributeSet attrs,
                           int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mContext = context;
        mVibrator = (Vibrator) getContext().getSystemService(
                Context.VIBRATOR_SERVICE);
        mScaleTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public MutiFunTextview(Context context) {
        this(context, null);
    }

    public MutiFunTextview(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public enum TextTouchMode {

        ICONLONGCLICK, ICONCLICK, CLICK,LEFT, UP, RIGHT, DOWN, NONE, LONGCLICK
    }

    /**
     * 判断X，Y的方向
     */
    private TextTouchMode judgeWhichDirection(float x, float y) {
        // A tie between the axes goes to the vertical axis. Example: x = -40, y = 10 gives |x| >
        // |y| and x < 0, so LEFT.
        TextTouchMode temp = TextTouchMode.NONE;
        //1.计算出滑动距离
        double count = Math.sqrt(x * x + y * y);//极半径
        int radius = Math.min(getMeasuredWidth(), getMeasuredHeight()) / 2;//半径
        //实心区域也有效
        if (count < radius * mUpThreshold || count > radius * mDownThreshold) {
            //2.上下左右都触发
            if (Math.abs(x) > Math.abs(y)) {//只需判断左右
                if (x > 0.000f) {
                    temp = TextTouchMode.RIGHT;
                } else {
                    temp = TextTouchMode.LEFT;
                }
            } else {
                if (y > 0.000f) {
                    temp = TextTouchMode.DOWN;
                } else {
                    temp = TextTouchMode.UP;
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
                // The offset is updated first, so movement past the slop rules out a long press.
                getMaxMoveDistance(event);
                if (isdoLong) {
                    return true;
                } else {
                    if (isLongTouch()) {
                        isdoLong = true;
                        // The icon test uses the position of the MOVE event that first passes the
                        // 300 ms mark, not the DOWN point.
                        if(isIconClick(event)){
                            doFunction(TextTouchMode.ICONLONGCLICK);
                        }else {
                            doLongPressEffect();
                        }
                        //去除长按时的一些乱乱的滑动效果
                        return true;
                    }
                }
                // Frozen once a long press fires, because those MOVE events return before this
                // point.
                xInScreen = event.getX();
                yInScreen = event.getY();
                break;
            }
            // CANCEL only clears the gesture state and fires no callback.
            case MotionEvent.ACTION_CANCEL: {
                isdoLong = false;
                resetMaxMoveDistance();
                break;
            }
            case MotionEvent.ACTION_UP: {
                //按键回弹
                if (!isdoLong) {
                    if (isClick(event)) {
                        //点击
                        if(isIconClick(event)){
                            doFunction(TextTouchMode.ICONCLICK);
                        }else {
                            doClickEffect();
                        }
                    } else {
                        //划屏
                        doFunction(judgeWhichDirection(xInScreen - xInView, yInScreen - yInView));
                    }
                } else {
                    // Clears the flag after a long press so the next gesture starts fresh, without
                    // a click or swipe.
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

    public boolean isIconClick(MotionEvent event){
        // Any exception gives false, so the touch counts as outside the icon, as for a missing
        // parent. An icon not drawn yet (or hidden) takes no width, leaving the 28 dp area.
        try {
            // Index 0 of getCompoundDrawables is the left drawable, and the width of its bounds in
            // pixels is the icon width.
            int iconWidth = getCompoundDrawables()[0] == null ? 0 : getCompoundDrawables()[0].getBounds().width();

            // The exact class is compared, so a subclass of MimicryLayout takes the else branch
            // and uses the view-local x.
            if(getParent().getClass() == MimicryLayout.class) {
                // The icon area is the left drawable width plus 28 dp. Example: left 0, drawable
                // 48 px, 28 dp at density 3 = 84 px, so an x below 132 in the parent counts.
                if(getLeft()+event.getX()<iconWidth+ DisplayUtils.dp2px(28f)){
                    return true;
                }
            }else if(event.getX()<iconWidth+ DisplayUtils.dp2px(28f)){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;

    }

    public void setCallBack(TextCallBack callBack) {
        callBackValue = callBack;
    }

    /**
     * 触发对应的回调
     */
    public void doFunction(TextTouchMode newMode) {
        // With no listener every gesture, including icon hits, is dropped after any animation or
        // vibration.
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
            // Only this view's listener has these two icon methods.
            case ICONCLICK:
                callBackValue.onIconClick();
                break;
            case ICONLONGCLICK:
                callBackValue.onIconLongClick();
                break;
            case NONE:
                Log.i("phoneTest", "响应NONE操作");
                break;
            default:
                break;
        }
    }

    /**
     * 判断是否长按(手指没动且按下时间超过LONG_CLICK_LIMIT)
     */
    private boolean isLongTouch() {
        long time = System.currentTimeMillis();
        // Example: DOWN at 2000 ms and a MOVE at 2350 ms with a largest offset of 3 px against an
        // 8 px slop gives 350 >= 300 and 3 < 8, so it is a long press.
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
        float temp = Math.max(x, y);
        // The running maximum of the larger axis offset: dx 7, dy 2 gives 7, and moving back
        // toward the start never lowers it.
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
        doFunction(TextTouchMode.CLICK);
    }

    /**
     * 只播放点击动画
     */
    public void justdoClickEffect() {
        // Same animation as doClickEffect without calling doFunction.
        Animation animationClick = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
        startAnimation(animationClick);
    }

    /**
     * 长按功能和动画
     */
    private void doLongPressEffect() {
        // Reached only for long presses outside the icon area.
        mVibrator.vibrate(mPattern, -1);
        Animation animationLongClick = AnimationUtils.loadAnimation(mContext, R.anim.scale_out_bottom);
        startAnimation(animationLongClick);
        //触发长按回调事件
        doFunction(TextTouchMode.LONGCLICK);
    }

    public void clearAni() {
        // Searches the whole hierarchy under the root view for the floatView id; if nothing is
        // found, or the view found is not a FloatView, nothing happens.
        View labelLayout = getRootView().findViewById(R.id.floatView);

        if (labelLayout instanceof FloatView) {
            ((FloatView) labelLayout).clearAni();
        }
    }

    //回调方法
    public interface TextCallBack {
        void onUp();

        void onLeft();

        void onDown();

        void onRight();

        void onClick();

        void onLongClick();

        /**
         * Called for a click whose UP position falls in the icon area.
         */
        void onIconClick();

        /**
         * Called for a long press whose detecting MOVE position falls in the icon area.
         */
        void onIconLongClick();
    }
}
