/*
 * Shows a view in an overlay container and runs a stored action when it is dismissed. attach
 * stores the action, adds the view and makes the container visible. dismiss runs the action, hides
 * the container and removes its first child, and returns false when there is no child.
 */
package app.collage.background;

import android.view.View;
import android.widget.FrameLayout;

import app.resid.ViewIds;
import photoeditor.callback.Action;

import com.prisario.photoeditor.activity.GridCollageActivity;

public class ToolOverlay implements PanelHost {
    private GridCollageActivity activity;
    private FrameLayout container;
    private Action selectedItem;

    public ToolOverlay(GridCollageActivity activity) {
        this.activity = activity;
        container = activity.findViewById(ViewIds.overlayContainer);
    }

    public void attach(Action exitAction, View target) {
        selectedItem = exitAction;
        container.addView(target);
        container.setVisibility(View.VISIBLE);
    }

    public boolean isShowing() {
        // isShown also needs every ancestor to be visible, not just the container.
        return container != null && container.isShown();
    }

    public boolean dismiss() {
        // Only the child at index 0 is taken off.
        View target = container.getChildAt(0);
        if (target != null) {
            // The action is kept after it runs, so a later dismiss runs it again unless attach has
            // replaced it.
            if (selectedItem != null) {
                selectedItem.execute();
            }
            container.setVisibility(View.GONE);
            container.removeView(target);
            return true;
        }
        return false;
    }
}
