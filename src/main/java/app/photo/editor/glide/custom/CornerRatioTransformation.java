/*
 * Glide transformation that shrinks the picture into a rectangle inset by margin pixels, clips it
 * to a rounded rectangle whose corner radius is radius times that rectangle's shorter side, and
 * draws it onto a transparent bitmap of the input's size. equals, hashCode and the disk cache key
 * all use both radius and margin, so Glide shares cached results only between instances with equal
 * settings.
 */
package app.photo.editor.glide.custom;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Draws the picture inset by a margin in pixels, with corners rounded by a fraction of the inset
 * picture's shorter side (0.5 makes a circle of a square), on a transparent picture of the same
 * size.
 */
public class CornerRatioTransformation extends BitmapTransformation {

    /**
     * Written ahead of the numbers in the hash and in the disk key, so these keys differ from
     * another transformation type with the same values.
     */
    private static final String ID = "app.photo.editor.glide.custom.CornerRatioTransformation";

    private final float radius;
    private final int margin;

    public CornerRatioTransformation(float radius, int margin) {
        this.radius = radius;
        this.margin = margin;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        // The output keeps the input's own size; outWidth and outHeight are not used.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setHasAlpha(true);
        result.eraseColor(0);
        // Example: a 200x100 picture with margin 10 gives a 180x80 rect, while margin 50 gives
        // zero height and returns the bitmap fully transparent.
        RectF rect = new RectF(margin, margin, width - margin, height - margin);
        if (rect.width() <= 0 || rect.height() <= 0) {
            return result;
        }
        BitmapShader shader = new BitmapShader(toTransform, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        Matrix matrix = new Matrix();
        // FILL scales each axis on its own, so the whole picture fills the inset rect even when
        // the aspect changes: 200x100 into 180x80 scales by 0.9 and 0.8.
        matrix.setRectToRect(new RectF(0, 0, width, height), rect, Matrix.ScaleToFit.FILL);
        shader.setLocalMatrix(matrix);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        paint.setShader(shader);
        // With radius 0.5 and the 180x80 rect, r = 40, so both short sides become full
        // semicircles.
        float r = Math.min(rect.width(), rect.height()) * radius;
        new Canvas(result).drawRoundRect(rect, r, r, paint);
        return result;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof CornerRatioTransformation)) {
            return false;
        }
        CornerRatioTransformation other = (CornerRatioTransformation) o;
        return other.radius == radius && other.margin == margin;
    }

    @Override
    public int hashCode() {
        return (ID.hashCode() * 31 + Float.floatToIntBits(radius)) * 31 + margin;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        messageDigest.update(ByteBuffer.allocate(8).putFloat(radius).putInt(margin).array());
    }
}
