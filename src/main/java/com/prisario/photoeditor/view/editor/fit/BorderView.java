/*
 * Composes a photo with a border material. The photo is scaled to cover the target area, the mask
 * keeps only the part of the photo where the mask is opaque, and the frame is drawn on top. onDraw
 * renders at the view's size and getResultBitmap renders at the frame bitmap's size, both through
 * the same private draw method, so the preview and the saved result follow the same steps.
 * setBitmaps resets the rotation and the flip.
 */
package com.prisario.photoeditor.view.editor.fit;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * The preview of a picture inside a border material: the picture fills the material's frame,
 * cut by its mask, with the frame drawn over it. The picture can be turned by quarter turns and
 * mirrored; {@link #getResultBitmap()} renders the result at the frame's own size.
 */
public class BorderView extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);

    private Bitmap image;
    private Bitmap frame;
    private Bitmap mask;
    private int rotation;
    private boolean flipped;

    public BorderView(Context context) {
        this(context, null);
    }

    public BorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
        // Drawing uses a software layer; the DST_IN mask in draw acts on the offscreen layer that
        // draw opens.
        setLayerType(LAYER_TYPE_SOFTWARE, null);
    }

    public void setBitmaps(Bitmap image, Bitmap frame, Bitmap mask) {
        this.image = image;
        this.frame = frame;
        this.mask = mask;
        this.rotation = 0;
        this.flipped = false;
        invalidate();
    }

    /** Turns the picture a quarter turn clockwise. */
    public void rotate() {
        rotation = (rotation + 90) % 360;
        invalidate();
    }

    /** Mirrors the picture left to right. */
    public void flip() {
        flipped = !flipped;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (getWidth() > 0 && getHeight() > 0) {
            draw(canvas, getWidth(), getHeight());
        }
    }

    /** The picture in the material at the frame's size (may be called off the main thread). */
    public Bitmap getResultBitmap() {
        if (frame == null) {
            // Without a frame there is nothing to compose, so the picture itself is returned when
            // it is untouched; otherwise a new bitmap is turned by the same flip-then-rotate
            // order. Example: a 400 x 300 picture at rotation 90 comes back as 300 x 400.
            if (image == null || (rotation == 0 && !flipped)) {
                return image;
            }
            Matrix turn = new Matrix();
            if (flipped) {
                turn.postScale(-1, 1);
            }
            turn.postRotate(rotation);
            return Bitmap.createBitmap(image, 0, 0, image.getWidth(), image.getHeight(), turn, true);
        }
        Bitmap result = Bitmap.createBitmap(frame.getWidth(), frame.getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(result), frame.getWidth(), frame.getHeight());
        return result;
    }

    private void draw(Canvas canvas, int width, int height) {
        if (image == null) {
            return;
        }
        // The layer limits DST_IN to what is drawn inside it, so the mask trims only the picture
        // and not anything already on the canvas; restoreToCount composites the result back.
        int layer = canvas.saveLayer(0, 0, width, height, null);
        // At 90 or 270 degrees the picture's sides swap, so the cover scale uses the turned size.
        // Example: a 400 x 300 picture turned 90 into a 600 x 600 area counts as 300 x 400, scale
        // = max(600/300, 600/400) = 2, giving 600 x 800, and the overflow lies outside the layer.
        boolean quarter = rotation % 180 != 0;
        float imageWidth = quarter ? image.getHeight() : image.getWidth();
        float imageHeight = quarter ? image.getWidth() : image.getHeight();
        float scale = Math.max(width / imageWidth, height / imageHeight);
        Matrix matrix = new Matrix();
        // The order matters: centre the picture on the origin, mirror it, turn it, scale it, then
        // move it to the area's centre, so the flip and the rotation both happen about the
        // picture's middle.
        matrix.postTranslate(-image.getWidth() / 2f, -image.getHeight() / 2f);
        if (flipped) {
            matrix.postScale(-1, 1);
        }
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        matrix.postTranslate(width / 2f, height / 2f);
        canvas.drawBitmap(image, matrix, paint);
        Rect bounds = new Rect(0, 0, width, height);
        if (mask != null) {
            canvas.drawBitmap(mask, null, bounds, maskPaint);
        }
        if (frame != null) {
            canvas.drawBitmap(frame, null, bounds, paint);
        }
        canvas.restoreToCount(layer);
    }
}
