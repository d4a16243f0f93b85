/*
 * Drives the image matrix from two gesture detectors. Pinches and double taps go through zoomBy,
 * drags translate drawMatrix directly, and both end in applyMatrix, which pushes the picture back
 * into place. baseMatrix is the fitted placement and is rebuilt whenever the drawable or the view
 * size changes; drawMatrix adds the user's zoom and pan to it.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Shows a picture fitted in the view; pinch zooms it (up to 4 times), a drag moves a zoomed
 * picture and a double tap zooms in or back to fit. While the picture is zoomed, the parent (a
 * pager) is kept from taking the drag.
 */
public class TouchImageView extends AppCompatImageView {

    private static final float MAX_SCALE = 4f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix drawMatrix = new Matrix();
    private final RectF bounds = new RectF();
    /**
     * Zoom relative to the fitted picture; zoomBy keeps it between 1 and MAX_SCALE.
     */
    private float scale = 1f;
    private ScaleGestureDetector scaleDetector;
    private GestureDetector gestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // At fit there is nothing to pan, so drags are ignored, though still consumed.
                if (scale > 1f) {
                    drawMatrix.postTranslate(-distanceX, -distanceY);
                    applyMatrix();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (scale > 1f) {
                    resetMatrix();
                } else {
                    zoomBy(2f, e.getX(), e.getY());
                }
                return true;
            }
        });
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        resetMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        resetMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors must see every event to track their gestures.
        scaleDetector.onTouchEvent(event);
        gestureDetector.onTouchEvent(event);
        if (getParent() != null) {
            // Decided afresh on each event. While the picture is zoomed, or two fingers are down,
            // the parent may not take the touch; at fit with one finger it may, so page swipes
            // still work.
            getParent().requestDisallowInterceptTouchEvent(scale > 1f || event.getPointerCount() > 1);
        }
        // Returning true keeps the rest of the gesture coming to this view.
        return true;
    }

    /** Fits the picture in the view, centred. */
    private void resetMatrix() {
        Drawable drawable = getDrawable();
        scale = 1f;
        baseMatrix.reset();
        // Without a laid-out view or a sized drawable the base stays identity, so the picture is
        // drawn at its own size until the next reset.
        if (drawable != null && getWidth() > 0 && getHeight() > 0
                && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        drawMatrix.set(baseMatrix);
        setImageMatrix(drawMatrix);
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // Clamps the result and rescales the factor to what is left. At scale 3 a factor of 2 aims
        // at 6, is held at 4, and only 4/3 is applied.
        float target = Math.max(1f, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        // Reaching 1 restores the fitted matrix exactly, dropping any pan and any rounding drift.
        if (scale == 1f) {
            drawMatrix.set(baseMatrix);
        } else {
            drawMatrix.postScale(factor, factor, focusX, focusY);
        }
        applyMatrix();
    }

    /** Keeps the zoomed picture covering the view where it is larger than it, centred where not. */
    private void applyMatrix() {
        Drawable drawable = getDrawable();
        if (drawable != null) {
            bounds.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            drawMatrix.mapRect(bounds);
            float dx = 0;
            float dy = 0;
            if (bounds.width() <= getWidth()) {
                // Narrower than the view, so centre it. At view width 1000 with mapped bounds
                // 50..850, dx = (1000-800)/2 - 50 = 50, which moves the picture to 100..900.
                dx = (getWidth() - bounds.width()) / 2 - bounds.left;
            } else if (bounds.left > 0) {
                // Wider than the view, so close any gap showing at the left or right edge.
                dx = -bounds.left;
            } else if (bounds.right < getWidth()) {
                dx = getWidth() - bounds.right;
            }
            if (bounds.height() <= getHeight()) {
                dy = (getHeight() - bounds.height()) / 2 - bounds.top;
            } else if (bounds.top > 0) {
                dy = -bounds.top;
            } else if (bounds.bottom < getHeight()) {
                dy = getHeight() - bounds.bottom;
            }
            drawMatrix.postTranslate(dx, dy);
        }
        setImageMatrix(drawMatrix);
    }
}
