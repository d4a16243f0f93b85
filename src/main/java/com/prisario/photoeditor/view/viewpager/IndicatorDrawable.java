/*
 * Draws a rounded bar of the size passed to the constructor. The bar sits horizontally centred on
 * the bottom edge of whatever bounds it is given, and it narrows when those bounds are thinner
 * than the bar. Its colour is read from the theme once, at construction. The alpha and colour
 * filter that the framework sets later go to the same paint that draw uses.
 */
package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;

/**
 * A tab indicator of a fixed size (a rounded bar), centred at the bottom of the bounds the tab
 * layout gives it, in the theme's accent colour.
 */
public class IndicatorDrawable extends Drawable {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int width;
    private final int height;
    private final RectF rect = new RectF();

    public IndicatorDrawable(Context context, int width, int height) {
        this.width = width;
        this.height = height;
        TypedValue value = new TypedValue();
        // If the theme has no colorAccent, the paint keeps its default colour. A resolved
        // value.data is used as the colour exactly as it is.
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)) {
            paint.setColor(value.data);
        }
    }

    @Override
    public void draw(Canvas canvas) {
        android.graphics.Rect bounds = getBounds();
        // Only the width is clamped to the bounds. For example, a 40-wide bar in 30-wide bounds is
        // drawn 30 wide.
        float w = Math.min(width, bounds.width());
        float left = bounds.centerX() - w / 2f;
        // The height is not clamped, so in bounds shorter than height the bar reaches above their
        // top.
        rect.set(left, bounds.bottom - height, left + w, bounds.bottom);
        // A corner radius of half the height gives round ends. For example, a height of 4 gives a
        // radius of 2.
        canvas.drawRoundRect(rect, height / 2f, height / 2f, paint);
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return width;
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // The rounded corners leave transparent pixels, and setAlpha can change the opacity, so
        // the drawable reports itself as translucent.
        return PixelFormat.TRANSLUCENT;
    }
}
