/*
 * Wraps a GestureDetector that turns touches on the video into onTap and onDoubleTap calls on the
 * GestureListener, and holds a centred TextView for hints. showHint shows the text and schedules
 * hideHint on the view's own message queue. A newer hint restarts that timer, and detaching the
 * view drops it.
 */
package com.prisario.gallery.module.video.play.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.TextView;

import photo.view.hd.gallery.R;

/**
 * The touch layer over the video: reports taps and double taps, and shows short hints (volume,
 * display mode) in its middle.
 */
public class SurfaceOverlayView extends FrameLayout {
    /**
     * How long a hint stays visible, in milliseconds.
     */
    private static final long HINT_DURATION = 1500L;

    /** Told about the gestures on the video. */
    public interface GestureListener {
        void onTap();

        void onDoubleTap();
    }

    private final GestureDetector gestureDetector;
    private final TextView hintView;
    private GestureListener listener;
    private final Runnable hideHint = new Runnable() {
        @Override
        public void run() {
            hintView.setVisibility(GONE);
        }
    };

    public SurfaceOverlayView(Context context) {
        this(context, null);
    }

    public SurfaceOverlayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Claiming the down lets the detector receive the rest of the gesture, so it can
                // recognise taps.
                return true;
            }

            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                // Fires only after the double-tap timeout passes without a second tap, so a double
                // tap does not also toggle the controls.
                if (listener != null) {
                    listener.onTap();
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null) {
                    listener.onDoubleTap();
                }
                return true;
            }
        });
        hintView = new TextView(context);
        hintView.setTextColor(0xFFFFFFFF);
        hintView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        hintView.setBackgroundResource(R.drawable.shape_video_hint);
        int padding = Math.round(12 * context.getResources().getDisplayMetrics().density);
        hintView.setPadding(padding, padding / 2, padding, padding / 2);
        hintView.setVisibility(GONE);
        addView(hintView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }

    public void setGestureListener(GestureListener listener) {
        this.listener = listener;
    }

    /** Shows the text in the middle for a moment. */
    public void showHint(CharSequence text) {
        hintView.setText(text);
        hintView.setVisibility(VISIBLE);
        // Dropping the pending hide first gives each new hint the full 1.5 seconds.
        removeCallbacks(hideHint);
        postDelayed(hideHint, HINT_DURATION);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Events the detector does not handle fall back to the FrameLayout's own handling.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDetachedFromWindow() {
        // The pending hide is dropped so it does not run after the view has left the window.
        removeCallbacks(hideHint);
        super.onDetachedFromWindow();
    }
}
