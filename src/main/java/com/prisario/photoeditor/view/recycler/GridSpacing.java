/*
 * Gives every item the same offset on all four sides, so the gap between two cells is made of two
 * halves and the outer border of the grid is one half.
 */
package com.prisario.photoeditor.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves the same space around every cell of a grid: each item gets half the spacing on every
 * side, so neighbours are one spacing apart.
 */
public class GridSpacing extends RecyclerView.ItemDecoration {

    private final int spacing;

    public GridSpacing(int spacing) {
        this.spacing = spacing;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // This is integer division: an odd spacing of 5 gives 2 per side, so neighbours end up 4
        // apart, not 5.
        int half = spacing / 2;
        outRect.set(half, half, half, half);
    }
}
