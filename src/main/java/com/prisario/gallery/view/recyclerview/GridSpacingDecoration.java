/*
 * Adds a vertical gap above the full-width items of a grid. For each laid-out child,
 * getItemOffsets takes its adapter position. When the layout is a GridLayoutManager and the item's
 * span size equals the span count, it adds groupGap to the item's top. The gap is converted from
 * dp once, in the constructor.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Separates the groups of a grid that has group titles: a title (an item that spans the whole
 * row) gets a gap above it, except the first one.
 */
public class GridSpacingDecoration extends RecyclerView.ItemDecoration {
    private static final float GROUP_GAP_DP = 12f;

    private final RecyclerView.Adapter<?> adapter;
    private final int groupGap;

    public GridSpacingDecoration(Context context, RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        // At density 2, 12dp gives 24px.
        this.groupGap = Math.round(GROUP_GAP_DP * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Position 0 gets no gap, so the grid starts flush; NO_POSITION is below 1 and is skipped
        // too. The count is read from the adapter given to the constructor, not from the parent.
        if (position <= 0 || position >= adapter.getItemCount()) {
            return;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            if (grid.getSpanSizeLookup().getSpanSize(position) == grid.getSpanCount()) {
                outRect.top += groupGap;
            }
        }
    }
}
