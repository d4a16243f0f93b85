/*
 * A ruler-style slider whose 51 ticks, labelled -25 to 25 on every fifth tick, scroll under a
 * fixed centre dot; progress is clamped to [-25, 25]. onMeasure fixes the view size from dp
 * constants and then computes tick positions, so drawing relies on measurement having run first.
 * Dragging changes progress through moveProgressBy and reports fromUser=true. setProgressAnimated
 * sets progress from code, optionally animated with an ObjectAnimator, and reports fromUser=false.
 * Touch down, up and cancel also produce start and stop tracking callbacks.
 */
package com.prisario.photoeditor.view.editor.transform;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.Property;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.lb.library.DensityUtils;

import app.resid.ColorIds;

public class TransformSeekBar extends View {

    private float progress = 0;
    private float lastTouchX;
    private int tickTop;
    private int tickLength;
    private int circleRadius;
    private int viewWidth;
    private int viewHeight;
    /**
     * computeTicks and onDraw hard-code 25 as the centre index and onDraw labels ticks as i - 25,
     * so this count must stay 51 unless those are changed with it.
     */
    private int tickCount = 51;
    private int circleOffset;
    private float[] tickPositions = new float[tickCount];

    private Paint paint;
    private TextPaint textPaint;
    private Rect textBounds = new Rect();
    private String currentLabel;
    /**
     * Pixel distance from the centre tick to an outermost tick, equal to 25 * (tickGap +
     * lineWidth).
     */
    private float halfRange;
    private int lineWidth;
    private int tickGap;
    private ObjectAnimator animator;
    private OnSeekListener listener;

    public TransformSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(null);
        tickTop = DensityUtils.dp2px(context, 15f);
        tickLength = DensityUtils.dp2px(context, 20f);
        lineWidth = DensityUtils.dp2px(context, 1.5f);
        tickGap = DensityUtils.dp2px(context, 8f);
        circleOffset = DensityUtils.dp2px(context, 14f);
        circleRadius = DensityUtils.dp2px(context, 2.5f);
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setStrokeWidth(lineWidth);
        textPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setStrokeWidth(lineWidth);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(DensityUtils.sp2px(context, 10f));
    }

    private void computeTicks() {
        // Ticks are laid out outward from the view's centre at a spacing of tickGap + lineWidth.
        // For example, with tickGap 16 px and lineWidth 3 px the spacing is 19 px, the view is 570
        // px wide, and tick 0 sits 475 px left of the centre at x = -190, off screen; about 15
        // ticks show on each side.
        tickPositions[tickCount / 2] = viewWidth / 2f;
        for (int i = 0; i < tickCount; i++) {
            if (i < 25) {
                tickPositions[i] = tickPositions[25] - (25 - i) * (tickGap + lineWidth);
            } else if (i > 25) {
                tickPositions[i] = tickPositions[25] + (i - 25) * (tickGap + lineWidth);
            }
        }
        halfRange = 25 * (tickGap + lineWidth);
    }

    /**
     * ObjectAnimator reaches this setter through the Property given in setProgressAnimated.
     */
    private void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    private void moveProgressBy(float distance) {
        // A finger move of d px changes progress by -d / (2 * halfRange) * 100. With halfRange
        // 475, dragging 95 px to the right gives -10, and onDraw then shifts the ticks 190 px to
        // the right, so the ruler follows the finger at twice the finger's distance.
        progress += -distance / 2 / halfRange * 100;
        if (progress < -25) {
            progress = -25;
        }
        if (progress > 25) {
            progress = 25;
        }
        invalidate();
        if (listener != null) {
            listener.onProgressChanged(this, progress, true);
        }
    }

    public void setOnSeekListener(OnSeekListener listener) {
        this.listener = listener;
    }

    public void setProgressAnimated(float progress, boolean animated) {
        if (progress < -25) {
            progress = -25;
        }
        if (progress > 25) {
            progress = 25;
        }
        if (animated) {
            // The Property reads the field and writes through setProgress, so each animation frame
            // redraws while moving from the current value to the clamped target over 200 ms.
            animator = ObjectAnimator.ofFloat(this, new Property<TransformSeekBar, Float>(Float.class, "progress") {
                @Override
                public Float get(TransformSeekBar view) {
                    return view.progress;
                }

                @Override
                public void set(TransformSeekBar view, Float value) {
                    view.setProgress(value);
                }
            }, this.progress, progress);
            animator.setDuration(200);
            animator.start();
            // The listener gets the target value at once, before the animation reaches it.
            if (listener != null) {
                listener.onProgressChanged(this, progress, false);
            }
        } else {
            setProgress(progress);
            if (listener != null) {
                listener.onProgressChanged(this, progress, false);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float x, paddingTop, paddingBottom;
        for (int i = 0; i < tickCount; i++) {
            // Every tick is shifted by progress scaled to pixels; at progress 25 the shift is
            // -halfRange, which puts tick 50 (label 25) under the centre dot.
            x = tickPositions[i] - (progress / 25) * halfRange;
            paint.setColor(Color.WHITE);
            textPaint.setColor(Color.WHITE);
            // Every fifth tick is full-length with a number above it; the other ticks cover only
            // the middle half of the tick band.
            if (i % 5 == 0) {
                currentLabel = i - 25 + "";
                textPaint.getTextBounds(currentLabel, 0, currentLabel.length(), textBounds);
                // This baseline puts the label's bounds height in the middle of the tickTop band
                // above the ticks.
                canvas.drawText(currentLabel, x, tickTop - (tickTop - textBounds.height()) / 2f, textPaint);
                paddingTop = tickTop;
                paddingBottom = tickTop + tickLength;
            } else {
                paddingTop = tickTop + tickLength / 4f;
                paddingBottom = tickTop + 3 * tickLength / 4f;
            }
            canvas.drawLine(x, paddingTop, x, paddingBottom, paint);
        }
        paint.setColor(ContextCompat.getColor(getContext(), ColorIds.seekBarIndicator));
        // The dot is centred horizontally and sits halfway down the circleOffset band below the
        // ticks.
        canvas.drawCircle(getWidth() / 2f, tickTop + tickLength + circleOffset / 2f, circleRadius, paint);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The parent's measure specs are overridden with a fixed size, and ticks are recomputed
        // right after because computeTicks reads viewWidth.
        viewWidth = 30 * (tickGap + lineWidth);
        viewHeight = tickTop + tickLength + circleOffset;
        setMeasuredDimension(viewWidth, viewHeight);
        computeTicks();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            lastTouchX = event.getX();
            if (listener != null) {
                listener.onStartTrackingTouch(this);
            }
            break;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            if (listener != null) {
                listener.onStopTrackingTouch(this);
            }
            break;
        case MotionEvent.ACTION_MOVE:
            // Only the change since the previous event is applied, so the total movement does not
            // depend on how often move events arrive.
            moveProgressBy(event.getX() - lastTouchX);
            lastTouchX = event.getX();
            break;
        }
        // Returning true for every event keeps the move and up events coming to this view after
        // the down.
        return true;
    }

    public interface OnSeekListener {
        void onProgressChanged(TransformSeekBar seekBar, float progress, boolean fromUser);

        void onStartTrackingTouch(TransformSeekBar seekBar);

        void onStopTrackingTouch(TransformSeekBar seekBar);
    }
}
