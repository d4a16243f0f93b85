// Stand-in for com.lb.library.ScreenUtils from the maker's utility library (not available).
package com.lb.library;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Point;
import android.os.PowerManager;
import android.view.WindowManager;

public class ScreenUtils {

    /** Width of the screen in pixels, in the current orientation. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** Height of the screen in pixels, in the current orientation. */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    /**
     * Screen width in pixels; with includeDecor the whole display (system bars included), else
     * the part apps draw in.
     */
    public static int getScreenWidth(Context context, boolean includeDecor) {
        return realSize(context, includeDecor).x;
    }

    /** Screen height in pixels, as {@link #getScreenWidth(Context, boolean)}. */
    public static int getScreenHeight(Context context, boolean includeDecor) {
        return realSize(context, includeDecor).y;
    }

    private static Point realSize(Context context, boolean includeDecor) {
        Point size = new Point(getScreenWidth(context), getScreenHeight(context));
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (includeDecor && wm != null) {
            wm.getDefaultDisplay().getRealSize(size);
        }
        return size;
    }

    /** Whether the screen is on and usable. */
    public static boolean isInteractive(Context context) {
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        return pm == null || pm.isInteractive();
    }

    public static boolean isLandscape(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** A tablet has a smallest width of at least 600dp. */
    public static boolean isTablet(Context context) {
        return context.getResources().getConfiguration().smallestScreenWidthDp >= 600;
    }
}
