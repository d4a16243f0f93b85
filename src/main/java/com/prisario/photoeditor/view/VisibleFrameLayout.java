/*
 * Passes each onVisibilityChanged call on to the one listener set, if any, after FrameLayout has
 * handled it.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

/**
 * A FrameLayout that tells a listener when its visibility changes (its own or an ancestor's, e.g.
 * a pager page going out of sight).
 */
public class VisibleFrameLayout extends FrameLayout {

    public interface OnVisibilityChangedListener {
        void onVisibilityChanged(int visibility);
    }

    private OnVisibilityChangedListener listener;

    public VisibleFrameLayout(Context context) {
        super(context);
    }

    public VisibleFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnVisibilityChangedListener(OnVisibilityChangedListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onVisibilityChanged(@NonNull View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (listener != null) {
            // The value is the new visibility of changedView, which can be an ancestor, not this
            // layout's own combined visibility. The listener is not told which view changed.
            listener.onVisibilityChanged(visibility);
        }
    }
}
