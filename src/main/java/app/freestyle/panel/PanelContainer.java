/*
 * Hosts sub-panels in the activity's subPanelContainer and keeps one callback to run when a panel
 * is closed. showView replaces any earlier callback, adds the child and makes the container
 * visible. hideView runs the callback, removes the first child and hides the container once it is
 * empty, returning false if there was nothing to remove.
 */
package app.freestyle.panel;

import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import app.resid.ViewIds;
import photoeditor.callback.Action;

public class PanelContainer {

    private FreeStyleActivity activity;
    private FrameLayout container;
    private Action callback;

    public PanelContainer(FreeStyleActivity activity) {
        this.activity = activity;
        this.container = activity.findViewById(ViewIds.subPanelContainer);
    }

    public void showView(Action callback, View childView) {
        this.callback = callback;
        this.container.addView(childView);
        this.container.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        // isShown also requires every ancestor to be visible and the view to be attached to a
        // window.
        return this.container != null && this.container.isShown();
    }

    public boolean hideView() {
        // Index 0 is the earliest added child, not the most recent one.
        View topView = this.container.getChildAt(0);
        if (topView != null) {
            if (this.callback != null) {
                this.callback.execute();
            }
            this.container.removeView(topView);
            if (this.container.getChildCount() == 0) {
                this.container.setVisibility(View.GONE);
            }
            return true;
        }
        return false;
    }
}
