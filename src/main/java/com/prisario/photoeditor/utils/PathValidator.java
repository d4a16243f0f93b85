/*
 * Two independent static helpers. isValid cheaply checks a chosen picture before an editor loads
 * it. composite builds a framed picture in three passes on one new bitmap: the picture first, then
 * the mask cuts it, then the frame goes on top. That order matters because the mask must never cut
 * the frame.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.File;

import app.photo.editor.R;

/**
 * Checks pictures the user picks before an editor uses them, and puts a picture into a border
 * material.
 */
public final class PathValidator {

    private PathValidator() {
    }

    /**
     * True when the path is a picture file that can be decoded; otherwise tells the user so and
     * answers false.
     */
    public static boolean isValid(Context context, String path) {
        if (!TextUtils.isEmpty(path) && new File(path).isFile()) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Reads bounds only, so no pixels are allocated and a large file is checked without
            // loading it; a file the decoder cannot read leaves the sizes non-positive.
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (options.outWidth > 0 && options.outHeight > 0) {
                return true;
            }
        }
        // The same message covers every failure: an empty path, a missing file and an undecodable
        // file alike.
        Toast.makeText(context, R.string.fit_picture_invalid, Toast.LENGTH_SHORT).show();
        return false;
    }

    /**
     * The picture inside a border material, at the material's size: the picture fills the
     * material (cropped, centred), the mask's opaque part keeps it, and the layer (the frame) is
     * drawn over it. Without a layer the picture is answered as it is.
     */
    public static Bitmap composite(Bitmap picture, Bitmap mask, Bitmap layer) {
        if (layer == null) {
            return picture;
        }
        int width = layer.getWidth();
        int height = layer.getHeight();
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The larger of the two ratios makes the picture cover the whole layer. For example, a
        // 100x200 picture on a 300x300 layer scales by max(3, 1.5) = 3 to 300x600. The translate
        // of (0, -150) then centres it, cropping 150 from the top and 150 from the bottom.
        float scale = Math.max((float) width / picture.getWidth(), (float) height / picture.getHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((width - picture.getWidth() * scale) / 2f, (height - picture.getHeight() * scale) / 2f);
        canvas.drawBitmap(picture, matrix, paint);
        if (mask != null) {
            Paint maskPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
            // DST_IN keeps what is already drawn only where the mask has alpha, scaled by that
            // alpha; the mask is stretched to the full layer size.
            maskPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_IN));
            canvas.drawBitmap(mask, null, new android.graphics.Rect(0, 0, width, height), maskPaint);
        }
        // The frame is drawn last, unscaled, at the origin, since the result already has the
        // layer's size.
        canvas.drawBitmap(layer, 0, 0, paint);
        return result;
    }
}
