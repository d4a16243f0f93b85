/*
 * Hosts one panel view inside a container that consumes touches reaching it. show stores a
 * callback, adds the view and makes the container visible. hide runs the callback, hides the
 * container, removes its first child and returns false when no child exists.
 */
package app.editor.panel;

import android.view.View;
import android.widget.FrameLayout;

import photoeditor.callback.Action;

public class OverlayHost implements PanelHostView {

    private FrameLayout container;
    private Action listener;

    public OverlayHost(FrameLayout container) {
        this.container = container;
        this.container.setOnTouchListener((v, event) -> true);
    }

    public void show(Action listener, View panelView) {
        this.listener = listener;
        container.addView(panelView);
        container.setVisibility(View.VISIBLE);
    }

    public boolean hide() {
        // The first child is taken as the shown panel; an empty container makes hide a no-op.
        View panelView = container.getChildAt(0);
        if (panelView != null) {
            if (listener != null) {
                listener.execute();
            }
            container.setVisibility(View.GONE);
            container.removeView(panelView);
            return true;
        }
        return false;
    }
}
