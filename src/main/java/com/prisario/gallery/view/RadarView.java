/*
 * start records a start time, and each onDraw asks for the next frame while running is true.
 * Clearing running through stop or detaching ends that loop at the next draw. onSizeChanged builds
 * a sweep gradient centred on the view, and onDraw rotates it by the elapsed time. The color is
 * read from the theme once, at construction.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

import app.theme.ThemeManager;

/**
 * The scanning animation: rings around the centre and a beam that sweeps round while the scan
 * runs (one turn every {@link #TURN_DURATION} ms).
 */
public class RadarView extends View {
    private static final long TURN_DURATION = 2000L;
    private static final int RING_COUNT = 3;

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint sweepPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix sweepMatrix = new Matrix();
    private final int color;
    private boolean running;
    private long startTime;

    public RadarView(Context context) {
        this(context, null);
    }

    public RadarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        color = ThemeManager.getInstance().getTheme().getPrimaryColor();
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(getResources().getDisplayMetrics().density);
        ringPaint.setColor(color);
        ringPaint.setAlpha(0x66);
    }

    /**
     * Starts the sweep.
     */
    public void start() {
        // This guard keeps a second start from resetting startTime and making the beam jump back.
        if (!running) {
            running = true;
            startTime = System.currentTimeMillis();
            postInvalidateOnAnimation();
        }
    }

    /**
     * Stops the sweep; the rings stay.
     */
    public void stop() {
        running = false;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Clearing the alpha byte keeps the hue at zero alpha, so the gradient fades within the
        // one color rather than through black.
        int transparent = color & 0x00FFFFFF;
        // The first 60% of the circle stays transparent and the last 40% brightens, so the bright
        // edge sits at angle 0 and the tail trails behind it.
        Shader sweep = new SweepGradient(w / 2f, h / 2f,
                new int[]{transparent, transparent, (color & 0x00FFFFFF) | 0x99000000},
                new float[]{0f, 0.6f, 1f});
        sweepPaint.setShader(sweep);
    }

    @Override
    protected void onDetachedFromWindow() {
        running = false;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        float radius = Math.min(cx, cy) * 0.8f;
        // Before the first layout the width and height are 0, so nothing is drawn.
        if (radius <= 0) {
            return;
        }
        for (int i = 1; i <= RING_COUNT; i++) {
            canvas.drawCircle(cx, cy, radius * i / RING_COUNT, ringPaint);
        }
        if (running) {
            // The remainder against TURN_DURATION gives the angle: 500 ms in gives 90°, and 2500
            // ms gives 90° again.
            long elapsed = (System.currentTimeMillis() - startTime) % TURN_DURATION;
            sweepMatrix.setRotate(360f * elapsed / TURN_DURATION, cx, cy);
            sweepPaint.getShader().setLocalMatrix(sweepMatrix);
            canvas.drawCircle(cx, cy, radius, sweepPaint);
            // Each running frame asks for the next, so the loop lasts exactly while running stays
            // true.
            postInvalidateOnAnimation();
        }
    }
}
