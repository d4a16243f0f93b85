/*
 * Holds Android string resource ids under the names the editors use, grouped by screen. Each field
 * copies one R.string id, so reading a field resolves no text until the id is passed to a resource
 * lookup. Many names share one resource (penSizeLabel, penThin, penSize and pen_size all hold
 * R.string.doodle_pen_size), so renaming or deleting a resource affects every field that holds it.
 * The class holds only constants and cannot be instantiated.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * String resource ids by name.
 */
public final class StringIds {
    /**
     * The confirm and info groups each pair a title and a message with button labels; confirm has
     * a positive and a negative label, while info has only a positive one.
     */
    public static final int confirm_title = R.string.confirm_title;
    public static final int confirm_message = R.string.confirm_message;
    public static final int confirm_positive = R.string.confirm_positive;
    public static final int confirm_negative = R.string.confirm_negative;
    public static final int info_title = R.string.info_title;
    public static final int info_message = R.string.info_message;
    public static final int info_positive = R.string.info_positive;

    // Material category names (CategoryNames).
    public static final int tags = R.string.tags;
    /**
     * Each category field has the same name as its string resource, because R.string fields are
     * generated from resource names; renaming a resource means renaming the field and every use of
     * it.
     */
    public static final int weather = R.string.weather;
    public static final int cartoon = R.string.cartoon;
    public static final int retroDots = R.string.retroDots;
    public static final int shining = R.string.shining;
    public static final int paper = R.string.paper;
    public static final int texture = R.string.texture;
    public static final int metallicFeel = R.string.metallicFeel;
    public static final int graphics = R.string.graphics;
    public static final int cuteExpression = R.string.cuteExpression;
    /**
     * emoji2 and emoji are two separate resources, not aliases of one.
     */
    public static final int emoji2 = R.string.emoji2;
    public static final int emoji = R.string.emoji;
    public static final int spring = R.string.spring;
    /**
     * spring and springPrelude are separate resources.
     */
    public static final int springPrelude = R.string.springPrelude;
    public static final int sunnyDoll = R.string.sunnyDoll;
    public static final int cute = R.string.cute;
    public static final int summer = R.string.summer;
    public static final int jewelleryBox = R.string.jewelleryBox;
    public static final int festival = R.string.festival;
    public static final int childrensDay = R.string.childrensDay;
    public static final int happyDay = R.string.happyDay;
    public static final int neon = R.string.neon;
    public static final int birthday = R.string.birthday;
    public static final int trueLove = R.string.trueLove;
    public static final int memphis = R.string.memphis;
    public static final int winterHoliday = R.string.winterHoliday;
    public static final int life = R.string.life;
    public static final int love = R.string.love;
    /**
     * The field and the resource share the name loveLatter, and they must change together.
     */
    public static final int loveLatter = R.string.loveLatter;
    public static final int animation = R.string.animation;
    public static final int family = R.string.family;
    public static final int clothPattern = R.string.clothPattern;
    public static final int holo = R.string.holo;
    public static final int colorfulWorld = R.string.colorfulWorld;
    public static final int heart = R.string.heart;
    public static final int marble = R.string.marble;
    public static final int christmas = R.string.christmas;
    public static final int food = R.string.food;
    public static final int halloween = R.string.halloween;
    public static final int geometricCollage = R.string.geometricCollage;
    public static final int accessories = R.string.accessories;
    public static final int loveStory = R.string.loveStory;
    public static final int valentinesDay = R.string.valentinesDay;
    public static final int kitten = R.string.kitten;
    public static final int colorCartoon = R.string.colorCartoon;
    public static final int cat = R.string.cat;
    public static final int travel = R.string.travel;
    public static final int fashion = R.string.fashion;
    public static final int animal = R.string.animal;
    public static final int fruit = R.string.fruit;
    public static final int celebration = R.string.celebration;
    public static final int comicFace = R.string.comicFace;
    public static final int mothersDay = R.string.mothersDay;
    public static final int loveDiary = R.string.loveDiary;
    public static final int macaroon = R.string.macaroon;
    /**
     * happyValentinesDay and valentinesDay hold different resources, as do love, loveStory,
     * loveDiary and trueLove.
     */
    public static final int happyValentinesDay = R.string.happyValentinesDay;
    public static final int animalFamily = R.string.animalFamily;
    public static final int brazil = R.string.brazil;
    public static final int india = R.string.india;
    public static final int japan = R.string.japan;
    public static final int fireworksShow = R.string.fireworksShow;
    public static final int mexico = R.string.mexico;
    public static final int other = R.string.other;
    public static final int baby = R.string.baby;
    public static final int story = R.string.story;
    public static final int line = R.string.line;
    public static final int recent = R.string.recent;
    /**
     * frame is the category name R.string.frame, a different resource from framePoster,
     * frameSimple and frameDazzle below.
     */
    public static final int frame = R.string.frame;
    public static final int confession = R.string.confession;
    public static final int mood = R.string.mood;
    public static final int iLoveU = R.string.iLoveU;
    public static final int deliciousFood = R.string.deliciousFood;
    public static final int painting = R.string.painting;
    public static final int afternoonTea = R.string.afternoonTea;
    public static final int panda = R.string.panda;

    // Editor tools
    public static final int crop = R.string.crop;
    /**
     * From here on many field names differ from the resource names they hold, so check the
     * resource before changing any text.
     */
    public static final int cutout = R.string.cutout;
    /**
     * Shares R.string.doodle_pen_size with penThin, penSize and pen_size.
     */
    public static final int penSizeLabel = R.string.doodle_pen_size;
    /**
     * Shares R.string.doodle_eraser_size with eraserSize.
     */
    public static final int eraserSizeLabel = R.string.doodle_eraser_size;
    /**
     * Holds the same pen size resource as penSizeLabel, not a separate resource.
     */
    public static final int penThin = R.string.doodle_pen_size;
    /**
     * Holds transform_rotate; rotate further down holds picsew_rotate, a different resource.
     */
    public static final int rotateLabel = R.string.transform_rotate;

    // Editor effects (blur, frame, adjust)
    public static final int blurCircle = R.string.blur_circle;
    /**
     * Each blur kind has its own resource, and blurTitle is a separate one.
     */
    public static final int blurLinear = R.string.blur_linear;
    public static final int blurZoom = R.string.blur_zoom;
    public static final int blurTitle = R.string.blur_title;
    public static final int adjustTitle = R.string.adjust_title;
    /**
     * frameSimple and frameDazzle are shared with stringIdSimple, stringIdDazzle, titleSimple and
     * titleDazzle.
     */
    public static final int framePoster = R.string.frame_poster;
    public static final int frameSimple = R.string.frame_simple;
    public static final int frameDazzle = R.string.frame_dazzle;

    // Editor effects (blur, frame, adjust)
    public static final int networkUnavailable = R.string.download_no_network;

    /**
     * The private constructor blocks instances; the fields declared after it are static constants
     * like the rest.
     */
    private StringIds() {
    }
    // Fit tool (FitFragment, app/editor/panel)
    public static final int adjustLabel = R.string.fit_tab_ratio;
    /**
     * Go by the resources: adjustLabel holds the ratio tab, brushLabel the background tab,
     * stickerLabel the border tab, textLabel the shadow tab and frameLabel the scale tab, all from
     * the fit tool.
     */
    public static final int brushLabel = R.string.fit_tab_background;
    public static final int stickerLabel = R.string.fit_tab_border;
    public static final int textLabel = R.string.fit_tab_shadow;
    public static final int frameLabel = R.string.fit_tab_scale;
    /**
     * background holds fit_background, and color holds fit_color, which backgroundColor shares.
     */
    public static final int background = R.string.fit_background;
    public static final int color = R.string.fit_color;
    /**
     * The three group names are shared with backgroundGroupFirst, backgroundGroupSecond and
     * backgroundGroupThird.
     */
    public static final int background_group_first = R.string.fit_background_group_first;
    public static final int background_group_second = R.string.fit_background_group_second;
    public static final int background_group_third = R.string.fit_background_group_third;
    /**
     * R.string.more is shared with backgroundMore.
     */
    public static final int more = R.string.more;
    public static final int colorTabTitle = R.string.fit_shadow_tab_color;
    public static final int seekBarTabTitle = R.string.fit_shadow_tab_seek;
    /**
     * Holds fit_no_network, a different resource from download_no_network, which
     * networkUnavailable, stringIdNoNetwork and toastNoNetwork hold.
     */
    public static final int noNetwork = R.string.fit_no_network;
    public static final int stringFree = R.string.fit_ratio_free;
    public static final int tabColor = R.string.fit_tab_color;
    public static final int tabMaterial = R.string.fit_tab_material;

    // Sticker and text panels.
    public static final int msgDownloadFailed = R.string.download_failed;
    /**
     * ratioScreen is a collage resource, although it sits in the sticker and text group.
     */
    public static final int ratioScreen = R.string.collage_ratio_screen;

    // long-picture stitch and template editors
    public static final int photoLimitFormat = R.string.picsew_photo_limit;
    public static final int cannotRemoveLast = R.string.picsew_cannot_remove_last;
    /**
     * filter, adjust, mosaic and rotate hold picsew resources; they differ from filterTabTitle and
     * adjustTabTitle (template) and from adjustTitle (editor effects).
     */
    public static final int filter = R.string.picsew_filter;
    public static final int adjust = R.string.picsew_adjust;
    public static final int mosaic = R.string.picsew_mosaic;
    public static final int rotate = R.string.picsew_rotate;
    /**
     * Four flip pairs exist: these hold picsew resources, flip_horizontal and flip_vertical hold
     * template ones, flipHorizontal and flipVertical hold freestyle ones, and the transform_flip
     * pair holds the template mirror resources.
     */
    public static final int vertical_flip = R.string.picsew_vertical_flip;
    public static final int horizontal_flip = R.string.picsew_horizontal_flip;
    public static final int insert = R.string.picsew_insert;
    /**
     * A third network message, separate from fit_no_network and download_no_network.
     */
    public static final int network_error = R.string.picsew_network_error;
    // Multi-fit (SolnoRo) editor
    public static final int backgroundMore = R.string.more;
    public static final int backgroundOriginal = R.string.solnoro_original;
    public static final int backgroundGallery = R.string.solnoro_gallery;
    public static final int backgroundWhite = R.string.solnoro_white;
    public static final int backgroundBlack = R.string.solnoro_black;
    public static final int backgroundColor = R.string.fit_color;
    public static final int backgroundPattern = R.string.solnoro_pattern;
    public static final int backgroundGroupFirst = R.string.fit_background_group_first;
    public static final int backgroundGroupSecond = R.string.fit_background_group_second;
    public static final int backgroundGroupThird = R.string.fit_background_group_third;
    /**
     * These three hold the same resources as frameSimple, frameDazzle and networkUnavailable.
     */
    public static final int stringIdSimple = R.string.frame_simple;
    public static final int stringIdDazzle = R.string.frame_dazzle;
    public static final int stringIdNoNetwork = R.string.download_no_network;
    /**
     * The collage tab and group names are resources separate from the fit background groups above.
     */
    public static final int effectTab = R.string.collage_tab_effect;
    public static final int menuTab = R.string.collage_tab_menu;
    public static final int backgroundTab = R.string.collage_tab_background;
    public static final int moreGroup = R.string.collage_group_more;
    public static final int firstDefaultGroup = R.string.collage_group_first;
    public static final int secondDefaultGroup = R.string.collage_group_second;
    public static final int thirdDefaultGroup = R.string.collage_group_third;
    /**
     * Holds collage_all_photos; all_photos at the end holds template_all_photos.
     */
    public static final int allPhotos = R.string.collage_all_photos;
    /**
     * A collage resource, distinct from selectMaxPhotos (freestyle) and photoLimitFormat (picsew).
     */
    public static final int maxPhotosFormat = R.string.collage_max_photos;
    public static final int keepOnePhoto = R.string.collage_keep_one_photo;
    /**
     * penSize and eraserSize repeat the doodle resources held by penSizeLabel and eraserSizeLabel.
     */
    public static final int penSize = R.string.doodle_pen_size;
    public static final int eraserSize = R.string.doodle_eraser_size;

    // long-picture stitch and template editors
    public static final int add_photo = R.string.template_add_photo;
    public static final int replace_photo = R.string.template_replace_photo;
    public static final int flip_horizontal = R.string.template_flip_horizontal;
    public static final int flip_vertical = R.string.template_flip_vertical;
    public static final int transform = R.string.template_transform;
    public static final int insert_photo = R.string.template_insert_photo;
    public static final int move_up = R.string.template_move_up;
    public static final int move_down = R.string.template_move_down;
    public static final int move_left = R.string.template_move_left;
    public static final int move_right = R.string.template_move_right;
    /**
     * These hold the template mirror resources, not template_flip_horizontal and
     * template_flip_vertical.
     */
    public static final int transform_flip_horizontal = R.string.template_mirror_horizontal;
    public static final int transform_flip_vertical = R.string.template_mirror_vertical;
    public static final int titleSimple = R.string.frame_simple;
    public static final int titleDazzle = R.string.frame_dazzle;
    public static final int toastNoNetwork = R.string.download_no_network;
    /**
     * A fourth name for R.string.doodle_pen_size; pen_alpha holds a collage resource.
     */
    public static final int pen_size = R.string.doodle_pen_size;
    public static final int pen_alpha = R.string.collage_pen_alpha;
    /**
     * Go by the resources: adapt holds freestyle_replace and resize holds freestyle_mosaic.
     */
    public static final int adapt = R.string.freestyle_replace;
    public static final int flipHorizontal = R.string.freestyle_flip_horizontal;
    public static final int flipVertical = R.string.freestyle_flip_vertical;
    public static final int reset = R.string.freestyle_reset;
    public static final int resize = R.string.freestyle_mosaic;
    public static final int selectMaxPhotos = R.string.freestyle_select_max_photos;

    // long-picture stitch and template editors
    public static final int filterTabTitle = R.string.template_filter;
    public static final int adjustTabTitle = R.string.template_adjust;
    /**
     * The three background tab titles come from the freestyle resources.
     */
    public static final int backgroundGroupTabTitle = R.string.freestyle_group_tab;
    public static final int backgroundTabTitle = R.string.freestyle_background_tab;
    public static final int textureTabTitle = R.string.freestyle_texture_tab;

    // long-picture stitch and template editors
    public static final int all_photos = R.string.template_all_photos;
}
