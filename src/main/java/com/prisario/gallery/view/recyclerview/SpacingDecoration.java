/*
 * Gives every item the same padding on all sides in getItemOffsets, whatever the layout manager;
 * items at the list's edges get the half gap there too.
 */
package com.prisario.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * An even gap between items: half the spacing (px) on every side of each item, so neighbours are
 * the whole spacing apart.
 */
public class SpacingDecoration extends RecyclerView.ItemDecoration {
    private final int spacing;

    public SpacingDecoration(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int half = spacing / 2;
        // Right and bottom take the remainder, so odd spacing loses nothing. Spacing 5 gives 2 on
        // left and top and 3 on right and bottom, so neighbours end up 3 + 2 = 5px apart.
        outRect.set(half, half, spacing - half, spacing - half);
    }
}
