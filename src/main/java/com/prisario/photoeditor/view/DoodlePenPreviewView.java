/*
 * A passive preview: setPenSize stores the size and invalidates, and onDraw paints a translucent
 * white disc with a thin grey ring of the same radius.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Shows the current pen as a filled circle at the centre of the view while the size slider is
 * dragged. The size is in dp, as the draw views take their pen widths.
 */
public class DoodlePenPreviewView extends View {
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    /**
     * Starts at 6 dp, the same default as DrawView's pen width.
     */
    private int penSize = 6;

    public DoodlePenPreviewView(Context context) {
        this(context, null);
    }

    public DoodlePenPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        fillPaint.setColor(0xccffffff);
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(density);
        ringPaint.setColor(0xff888888);
    }

    public void setPenSize(int size) {
        this.penSize = size;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The diameter equals the pen width in pixels; for example, 6 dp at density 2 gives a 6 px
        // radius. The 1 px floor keeps a size of 0 visible.
        float radius = Math.max(1f, penSize * density / 2f);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, fillPaint);
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, ringPaint);
    }
}
