/*
 * A DrawableSticker that is also a FreeStyleListener and passes each touch callback to a delegate
 * set with setListener. This lets the same layer switch between handlers such as
 * FreeStyleDefaultListener and FreeStyleEditListener. It also carries a mode fixed at
 * construction, a handle size defaulting to 20, and translation offsets that it only stores for
 * callers.
 */
package com.prisario.photoeditor.view.freestyle;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

public class FreeStyleLayer extends DrawableSticker implements FreeStyleListener {
    private float handleSize = 20;
    private FreeStyleListener listener;
    private float translateX;
    private float translateY;
    /**
     * Set only in the constructor; no setter exists.
     */
    private int mode = 0;

    public FreeStyleLayer(Drawable drawable, int mode) {
        super(drawable);
        this.mode = mode;
    }

    /**
     * devicePaint is not used; drawing goes through DrawableSticker.draw with the sticker's
     * matrix.
     */
    public void drawContent(Canvas canvas, Paint devicePaint) {
        super.draw(canvas);
    }

    public float getHandleSize() {
        return handleSize;
    }

    public int getMode() {
        return mode;
    }

    public float getTranslateX() {
        return translateX;
    }

    public float getTranslateY() {
        return translateY;
    }

    public void setListener(FreeStyleListener listener) {
        this.listener = listener;
    }

    public void setHandleSize(float handleSize) {
        this.handleSize = handleSize;
    }

    public void setTranslateX(float translateX) {
        this.translateX = translateX;
    }

    public void setTranslateY(float translateY) {
        this.translateY = translateY;
    }

    @Override
    public void onTouchUp(FreeStyleView freeStyleView, MotionEvent motionEvent) {
        // All three callbacks do nothing until setListener has been given a non-null delegate.
        if (listener != null) {
            listener.onTouchUp(freeStyleView, motionEvent);
        }
    }

    @Override
    public void onTouchMove(FreeStyleView freeStyleView, MotionEvent motionEvent) {
        if (listener != null) {
            listener.onTouchMove(freeStyleView, motionEvent);
        }
    }

    @Override
    public void onTouchCancel(FreeStyleView freeStyleView, MotionEvent motionEvent) {
        if (listener != null) {
            listener.onTouchCancel(freeStyleView, motionEvent);
        }
    }
}
