/*
 * Swaps a list with a separate empty view according to its adapter's item count. setAdapter moves
 * an observer from the old adapter to the new one. Each change the observer hears, like setAdapter
 * and setEmptyView, runs updateEmptyView, which gives the two views opposite visibilities. Until
 * an empty view is set, nothing is hidden.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The gallery's lists: a RecyclerView that can hand its place to an empty view while its adapter
 * has no items.
 */
public class GalleryRecyclerView extends RecyclerView {
    private View emptyView;

    /**
     * Only whole-data changes, inserts and removals are watched. These are the notifications that
     * can change the item count; moves and item changes leave it as it is.
     */
    private final AdapterDataObserver emptyObserver = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            updateEmptyView();
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            updateEmptyView();
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            updateEmptyView();
        }
    };

    public GalleryRecyclerView(Context context) {
        super(context);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public GalleryRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(@Nullable Adapter adapter) {
        // The observer comes off the old adapter first, so a replaced adapter no longer drives
        // this view's visibility.
        Adapter<?> old = getAdapter();
        if (old != null) {
            old.unregisterAdapterDataObserver(emptyObserver);
        }
        super.setAdapter(adapter);
        if (adapter != null) {
            adapter.registerAdapterDataObserver(emptyObserver);
        }
        // Runs for a null adapter too, which counts as empty, so the empty view shows.
        updateEmptyView();
    }

    /**
     * From now on the empty view shows (and the list hides) whenever the adapter has no items,
     * and the list shows (and the empty view hides) otherwise; applied at once.
     */
    public void setEmptyView(View emptyView) {
        this.emptyView = emptyView;
        updateEmptyView();
    }

    /** Shows or hides the list's scroll bar. */
    public void setFastScrollVisibility(boolean visible) {
        // Only turns the standard vertical scroll bar on or off; nothing else changes.
        setVerticalScrollBarEnabled(visible);
    }

    private void updateEmptyView() {
        if (emptyView == null) {
            return;
        }
        Adapter<?> adapter = getAdapter();
        // With 0 items the list itself goes GONE and the empty view VISIBLE; with any item it is
        // the other way round.
        boolean empty = adapter == null || adapter.getItemCount() == 0;
        emptyView.setVisibility(empty ? VISIBLE : GONE);
        setVisibility(empty ? GONE : VISIBLE);
    }
}
