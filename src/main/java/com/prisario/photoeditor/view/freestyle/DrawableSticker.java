/*
 * A Sticker that paints a Drawable at its intrinsic size, transformed by the matrix it gets from
 * Sticker. Bounds are fixed in the constructor from the drawable's intrinsic width and height, and
 * getWidth and getHeight report those same values.
 */
package com.prisario.photoeditor.view.freestyle;

import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.view.sticker.Sticker;

public class DrawableSticker extends Sticker {

    private Drawable drawable;
    private Rect bounds;

    public DrawableSticker(Drawable drawable) {
        this.drawable = drawable;
        bounds = new Rect(0, 0, getWidth(), getHeight());
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        // The save/restore pair keeps the sticker's matrix from affecting anything drawn on the
        // canvas afterwards.
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

}
