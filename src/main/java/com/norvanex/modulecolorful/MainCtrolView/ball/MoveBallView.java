/*
 * Implements a ball that flattens, widens on the left and slides right along x as the rate grows,
 * while its right half keeps the base radius.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

public class MoveBallView extends BaseBallView {
    public MoveBallView(int x, int y, int parentRadius, float sizeRate) {
        super(x, y, parentRadius, sizeRate);
    }

    @Override
    protected void updatePosition(float rate) {
        float change = 1.5F;
        // This uses the vertical radius that was just updated. For example, with a base radius of
        // 60 and a rate of 1 it gives 54 × 1.5 = 81 pixels to the right of the centre, and y never
        // changes.
        position.x = (int) (center.x + verticalRadius * (change * rate));
    }

    @Override
    protected void updateRightRadius(final float rate) {
    }

    @Override
    protected void updateLeftRadius(final float rate) {
        float mRate = 1;
        // At rate 1 with a base radius of 60 this gives 66.
        leftRadius = (int) (baseRadius * (mRate + 0.1F * rate));
    }

    @Override
    protected void updateVerticalRadius(final float rate) {
        float mRate = 1;
        verticalRadius = (int) (baseRadius * (mRate - 0.10F * rate));
    }
}
