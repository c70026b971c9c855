/*
 * Draws one gradient-filled ball as two half-ellipses that share a vertical radius, with the left
 * and right halves each stretched sideways by their own radius. The constructor derives the base
 * radius from the parent radius and size rate and builds the paint. applyOffset turns a drag
 * offset into a rate and hands it to four update hooks that subclasses fill in. draw then renders
 * the ball around the centre, rotated, and shifted by how far the position has moved from the
 * centre.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Build;

public abstract class BaseBallView {

    protected int parentRadius;
    protected Point center;
    protected int baseRadius;
    protected int verticalRadius=100;
    protected int leftRadius=100;
    protected int rightRadius=100;

    protected Point position;
    protected Point lastPosition;
    protected float sizeRate;
    protected float rotation=0f;

    protected int[] gradientColors = new int[]{0, 0};
    protected float[] gradientStops = new float[]{0.5f, 1.0f};
    protected Paint paint;
    private RadialGradient gradient;

    public BaseBallView(int x, int y, int parentRadius, float sizeRate) {
        this.center = new Point(x, y);
        this.parentRadius = parentRadius;
        this.sizeRate = sizeRate;
        init();
    }

    private void init() {
        position = new Point(center.x, center.y);
        lastPosition = new Point(position.x, position.y);

        // The base radius is a fraction of the parent radius; for example a parent radius of 200
        // with a size rate of 0.3 gives 60, and all three radii start at that value.
        baseRadius = (int) (parentRadius * sizeRate);
        verticalRadius = baseRadius;
        leftRadius = baseRadius;
        rightRadius = baseRadius;
        rotation=0;

        // The gradient is centred on 0,0 because draw moves the canvas origin onto the ball. The
        // shader keeps the radius that verticalRadius had when it was built, and it is only
        // rebuilt when setGradient runs.
        gradient = new RadialGradient(0, 0, verticalRadius, gradientColors, gradientStops, Shader.TileMode.CLAMP);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setShader(gradient);
    }

    public void draw(Canvas canvas) {
        // The offset from the centre is applied after the rotation, so the ball moves along the
        // rotated axes rather than the screen axes.
        int de = position.x - center.x;
        int h = position.y - center.y;
        canvas.save();
        canvas.translate(center.x, center.y);
        canvas.rotate(rotation);
        canvas.translate(de, h);
        canvas.save();
        // This stretches only the left half sideways, for example by 66 / 60 = 1.1. baseRadius
        // must be nonzero for this ratio.
        canvas.scale(leftRadius * 1f / baseRadius, 1);
        // The drawArc overload that takes plain float bounds needs API 21, so older versions wrap
        // the same bounds in a RectF.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Starting at 90 degrees and sweeping 180 runs from the bottom through the left to the
            // top, which draws the left half. Passing false leaves the centre out of the arc.
            canvas.drawArc(-baseRadius, -verticalRadius, baseRadius, verticalRadius, 90, 180, false, paint);
        } else {
            RectF rectF = new RectF(-baseRadius, -verticalRadius, baseRadius, verticalRadius);
            canvas.drawArc(rectF, 90, 180, false, paint);
        }
        canvas.restore();

        canvas.save();
        canvas.scale(rightRadius * 1f / baseRadius, 1);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Starting at -90 degrees and sweeping 180 runs from the top through the right to the
            // bottom, which draws the right half under its own horizontal scale.
            canvas.drawArc(-baseRadius, -verticalRadius, baseRadius, verticalRadius, -90, 180, false, paint);
        } else {
            RectF rectF = new RectF(-baseRadius, -verticalRadius, baseRadius, verticalRadius);
            canvas.drawArc(rectF, -90, 180, false, paint);
        }
        canvas.restore();
        // This restore pairs with the first save, which undoes the translate, rotate, translate
        // sequence before any other drawing happens.
        canvas.restore();
    }

    public void setRotation(float mAngle) {
        this.rotation=mAngle;
    }

    /**
     * The arrays are stored by reference and the shader is rebuilt at the current verticalRadius.
     * RadialGradient rejects a positions array whose length differs from the colors array.
     */
    public void setGradient(int[] colors, float[] positions) {
        this.gradientColors = colors;
        this.gradientStops = positions;
        gradient = new RadialGradient(0, 0, verticalRadius, colors, positions, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    private static final int firstUnusedValue = 0;
    private static final int secondUnusedValue = 0;
    private static final int[] darkColors = new int[]{0, 0, 0, 0};
    private static final int[] lightColors = new int[]{0, 0, 0, 0};
    private static final float[] defaultStops = new float[]{0.0F, 0.05F, 0.75F, 1.0F};

    /**
     * Switches this ball between the light and the dark gradient
     *
     * @param darkTheme indicates whether the dark gradient should be used
     */
    public void setDarkTheme(boolean darkTheme) {
        // Both themes use the same four stops, which line up with the four entries in each colour
        // array.
        if (darkTheme) {
            setGradient(darkColors, defaultStops);
        } else {
            setGradient(lightColors, defaultStops);
        }
    }

    public void applyOffset(int offset) {
        // The offset becomes a fraction of the parent radius, with only the upper end clamped. For
        // example 50 / 200 gives 0.25, while 400 / 200 gives 2 and is cut to 1.
        float rate = offset*1.0f/parentRadius;
        rate = Math.min(rate, 1);
        // The vertical radius is updated first because a subclass may compute the position from
        // it, as MoveBallView does.
        updateVerticalRadius(rate);
        updateLeftRadius(rate);
        updateRightRadius(rate);
        updatePosition(rate);
    }

    /**
     * Setting the radius resets every radius to one value, but it leaves the position and the
     * gradient's radius untouched.
     */
    public void setRadius(int mRadius) {
        verticalRadius = mRadius;
        baseRadius = mRadius;
        leftRadius = mRadius;
        rightRadius = mRadius;
    }

    protected abstract void updatePosition(float rate);

    protected abstract void updateLeftRadius(float rate);

    protected abstract void updateVerticalRadius(float rate);

    protected abstract void updateRightRadius(float rate);
}
