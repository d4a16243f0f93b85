/*
 * Lets EdgeSpaceDecoration compute the usual offsets, then widens only the first item's leading
 * side by extraOffset: on the left for horizontal lists and on top for vertical ones. With
 * startEdge 8 and extraOffset 40, item 0 gets 48 on the left.
 */
package com.prisario.photoeditor.view.recycler;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The spacing of {@link EdgeSpaceDecoration}, with the first item moved further in by an extra
 * offset (room for a button that lies over the start of the list).
 */
public class OffsetSpaceDecoration extends EdgeSpaceDecoration {
    /**
     * Kept here as well because the parent's copy of the flag is private.
     */
    private final boolean horizontal;
    private final int extraOffset;

    public OffsetSpaceDecoration(int space, boolean horizontal, boolean includeEdge, int startEdge, int endEdge, int extraOffset) {
        super(space, horizontal, includeEdge, startEdge, endEdge);
        this.horizontal = horizontal;
        this.extraOffset = extraOffset;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        if (parent.getChildAdapterPosition(view) == 0) {
            if (horizontal) {
                outRect.left += extraOffset;
            } else {
                outRect.top += extraOffset;
            }
        }
    }
}
