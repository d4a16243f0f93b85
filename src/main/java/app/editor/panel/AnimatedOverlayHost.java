/*
 * Shows and hides a panel view in a container that sits above an underlay, so only one of the two
 * is visible at a time. show stores a callback, adds the panel and hides the underlay; hide runs
 * that callback, then hides the container, removes the panel and shows the underlay again. On
 * Lollipop and later both directions use a 400 ms circular reveal whose radius runs between zero
 * and the container width, while older versions switch visibility at once.
 */
package app.editor.panel;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import com.lb.library.SimpleAnimatorListener;

import photoeditor.callback.Action;

public class AnimatedOverlayHost implements PanelHost {

    private FrameLayout container;
    private FrameLayout underlay;
    private Action listener;

    public AnimatedOverlayHost(FrameLayout container, FrameLayout underlay) {
        this.container = container;
        this.underlay = underlay;
        // Touches that reach the container itself are consumed, so they stop here instead of
        // reaching views beneath it.
        this.container.setOnTouchListener((v, event) -> true);
    }

    public void show(Action listener, View panelView) {
        this.listener = listener;
        this.container.addView(panelView);
        underlay.setVisibility(View.INVISIBLE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            int[] location = new int[2];
            container.getLocationOnScreen(location);
            // The radius grows from 0 to the container width, so the panel opens outward from the
            // centre point.
            Animator animator = ViewAnimationUtils.createCircularReveal(container, location[0] + container.getWidth() / 2, container.getHeight() / 2, 0, container.getWidth());
            animator.setDuration(400);
            animator.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // Visibility is only switched on once the animation starts, so the container
                    // is never fully shown before the reveal begins.
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    animation.removeListener(this);
                }
            });
            animator.start();
        } else {
            container.setVisibility(View.VISIBLE);
        }
    }

    public boolean hide() {
        // Only the first child is treated as the shown panel; with no child, hide does nothing and
        // returns false.
        View panelView = container.getChildAt(0);
        if (panelView != null) {
            if (listener != null) {
                // The callback runs before any closing animation starts, while the panel is still
                // attached.
                listener.execute();
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                int[] location = new int[2];
                container.getLocationOnScreen(location);
                // The radius shrinks from the container width to 0, reversing the opening reveal.
                Animator animator = ViewAnimationUtils.createCircularReveal(container, location[0] + container.getWidth() / 2, container.getHeight() / 2, container.getWidth(), 0);
                animator.setDuration(400);
                animator.addListener(new SimpleAnimatorListener() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Removal waits for the animation's end so the panel stays drawn while the
                        // circle closes.
                        container.setVisibility(View.GONE);
                        container.removeView(panelView);
                        animation.removeListener(this);
                    }
                });
                animator.start();
            } else {
                container.setVisibility(View.GONE);
                container.removeView(panelView);
            }
            // The underlay is restored at once, not when the closing animation ends.
            underlay.setVisibility(View.VISIBLE);
            return true;
        }
        return false;
    }
}
