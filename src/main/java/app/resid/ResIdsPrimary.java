/*
 * Holds two kinds of int constants and no methods or state: literal ids whose names spell each
 * decimal value in hexadecimal, and aliases that each copy one field of the app's generated
 * R.layout class. The literals are fixed numbers that do not change when R is regenerated. Each
 * alias takes whatever value R.layout holds for its layout file. The group comments sort the
 * aliases by editor screen, but several groups also draw on layout files with other prefixes, so
 * the R.layout field on the right is the reliable guide to which file an alias opens.
 */
package app.resid;

import photo.view.hd.gallery.R;

/**
 * This is a utility class providing resource ids.
 */
public final class ResIdsPrimary {
    
    /**
     * Each literal is written in decimal, and its name gives the same number in hexadecimal. For
     * example, 2131558433 is 0x7F0D0021, which is 0x7F0D0000 (2131558400) plus 0x21 (33). The
     * compiler does not check that the two forms agree, so an added or edited entry has to keep
     * them equal by hand.
     */
    public static final int ID_7F0D0021 = 2131558433;

    /**
     * Where two hex suffixes are consecutive, the values are too: suffix 0x22 follows 0x21, so
     * 2131558434 follows 2131558433.
     */
    public static final int ID_7F0D0022 = 2131558434;

    public static final int ID_7F0D0023 = 2131558435;

    /**
     * The run is sparse. Suffixes 0x24 and 0x25 have no field, so the value steps from 2131558435
     * straight to 2131558438, three apart.
     */
    public static final int ID_7F0D0026 = 2131558438;

    public static final int ID_7F0D0027 = 2131558439;

    public static final int ID_7F0D002D = 2131558445;

    public static final int ID_7F0D002F = 2131558447;

    public static final int ID_7F0D0030 = 2131558448;

    public static final int ID_7F0D0031 = 2131558449;

    public static final int ID_7F0D0032 = 2131558450;

    public static final int ID_7F0D0035 = 2131558453;

    public static final int ID_7F0D0036 = 2131558454;

    public static final int ID_7F0D0037 = 2131558455;

    public static final int ID_7F0D0043 = 2131558467;

    public static final int ID_7F0D0044 = 2131558468;

    /**
     * Gaps can be wide. From 0x44 to 0x74 is 0x30, which is 48, and 2131558516 minus 2131558468 is
     * also 48.
     */
    public static final int ID_7F0D0074 = 2131558516;

    public static final int ID_7F0D0080 = 2131558528;

    public static final int ID_7F0D0087 = 2131558535;

    public static final int ID_7F0D008A = 2131558538;

    public static final int ID_7F0D008C = 2131558540;

    public static final int ID_7F0D008D = 2131558541;

    public static final int ID_7F0D008E = 2131558542;

    public static final int ID_7F0D0090 = 2131558544;

    public static final int ID_7F0D0091 = 2131558545;

    public static final int ID_7F0D0093 = 2131558547;

    public static final int ID_7F0D0094 = 2131558548;

    public static final int ID_7F0D0095 = 2131558549;

    public static final int ID_7F0D0096 = 2131558550;

    public static final int ID_7F0D0097 = 2131558551;

    public static final int ID_7F0D0099 = 2131558553;

    public static final int ID_7F0D00A0 = 2131558560;

    public static final int ID_7F0D00A1 = 2131558561;

    public static final int ID_7F0D00A2 = 2131558562;

    public static final int ID_7F0D00A6 = 2131558566;

    public static final int ID_7F0D00A7 = 2131558567;

    public static final int ID_7F0D00A8 = 2131558568;

    public static final int ID_7F0D00A9 = 2131558569;

    public static final int ID_7F0D00AA = 2131558570;

    public static final int ID_7F0D00AB = 2131558571;

    public static final int ID_7F0D00AE = 2131558574;

    public static final int ID_7F0D00B0 = 2131558576;

    public static final int ID_7F0D00B1 = 2131558577;

    public static final int ID_7F0D00B2 = 2131558578;

    public static final int ID_7F0D00B3 = 2131558579;

    public static final int ID_7F0D00B4 = 2131558580;

    public static final int ID_7F0D00B5 = 2131558581;

    public static final int ID_7F0D00B6 = 2131558582;

    public static final int ID_7F0D00B7 = 2131558583;

    public static final int ID_7F0D00B8 = 2131558584;

    public static final int ID_7F0D00BA = 2131558586;

    public static final int ID_7F0D00BB = 2131558587;

    public static final int ID_7F0D00BC = 2131558588;

    public static final int ID_7F0D00BD = 2131558589;

    public static final int ID_7F0D00C0 = 2131558592;

    public static final int ID_7F0D00C1 = 2131558593;

    public static final int ID_7F0D00C2 = 2131558594;

    public static final int ID_7F0D00C5 = 2131558597;

    public static final int ID_7F0D00C6 = 2131558598;

    public static final int ID_7F0D00C7 = 2131558599;

    public static final int ID_7F0D00C8 = 2131558600;

    public static final int ID_7F0D00CB = 2131558603;

    public static final int ID_7F0D00D6 = 2131558614;

    public static final int ID_7F0D00D7 = 2131558615;

    public static final int ID_7F0D00D8 = 2131558616;

    public static final int ID_7F0D00DA = 2131558618;

    public static final int ID_7F0D00DB = 2131558619;

    public static final int ID_7F0D00DC = 2131558620;

    public static final int ID_7F0D00DD = 2131558621;

    public static final int ID_7F0D00DE = 2131558622;

    public static final int ID_7F0D00DF = 2131558623;

    public static final int ID_7F0D00E0 = 2131558624;

    public static final int ID_7F0D00E1 = 2131558625;

    public static final int ID_7F0D00E2 = 2131558626;

    public static final int ID_7F0D00E3 = 2131558627;

    public static final int ID_7F0D00E6 = 2131558630;

    public static final int ID_7F0D00E8 = 2131558632;

    public static final int ID_7F0D00E9 = 2131558633;

    public static final int ID_7F0D00F0 = 2131558640;

    public static final int ID_7F0D00F1 = 2131558641;

    public static final int ID_7F0D00F2 = 2131558642;

    public static final int ID_7F0D00F3 = 2131558643;

    public static final int ID_7F0D00F4 = 2131558644;

    public static final int ID_7F0D00F5 = 2131558645;

    public static final int ID_7F0D00F6 = 2131558646;

    public static final int ID_7F0D00F7 = 2131558647;

    public static final int ID_7F0D00F8 = 2131558648;

    public static final int ID_7F0D00F9 = 2131558649;

    public static final int ID_7F0D00FA = 2131558650;

    public static final int ID_7F0D00FC = 2131558652;

    public static final int ID_7F0D00FE = 2131558654;

    /**
     * A three-digit suffix follows the same rule: 0x100 is 256, so this value is 2131558400 plus
     * 256, which is 2131558656.
     */
    public static final int ID_7F0D0100 = 2131558656;

    public static final int ID_7F0D0101 = 2131558657;

    public static final int ID_7F0D0102 = 2131558658;

    public static final int ID_7F0D0103 = 2131558659;

    public static final int ID_7F0D0104 = 2131558660;

    public static final int ID_7F0D0105 = 2131558661;

    public static final int ID_7F0D0106 = 2131558662;

    public static final int ID_7F0D0107 = 2131558663;

    public static final int ID_7F0D0108 = 2131558664;

    public static final int ID_7F0D0109 = 2131558665;

    public static final int ID_7F0D010A = 2131558666;

    public static final int ID_7F0D010B = 2131558667;

    public static final int ID_7F0D010C = 2131558668;

    public static final int ID_7F0D010D = 2131558669;

    public static final int ID_7F0D010F = 2131558671;

    public static final int ID_7F0D0110 = 2131558672;

    public static final int ID_7F0D0114 = 2131558676;

    public static final int ID_7F0D0116 = 2131558678;

    public static final int ID_7F0D011F = 2131558687;

    public static final int ID_7F0D0137 = 2131558711;

    public static final int ID_7F0D013A = 2131558714;

    public static final int ID_7F0D013B = 2131558715;

    public static final int ID_7F0D013C = 2131558716;

    public static final int ID_7F0D013D = 2131558717;

    public static final int ID_7F0D013E = 2131558718;

    public static final int ID_7F0D013F = 2131558719;

    public static final int ID_7F0D0140 = 2131558720;

    public static final int ID_7F0D0141 = 2131558721;

    public static final int ID_7F0D0142 = 2131558722;

    public static final int ID_7F0D0143 = 2131558723;

    public static final int ID_7F0D0144 = 2131558724;

    /**
     * The last two literals jump from suffix 0x144 to 0x18D, 73 apart, just as 2131558724 to
     * 2131558797 is. Suffix 0x18F then adds 2 more, giving 2131558799.
     */
    public static final int ID_7F0D018D = 2131558797;

    public static final int ID_7F0D018F = 2131558799;

    /** Editor picker rows (AlbumAdapter, PhotoSelectAdapter, SelectedPhotoAdapter). */
    public static final int itemAlbum = R.layout.editor_item_album;
    /**
     * From here on each alias is assigned from an R.layout field rather than a literal. If a
     * referenced layout file is renamed or removed, its R.layout field disappears and this class
     * stops compiling.
     */
    public static final int itemPhotoSelect = R.layout.editor_item_photo_select;
    public static final int itemSelectedPhoto = R.layout.editor_item_selected_photo;
    // Editor tools
    public static final int fragmentAddImage = R.layout.editor_fragment_add_image;
    public static final int doodleFragment = R.layout.editor_fragment_doodle;
    public static final int doodleColorItem = R.layout.editor_item_doodle_color;
    public static final int doodleToolItem = R.layout.editor_item_doodle_tool;
    public static final int fragmentTransform = R.layout.editor_fragment_transform;
    /**
     * popupPenParams is the one alias in this tools group that reads a layout outside the editor_
     * prefix.
     */
    public static final int popupPenParams = R.layout.popup_pen_params;
    // Editor effects (blur, frame, adjust)
    public static final int fragmentBlur = R.layout.editor_fragment_blur;
    /**
     * Alias names and file names put their words in different orders. adjustPanel reads
     * editor_adjust_panel, while fragmentAdjust reads editor_fragment_adjust, so search by the
     * R.layout field when tracing a layout.
     */
    public static final int adjustPanel = R.layout.editor_adjust_panel;
    public static final int adjustItem = R.layout.editor_item_adjust;
    public static final int fragmentAdjust = R.layout.editor_fragment_adjust;
    // Editor effects (blur, frame, adjust)
    public static final int fragmentFrame = R.layout.editor_fragment_frame;
    /**
     * itemFrame reads editor_item_frame. It is a different layout from freestyleFrameItem and
     * layoutFrameItem further down.
     */
    public static final int itemFrame = R.layout.editor_item_frame;
    // Fit tool (FitFragment, app/editor/panel)
    public static final int background_group_item = R.layout.fit_background_group_item;
    /**
     * Snake-case aliases such as background_group_item drop the fit_ prefix of the file they read,
     * fit_background_group_item.
     */
    public static final int background_group_panel = R.layout.fit_background_group_panel;
    public static final int background_tabs_panel = R.layout.fit_background_tabs_panel;
    /**
     * The three fitColor item aliases read fit_frame_ files (custom, color and none).
     * layoutColorItem below reads fit_color_item, a different layout.
     */
    public static final int fitColorCustomItem = R.layout.fit_frame_custom_item;
    public static final int fitColorItem = R.layout.fit_frame_color_item;
    public static final int fitColorNoneItem = R.layout.fit_frame_none_item;
    public static final int fitColorPanel = R.layout.fit_frame_color_panel;
    public static final int fitMaterialItem = R.layout.fit_material_item;
    public static final int fitMaterialPanel = R.layout.fit_material_panel;
    /**
     * fitPanel reads fit_frame_panel, not a file named fit_panel.
     */
    public static final int fitPanel = R.layout.fit_frame_panel;
    public static final int fragmentFit = R.layout.fit_fragment;
    public static final int layoutColorItem = R.layout.fit_color_item;
    public static final int layoutColorPanel = R.layout.fit_color_panel;
    public static final int layoutColorListPanel = R.layout.fit_color_list_panel;
    public static final int layoutImageItem = R.layout.fit_image_item;
    /**
     * layoutImagePanel reads fit_border_panel, although its item and list siblings read fit_image_
     * files.
     */
    public static final int layoutImagePanel = R.layout.fit_border_panel;
    public static final int layoutImageListPanel = R.layout.fit_image_list_panel;
    public static final int layoutRatioPanel = R.layout.fit_ratio_panel;
    public static final int layoutScalePanel = R.layout.fit_scale_panel;
    public static final int layoutTextureItem = R.layout.fit_texture_item;
    public static final int layoutTexturePanel = R.layout.fit_texture_panel;
    public static final int layoutTextureListPanel = R.layout.fit_texture_list_panel;
    public static final int layoutTextureSwatch = R.layout.fit_texture_swatch;

    // Sticker and text panels.
    public static final int layoutStickerPanel = R.layout.sticker_text_panel;
    public static final int stickerEditPanel = R.layout.sticker_edit_panel;
    public static final int stickerPanel = R.layout.sticker_panel;
    public static final int stickerGroupItem = R.layout.sticker_group_item;
    public static final int layoutDefaultStickerPage = R.layout.sticker_default_page;
    public static final int layoutItemTitle = R.layout.sticker_item_title;
    public static final int layoutItemDefaultSticker = R.layout.sticker_item_default;
    public static final int layoutCustomStickerPage = R.layout.sticker_custom_page;
    public static final int layoutItemAddSticker = R.layout.sticker_item_add;
    public static final int layoutItemSticker = R.layout.sticker_item;
    public static final int layoutDownloadableStickerPage = R.layout.sticker_downloadable_page;
    public static final int textStylePanel = R.layout.sticker_text_style_panel;
    public static final int fontItem = R.layout.sticker_font_item;
    public static final int textConfigItem = R.layout.sticker_text_config_item;
    /**
     * Names with generic words recur across groups. item_color reads sticker_item_color, but
     * colorItem reads picsew_color_item, so check the R.layout field before reusing an alias
     * elsewhere.
     */
    public static final int panel_sticker_color = R.layout.sticker_color_panel;
    public static final int item_color_none = R.layout.sticker_item_color_none;
    public static final int item_color = R.layout.sticker_item_color;
    /**
     * The last four aliases under the sticker heading read collage_ layouts: ratioPanel,
     * layoutModelPanel, layoutModelItem and layoutPadding.
     */
    public static final int ratioPanel = R.layout.collage_ratio_panel;
    public static final int layoutModelPanel = R.layout.collage_model_panel;
    public static final int layoutModelItem = R.layout.collage_model_item;
    public static final int layoutPadding = R.layout.collage_padding_panel;

    // long-picture stitch and template editors
    public static final int itemPicsew = R.layout.picsew_item;
    public static final int colorPanel = R.layout.picsew_color_panel;
    public static final int colorItem = R.layout.picsew_color_item;
    public static final int addPhotoItem = R.layout.picsew_add_photo_item;
    public static final int photoItem = R.layout.picsew_photo_item;
    public static final int item_effect = R.layout.picsew_item_effect;
    public static final int item_filter = R.layout.picsew_item_filter;
    // Multi-fit (SolnoRo) editor
    public static final int solnoRoPanel = R.layout.solnoro_panel;
    public static final int filterPage = R.layout.solnoro_filter_page;
    public static final int adjustPage = R.layout.solnoro_adjust_page;
    public static final int filterItem = R.layout.solnoro_filter_item;
    public static final int categoryItem = R.layout.solnoro_category_item;
    public static final int itemBackgroundBuiltin = R.layout.solnoro_item_background_builtin;
    public static final int itemBackgroundFolder = R.layout.solnoro_item_background_folder;
    /**
     * From freestyleRatioPanel onward, this group reads freestyle_ and collage_ layouts rather
     * than solnoro_ ones.
     */
    public static final int freestyleRatioPanel = R.layout.freestyle_ratio_panel;
    /**
     * layoutItems reads collage_adjust_panel, and layoutFrameRatio reads freestyle_frame_panel.
     * Their names do not reflect those files.
     */
    public static final int layoutItems = R.layout.collage_adjust_panel;
    public static final int layoutFrameRatio = R.layout.freestyle_frame_panel;
    public static final int freestyleFrameItem = R.layout.freestyle_frame_item;
    public static final int collagePanel = R.layout.collage_background_panel;
    public static final int effectPanel = R.layout.collage_effect_panel;
    public static final int effectItem = R.layout.collage_effect_item;
    public static final int backgroundMenu = R.layout.collage_background_menu;
    public static final int texturePanel = R.layout.collage_texture_panel;
    public static final int textureItem = R.layout.collage_texture_item;
    public static final int imageListPanel = R.layout.collage_image_list_panel;
    public static final int imageItem = R.layout.collage_image_item;
    /**
     * backgroundPanel reads collage_group_list. It is distinct from backgroundGroupPanel
     * (freestyle_group_panel) and background_group_panel (fit_background_group_panel), three
     * near-identical names for three files.
     */
    public static final int backgroundPanel = R.layout.collage_group_list;
    public static final int backgroundItem = R.layout.collage_group_item;
    public static final int collageColorPanel = R.layout.collage_color_panel;
    public static final int collagePhotoPanel = R.layout.collage_photo_panel;
    public static final int albumItem = R.layout.collage_album_item;
    public static final int collagePhotoItem = R.layout.collage_photo_item;

    // long-picture stitch and template editors
    public static final int layout_template_action_menu = R.layout.layout_template_action_menu;
    /**
     * The two layout_template_ aliases share their names exactly with their files. The collage_
     * and freestyle_ entries that follow sit under the same heading.
     */
    public static final int layout_template_transform_menu = R.layout.layout_template_transform_menu;
    /**
     * layoutFramePanel reads collage_frame_panel, unlike layoutFrameRatio, which reads
     * freestyle_frame_panel.
     */
    public static final int layoutFramePanel = R.layout.collage_frame_panel;
    public static final int layoutFrameItem = R.layout.collage_frame_item;
    public static final int freestylePhotoPicker = R.layout.freestyle_photo_picker;
    public static final int itemFreestyleAlbum = R.layout.freestyle_item_album;
    public static final int itemFreestylePhoto = R.layout.freestyle_item_photo;

    // long-picture stitch and template editors
    public static final int templateFilterPanel = R.layout.template_filter_panel;
    /**
     * templateFilterPanel is the only template_ file in this group; the rest read freestyle_
     * layouts, apart from one fit_ file.
     */
    public static final int backgroundGroupItem = R.layout.freestyle_group_item;
    public static final int backgroundGroupPanel = R.layout.freestyle_group_panel;
    public static final int freeStyleTabPanel = R.layout.freestyle_tab_panel;
    public static final int freestyleBackground = R.layout.freestyle_background;
    public static final int freestyleTexture = R.layout.freestyle_texture;
    public static final int itemFreestyleTexture = R.layout.freestyle_texture_item;
    public static final int freestylePalettePanel = R.layout.freestyle_palette_panel;
    /**
     * freestylePaletteItem reads fit_shadow_color_item, a fit_ layout, while its panel reads
     * freestyle_palette_panel.
     */
    public static final int freestylePaletteItem = R.layout.fit_shadow_color_item;
    public static final int freestylePatternPanel = R.layout.freestyle_pattern_panel;
    public static final int freestylePatternItem = R.layout.freestyle_pattern_item;
    public static final int freestyleGroupImagePanel = R.layout.freestyle_group_image_panel;

    // long-picture stitch and template editors
    public static final int layout_photo_picker_panel = R.layout.layout_photo_picker_panel;
    /**
     * These two aliases match their file names. They are distinct from itemAlbum
     * (editor_item_album), albumItem (collage_album_item) and itemFreestyleAlbum
     * (freestyle_item_album).
     */
    public static final int item_template_album = R.layout.item_template_album;
    public static final int item_template_photo = R.layout.item_template_photo;
}
