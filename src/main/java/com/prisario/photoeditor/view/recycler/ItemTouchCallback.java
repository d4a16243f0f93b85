/*
 * Plugs into ItemTouchHelper. Drags may go in all four directions, swiping is switched off, and a
 * long press starts the drag. Each time the held row passes over another, the listener is told and
 * the adapter is told to animate the move. The holder's animation starts when the holder becomes
 * the dragged row and stops in clearView, which ItemTouchHelper calls when the interaction ends.
 */
package com.prisario.photoeditor.view.recycler;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Drag-to-reorder for a horizontal strip: a long press lifts a row (its holder's animation plays
 * while it is held) and moving it reports each step to the listener.
 */
public class ItemTouchCallback extends ItemTouchHelper.Callback {

    /** A row that shows it is being dragged. */
    public interface AnimatableHolder {
        void playAnimation();

        void stopAnimation();
    }

    /** Hears every step of a drag. */
    public interface OnItemMoveListener {
        void onItemMove(int fromPosition, int toPosition);
    }

    private final OnItemMoveListener listener;

    public ItemTouchCallback(OnItemMoveListener listener) {
        this.listener = listener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT | ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // No swipe directions are given, so onSwiped is never reached and stays empty.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // The listener is called before notifyItemMoved, so a listener that reorders its list has
        // already done so when the adapter moves the rows. Returning true makes ItemTouchHelper
        // treat the move as done and keep dragging from the new position.
        int from = viewHolder.getAdapterPosition();
        int to = target.getAdapterPosition();
        listener.onItemMove(from, to);
        recyclerView.getAdapter().notifyItemMoved(from, to);
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        super.onSelectedChanged(viewHolder, actionState);
        // The holder is null when the state goes back to idle, and the instanceof test filters
        // that case out as well.
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG && viewHolder instanceof AnimatableHolder) {
            ((AnimatableHolder) viewHolder).playAnimation();
        }
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        super.clearView(recyclerView, viewHolder);
        if (viewHolder instanceof AnimatableHolder) {
            ((AnimatableHolder) viewHolder).stopAnimation();
        }
    }
}
