/*
 * A LinearLayout that paints a raised shape behind its children. The inner color fills a rounded
 * rectangle, or a small circle when shapeType is "circle", and the shape is drawn twice: once with
 * a darker shadow offset down-right and once with a lighter one offset up-left. The shadow colors
 * come from the fill color through getHexString and adjustBrightness, which shift each channel by
 * 15% in either direction. Color, corner radius, inset and shadow offset come from the
 * MimicryLayout attributes, and setInnerColor changes the fill and redraws.
 */
package com.norvanex.modulebase.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.norvanex.modulebase.R;
import com.norvanex.modulebase.file.DisplayUtils;

public class MimicryLinnerLayout extends LinearLayout {
    private OnItemSelectListener listener;
    private OnItemLongSelectListener longlistener;
    private boolean ontouch = false;
    public Handler hp_myHandler = new Handler(){
        public void handleMessage(Message msg) {
            ontouch = false;
            invalidate();
            super.handleMessage(msg);
        }
    };
    private String shapeType;
    private int mColor;
    private float mDimension, innerpadding, innerShadow;
    Paint paint = new Paint();

    public MimicryLinnerLayout(Context context) {
        this(context, null);
    }

    public MimicryLinnerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.MimicryLayout);
        // Defaults when the attributes are absent: fill 0xffebebeb, corner radius 5dp, inset 13dp
        // and shadow offset 2dp. shapeType may be null, which selects the rounded rectangle.
        mColor = typedArray.getColor(R.styleable.MimicryLayout_innerColor, 0xffebebeb);
        mDimension = typedArray.getDimension(R.styleable.MimicryLayout_radioSize, DisplayUtils.dp2px(5.0f));
        innerpadding = typedArray.getDimension(R.styleable.MimicryLayout_innerpadding, DisplayUtils.dp2px(13.0f));
        innerShadow = typedArray.getDimension(R.styleable.MimicryLayout_innerShadow, DisplayUtils.dp2px(2.0f));
        shapeType = typedArray.getString(R.styleable.MimicryLayout_shapeType);
        typedArray.recycle();
        // A ViewGroup skips onDraw unless told otherwise.
        setWillNotDraw(false);
    }

    /**
     * 当 factor 为负数的时候，变暗
     * 当 factor 为正数的时候，变亮
     *
     * @param color  xxxxxx（不带#的六位十六进制颜色）
     * @param factor 亮度调整比例，例如 -0.15
     * @return 返回调整后的颜色 #xxxxxx
     */
    public String adjustBrightness(String color, float factor) {
        // Example: "ebebeb" with factor -0.15 gives 235 - 35.25 = 199.75 per channel, which rounds
        // to 200, or C8, so the result is "#C8C8C8". With +0.15 the value 270.25 is clamped to
        // 255, giving "#FFFFFF". The input must hold at least six hex digits, read as three
        // two-digit channels.
        String returnColor = "#";

        for (int i = 0; i < 3; i++) {
            int oldColor = Integer.parseInt(color.substring(2 * i, 2 * i + 2), 16);

            int newColor = Math.round(Math.min(Math.max(0.0f, oldColor + (oldColor * factor)), 255.0f));

            String prefix = "00";
            String hex = intToHex(newColor);

            // intToHex adds no leading zeros and returns an empty string for 0, so the "00" prefix
            // pads each channel to two digits; for 0 the whole prefix is used.
            returnColor += prefix.substring(hex.length()) + hex;
        }

        return returnColor;
    }

    private static String intToHex(int n) {

        StringBuffer s = new StringBuffer();
        StringBuffer a = new StringBuffer();
        char[] b = {
                '0', '1', '2', '3', '4', '5',
                '6', '7', '8', '9', 'A', 'B',
                'C', 'D', 'E', 'F'
        };
        while (n != 0) {
            s = s.append(b[n % 16]);
            n = n / 16;
        }
        a = s.reverse();
        return a.toString();
    }

    private String getHexString(int i) {
        // Transparent maps to white; other colors come out as unpadded ARGB hex, such as
        // "ffebebeb" for the default fill.
        if (i == Color.TRANSPARENT) {
            return "ffffff";
        }
        String BinaryString = "";
        i = ~0xFFFFFF & i | i & 0xFF0000 | i & 0x00FF00 | i & 0x0000FF;
        BinaryString += Integer.toHexString(i);
        return BinaryString;
    }

    public void setInnerColor(int innerColor) {
        if (this.mColor == innerColor)
            return;

        this.mColor = innerColor;
        // An unchanged value returns without redrawing, and zero is replaced by a fixed fallback
        // color before the redraw.
        if (innerColor == 0)
            mColor = -657931;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Drawing in onDraw puts the shape beneath the children, which the layout draws
        // afterwards.
        super.onDraw(canvas);

        String cn = getHexString(mColor);
        try {
            // Strips the two alpha digits so that adjustBrightness gets six; "ffebebeb" becomes
            // "ebebeb".
            if (cn.length() != 6) {
                cn = cn.substring(2);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        paint.setColor(mColor);
        //画阴影
        paint.setShadowLayer(10, innerShadow, innerShadow, Color.parseColor(adjustBrightness(cn, -0.15f)));
        if (TextUtils.equals(shapeType, "circle")) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, 10, paint);
        } else {
            canvas.drawRoundRect(innerpadding, innerpadding, getWidth() - innerpadding, getHeight() - innerpadding, mDimension, mDimension, paint);
        }
        // The second fill covers the first, so both shadow layers show only around the edges:
        // light at the top-left and dark at the bottom-right.
        paint.setShadowLayer(8, -innerShadow, -innerShadow, Color.parseColor(adjustBrightness(cn, 0.15f)));
        if (TextUtils.equals(shapeType, "circle")) {
            canvas.drawCircle(getWidth() / 2, getHeight() / 2, 10, paint);
        } else {
            canvas.drawRoundRect(innerpadding, innerpadding, getWidth() - innerpadding, getHeight() - innerpadding, mDimension, mDimension, paint);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        return super.onInterceptTouchEvent(ev);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        this.listener = listener;
    }

    public void setOnItemLongSelectListener(OnItemLongSelectListener listener) {
        this.longlistener = listener;
    }

    public interface OnItemSelectListener {
        public void onItemSelect();
    }

    public interface OnItemLongSelectListener {
        public void onItemLongSelect();
    }
}
