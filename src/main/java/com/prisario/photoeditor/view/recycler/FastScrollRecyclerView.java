/*
 * A RecyclerView that draws its own fast-scroll thumb at the right edge and lets the user drag it.
 * Each scroll recomputes thumbTop from the scroll offset, shows the thumb at full alpha and
 * reschedules a hide. After 1500 ms the runnable starts an animator that fades thumbAlpha from 255
 * to 0 over 300 ms through setThumbAlpha, and dispatchDraw paints the thumb over the children at
 * thumbTop. A touch that starts on the visible thumb is intercepted, and vertical finger movement
 * is scaled into content scrolling, which moves the thumb again through the scroll listener.
 */
package com.prisario.photoeditor.view.recycler;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.LinearInterpolator;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResourceIds;
import com.lb.library.DensityUtils;

public class FastScrollRecyclerView extends RecyclerView {
    private boolean isDragging;
    private float lastTouchY;
    /**
     * Reused for hit tests and filled from the drawable bounds set in the last dispatchDraw.
     */
    private RectF thumbBounds;
    private final Runnable hideThumbRunnable = new Runnable() {
        @Override
        public void run() {
            FastScrollRecyclerView.this.thumbAnimator.start();
        }
    };
    private Animator thumbAnimator;
    private Drawable thumbDrawable;
    private long hideDelay = 1500;
    private int scrollOffset;
    private int scrollRange;
    /**
     * Starts at 0, so the thumb is invisible until the first scroll shows it.
     */
    private int thumbAlpha = 0;
    private int thumbHeight;
    private int thumbTop = 0;
    private int thumbWidth;
    private OnScrollListener scrollListener = new OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int state) {
            super.onScrollStateChanged(recyclerView, state);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            scrollRange = computeVerticalScrollRange();
            scrollOffset = computeVerticalScrollOffset();
            // Scroll fraction times the thumb's travel: with range 3000, height 1000, offset 1000
            // and thumbHeight 144, this is 1000/2000 × 856 = 428.
            thumbTop = (int) (((float) scrollOffset * 1.0f / (float) (FastScrollRecyclerView.this.scrollRange - getHeight())) * ((float) (getHeight() - thumbHeight)));
            showThumbAndScheduleHide();
        }
    };

    public FastScrollRecyclerView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        initThumb();
    }

    public FastScrollRecyclerView(Context context, AttributeSet attributeSet, int i) {
        super(context, attributeSet, i);
        initThumb();
    }

    private void initThumb() {
        thumbDrawable = AppCompatResources.getDrawable(getContext(), ResourceIds.DrawableIds.scrollThumb);
        thumbWidth = DensityUtils.dp2px(getContext(), 34.0f);
        thumbHeight = DensityUtils.dp2px(getContext(), 48.0f);
        thumbBounds = new RectF();
        addOnScrollListener(this.scrollListener);
        this.thumbAnimator = ObjectAnimator.ofInt(this, "thumbAlpha", new int[]{255, 0});
        this.thumbAnimator.setInterpolator(new LinearInterpolator());
        this.thumbAnimator.setDuration(300);
    }

    private void showThumbAndScheduleHide() {
        // The thumb appears only once the view has a height and its content is taller than the
        // view. Removing the pending hide first means repeated scrolls keep pushing the fade back.
        if (getHeight() > 0 && this.scrollRange > getHeight()) {
            setThumbAlpha(255);
            removeCallbacks(this.hideThumbRunnable);
            postDelayed(this.hideThumbRunnable, this.hideDelay);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        this.thumbDrawable.setBounds(getWidth() - this.thumbWidth, this.thumbTop, getWidth(), this.thumbTop + this.thumbHeight);
        this.thumbDrawable.setAlpha(this.thumbAlpha);
        this.thumbDrawable.draw(canvas);
    }

    // Called by the fade-out animator through the "thumbAlpha" property.
    @SuppressLint({"AnimatorKeep"})
    public void setThumbAlpha(int alpha) {
        if (this.thumbAlpha != alpha) {
            this.thumbAlpha = alpha;
            invalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent motionEvent) {
        if (motionEvent.getAction() == 0) {
            this.thumbBounds.set(this.thumbDrawable.getBounds());
            // Once this returns true for the down event, the framework sends the rest of the
            // gesture to onTouchEvent without calling this method again, so isDragging stays set
            // until the next gesture.
            this.isDragging = this.thumbBounds.contains(motionEvent.getX(), motionEvent.getY()) && this.thumbAlpha != 0;
        } else {
            this.isDragging = false;
        }
        return this.isDragging || super.onInterceptTouchEvent(motionEvent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionEvent) {
        if (this.isDragging) {
            int action = motionEvent.getAction();
            if (action != 0) {
                if (action != 1) {
                    if (action != 2) {
                        if (action == 3) {
                            removeCallbacks(this.hideThumbRunnable);
                            postDelayed(this.hideThumbRunnable, this.hideDelay);
                        }
                    } else {
                        float y = motionEvent.getY() - this.lastTouchY;
                        this.lastTouchY = motionEvent.getY();
                        // Maps finger movement back through the thumb's travel: with height 1000,
                        // thumbHeight 144 and range 3000, an 85.6 pixel drag scrolls 0.1 × 2000 =
                        // 200 pixels.
                        scrollBy(0, (int) ((y / ((float) (getHeight() - this.thumbHeight))) * ((float) (this.scrollRange - getHeight()))));
                    }
                } else {
                    removeCallbacks(this.hideThumbRunnable);
                    postDelayed(this.hideThumbRunnable, this.hideDelay);
                }
            } else {
                this.lastTouchY = motionEvent.getY();
                // Actions are 0 for DOWN, 1 for UP, 2 for MOVE and 3 for CANCEL. Pressing the
                // thumb cancels the pending fade, and the UP and CANCEL branches post it again.
                removeCallbacks(this.hideThumbRunnable);
            }
        }
        return this.isDragging || super.onTouchEvent(motionEvent);
    }
}
