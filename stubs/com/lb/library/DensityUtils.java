// Stand-in for com.lb.library.DensityUtils from the maker's utility library (not available).
package com.lb.library;

import android.content.Context;

public class DensityUtils {

    /** Converts dp to whole pixels for the context's screen density, rounding to nearest. */
    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Scaled pixels to pixels, with the user's font scale. */
    public static int sp2px(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
    }
}
