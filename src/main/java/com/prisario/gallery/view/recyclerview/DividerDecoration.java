/*
 * Draws a thin horizontal line under list items and reserves room for it. getItemOffsets and
 * onDraw both ask hasDivider, so the space given and the line painted always match. A line goes
 * under an item only when the next adapter item has the same view type and, in a grid, the item
 * spans the whole row. The line's height comes from dividerHeight, which converts from dp and
 * never goes below one pixel.
 */
package com.prisario.gallery.view.recyclerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A thin line between the rows of a list: under each item that fills a whole row and is followed
 * by another item of its own kind (e.g. the folder rows of a list), none between a header and its
 * cells or between grid cells.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private static final float HEIGHT_DP = 0.5f;
    /**
     * An ARGB colour: a low alpha over black, so the line is a faint tint of whatever lies behind
     * the list.
     */
    private static final int COLOR = 0x1F000000;

    private final Paint paint = new Paint();

    public DividerDecoration() {
        paint.setColor(COLOR);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (hasDivider(view, parent)) {
            // Adds to the bottom instead of setting it, so offsets other decorations gave the same
            // item are kept.
            outRect.bottom += dividerHeight(view);
        }
    }

    @Override
    public void onDraw(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (hasDivider(child, parent)) {
                // The line starts below the child's bottom margin, in the gap getItemOffsets
                // opened for it.
                int top = child.getBottom() + ((RecyclerView.LayoutParams) child.getLayoutParams()).bottomMargin;
                canvas.drawRect(child.getLeft(), top, child.getRight(), top + dividerHeight(child), paint);
            }
        }
    }

    private static int dividerHeight(View view) {
        // For example, 0.5dp at density 3 gives 1.5, rounded to 2px. At density 0.75 it gives
        // 0.375, which rounds to 0, so the max raises it to 1px.
        return Math.max(1, Math.round(HEIGHT_DP * view.getResources().getDisplayMetrics().density));
    }

    private static boolean hasDivider(View view, RecyclerView parent) {
        RecyclerView.Adapter<?> adapter = parent.getAdapter();
        int position = parent.getChildAdapterPosition(view);
        // With no adapter, a view bound to no position, or the last item, there is no following
        // item to separate it from.
        if (adapter == null || position == RecyclerView.NO_POSITION || position + 1 >= adapter.getItemCount()) {
            return false;
        }
        // A change of view type, such as a header followed by its cells, gets no line.
        if (adapter.getItemViewType(position) != adapter.getItemViewType(position + 1)) {
            return false;
        }
        RecyclerView.LayoutManager manager = parent.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) manager;
            // Only an item filling the whole row gets a line; cells that share a row never do.
            return grid.getSpanSizeLookup().getSpanSize(position) == grid.getSpanCount();
        }
        return true;
    }
}
