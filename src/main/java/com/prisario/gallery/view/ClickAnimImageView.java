/*
 * Callers trigger playClickAnim on a tap. It chains two property animations of HALF_DURATION each,
 * shrinking and then growing back, for 200 ms in all.
 */
package com.prisario.gallery.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** An ImageView that answers a tap with a short press-in animation. */
public class ClickAnimImageView extends AppCompatImageView {
    private static final long HALF_DURATION = 100L;

    public ClickAnimImageView(Context context) {
        super(context);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ClickAnimImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Shrinks the image a little and lets it spring back. */
    public void playClickAnim() {
        // Cancelling drops the running animation and its end action, so a quick second tap starts
        // over from the current scale instead of stacking springs.
        animate().cancel();
        animate().scaleX(0.9f).scaleY(0.9f).setDuration(HALF_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                animate().scaleX(1f).scaleY(1f).setDuration(HALF_DURATION).start();
            }
        }).start();
    }
}
