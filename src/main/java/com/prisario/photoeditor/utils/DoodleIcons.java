/*
 * Static resource-id tables and factories that build fresh lists of default adjustment filters for
 * the editor screens. The icon array, the name array and the no-argument createAdjustFilters list
 * run in parallel: position i in each describes the same row, so a row added to one must go in at
 * the same index in the others. Every call returns a new array or list holding new filter objects.
 * A caller can therefore change or keep what it gets without touching another screen's copy, and
 * nothing is cached between calls.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.core.editor.model.filter.ColorEffect;
import app.filter.AdjustFilter;
import app.media.gpu.render.image.base.Filter;
import app.photo.editor.R;
import app.photo.editor.model.filter.CurveFilter;

/**
 * Icons of the doodle tools, in the order of the draw modes the doodle screens map positions to:
 * pen, dashed pen, soft pen, line, rectangle, oval, arrow.
 */
public class DoodleIcons {

    /** Textures the fit tool offers as backgrounds (tiled), in the order its texture list shows. */
    public static final int[] icons = {
            R.drawable.fit_texture_1,
            R.drawable.fit_texture_2,
            R.drawable.fit_texture_3
    };

    /**
     * Previews of the text panel's fonts, by their index in DownloadPaths.FONT_NAMES (the grid
     * shows as many fonts as there are previews).
     */
    public static int[] getFontPreviews() {
        // A new array on each call, so a caller may reorder or change its copy without affecting
        // later callers.
        return new int[]{
                R.drawable.sticker_font_preview_0,
                R.drawable.sticker_font_preview_1,
                R.drawable.sticker_font_preview_2
        };
    }

    /**
     * The seven entries line up with the first seven constants of DrawView.DrawMode, PEN through
     * ARROW; ERASER has no icon here.
     */
    public static int[] getToolIcons() {
        return new int[]{
                R.drawable.ic_doodle_pen,
                R.drawable.ic_doodle_dash,
                R.drawable.ic_doodle_blur,
                R.drawable.ic_doodle_line,
                R.drawable.ic_doodle_rect,
                R.drawable.ic_doodle_oval,
                R.drawable.ic_doodle_arrow
        };
    }

    /**
     * Icons of the adjustment rows, in the order of {@link #createAdjustFilters()}: curves,
     * brightness, contrast, saturation, exposure, warmth, highlight, shadow.
     */
    public static int[] getIcons() {
        // Index 0 is the curve row, so each basic adjustment sits one place later here than in
        // getLayers; for example, brightness is row 1 here and index 0 there.
        return new int[]{
                R.drawable.ic_adjust_curve,
                R.drawable.ic_adjust_brightness,
                R.drawable.ic_adjust_contrast,
                R.drawable.ic_adjust_saturation,
                R.drawable.ic_adjust_exposure,
                R.drawable.ic_adjust_warmth,
                R.drawable.ic_adjust_highlight,
                R.drawable.ic_adjust_shadow
        };
    }

    /** Names of the adjustment rows, in the order of {@link #getIcons()}. */
    public static int[] getNames() {
        // Must keep the length and order of getIcons, since a row takes its icon and its label
        // from the same index.
        return new int[]{
                R.string.adjust_curve,
                R.string.adjust_brightness,
                R.string.adjust_contrast,
                R.string.adjust_saturation,
                R.string.adjust_exposure,
                R.string.adjust_warmth,
                R.string.adjust_highlight,
                R.string.adjust_shadow
        };
    }

    /**
     * Fresh adjustments for the multi-fit screen's adjust page, all at their defaults, one per
     * tool in its order: brightness, contrast, saturation, exposure, warmth, highlight, shadow.
     */
    public static ArrayList<Filter> getLayers(Context context) {
        // Seven entries, the rows of getIcons without the curve row, so an entry here cannot be
        // assumed to be an AdjustFilter.
        ArrayList<Filter> layers = new ArrayList<>();
        layers.add(new AdjustFilter(AdjustFilter.BRIGHTNESS));
        layers.add(new AdjustFilter(AdjustFilter.CONTRAST));
        layers.add(new AdjustFilter(AdjustFilter.SATURATION));
        layers.add(new AdjustFilter(AdjustFilter.EXPOSURE));
        // Position 4 holds a ColorEffect rather than an AdjustFilter built from a type constant.
        layers.add(new ColorEffect());
        layers.add(new AdjustFilter(AdjustFilter.HIGHLIGHT));
        layers.add(new AdjustFilter(AdjustFilter.SHADOW));
        return layers;
    }

    /** Fresh adjustments, all at their defaults, in the order of {@link #getIcons()}. */
    public static List<Filter> createAdjustFilters() {
        List<Filter> filters = new ArrayList<>();
        // The CurveFilter comes first so that index 0 matches the curve row; indices 1 to 7 then
        // match rows 1 to 7 of getIcons.
        filters.add(new CurveFilter());
        filters.add(new AdjustFilter(AdjustFilter.BRIGHTNESS));
        filters.add(new AdjustFilter(AdjustFilter.CONTRAST));
        filters.add(new AdjustFilter(AdjustFilter.SATURATION));
        filters.add(new AdjustFilter(AdjustFilter.EXPOSURE));
        // Index 5 is a ColorEffect, not an AdjustFilter, matching row 5 of getIcons and getNames.
        filters.add(new ColorEffect());
        filters.add(new AdjustFilter(AdjustFilter.HIGHLIGHT));
        filters.add(new AdjustFilter(AdjustFilter.SHADOW));
        return filters;
    }

    /**
     * Fresh adjustments for the template editor's adjust page, all at their defaults, in the order
     * of its rows: brightness, contrast, saturation, exposure, warmth, highlight, shadow, sharpen,
     * fade, tint, vignette, hue, gamma.
     */
    public static ArrayList<Filter> createAdjustFilters(Context context) {
        ArrayList<Filter> filters = new ArrayList<>();
        // The filters follow this array in order, so the page's row order is this array's order;
        // thirteen types give thirteen filters.
        int[] types = {AdjustFilter.BRIGHTNESS, AdjustFilter.CONTRAST, AdjustFilter.SATURATION,
                AdjustFilter.EXPOSURE, AdjustFilter.WARMTH, AdjustFilter.HIGHLIGHT, AdjustFilter.SHADOW,
                AdjustFilter.SHARPEN, AdjustFilter.FADE, AdjustFilter.TINT, AdjustFilter.VIGNETTE,
                AdjustFilter.HUE, AdjustFilter.GAMMA};
        for (int type : types) {
            filters.add(new AdjustFilter(type));
        }
        return filters;
    }

    /**
     * Fresh adjustments for the stitch editor's adjust tabs, all at their defaults, in the order
     * of its tabs: exposure, brightness, contrast, saturation, warmth, highlight, shadow.
     */
    public static ArrayList<Filter> getStitchAdjustFilters() {
        ArrayList<Filter> filters = new ArrayList<>();
        // Exposure comes first here, unlike the other lists, so an index from the stitch tabs does
        // not map onto another list's index.
        int[] types = {AdjustFilter.EXPOSURE, AdjustFilter.BRIGHTNESS, AdjustFilter.CONTRAST,
                AdjustFilter.SATURATION, AdjustFilter.WARMTH, AdjustFilter.HIGHLIGHT, AdjustFilter.SHADOW};
        for (int type : types) {
            filters.add(new AdjustFilter(type));
        }
        return filters;
    }

    /**
     * Fresh adjustments for the grid collage's adjust panel, all at their defaults, in the order
     * of its items: brightness, contrast, highlight, shadow, saturation, warmth, sharpness.
     */
    public static ArrayList<Filter> getAdjustFilters() {
        ArrayList<Filter> filters = new ArrayList<>();
        // Highlight and shadow follow contrast directly and sharpen comes last; each list is
        // ordered for its own screen.
        filters.add(new AdjustFilter(AdjustFilter.BRIGHTNESS));
        filters.add(new AdjustFilter(AdjustFilter.CONTRAST));
        filters.add(new AdjustFilter(AdjustFilter.HIGHLIGHT));
        filters.add(new AdjustFilter(AdjustFilter.SHADOW));
        filters.add(new AdjustFilter(AdjustFilter.SATURATION));
        filters.add(new AdjustFilter(AdjustFilter.WARMTH));
        filters.add(new AdjustFilter(AdjustFilter.SHARPEN));
        return filters;
    }
}
