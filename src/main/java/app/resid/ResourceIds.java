/*
 * Groups drawable resource ids under short names in nested holder classes; neither this class nor
 * DrawableIds can be instantiated.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * Resource ids by type and name.
 */
public final class ResourceIds {

    private ResourceIds() {
    }

    /** Drawable resource ids by name. */
    public static final class DrawableIds {
        /** Thumb of FastScrollRecyclerView. */
        public static final int scrollThumb = R.drawable.scroll_thumb;

        private DrawableIds() {
        }
    }
}
