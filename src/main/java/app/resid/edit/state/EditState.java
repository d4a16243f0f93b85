/*
 * Records the edits made to one collage picture and renders them as a Glide BitmapTransformation.
 * transform, applyAdjust and applyEffect each copy the state and change one part of the copy, so
 * anyone holding the older state still sees it unchanged. inherit is the one method that changes a
 * state in place. apply turns and mirrors the picture through a Matrix, forces ARGB_8888, then
 * runs the adjustment list and then the filter. Cache identity is a per-instance id plus a
 * per-process UUID.
 */
package app.resid.edit.state;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

import androidx.annotation.NonNull;

import com.bumptech.glide.load.engine.bitmap_recycle.BitmapPool;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicLong;

import app.filter.layer.EditLayerList;
import app.media.gpu.render.image.base.Filter;

/**
 * What has been done to one picture of the free collage: quarter turns, mirroring, the list of
 * adjustments (brightness, contrast, ...) and the chosen filter with the index of its category.
 * A state never changes once made: each edit returns a new state. It is also the Glide
 * transformation that renders a decoded picture the way the state says, in plain Java pixels.
 */
public class EditState extends BitmapTransformation {

    /**
     * incrementAndGet gives the first state id 1 and keeps ids unique across threads.
     */
    private static final AtomicLong NEXT_ID = new AtomicLong();
    /** Tells this run's states apart from those of earlier runs in Glide's disk cache. */
    private static final String SESSION = UUID.randomUUID().toString();

    /** Identifies the state in Glide's caches: two states are equal only when they are one. */
    private final long id = NEXT_ID.incrementAndGet();
    /**
     * Kept within 0..359 by transform.
     */
    private int rotation;
    private boolean flipHorizontal;
    private boolean flipVertical;
    /** The adjustment list (an EditLayerList of AdjustFilters), or null when never adjusted. */
    private Filter primaryAdjust;
    /** The chosen filter, or null for the original picture. */
    private Filter secondaryAdjust;
    /** The category of the chosen filter in the filter panel. */
    private int adjustIndex;

    /**
     * The context is not read; a new state is empty and gets a fresh id from the field
     * initialiser.
     */
    public EditState(Context context) {
    }

    /**
     * Copies every field except the id, which the new object draws anew, so a copy never equals
     * its source. The Filter references are shared with the source, not cloned.
     */
    private EditState copy() {
        EditState state = new EditState(null);
        state.rotation = rotation;
        state.flipHorizontal = flipHorizontal;
        state.flipVertical = flipVertical;
        state.primaryAdjust = primaryAdjust;
        state.secondaryAdjust = secondaryAdjust;
        state.adjustIndex = adjustIndex;
        return state;
    }

    /**
     * The state turned by degrees (a multiple of 90) and mirrored left-right and/or upside down.
     */
    public EditState transform(Context context, int degrees, boolean horizontal, boolean vertical) {
        EditState state = copy();
        // The double modulo keeps negative turns in range: 90 + (-180) gives (-90 % 360 + 360) %
        // 360 = 270, and 270 + 180 gives 450 % 360 = 90.
        state.rotation = ((rotation + degrees) % 360 + 360) % 360;
        // XOR toggles the flag, so mirroring twice along the same axis cancels out.
        state.flipHorizontal = flipHorizontal ^ horizontal;
        state.flipVertical = flipVertical ^ vertical;
        return state;
    }

    /** The state with the filter chosen from the category at index. */
    public EditState applyAdjust(Context context, Filter filter, int index) {
        EditState state = copy();
        // Only the filter and its index change; the adjustment list and the geometry carry over. A
        // null filter clears the filter.
        state.secondaryAdjust = filter;
        state.adjustIndex = index;
        return state;
    }

    /** The state with the list of adjustments. */
    public EditState applyEffect(Context context, EditLayerList layerList) {
        EditState state = copy();
        state.primaryAdjust = layerList;
        return state;
    }

    /** Takes over everything another state holds (a replaced picture keeps its edits). */
    public void inherit(EditState other) {
        rotation = other.rotation;
        flipHorizontal = other.flipHorizontal;
        flipVertical = other.flipVertical;
        primaryAdjust = other.primaryAdjust;
        secondaryAdjust = other.secondaryAdjust;
        adjustIndex = other.adjustIndex;
    }

    public int getAdjustIndex() {
        return adjustIndex;
    }

    public Filter getPrimaryAdjust() {
        return primaryAdjust;
    }

    public Filter getSecondaryAdjust() {
        return secondaryAdjust;
    }

    public int getRotation() {
        return rotation;
    }

    public boolean isFlipHorizontal() {
        return flipHorizontal;
    }

    public boolean isFlipVertical() {
        return flipVertical;
    }

    /** Whether the state leaves a picture as it is. */
    public boolean isEmpty() {
        // adjustIndex is ignored, so a state that has only an index but no filter still counts as
        // empty.
        return rotation == 0 && !flipHorizontal && !flipVertical && primaryAdjust == null && secondaryAdjust == null;
    }

    /**
     * The picture as this state renders it: turned and mirrored first, then adjusted, then
     * filtered. A state that changes nothing hands the source back.
     */
    public Bitmap apply(Bitmap source) {
        if (isEmpty()) {
            return source;
        }
        Bitmap result = source;
        if (rotation != 0 || flipHorizontal || flipVertical) {
            Matrix matrix = new Matrix();
            // Mirrors about the picture centre, then rotates; createBitmap moves the result into
            // its bounding box, so a 90-degree turn of a 400x300 picture gives 300x400.
            matrix.postScale(flipHorizontal ? -1 : 1, flipVertical ? -1 : 1, source.getWidth() / 2f, source.getHeight() / 2f);
            matrix.postRotate(rotation);
            result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        }
        // The filters receive ARGB_8888 pixels; other configs, such as RGB_565, are redrawn into
        // an ARGB_8888 bitmap of the same size. With no turn and an ARGB_8888 source, result is
        // still the source bitmap itself.
        if (result.getConfig() != Bitmap.Config.ARGB_8888) {
            Bitmap copy = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(copy).drawBitmap(result, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));
            result = copy;
        }
        // The adjustment list runs before the filter, so the filter sees the adjusted colours.
        if (primaryAdjust != null) {
            result = primaryAdjust.apply(result);
        }
        if (secondaryAdjust != null) {
            result = secondaryAdjust.apply(result);
        }
        return result;
    }

    @Override
    protected Bitmap transform(@NonNull BitmapPool pool, @NonNull Bitmap toTransform, int outWidth, int outHeight) {
        // The pool and the requested size are ignored; the output keeps the size of the turned
        // source.
        return apply(toTransform);
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The class name, the run's UUID and the id together give every state its own disk cache
        // key, so no rendering is shared between states or between runs.
        messageDigest.update(("app.resid.edit.state.EditState" + SESSION + id).getBytes(Charset.forName("UTF-8")));
    }

    @Override
    public boolean equals(Object o) {
        // Equality is by id alone, so even two states with identical edits are different
        // transformations to Glide.
        return o instanceof EditState && ((EditState) o).id == id;
    }

    @Override
    public int hashCode() {
        return Long.valueOf(id).hashCode();
    }
}
