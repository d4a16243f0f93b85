/*
 * A single-call contract: the host takes the panel's view and the action it runs once that panel
 * closes.
 */
package app.editor.panel;

import android.view.View;

import photoeditor.callback.Action;

/**
 * Shows one sub-panel of the fit tool's background tab over the tool (AnimatedOverlayHost): the
 * panel's view is shown until back or the panel's own buttons close it, when the action runs.
 */
public interface PanelHost {

    void show(Action action, View panelView);
}
