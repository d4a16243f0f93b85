package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.resid.edit.state.EditState;

/**
 * One photo of a template: the photo, the file it is read from now (a crop or a mosaic writes a
 * new one), and its edits (mirroring, the adjustment list and the chosen filter) held in an
 * {@link EditState}. Each edit makes a new state.
 */
public class TemplatePhoto {

    private final Photo photo;
    private String realPath;
    private EditState state;

    public TemplatePhoto(Context context, Photo photo) {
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

    /** Mirrors the picture left to right. */
    public void hFlip(Context context) {
        state = state.transform(context, 0, true, false);
    }

    /** Mirrors the picture top to bottom. */
    public void vFlip(Context context) {
        state = state.transform(context, 0, false, true);
    }

    /** The chosen filter, or null for none. */
    public Filter getFilter() {
        return state.getSecondaryAdjust();
    }

    /** Chooses the filter, from the filter category at setPosition. */
    public void setFilter(Context context, Filter filter, int setPosition) {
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

    /**
     * Decodes the file with its longer side no more than about twice maxSide and draws the edits
     * on it, or answers null when the file can't be decoded.
     */
    public Bitmap render(int maxSide) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        int side = Math.max(options.outWidth, options.outHeight);
        int sample = 1;
        while (side / (sample * 2) >= maxSide * 2) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(realPath, options);
        return bitmap == null ? null : state.apply(bitmap);
    }
}
