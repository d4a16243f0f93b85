/*
 * Holds the picture and filter a GPUImageView shows and passes each change on to the shared
 * GLImageRenderer. It also keeps its own copies, so getFilteredBitmap can render that same pair
 * again at full size.
 */
package com.prisario.photoeditor.view;

import android.graphics.Bitmap;

import com.prisario.photoeditor.view.gpu.GLImageRenderer;

import app.media.gpu.render.image.base.Filter;

/**
 * The picture and filter a GPUImageView shows, and the filtered picture at full size.
 */
public class GPUImage {

    private final GLImageRenderer renderer;
    private Bitmap image;
    private Filter filter;

    GPUImage(GLImageRenderer renderer) {
        this.renderer = renderer;
    }

    void setImage(Bitmap image) {
        this.image = image;
        renderer.setImage(image);
    }

    void setFilter(Filter filter) {
        this.filter = filter;
        renderer.setFilter(filter);
    }

    /** The picture drawn through the current filter, at the picture's own size. */
    public Bitmap getFilteredBitmap() {
        return renderer.renderBitmap(image, filter);
    }
}
