/*
 * Keeps settings as mutable static fields that screens read directly, with int constants naming
 * the allowed choices. Nothing here loads or saves. Each field holds its start value below until
 * start-up code overwrites it, and a writer that skips the stored preferences loses the change on
 * restart.
 */
package app.gallery.imageops;

/**
 * In-memory mirror of the settings the screens read often. MyApplication copies the stored
 * values in from {@link AppPrefs} at process start, and the settings screens write both places.
 * The defaults below are the ones AppPrefs falls back to.
 */
public class AppConfig {

    /** Album data types: every media kind, pictures only, videos only. */
    public static final int ALBUM_TYPE_ALL = 0;
    /**
     * dataType holds one of these ALBUM_TYPE values. ALL is 0, so a zeroed value means every media
     * kind.
     */
    public static final int ALBUM_TYPE_PHOTO = 1;
    public static final int ALBUM_TYPE_VIDEO = 2;

    /** Private sort type that groups the vault by the date the items were added. */
    public static final int SORT_TYPE_DATE = 1;
    /** Private sort type that groups the vault by the album the items came from. */
    public static final int SORT_TYPE_ALBUM = 2;

    /** Privacy views: a plain grid, or a list grouped under headers. */
    public static final int VIEW_AS_GRID = 0;
    public static final int VIEW_AS_LIST = 1;

    /** Data type a new album entity starts with. */
    public static int dataType = ALBUM_TYPE_ALL;

    /** Timeline grouping of the photo pages: by day or by month. */
    public static final int dateViewDay = 0;
    public static final int dateViewMonth = 1;
    /**
     * dateViewType takes dateViewDay (0) or dateViewMonth (1) and starts at day.
     */
    public static int dateViewType = dateViewDay;

    /** Days a deleted item stays in the trash; 0 turns the trash off. */
    public static int trashTime = 30;

    /** Seconds per picture in a slide show, and before an automatic slide show starts. */
    public static int slideTime = 3;
    public static int autoSlideTime = 8;

    /**
     * These flags start false until start-up copies the stored values; showSdLogo alone starts
     * true.
     */
    public static boolean hidePic;
    public static boolean hideTrash;
    public static boolean hidePrivacyTab;
    public static boolean showSdLogo = true;
    /** Whether the hide flow's "view" button shows the guide instead of the privacy tab. */
    public static boolean privacyAccepted;

    /** Whether the privacy page shows the "set a security question" tip. */
    public static boolean showSecurityTip;

    /** Set when the privacy tab must be rebuilt. */
    public static boolean needPrivacyRefresh;

    /** Whether the picture grids open scrolled to their last row instead of their first. */
    public static boolean scrollToLast;

    /** Set once the main screen has read the phone's media store for the first time. */
    public static boolean scanFinished;

    /** Columns of the picture grids and of the album grids. */
    public static int imageColumn = 4;
    public static int albumColumn = 3;

    /** Default privacy view and default private sort type. */
    public static int defaultPrivacyViewAs = VIEW_AS_GRID;
    /**
     * This takes SORT_TYPE_DATE (1) or SORT_TYPE_ALBUM (2), so a value of 0 matches neither sort
     * type.
     */
    public static int defaultPrivateSortType = SORT_TYPE_DATE;
}
