/*
 * One call hands the host the panel's view and the action to run when the panel closes.
 */
package app.editor.panel;

import android.view.View;

import photoeditor.callback.Action;

/**
 * Shows one sub-panel of the fit tool's frame tab over the tool (OverlayHost): the panel's view
 * is shown until back closes it, when the action runs.
 */
public interface PanelHostView {

    void show(Action action, View panelView);
}
