/*
 * Builds the data behind the filter tool: one category row per entry of CATEGORIES, and, on
 * request, a fresh list of filter objects for a category number, each tagged with its thumbnail
 * drawable. The thumbnail also serves as the filter's name key, since getFilterName looks it up in
 * NAMES. Category numbers are row indexes of CATEGORIES and must match the cases of
 * getCategoryFilters. Every call creates new objects, so a caller that compares filters by
 * identity must keep the object it got.
 */
package app.model.effect.provider;

import android.content.Context;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import app.filter.color.BwFilter;
import app.filter.color.BwFilter1;
import app.filter.color.BwFilter2;
import app.filter.color.BwFilter3;
import app.filter.color.BwFilter4;
import app.filter.color.InkwellFilter;
import app.filter.color.SelectiveColorFilter;
import app.filter.color.SteelFilter;
import app.filter.color.YellowingFilter;
import app.filter.param.GbFilter;
import app.filter.param.Pixel1Filter;
import app.filter.param.Pixel2Filter;
import app.filter.param.Pixel3Filter;
import app.filter.param.Pixel4Filter;
import app.filter.param.RbFilter;
import app.filter.param.RgFilter;
import app.filter.param.RgbFilter;
import app.filter.param.ShakeFilter;
import app.filter.param.SoulFilter;
import app.filter.param.Swirl1Filter;
import app.filter.param.Swirl2Filter;
import app.media.gpu.render.image.base.Filter;
import app.model.effect.category.CategoryItem;
import app.model.effect.filter.DownloadableFilter;
import photo.view.hd.gallery.R;

/**
 * The editors' filter lists. Category 0 is the original picture (no filter); the others group the
 * GPU filters by kind: black and white, tints, channel glitches, pixelations and swirls. Each
 * filter in a list is a new object at full intensity and carries the thumbnail that names it. The
 * tints end with lookup-table filters whose tables are editor materials, downloaded on first use
 * ({@link DownloadableFilter}).
 */
public class FilterDataProvider {

    /**
     * Each row holds an icon drawable, a name string and a colour resource; the row index is the
     * category number, so row 2 (tint) matches the filters under case 2.
     */
    private static final int[][] CATEGORIES = {
            {R.drawable.filter_category_original, R.string.filter_category_original, R.color.filter_category_original_color},
            {R.drawable.filter_category_bw, R.string.filter_category_bw, R.color.filter_category_bw_color},
            {R.drawable.filter_category_tint, R.string.filter_category_tint, R.color.filter_category_tint_color},
            {R.drawable.filter_category_glitch, R.string.filter_category_glitch, R.color.filter_category_glitch_color},
            {R.drawable.filter_category_pixel, R.string.filter_category_pixel, R.color.filter_category_pixel_color},
            {R.drawable.filter_category_swirl, R.string.filter_category_swirl, R.color.filter_category_swirl_color}
    };

    /** Each filter's thumbnail and name, in list order within its category. */
    private static final int[][] NAMES = {
            {R.drawable.filter_thumb_original, R.string.filter_name_original},
            {R.drawable.filter_thumb_bw, R.string.filter_name_bw},
            {R.drawable.filter_thumb_bw1, R.string.filter_name_bw1},
            {R.drawable.filter_thumb_bw2, R.string.filter_name_bw2},
            {R.drawable.filter_thumb_bw3, R.string.filter_name_bw3},
            {R.drawable.filter_thumb_bw4, R.string.filter_name_bw4},
            {R.drawable.filter_thumb_inkwell, R.string.filter_name_inkwell},
            {R.drawable.filter_thumb_selective_color, R.string.filter_name_selective_color},
            {R.drawable.filter_thumb_yellowing, R.string.filter_name_yellowing},
            {R.drawable.filter_thumb_steel, R.string.filter_name_steel},
            {R.drawable.filter_thumb_amber, R.string.filter_name_amber},
            {R.drawable.filter_thumb_teal, R.string.filter_name_teal},
            {R.drawable.filter_thumb_rose, R.string.filter_name_rose},
            {R.drawable.filter_thumb_gb, R.string.filter_name_gb},
            {R.drawable.filter_thumb_rb, R.string.filter_name_rb},
            {R.drawable.filter_thumb_rg, R.string.filter_name_rg},
            {R.drawable.filter_thumb_rgb, R.string.filter_name_rgb},
            {R.drawable.filter_thumb_shake, R.string.filter_name_shake},
            {R.drawable.filter_thumb_soul, R.string.filter_name_soul},
            {R.drawable.filter_thumb_pixel1, R.string.filter_name_pixel1},
            {R.drawable.filter_thumb_pixel2, R.string.filter_name_pixel2},
            {R.drawable.filter_thumb_pixel3, R.string.filter_name_pixel3},
            {R.drawable.filter_thumb_pixel4, R.string.filter_name_pixel4},
            {R.drawable.filter_thumb_swirl1, R.string.filter_name_swirl1},
            {R.drawable.filter_thumb_swirl2, R.string.filter_name_swirl2}
    };

    /**
     * Used to resolve colours and strings, and passed to every filter constructor.
     */
    private final Context context;

    public FilterDataProvider(Context context) {
        this.context = context;
    }

    public List<CategoryItem> getCategories() {
        // A new list on each call; each colour resource is resolved to a colour value here, so
        // CategoryItem holds a colour, not a resource id.
        List<CategoryItem> items = new ArrayList<>();
        // Loop order is list order, so the category adapter's positions are the same numbers as
        // the categories.
        for (int[] category : CATEGORIES) {
            items.add(new CategoryItem(category[0], category[1], ContextCompat.getColor(context, category[2])));
        }
        return items;
    }

    /** The picture as it is: the filter of category 0. */
    public Filter getOriginalFilter() {
        // A new object on each call, so two calls never return the same instance; the filter tool
        // keeps the first one and compares against it by identity.
        return thumb(new Filter(), R.drawable.filter_thumb_original);
    }

    /** The filters of a category, new and at full intensity; category 0 has the original only. */
    public List<Filter> getCategoryFilters(int category) {
        List<Filter> filters = new ArrayList<>();
        // Every filter is created at intensity 100, the full value; only category numbers 1 to 5
        // have lists of their own.
        switch (category) {
            case 1:
                filters.add(thumb(new BwFilter(context, 100), R.drawable.filter_thumb_bw));
                filters.add(thumb(new BwFilter1(context, 100), R.drawable.filter_thumb_bw1));
                filters.add(thumb(new BwFilter2(context, 100), R.drawable.filter_thumb_bw2));
                filters.add(thumb(new BwFilter3(context, 100), R.drawable.filter_thumb_bw3));
                filters.add(thumb(new BwFilter4(context, 100), R.drawable.filter_thumb_bw4));
                filters.add(thumb(new InkwellFilter(context, 100), R.drawable.filter_thumb_inkwell));
                break;
            // The built-in tints come first and the three downloadable tables last; the filter
            // tool treats any DownloadableFilter specially, wherever it sits in the list.
            case 2:
                filters.add(thumb(new SelectiveColorFilter(context, 100), R.drawable.filter_thumb_selective_color));
                filters.add(thumb(new YellowingFilter(context, 100), R.drawable.filter_thumb_yellowing));
                filters.add(thumb(new SteelFilter(context, 100), R.drawable.filter_thumb_steel));
                // The same key string locates both the download and the stored file, so changing a
                // key stops tables already stored under the old one from being found.
                filters.add(thumb(new DownloadableFilter(context, "filter/lut_amber.png", 100), R.drawable.filter_thumb_amber));
                filters.add(thumb(new DownloadableFilter(context, "filter/lut_teal.png", 100), R.drawable.filter_thumb_teal));
                filters.add(thumb(new DownloadableFilter(context, "filter/lut_rose.png", 100), R.drawable.filter_thumb_rose));
                break;
            case 3:
                filters.add(thumb(new GbFilter(context, 100), R.drawable.filter_thumb_gb));
                filters.add(thumb(new RbFilter(context, 100), R.drawable.filter_thumb_rb));
                filters.add(thumb(new RgFilter(context, 100), R.drawable.filter_thumb_rg));
                filters.add(thumb(new RgbFilter(context, 100), R.drawable.filter_thumb_rgb));
                filters.add(thumb(new ShakeFilter(context, 100), R.drawable.filter_thumb_shake));
                filters.add(thumb(new SoulFilter(context, 100), R.drawable.filter_thumb_soul));
                break;
            case 4:
                filters.add(thumb(new Pixel1Filter(context, 100), R.drawable.filter_thumb_pixel1));
                filters.add(thumb(new Pixel2Filter(context, 100), R.drawable.filter_thumb_pixel2));
                filters.add(thumb(new Pixel3Filter(context, 100), R.drawable.filter_thumb_pixel3));
                filters.add(thumb(new Pixel4Filter(context, 100), R.drawable.filter_thumb_pixel4));
                break;
            case 5:
                filters.add(thumb(new Swirl1Filter(context, 100), R.drawable.filter_thumb_swirl1));
                filters.add(thumb(new Swirl2Filter(context, 100), R.drawable.filter_thumb_swirl2));
                break;
            // Any other number, including 0, a negative number or one past 5, gives a one-item
            // list holding a new original filter.
            default:
                filters.add(getOriginalFilter());
                break;
        }
        return filters;
    }

    /** The name of the filter a list thumbnail stands for; empty for an unknown thumbnail. */
    public String getFilterName(int thumbRes) {
        // Linear search over NAMES by thumbnail id; the first matching row wins, so each thumbnail
        // must appear only once.
        for (int[] name : NAMES) {
            if (name[0] == thumbRes) {
                // Resolved through the context on each call, so the name follows that context's
                // current language.
                return context.getString(name[1]);
            }
        }
        // An unknown id, such as a thumbnail added to a list but not to NAMES, gives an empty name
        // instead of an exception.
        return "";
    }

    /**
     * Tags the filter in place and returns the same object, so creating and tagging fit in one add
     * call.
     */
    private static Filter thumb(Filter filter, int thumbRes) {
        filter.setThumbRes(thumbRes);
        return filter;
    }
}
