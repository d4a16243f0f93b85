/*
 * Three standalone bitmap helpers for the editor: writing a bitmap to a file, fitting a picture
 * into a view with a matrix and its inverse, and filling a canvas with a background of one of
 * several types. They share no state; each works only on what it is given.
 */
package com.prisario.photoeditor.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.lb.library.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the editor.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Writes the bitmap into file at full quality, making its folder first.
     *
     * @param recycle recycle the bitmap once written
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        File dir = file.getParentFile();
        // mkdirs runs only when the folder is missing; its result is not checked, and a failure
        // shows up as the stream failing to open.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file);
            written = bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(out);
        }
        // The bitmap is recycled even when writing failed, so the caller must not use it
        // afterwards.
        if (recycle) {
            bitmap.recycle();
        }
        return written;
    }

    /**
     * Sets matrix to show the picture as large as it fits, centred, in a view of the given size
     * less pad on each side, and inverse to its inverse; with no picture or no size, matrix is
     * only reset.
     */
    public static void fitCenter(Matrix matrix, Matrix inverse, Bitmap picture, int width, int height, float pad) {
        matrix.reset();
        if (picture == null || width == 0 || height == 0) {
            return;
        }
        // max(1, ...) keeps the scale positive when the padding is larger than the view. E.g. a
        // 1000x800 view, pad 50 and a 2000x1000 picture: min(900/2000, 700/1000) = 0.45, so the
        // picture is 900x450.
        float scale = Math.min(Math.max(1, width - 2 * pad) / picture.getWidth(),
                Math.max(1, height - 2 * pad) / picture.getHeight());
        matrix.setScale(scale, scale);
        // Centres the scaled picture in the full view, e.g. (1000-900)/2 = 50 and (800-450)/2 =
        // 175, so the padding ends up on the sides that have spare room.
        matrix.postTranslate((width - picture.getWidth() * scale) / 2, (height - picture.getHeight() * scale) / 2);
        // The inverse maps view points back to picture coordinates; it is changed only here, so on
        // an early return it keeps its old value.
        matrix.invert(inverse);
    }

    /**
     * Fills a width x height canvas with a background: a colour (Integer), a picture centre-cropped
     * to fill (Bitmap), a texture repeated at its own size (BitmapDrawable) or any other Drawable
     * stretched over it. Anything else draws nothing.
     */
    public static void drawBackground(Canvas canvas, Object background, int width, int height, Paint paint) {
        if (background instanceof Integer) {
            // A colour fills the canvas's whole clip, not only width x height.
            canvas.drawColor((Integer) background);
        } else if (background instanceof Bitmap) {
            Bitmap bitmap = (Bitmap) background;
            // The larger scale covers the whole area and crops the overflow, e.g. a 100x200 canvas
            // and a 100x100 bitmap give scale 2, drawn 200x200 and shifted 50 px left.
            float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate((width - bitmap.getWidth() * scale) / 2, (height - bitmap.getHeight() * scale) / 2);
            canvas.drawBitmap(bitmap, matrix, paint);
        } else if (background instanceof BitmapDrawable && ((BitmapDrawable) background).getBitmap() != null) {
            Bitmap tile = ((BitmapDrawable) background).getBitmap();
            // The tile repeats from the canvas origin at the bitmap's own pixel size.
            paint.setShader(new BitmapShader(tile, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT));
            canvas.drawRect(0, 0, width, height, paint);
            // The shader is cleared so that the caller's paint draws normally afterwards.
            paint.setShader(null);
        } else if (background instanceof Drawable) {
            Drawable drawable = (Drawable) background;
            // This changes the drawable's own bounds, and they stay set after the call.
            drawable.setBounds(0, 0, width, height);
            drawable.draw(canvas);
        }
    }
}
