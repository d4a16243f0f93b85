/*
 * Measures itself from one side of the parent's spec and the stored SquareSizing. The base side
 * keeps the parent's size and the other side is computed from the ratio. Both are then passed on
 * as exact sizes, so the children lay out in that box.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.gallery.view.square.SquareSizing;

/**
 * A FrameLayout that keeps a width/height ratio: square unless a {@link SquareSizing} says
 * otherwise. The side the parent gives stays; the other follows from the ratio.
 */
public class SquareFrameLayout extends FrameLayout {
    private SquareSizing sizing = SquareSizing.of(SquareSizing.BASE_WIDTH, 1f);

    public SquareFrameLayout(Context context) {
        super(context);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SquareFrameLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setWhRatio(SquareSizing sizing) {
        this.sizing = sizing;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // A ratio of zero or below falls back to square, which also keeps the division below from
        // dividing by zero.
        float ratio = sizing.getWhRatio() > 0f ? sizing.getWhRatio() : 1f;
        int width;
        int height;
        if (sizing.getBase() == SquareSizing.BASE_HEIGHT) {
            height = View.MeasureSpec.getSize(heightMeasureSpec);
            width = Math.round(height * ratio);
        } else {
            width = View.MeasureSpec.getSize(widthMeasureSpec);
            // With width as the base, 1080 px at ratio 0.75 gives 1440 px high, whatever height
            // the parent offered.
            height = Math.round(width / ratio);
        }
        super.onMeasure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
    }
}
