/*
 * A GridLayoutManager built from a context and a span count; it adds no layout or scrolling
 * behaviour of its own, so everything comes from the base class.
 */
package com.prisario.photoeditor.view.recycler;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

/**
 * The vertical grid of the custom sticker page.
 */
public class CanScrollGridLayoutManager extends GridLayoutManager {

    public CanScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
