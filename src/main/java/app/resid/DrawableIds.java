/*
 * Maps short names used across the editor panels to drawable resource ids, grouped by panel. Many
 * names in different groups point to the same drawable, so a drawable such as fit_ic_add_image or
 * fit_ratio_9_16 is shared by several panels, and replacing its file changes all of them at once.
 * Each field only holds an id; nothing here loads or caches a drawable.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * Drawable resource ids by name.
 */
public final class DrawableIds {
    /**
     * These are the only dialog drawables here; the dialog colors accent and dialog_message are in
     * ColorIds.
     */
    public static final int dialog_background = R.drawable.dialog_background;
    public static final int dialog_button_background = R.drawable.dialog_button_background;

    // Editor tools
    public static final int icCrop = R.drawable.ic_tool_crop;
    public static final int icCutout = R.drawable.ic_tool_cutout;
    /**
     * colorCircle, colorItemBackground and color_item_background are all doodle_color_circle;
     * colorChecked and color_item_selected are both doodle_color_checked.
     */
    public static final int colorCircle = R.drawable.doodle_color_circle;
    public static final int colorChecked = R.drawable.doodle_color_checked;
    /**
     * toolCheckedFrame's drawable is reused as toolSelected and tool_selected_foreground in the
     * later groups.
     */
    public static final int toolCheckedFrame = R.drawable.doodle_tool_checked_frame;
    /**
     * ic_transform_rotate also backs ic_transform, and ic_transform_skew_y also backs
     * ic_edit_vflip, ic_flip_vertical and ic_transform_flip_vertical.
     */
    public static final int iconSkewX = R.drawable.ic_transform_skew_x;
    public static final int iconSkewY = R.drawable.ic_transform_skew_y;
    public static final int iconRotate = R.drawable.ic_transform_rotate;

    /** The editor's ImageLoader: placeholder while a picture loads, and a remote picture that failed. */
    public static final int default_photo = R.drawable.default_photo;
    public static final int default_online_image = R.drawable.default_online_image;

    // Editor effects (blur, frame, adjust)
    public static final int icBlurCircle = R.drawable.ic_blur_circle;
    public static final int icBlurLinear = R.drawable.ic_blur_linear;
    public static final int icBlurZoom = R.drawable.ic_blur_zoom;
    public static final int verticalGuide = R.drawable.frame_vertical_guide;
    public static final int horizontalGuide = R.drawable.frame_horizontal_guide;
    /**
     * Nine simple frames numbered 0 to 8 as separate constants, not an array; a tenth frame needs
     * both a new drawable and a new constant here.
     */
    public static final int simpleFrame0 = R.drawable.simple_frame_0;
    public static final int simpleFrame1 = R.drawable.simple_frame_1;
    public static final int simpleFrame2 = R.drawable.simple_frame_2;
    public static final int simpleFrame3 = R.drawable.simple_frame_3;
    public static final int simpleFrame4 = R.drawable.simple_frame_4;
    public static final int simpleFrame5 = R.drawable.simple_frame_5;
    public static final int simpleFrame6 = R.drawable.simple_frame_6;
    public static final int simpleFrame7 = R.drawable.simple_frame_7;
    public static final int simpleFrame8 = R.drawable.simple_frame_8;
    /**
     * frame_selected is reused as drawableFrameSelected and highlightForeground, and
     * frame_placeholder as drawableFramePlaceholder and placeholderImage.
     */
    public static final int frameSelected = R.drawable.frame_selected;
    public static final int framePlaceholder = R.drawable.frame_placeholder;

    /**
     * Private: only the constants are used, never an instance.
     */
    private DrawableIds() {
    }
    // Fit tool (FitFragment, app/editor/panel)
    public static final int adjustIcon = R.drawable.fit_ic_ratio;
    public static final int brushIcon = R.drawable.fit_ic_background;
    public static final int stickerIcon = R.drawable.fit_ic_border;
    public static final int textIcon = R.drawable.fit_ic_shadow;
    public static final int frameIcon = R.drawable.fit_ic_scale;
    public static final int bg_placeholder = R.drawable.fit_bg_placeholder;
    public static final int checkBackground = R.drawable.fit_check_background;
    public static final int checkIcon = R.drawable.fit_ic_check;
    /**
     * drawableFirst to drawableFourth run white, black, a style option and a texture option; the
     * same white, black, palette, texture order recurs in firstPreview to fourthPreview and in
     * thumbOne to thumbFour, whose fourth entries both use fit_texture_1, as does bgPattern.
     */
    public static final int drawableFirst = R.drawable.fit_option_white;
    public static final int drawableSecond = R.drawable.fit_option_black;
    public static final int drawableThird = R.drawable.fit_ic_option_style;
    public static final int drawableFourth = R.drawable.fit_ic_option_texture;
    public static final int drawableNoImage = R.drawable.fit_ic_add_image;
    public static final int drawablePreview = R.drawable.fit_ic_picker;
    public static final int ic_more = R.drawable.fit_ic_more;
    /**
     * The Fit tool's ratio icons, listed by name; the sticker group's icRatio constants and the
     * SolnoRo drawableRatio constants reuse these drawables, and only fit_ratio_free is used by no
     * other group.
     */
    public static final int iconA4 = R.drawable.fit_ratio_a4;
    public static final int iconA5 = R.drawable.fit_ratio_a5;
    public static final int iconCover1 = R.drawable.fit_ratio_cover_1;
    public static final int iconCover2 = R.drawable.fit_ratio_cover_2;
    public static final int iconFree = R.drawable.fit_ratio_free;
    public static final int iconHeader = R.drawable.fit_ratio_header;
    public static final int iconIg11 = R.drawable.fit_ratio_ig_1_1;
    public static final int iconIg45 = R.drawable.fit_ratio_ig_4_5;
    public static final int iconInsStory = R.drawable.fit_ratio_ins_story;
    public static final int iconMovie = R.drawable.fit_ratio_movie;
    public static final int iconPost1 = R.drawable.fit_ratio_post_1;
    public static final int iconPost2 = R.drawable.fit_ratio_post_2;
    public static final int iconPost3 = R.drawable.fit_ratio_post_3;
    public static final int iconRatio12 = R.drawable.fit_ratio_1_2;
    public static final int iconRatio169 = R.drawable.fit_ratio_16_9;
    public static final int iconRatio23 = R.drawable.fit_ratio_2_3;
    public static final int iconRatio32 = R.drawable.fit_ratio_3_2;
    public static final int iconRatio34 = R.drawable.fit_ratio_3_4;
    public static final int iconRatio43 = R.drawable.fit_ratio_4_3;
    public static final int iconRatio54 = R.drawable.fit_ratio_5_4;
    public static final int iconRatio916 = R.drawable.fit_ratio_9_16;
    /**
     * thumbPlaceholder is reused as imagePlaceholder, and noneThumbIcon's fit_ic_none also backs
     * drawableFrameNone.
     */
    public static final int iconSelected = R.drawable.fit_ic_selected;
    public static final int noneCheckBackground = R.drawable.fit_none_check_background;
    public static final int noneThumbBackground = R.drawable.fit_none_thumb_background;
    public static final int noneThumbIcon = R.drawable.fit_ic_none;
    public static final int thumbPlaceholder = R.drawable.fit_thumb_placeholder;

    // Sticker and text panels.
    public static final int localGroupIcon = R.drawable.sticker_local_group;
    public static final int groupPlaceholder = R.drawable.sticker_group_placeholder;
    public static final int placeholder = R.drawable.sticker_placeholder;
    public static final int fontSelectedForeground = R.drawable.sticker_font_selected;
    public static final int configSelectedForeground = R.drawable.sticker_config_selected;
    public static final int ic_alpha = R.drawable.sticker_ic_alpha;
    public static final int ic_background_alpha = R.drawable.sticker_ic_background_alpha;
    public static final int icRatio3x4 = R.drawable.fit_ratio_3_4;
    public static final int icRatio4x3 = R.drawable.fit_ratio_4_3;
    public static final int icRatio5x4 = R.drawable.fit_ratio_5_4;
    public static final int icRatioIg1x1 = R.drawable.fit_ratio_ig_1_1;
    public static final int icRatioIg4x5 = R.drawable.fit_ratio_ig_4_5;
    public static final int icRatioInsStory = R.drawable.fit_ratio_ins_story;
    public static final int icRatioMovie = R.drawable.fit_ratio_movie;
    public static final int icRatio1x2 = R.drawable.fit_ratio_1_2;
    public static final int icRatio2x3 = R.drawable.fit_ratio_2_3;
    public static final int icRatio3x2 = R.drawable.fit_ratio_3_2;
    public static final int icRatio9x16 = R.drawable.fit_ratio_9_16;
    public static final int icRatio16x9 = R.drawable.fit_ratio_16_9;
    /**
     * The numbered drawables pair with ratio names here: post_1 with icRatioPost4x3, cover_1 with
     * icRatioCover45x17, post_2 with icRatioPost2x3, cover_2 with icRatioCover135x76 and post_3
     * with icRatioPost2x1.
     */
    public static final int icRatioPost4x3 = R.drawable.fit_ratio_post_1;
    public static final int icRatioCover45x17 = R.drawable.fit_ratio_cover_1;
    public static final int icRatioPost2x3 = R.drawable.fit_ratio_post_2;
    public static final int icRatioA4 = R.drawable.fit_ratio_a4;
    public static final int icRatioA5 = R.drawable.fit_ratio_a5;
    /**
     * icRatioScreen is the same drawable as icRatio9x16, so both entries show one icon.
     */
    public static final int icRatioScreen = R.drawable.fit_ratio_9_16;
    public static final int icRatioCover135x76 = R.drawable.fit_ratio_cover_2;
    public static final int icRatioPost2x1 = R.drawable.fit_ratio_post_3;
    public static final int icRatioHeader = R.drawable.fit_ratio_header;

    // long-picture stitch and template editors
    public static final int selectedForeground = R.drawable.picsew_selected_foreground;
    public static final int transparentItem = R.drawable.picsew_transparent_item;
    public static final int effect_item_selected = R.drawable.picsew_effect_selected;
    /**
     * ic_edit_filter uses filter_category_original and ic_edit_adjust uses ic_adjust_brightness,
     * which freestyleAdjust shares.
     */
    public static final int ic_edit_filter = R.drawable.filter_category_original;
    public static final int ic_edit_adjust = R.drawable.ic_adjust_brightness;
    /**
     * ic_edit_mosaic and ic_mosaic both take ic_doodle_blur.
     */
    public static final int ic_edit_mosaic = R.drawable.ic_doodle_blur;
    public static final int ic_edit_crop = R.drawable.ic_tool_crop;
    public static final int ic_edit_rotate = R.drawable.fit_ic_rotate;
    public static final int ic_edit_vflip = R.drawable.ic_transform_skew_y;
    /**
     * fit_ic_flip serves ic_edit_hflip, ic_flip_horizontal and ic_transform_flip_horizontal alike.
     */
    public static final int ic_edit_hflip = R.drawable.fit_ic_flip;
    /**
     * fit_ic_add_image is the most shared drawable here: ic_edit_insert, drawableNoImage,
     * bgGallery, addImage, ic_add and iconAdd all name it.
     */
    public static final int ic_edit_insert = R.drawable.fit_ic_add_image;
    // Multi-fit (SolnoRo) editor
    public static final int categorySelected = R.drawable.solnoro_category_selected;
    /**
     * bgMore and moreIcon are both fit_ic_more, the same drawable as the Fit tool's ic_more.
     */
    public static final int bgMore = R.drawable.fit_ic_more;
    public static final int bgOriginal = R.drawable.solnoro_bg_original;
    public static final int bgGallery = R.drawable.fit_ic_add_image;
    public static final int bgWhite = R.drawable.fit_option_white;
    public static final int bgBlack = R.drawable.fit_option_black;
    public static final int bgColor = R.drawable.solnoro_bg_color;
    public static final int bgPattern = R.drawable.fit_texture_1;
    public static final int bgPlaceholder = R.drawable.fit_bg_placeholder;
    public static final int drawableRatio1x1 = R.drawable.fit_ratio_ig_1_1;
    public static final int drawableRatio3x2 = R.drawable.fit_ratio_3_2;
    public static final int drawableRatio2x3 = R.drawable.fit_ratio_2_3;
    public static final int drawableRatio3x4 = R.drawable.fit_ratio_3_4;
    public static final int drawableRatio4x3 = R.drawable.fit_ratio_4_3;
    public static final int drawableRatio9x16 = R.drawable.fit_ratio_9_16;
    public static final int drawableRatio16x9 = R.drawable.fit_ratio_16_9;
    public static final int drawableRatio5x4 = R.drawable.fit_ratio_5_4;
    public static final int drawableRatio4x5 = R.drawable.fit_ratio_ig_4_5;
    /**
     * noColorBackground is a freestyle_ drawable placed in the SolnoRo group.
     */
    public static final int noColorBackground = R.drawable.freestyle_no_color;
    public static final int drawableFrameSelected = R.drawable.frame_selected;
    public static final int drawableFrameNone = R.drawable.fit_ic_none;
    public static final int drawableFramePlaceholder = R.drawable.frame_placeholder;
    public static final int addImage = R.drawable.fit_ic_add_image;
    public static final int moreIcon = R.drawable.fit_ic_more;
    public static final int imagePlaceholder = R.drawable.fit_thumb_placeholder;
    public static final int textureCheck = R.drawable.fit_ic_check;
    /**
     * colorSwatch is the only collage_ drawable here apart from the three previews after it.
     */
    public static final int colorSwatch = R.drawable.collage_color_swatch;
    public static final int firstPreview = R.drawable.collage_preview_white;
    public static final int secondPreview = R.drawable.collage_preview_black;
    public static final int thirdPreview = R.drawable.collage_preview_palette;
    public static final int fourthPreview = R.drawable.fit_texture_1;
    public static final int colorItemBackground = R.drawable.doodle_color_circle;
    public static final int toolSelected = R.drawable.doodle_tool_checked_frame;

    // long-picture stitch and template editors
    public static final int ic_add = R.drawable.fit_ic_add_image;
    public static final int ic_replace = R.drawable.fit_ic_picker;
    public static final int ic_flip_horizontal = R.drawable.fit_ic_flip;
    public static final int ic_flip_vertical = R.drawable.ic_transform_skew_y;
    public static final int ic_crop = R.drawable.ic_tool_crop;
    public static final int ic_mosaic = R.drawable.ic_doodle_blur;
    public static final int ic_transform = R.drawable.ic_transform_rotate;
    /**
     * ic_move_up and ic_move_down both name fit_ic_scale, so the two show one image; ic_move_left
     * and ic_move_right take fit_ic_back and fit_ic_confirm.
     */
    public static final int ic_move_up = R.drawable.fit_ic_scale;
    public static final int ic_move_down = R.drawable.fit_ic_scale;
    public static final int ic_move_left = R.drawable.fit_ic_back;
    public static final int ic_move_right = R.drawable.fit_ic_confirm;
    public static final int ic_transform_flip_horizontal = R.drawable.fit_ic_flip;
    public static final int ic_transform_flip_vertical = R.drawable.ic_transform_skew_y;
    public static final int highlightForeground = R.drawable.frame_selected;
    public static final int iconAdd = R.drawable.fit_ic_add_image;
    public static final int placeholderImage = R.drawable.frame_placeholder;
    public static final int tool_selected_foreground = R.drawable.doodle_tool_checked_frame;
    public static final int color_item_background = R.drawable.doodle_color_circle;
    public static final int color_item_selected = R.drawable.doodle_color_checked;
    /**
     * From here on come the freestyle drawables: most are freestyle_ resources, while crop,
     * adjust, the check mark, the loading placeholder and the fourth thumbnail borrow from other
     * tools.
     */
    public static final int categorySelectedForeground = R.drawable.freestyle_category_selected;
    public static final int freestyleAdapt = R.drawable.freestyle_ic_replace;
    public static final int freestyleAdjust = R.drawable.ic_adjust_brightness;
    public static final int freestyleCrop = R.drawable.ic_tool_crop;
    public static final int freestyleFilter = R.drawable.freestyle_ic_filter;
    public static final int freestyleFlipHorizontal = R.drawable.freestyle_ic_flip_horizontal;
    public static final int freestyleFlipVertical = R.drawable.freestyle_ic_flip_vertical;
    public static final int freestyleReset = R.drawable.freestyle_ic_reset;
    public static final int freestyleResize = R.drawable.freestyle_ic_mosaic;
    public static final int addTexture = R.drawable.freestyle_ic_add;
    public static final int checkedIcon = R.drawable.fit_ic_check;
    public static final int colorPicker = R.drawable.freestyle_ic_color_picker;
    /**
     * loadingPlaceholder shares fit_bg_placeholder with bg_placeholder and bgPlaceholder.
     */
    public static final int loadingPlaceholder = R.drawable.fit_bg_placeholder;
    public static final int thumbOne = R.drawable.freestyle_bg_white;
    public static final int thumbTwo = R.drawable.freestyle_bg_black;
    public static final int thumbThree = R.drawable.freestyle_bg_palette;
    public static final int thumbFour = R.drawable.fit_texture_1;

    // long-picture stitch and template editors
    public static final int ic_photo_header = R.drawable.fit_ic_picker;
}
