/*
 * onInterceptTouchEvent watches every gesture without taking it until a mostly vertical,
 * one-finger move passes the touch slop. From then it returns true, and onTouchEvent moves the
 * pager with the finger and fades root's background. On release it picks dismiss, details or a
 * return. attach must be called first; until then every touch passes through to the children. The
 * two methods share one VelocityTracker, which is obtained lazily, cleared at each down and
 * recycled on detach.
 */
package com.prisario.gallery.view.dragview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.viewpager2.widget.ViewPager2;

/**
 * Holds the preview pager and lets the page be dragged vertically: dragged down far enough (or
 * flung down) it dismisses the preview, dragged up it opens the details; otherwise the page goes
 * back. While the page goes down the screen's background fades.
 */
public class SlideUpLayout extends FrameLayout {
    private static final long RESET_DURATION = 200L;
    private static final float FLING_DP_PER_SECOND = 1500f;

    /** Told what a vertical drag asked for. */
    public interface SlideListener {
        void onDismiss();

        void onDetails();
    }

    private final int touchSlop;
    private final float flingVelocity;
    private SlideListener listener;
    private View root;
    private View target;
    private float downX;
    private float downY;
    private boolean dragging;
    private VelocityTracker velocityTracker;

    public SlideUpLayout(Context context) {
        this(context, null);
    }

    public SlideUpLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Turns 1500 dp/s into px/s (4500 at density 3) so it can be compared with the tracker's
        // pixel velocity.
        flingVelocity = FLING_DP_PER_SECOND * context.getResources().getDisplayMetrics().density;
    }

    public void setOnSlideListener(SlideListener listener) {
        this.listener = listener;
    }

    /** The pager is the view that moves; root is the view whose background fades. */
    public void attach(View root, ViewPager2 pager) {
        this.root = root;
        this.target = pager;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without attach there is no view to move, so every touch goes to the children.
        if (target == null || !isEnabled()) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                dragging = false;
                trackVelocity(ev, true);
                break;
            case MotionEvent.ACTION_MOVE:
                trackVelocity(ev, false);
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Vertical movement must pass the slop and be more than twice the horizontal,
                // which leaves sideways swipes to the pager: dy 30 with dx 20 starts no drag.
                if (!dragging && ev.getPointerCount() == 1 && Math.abs(dy) > touchSlop
                        && Math.abs(dy) > Math.abs(dx) * 2) {
                    dragging = true;
                    if (getParent() != null) {
                        // Keeps ancestors from taking the rest of the gesture once the drag
                        // belongs to this layout.
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                break;
            default:
                break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!dragging) {
            return super.onTouchEvent(ev);
        }
        trackVelocity(ev, false);
        // The offset is measured from the down point and is not incremental, so a positive value
        // means the page is below where it started.
        float offset = ev.getY() - downY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                target.setTranslationY(offset);
                // The background fades only on the way down, in proportion to the height: a drag
                // of 500 px in a 2000 px layout leaves alpha 0.75.
                setBackgroundAlpha(offset > 0 ? 1f - Math.min(1f, offset / getHeight()) : 1f);
                break;
            case MotionEvent.ACTION_UP:
                dragging = false;
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getYVelocity();
                // Down is checked first: more than a quarter of the height, or a downward fling
                // faster than flingVelocity, dismisses, and the page stays where it was dragged.
                if (offset > getHeight() / 4f || velocity > flingVelocity) {
                    if (listener != null) {
                        listener.onDismiss();
                    }
                } else {
                    // Going up by a sixth of the height, or a fast upward fling, opens the
                    // details, but the page goes back either way.
                    if ((offset < -getHeight() / 6f || velocity < -flingVelocity) && listener != null) {
                        listener.onDetails();
                    }
                    reset();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                reset();
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * restart clears the last gesture's samples at each down, so a fling is read from this gesture
     * alone.
     */
    private void trackVelocity(MotionEvent ev, boolean restart) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        } else if (restart) {
            velocityTracker.clear();
        }
        velocityTracker.addMovement(ev);
    }

    private void reset() {
        target.animate().translationY(0f).setDuration(RESET_DURATION).start();
        setBackgroundAlpha(1f);
    }

    private void setBackgroundAlpha(float alpha) {
        Drawable background = root == null ? null : root.getBackground();
        if (background != null) {
            background.mutate().setAlpha(Math.round(alpha * 255));
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
        }
        super.onDetachedFromWindow();
    }
}
