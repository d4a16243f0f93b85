// Stand-in for com.lb.library.ColorStateUtils from the maker's utility library (not available).
package com.lb.library;

import android.content.res.ColorStateList;

public class ColorStateUtils {

    /** A list giving selectedColor for selected or pressed views and normalColor otherwise. */
    public static ColorStateList createColorStateList(int normalColor, int selectedColor) {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_selected},
                new int[]{android.R.attr.state_pressed},
                new int[0]
        };
        return new ColorStateList(states, new int[]{selectedColor, selectedColor, normalColor});
    }
}
