/*
 * Adds a margin to the top of the first row and the bottom of the last row. getItemOffsets works
 * out the item's row and the last row. In a grid it uses the span size lookup's group index;
 * otherwise each position is its own row.
 */
package com.prisario.gallery.view.recyclerview;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Leaves a margin above the first row and below the last row of a list or grid, so the outer
 * cells do not touch the bars around it.
 */
public class ItemOffsetDecoration extends RecyclerView.ItemDecoration {

    private static final float OFFSET_DP = 4f;

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // The count comes from the layout state, not from the adapter.
        int count = state.getItemCount();
        if (position == RecyclerView.NO_POSITION || count == 0) {
            return;
        }
        // 4dp, so 8px at density 2.
        int offset = Math.round(OFFSET_DP * view.getResources().getDisplayMetrics().density);
        int row;
        int lastRow;
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            GridLayoutManager.SpanSizeLookup lookup = grid.getSpanSizeLookup();
            // Example: 3 spans and 7 one-span items give rows 0,0,0,1,1,1,2. Positions 0–2 get the
            // top margin, and position 6 alone gets the bottom one.
            row = lookup.getSpanGroupIndex(position, grid.getSpanCount());
            lastRow = lookup.getSpanGroupIndex(count - 1, grid.getSpanCount());
        } else {
            row = position;
            lastRow = count - 1;
        }
        if (row == 0) {
            outRect.top += offset;
        }
        // A single row is both first and last, so it gets both margins.
        if (row == lastRow) {
            outRect.bottom += offset;
        }
    }
}
