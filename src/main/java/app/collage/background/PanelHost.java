/*
 * A contract for a host that shows a background-tool panel view and keeps the exit action to run
 * when that panel closes.
 */
package app.collage.background;

import android.view.View;

import photoeditor.callback.Action;

/**
 * Shows one overlay panel of the collage's background tools over the screen; the action runs
 * when the panel is dismissed (back or its close button), to put back what the panel changed.
 */
public interface PanelHost {

    void attach(Action exitAction, View panel);
}
