package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.Transformation;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.resid.edit.state.EditState;

/**
 * One photo of the long-picture stitch: the photo, the file it is read from now (a crop or a
 * mosaic writes a new one), and its edits (quarter turns, mirroring, the adjustment list and the
 * chosen filter) held in an {@link EditState}. Each edit makes a new state, so the list reloads the
 * row with the new look.
 */
public class PicSewPhoto {

    private final Photo photo;
    private String realPath;
    private EditState state;

    public PicSewPhoto(Context context, Photo photo) {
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

    /** The quarter turns, clockwise: 0, 90, 180 or 270. */
    public int getRotationDegrees() {
        return state.getRotation();
    }

    public void setRotationDegrees(int degrees) {
        state = state.transform(null, degrees - state.getRotation(), false, false);
    }

    /** The Glide transformation that draws the photo with its edits. */
    public Transformation<Bitmap> getTransformation() {
        return state;
    }

    /** Turns the photo a quarter turn clockwise. */
    public void rotate(Context context) {
        state = state.transform(context, 90, false, false);
    }

    /**
     * Mirrors the photo top to bottom as it shows now. The state mirrors before it turns, so a
     * photo on its side mirrors the other way.
     */
    public void vFlip(Context context) {
        boolean sideways = state.getRotation() % 180 != 0;
        state = state.transform(context, 0, sideways, !sideways);
    }

    /** Mirrors the photo left to right as it shows now. */
    public void hFlip(Context context) {
        boolean sideways = state.getRotation() % 180 != 0;
        state = state.transform(context, 0, !sideways, sideways);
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
     * The width over the height of the photo as it shows, turned; 0 when its size is unknown.
     */
    public float getAspectRatio() {
        int width = photo.getWidth();
        int height = photo.getHeight();
        if (width <= 0 || height <= 0) {
            return 0;
        }
        return state.getRotation() % 180 == 0 ? (float) width / height : (float) height / width;
    }

    /**
     * Decodes the file no more than about twice as wide as needed and draws the edits on it, or
     * answers null when the file can't be decoded.
     */
    public Bitmap render(int width) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(realPath, options);
        int side = state.getRotation() % 180 == 0 ? options.outWidth : options.outHeight;
        int sample = 1;
        while (side / (sample * 2) >= width * 2) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        Bitmap bitmap = BitmapFactory.decodeFile(realPath, options);
        if (bitmap == null) {
            return null;
        }
        return state.apply(bitmap);
    }
}
