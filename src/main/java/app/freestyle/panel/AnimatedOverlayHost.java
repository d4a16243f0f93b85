/*
 * Moves the underlay container by animating its bottom margin: show slides it to 0 and hide slides
 * it to minus its height, with this object updating the margin for both animators. Visibility
 * follows the animations, becoming VISIBLE when a show starts and GONE when a hide ends, and each
 * move notifies the activity. hide does nothing until show has run once, because show is where the
 * layout params are first read.
 */
package app.freestyle.panel;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.lb.library.SimpleAnimatorListener;
import com.prisario.photoeditor.activity.FreeStyleActivity;

import app.resid.ViewIds;

/**
 * A bottom panel of the free collage that slides up from under the screen's bottom edge in its own
 * container (the underlay, which the subclass adds its view to), and back down.
 */
public class AnimatedOverlayHost implements ValueAnimator.AnimatorUpdateListener {

    protected final FreeStyleActivity activity;
    protected final FrameLayout underlay;
    private final ValueAnimator showAnimator;
    private final ValueAnimator hideAnimator;
    private FrameLayout.LayoutParams layoutParams;

    public AnimatedOverlayHost(FreeStyleActivity activity) {
        this.activity = activity;
        this.underlay = activity.findViewById(ViewIds.freestyleTabContainer);
        // No values yet; show and hide set them before each start.
        showAnimator = ValueAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                underlay.setVisibility(View.VISIBLE);
            }
        });
        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                underlay.setVisibility(View.GONE);
            }
        });
    }

    /** Slides the underlay in from where it is. */
    public void show() {
        // Cancelling a running hide fires its end callback, which sets GONE, before the show's
        // start callback sets VISIBLE again.
        hideAnimator.cancel();
        layoutParams = (FrameLayout.LayoutParams) underlay.getLayoutParams();
        // Starts from the current margin, so a show that interrupts a hide turns back from
        // partway.
        showAnimator.setIntValues(layoutParams.bottomMargin, 0);
        showAnimator.start();
        activity.onBottomPanelShow();
    }

    /** Slides the underlay out below the bottom edge. */
    public void hide() {
        if (layoutParams == null) {
            return;
        }
        hideAnimator.setIntValues(layoutParams.bottomMargin, -underlay.getHeight());
        hideAnimator.start();
        activity.onBottomPanelHide();
    }

    /** Whether the underlay shows (or is sliding in). */
    public boolean isShown() {
        // Returns false during a hide, even though the underlay is still visible.
        return underlay.getVisibility() == View.VISIBLE && !hideAnimator.isRunning();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
        underlay.setLayoutParams(layoutParams);
    }
}
