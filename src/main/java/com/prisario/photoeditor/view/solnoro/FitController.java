/*
 * Holds the look shared by all cells: the background choice (a custom image, or the photo itself
 * with an effect strength), the photo's fit scale, and the filter plus adjustments. SolnoRoView
 * reads the enabled flag and the image to pick its background, and asks for the two matrices on
 * each draw. applyFilters runs a source picture through the filter and then the adjustments. Each
 * change of filter or adjustments bumps filterVersion, so a caller can compare a stored version
 * with getFilterVersion to tell whether a picture it made earlier is out of date.
 */
package com.prisario.photoeditor.view.solnoro;

import android.graphics.Bitmap;
import android.graphics.Matrix;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;

/**
 * The multi-fit editor's look for every photo: each photo fitted into a square over a background,
 * which is either the photo itself blurred by an effect strength or a custom background (a
 * Drawable, a Bitmap or an Integer colour).
 *
 * <p>One controller is shared by every cell of the multi-fit screen, its background and filter
 * panels, and the batch export. It also holds the filter and adjustments drawn on every photo.
 */
public class FitController {

    /** True while a custom background (colour, pattern or picture) replaces the blurred photo. */
    private boolean enabled;
    /** The custom background: a Drawable, a Bitmap or an Integer colour; null for none. */
    private Object image;
    /** The file or address of a picture background; "" for none. */
    private String path = "";
    /**
     * Strength of the background effect, 0..100: the blur of the photo used as its own
     * background, or of a picture background.
     */
    private int progress = 50;
    /** Scale of the photo inside the square, 1 = fitted edge to edge. */
    private float foregroundScale = 1f;
    /** The filter every photo is drawn with, and the category of the list it was picked from. */
    private Filter filter;
    private int filterCategory;
    /** The adjustments drawn over the filter on every photo. */
    private EditLayerList layers;
    /** Counts the changes of filter and adjustments, so pictures made for an older look are known. */
    private int filterVersion;

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public Object getImage() {
        return image;
    }

    public void setImage(Object image) {
        this.image = image;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        // Null is stored as "", so getPath never returns null.
        this.path = path == null ? "" : path;
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Stored as given; nothing here limits it to 0..100.
     */
    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** Draws every photo with this filter (at its intensity); category is the list it came from. */
    public void applyFilter(Filter filter, int category) {
        this.filter = filter;
        this.filterCategory = category;
        // Bumped even when the same filter is applied again, so every call marks older pictures as
        // out of date.
        filterVersion++;
    }

    public Filter getFilter() {
        return filter;
    }

    public int getFilterCategory() {
        return filterCategory;
    }

    /** Draws every photo with these adjustments, over the filter. */
    public void setLayers(EditLayerList layers) {
        this.layers = layers;
        filterVersion++;
    }

    public int getFilterVersion() {
        return filterVersion;
    }

    /**
     * The picture with the filter and then the adjustments drawn on it, computed in Java; the
     * picture itself when neither is set.
     */
    public Bitmap applyFilters(Bitmap source) {
        Bitmap result = source;
        // The adjustments receive the filter's output, not the source. With both null, the same
        // Bitmap object comes back.
        if (filter != null) {
            result = filter.apply(result);
        }
        if (layers != null) {
            result = layers.apply(result);
        }
        return result;
    }

    /** Scales and centres the background picture so it covers the whole width x height area. */
    public Matrix computeBackgroundMatrix(Bitmap bitmap, int width, int height) {
        // Cover scale, the larger of the two ratios: a 400x200 picture in a 300x300 square gets
        // max(0.75, 1.5) = 1.5, so it becomes 600x300 and is cropped at the sides.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        return centredMatrix(bitmap, width, height, scale);
    }

    /** Scales and centres the photo so it fits inside the width x height area, at the fit scale. */
    public Matrix computeForegroundMatrix(Bitmap bitmap, int width, int height) {
        // Fit scale, the smaller ratio times foregroundScale: the same 400x200 picture in 300x300
        // gets 0.75, so it becomes 300x150 and leaves bands above and below.
        float scale = Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()) * foregroundScale;
        return centredMatrix(bitmap, width, height, scale);
    }

    private static Matrix centredMatrix(Bitmap bitmap, int width, int height, float scale) {
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        // The scale comes first and the translation after, so the offset is in output pixels and
        // centres the scaled picture. For 400x200 at 0.75 in 300x300, the shift is (0, 75).
        matrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        return matrix;
    }
}
