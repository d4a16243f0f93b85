/*
 * An immutable pair of sizing settings, built only through of(): which side the parent fixes, 0
 * for the width or 1 for the height, and the width/height ratio that sets the other side.
 */
package com.prisario.gallery.view.square;

/**
 * How a {@link com.prisario.photoeditor.view.SquareFrameLayout} sizes itself: from its given
 * width or its given height, keeping a width/height ratio.
 */
public class SquareSizing {
    /** The width is given by the parent; the height follows from the ratio. */
    public static final int BASE_WIDTH = 0;
    /** The height is given by the parent; the width follows from the ratio. */
    public static final int BASE_HEIGHT = 1;

    /**
     * One of BASE_WIDTH or BASE_HEIGHT by intent, but of() stores any int it is given without
     * checking.
     */
    private final int base;
    /**
     * Width divided by height, stored exactly as passed: 0, negative or NaN values are not
     * rejected here.
     */
    private final float whRatio;

    private SquareSizing(int base, float whRatio) {
        this.base = base;
        this.whRatio = whRatio;
    }

    /** A sizing from the width (0) or from the height (1), with the width/height ratio. */
    public static SquareSizing of(int base, float whRatio) {
        return new SquareSizing(base, whRatio);
    }

    public int getBase() {
        return base;
    }

    public float getWhRatio() {
        return whRatio;
    }
}
