/*
 * Slide controller for the collage screen's bottom panel container. It uses the same margin
 * animation as BaseSlidePanel, but it also keeps the GridCollageActivity. It calls
 * onBottomPanelShown and onBottomPanelHidden on the activity whenever a show or hide starts.
 * Subclasses such as CollageItemPanel put their own views into panelView and call show. isHidden
 * also counts a panel that was never shown as hidden.
 */
package collage.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.lb.library.SimpleAnimatorListener;

import app.resid.ViewIds;

/**
 * Slides the collage panel in and out by animating its bottom margin.
 */
public class CollageSlidePanel implements ValueAnimator.AnimatorUpdateListener {

    protected final FrameLayout panelView;
    private FrameLayout.LayoutParams params;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;
    /**
     * Owning screen; it gives the container lookup and receives the shown and hidden callbacks.
     */
    protected final GridCollageActivity activity;

    public CollageSlidePanel(GridCollageActivity activity) {
        this.activity = activity;
        panelView = activity.findViewById(ViewIds.collagePanelContainer);
        showAnimator = ValueAnimator.ofInt();
        showAnimator.addUpdateListener(this);
        showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                panelView.setVisibility(View.VISIBLE);
            }
        });

        hideAnimator = ValueAnimator.ofInt();
        hideAnimator.addUpdateListener(this);
        hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                panelView.setVisibility(View.GONE);
            }
        });
    }

    public void hide() {
        hideAnimator.setIntValues(0, -panelView.getHeight());
        hideAnimator.start();
        // The activity is told when the hide starts, not when the animation ends and the container
        // turns GONE.
        activity.onBottomPanelHidden();
    }

    public boolean isHidden() {
        // Hidden when show was never called, or when the margin equals minus the current height
        // (e.g. -300 for a 300 px panel). Partway through an animation, both isHidden and isShown
        // return false.
        return params == null || params.bottomMargin == -panelView.getHeight();
    }

    public boolean isShown() {
        return params != null && params.bottomMargin == 0;
    }

    /**
     * Returns true while the container is visible, even during a hide, and starts a hide only if
     * none is already running. Returns false once the container is GONE.
     */
    public boolean hideIfShown() {
        if (panelView.getVisibility() == View.VISIBLE) {
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide();
            }
            return true;
        }
        return false;
    }

    protected void show() {
        hideAnimator.cancel();
        params = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        // Starts from the current margin, so a half-hidden panel continues upward smoothly instead
        // of jumping.
        showAnimator.setIntValues(params.bottomMargin, 0);
        showAnimator.start();
        activity.onBottomPanelShown();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.bottomMargin = (int) animation.getAnimatedValue();
        panelView.setLayoutParams(params);
    }

}
