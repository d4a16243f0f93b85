/*
 * Draws a filled indicator: a small triangle pointing up near the right edge, with a rounded
 * rectangle below it that fills the rest of the bounds. All sizes are fixed in dp when the
 * drawable is constructed. The path is rebuilt on every draw, so the shape follows the current
 * bounds.
 */
package app.editor.widget.drawable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;

import com.lb.library.DensityUtils;

/**
 *        指示的三角形背景
 */
public class TriangleDrawable extends Drawable {
    private Paint paint;
    private Path path;
    private int cornerRadius;
    private int topOffset;
    private int arrowWidth;
    private int arrowInset;

    public TriangleDrawable(Context context) {
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(0xFFFFF24A);
        path = new Path();
        // These dp sizes are converted to pixels once here, so a later change in density is not
        // reflected.
        cornerRadius = DensityUtils.dp2px(context, 5f);
        topOffset = DensityUtils.dp2px(context, 8f);
        arrowWidth = DensityUtils.dp2px(context, 16f);
        arrowInset = DensityUtils.dp2px(context, 40f);
    }

    @Override
    public void draw(Canvas canvas) {
        path.reset();
        // The triangle's base runs along y = topOffset, from arrowInset to arrowInset + arrowWidth
        // in from the right edge, and its apex sits at y = 0. With 40, 16 and 8 dp, the base spans
        // 40–56 dp from the right and the apex is at 48 dp, the centre of the base.
        path.moveTo(getBounds().width() - arrowInset, topOffset);
        path.lineTo(getBounds().width() - arrowInset - arrowWidth, topOffset);
        path.lineTo(getBounds().width() - arrowInset - topOffset, 0f);
        path.close();
        canvas.drawPath(path, paint);

        RectF rectF = new RectF();
        // The body starts at topOffset, so the triangle sits directly on its top edge with no gap.
        rectF.set(0, topOffset, getBounds().width(), getBounds().height());
        canvas.drawRoundRect(rectF, cornerRadius, cornerRadius, paint);
    }

    @Override
    public int getOpacity() {
        // Reported as translucent because the rounded corners and the triangle leave parts of the
        // bounds transparent.
        return PixelFormat.TRANSLUCENT;
    }

    @Override
    public void setAlpha(int i) {
        paint.setAlpha(i);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
    }
}
