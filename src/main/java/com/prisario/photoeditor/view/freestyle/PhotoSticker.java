/*
 * A Sticker that shows a Photo's Drawable at its intrinsic size and keeps an EditState for that
 * photo. Flips, 90-degree rotation, adjust filters and effect layers each replace state with the
 * object the matching EditState method returns, so callers should read getState after an edit
 * instead of keeping an older reference. setDrawable swaps the displayed drawable and recomputes
 * the bounds. path starts as the photo's path and can be changed on its own.
 */
package com.prisario.photoeditor.view.freestyle;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.view.sticker.Sticker;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;
import app.resid.edit.state.EditState;

public class PhotoSticker extends Sticker {

    private Drawable drawable;

    public Photo getPhoto() {
        return photo;
    }

    private Photo photo;
    private Rect bounds;
    protected String path;

    private EditState state;

    /**
     * photo must be non-null because its path is read here, and drawable is assigned before bounds
     * are computed because getWidth and getHeight read it.
     */
    public PhotoSticker(Context context, Drawable drawable, Photo photo) {
        this.drawable = drawable;
        this.photo = photo;
        this.path = photo.getPath();
        // 边界为drawable的固有尺寸
        bounds = new Rect(0, 0, getWidth(), getHeight());
        state = new EditState(context);
    }

    public EditState getState() {
        return state;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.setDrawFilter(new PaintFlagsDrawFilter(0, 3));
        canvas.save();
        canvas.concat(getMatrix());
        drawable.setBounds(bounds);
        drawable.draw(canvas);
        canvas.restore();
    }

    @Override
    public int getHeight() {
        return drawable.getIntrinsicHeight();
    }

    @Override
    public int getWidth() {
        return drawable.getIntrinsicWidth();
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public PhotoSticker setDrawable(Drawable drawable) {
        this.drawable = drawable;
        // The bounds are rebuilt because the new drawable may have a different intrinsic size;
        // returning this allows calls to be chained.
        bounds = new Rect(0, 0, getWidth(), getHeight());
        return this;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public void flipVertical(Context context) {
        // The value that transform returns becomes the current state; flipHorizontal and rotate90
        // follow the same pattern with different arguments.
        state = state.transform(context, 0, false, true);
    }

    public void flipHorizontal(Context context) {
        state = state.transform(context, 0, true, false);
    }

    public void rotate90(Context context) {
        state = state.transform(context, 90, false, false);
    }

    public void applyAdjust(Context context, Filter filter, int index) {
        state = state.applyAdjust(context, filter, index);
    }

    public void applyEffect(Context context, EditLayerList layerList) {
        state = state.applyEffect(context, layerList);
    }

    /**
     * These three getters delegate to whatever state the most recent edit left in place.
     */
    public int getAdjustIndex() {
        return state.getAdjustIndex();
    }

    public Filter getPrimaryAdjust() {
        return state.getPrimaryAdjust();
    }

    public Filter getSecondaryAdjust() {
        return state.getSecondaryAdjust();
    }
}
