/*
 * Draws two balls that are built once the view has a size, and drives both with one horizontal
 * offset. A drag to the right sets the offset relative to the press point, and a release animates
 * it back to zero. Every offset change goes through setOffset, which passes it to both balls and
 * redraws. Before the balls exist, offset changes and drawing do nothing.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The floating control ball: a pulsing outer ball and a smaller ball that follows a drag to the
 * right and springs back when the finger lifts.
 */
public class FloatView extends View {
    private BaseBallView outerBall;
    private BaseBallView innerBall;
    private ValueAnimator backAnimator;
    private float downX;

    public FloatView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        int radius = Math.min(w, h) / 2;
        // The balls need a radius of at least one pixel.
        if (radius < 3) {
            return;
        }
        // Both balls are rebuilt on every size change from the current centre and radius, so any
        // offset in progress is dropped.
        outerBall = new PulseBallView(w / 2, h / 2, radius, 0.8f);
        outerBall.setGradient(new int[]{0x33000000, 0x11000000}, new float[]{0.5f, 1f});
        innerBall = new MoveBallView(w / 2, h / 2, radius, 0.4f);
        innerBall.setGradient(new int[]{0xff5f6368, 0xff3c4043}, new float[]{0.5f, 1f});
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (outerBall != null) {
            // The outer ball is drawn first, so the inner ball is painted over it.
            outerBall.draw(canvas);
            innerBall.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A new press stops a running spring-back, so the ball does not jump under the
                // finger.
                clearAni();
                downX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                // Only rightward movement counts: from a press at x 40, a move to 100 gives 60 and
                // a move to 20 gives 0.
                setOffset((int) Math.max(0, event.getX() - downX));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Animates from the release offset, for example 80 px, down to 0 over 200 ms.
                backAnimator = ValueAnimator.ofInt((int) Math.max(0, event.getX() - downX), 0);
                backAnimator.setDuration(200);
                backAnimator.addUpdateListener(animation -> setOffset((int) animation.getAnimatedValue()));
                backAnimator.start();
                break;
            default:
                break;
        }
        // Always returns true, so the view keeps receiving the moves and release that follow its
        // own press.
        return true;
    }

    /**
     * Stops the spring-back and puts the balls at rest.
     */
    public void clearAni() {
        if (backAnimator != null) {
            backAnimator.cancel();
            backAnimator = null;
        }
        setOffset(0);
    }

    private void setOffset(int offset) {
        if (outerBall == null) {
            return;
        }
        outerBall.applyOffset(offset);
        innerBall.applyOffset(offset);
        invalidate();
    }
}
