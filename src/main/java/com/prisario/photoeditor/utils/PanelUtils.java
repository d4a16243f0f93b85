/*
 * One static helper that flips the visibility of two views at once; it keeps no state, and the
 * private constructor prevents instances.
 */
package com.prisario.photoeditor.utils;

import android.view.View;

/**
 * Small view helpers shared by the editors' panels.
 */
public final class PanelUtils {

    private PanelUtils() {
    }

    /**
     * Swaps which of the two views shows: each one that is visible is hidden (GONE) and each one
     * that is hidden is shown. Used to switch between a category list and the list of one
     * category.
     */
    public static void toggleViews(View first, View second) {
        // Each view flips on its own, so two views that are both visible both become GONE; the
        // swap holds only while exactly one is visible. INVISIBLE counts as hidden and becomes
        // VISIBLE.
        first.setVisibility(first.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
        second.setVisibility(second.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }
}
