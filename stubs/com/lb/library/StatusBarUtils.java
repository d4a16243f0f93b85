// Stand-in for com.lb.library.StatusBarUtils from the maker's utility library (not available).
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class StatusBarUtils {

    /** Height of the status bar in pixels, 0 when the system names none. */
    private static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** Pushes the view down by the status bar height, for screens drawn behind the status bar. */
    public static void addStatusBarMargin(View view) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        if (params instanceof ViewGroup.MarginLayoutParams) {
            ((ViewGroup.MarginLayoutParams) params).topMargin = getStatusBarHeight(view.getContext());
            view.setLayoutParams(params);
        } else {
            view.setPadding(view.getPaddingLeft(), getStatusBarHeight(view.getContext()),
                    view.getPaddingRight(), view.getPaddingBottom());
        }
    }

    /** Makes the (spacer) view exactly as tall as the status bar. */
    public static void fitStatusBarHeight(View view) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams params = view.getLayoutParams();
        int height = getStatusBarHeight(view.getContext());
        if (params == null) {
            view.setMinimumHeight(height);
        } else {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * Sets the status bar icons: dark icons for a light status bar (lightStatusBar true), light
     * icons otherwise.
     */
    public static void setStatusBarStyle(Activity activity, boolean lightStatusBar) {
        View decor = activity.getWindow().getDecorView();
        int flags = decor.getSystemUiVisibility();
        if (lightStatusBar) {
            flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        } else {
            flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        }
        decor.setSystemUiVisibility(flags);
    }
}
