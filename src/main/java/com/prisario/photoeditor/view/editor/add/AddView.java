/*
 * Holds a background bitmap stretched over the view and a foreground positioned by one matrix,
 * which gestures post translations, scales and rotations onto. The foreground is placed lazily,
 * from onSizeChanged or onDraw, once the view has a size. Drawing paints both pictures, a white
 * outline and a close button at the foreground's mapped top-left corner. createResultBitmap reuses
 * the picture drawing, without the outline and button, to render the result at another size.
 */
package com.prisario.photoeditor.view.editor.add;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A picture (the background, filling the view) with a second picture over it (the foreground)
 * that one finger moves and two fingers scale and turn. The foreground's opacity follows
 * {@link #setProgress}; the round button at its top-left corner closes the tool.
 */
public class AddView extends View {

    /** Told when the close button on the foreground is tapped. */
    public interface OnCloseListener {
        void onClose();
    }

    private final float density;
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG | Paint.ANTI_ALIAS_FLAG);
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint buttonPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /** Foreground picture to view. */
    private final Matrix foregroundMatrix = new Matrix();
    private OnCloseListener closeListener;
    private Bitmap background;
    private Bitmap foreground;
    /**
     * Set when a new foreground must be placed, possibly before the view has a size;
     * placeForeground clears it once placement succeeds.
     */
    private boolean needsPlacing;
    private int alpha = 255;

    /**
     * 0 is idle, 1 a one-finger drag and 2 a two-finger pinch and turn; lastX and lastY hold the
     * finger or the two fingers' midpoint.
     */
    private int touchMode;
    private float lastX;
    private float lastY;
    private float lastSpan;
    private float lastAngle;

    public AddView(Context context) {
        this(context, null);
    }

    public AddView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        framePaint.setStyle(Paint.Style.STROKE);
        framePaint.setColor(Color.WHITE);
        framePaint.setStrokeWidth(density);
        buttonPaint.setColor(0xffff5252);
        crossPaint.setColor(Color.WHITE);
        crossPaint.setStrokeWidth(2 * density);
    }

    public void setOnCloseListener(OnCloseListener listener) {
        this.closeListener = listener;
    }

    public void setBackgroundBitmap(Bitmap bitmap) {
        this.background = bitmap;
        invalidate();
    }

    /**
     * Sets the foreground. With {@code needTrans} (a first picture) it is placed anew in the
     * middle at half the view's shorter side; otherwise the new picture takes the place and width
     * of the old one.
     */
    public void setForegroundBitmap(Bitmap bitmap, boolean needTrans) {
        Bitmap old = foreground;
        this.foreground = bitmap;
        // A missing old picture is also placed anew, since there is no position to inherit.
        if (needTrans || old == null) {
            needsPlacing = true;
            placeForeground();
        } else {
            // The old centre is kept in view pixels. The matrix is pre-scaled by the old width
            // over the new width, so the new picture shows as wide as the old one; replacing a
            // 200px-wide picture with a 400px one scales by 0.5. The new centre is then moved onto
            // the old one.
            float[] oldCenter = {old.getWidth() / 2f, old.getHeight() / 2f};
            foregroundMatrix.mapPoints(oldCenter);
            float factor = old.getWidth() / (float) bitmap.getWidth();
            foregroundMatrix.preScale(factor, factor);
            float[] newCenter = {bitmap.getWidth() / 2f, bitmap.getHeight() / 2f};
            foregroundMatrix.mapPoints(newCenter);
            foregroundMatrix.postTranslate(oldCenter[0] - newCenter[0], oldCenter[1] - newCenter[1]);
        }
        invalidate();
    }

    /** Foreground opacity in percent. */
    public void setProgress(int progress) {
        // Integer division turns the percent into 0..255, then it is clamped: 50 gives 127, and
        // anything above 100 gives 255.
        this.alpha = Math.max(0, Math.min(255, progress * 255 / 100));
        invalidate();
    }

    /**
     * Draws background and foreground, without the frame and button, into a new w x h bitmap;
     * {@code scale} maps the view's pixels onto it.
     */
    public Bitmap createResultBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // The canvas is scaled so that view coordinates land on the bitmap; a 1080px view rendered
        // into 2160px uses a scale of 2.
        canvas.scale(scale, scale);
        drawPictures(canvas);
        return result;
    }

    private void placeForeground() {
        // Placement needs a size because it centres the picture and scales its longer side to half
        // the view's shorter side; a 1080x1920 view and a 400x200 picture give a scale of 540/400
        // = 1.35.
        if (!needsPlacing || foreground == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        needsPlacing = false;
        float target = Math.min(getWidth(), getHeight()) / 2f;
        float scale = target / Math.max(foreground.getWidth(), foreground.getHeight());
        foregroundMatrix.setScale(scale, scale);
        foregroundMatrix.postTranslate((getWidth() - foreground.getWidth() * scale) / 2,
                (getHeight() - foreground.getHeight() * scale) / 2);
    }

    private void drawPictures(Canvas canvas) {
        if (background != null) {
            // The background is stretched to the whole view, without keeping its aspect ratio.
            RectF dst = new RectF(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(background, null, dst, bitmapPaint);
        }
        if (foreground != null) {
            // The shared paint's alpha is restored so that the background is not faded on the next
            // draw.
            bitmapPaint.setAlpha(alpha);
            canvas.drawBitmap(foreground, foregroundMatrix, bitmapPaint);
            bitmapPaint.setAlpha(255);
        }
    }

    /** Corners of the foreground in view pixels: left-top, right-top, right-bottom, left-bottom. */
    private float[] foregroundCorners() {
        // The points come in this order so that the outline loop can join each corner to the next
        // with wrap-around; c[0], c[1] is where the close button sits.
        float[] pts = {0, 0, foreground.getWidth(), 0, foreground.getWidth(), foreground.getHeight(),
                0, foreground.getHeight()};
        foregroundMatrix.mapPoints(pts);
        return pts;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        placeForeground();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Placement is retried here in case the foreground arrived before the view had a size.
        placeForeground();
        drawPictures(canvas);
        if (foreground != null) {
            float[] c = foregroundCorners();
            for (int i = 0; i < 8; i += 2) {
                canvas.drawLine(c[i], c[i + 1], c[(i + 2) % 8], c[(i + 3) % 8], framePaint);
            }
            float r = 10 * density;
            canvas.drawCircle(c[0], c[1], r, buttonPaint);
            float d = r / 2;
            canvas.drawLine(c[0] - d, c[1] - d, c[0] + d, c[1] + d, crossPaint);
            canvas.drawLine(c[0] + d, c[1] - d, c[0] - d, c[1] + d, crossPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (foreground == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN: {
                float[] c = foregroundCorners();
                float slop = 16 * density;
                // A touch within 16dp of the corner hits the close button, a wider target than the
                // 10dp circle drawn.
                if (Math.hypot(event.getX() - c[0], event.getY() - c[1]) < slop) {
                    touchMode = 0;
                    if (closeListener != null) {
                        closeListener.onClose();
                    }
                    return true;
                }
                // Any other touch down starts a drag, even outside the foreground.
                touchMode = 1;
                lastX = event.getX();
                lastY = event.getY();
                return true;
            }
            case MotionEvent.ACTION_POINTER_DOWN:
                if (event.getPointerCount() == 2) {
                    touchMode = 2;
                    lastSpan = span(event);
                    lastAngle = angle(event);
                    lastX = (event.getX(0) + event.getX(1)) / 2;
                    lastY = (event.getY(0) + event.getY(1)) / 2;
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == 1) {
                    foregroundMatrix.postTranslate(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                    invalidate();
                } else if (touchMode == 2 && event.getPointerCount() >= 2) {
                    float midX = (event.getX(0) + event.getX(1)) / 2;
                    float midY = (event.getY(0) + event.getY(1)) / 2;
                    float newSpan = span(event);
                    float newAngle = angle(event);
                    // Each step moves the picture with the midpoint, then scales and turns it
                    // about the new midpoint, so the picture follows both fingers.
                    foregroundMatrix.postTranslate(midX - lastX, midY - lastY);
                    if (lastSpan > 0) {
                        float factor = newSpan / lastSpan;
                        foregroundMatrix.postScale(factor, factor, midX, midY);
                    }
                    foregroundMatrix.postRotate(newAngle - lastAngle, midX, midY);
                    lastSpan = newSpan;
                    lastAngle = newAngle;
                    lastX = midX;
                    lastY = midY;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting either finger ends the gesture; the remaining finger does not drag until
                // a new touch down.
                touchMode = 0;
                return true;
            default:
                touchMode = 0;
                return true;
        }
    }

    private static float span(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }

    private static float angle(MotionEvent event) {
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
