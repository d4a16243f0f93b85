/*
 * Keeps one template cell's photo with its edit state, building on EditedPhoto, which holds the
 * state and does the decoding. The flips replace that state, and render turns the current file
 * plus the state into a bitmap.
 */
package com.prisario.photoeditor.entity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * One photo of a template: the photo, the file it is read from now (a crop or a mosaic writes a
 * new one), and its edits (mirroring, the adjustment list and the chosen filter) held in an
 * {@link app.resid.edit.state.EditState}. Each edit makes a new state.
 */
public class TemplatePhoto extends EditedPhoto {

    public TemplatePhoto(Context context, Photo photo) {
        super(context, photo);
    }

    /** Mirrors the picture left to right. */
    public void hFlip(Context context) {
        state = state.transform(context, 0, true, false);
    }

    /** Mirrors the picture top to bottom. */
    public void vFlip(Context context) {
        state = state.transform(context, 0, false, true);
    }

    /**
     * Decodes the file with its longer side no more than about twice maxSide and draws the edits
     * on it, or answers null when the file can't be decoded.
     */
    public Bitmap render(int maxSide) {
        BitmapFactory.Options options = readBounds();
        // outWidth and outHeight are the file's stored pixel size, so for a 4000 by 3000 photo
        // decodeEdited gets 4000 to weigh against maxSide.
        return decodeEdited(Math.max(options.outWidth, options.outHeight), maxSide);
    }
}
