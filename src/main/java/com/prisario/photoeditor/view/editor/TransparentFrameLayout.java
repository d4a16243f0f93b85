/*
 * Paints an 8dp grey-and-white chequerboard across the whole view in the frame's own onDraw, and
 * the children are drawn on top of it afterwards.
 */
package com.prisario.photoeditor.view.editor;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A frame that draws a grey-and-white chequerboard behind its children, so that the transparent
 * parts of a preview (a border material's cut-out) show as transparent.
 */
public class TransparentFrameLayout extends FrameLayout {

    private final Paint paint = new Paint();
    private final int cellSize;

    public TransparentFrameLayout(Context context) {
        this(context, null);
    }

    public TransparentFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cell is at least one pixel, because a zero step would never end the loops below.
        cellSize = Math.max(1, Math.round(8 * context.getResources().getDisplayMetrics().density));
        // A FrameLayout skips onDraw by default; this turns drawing back on so the pattern is
        // painted.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        for (int top = 0, row = 0; top < height; top += cellSize, row++) {
            for (int left = 0, column = 0; left < width; left += cellSize, column++) {
                // The parity of row plus column alternates the colours in both directions; the
                // last row and column are cut off at the view's edge.
                paint.setColor((row + column) % 2 == 0 ? 0xffffffff : 0xffcccccc);
                canvas.drawRect(left, top, Math.min(left + cellSize, width), Math.min(top + cellSize, height), paint);
            }
        }
        super.onDraw(canvas);
    }
}
