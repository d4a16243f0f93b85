/*
 * Shows one view inside an overlay frame and reveals the frame with a circular animation centred
 * on an anchor view, then later removes that view and hides the frame again. show() stores a
 * callback, adds the view to the container and calls revealFrom(). hide() runs the callback, hides
 * the container, removes its first child and reports whether there was anything to remove.
 */
package app.solnoro.panel;

import android.animation.Animator;
import android.os.Build;
import android.view.View;
import android.view.ViewAnimationUtils;
import android.widget.FrameLayout;

import app.resid.ViewIds;
import photoeditor.callback.Action;

import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.lb.library.SimpleAnimatorListener;

public class FitOverlayController {

    private SolnoRoActivity activity;

    private FrameLayout container;
    private Action listener;

    public FitOverlayController(SolnoRoActivity activity) {
        this.activity = activity;
        container = activity.findViewById(ViewIds.overlayContainer);
    }

    public void show(Action listener, View view, View centerView) {
        this.listener = listener;
        container.addView(view);
        revealFrom(centerView);
    }

    public boolean hide() {
        // The shown view is taken to be the child at index 0; an empty container makes hide()
        // return false, so callers can tell whether an overlay was open.
        final View view = container.getChildAt(0);
        if (view != null) {
            if (listener != null) {
                listener.execute();
            }
            container.setVisibility(View.GONE);

            container.removeView(view);
            return true;
        }
        return false;
    }

    public void revealFrom(View centerView) {
        if (centerView != null && Build.VERSION.SDK_INT > 21) {
            int[] location = new int[2];
            centerView.getLocationOnScreen(location);
            // The centre x is the anchor's screen x plus half its width, the centre y sits half
            // the anchor's height above the container's bottom, and the radius grows from 0 to the
            // container width. For example, an anchor at x=100 with width 40 and height 60 in an
            // 800-high container gives centre (120, 770).
            Animator reveal = ViewAnimationUtils.createCircularReveal(container, location[0] + centerView.getWidth() / 2, container.getHeight() - centerView.getHeight() / 2, 0, container.getWidth());
            reveal.setDuration(400L);
            reveal.addListener(new SimpleAnimatorListener() {
                @Override
                public void onAnimationStart(Animator ani) {
                    container.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator ani) {
                    ani.removeListener(this);
                }
            });
            reveal.start();
        } else {
            // With no anchor or on an older API level the container is just made visible, without
            // the animation.
            container.setVisibility(View.VISIBLE);
        }
    }
}
