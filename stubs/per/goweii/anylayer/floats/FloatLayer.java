// Stand-in for AnyLayer (per.goweii.anylayer), which is not served: its float layer.
package per.goweii.anylayer.floats;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import per.goweii.anylayer.Layer;

/**
 * A draggable floating view over the activity; touches elsewhere pass through. Released, it snaps
 * to the nearest allowed edge of its area; left alone for a while it turns "low profile" (fainter,
 * smaller and, when allowed, partly pushed out past that edge) until touched again. Sizes are in
 * pixels, percentages and alphas run from 0 to 1.
 */
public class FloatLayer extends Layer {
    /** Edge flags for snapEdge. */
    private static final int LEFT = 1, TOP = 2, RIGHT = 4, BOTTOM = 8;

    private View floatView;
    private int snapEdges;
    private boolean outside;
    private float defPercentX, defPercentY, defAlpha = 1f, defScale = 1f;
    private float normalAlpha = 1f, normalScale = 1f;
    private long lowProfileDelay;
    private float lowProfileAlpha = 1f, lowProfileScale = 1f, lowProfileIndent;
    private int paddingLeft, paddingTop, paddingRight, paddingBottom;
    private int marginLeft, marginTop, marginRight, marginBottom;
    private OnClickListener clickListener;

    private boolean placed;
    private float posX, posY;
    private int edge;
    private Animator motion;
    private final Runnable lowProfile = this::lowProfile;

    public FloatLayer(Context context) {
        super(context);
    }

    /** The floating view. */
    public FloatLayer floatView(View view) {
        floatView = view;
        return this;
    }

    /** Edges it snaps to: 1 left, 2 top, 4 right, 8 bottom, or-ed. */
    public FloatLayer snapEdge(int edges) {
        snapEdges = edges;
        return this;
    }

    /** Whether low profile may push it partly out past its edge. */
    public FloatLayer outside(boolean outside) {
        this.outside = outside;
        return this;
    }

    /** First position across the area, 0 left to 1 right. */
    public FloatLayer defPercentX(float percent) {
        defPercentX = percent;
        return this;
    }

    /** First position down the area, 0 top to 1 bottom. */
    public FloatLayer defPercentY(float percent) {
        defPercentY = percent;
        return this;
    }

    /** Alpha it appears from and disappears to. */
    public FloatLayer defAlpha(float alpha) {
        defAlpha = alpha;
        return this;
    }

    /** Scale it appears from and disappears to. */
    public FloatLayer defScale(float scale) {
        defScale = scale;
        return this;
    }

    /** Alpha while active. */
    public FloatLayer normalAlpha(float alpha) {
        normalAlpha = alpha;
        return this;
    }

    /** Scale while active. */
    public FloatLayer normalScale(float scale) {
        normalScale = scale;
        return this;
    }

    /** Idle time in ms before low profile; 0 never. */
    public FloatLayer lowProfileDelay(long delay) {
        lowProfileDelay = delay;
        return this;
    }

    /** Alpha in low profile. */
    public FloatLayer lowProfileAlpha(float alpha) {
        lowProfileAlpha = alpha;
        return this;
    }

    /** Scale in low profile. */
    public FloatLayer lowProfileScale(float scale) {
        lowProfileScale = scale;
        return this;
    }

    /** Share of its size pushed out past its edge in low profile. */
    public FloatLayer lowProfileIndent(float indent) {
        lowProfileIndent = indent;
        return this;
    }

    /** Left inset of the area. */
    public FloatLayer paddingLeft(int padding) {
        paddingLeft = padding;
        return this;
    }

    /** Top inset of the area. */
    public FloatLayer paddingTop(int padding) {
        paddingTop = padding;
        return this;
    }

    /** Right inset of the area. */
    public FloatLayer paddingRight(int padding) {
        paddingRight = padding;
        return this;
    }

    /** Bottom inset of the area. */
    public FloatLayer paddingBottom(int padding) {
        paddingBottom = padding;
        return this;
    }

    /** Left margin of the floating view in the area. */
    public FloatLayer marginLeft(int margin) {
        marginLeft = margin;
        return this;
    }

    /** Top margin. */
    public FloatLayer marginTop(int margin) {
        marginTop = margin;
        return this;
    }

    /** Right margin. */
    public FloatLayer marginRight(int margin) {
        marginRight = margin;
        return this;
    }

    /** Bottom margin. */
    public FloatLayer marginBottom(int margin) {
        marginBottom = margin;
        return this;
    }

    /** Tap on the floating view. */
    public FloatLayer onFloatClick(OnClickListener listener) {
        clickListener = listener;
        return this;
    }

    @Override
    protected void onBuild(FrameLayout root) {
        ViewGroup.LayoutParams given = floatView.getLayoutParams();
        root.addView(floatView, given == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                : new FrameLayout.LayoutParams(given.width, given.height));
        floatView.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY, startX, startY;
            private boolean dragging;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = posX;
                        startY = posY;
                        dragging = false;
                        v.removeCallbacks(lowProfile);
                        animateTo(normalAlpha, normalScale, posX, posY);
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        float dx = event.getRawX() - downX;
                        float dy = event.getRawY() - downY;
                        if (!dragging && Math.hypot(dx, dy) > ViewConfiguration.get(v.getContext()).getScaledTouchSlop()) {
                            dragging = true;
                            animateTo(normalAlpha, normalScale, posX, posY).end();
                        }
                        if (dragging) {
                            posX = Math.max(minX(), Math.min(maxX(), startX + dx));
                            posY = Math.max(minY(), Math.min(maxY(), startY + dy));
                            v.setTranslationX(posX);
                            v.setTranslationY(posY);
                        }
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (!dragging && clickListener != null) {
                            clickListener.onClick(FloatLayer.this, v);
                        }
                        snap();
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                        snap();
                        return true;
                }
                return false;
            }
        });
    }

    private float minX() {
        return paddingLeft + marginLeft;
    }

    private float maxX() {
        return root().getWidth() - paddingRight - marginRight - floatView.getWidth();
    }

    private float minY() {
        return paddingTop + marginTop;
    }

    private float maxY() {
        return root().getHeight() - paddingBottom - marginBottom - floatView.getHeight();
    }

    /** Moves the position onto the nearest allowed edge and remembers that edge. */
    private void toNearestEdge() {
        float[] distances = {posX - minX(), posY - minY(), maxX() - posX, maxY() - posY};
        float best = Float.MAX_VALUE;
        edge = 0;
        for (int i = 0; i < 4; i++) {
            if ((snapEdges & (1 << i)) != 0 && distances[i] < best) {
                best = distances[i];
                edge = 1 << i;
            }
        }
        if (edge == LEFT) {
            posX = minX();
        } else if (edge == RIGHT) {
            posX = maxX();
        } else if (edge == TOP) {
            posY = minY();
        } else if (edge == BOTTOM) {
            posY = maxY();
        }
    }

    private void snap() {
        toNearestEdge();
        animateTo(normalAlpha, normalScale, posX, posY);
        scheduleLowProfile();
    }

    private void scheduleLowProfile() {
        floatView.removeCallbacks(lowProfile);
        if (lowProfileDelay > 0) {
            floatView.postDelayed(lowProfile, lowProfileDelay);
        }
    }

    private void lowProfile() {
        float indentX = 0f, indentY = 0f;
        if (outside) {
            float w = floatView.getWidth() * lowProfileIndent;
            float h = floatView.getHeight() * lowProfileIndent;
            indentX = edge == LEFT ? -w : edge == RIGHT ? w : 0f;
            indentY = edge == TOP ? -h : edge == BOTTOM ? h : 0f;
        }
        animateTo(lowProfileAlpha, lowProfileScale, posX + indentX, posY + indentY);
    }

    private Animator animateTo(float alpha, float scale, float x, float y) {
        if (motion != null) {
            motion.cancel();
        }
        motion = to(alpha, scale, x, y);
        motion.start();
        return motion;
    }

    private Animator to(float alpha, float scale, float x, float y) {
        return ObjectAnimator.ofPropertyValuesHolder(floatView,
                PropertyValuesHolder.ofFloat(View.ALPHA, alpha),
                PropertyValuesHolder.ofFloat(View.SCALE_X, scale),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, scale),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_X, x),
                PropertyValuesHolder.ofFloat(View.TRANSLATION_Y, y)).setDuration(200);
    }

    @Override
    protected Animator onIn() {
        if (!placed) {
            placed = true;
            posX = minX() + defPercentX * (maxX() - minX());
            posY = minY() + defPercentY * (maxY() - minY());
            toNearestEdge();
        }
        floatView.setTranslationX(posX);
        floatView.setTranslationY(posY);
        floatView.setAlpha(defAlpha);
        floatView.setScaleX(defScale);
        floatView.setScaleY(defScale);
        scheduleLowProfile();
        return to(normalAlpha, normalScale, posX, posY);
    }

    @Override
    protected Animator onOut() {
        floatView.removeCallbacks(lowProfile);
        if (motion != null) {
            motion.cancel();
        }
        return to(defAlpha, defScale, floatView.getTranslationX(), floatView.getTranslationY());
    }
}
