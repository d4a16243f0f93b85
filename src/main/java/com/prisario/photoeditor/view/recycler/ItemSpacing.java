/*
 * Nested subclasses that share their simple names with the top-level decorations in this package;
 * each passes its arguments straight to the parent constructor and adds nothing else. Inside this
 * class the short names resolve to the nested types. That is why each extends clause spells out
 * the full package name: with the short name, a class would try to extend itself.
 */
package com.prisario.photoeditor.view.recycler;

/**
 * Item decorations for the editor's lists, reached as nested names by the panels that use them.
 */
public class ItemSpacing {

    /** The same decoration as the top-level {@link com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration}. */
    public static class EdgeSpaceDecoration extends com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration {
        public EdgeSpaceDecoration(int space, boolean horizontal, boolean includeEdge) {
            super(space, horizontal, includeEdge);
        }

        public EdgeSpaceDecoration(int space, boolean horizontal, boolean includeEdge, int startEdge, int endEdge) {
            super(space, horizontal, includeEdge, startEdge, endEdge);
        }
    }

    /** The same decoration as the top-level {@link com.prisario.photoeditor.view.recycler.GridSpacing}. */
    public static class GridSpacing extends com.prisario.photoeditor.view.recycler.GridSpacing {
        public GridSpacing(int spacing) {
            super(spacing);
        }
    }

    /** The same decoration as the top-level {@link com.prisario.photoeditor.view.recycler.PhotoGridSpacing}. */
    public static class PhotoGridSpacing extends com.prisario.photoeditor.view.recycler.PhotoGridSpacing {
        public PhotoGridSpacing(int height, int color, boolean includeLast) {
            super(height, color, includeLast);
        }
    }
}
