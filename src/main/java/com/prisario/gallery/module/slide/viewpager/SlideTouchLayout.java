/*
 * A transparent layer that takes every touch over the slideshow and reports each finished touch
 * through OnTapListener.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * The slideshow's layer over the preview. While shown it takes every touch, so the pages under
 * it cannot be swiped; a tap is reported (the slideshow ends on it).
 */
public class SlideTouchLayout extends FrameLayout {

    /** Told when the slideshow is tapped. */
    public interface OnTapListener {
        void onTap();
    }

    private OnTapListener listener;

    public SlideTouchLayout(Context context) {
        super(context);
    }

    public SlideTouchLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTapListener(OnTapListener listener) {
        this.listener = listener;
    }

    /**
     * Returning true for every event makes this layer take each gesture from its first DOWN, so
     * the child views under it never get a touch.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any UP counts as a tap, even one that ends a drag. With no listener set, the touch is
        // still consumed.
        if (event.getActionMasked() == MotionEvent.ACTION_UP && listener != null) {
            listener.onTap();
        }
        return true;
    }
}
