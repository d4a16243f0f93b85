/*
 * Lets the user reorder a list by long-pressing and dragging an item. An ItemTouchHelper asks
 * getMovementFlags which directions a drag may take. It calls onMove each time the dragged item
 * passes over another and clearView when it is let go. These reach the ItemMoveListener as
 * onItemMove and onItemDropped; swipe directions are always 0.
 */
package com.prisario.gallery.view.recyclerview;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Reordering by long-press and drag, for an ItemTouchHelper: each step of the drag is reported to
 * the listener, which moves the item in its data and adapter. No swiping.
 */
public class ItemMoveCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener listener;

    public ItemMoveCallback(ItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The directions follow the layout: all four for a grid, left and right for a horizontal
        // linear list, and up and down for a vertical one or any other manager.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        int dragFlags;
        if (manager instanceof GridLayoutManager) {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else if (manager instanceof LinearLayoutManager
                && ((LinearLayoutManager) manager).getOrientation() == RecyclerView.HORIZONTAL) {
            dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        } else {
            dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        }
        // The second argument holds the swipe flags; 0 allows no swipe direction.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Both positions are read at each step, so a long drag gives a chain of one-step moves,
        // e.g. 2 to 3, then 3 to 4.
        listener.onItemMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        // Returning true tells the helper the move took place; the listener has to update its data
        // and notify the adapter to match.
        return true;
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The super call resets the view's drawing state before the listener is told of the drop.
        super.clearView(recyclerView, viewHolder);
        listener.onItemDropped();
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return false;
    }
}
