/*
 * Shows the picture through an image matrix that the transform tool sets, and optionally draws a
 * guide grid over it. The view never moves the picture itself: two-finger turns are turned into
 * angle differences and passed to the listener, which must update the matrix. renderBitmap draws
 * through the same matrix, clipped to the view's bounds, so the exported picture matches what is
 * on screen.
 */
package com.prisario.photoeditor.view.editor.transform;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * Image view for the transform tool. Its picture is placed by the image matrix the tool sets;
 * with {@link #setFitBounds} a 3 x 3 guide grid is drawn over the view's bounds, so straight lines
 * in the picture can be lined up. Two fingers turning on it report the angle turned to the
 * {@link OnRotateListener}.
 */
public class GuideImageView extends AppCompatImageView {

    /** Told the angle in degrees the fingers turned since the last report. */
    public interface OnRotateListener {
        void onRotate(float angle);
    }

    private final Paint guidePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean fitBounds;
    private OnRotateListener rotateListener;
    private float lastAngle;
    private boolean rotating;

    public GuideImageView(Context context) {
        this(context, null);
    }

    public GuideImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // An ImageView applies a custom image matrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        guidePaint.setStyle(Paint.Style.STROKE);
        guidePaint.setColor(0x99ffffff);
        guidePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
    }

    /** Shows (true) or hides the guide grid over the view's bounds. */
    public void setFitBounds(boolean fitBounds) {
        this.fitBounds = fitBounds;
        invalidate();
    }

    public void setOnRotateListener(OnRotateListener listener) {
        this.rotateListener = listener;
    }

    /**
     * Draws the picture through the current image matrix into a new w x h bitmap, {@code scale}
     * mapping view pixels onto it; parts of the bitmap the picture no longer covers stay
     * transparent.
     */
    public Bitmap renderBitmap(float scale, int width, int height) {
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = getDrawable();
        if (drawable == null) {
            return result;
        }
        Canvas canvas = new Canvas(result);
        canvas.scale(scale, scale);
        // The clip keeps only what the view shows. Example: a 540 x 720 view with scale 2 fills a
        // 1080 x 1440 bitmap.
        canvas.clipRect(0, 0, getWidth(), getHeight());
        canvas.concat(getImageMatrix());
        drawable.draw(canvas);
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (fitBounds) {
            for (int i = 1; i < 3; i++) {
                // Lines at a third and two thirds of each side; a 300 px wide view gets vertical
                // lines at x = 100 and 200.
                float x = getWidth() * i / 3f;
                float y = getHeight() * i / 3f;
                canvas.drawLine(x, 0, x, getHeight(), guidePaint);
                canvas.drawLine(0, y, getWidth(), y, guidePaint);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming the first finger is what makes the second finger's events arrive here.
                return true;
            case MotionEvent.ACTION_POINTER_DOWN:
                // Only the second finger starts a turn; a third finger does not reset the starting
                // angle.
                if (event.getPointerCount() == 2) {
                    rotating = true;
                    lastAngle = angle(event);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (rotating && event.getPointerCount() >= 2) {
                    float angle = angle(event);
                    // Example of the wrap: from 170 to -170 degrees the raw delta is -340, and the
                    // correction turns it into +20.
                    float delta = angle - lastAngle;
                    // keep within half a turn when the angle wraps around
                    if (delta > 180) {
                        delta -= 360;
                    } else if (delta < -180) {
                        delta += 360;
                    }
                    lastAngle = angle;
                    if (rotateListener != null && delta != 0) {
                        rotateListener.onRotate(delta);
                    }
                }
                return true;
            default:
                // Lifting one finger out of three keeps the turn going with the first two
                // pointers; lifting one of two, or up, cancel and any other action, ends it.
                if (event.getActionMasked() != MotionEvent.ACTION_POINTER_UP || event.getPointerCount() <= 2) {
                    rotating = false;
                }
                return true;
        }
    }

    private static float angle(MotionEvent event) {
        // The angle of the line from the first pointer to the second. Screen y grows downward, so
        // a positive change is clockwise on screen.
        return (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0)));
    }
}
