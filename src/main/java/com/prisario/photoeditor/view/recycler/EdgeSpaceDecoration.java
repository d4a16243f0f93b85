/*
 * Sets per-item offsets for a list that runs along one axis. Every item except the first is pushed
 * away from the item before it by space on its leading side, and the first item gets startEdge
 * there instead. Only the last item gets endEdge on its trailing side. RecyclerView adds these
 * offsets around each child during layout.
 */
package com.prisario.photoeditor.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even spacing for a linear list: {@code space} between neighbouring items, and at the two ends
 * the given start/end edges (in the three-argument form, {@code space} when {@code includeEdge},
 * none otherwise). {@code horizontal} picks the axis.
 */
public class EdgeSpaceDecoration extends RecyclerView.ItemDecoration {
    private final int space;
    private final boolean horizontal;
    private final int startEdge;
    private final int endEdge;

    public EdgeSpaceDecoration(int space, boolean horizontal, boolean includeEdge) {
        this(space, horizontal, includeEdge, includeEdge ? space : 0, includeEdge ? space : 0);
    }

    public EdgeSpaceDecoration(int space, boolean horizontal, boolean includeEdge, int startEdge, int endEdge) {
        this.space = space;
        this.horizontal = horizontal;
        this.startEdge = startEdge;
        this.endEdge = endEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // With space 8, includeEdge true and 3 items in a horizontal list: item 0 gets (8,0,0,0),
        // item 1 gets (8,0,0,0) and item 2 gets (8,0,8,0), so the gaps between items and at both
        // outer ends are all 8.
        int position = parent.getChildAdapterPosition(view);
        int count = state.getItemCount();
        int leading = position == 0 ? startEdge : space;
        int trailing = position == count - 1 ? endEdge : 0;
        if (horizontal) {
            outRect.set(leading, 0, trailing, 0);
        } else {
            outRect.set(0, leading, 0, trailing);
        }
    }
}
