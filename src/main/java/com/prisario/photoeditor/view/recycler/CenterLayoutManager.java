/*
 * A LinearLayoutManager whose smooth scrolls stop with the target item centred in the RecyclerView
 * rather than at an edge. smoothScrollToPosition hands each request to a fresh
 * CenterSmoothScroller, which computes the centring offset and sets its own scrolling pace.
 */
package com.prisario.photoeditor.view.recycler;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

public class CenterLayoutManager extends LinearLayoutManager {
    public CenterLayoutManager(Context context, int i, boolean z) {
        super(context, i, z);
    }

    public CenterLayoutManager(Context context, AttributeSet attributeSet, int i, int i2) {
        super(context, attributeSet, i, i2);
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int i) {
        CenterSmoothScroller centerSmoothScroller = new CenterSmoothScroller(recyclerView.getContext());
        centerSmoothScroller.setTargetPosition(i);
        startSmoothScroll(centerSmoothScroller);
    }

    private static class CenterSmoothScroller extends LinearSmoothScroller {
        CenterSmoothScroller(Context context) {
            super(context);
        }

        // Aligns the centre of the view with the centre of the box.
        @Override
        public int calculateDtToFit(int i, int i2, int i3, int i4, int i5) {
            // Box centre minus view centre: a view spanning 100 to 200 in a box from 0 to 400
            // gives 200 - 150 = 50 pixels.
            return ((i3 + ((i4 - i3) / 2)) - (i + ((i2 - i) / 2))) + 0;
        }

        @Override
        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
            // Milliseconds per pixel: at 480 dpi this is about 0.208, so a 1000 pixel scroll takes
            // about 208 ms.
            return 100.0f / ((float) displayMetrics.densityDpi);
        }
    }
}
