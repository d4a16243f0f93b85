/*
 * Runs a list of filters in order on the same pixel array, each one changing the previous one's
 * result in place, and passes output size changes on to every member.
 */
package app.filter.layer;

import java.util.ArrayList;
import java.util.List;

import app.media.gpu.render.image.base.Filter;

/**
 * Several filters drawn one after the other, each on the previous one's output, as one filter.
 */
public class EditLayerList extends Filter {

    private final List<Filter> filters;

    public EditLayerList(ArrayList<Filter> filters) {
        // Keeps the caller's list itself, so later changes to that list change this chain. An
        // empty list leaves pictures unchanged.
        this.filters = filters;
    }

    public List<Filter> getFilters() {
        return filters;
    }

    @Override
    public void onOutputSizeChanged(int width, int height) {
        super.onOutputSizeChanged(width, height);
        for (Filter filter : filters) {
            filter.onOutputSizeChanged(width, height);
        }
    }

    @Override
    public void applyPixels(int[] pixels, int width, int height) {
        for (Filter filter : filters) {
            filter.applyPixels(pixels, width, height);
        }
    }
}
