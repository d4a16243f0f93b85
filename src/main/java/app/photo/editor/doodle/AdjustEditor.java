/*
 * The adjustment panel reads and changes the filter list, uses the activity for its views, and
 * calls requestRender after each change so the change shows.
 */
package app.photo.editor.doodle;

import android.app.Activity;

import java.util.List;

import app.media.gpu.render.image.base.Filter;

/**
 * What the adjustment panel works on: the adjustments (the tone curves first), the screen that
 * holds the panel's shared slider and curve editor, and a redraw of the picture after a change.
 */
public interface AdjustEditor {

    List<Filter> getFilters();

    Activity getActivity();

    void requestRender();
}
