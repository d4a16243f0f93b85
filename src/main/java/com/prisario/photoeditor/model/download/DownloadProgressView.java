/*
 * Draws the download mark for a thumbnail inside the largest centred square that fits within the
 * padding. Callers set the state and, while it is 2, the progress; each change redraws. Every
 * state except 3 draws a translucent dark disc; state 0 adds a white arrow, and states 1 and 2 add
 * a faint ring, with a white arc over it for progress in state 2.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * The download mark on a material thumbnail. States: 0 not downloaded (a download arrow), 1 queued
 * (an empty ring), 2 downloading (a ring filled to the progress), 3 done (nothing drawn).
 */
public class DownloadProgressView extends View {

    /**
     * These values match the download states DownloadTask reports, so a state from the engine can
     * be passed straight in.
     */
    private static final int STATE_NONE = 0;
    private static final int STATE_WAITING = 1;
    private static final int STATE_DOWNLOADING = 2;
    private static final int STATE_DONE = 3;

    private final Paint backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path arrow = new Path();
    private final RectF oval = new RectF();
    private int state;
    private float progress;

    public DownloadProgressView(Context context) {
        this(context, null);
    }

    public DownloadProgressView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadProgressView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float density = context.getResources().getDisplayMetrics().density;
        backgroundPaint.setColor(0x66000000);
        ringPaint.setStyle(Paint.Style.STROKE);
        // Both strokes are 2 dp, scaled by screen density so they look the same on every screen.
        ringPaint.setStrokeWidth(2 * density);
        ringPaint.setColor(0x80FFFFFF);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(2 * density);
        progressPaint.setStrokeCap(Paint.Cap.ROUND);
        progressPaint.setColor(Color.WHITE);
    }

    public void setState(int state) {
        if (this.state != state) {
            this.state = state;
            // Leaving state 2 drops the progress, so a download that starts again begins from an
            // empty ring. Setting the same state twice does nothing and does not redraw.
            if (state != STATE_DOWNLOADING) {
                progress = 0f;
            }
            invalidate();
        }
    }

    public int getState() {
        return state;
    }

    /** Progress from 0 to 1; shown while the state is 2. */
    public void setProgress(float progress) {
        // Clamped, e.g. 1.4 draws as a full ring and -0.2 as none.
        this.progress = Math.max(0f, Math.min(1f, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (state == STATE_DONE) {
            return;
        }
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float size = Math.min(width, height);
        // A view with no room inside its padding draws nothing.
        if (size <= 0) {
            return;
        }
        float cx = getPaddingLeft() + width / 2f;
        float cy = getPaddingTop() + height / 2f;
        float radius = size / 2f;
        canvas.drawCircle(cx, cy, radius, backgroundPaint);
        // The ring is pulled in by one stroke width; the stroke is centred on the path, so it
        // stays inside the disc.
        float ring = radius - ringPaint.getStrokeWidth();
        if (state == STATE_NONE) {
            // a down arrow over a short base line
            float unit = radius / 3f;
            arrow.reset();
            arrow.moveTo(cx, cy - unit * 1.3f);
            arrow.lineTo(cx, cy + unit * 0.7f);
            arrow.moveTo(cx - unit, cy - unit * 0.1f);
            arrow.lineTo(cx, cy + unit * 0.8f);
            arrow.lineTo(cx + unit, cy - unit * 0.1f);
            arrow.moveTo(cx - unit, cy + unit * 1.3f);
            arrow.lineTo(cx + unit, cy + unit * 1.3f);
            canvas.drawPath(arrow, progressPaint);
        } else {
            oval.set(cx - ring, cy - ring, cx + ring, cy + ring);
            canvas.drawOval(oval, ringPaint);
            if (state == STATE_DOWNLOADING && progress > 0f) {
                // Starts at the top (-90 degrees) and sweeps clockwise, e.g. progress 0.25 fills a
                // quarter.
                canvas.drawArc(oval, -90f, 360f * progress, false, progressPaint);
            }
        }
    }
}
