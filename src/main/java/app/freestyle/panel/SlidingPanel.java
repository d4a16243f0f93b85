/*
 * Base for bottom panels that slide the shared slidingPanelContainer in and out by animating its
 * bottomMargin. slideIn animates from the current margin to 0 and shows the container when it
 * starts. slideOut animates to minus the container height and hides it when finished. Both
 * animators call onAnimationUpdate, which writes each value back into the layout params. slideIn
 * must run before any update, since layoutParams is only captured there, and each slide notifies
 * the activity.
 */
package app.freestyle.panel;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import app.resid.ViewIds;
import com.lb.library.SimpleAnimatorListener;

public class SlidingPanel implements ValueAnimator.AnimatorUpdateListener {

    protected final FreeStyleActivity activity;
    protected final FrameLayout container2;
    protected ValueAnimator slideInAnimator;
    protected ValueAnimator slideOutAnimator;

    private FrameLayout.LayoutParams layoutParams;

    public SlidingPanel(FreeStyleActivity activity) {
        this.activity = activity;
        this.container2 = activity.findViewById(ViewIds.slidingPanelContainer);
        // Created with no values; the real start and end are set just before each start.
        this.slideInAnimator = ObjectAnimator.ofInt(new int[0]);
        this.slideInAnimator.addUpdateListener(this);
        this.slideInAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {
                container2.setVisibility(View.VISIBLE);
            }
        });
        this.slideOutAnimator = ObjectAnimator.ofInt(new int[0]);
        this.slideOutAnimator.addUpdateListener(this);
        this.slideOutAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animator) {
                container2.setVisibility(View.GONE);
            }
        });
    }

    public void slideOut() {
        // Always starts from 0; for example, a container 300 px tall animates its margin from 0 to
        // -300.
        this.slideOutAnimator.setIntValues(0, -this.container2.getHeight());
        this.slideOutAnimator.start();
        this.activity.onBottomPanelHide();
    }

    public boolean isHidden() {
        // True before the first slideIn (no params yet) or when the margin is exactly minus the
        // height.
        return this.layoutParams == null || this.layoutParams.bottomMargin == -this.container2.getHeight();
    }

    public boolean hide() {
        // Only reads state: true once layoutParams exist and the margin is exactly 0, and it
        // starts no animation.
        return this.layoutParams != null && this.layoutParams.bottomMargin == 0;
    }

    public boolean hideIfShown() {
        if (this.container2.getVisibility() != View.VISIBLE) {
            return false;
        }
        // Does not restart a slide-out that is already under way, but still returns true for a
        // visible container.
        if (!this.slideOutAnimator.isStarted() && !this.slideOutAnimator.isRunning()) {
            slideOut();
        }
        return true;
    }

    protected void slideIn() {
        // The params object captured here is changed in place by every animation update.
        this.layoutParams = (FrameLayout.LayoutParams) this.container2.getLayoutParams();
        this.slideInAnimator.setIntValues(this.layoutParams.bottomMargin, 0);
        this.slideInAnimator.start();
        this.activity.onBottomPanelShow();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator valueAnimator) {
        this.layoutParams.bottomMargin = ((Integer) valueAnimator.getAnimatedValue()).intValue();
        this.container2.setLayoutParams(this.layoutParams);
    }
}
