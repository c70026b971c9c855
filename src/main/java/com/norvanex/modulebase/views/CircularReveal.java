/*
 * Runs circular reveal animations in two forms. CircularRevealAnimator grows or shrinks an
 * existing view around a center point and then settles its final visibility. CircularRevealBuilder
 * floods the window with a full-screen image that expands from a trigger view. Static settings
 * from configure() supply the default durations and image resource. The builder hands its running
 * animation to RevealEndListener, which calls the caller's listener and later schedules
 * RevealRemoveTask to shrink and remove the overlay. Below Lollipop both forms skip the animation
 * and go straight to their end step.
 */
package com.norvanex.modulebase.views;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.view.ViewGroup;
import android.widget.ImageView;

public class CircularReveal {
    /**
     * 最完美的时长数值，单位毫秒
     */
    private static Long perfectDurationMs;

    /**
     * 整个Activity扩散所用的时长，单位毫秒
     */
    private static Long fullActivityDurationMs;

    /**
     * 当颜色参数不传时的默认颜色
     */
    private static Integer defaultColorRes;

    public static final int DEFAULT_COLOR = 0;

    /**
     * 默认最完美的时长数值，单位毫秒
     */
    public static final long DEFAULT_DURATION = 618L;

    /**
     * 获取最完美的时长数值
     *
     * @return 返回最完美的时长数值，单位毫秒
     */
    private static long getPerfectDuration() {
        // The boxed fields stay null until configure() is called, so each getter falls back to its
        // default: 618 ms for both durations and the platform white color resource for the image.
        if (perfectDurationMs != null) {
            return perfectDurationMs;
        }

        return DEFAULT_DURATION;
    }

    /**
     * 获取整个Activity扩散所用的时长
     *
     * @return 返回整个Activity扩散所用的时长，单位毫秒
     */
    private static long getFullActivityDuration() {
        if (fullActivityDurationMs != null) {
            return fullActivityDurationMs;
        }

        return DEFAULT_DURATION;
    }

    /**
     * 获取默认扩散颜色
     *
     * @return 返回默认扩散颜色
     */
    private static int getDefaultColor() {
        if (defaultColorRes != null) {
            return defaultColorRes;
        }

        return android.R.color.white;
    }

    /**
     * 扩散显示一个View(如果原本是Gone的)
     * 注意：如果button和动画View不相交，可以传入button
     *
     * @param animView
     *            扩散显示的View(如果原本是Gone的)
     * @return 返回CircularRevealAnimator对象
     */
    public static CircularRevealAnimator showCircular(View animView) {
        return new CircularRevealAnimator(animView, true);
    }

    /**
     * 扩散隐藏一个View(如果原本是Visible的)
     *
     * @param animView
     *            扩散隐藏的View(如果原本是Visible的)
     * @return 返回CircularRevealAnimator对象
     */
    public static CircularRevealAnimator hideCircular(View animView) {
        return new CircularRevealAnimator(animView, false);
    }

    /**
     * 扩散启动一个Activity
     *
     * @param activity
     *            当前Activity
     * @param triggerView
     *            触发动画的View（该View到Activity边界的最大距离做为图片扩散的结束半径）
     * @return 返回CircularRevealBuilder对象
     */
    public static CircularRevealBuilder createBuilder(Activity activity, View triggerView) {
        return new CircularRevealBuilder(activity, triggerView);
    }

    /**
     * 配置CircularReveal参数
     *
     * @param perfectDuration
     *            最完美的时长数值，单位毫秒
     * @param fullActivityDuration
     *            整个Activity扩散所用的时长，单位毫秒
     * @param colorRes
     *            当扩散颜色参数不传时的默认颜色
     */
    public static void configure(long perfectDuration, long fullActivityDuration, int colorRes) {
        // New values reach only objects that read them afterwards. An animator reads the perfect
        // duration in its constructor. A builder reads the default image in its constructor and
        // the full-window duration inside go().
        perfectDurationMs = perfectDuration;
        fullActivityDurationMs = fullActivityDuration;
        defaultColorRes = colorRes;
    }

    /**
     * 扩散结束事件监听器
     */
    public interface OnRevealEndListener {
        /**
         * 当扩散结束时会回调该方法
         */
        void onRevealEnd();
    }

    /**
     * CircularReveal API 是Android 5.0（Lollipop）及以上版本才有的，所以为了保证代码之间的兼容性可直接使用本方法
     */
    @SuppressLint("NewApi")
    public static class CircularRevealAnimator {
        private View animView;
        private View triggerView;
        private Float startRadius;
        private Float endRadius;
        private long durationMs;
        private boolean isShow;
        private OnRevealEndListener endListener;

        /**
         * 创建一个CircularRevealAnimator对象
         *
         * @param animView
         *            执行动画的View
         * @param isShow
         *            true表示扩散显示，false表示扩散隐藏
         */
        public CircularRevealAnimator(View animView, boolean isShow) {
            // One radius is fixed at 0 by mode: a show starts from a point and a hide ends at one.
            // The other radius stays null until go() fills it from the computed size, unless a
            // setter assigned it first.
            this.durationMs = getPerfectDuration();
            this.animView = animView;
            this.isShow = isShow;
            if (isShow) {
                this.startRadius = 0f;
            } else {
                this.endRadius = 0f;
            }
        }

        /**
         * 设置触发动画的View（该View到Activity边界的最大距离做为图片扩散的结束半径）
         *
         * @param triggerView
         *            触发动画的View
         * @return 返回当前CircularRevealAnimator对象
         */
        public CircularRevealAnimator setTriggerView(View triggerView) {
            this.triggerView = triggerView;
            return this;
        }

        /**
         * 设置动画图片扩散的开始半径
         *
         * @param startRadius
         *            开始半径
         * @return 返回当前CircularRevealAnimator对象
         */
        public CircularRevealAnimator setStartRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        /**
         * 设置动画图片扩散的结束半径
         *
         * @param endRadius
         *            结束半径
         * @return 返回当前CircularRevealAnimator对象
         */
        public CircularRevealAnimator setEndRadius(float endRadius) {
            this.endRadius = endRadius;
            return this;
        }

        /**
         * 设置动画时长
         *
         * @param durationMills
         *            动画时长，单位毫秒
         * @return 返回当前CircularRevealAnimator对象
         */
        public CircularRevealAnimator setDurationMs(long durationMills) {
            this.durationMs = durationMills;
            return this;
        }

        /**
         * 设置动画结束事件监听，表示Gone或者Visible动画已经结束，需要及时设置真正的Gone或者Visible
         * 不建议使用，请使用{@link #go(OnRevealEndListener)}
         */
        @Deprecated
        public CircularRevealAnimator setEndListener(OnRevealEndListener onAnimationEndListener) {
            this.endListener = onAnimationEndListener;
            return this;
        }

        /**
         * 执行动画
         */
        public void start() {
            go(null);
        }

        /**
         * 执行动画
         */
        public void go(OnRevealEndListener onAnimationEndListener) {
            // Assigning here replaces any listener given earlier to setEndListener, even when the
            // new value is null, as it is from start().
            this.endListener = onAnimationEndListener;
            // Below Lollipop the reveal API is absent, so the view just takes its final visibility
            // and the listener runs.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                onFinish();
                return;
            }

            int cx;
            int cy;
            int radius;
            // With a trigger view, the center is the trigger's midpoint, clamped into the animated
            // view's bounds and made relative to that view's top-left corner; the radius reaches
            // the farthest corner. Example: a view at window (0,100) sized 400x300 and a trigger
            // center of (350,50) give cx 350 and cy 100 after clamping, then cx 350 and cy 0 after
            // shifting. So maxW is 350, maxH is 300, and the radius is (int) sqrt(212500) + 1 =
            // 461.
            if (triggerView != null) {
                // 获取触发View中心和动画View在窗口中的位置
                int[] tvLocation = new int[2];
                triggerView.getLocationInWindow(tvLocation);
                int tvCX = tvLocation[0] + triggerView.getWidth() / 2;
                int tvCY = tvLocation[1] + triggerView.getHeight() / 2;

                int[] avLocation = new int[2];
                animView.getLocationInWindow(avLocation);
                int avLX = avLocation[0];
                int avTY = avLocation[1];

                // 获取cx,cy的绝对的相对位置（动画View左上角为0,0点）
                cx = Math.max(avLX, tvCX);
                cx = Math.min(cx, avLX + animView.getWidth());
                cy = Math.max(avTY, tvCY);
                cy = Math.min(cy, avTY + animView.getHeight());
                int avW = animView.getWidth();
                int avH = animView.getHeight();
                cx = cx - avLX;
                cy = cy - avTY;
                int maxW = Math.max(cx, avW - cx);
                int maxH = Math.max(cy, avH - cy);
                // The +1 makes up for the truncation by the int cast, so the circle still reaches
                // the farthest corner.
                radius = (int) Math.sqrt(maxW * maxW + maxH * maxH) + 1;
            } else {
                // Without a trigger view, the center is the middle of the view in its own coordinates,
                // and the radius is the full diagonal plus 1.
                cx = animView.getWidth() / 2;
                cy = animView.getHeight() / 2;

                // 获取动画View的对角线长度作为半径
                int w = animView.getWidth();
                int h = animView.getHeight();
                radius = (int) Math.sqrt(w * w + h * h) + 1;
            }
            // Only a radius that is still null is filled, so values from setStartRadius or
            // setEndRadius win over the computed one.
            if (isShow && endRadius == null) {
                endRadius = radius + 0f;
            } else if (!isShow && startRadius == null) {
                startRadius = radius + 0f;
            }

            try {
                // 兼容5.0以上的扩散动画显示
                Animator anim = ViewAnimationUtils.createCircularReveal(animView, cx, cy, startRadius, endRadius);
                // The view is made visible as the animation starts; otherwise a view that begins
                // hidden would not draw the growing circle.
                animView.setVisibility(View.VISIBLE);
                anim.setDuration(durationMs);
                anim.addListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        super.onAnimationEnd(animation);
                        onFinish();
                    }
                });

                anim.start();

            } catch (Exception e) {
                // Any failure while creating or starting the animation still ends in onFinish, so
                // the final visibility and the listener still apply.
                e.printStackTrace();

                // 显示失败的话直接设置真实隐藏或显示
                onFinish();
            }
        }

        /**
         * Sets the final visibility, VISIBLE for a show and INVISIBLE for a hide, which keeps the
         * view's layout space, then calls the listener if one is set.
         */
        private void onFinish() {
            if (isShow) {
                animView.setVisibility(View.VISIBLE);
            } else {
                animView.setVisibility(View.INVISIBLE);
            }

            if (endListener != null) {
                endListener.onRevealEnd();
            }
        }
    }

    /**
     * 图片扩散Activity构建者
     */
    @SuppressLint("NewApi")
    public static class CircularRevealBuilder {
        Activity activity;
        View triggerView;
        /**
         * These package-visible fields are read by RevealEndListener and RevealRemoveTask after
         * the reveal ends; startRadius is also the radius the overlay shrinks back to.
         */
        float startRadius = 0;
        private int colorOrImageRes;
        private OnRevealEndListener endListener;
        int enterAnim;
        int exitAnim;
        /**
         * Null means go() derives the duration from the reveal size. Once derived, the value is
         * stored and reused by later go() calls on the same builder.
         */
        private Long durationMs;

        /**
         * 创建CircularRevealBuilder
         *
         * @param activity
         *            当前Activity
         * @param triggerView
         *            触发动画的View（该View到Activity边界的最大距离做为图片扩散的结束半径）
         */
        public CircularRevealBuilder(Activity activity, View triggerView) {
            // Defaults are the configured image resource (or white) and the platform fade
            // animations for the Activity switch.
            this.colorOrImageRes = CircularReveal.getDefaultColor();
            this.enterAnim = android.R.anim.fade_in;
            this.exitAnim = android.R.anim.fade_out;
            this.activity = activity;
            this.triggerView = triggerView;
        }

        /**
         * 设置动画图片扩散的开始半径
         *
         * @param startRadius
         *            开始半径
         * @return 返回当前CircularRevealBuilder对象
         */
        public CircularRevealBuilder setStartRadius(float startRadius) {
            this.startRadius = startRadius;
            return this;
        }

        /**
         * 设置动画图片扩散的颜色资源ID或者图片资源ID
         *
         * @param colorOrImageRes
         *            颜色资源ID或者图片资源ID
         * @return 返回当前CircularRevealBuilder对象
         */
        public CircularRevealBuilder setColorOrImageRes(int colorOrImageRes) {
            this.colorOrImageRes = colorOrImageRes;
            return this;
        }

        /**
         * 设置Activity切换时的动画
         *
         * @param enterAnim
         *            新Activity进入时的动画
         * @param exitAnim
         *            当前Activity退出时的动画
         * @return 返回当前CircularRevealBuilder对象
         */
        public CircularRevealBuilder setAnimations(int enterAnim, int exitAnim) {
            this.enterAnim = enterAnim;
            this.exitAnim = exitAnim;
            return this;
        }

        /**
         * 设置动画时长
         *
         * @param durationMills
         *            动画持续时长，单位毫秒
         * @return 返回当前CircularRevealBuilder对象
         */
        public CircularRevealBuilder setDurationMs(long durationMills) {
            this.durationMs = durationMills;
            return this;
        }

        /**
         * 开始扩散显示（需要再次启动Activity）
         *
         * @param onAnimationEndListener
         *            扩散结束事件监听器
         */
        public void go(OnRevealEndListener onAnimationEndListener) {
            this.endListener = onAnimationEndListener;
            // Below Lollipop the caller's end listener is called at once, with no overlay and no
            // transition override.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                onFallback();
                return;
            }

            // 触发View的位置
            int cx;
            int cy;

            int[] location = new int[2];
            // Center of the trigger view in window coordinates; it becomes the reveal center on
            // the full-window overlay.
            triggerView.getLocationInWindow(location);
            cx = location[0] + triggerView.getWidth() / 2;
            cy = location[1] + triggerView.getHeight() / 2;

            // The overlay ImageView shows the color or image resource, cropped to fill it, and is
            // shrunk and removed later through RevealRemoveTask.
            ImageView view = new ImageView(activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setImageResource(colorOrImageRes);

            // 把图片控件全屏添加在窗口的布局上
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            int w = decorView.getWidth();
            int h = decorView.getHeight();
            // The overlay is sized from the decor view's current width and height, so the window
            // must already be laid out; before layout both values are 0.
            decorView.addView(view, w, h);

            // 获取最大的半径
            int maxW = Math.max(cx, w - cx);
            int maxH = Math.max(cy, h - cy);
            final int finalRadius = (int) Math.sqrt(maxW * maxW + maxH * maxH) + 1;

            try {
                // 兼容5.0以上的扩散动画显示
                Animator anim = ViewAnimationUtils.createCircularReveal(view, cx, cy, startRadius, finalRadius);

                // 整个Activity扩散所用的时长（把半径转换到按照相对于全屏的比例时长来计算）
                int maxRadius = (int) Math.sqrt(w * w + h * h) + 1;

                // Example: a 1080x1920 window and a trigger centered at (540,960) give finalRadius
                // 1102 and maxRadius 2203. radiusPercent is about 0.5 and its square root about
                // 0.707, so with the default 618 ms the duration becomes 437 ms. The square root
                // makes small reveals take relatively longer than a linear share would.
                if (this.durationMs == null) {
                    double radiusPercent = finalRadius * 1.0 / maxRadius;
                    this.durationMs = (long) (CircularReveal.getFullActivityDuration() * Math.sqrt(radiusPercent));
                }

                // The reveal plays for 90% of the duration (393 ms in the example). The full value
                // is passed on and later used for the shrink animation.
                anim.setDuration((long) (durationMs * 0.9));
                // RevealEndListener keeps the overlay, center, radius and duration so that the
                // later shrink can replay the circle in reverse.
                anim.addListener(new RevealEndListener(this, view, cx, cy, finalRadius, durationMs, decorView));
                anim.start();

            } catch (Exception e) {
                // A failed reveal still reaches the caller's end listener, so the next step runs
                // without the animation.
                e.printStackTrace();

                // 显示失败的话直接回调结束监听
                onFallback();
            }
        }

        /**
         * Despite its name, this is also the normal end path, called by RevealEndListener. The
         * listener is called without a null check, so go() needs a non-null listener.
         */
        final void onFallback() {
            endListener.onRevealEnd();
        }
    }
}
