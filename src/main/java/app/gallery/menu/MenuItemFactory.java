/*
 * Builds the entry lists that the privacy and grid screens hand to the popup. Every call reads the
 * current setting from AppPrefs or AppConfig, so a freshly built list checks the value in force
 * now. Each list goes through choice, which picks the checked or the plain MenuItem2 factory.
 * Nothing is cached, so callers rebuild a list after a setting changes.
 */
package app.gallery.menu;

import java.util.ArrayList;
import java.util.List;

import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * The fixed choice lists of the privacy screens, each with the current setting checked.
 */
public class MenuItemFactory {

    /** View as: grid or list. */
    public static List<MenuItem2> createPopupMenuItems() {
        int viewAs = AppPrefs.getInstance().getPrivacyViewAs();
        List<MenuItem2> items = new ArrayList<>();
        items.add(choice(R.string.view_as_grid, viewAs == AppConfig.VIEW_AS_GRID));
        items.add(choice(R.string.view_as_list, viewAs == AppConfig.VIEW_AS_LIST));
        return items;
    }

    /** Sort the privacy items by the album they came from, or by the time they were hidden. */
    public static List<MenuItem2> createFooterMenuItems() {
        int sortType = AppPrefs.getInstance().getPrivateSortType();
        List<MenuItem2> items = new ArrayList<>();
        items.add(choice(R.string.sort_by_album, sortType == AppConfig.SORT_TYPE_ALBUM));
        items.add(choice(R.string.sort_by_privacy_time, sortType == AppConfig.SORT_TYPE_DATE));
        return items;
    }

    /** Column counts 2 to 5 of the picture grids; each entry's id is its count. */
    public static List<MenuItem2> createHeaderMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        for (int columns = 2; columns <= 5; columns++) {
            // The raw count becomes the entry's id. With imageColumn at 3 the list is 2, 3
            // (checked), 4, 5, and a stored value outside 2..5 leaves none checked.
            items.add(choice(columns, AppConfig.imageColumn == columns));
        }
        return items;
    }

    /**
     * Order of the privacy folders: by name (1), item count (2), date created (3) or the custom
     * order (4), then the switch that reverses it.
     */
    public static List<MenuItem2> createFolderSortMenuItems() {
        int sortType = AppPrefs.getInstance().getPrivateFolderSortType();
        List<MenuItem2> items = new ArrayList<>();
        // A stored type outside 1..4 leaves all four order entries unchecked.
        items.add(choice(R.string.sort_by_name, sortType == 1));
        items.add(choice(R.string.sort_by_count, sortType == 2));
        items.add(choice(R.string.sort_by_create_date, sortType == 3));
        items.add(choice(R.string.custom, sortType == 4));
        // The reverse entry is checked on its own flag, so it and one order entry can both show
        // checked.
        items.add(choice(R.string.sort_reverse, AppPrefs.getInstance().isPrivacyFolderSortReverse()));
        return items;
    }

    /** Date view of the picture grids: by day or by month. */
    public static List<MenuItem2> createDateViewMenuItems() {
        List<MenuItem2> items = new ArrayList<>();
        items.add(choice(R.string.date_view_day, AppConfig.dateViewType == AppConfig.dateViewDay));
        items.add(choice(R.string.date_view_month, AppConfig.dateViewType == AppConfig.dateViewMonth));
        return items;
    }

    /** Column counts 2 to 4 of the album grids; each entry's id is its count. */
    public static List<MenuItem2> createAlbumColumnItems() {
        List<MenuItem2> items = new ArrayList<>();
        for (int columns = 2; columns <= 4; columns++) {
            // Same numbering as the picture grid list but capped at 4; albumColumn at 2 checks the
            // first entry.
            items.add(choice(columns, AppConfig.albumColumn == columns));
        }
        return items;
    }

    /**
     * current decides only the check mark; id passes through unchanged, whether it is a string id
     * or a column count.
     */
    private static MenuItem2 choice(int id, boolean current) {
        return current ? MenuItem2.createChecked(id) : MenuItem2.create(id);
    }
}
