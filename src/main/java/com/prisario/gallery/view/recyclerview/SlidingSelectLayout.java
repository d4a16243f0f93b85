/*
 * Intercepts touches on the RecyclerView it holds so that one sideways slide selects a run of
 * items. onInterceptTouchEvent watches the down and the first moves; once a horizontal move past
 * touch slop starts on a selectable item, it sets sliding and takes the gesture. onTouchEvent then
 * maps each finger position to an adapter position, and updateRange applies the state to the run
 * from the start item. originalStates keeps each item's state from before the slide, so items the
 * run leaves can be put back. Near an edge, the autoScroll runnable scrolls the list every frame
 * and extends the run.
 */
package com.prisario.gallery.view.recyclerview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseBooleanArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Holds a RecyclerView and lets a finger slide over its items to select (or clear) them all at
 * once: a sideways move that starts on a selectable item starts the slide; every item between
 * the first and the current one takes the state the first item got, the others go back to their
 * state before the slide. Near the top or bottom edge the list scrolls on. Vertical moves scroll
 * the list as usual.
 */
public class SlidingSelectLayout extends FrameLayout {

    /**
     * The items' selection, by adapter position.
     */
    public interface SelectListener {
        boolean isSelectable(int position);

        boolean isSelected(int position);

        void setSelected(int position, boolean selected);
    }

    /**
     * How far in pixels a finger must move before the move counts as a slide; the value comes from
     * the system.
     */
    private final int touchSlop;
    /**
     * Height of the top and bottom bands that start auto-scrolling: 48dp, so 96px at density 2.
     */
    private final int edgeSize;
    /**
     * Maps a position to its selected state from before the slide. setState fills it the first
     * time it touches each position, and it is cleared when a slide starts and when it ends.
     */
    private final SparseBooleanArray originalStates = new SparseBooleanArray();
    private SelectListener selectListener;
    private RecyclerView recyclerView;
    /**
     * After a slide starts, onTouchEvent overwrites this with the finger's current x, which the
     * autoScroll runnable reads.
     */
    private float downX;
    private float downY;
    private float lastY;
    /**
     * Adapter position under the first touch, or NO_POSITION when the touch fell on no item.
     */
    private int startPosition = RecyclerView.NO_POSITION;
    /**
     * End of the run last applied, so updateRange can tell which items the run has left.
     */
    private int lastPosition = RecyclerView.NO_POSITION;
    private boolean sliding;
    /**
     * The state every item in the run gets: the opposite of the start item's state when the slide
     * began.
     */
    private boolean targetState;
    /**
     * Pixels to scroll per frame: negative scrolls up, positive scrolls down, and 0 stops.
     */
    private int scrollStep;

    private final Runnable autoScroll = new Runnable() {
        @Override
        public void run() {
            // Stops reposting once the slide has ended, the finger has left the edge band, or no
            // list is known.
            if (!sliding || scrollStep == 0 || recyclerView == null) {
                return;
            }
            recyclerView.scrollBy(0, scrollStep);
            // After the scroll a different item may lie under the finger's last point, so the run
            // is extended without a new touch event.
            updateRange(findPosition(downX, lastY));
            // Runs again on the next animation frame until one of the checks above ends the loop.
            postOnAnimation(this);
        }
    };

    public SlidingSelectLayout(Context context) {
        this(context, null);
    }

    public SlidingSelectLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        edgeSize = Math.round(48 * getResources().getDisplayMetrics().density);
    }

    public void setSelectListener(SelectListener selectListener) {
        this.selectListener = selectListener;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Without a listener or a RecyclerView child, touches pass straight through.
        if (selectListener == null || findRecyclerView() == null) {
            return false;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                lastY = downY;
                sliding = false;
                startPosition = findPosition(downX, downY);
                if (startPosition != RecyclerView.NO_POSITION && selectListener.isSelectable(startPosition)) {
                    // A sideways move from here selects; a paging parent must not take it first.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                float dy = Math.abs(ev.getY() - downY);
                // Only a move past slop that is more sideways than vertical starts a slide; a
                // mostly vertical move is left for the list to scroll. With a slop of 16, dx 20
                // and dy 5 start a slide, but dx 20 and dy 30 do not.
                if (!sliding && dx > touchSlop && dx > dy && startPosition != RecyclerView.NO_POSITION
                        && selectListener.isSelectable(startPosition)) {
                    startSliding();
                    // Returning true takes the gesture from the RecyclerView, and later events
                    // come to onTouchEvent.
                    return true;
                }
                break;
            default:
                break;
        }
        return sliding;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!sliding) {
            // When not sliding, it behaves as a plain FrameLayout.
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                downX = event.getX();
                lastY = event.getY();
                // Each move finds the item under the finger first. Then auto-scroll starts or
                // stops depending on whether the finger is in an edge band.
                updateRange(findPosition(downX, lastY));
                updateAutoScroll(lastY);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ending a slide keeps the selections it made; only the bookkeeping is reset.
                stopSliding();
                break;
            default:
                break;
        }
        return true;
    }

    private void startSliding() {
        sliding = true;
        originalStates.clear();
        // A slide that starts on a selected item clears items, and one that starts on an
        // unselected item selects them.
        targetState = !selectListener.isSelected(startPosition);
        lastPosition = startPosition;
        // The start item takes targetState at once, before the finger reaches any other item.
        setState(startPosition, true);
        // Keeps the parent from taking over the rest of the gesture, for example to scroll or
        // page.
        getParent().requestDisallowInterceptTouchEvent(true);
    }

    private void stopSliding() {
        sliding = false;
        scrollStep = 0;
        // Drops a pending autoScroll frame so it does not run after the slide.
        removeCallbacks(autoScroll);
        originalStates.clear();
        startPosition = RecyclerView.NO_POSITION;
        lastPosition = RecyclerView.NO_POSITION;
    }

    /**
     * Items from the start to position take the slide's state; those the slide left go back.
     */
    private void updateRange(int position) {
        if (position == RecyclerView.NO_POSITION || position == lastPosition) {
            return;
        }
        // low..high covers both the old run and the new one, so every item that may change is
        // visited. Example: start 5, last 8, now 6 gives low 5 and high 8 with a run of 5–6. Items
        // 5 and 6 keep targetState, while 7 and 8 get back their stored states.
        int low = Math.min(startPosition, Math.min(lastPosition, position));
        int high = Math.max(startPosition, Math.max(lastPosition, position));
        int rangeLow = Math.min(startPosition, position);
        int rangeHigh = Math.max(startPosition, position);
        for (int i = low; i <= high; i++) {
            setState(i, i >= rangeLow && i <= rangeHigh);
        }
        lastPosition = position;
    }

    private void setState(int position, boolean inRange) {
        // Items that cannot be selected are skipped and never recorded.
        if (!selectListener.isSelectable(position)) {
            return;
        }
        if (originalStates.indexOfKey(position) < 0) {
            originalStates.put(position, selectListener.isSelected(position));
        }
        // Only the first-seen state is stored, so an item entered and left several times returns
        // to its state from before the slide.
        boolean state = inRange ? targetState : originalStates.get(position);
        // setSelected is called only when the state actually differs.
        if (selectListener.isSelected(position) != state) {
            selectListener.setSelected(position, state);
        }
    }

    private void updateAutoScroll(float y) {
        int step = 0;
        if (y < edgeSize) {
            // The step grows with depth into the band, one pixel per four. With edgeSize 96, y 16
            // gives -(80/4) = -20px a frame, and the step is at least 1px.
            step = -Math.max(1, Math.round((edgeSize - y) / 4f));
        } else if (y > getHeight() - edgeSize) {
            step = Math.max(1, Math.round((y - (getHeight() - edgeSize)) / 4f));
        }
        boolean wasScrolling = scrollStep != 0;
        scrollStep = step;
        // The runnable is posted only when scrolling was stopped, so just one loop runs; a changed
        // step reaches the running loop through scrollStep.
        if (step != 0 && !wasScrolling) {
            postOnAnimation(autoScroll);
        } else if (step == 0) {
            // Leaving the band cancels the pending frame.
            removeCallbacks(autoScroll);
        }
    }

    private int findPosition(float x, float y) {
        RecyclerView list = findRecyclerView();
        if (list == null) {
            return RecyclerView.NO_POSITION;
        }
        // The finger's coordinates are in this layout. Subtracting the list's left and top puts
        // them in the list's own frame, which findChildViewUnder expects.
        View child = list.findChildViewUnder(x - list.getLeft(), y - list.getTop());
        // A point over a gap or past the last item gives NO_POSITION, which updateRange ignores.
        return child == null ? RecyclerView.NO_POSITION : list.getChildAdapterPosition(child);
    }

    private RecyclerView findRecyclerView() {
        // The first RecyclerView among the direct children is found once and then kept.
        if (recyclerView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof RecyclerView) {
                    recyclerView = (RecyclerView) getChildAt(i);
                    break;
                }
            }
        }
        return recyclerView;
    }
}
