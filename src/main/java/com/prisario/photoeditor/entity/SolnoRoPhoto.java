/*
 * Holds one multi-fit photo's picture in two forms: the bitmap loaded for its cell, and a copy
 * with the shared FitController's filter and adjustments drawn on it. setBitmap and
 * updateTransformBitmap keep the copy in step, and after the controller's look changes
 * updateTransformBitmap must be called again. For image loading, getTransformation combines
 * FitCenter with a FilterTransformation whose equality and cache key include the controller's
 * filter version, so Glide's caches treat each look as a separate result.
 */
package com.prisario.photoeditor.entity;

import android.graphics.Bitmap;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.MultiTransformation;
import com.bumptech.glide.load.Transformation;
import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.FitCenter;
import com.prisario.photoeditor.view.solnoro.FitController;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.security.MessageDigest;

/**
 * One photo of the multi-fit editor: the photo, the file its picture is read from now (its own
 * path until an edit replaces it), the transformation that brings the picture into its square
 * with the screen's filter and adjustments, and the picture its cell shows.
 */
public class SolnoRoPhoto {

    private final Photo photo;
    private String realPath;
    /** The look shared by all photos (filter and adjustments); null draws the picture as it is. */
    private FitController controller;
    /** The picture loaded at the cell's size, and the same with the filter and adjustments drawn. */
    private Bitmap bitmap;
    private Bitmap transformBitmap;

    public SolnoRoPhoto(Photo photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getRealPath() {
        return realPath;
    }

    public void setFitController(FitController controller) {
        this.controller = controller;
    }

    /** Sets the picture loaded for the cell, and draws the filter and adjustments on it. */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        updateTransformBitmap();
    }

    /** Draws the current filter and adjustments again on the cell's picture. */
    public void updateTransformBitmap() {
        if (bitmap == null) {
            transformBitmap = null;
        } else {
            // Without a controller the loaded picture is shown as it is, as the same bitmap
            // object.
            transformBitmap = controller == null ? bitmap : controller.applyFilters(bitmap);
        }
    }

    /** The cell's picture with the filter and adjustments; null until it is loaded. */
    public Bitmap getTransformBitmap() {
        return transformBitmap;
    }

    /**
     * Fits the picture inside the size it is loaded at, keeping its proportions, and draws the
     * filter and adjustments on it.
     */
    public Transformation<Bitmap> getTransformation() {
        if (controller == null) {
            return new FitCenter();
        }
        // FitCenter runs first, so the filter works on the smaller fitted bitmap.
        return new MultiTransformation<>(new FitCenter(), new FilterTransformation(controller));
    }

    /**
     * The filter and adjustments of the controller as an image-loader transformation. Two are
     * equal while the controller's look is unchanged, so a picture made for an older look is
     * never taken from the cache.
     */
    private static class FilterTransformation extends BitmapTransformation {
        private static final String ID = "com.prisario.photoeditor.entity.SolnoRoPhoto.FilterTransformation";

        private final FitController controller;
        /**
         * Captured when the transformation is made: a later change of look gives new
         * transformations a new version, while this one keeps the value it was made with.
         */
        private final int version;

        FilterTransformation(FitController controller) {
            this.controller = controller;
            this.version = controller.getFilterVersion();
        }

        @Override
        protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
            return controller.applyFilters(toTransform);
        }

        @Override
        public boolean equals(Object o) {
            // The controller is compared by identity, not equals, so two controllers with the same
            // look still key separately.
            return o instanceof FilterTransformation && ((FilterTransformation) o).controller == controller
                    && ((FilterTransformation) o).version == version;
        }

        @Override
        public int hashCode() {
            // Mixes the same identity and version that equals compares, so equal transformations
            // hash alike.
            return ID.hashCode() * 31 + System.identityHashCode(controller) * 17 + version;
        }

        @Override
        public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
            messageDigest.update(ID.getBytes(Charset.forName("UTF-8")));
            // Eight bytes, the controller's identity hash and then the version, each a four-byte
            // int; together with ID they make disk-cache entries differ per controller and per
            // look. Identity hashes may differ from run to run, so entries from an earlier run are
            // not matched.
            messageDigest.update(ByteBuffer.allocate(8).putInt(System.identityHashCode(controller)).putInt(version).array());
        }
    }
}
