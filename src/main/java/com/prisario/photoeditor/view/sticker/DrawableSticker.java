/*
 * Wraps a Drawable as a sticker whose content size is the drawable's intrinsic size. draw applies
 * the sticker matrix to the canvas and paints the drawable at (0,0) at that size.
 */
package com.prisario.photoeditor.view.sticker;

import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A picture sticker (bundled, custom or downloaded): the drawable at its intrinsic size, placed by
 * the sticker's matrix.
 */
public class DrawableSticker extends Sticker {

    private final Drawable drawable;
    private final Rect bounds;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        // drawable must be assigned first because getWidth and getHeight read it; the bounds stay
        // fixed at the size measured now.
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getWidth() {
        // getIntrinsicWidth returns -1 for drawables that have no size, such as colours, and the
        // floor of 1 keeps the sticker from having a zero or negative size.
        return Math.max(1, drawable.getIntrinsicWidth());
    }

    @Override
    public int getHeight() {
        return Math.max(1, drawable.getIntrinsicHeight());
    }
}
