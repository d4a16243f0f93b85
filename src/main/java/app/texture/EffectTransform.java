/*
 * A Glide bitmap transformation that blurs the loaded bitmap with repeated box blurs. The blur
 * radius scales with a strength clamped to 0..100. transform copies the pixels out, runs three
 * row-then-column passes that bounce between two arrays, and writes the result into a bitmap taken
 * from Glide's pool. equals, hashCode and the disk cache key all depend on the strength, so each
 * strength is cached separately.
 */
package app.texture;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * Blurs a picture used as a background, by a strength from 0 (unchanged) to 100 (a blur radius
 * of {@link #MAX_RADIUS} pixels).
 */
public class EffectTransform extends BitmapTransformation {

    private static final String ID = "app.texture.EffectTransform";
    private static final int MAX_RADIUS = 25;

    /**
     * Kept in 0..100 by the constructor; for example, 150 becomes 100 and -5 becomes 0.
     */
    private final int strength;

    public EffectTransform(int strength) {
        this.strength = Math.max(0, Math.min(100, strength));
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // Strength 50 gives round(12.5) = 13, and strength 100 gives 25. Strength 1 gives
        // round(0.25) = 0.
        int radius = Math.round(strength * MAX_RADIUS / 100f);
        // Strengths 0 and 1 round to radius 0, so the input comes back as is with no pixel work.
        if (radius < 1) {
            return toTransform;
        }
        int width = toTransform.getWidth();
        int height = toTransform.getHeight();
        int[] pixels = new int[width * height];
        toTransform.getPixels(pixels, 0, width, 0, 0, width, height);
        int[] buffer = new int[pixels.length];
        // Three box blurs in each direction come close to a gaussian blur of the same radius.
        for (int pass = 0; pass < 3; pass++) {
            boxBlur(pixels, buffer, width, height, radius, true);
            // Each pass blurs rows from pixels into buffer, then columns from buffer back into
            // pixels, so after the loop the result is in pixels.
            boxBlur(buffer, pixels, width, height, radius, false);
        }
        // The output has the input's size, not outWidth by outHeight.
        Bitmap result = pool.get(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }

    /**
     * One box-blur pass along rows (horizontal) or columns, from src into dst: each pixel becomes
     * the mean of the 2 * radius + 1 pixels around it, the edge pixels repeated beyond the edge.
     */
    private static void boxBlur(int[] src, int[] dst, int width, int height, int radius, boolean horizontal) {
        int lines = horizontal ? height : width;
        int length = horizontal ? width : height;
        int step = horizontal ? 1 : width;
        int window = radius * 2 + 1;
        for (int line = 0; line < lines; line++) {
            // Rows start at the row's first index and step by 1. Columns start at the column index
            // and step by a whole row width.
            int start = horizontal ? line * width : line;
            int a = 0, r = 0, g = 0, b = 0;
            // Primes the running sums with the window centred on index 0. Negative indexes clamp
            // to the first pixel, so with radius 2 pixel 0 is counted three times.
            for (int i = -radius; i <= radius; i++) {
                int c = src[start + clamp(i, length) * step];
                a += c >>> 24;
                r += (c >> 16) & 0xFF;
                g += (c >> 8) & 0xFF;
                b += c & 0xFF;
            }
            for (int i = 0; i < length; i++) {
                // Integer division truncates each channel's mean. Alpha is read with an unsigned
                // shift so it stays within 0..255.
                dst[start + i * step] = ((a / window) << 24) | ((r / window) << 16) | ((g / window) << 8) | (b / window);
                // Slides the window one step: the pixel leaving at i - radius is subtracted and
                // the one entering at i + radius + 1 is added, both clamped to the line. Each
                // pixel therefore costs the same whatever the radius.
                int out = src[start + clamp(i - radius, length) * step];
                int in = src[start + clamp(i + radius + 1, length) * step];
                a += (in >>> 24) - (out >>> 24);
                r += ((in >> 16) & 0xFF) - ((out >> 16) & 0xFF);
                g += ((in >> 8) & 0xFF) - ((out >> 8) & 0xFF);
                b += (in & 0xFF) - (out & 0xFF);
            }
        }
    }

    private static int clamp(int index, int length) {
        return index < 0 ? 0 : (index >= length ? length - 1 : index);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof EffectTransform && ((EffectTransform) o).strength == strength;
    }

    @Override
    public int hashCode() {
        return ID.hashCode() * 31 + strength;
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
        // The strength goes into the key as four big-endian bytes after the class id.
        messageDigest.update(ByteBuffer.allocate(4).putInt(strength).array());
    }
}
