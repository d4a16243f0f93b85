/*
 * Shows a photo under a fixed overlay image and moves, scales and rotates the photo through
 * gesture callbacks inherited from GestureView. The photo is drawn through displayMatrix, kept
 * equal to fitMatrix (cover-fit into the view) followed by userMatrix (accumulated gestures),
 * while overlayMatrix contain-fits the overlay and ignores gestures. After each change,
 * updateBounds maps the bitmap to screen so photoBounds supplies the gesture pivot and the guide
 * positions. Both fits depend on bitmap and view sizes, so setBitmaps and onSizeChanged each
 * rebuild them.
 */
package com.prisario.photoeditor.view.editor.frame;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.view.editor.GestureView;
import com.lb.library.DensityUtils;

import app.resid.DrawableIds;

public class FrameView extends GestureView {
    private Bitmap photoBitmap, overlayBitmap;
    private Matrix overlayMatrix, fitMatrix, userMatrix, displayMatrix;
    private RectF photoBounds;
    private PaintFlagsDrawFilter drawFilter;
    private Paint bitmapPaint, guidePaint;

    public FrameView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FrameView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        overlayMatrix = new Matrix();
        fitMatrix = new Matrix();
        userMatrix = new Matrix();
        displayMatrix = new Matrix();
        photoBounds = new RectF();
        // Set on the canvas in onDraw so scaled or rotated bitmaps are filtered and anti-aliased.
        drawFilter = new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);

        setBackgroundColor(0xffffffff);
        bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        guidePaint.setColor(0xffffffff);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setStrokeWidth(DensityUtils.dp2px(context, 1));
        // 10 px dashes with 5 px gaps, used for the centre cross at right-angle rotations.
        guidePaint.setPathEffect(new DashPathEffect(new float[]{10, 5}, 0));
        verticalGuide = ContextCompat.getDrawable(context, DrawableIds.verticalGuide);
        horizontalGuide = ContextCompat.getDrawable(context, DrawableIds.horizontalGuide);
    }

    @Override
    protected void onReset() {
        translation[0] = 0;
        translation[1] = 0;
        totalScale = 1;
        totalRotation = 0;
        userMatrix.reset();
        displayMatrix.set(fitMatrix);
        updateBounds();
        invalidate();
    }

    /**
     * snapAngleAccum collects rotation held back while parked on a multiple of 90 degrees;
     * snapOffsetX and snapOffsetY do the same for drag at zero translation.
     */
    private float snapAngleAccum, snapOffsetX, snapOffsetY;

    @Override
    protected void onRotate(float detectDegrees, float centerX) {
        // Within 5 degrees of a multiple of 90 and turning toward it, the step becomes exactly the
        // remainder, e.g. totalRotation -93 with a positive step: -93 % 90 is -3, deltaRotation
        // becomes 3 and the total lands on -90.
        if (deltaRotation > 0) {
            if (totalRotation < 0 && 0 < Math.abs(totalRotation % 90) && Math.abs(totalRotation % 90) < 5) {
                deltaRotation = Math.abs(totalRotation % 90);
            }

            if (totalRotation > 0 && 85 < Math.abs(totalRotation % 90)) {
                deltaRotation = 90 - Math.abs(totalRotation % 90);
            }
        } else {
            if (totalRotation > 0 && 0 < Math.abs(totalRotation % 90) && Math.abs(totalRotation % 90) < 5) {
                deltaRotation = -Math.abs(totalRotation % 90);
            }

            if (totalRotation < 0 && 85 < Math.abs(totalRotation % 90)) {
                deltaRotation = Math.abs(totalRotation % 90) - 90;
            }
        }
        // On a multiple of 90, steps are suppressed until they add up to 10 degrees either way;
        // only the step crossing that threshold is applied, and the accumulator clears once the
        // angle is off the multiple.
        if (totalRotation % 90 == 0) {
            snapAngleAccum += deltaRotation;
            if (Math.abs(snapAngleAccum) < 10) {
                deltaRotation = 0;
            }
        } else {
            snapAngleAccum = 0;
        }

        totalRotation += deltaRotation;
        // Keeps totalRotation strictly between -360 and 360, with the sign of the rotation.
        totalRotation %= 360;
        // The pivot is the photo's on-screen centre; photoBounds is the bounding box of the mapped
        // bitmap, whose centre is also the centre of the rotated image.
        userMatrix.postRotate(deltaRotation, photoBounds.centerX(), photoBounds.centerY());
        displayMatrix.set(fitMatrix);
        displayMatrix.postConcat(userMatrix);
        updateBounds();
    }

    @Override
    protected void onScale(float scale, float focusX) {
        // Only the upper bound is limited: the step is cut so the total reaches exactly 10, e.g.
        // total 8 with step 1.5 becomes step 1.25.
        if (totalScale * deltaScale > 10) {
            deltaScale = 10 / totalScale;
        }
        totalScale *= deltaScale;
        userMatrix.postScale(deltaScale, deltaScale, photoBounds.centerX(), photoBounds.centerY());
        displayMatrix.set(fitMatrix);
        displayMatrix.postConcat(userMatrix);
        updateBounds();
    }

    private Drawable verticalGuide, horizontalGuide;

    @Override
    protected void onTranslate() {
        // On each axis, a drag toward zero that starts within 20 px of it is replaced by exactly
        // the remaining offset, e.g. translation -15 with dx 4 gives dx 15 and lands on 0.
        if (dx > 0 && translation[0] < 0 && translation[0] > -20) {
            dx = 0 - translation[0];
        }

        if (dx <= 0 && translation[0] > 0 && translation[0] < 20) {
            dx = 0 - translation[0];
        }

        if (dy > 0 && translation[1] < 0 && translation[1] > -20) {
            dy = 0 - translation[1];
        }

        if (dy <= 0 && translation[1] > 0 && translation[1] < 20) {
            dy = 0 - translation[1];
        }

        // At zero, drag is held back until it adds up to 40 px, giving the centred position a
        // detent; the counter resets once that axis is away from zero.
        if (translation[0] == 0) {
            snapOffsetX += dx;
            if (Math.abs(snapOffsetX) < 40) {
                dx = 0;
            }
        } else {
            snapOffsetX = 0;
        }

        if (translation[1] == 0) {
            snapOffsetY += dy;
            if (Math.abs(snapOffsetY) < 40) {
                dy = 0;
            }
        } else {
            snapOffsetY = 0;
        }

        translation[0] += dx;
        translation[1] += dy;
        userMatrix.postTranslate(dx, dy);
        displayMatrix.set(fitMatrix);
        displayMatrix.postConcat(userMatrix);
        updateBounds();
    }

    /**
     * Renders the whole view, background included, into a new ARGB bitmap; zoomScale enlarges view
     * coordinates so a bigger output keeps the framing, e.g. a 1080 px wide view at 2.0 fills a
     * 2160 px wide bitmap.
     */
    public Bitmap captureBitmap(float zoomScale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.scale(zoomScale, zoomScale);
        draw(canvas);
        return result;
    }

    public void updateBounds() {
        if (photoBitmap == null) {
            return;
        }
        photoBounds.set(0, 0, photoBitmap.getWidth(), photoBitmap.getHeight());
        displayMatrix.mapRect(photoBounds);
    }

    public void setBitmaps(Bitmap photoBitmap, Bitmap overlayBitmap) {
        this.photoBitmap = photoBitmap;
        this.overlayBitmap = overlayBitmap;
        // Gesture totals and userMatrix restart for the new photo before both fits are rebuilt
        // from the new bitmap sizes.
        translation[0] = 0;
        translation[1] = 0;
        totalScale = 1;
        totalRotation = 0;
        userMatrix.reset();
        updateOverlayMatrix();
        updateFitMatrix();
        invalidate();
    }

    public void updateOverlayMatrix() {
        if (overlayBitmap == null) {
            return;
        }

        int maskWidth = overlayBitmap.getWidth();
        int maskHeight = overlayBitmap.getHeight();
        float maskR = (float) maskWidth / maskHeight;
        float viewR = (float) viewWidth / viewHeight;
        overlayMatrix.reset();
        // Contain fit: a relatively wider overlay spans the full width and is centred vertically,
        // otherwise it spans the full height; e.g. an 800x800 overlay in a 1000x1500 view scales
        // by 1.25 and sits 250 px down.
        if (maskR >= viewR) {
            float scale = viewWidth / (float) maskWidth;
            float y0 = (viewHeight - viewWidth / maskR) / 2;
            overlayMatrix.postScale(scale, scale);
            overlayMatrix.postTranslate(0, y0);
        } else {
            float scale = viewHeight / (float) maskHeight;
            float x0 = (viewWidth - viewHeight * maskR) / 2;
            overlayMatrix.postScale(scale, scale);
            overlayMatrix.postTranslate(x0, 0);
        }
    }

    public void updateFitMatrix() {
        if (photoBitmap == null) {
            return;
        }
        int photoWidth = photoBitmap.getWidth();
        int photoHeight = photoBitmap.getHeight();
        float photoR = (float) photoWidth / photoHeight;
        float viewR = (float) viewWidth / viewHeight;
        fitMatrix.reset();
        // Cover fit, the opposite choice to the overlay: a relatively wider photo matches the view
        // height and overflows sideways, centred by a negative x0; e.g. a 2000x1000 photo in a
        // 1000x1000 view keeps scale 1 and shifts by -500.
        if (photoR >= viewR) {
            float s = viewHeight / (float) photoHeight;
            float x0 = (viewWidth - viewHeight * photoR) / 2;
            fitMatrix.postScale(s, s);
            fitMatrix.postTranslate(x0, 0);
        } else {
            float s = viewWidth / (float) photoWidth;
            float y0 = (viewHeight - viewWidth / photoR) / 2;
            fitMatrix.postScale(s, s);
            fitMatrix.postTranslate(0, y0);
        }
        displayMatrix.set(fitMatrix);
        displayMatrix.postConcat(userMatrix);
        updateBounds();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.setDrawFilter(drawFilter);
        if (photoBitmap != null) {
            canvas.drawBitmap(photoBitmap, displayMatrix, bitmapPaint);
        }
        if (overlayBitmap != null) {
            canvas.drawBitmap(overlayBitmap, overlayMatrix, bitmapPaint);
        }
        // Guides show only during a touch: 10 px by 100 px marks at the view edges, in line with
        // the photo centre on any axis at zero translation, plus a dashed cross reaching a quarter
        // of the bounds each way at right-angle rotations.
        if (touching) {
            if (translation[0] == 0) {
                verticalGuide.setBounds((int) photoBounds.centerX() - 5, 0, (int) photoBounds.centerX() + 5, 100);
                verticalGuide.draw(canvas);
                verticalGuide.setBounds((int) photoBounds.centerX() - 5, getHeight() - 100, (int) photoBounds.centerX() + 5, getHeight());
                verticalGuide.draw(canvas);
            }

            if (translation[1] == 0) {
                horizontalGuide.setBounds(0, (int) photoBounds.centerY() - 5, 100, (int) photoBounds.centerY() + 5);
                horizontalGuide.draw(canvas);
                horizontalGuide.setBounds(getWidth() - 100, (int) photoBounds.centerY() - 5, getWidth(), (int) photoBounds.centerY() + 5);
                horizontalGuide.draw(canvas);
            }

            if (totalRotation % 90 == 0) {
                canvas.drawLine(photoBounds.centerX(), photoBounds.centerY(), photoBounds.centerX(), photoBounds.centerY() - photoBounds.height() / 4, guidePaint);
                canvas.drawLine(photoBounds.centerX(), photoBounds.centerY(), photoBounds.centerX(), photoBounds.centerY() + photoBounds.height() / 4, guidePaint);
                canvas.drawLine(photoBounds.centerX(), photoBounds.centerY(), photoBounds.centerX() - photoBounds.width() / 4, photoBounds.centerY(), guidePaint);
                canvas.drawLine(photoBounds.centerX(), photoBounds.centerY(), photoBounds.centerX() + photoBounds.width() / 4, photoBounds.centerY(), guidePaint);
            }

        }
    }

    private int viewWidth;
    private int viewHeight;

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Both fits are recomputed for the new size; any photo and overlay already set are
        // re-fitted while userMatrix is kept.
        this.viewWidth = w;
        this.viewHeight = h;
        updateOverlayMatrix();
        updateFitMatrix();
    }
}
