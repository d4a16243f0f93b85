/*
 * Turns an ItemTouchHelper drag into a way to select items without moving them. getMovementFlags
 * allows a drag only from a selectable item, and canDropOver admits only selectable targets.
 * onMove hands each target to the adapter as onSlideOver but refuses the move, and onChildDraw
 * pins the dragged view. setEnabled only decides whether a long press starts a drag, so a drag
 * begun with startDrag works either way.
 */
package com.prisario.gallery.view.recyclerview;

import android.graphics.Canvas;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-select for a grid, through an {@link ItemTouchHelper}: while an item is dragged it
 * stays where it is, and every selectable item the finger passes over is reported to the
 * adapter, if it is a {@link SlideListener}, which selects it. A drag starts on a long press
 * while enabled, or when the adapter calls {@link ItemTouchHelper#startDrag}.
 */
public class SlidingSelectHelper extends ItemTouchHelper.Callback {

    /**
     * Which positions may be dragged over and selected.
     */
    public interface Callback {
        /**
         * Asked both for the dragged item and for each item the drag passes over.
         */
        boolean isSelectable(int position);
    }

    /**
     * An adapter that selects the items a drag passes over.
     */
    public interface SlideListener {
        /**
         * The drag that started at startPosition is now over position.
         */
        void onSlideOver(int startPosition, int position);
    }

    private final Callback callback;
    /**
     * True from the start, so a long press starts a drag until setEnabled(false) is called.
     */
    private boolean enabled = true;

    public SlidingSelectHelper(Callback callback) {
        this.callback = callback;
    }

    /**
     * Whether a long press on an item starts the drag by itself.
     */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return enabled;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swiping is off and no swipe direction is given, so onSwiped has nothing to do.
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        // Flags of 0 mean the helper starts no drag from this item.
        if (!callback.isSelectable(viewHolder.getAdapterPosition())) {
            return 0;
        }
        // All four directions, so the finger may cross the grid any way; the swipe flags are 0.
        int drag = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(drag, 0);
    }

    @Override
    public boolean canDropOver(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder current,
                               @NonNull RecyclerView.ViewHolder target) {
        // A target that is not selectable is not passed to onMove, so onSlideOver does not hear of
        // it.
        return callback.isSelectable(target.getAdapterPosition());
    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                          @NonNull RecyclerView.ViewHolder target) {
        RecyclerView.Adapter<?> adapter = recyclerView.getAdapter();
        // No item moves, so the dragged holder keeps the position where the drag began and it is
        // reported as startPosition. An adapter that is not a SlideListener still lets the drag
        // run, but hears nothing.
        if (adapter instanceof SlideListener) {
            ((SlideListener) adapter).onSlideOver(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        // Nothing moves: the items keep their places.
        return false;
    }

    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public void onChildDraw(@NonNull Canvas c, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        // The dragged item is not carried along with the finger.
        super.onChildDraw(c, recyclerView, viewHolder, 0f, 0f, actionState, isCurrentlyActive);
    }
}
