/*
 * Base of every sticker. One Matrix, created with the object and never replaced, maps content
 * pixels to layer coordinates, and the mapping helpers and the hit test all read it.
 */
package com.prisario.photoeditor.view.sticker;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;

/**
 * One item on a sticker layer: content of {@link #getWidth()} by {@link #getHeight()} pixels,
 * placed on the layer by its own matrix (move, scale and rotate are all kept in it). Subclasses
 * draw the content in its own coordinates inside {@link #draw(Canvas)}, concatenating the matrix.
 */
public abstract class Sticker {

    private final Matrix matrix = new Matrix();

    public abstract void draw(Canvas canvas);

    public abstract int getWidth();

    public abstract int getHeight();

    /** The sticker's own matrix (not a copy): from content coordinates to layer coordinates. */
    public Matrix getMatrix() {
        return matrix;
    }

    /** Copies the values of the given matrix into the sticker's. */
    public void setMatrix(Matrix matrix) {
        // Copies the values, so later changes to the argument do not move the sticker.
        this.matrix.set(matrix);
    }

    /**
     * The four corners on the layer, in the order top-left, top-right, bottom-left, bottom-right
     * (x and y one after the other).
     */
    public float[] getMappedCorners() {
        float w = getWidth();
        float h = getHeight();
        // For a 100x50 sticker moved by (10, 20), this gives (10,20), (110,20), (10,70) and
        // (110,70).
        float[] points = {0, 0, w, 0, 0, h, w, h};
        matrix.mapPoints(points);
        return points;
    }

    /** The content's centre on the layer. */
    public PointF getMappedCenter() {
        float[] point = {getWidth() / 2f, getHeight() / 2f};
        matrix.mapPoints(point);
        return new PointF(point[0], point[1]);
    }

    /** Whether a point of the layer falls on the sticker's (rotated) rectangle. */
    public boolean contains(float x, float y) {
        // The point is mapped back into content coordinates and checked against the unrotated
        // rectangle, edges included. A matrix that cannot be inverted, such as one scaled to zero,
        // never contains a point.
        Matrix inverse = new Matrix();
        if (!matrix.invert(inverse)) {
            return false;
        }
        float[] point = {x, y};
        inverse.mapPoints(point);
        return point[0] >= 0 && point[0] <= getWidth() && point[1] >= 0 && point[1] <= getHeight();
    }
}
