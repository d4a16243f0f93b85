/*
 * Base for bottom panels that slide a shared container by animating its bottom margin between 0
 * (fully shown) and minus its height (pushed below). Subclasses call show, while hide and tryHide
 * are public. Two value animators share one update listener that writes each frame into the cached
 * layout params. The container becomes VISIBLE when a show starts and GONE once a hide ends.
 */
package collage.animation;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.base.BaseActivity;
import com.lb.library.SimpleAnimatorListener;

import app.resid.ViewIds;

/**
 * Slides a panel in and out by animating its bottom margin.
 */
public abstract class BaseSlidePanel implements ValueAnimator.AnimatorUpdateListener {

    /**
     * Container found by id in the activity, so every subclass instance slides this same view.
     */
    protected final FrameLayout panelView;
    /**
     * Cached in show. isShown and onAnimationUpdate rely on it, so show must run before hide
     * animates.
     */
    private FrameLayout.LayoutParams params;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    public BaseSlidePanel(BaseActivity activity) {
        panelView = activity.findViewById(ViewIds.panelContainer);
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
        // A hide always animates from 0; e.g. a 300 px panel goes from 0 to -300.
        hideAnimator.setIntValues(0, -panelView.getHeight());
        hideAnimator.start();
    }

    public boolean isShown() {
        return params != null && params.bottomMargin == 0;
    }

    /**
     * Returns true whenever the container is visible, even while a hide is already running, so the
     * caller can treat the request as handled. Returns false once the container is GONE.
     */
    public boolean tryHide() {
        if (panelView.getVisibility() == View.VISIBLE) {
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide();
            }
            return true;
        }
        return false;
    }

    protected void show() {
        // Stops a running hide so the two animators never write the margin at the same time. The
        // show animator's start listener then makes the container visible again.
        hideAnimator.cancel();
        params = (FrameLayout.LayoutParams) panelView.getLayoutParams();
        // Starts from the current margin, so a partly hidden panel slides up from where it is.
        showAnimator.setIntValues(params.bottomMargin, 0);
        showAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        params.bottomMargin = (int) animation.getAnimatedValue();
        panelView.setLayoutParams(params);
    }

}
