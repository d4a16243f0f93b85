/*
 * Draws the seek bar as usual. While the caller has set tracking to true, it then paints the
 * progress number centred above the thumb, in white text scaled by the user's font size.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that shows its value as a number above the thumb while the user drags it.
 */
public class NumberSeekBar extends AppCompatSeekBar {

    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean tracking;

    public NumberSeekBar(Context context) {
        this(context, null);
    }

    public NumberSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint.setColor(0xffffffff);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    /** True while the user drags the thumb: the value shows above it. */
    public void setTracking(boolean tracking) {
        this.tracking = tracking;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!tracking) {
            return;
        }
        Drawable thumb = getThumb();
        if (thumb == null) {
            return;
        }
        Rect bounds = thumb.getBounds();
        // The thumb's bounds are relative to the track, which the seek bar draws shifted by the
        // left padding less the thumb offset. Adding that shift turns them into view coordinates.
        float x = getPaddingLeft() - getThumbOffset() + bounds.centerX();
        float y = getPaddingTop() + bounds.top - textPaint.descent();
        // Clamps the baseline to at least one text height, so the number is never drawn above the
        // view's top edge.
        canvas.drawText(String.valueOf(getProgress()), x, Math.max(y, textPaint.getTextSize()), textPaint);
    }
}
