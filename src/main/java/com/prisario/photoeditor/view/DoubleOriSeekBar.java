/*
 * Replaces the standard drawing only in double-origin mode. The track is drawn as a faint line,
 * the fill runs from the centre to the thumb's position in the accent colour, and the thumb goes
 * on top. Otherwise the platform bar draws itself. Only the lines are computed here; the thumb
 * keeps the bounds the base class gives it.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar that can fill from its middle instead of its start (double origin), for values that
 * go both ways from a centred default: the filled part runs from the middle to the thumb.
 */
public class DoubleOriSeekBar extends AppCompatSeekBar {

    private boolean doubleOrigin;
    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public DoubleOriSeekBar(Context context) {
        this(context, null);
    }

    public DoubleOriSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        trackPaint.setColor(0x4dffffff);
        trackPaint.setStrokeWidth(2 * density);
        fillPaint.setStrokeWidth(2 * density);
        TypedValue value = new TypedValue();
        // Falls back to opaque white when the theme defines no colorAccent; the resolved data is
        // used as a colour as it stands.
        fillPaint.setColor(context.getTheme().resolveAttribute(android.R.attr.colorAccent, value, true)
                ? value.data : 0xffffffff);
    }

    /** While the user drags the thumb (the fit tool's scale panel tells it so) it shows pressed. */
    public void setTouching(boolean touching) {
        setPressed(touching);
    }

    public void setDoubleOrigin(boolean doubleOrigin) {
        this.doubleOrigin = doubleOrigin;
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        // A max of 0 would divide by zero in the thumb position, so that case falls back to the
        // normal drawing.
        if (!doubleOrigin || getMax() <= 0) {
            super.onDraw(canvas);
            return;
        }
        int left = getPaddingLeft();
        int right = getWidth() - getPaddingRight();
        float y = getHeight() / 2f;
        float middle = (left + right) / 2f;
        // Progress maps linearly onto the padded width. With left 20, right 220, max 100 and
        // progress 25, thumbX is 70 and middle is 120, so the fill runs left from the middle.
        float thumbX = left + (right - left) * getProgress() / (float) getMax();
        canvas.drawLine(left, y, right, y, trackPaint);
        canvas.drawLine(middle, y, thumbX, y, fillPaint);
        Drawable thumb = getThumb();
        if (thumb != null) {
            int save = canvas.save();
            // This is the same translation the platform bar applies before drawing its thumb, so
            // the thumb lands where the standard bar would place it.
            canvas.translate(getPaddingLeft() - getThumbOffset(), getPaddingTop());
            thumb.draw(canvas);
            canvas.restoreToCount(save);
        }
    }
}
