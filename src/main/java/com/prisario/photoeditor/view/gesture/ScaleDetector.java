/*
 * Feeds every touch event into a span tracker: the second finger sets the starting span, a span of
 * at least minSpan that has moved more than spanSlop from the start begins the scale, each later
 * event reports it, and up, cancel or lifting to fewer than two fingers ends it. getScaleFactor
 * compares the span with the last one the listener accepted.
 */
package com.prisario.photoeditor.view.gesture;

import android.content.Context;
import android.view.MotionEvent;

/**
 * Detects two-finger pinches, as ScaleGestureDetector does, with a settable minimum span and
 * span slop so that small pinches on small views count.
 */
public class ScaleDetector {

    public interface OnScaleListener {
        boolean onScaleBegin(ScaleDetector detector);

        boolean onScale(ScaleDetector detector);

        void onScaleEnd(ScaleDetector detector);
    }

    private final OnScaleListener listener;
    private int minSpan;
    private int spanSlop;
    private boolean inProgress;
    private float initialSpan;
    private float currentSpan;
    private float previousSpan;

    public ScaleDetector(Context context, OnScaleListener listener) {
        this.listener = listener;
        float density = context.getResources().getDisplayMetrics().density;
        // Defaults of 27 dp and 16 dp in pixels, e.g. 81 and 48 at density 3.
        minSpan = Math.round(27 * density);
        spanSlop = Math.round(16 * density);
    }

    public void setMinSpan(int minSpan) {
        this.minSpan = minSpan;
    }

    public void setSpanSlop(int spanSlop) {
        this.spanSlop = spanSlop;
    }

    /** Span now over span at the previous scale event. */
    public float getScaleFactor() {
        // previousSpan moves on only when onScale answers true, so a listener answering false gets
        // the change built up since its last accepted event; e.g. 200 to 250 gives 1.25.
        return previousSpan > 0 ? currentSpan / previousSpan : 1f;
    }

    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL
                || (action == MotionEvent.ACTION_POINTER_UP && event.getPointerCount() <= 2)) {
            if (inProgress) {
                listener.onScaleEnd(this);
                inProgress = false;
            }
            initialSpan = 0;
            return true;
        }
        if (event.getPointerCount() < 2) {
            return true;
        }
        float span = span(event);
        // An initialSpan of 0 after a reset also sets a new baseline, so the first two-finger move
        // after one starts fresh.
        if (action == MotionEvent.ACTION_POINTER_DOWN || initialSpan == 0) {
            initialSpan = span;
            previousSpan = span;
            currentSpan = span;
            return true;
        }
        currentSpan = span;
        if (!inProgress) {
            if (span >= minSpan && Math.abs(span - initialSpan) > spanSlop) {
                previousSpan = span;
                // If onScaleBegin answers false, the next move tries to begin again.
                inProgress = listener.onScaleBegin(this);
            }
            return true;
        }
        if (listener.onScale(this)) {
            previousSpan = currentSpan;
        }
        return true;
    }

    private static float span(MotionEvent event) {
        float sumX = 0, sumY = 0;
        int count = event.getPointerCount();
        for (int i = 0; i < count; i++) {
            sumX += event.getX(i);
            sumY += event.getY(i);
        }
        float focusX = sumX / count;
        float focusY = sumY / count;
        float devX = 0, devY = 0;
        for (int i = 0; i < count; i++) {
            devX += Math.abs(event.getX(i) - focusX);
            devY += Math.abs(event.getY(i) - focusY);
        }
        // With two fingers this is their distance: at (0,0) and (300,400) the focus is (150,200),
        // devX 300, devY 400 and the span 500.
        devX = devX / count * 2;
        devY = devY / count * 2;
        return (float) Math.hypot(devX, devY);
    }
}
