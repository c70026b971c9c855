package com.baoyz.bigbang.core;

/**
 * Animates a Rect between two values, each step as a new Rect (the platform's evaluator).
 */
public class RectEvaluator extends android.animation.RectEvaluator {
}
