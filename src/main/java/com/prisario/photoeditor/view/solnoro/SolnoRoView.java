/*
 * Draws a square cell in two passes: first a background chosen from the shared FitController, then
 * the photo fitted and centred over it with the controller's foreground matrix. The bitmaps come
 * in through setters that do not redraw, so callers set them and then call refresh. Both bitmaps
 * are drawn with bitmap filtering and anti-aliasing, so scaled pictures stay smooth.
 */
package com.prisario.photoeditor.view.solnoro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

/**
 * One square cell of the multi-fit screen: the background the shared {@link FitController}
 * names (its custom colour, pattern or picture, or else this photo blurred), and the photo fitted
 * inside the square over it, as the batch export draws each saved picture.
 */
public class SolnoRoView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private FitController fitController;
    /** The photo blurred, shown when the controller has no custom background. */
    private Bitmap backgroundBitmap;
    /** The photo with the filter and adjustments drawn on it. */
    private Bitmap photoBitmap;

    public SolnoRoView(Context context) {
        super(context);
    }

    public SolnoRoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setFitController(FitController fitController) {
        this.fitController = fitController;
    }

    public void setBackgroundBitmap(Bitmap backgroundBitmap) {
        this.backgroundBitmap = backgroundBitmap;
    }

    public void setPhotoBitmap(Bitmap photoBitmap) {
        this.photoBitmap = photoBitmap;
    }

    /** Draws the cell again with the controller's current look. */
    public void refresh() {
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the width the parent allows and uses it for the height too, which makes the cell
        // square.
        int size = getMeasuredWidth();
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // Nothing can be scaled into an empty view, and without a controller there is no matrix to
        // draw with.
        if (width == 0 || height == 0 || fitController == null) {
            return;
        }
        // While a custom background is enabled the blurred photo is never drawn, even when the
        // image is null or of another type; in that case nothing is drawn behind the photo.
        if (fitController.isEnabled()) {
            Object background = fitController.getImage();
            if (background instanceof Drawable) {
                Drawable drawable = (Drawable) background;
                // A drawable is stretched over the whole cell, while a bitmap is scaled to cover
                // it.
                drawable.setBounds(0, 0, width, height);
                drawable.draw(canvas);
            } else if (background instanceof Bitmap) {
                Bitmap bitmap = (Bitmap) background;
                canvas.drawBitmap(bitmap, fitController.computeBackgroundMatrix(bitmap, width, height), paint);
            } else if (background instanceof Integer) {
                canvas.drawColor((Integer) background);
            }
        } else if (backgroundBitmap != null) {
            canvas.drawBitmap(backgroundBitmap, fitController.computeBackgroundMatrix(backgroundBitmap, width, height), paint);
        }
        if (photoBitmap != null) {
            canvas.drawBitmap(photoBitmap, fitController.computeForegroundMatrix(photoBitmap, width, height), paint);
        }
    }
}
