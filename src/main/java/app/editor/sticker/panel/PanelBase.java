/*
 * Both animators share one listener that writes each animated value into the shared layoutParams
 * and reapplies them to the container. The panel's state is therefore read straight from the
 * current bottom margin: below zero is hidden, zero is at rest, and above zero is raised.
 * Subclasses set an animator's start and end values and then start it; hidePanel does this itself.
 * The constructor needs the panel container to be present in the activity's layout.
 */
package app.editor.sticker.panel;

import android.animation.ValueAnimator;
import android.widget.FrameLayout;

import com.prisario.photoeditor.base.BaseActivity;

import app.resid.ViewIds;

/**
 * A bottom panel of an editor screen. The panel's views go into the screen's panel container
 * ({@code ViewIds.panelContainer}, a child of a FrameLayout), which is moved by animating its
 * bottom margin: minus its height is hidden below the screen's bottom edge, 0 is shown, and more
 * than 0 is raised (expanded) by the panel offset.
 */
public abstract class PanelBase {

    /**
     * Milliseconds, used by both animators.
     */
    private static final long DURATION = 250;

    protected BaseActivity activity;
    protected FrameLayout container;
    protected FrameLayout.LayoutParams layoutParams;
    /** Slides between shown and expanded; callers set the values and start it. */
    protected ValueAnimator slideAnimator;
    /** Slides out of sight; callers set the values and start it. */
    protected ValueAnimator hideAnimator;

    public PanelBase(BaseActivity activity) {
        this.activity = activity;
        this.container = activity.findViewById(ViewIds.panelContainer);
        this.layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Shared by both animators, so whichever one runs moves the same margin object.
        ValueAnimator.AnimatorUpdateListener marginUpdater = new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                layoutParams.bottomMargin = (Integer) animation.getAnimatedValue();
                container.setLayoutParams(layoutParams);
            }
        };
        // Both animators begin with a 0 to 0 range, and each use sets the real values before
        // starting.
        slideAnimator = ValueAnimator.ofInt(0, 0);
        slideAnimator.setDuration(DURATION);
        slideAnimator.addUpdateListener(marginUpdater);
        hideAnimator = ValueAnimator.ofInt(0, 0);
        hideAnimator.setDuration(DURATION);
        hideAnimator.addUpdateListener(marginUpdater);
    }

    /** Shows the panel (false: at rest) or raises it by the panel offset (true). */
    public abstract void slidePanel(boolean expand);

    /** Slides the panel out of sight below the screen's bottom edge. */
    public void hidePanel(boolean animation) {
        if (isHidden()) {
            return;
        }
        if (animation) {
            // Ends at minus the container's height. Before the container is laid out that height
            // is 0, so the panel ends at rest rather than hidden.
            hideAnimator.setIntValues(layoutParams.bottomMargin, -container.getHeight());
            hideAnimator.start();
        } else {
            // Jumps straight to the hidden margin without animating.
            layoutParams.bottomMargin = -container.getHeight();
            container.setLayoutParams(layoutParams);
        }
    }

    /** The same as {@link #hidePanel(boolean)}, under the name some panels use. */
    public void hide(boolean animation) {
        hidePanel(animation);
    }

    public boolean isAnimating() {
        return slideAnimator.isRunning() || hideAnimator.isRunning();
    }

    /** Raised by the panel offset. */
    public boolean isExpanded() {
        // The states follow the margin alone, so while an animator runs they report where the
        // panel is now, not where it is heading.
        return layoutParams.bottomMargin > 0;
    }

    /** The same as {@link #isExpanded()}. */
    public boolean isShown() {
        // A panel at rest therefore reports false here.
        return isExpanded();
    }

    /** Shown at rest (not raised, not hidden). */
    public boolean isCollapsed() {
        return layoutParams.bottomMargin == 0;
    }

    /** Below the screen's bottom edge. */
    public boolean isHidden() {
        return layoutParams.bottomMargin < 0;
    }
}
