package com.prisario.gallery.view.recyclerview;

/**
 * Told when the user drags an item of a list to another place.
 */
public interface ItemMoveListener {

    /**
     * The item at from now stands at to (adapter positions).
     */
    void onItemMove(int from, int to);

    /**
     * The user let go of the dragged item.
     */
    default void onItemDropped() {
    }
}
