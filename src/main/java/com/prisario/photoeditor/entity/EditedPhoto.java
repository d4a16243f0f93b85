/*
 * Base for the per-photo editing in several editors. It keeps the photo, the path currently read
 * (which starts as the photo's own path), and an EditState that every edit replaces with the state
 * the edit call returns. Subclasses read the file's size with readBounds, pick the side that
 * matters, and call decodeEdited, which decodes a downscaled bitmap and lets the state draw the
 * edits on it.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.resid.edit.state.EditState;

/**
 * One photo of an editor that edits each of its photos alone (template, long-picture stitch): the
 * photo, the file it is read from now (a crop or a mosaic writes a new one), and its edits held in
 * an {@link EditState}. Each edit makes a new state.
 */
public abstract class EditedPhoto {

    private final Photo photo;
    private String realPath;
    protected EditState state;

    protected EditedPhoto(Context context, Photo photo) {
        this.photo = photo;
        this.realPath = photo.getPath();
        this.state = new EditState(context);
    }

    public Photo getPhoto() {
        return photo;
    }

    /** The file the photo is read from: the original, or the result of a crop or mosaic. */
    public String getRealPath() {
        return realPath;
    }

    public void setRealPath(String realPath) {
        this.realPath = realPath;
    }

    /** The chosen filter, or null for none. */
    public Filter getFilter() {
        return state.getSecondaryAdjust();
    }

    /** Chooses the filter, from the filter category at setPosition. */
    public void setFilter(Context context, Filter filter, int setPosition) {
        // The returned state replaces the old one; keeping the old reference would lose the edit.
        state = state.applyAdjust(context, filter, setPosition);
    }

    public int getFilterSetPosition() {
        return state.getAdjustIndex();
    }

    /** The adjustment list (an EditLayerList), or null when never adjusted. */
    public Filter getAdjustFilter() {
        return state.getPrimaryAdjust();
    }

    public void setAdjustFilter(Context context, EditLayerList layerList) {
        state = state.applyEffect(context, layerList);
    }

    /** The size of the file, read without decoding it. */
    protected BitmapFactory.Options readBounds() {
        // inJustDecodeBounds fills only outWidth and outHeight without allocating pixels; an
        // unreadable file leaves them non-positive.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        return options;
    }

    /**
     * Decodes the file, halved while the side measured (in the file) stays at least twice the
     * target, and draws the edits on it; null when the file can't be decoded.
     */
    protected Bitmap decodeEdited(int side, int target) {
        int sample = 1;
        // The target is doubled here, so the decoded side stays below four times target. For side
        // 4000 and target 500: 4000/2 ≥ 1000 gives 2, 4000/4 ≥ 1000 gives 4, and 4000/8 = 500
        // stops, so the file decodes at 1000 px, twice the target.
        while (side / (sample * 2) >= target * 2) {
            sample *= 2;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(realPath, options);
        // A failed decode answers null without calling the state.
        return bitmap == null ? null : state.apply(bitmap);
    }
}
