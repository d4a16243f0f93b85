/*
 * Edits one photo of the long-picture stitch by replacing its EditState: turns add 90 degrees, and
 * mirroring swaps axes when the photo is on its side. The state doubles as the Glide
 * transformation, so a row loaded with getTransformation draws the current edits. getAspectRatio
 * and render both swap width and height at 90 or 270 degrees, so the row's size matches the turned
 * picture.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.bumptech.glide.load.Transformation;

/**
 * One photo of the long-picture stitch: the photo, the file it is read from now (a crop or a
 * mosaic writes a new one), and its edits (quarter turns, mirroring, the adjustment list and the
 * chosen filter) held in an {@link app.resid.edit.state.EditState}. Each edit makes a new state, so
 * the list reloads the row with the new look.
 */
public class PicSewPhoto extends EditedPhoto {

    public PicSewPhoto(Context context, Photo photo) {
        super(context, photo);
    }

    /** The quarter turns, clockwise: 0, 90, 180 or 270. */
    public int getRotationDegrees() {
        return state.getRotation();
    }

    public void setRotationDegrees(int degrees) {
        // Passes the difference from the current turn: asking for 270 while at 90 turns by 180.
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
        // On its side, the screen's vertical is the file's horizontal, so the flags swap; at 90
        // degrees a top-to-bottom mirror asks the state for a left-to-right one.
        boolean sideways = state.getRotation() % 180 != 0;
        state = state.transform(context, 0, sideways, !sideways);
    }

    /** Mirrors the photo left to right as it shows now. */
    public void hFlip(Context context) {
        boolean sideways = state.getRotation() % 180 != 0;
        state = state.transform(context, 0, !sideways, sideways);
    }

    /**
     * The width over the height of the photo as it shows, turned; 0 when its size is unknown.
     */
    public float getAspectRatio() {
        int width = getPhoto().getWidth();
        int height = getPhoto().getHeight();
        if (width <= 0 || height <= 0) {
            return 0;
        }
        // For example, 4000 by 3000 gives 1.33 unturned and 0.75 at 90 or 270 degrees.
        return state.getRotation() % 180 == 0 ? (float) width / height : (float) height / width;
    }

    /**
     * Decodes the file no more than about twice as wide as needed and draws the edits on it, or
     * answers null when the file can't be decoded.
     */
    public Bitmap render(int width) {
        BitmapFactory.Options options = readBounds();
        // The side measured is the one that ends up horizontal, which is the file's height when
        // the photo is on its side.
        return decodeEdited(state.getRotation() % 180 == 0 ? options.outWidth : options.outHeight, width);
    }
}
