/*
 * Extends ViewPager with two flags set from outside, both true by default, so it acts as a plain
 * ViewPager until one is turned off. The scroll flag gates both touch methods, so no drag can
 * start. The smooth flag becomes the animate argument of every one-argument setCurrentItem call.
 */
package com.prisario.photoeditor.view.viewpager;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager whose swiping can be turned off, so that its pages change only through the tabs
 * above it, and whose page changes can jump instead of scrolling.
 */
public class NoScrollViewPager extends ViewPager {

    private boolean scrollEnabled = true;
    private boolean smoothScrollEnabled = true;

    public NoScrollViewPager(Context context) {
        super(context);
    }

    public NoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** False: a swipe no longer turns the page. */
    public void setScrollEnabled(boolean enabled) {
        this.scrollEnabled = enabled;
    }

    /** False: a page chosen through a tab shows at once, without the scroll animation. */
    public void setSmoothScrollEnabled(boolean enabled) {
        this.smoothScrollEnabled = enabled;
    }

    @Override
    public void setCurrentItem(int item) {
        // Only the one-argument form is overridden. Callers of setCurrentItem(item, smooth) still
        // get the animation they ask for.
        super.setCurrentItem(item, smoothScrollEnabled);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // When scrolling is disabled this returns false without calling super, so touches go on to
        // the child pages and the pager never begins a drag.
        return scrollEnabled && super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false also means that touches reaching the pager itself are not consumed.
        return scrollEnabled && super.onTouchEvent(ev);
    }
}
