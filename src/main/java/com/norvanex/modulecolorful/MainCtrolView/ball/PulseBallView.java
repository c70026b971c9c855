/*
 * Implements a ball that stays in place and is reshaped as the rate grows. Its left half narrows,
 * its right half widens and its height shrinks, so it leans to one side.
 */
package com.norvanex.modulecolorful.MainCtrolView.ball;

public class PulseBallView extends BaseBallView {
    public PulseBallView(int x, int y, int parentRadius, float sizeRate) {
        super(x, y, parentRadius, sizeRate);
    }

    @Override
    protected void updatePosition(float rate) {
    }

    @Override
    protected void updateLeftRadius(final float rate) {
        float mRate = 1;
        // With a base radius of 60 and a rate of 1 this gives 57, while the right half gives 63
        // and the vertical radius 54.
        leftRadius = (int) (baseRadius * (mRate - 0.05F * rate));
    }

    @Override
    protected void updateRightRadius(final float rate) {
        float mRate = 1f;
        rightRadius = (int) (baseRadius * (mRate + 0.05F * rate));
    }

    @Override
    protected void updateVerticalRadius(final float rate) {
        float mRate = 1;
        verticalRadius = (int) (baseRadius * (mRate - 0.10F * rate));
    }
}
