/*
 * Splits a vertical drag between the drawer and the list inside it. onInterceptTouchEvent watches
 * moves; once one passes the touch slop over the drawer, in a direction the drawer can still go,
 * it sets dragging and the rest of the gesture comes to onTouchEvent. There the drawer's
 * translationY follows the finger between 0 (open) and maxOffset, and on release it animates to
 * the nearer end.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

/**
 * A vertical layout whose last child is a drawer that the user drags down (to leave only its top,
 * the first child of the drawer, showing) and up again. A vertical drag over the drawer moves it
 * unless the list set with {@link #setScrollableView} can still scroll that way.
 */
public class VerticalDrawerLayout extends LinearLayout {

    private View scrollableView;
    private final int touchSlop;
    private float downY;
    private float lastY;
    private boolean dragging;

    public VerticalDrawerLayout(Context context) {
        this(context, null);
    }

    public VerticalDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /** The list inside the drawer that the current page shows. */
    public void setScrollableView(View view) {
        this.scrollableView = view;
    }

    /**
     * The drawer is the last child, but only when there are at least two children.
     */
    private View drawer() {
        return getChildCount() > 1 ? getChildAt(getChildCount() - 1) : null;
    }

    /** How far the drawer can go down: all of it but its first child (the tab bar). */
    private int maxOffset() {
        View drawer = drawer();
        if (drawer == null) {
            return 0;
        }
        View head = drawer instanceof android.view.ViewGroup && ((android.view.ViewGroup) drawer).getChildCount() > 0
                ? ((android.view.ViewGroup) drawer).getChildAt(0) : null;
        // A drawer 800 px tall with a 120 px head can go down 680 px.
        return Math.max(0, drawer.getHeight() - (head == null ? 0 : head.getHeight()));
    }

    private boolean overDrawer(MotionEvent event) {
        View drawer = drawer();
        // getTop ignores translation, so it is added to find where the drawer is drawn now.
        return drawer != null && event.getY() >= drawer.getTop() + drawer.getTranslationY();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                dragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (Math.abs(dy) > touchSlop && overDrawer(event)) {
                    float offset = drawer().getTranslationY();
                    // The list keeps the drag only while the drawer is fully open and the list can
                    // still scroll against the finger. A downward drag checks whether the list can
                    // scroll up.
                    boolean listScrolls = scrollableView != null && offset == 0
                            && scrollableView.canScrollVertically(dy > 0 ? -1 : 1);
                    if (!listScrolls && ((dy > 0 && offset < maxOffset()) || (dy < 0 && offset > 0))) {
                        dragging = true;
                        // Restarts tracking here, so the drawer does not jump by the slop already
                        // travelled.
                        lastY = event.getY();
                    }
                }
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        View drawer = drawer();
        if (drawer == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = event.getY();
                // Keeps receiving the gesture only when it starts over the drawer.
                return overDrawer(event);
            case MotionEvent.ACTION_MOVE:
                float offset = drawer.getTranslationY() + event.getY() - lastY;
                lastY = event.getY();
                // Moves the drawer by the finger's travel since the last event, clamped to
                // 0..maxOffset.
                drawer.setTranslationY(Math.max(0, Math.min(maxOffset(), offset)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                // Settles open or closed, whichever is nearer
                float target = drawer.getTranslationY() > maxOffset() / 2f ? maxOffset() : 0;
                // With maxOffset 680, a release at 400 settles at 680, and one at 300 settles back
                // at 0.
                drawer.animate().translationY(target).setDuration(150).start();
                return true;
            default:
                return true;
        }
    }
}
