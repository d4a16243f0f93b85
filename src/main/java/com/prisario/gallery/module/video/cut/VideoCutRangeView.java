/*
 * Draws a horizontal strip of video frames between two draggable handles, shades the parts outside
 * them, and draws a play head, keeping every position as a fraction of the duration. The track
 * starts at trackLeft() and is getFrameStripWidth() pixels wide, and toX and toFraction convert
 * between fractions and pixels on it, so drawing and touch use one mapping. A touch picks its
 * target once on ACTION_DOWN and moves that target on each ACTION_MOVE; every move redraws the
 * view and calls the RangeListener. Frames arrive through setFrame and are drawn in the order they
 * were added.
 */
package com.prisario.gallery.module.video.cut;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A strip of video frames with two handles that bound the part to keep, and a play head. All
 * positions are fractions of the duration from 0 to 1.
 */
public class VideoCutRangeView extends View {

    /**
     * Hears the handles and the play head.
     */
    public interface RangeListener {

        /** The kept range changed; fromUser is true while the user drags a handle. */
        void onRangeChanged(VideoCutRangeView view, boolean fromUser, float start, float end);

        /**
         * A position to show: the dragged handle or play head when fromUser is true, otherwise the
         * play head set through {@link #setProgress(float, boolean)}.
         */
        void onRangeDragged(VideoCutRangeView view, boolean fromUser, float progress);
    }

    /**
     * What the current touch moves; pickTarget sets it on ACTION_DOWN, and ACTION_UP or
     * ACTION_CANCEL resets it.
     */
    private static final int DRAG_NONE = 0;
    private static final int DRAG_START = 1;
    private static final int DRAG_END = 2;
    private static final int DRAG_PROGRESS = 3;

    /**
     * Sizes in pixels, from dp values times the screen density. handleWidth also leaves room on
     * each side of the track, so a handle at 0 or 1 still fits inside the padding.
     */
    private final float handleWidth;
    private final float borderWidth;
    private final float headWidth;
    private final float touchSlop;

    private final Paint framePaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gripPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint headPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    /** Frames in time order; each is drawn at its own width, left to right. */
    private final List<Bitmap> frames = new ArrayList<>();

    /**
     * Fractions from 0 to 1. While dragging, moveTarget keeps start at or below end minus
     * minInterval and progress inside [start, end]; setProgress only clamps progress to [0, 1].
     */
    private float start = 0f;
    private float end = 1f;
    private float progress = 0f;
    private float minInterval = 0f;

    private int dragging = DRAG_NONE;
    private RangeListener listener;

    public VideoCutRangeView(Context context) {
        this(context, null);
    }

    public VideoCutRangeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Example: at density 2, handles are 32 px wide and the touch slop is 24 px.
        float density = context.getResources().getDisplayMetrics().density;
        handleWidth = 16 * density;
        borderWidth = 2 * density;
        headWidth = 3 * density;
        touchSlop = 12 * density;
        shadePaint.setColor(0x99000000);
        handlePaint.setColor(Color.WHITE);
        gripPaint.setColor(0xFF9E9E9E);
        headPaint.setColor(Color.WHITE);
    }

    public void setRangeListener(RangeListener listener) {
        this.listener = listener;
    }

    public float getStart() {
        return start;
    }

    public float getEnd() {
        return end;
    }

    /** The smallest kept share of the duration; the handles cannot come closer than this. */
    public void setMinInterval(float minInterval) {
        // Clamped to [0, 1]. moveTarget applies it only while a handle is dragged, so a value of
        // 0.1 keeps at least a tenth of the duration between the handles from then on.
        this.minInterval = Math.max(0f, Math.min(1f, minInterval));
    }

    /** Moves the play head and tells the listener, with fromUser as given. */
    public void setProgress(float progress, boolean fromUser) {
        // Clamped only to [0, 1], not to the kept range, so a caller can place the head outside
        // the handles.
        this.progress = clamp(progress, 0f, 1f);
        invalidate();
        if (listener != null) {
            listener.onRangeDragged(this, fromUser, this.progress);
        }
    }

    /** Adds the next frame of the strip. */
    public void setFrame(Bitmap frame) {
        // Null frames are ignored. Frames are only appended, and onDraw stops drawing them once
        // the strip is covered.
        if (frame == null) {
            return;
        }
        frames.add(frame);
        invalidate();
    }

    /** Width in pixels of the frame strip between the handles' outer edges. */
    public int getFrameStripWidth() {
        // Example: a 1080 px wide view with no padding and 32 px handles gives 1080 - 64 = 1016
        // px. Before layout the width is 0, so the result is 0.
        return (int) Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight() - 2 * handleWidth);
    }

    /** Height in pixels of the frame strip. */
    public int getFrameStripHeight() {
        return (int) Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom() - 2 * borderWidth);
    }

    private float trackLeft() {
        return getPaddingLeft() + handleWidth;
    }

    private float trackWidth() {
        return getFrameStripWidth();
    }

    private float toX(float fraction) {
        return trackLeft() + fraction * trackWidth();
    }

    private float toFraction(float x) {
        float width = trackWidth();
        // Before layout the width is 0, so this returns 0 instead of dividing by zero. An x left
        // or right of the track clamps to 0 or 1.
        return width <= 0 ? 0f : clamp((x - trackLeft()) / width, 0f, 1f);
    }

    private static float clamp(float value, float min, float max) {
        return Math.max(min, Math.min(max, value));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float top = getPaddingTop();
        float bottom = getHeight() - getPaddingBottom();
        float stripTop = top + borderWidth;
        float stripBottom = bottom - borderWidth;
        float left = trackLeft();
        float right = left + trackWidth();

        // The frame strip, each frame scaled to the strip height and cut off at the right end.
        canvas.save();
        // The clip cuts off the last frame at the right end and keeps frames out of the handle
        // areas.
        canvas.clipRect(left, stripTop, right, stripBottom);
        float x = left;
        float stripHeight = stripBottom - stripTop;
        for (Bitmap frame : frames) {
            if (frame.isRecycled() || frame.getHeight() == 0) {
                continue;
            }
            // Scaled to the strip height with the aspect ratio kept: a 160x90 frame in a 60 px
            // strip is drawn about 106.7 px wide.
            float width = frame.getWidth() * stripHeight / frame.getHeight();
            rect.set(x, stripTop, x + width, stripBottom);
            canvas.drawBitmap(frame, null, rect, framePaint);
            x += width;
            // Frames past the right end would be clipped anyway, so the loop stops once the strip
            // is covered.
            if (x >= right) {
                break;
            }
        }
        canvas.restore();

        float startX = toX(start);
        float endX = toX(end);
        // Shade the parts that are cut away.
        canvas.drawRect(left, stripTop, startX, stripBottom, shadePaint);
        canvas.drawRect(endX, stripTop, right, stripBottom, shadePaint);

        // The frame around the kept part: the two handles and the top and bottom borders.
        canvas.drawRect(startX, top, endX, top + borderWidth, handlePaint);
        canvas.drawRect(startX, bottom - borderWidth, endX, bottom, handlePaint);
        // The start handle sits just left of startX and the end handle just right of endX, so the
        // handles frame the kept part without covering it. pickTarget uses the same positions.
        drawHandle(canvas, startX - handleWidth, top, startX, bottom);
        drawHandle(canvas, endX, top, endX + handleWidth, bottom);

        // The play head.
        float headX = toX(progress);
        canvas.drawRect(headX - headWidth / 2, top, headX + headWidth / 2, bottom, headPaint);
    }

    private void drawHandle(Canvas canvas, float left, float top, float right, float bottom) {
        rect.set(left, top, right, bottom);
        canvas.drawRect(rect, handlePaint);
        float centerX = (left + right) / 2;
        // The grip is a bar one border wide and a third of the handle's height tall, centred on
        // the handle.
        float gripHalfHeight = (bottom - top) / 6;
        float centerY = (top + bottom) / 2;
        canvas.drawRect(centerX - borderWidth / 2, centerY - gripHalfHeight, centerX + borderWidth / 2, centerY + gripHalfHeight, gripPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view does not take the touch, so the touch goes to the views below.
        if (!isEnabled()) {
            return false;
        }
        float x = event.getX();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = pickTarget(x);
                // Returning false on a down outside every target leaves the rest of the gesture to
                // other views.
                if (dragging == DRAG_NONE) {
                    return false;
                }
                // Stops the parents from intercepting the gesture while a target is dragged. The
                // flag is cleared again on up or cancel.
                getParent().requestDisallowInterceptTouchEvent(true);
                // Moving the target on the down itself makes a tap between the handles jump the
                // play head to that spot.
                moveTarget(x);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragging != DRAG_NONE) {
                    moveTarget(x);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = DRAG_NONE;
                getParent().requestDisallowInterceptTouchEvent(false);
                return true;
            default:
                return true;
        }
    }

    /** The handle nearer to x when within reach, otherwise the play head inside the range. */
    private int pickTarget(float x) {
        // Centres of the two handles, which lie outside startX and endX as onDraw draws them.
        float startX = toX(start) - handleWidth / 2;
        float endX = toX(end) + handleWidth / 2;
        // Example: with 32 px handles and 24 px slop, a touch up to 40 px from a handle centre
        // picks that handle.
        float reach = handleWidth / 2 + touchSlop;
        float toStart = Math.abs(x - startX);
        float toEnd = Math.abs(x - endX);
        if (toStart <= reach || toEnd <= reach) {
            // The nearer handle wins, and a tie goes to the start handle, which matters when the
            // handles sit close together.
            return toStart <= toEnd ? DRAG_START : DRAG_END;
        }
        // A touch between the handle centres but out of reach of both moves the play head.
        if (x > startX && x < endX) {
            return DRAG_PROGRESS;
        }
        return DRAG_NONE;
    }

    private void moveTarget(float x) {
        float fraction = toFraction(x);
        if (dragging == DRAG_START) {
            // The start may come no closer to end than minInterval: with end 0.6 and minInterval
            // 0.1 it stops at 0.5, and when end is below minInterval it stays at 0. The play head
            // follows the handle, so the listener can show that frame.
            start = clamp(fraction, 0f, Math.max(0f, end - minInterval));
            progress = start;
            invalidate();
            notifyRange(start);
        } else if (dragging == DRAG_END) {
            // Mirrors the start case: with start 0.3 and minInterval 0.1 the end stops at 0.4, and
            // it never passes 1.
            end = clamp(fraction, Math.min(1f, start + minInterval), 1f);
            progress = end;
            invalidate();
            notifyRange(end);
        } else if (dragging == DRAG_PROGRESS) {
            // While dragged, the play head stays inside the kept range.
            progress = clamp(fraction, start, end);
            invalidate();
            if (listener != null) {
                listener.onRangeDragged(this, true, progress);
            }
        }
    }

    /**
     * Sends the new range first and then the dragged handle's position, both marked as coming from
     * the user.
     */
    private void notifyRange(float shown) {
        if (listener != null) {
            listener.onRangeChanged(this, true, start, end);
            listener.onRangeDragged(this, true, shown);
        }
    }
}
