/*
 * Keeps one collage cell's picture and edits, and produces the bitmap the cell draws. loadSource
 * decodes the file once and caches it, and setFilters runs the adjustment list over a pixel copy
 * and caches that too. createDisplayBitmap takes the filtered copy, or the source, and applies the
 * accumulated turn-and-mirror matrix. loadSource must come before createDisplayBitmap, which
 * answers null until a source exists; filters set earlier are only stored and applied on first
 * display.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import app.filter.layer.EditLayerList;

/**
 * One photo of the grid collage: the photo, and the edits the user made to it in its cell
 * (quarter turns, mirroring, adjustments). The picture is decoded once, no larger than the size
 * asked for, and the edits are applied to a copy of it.
 */
public class CollagePhoto {

    private final Photo photo;
    /** The turns and mirrorings, one after the other as the user made them. */
    private final Matrix transform = new Matrix();
    private EditLayerList filters;
    private Bitmap source;
    /** The source with the filters applied, or null without filters. */
    private Bitmap filtered;

    /** The context is the screen the collage is edited on. */
    public CollagePhoto(Context context, Photo photo) {
        this.photo = photo;
    }

    public Photo getPhoto() {
        return photo;
    }

    /** Turns the picture a quarter turn clockwise. */
    public void rotate() {
        // postRotate composes after the earlier turns and mirrorings, so the order the user chose
        // is kept.
        transform.postRotate(90);
    }

    /** Mirrors the picture left to right. */
    public void flipHorizontal() {
        transform.postScale(-1, 1);
    }

    /** Mirrors the picture top to bottom. */
    public void flipVertical() {
        transform.postScale(1, -1);
    }

    /**
     * Adjusts the picture by the filters at their values now (later changes to the filters take
     * effect at the next call).
     */
    public void setFilters(EditLayerList filters) {
        this.filters = filters;
        // Filtering happens now only when a source is already decoded; otherwise
        // createDisplayBitmap filters on first use. A null list drops the filtered copy.
        filtered = source == null || filters == null ? null : applyFilters(source);
    }

    /**
     * Decodes the picture so that its longer side is no more than twice maxSize (a power-of-two
     * step of the file's size), or answers null when the file can't be decoded.
     */
    public Bitmap loadSource(int maxSize) {
        // The first decoded picture is reused, whatever maxSize later calls pass.
        if (source != null) {
            return source;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(photo.getPath(), options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        int sampleSize = 1;
        // The sample doubles while half the current sampled side still reaches maxSize. For a 4000
        // px side and maxSize 1000: 4000/2 ≥ 1000 gives 2, 4000/4 ≥ 1000 gives 4, and 4000/8 = 500
        // stops, so the picture decodes at 1000 px.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSize) {
            sampleSize *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // A failed decode leaves source null, so the next call tries to decode again.
        source = BitmapFactory.decodeFile(photo.getPath(), options);
        return source;
    }

    /**
     * The decoded picture with the edits applied (a new bitmap when there are edits), or null when
     * the picture was not decoded.
     */
    public Bitmap createDisplayBitmap() {
        if (source == null) {
            return null;
        }
        // This covers filters that were set before the source was decoded.
        if (filters != null && filtered == null) {
            filtered = applyFilters(source);
        }
        Bitmap bitmap = filtered != null ? filtered : source;
        if (!transform.isIdentity()) {
            // Passing true smooths the turned copy. Each call makes a new bitmap from the matrix
            // and leaves the cached source and filtered copy untouched.
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transform, true);
        }
        return bitmap;
    }

    private Bitmap applyFilters(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        // The list is given the picture's size before applyPixels changes the pixel array in
        // place.
        filters.onOutputSizeChanged(width, height);
        filters.applyPixels(pixels, width, height);
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        result.setPixels(pixels, 0, width, 0, 0, width, height);
        return result;
    }
}
