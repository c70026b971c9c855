package com.norvanex.modulebase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.file.DisplayUtils;

/**
 * The FrameLayout sibling of {@link MimicryLinnerLayout}: paints a soft rounded rectangle (or a
 * circle when shapeType is "circle") in the inner color, with a darker shadow to the lower right
 * and a lighter one to the upper left.
 */
public class MimicryLayout extends FrameLayout {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final String shapeType;
    private final float radius, innerpadding, innerShadow;
    private int mColor;

    public MimicryLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MimicryLayout);
        mColor = typedArray.getColor(R.styleable.MimicryLayout_innerColor, 0xffebebeb);
        radius = typedArray.getDimension(R.styleable.MimicryLayout_radioSize, DisplayUtils.dp2px(5.0f));
        innerpadding = typedArray.getDimension(R.styleable.MimicryLayout_innerpadding, DisplayUtils.dp2px(13.0f));
        innerShadow = typedArray.getDimension(R.styleable.MimicryLayout_innerShadow, DisplayUtils.dp2px(2.0f));
        shapeType = typedArray.getString(R.styleable.MimicryLayout_shapeType);
        typedArray.recycle();
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    /**
     * Sets the fill color and redraws; 0 falls back to a light gray.
     */
    public void setInnerColor(int innerColor) {
        if (innerColor == 0) {
            innerColor = 0xfff5f5f5;
        }
        if (mColor == innerColor) {
            return;
        }
        mColor = innerColor;
        invalidate();
    }

    /**
     * Scales each RGB channel by (1 + factor), clamped to 0..255; a transparent color counts as
     * white.
     */
    private static int shade(int color, float factor) {
        if (color == Color.TRANSPARENT) {
            color = Color.WHITE;
        }
        return Color.rgb(scale(Color.red(color), factor), scale(Color.green(color), factor),
                scale(Color.blue(color), factor));
    }

    private static int scale(int channel, float factor) {
        return Math.round(Math.min(Math.max(0f, channel * (1 + factor)), 255f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(mColor);
        paint.setShadowLayer(10, innerShadow, innerShadow, shade(mColor, -0.15f));
        drawShape(canvas);
        paint.setShadowLayer(8, -innerShadow, -innerShadow, shade(mColor, 0.15f));
        drawShape(canvas);
    }

    private void drawShape(Canvas canvas) {
        if (TextUtils.equals(shapeType, "circle")) {
            float r = Math.min(getWidth(), getHeight()) / 2f - innerpadding;
            canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, Math.max(r, 0f), paint);
        } else {
            canvas.drawRoundRect(innerpadding, innerpadding, getWidth() - innerpadding,
                    getHeight() - innerpadding, radius, radius, paint);
        }
    }
}
