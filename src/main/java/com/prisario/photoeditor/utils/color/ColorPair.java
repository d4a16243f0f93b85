/*
 * An immutable pair of ARGB ints compared by value, so two pairs built from the same colours can
 * stand for each other in lists and as map keys.
 */
package com.prisario.photoeditor.utils.color;

/**
 * One entry of the text sticker's colour lists: a solid colour (start and end the same) or a
 * two-stop gradient. Pairs are equal when both colours are; {@code new ColorPair(0, 0)} is the
 * "none" entry.
 */
public class ColorPair {

    private final int startColor;
    private final int endColor;

    public ColorPair(int startColor, int endColor) {
        this.startColor = startColor;
        this.endColor = endColor;
    }

    public int getStartColor() {
        return startColor;
    }

    public int getEndColor() {
        return endColor;
    }

    /** True for a two-stop gradient, false for a solid colour. */
    public boolean isGradient() {
        // Equal ends mean solid, so the none pair (0, 0) also counts as solid.
        return startColor != endColor;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ColorPair)) {
            return false;
        }
        ColorPair other = (ColorPair) o;
        return startColor == other.startColor && endColor == other.endColor;
    }

    @Override
    public int hashCode() {
        // Consistent with equals, since both use exactly the two colours; an int overflow simply
        // wraps.
        return 31 * startColor + endColor;
    }
}
