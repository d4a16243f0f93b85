/*
 * Turns raw touch events into per-step deltas for subclasses. One finger fills dx and dy and calls
 * onTranslate; two fingers fill deltaRotation and deltaScale and call onRotate and onScale; a
 * double tap calls onReset. This class never adds the deltas to translation, totalRotation or
 * totalScale; the subclass callbacks own those totals. Every event goes to the double-tap detector
 * first, and every event is consumed.
 */
package com.prisario.photoeditor.view.editor;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * A view moved by gestures: one finger drags, two fingers rotate and pinch, a double tap resets.
 * For each step it fills {@link #dx}/{@link #dy}, {@link #deltaRotation} or {@link #deltaScale}
 * and calls the subclass, which may change the step before adding it to {@link #translation},
 * {@link #totalRotation} and {@link #totalScale}.
 */
public abstract class GestureView extends View {

    /** The drag offset added up so far, x and y, in view pixels. */
    protected final float[] translation = new float[2];
    protected float totalScale = 1f;
    protected float totalRotation;

    protected float dx;
    protected float dy;
    protected float deltaRotation;
    /**
     * The per-step ratio of finger spans, where 1 means no change; it keeps its last value between
     * moves.
     */
    protected float deltaScale = 1f;

    /** True while a finger is down. */
    protected boolean touching;

    private float lastX;
    private float lastY;
    private float lastAngle;
    private float lastSpan;
    /**
     * Set when a second finger touches and cleared only at the next ACTION_DOWN, so after a pinch
     * the remaining finger does not drag.
     */
    private boolean multiTouch;
    private final GestureDetector doubleTapDetector;

    public GestureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        doubleTapDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                onReset();
                return true;
            }
        });
    }

    /** Drops every gesture change. */
    protected abstract void onReset();

    /** Applies {@link #deltaRotation}; detectDegrees is the fingers' current angle. */
    protected abstract void onRotate(float detectDegrees, float centerX);

    /** Applies {@link #deltaScale}; scale is the fingers' current span. */
    protected abstract void onScale(float scale, float focusX);

    /** Applies {@link #dx} and {@link #dy}. */
    protected abstract void onTranslate();

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        doubleTapDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                multiTouch = false;
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    multiTouch = true;
                    // The baseline is taken only when the second finger lands; a third finger does
                    // not reset the first two's angle and span.
                    lastAngle = angle(event);
                    lastSpan = span(event);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() >= 2) {
                    float angle = angle(event);
                    // The step is wrapped into -180..180 so that crossing the atan2 seam counts as
                    // a small turn: going from 170 to -170 degrees gives -340, corrected to +20.
                    deltaRotation = angle - lastAngle;
                    if (deltaRotation > 180) {
                        deltaRotation -= 360;
                    } else if (deltaRotation < -180) {
                        deltaRotation += 360;
                    }
                    lastAngle = angle;
                    // The focus passed on is the x midpoint of the first two fingers; no y value
                    // is given.
                    float focusX = (event.getX(0) + event.getX(1)) / 2;
                    onRotate(angle, focusX);
                    float span = span(event);
                    // A zero span, with both fingers at one point, would give a zero or infinite
                    // ratio, so that step skips onScale while lastSpan still moves on.
                    if (lastSpan > 0 && span > 0) {
                        deltaScale = span / lastSpan;
                        onScale(span, focusX);
                    }
                    lastSpan = span;
                    invalidate();
                } else if (!multiTouch) {
                    dx = event.getX() - lastX;
                    dy = event.getY() - lastY;
                    lastX = event.getX();
                    lastY = event.getY();
                    onTranslate();
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                touching = false;
                invalidate();
                break;
            default:
                break;
        }
        return true;
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(1) - event.getX(0), event.getY(1) - event.getY(0));
    }
}
