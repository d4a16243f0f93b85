/*
 * Draws only an outline, never the blur itself. setMode and setRegion store the shape, showRegion
 * and hideRegion switch drawing on and off, and each of these invalidates so onDraw repaints from
 * the stored values. Positions are stored as fractions and scaled at draw time, so the outline
 * follows the view through size changes without any recomputing.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Outlines the part of the picture a blur spares while the user moves it: a circle (mode 0) or a
 * horizontal band (mode 1). The region comes as fractions of the view: centre 0..1 on each axis,
 * radius of the width.
 */
public class BlurRegionView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int mode;
    /**
     * The outline starts centred, with radius 0 until setRegion is called.
     */
    private float centerX = 0.5f;
    private float centerY = 0.5f;
    private float radius;
    private boolean showing;

    public BlurRegionView(Context context) {
        this(context, null);
    }

    public BlurRegionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.WHITE);
        float density = context.getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(1.5f * density);
        // Dashes of 6 dp with 4 dp gaps, scaled by density so they look the same on every screen.
        paint.setPathEffect(new DashPathEffect(new float[]{6 * density, 4 * density}, 0));
    }

    /** 0 circle, 1 linear band. */
    public void setMode(int mode) {
        this.mode = mode;
        invalidate();
    }

    public void setRegion(float centerX, float centerY, float radius) {
        this.centerX = centerX;
        this.centerY = centerY;
        this.radius = radius;
        invalidate();
    }

    public void showRegion() {
        showing = true;
        invalidate();
    }

    public void hideRegion() {
        showing = false;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (!showing) {
            return;
        }
        int w = getWidth();
        float cx = centerX * w;
        float cy = centerY * getHeight();
        // The radius is always scaled by the width, even for the band's vertical spread. In a
        // 1000x500 view, radius 0.1 and centre 0.5 put the lines at 250 plus or minus 100.
        float r = radius * w;
        // Any mode other than 1 draws a circle; the band ignores centerX.
        if (mode == 1) {
            canvas.drawLine(0, cy - r, w, cy - r, paint);
            canvas.drawLine(0, cy + r, w, cy + r, paint);
        } else {
            canvas.drawCircle(cx, cy, r, paint);
        }
    }
}
