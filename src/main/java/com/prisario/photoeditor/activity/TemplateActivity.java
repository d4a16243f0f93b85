/*
 * Lays out a template of photo cells under a sticker layer and routes every tap to one of several
 * bottom panels. Templates come from TemplateBean.load. onCreate picks the first one with enough
 * cells for the opening photos and sizes the view to its ratio once the area has been measured.
 * Cell taps arrive through onCellClick and open the picker, action, transform or filter panel, and
 * the panels call back into showPanel, the picker methods and the onPanel methods. Photos from
 * other screens return through onActivityResult, and save flattens the template and stickers into
 * one bitmap for the inherited saveInBackground.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.TemplateBean;
import com.prisario.photoeditor.entity.TemplatePhoto;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.media.MediaObserverManager;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.TemplateParams;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.view.sticker.Sticker;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.R;
import photoeditor.adapter.TemplatePagerAdapter;
import app.editor.sticker.panel.TemplateGroupPanel;
import photoeditor.template.PhotoPickerPanel;
import photoeditor.template.TemplateActionPanel;
import photoeditor.template.TemplatePanel;
import photoeditor.template.TemplateTransformPanel;

/**
 * The template editor: a template (from the template list at the bottom: one page per type, from
 * the server's template data or the bundled templates) with its cells, filled with the photos it
 * was opened with (TemplateParams under {@link EditorLauncher#EXTRA_PARAMS}, optional) and the
 * ones the user adds. A tap on a cell selects it: an empty cell asks for a photo, a filled one
 * opens the action menu (add, replace, flip, crop, mosaic, transform: turn, move, mirror). Save
 * draws the template at its own size and adds it to the gallery.
 */
public class TemplateActivity extends BaseActivity implements View.OnClickListener,
        TemplateViewGroup.OnCellClickListener {

    /**
     * Codes of the screens opened for a result; onActivityResult tells the answers apart by them.
     */
    private static final int REQUEST_STICKERS = 22;
    private static final int REQUEST_CROP = 35;
    private static final int REQUEST_MOSAIC = 36;
    private static final int REQUEST_ADD_PHOTO = 41;
    private static final int REQUEST_REPLACE_PHOTO = 42;

    /**
     * Never null after onCreate, because a missing extra is replaced by a fresh TemplateParams.
     */
    private TemplateParams params;
    private TemplateBean templates;
    private TemplateViewGroup templateView;
    private ViewGroup templateArea;
    private ViewPager templatePager;
    private TemplateActionPanel actionPanel;
    private TemplateTransformPanel transformPanel;
    private TemplatePanel filterPanel;
    private PhotoPickerPanel pickerPanel;
    private StickerView stickerView;
    /** The sticker groups, and the style panel of the selected text; both in the panel container. */
    private TemplateGroupPanel stickerPanel;
    private app.editor.sticker.panel.TemplatePanel textPanel;
    /**
     * Each flag is set on the first show of its panel, so only that first call passes true as the
     * panel's second argument.
     */
    private boolean stickerPanelAdded;
    private boolean textPanelAdded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        if (params == null) {
            params = new TemplateParams();
        }
        templates = TemplateBean.load(this);
        // Without a template there is nothing to lay out, so the screen closes before any view or
        // panel is made. That is why onBackPressed and onDestroy check their panels for null.
        if (templates.getTemplates().isEmpty()) {
            Toast.makeText(this, R.string.template_none, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_template);
        // loadingView and savedBar are inherited fields.
        loadingView = findViewById(R.id.template_loading);
        savedBar = findViewById(R.id.template_saved_bar);
        templateArea = findViewById(R.id.template_area);
        // Every button goes to onClick, which tells them apart by id.
        int[] buttons = {R.id.template_close, R.id.template_save, R.id.template_share, R.id.template_home,
                R.id.template_menu_filter, R.id.template_menu_sticker, R.id.template_menu_text};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        templateView = findViewById(R.id.template_view);
        templateView.setOnCellClickListener(this);
        templatePager = findViewById(R.id.template_pager);
        templatePager.setAdapter(new TemplatePagerAdapter(this, templates));
        actionPanel = new TemplateActionPanel(this, templateView);
        transformPanel = new TemplateTransformPanel(this, templateView);
        filterPanel = new TemplatePanel(this, templateView);
        pickerPanel = new PhotoPickerPanel(this, templateView);
        // The picker panel is registered with the shared media observer, and onDestroy unregisters
        // it so the singleton does not keep holding this screen's panel.
        MediaObserverManager.getInstance().addListener(pickerPanel);
        CommonUtils.setImageAndText((LinearLayout) findViewById(R.id.template_menu_filter), R.drawable.filter_category_original, R.string.template_filter);
        CommonUtils.setImageAndText((LinearLayout) findViewById(R.id.template_menu_sticker), R.drawable.sticker_local_group, R.string.template_sticker);
        CommonUtils.setImageAndText((LinearLayout) findViewById(R.id.template_menu_text), R.drawable.sticker_ic_font, R.string.template_text);
        stickerView = findViewById(R.id.template_sticker_view);
        stickerView.setOnStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                // a selected text shows its style panel
                if (sticker instanceof StickerItem) {
                    showTextPanel();
                }
            }

            // A double tap needs no action here.
            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
            }
        });
        // the stickers take touches only while a sticker panel is open; otherwise the cells below
        // get them (the layer lies exactly over the template)
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the sticker layer handle the touch itself while one of its
                // panels is open.
                if (isStickerPanelShown()) {
                    return false;
                }
                // Otherwise the event goes to the template view and is consumed, so the stickers
                // don't react while their panels are closed.
                templateView.dispatchTouchEvent(event);
                return true;
            }
        });

        // The opening photos are read first, since their count picks the starting template.
        List<Photo> photos = readablePhotos(params, Integer.MAX_VALUE);
        // the first template with a cell for every photo, else the one with the most cells
        TemplateBean.Template first = null;
        for (TemplateBean.Template template : templates.getTemplates()) {
            // A template replaces the choice only while the chosen one has fewer cells than there
            // are photos and the new one has more. For 3 photos and templates of 2, 4 and 5 cells,
            // 2 is taken first, then 4 (2 < 3 and 4 > 2), and 5 is skipped because 4 is not below
            // 3. With no photos the first template stays.
            if (first == null || (first.getCells().size() < photos.size() && template.getCells().size() > first.getCells().size())) {
                first = template;
            }
        }
        templateView.setTemplate(first);
        for (Photo photo : photos) {
            templateView.addPhoto(new TemplatePhoto(this, photo));
        }
        // The area has no size until layout, so fitting waits for a post to the area. fitTemplate
        // still returns early if a side is zero.
        templateArea.post(new Runnable() {
            @Override
            public void run() {
                fitTemplate();
            }
        });
    }

    /** Sizes the template view to the largest of the template's ratio that fits its area. */
    private void fitTemplate() {
        TemplateBean.Template template = templateView.getTemplate();
        int width = templateArea.getWidth();
        int height = templateArea.getHeight();
        if (width == 0 || height == 0) {
            return;
        }
        // The view keeps the template's width-to-height ratio and fills the area along whichever
        // side limits it.
        float ratio = (float) template.getWidth() / template.getHeight();
        // An area wider than the ratio is limited by its height. With a 3:4 template (0.75) in
        // 1080 × 1200 px, 0.9 > 0.75 gives a width of 1200 × 0.75 = 900. In 1080 × 1500 px, 0.72
        // is not larger, so the height becomes 1080 / 0.75 = 1440.
        if ((float) width / height > ratio) {
            width = Math.round(height * ratio);
        } else {
            height = Math.round(width / ratio);
        }
        ViewGroup.LayoutParams layoutParams = templateView.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        templateView.setLayoutParams(layoutParams);
        // the sticker layer lies exactly over the template
        ViewGroup.LayoutParams stickerParams = stickerView.getLayoutParams();
        stickerParams.width = width;
        stickerParams.height = height;
        stickerView.setLayoutParams(stickerParams);
    }

    /** A template of the list was tapped: the photos move into its cells. */
    public void onTemplateSelected(TemplateBean.Template template) {
        // Open action and transform panels are closed, since they act on a cell of the template
        // being replaced.
        actionPanel.hideIfVisible();
        transformPanel.hideIfVisible();
        templateView.setTemplate(template);
        // The new template may have a different ratio, so the view is sized again.
        fitTemplate();
    }

    /** The photos of the template, in cell order. */
    public ArrayList<Photo> getTemplatePhotos() {
        // A new list is built on every call, so callers may keep or change it without affecting
        // the view's photos.
        ArrayList<Photo> photos = new ArrayList<>();
        for (TemplatePhoto photo : templateView.getPhotos()) {
            photos.add(photo.getPhoto());
        }
        return photos;
    }

    @Override
    public void onCellClick(View cell, TemplatePhoto photo) {
        // An empty cell is selected and the add picker opens, which then fills that cell.
        if (photo == null) {
            templateView.selectView(cell);
            actionPanel.hideIfVisible();
            showAddPhotoPicker();
        } else if (templateView.getSelectedView() == cell) {
            templateView.clearSelection();
            actionPanel.hideIfVisible();
        } else {
            templateView.selectView(cell);
            // Tapping another filled cell keeps whichever panel is open and shows it again for the
            // new selection; with none open, the action menu appears.
            if (!filterPanel.isHidden()) {
                // the filter panel shows the newly selected photo's filter and adjustments
                filterPanel.show();
            } else if (!transformPanel.isHidden()) {
                transformPanel.show();
            } else {
                actionPanel.show();
            }
        }
    }

    /**
     * Opens the picker panel: a tapped picture goes into the selected empty cell, or the first
     * empty one; the badges count the pictures already in the template.
     */
    public void showAddPhotoPicker() {
        // Mode 0 adds and mode 1 replaces. The current photos are passed so the panel can count
        // them on its badges.
        pickerPanel.showForMode(0, getTemplatePhotos());
    }

    /** Opens the picker panel: a tapped picture replaces the photo of the selected cell. */
    public void showReplacePhotoPicker() {
        pickerPanel.showForMode(1, getTemplatePhotos());
    }

    /**
     * The first cell of the picker panel: the full picture picker, for a picture from any album,
     * added or replacing as the panel does.
     */
    public void onPhotoHeaderClick() {
        // With no photo selected, the full picker adds a photo; with one selected, it replaces
        // that photo. The answer arrives in onActivityResult under the same request code.
        TemplatePhoto selected = templateView.getSelectedPhoto();
        pickPhoto(selected == null ? REQUEST_ADD_PHOTO : REQUEST_REPLACE_PHOTO);
    }

    private void pickPhoto(int requestCode) {
        // A single photo is asked for, and onActivityResult reads it back under
        // "key_selected_photo".
        PhotoSelectParams selectParams = new PhotoSelectParams();
        selectParams.setSelectMode(PhotoSelectParams.MODE_SINGLE);
        selectParams.setRequestType(6);
        selectParams.setSelectListener(new PhotoSelectListener());
        PhotoSelectActivity.openForResult(this, requestCode, selectParams);
    }

    /** Shows a menu of the selected photo: 0 the action menu, 1 the transform panel. */
    public void showPanel(int panel) {
        // Any value other than 1 shows the action menu.
        if (panel == 1) {
            transformPanel.show();
        } else {
            actionPanel.show();
        }
    }

    private boolean isStickerPanelShown() {
        // A panel counts as shown only once it has been made and is not hidden. Until first use
        // both fields are null.
        return (stickerPanel != null && !stickerPanel.isHidden()) || (textPanel != null && !textPanel.isHidden());
    }

    /** Puts the shared panel container back at rest, so a panel hidden before can slide in. */
    private void resetPanelContainer() {
        FrameLayout container = findViewById(R.id.panelContainer);
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        // Only a negative margin is reset, and the layout params are set only then, so an ordinary
        // show triggers no new layout.
        if (layoutParams.bottomMargin < 0) {
            layoutParams.bottomMargin = 0;
            container.setLayoutParams(layoutParams);
        }
    }

    /** The sticker groups slide in; a tapped sticker goes onto the template. */
    private void showStickerPanel() {
        resetPanelContainer();
        // The panel is made on the first open and kept; its second argument is true only on that
        // first show.
        if (stickerPanel == null) {
            stickerPanel = new TemplateGroupPanel(this, stickerView);
        }
        stickerPanel.showPanel(false, !stickerPanelAdded);
        stickerPanelAdded = true;
    }

    /** The style panel (colour, font, background, opacity) of the selected text slides in. */
    private void showTextPanel() {
        resetPanelContainer();
        if (textPanel == null) {
            textPanel = new app.editor.sticker.panel.TemplatePanel(this, stickerView);
        }
        textPanel.showPanel(false, !textPanelAdded);
        textPanelAdded = true;
        // The style controls are refreshed on every show, since a different text may be selected
        // than last time.
        textPanel.refreshAllPanels();
    }

    /** A panel slid in over the template list: the list and the saved bar give way. */
    public void onPanelShown() {
        // INVISIBLE keeps the list's space in the layout, while the saved bar is removed from it.
        templatePager.setVisibility(View.INVISIBLE);
        savedBar.setVisibility(View.GONE);
    }

    /** A panel slid out: the template list shows again. */
    public void onPanelHidden() {
        // The saved bar is not brought back here.
        templatePager.setVisibility(View.VISIBLE);
    }

    /** The sticker panel's close button. */
    public void onPanelClose() {
        // Closing goes through onBackPressed, so hiding the panel and clearing the sticker
        // selection happen in one place.
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.template_close) {
            onBackPressed();
        } else if (id == R.id.template_save) {
            save();
        } else if (id == R.id.template_share) {
            // Shares savedPath, an inherited field.
            params.getShareDelegate().share(this, savedPath);
        } else if (id == R.id.template_home) {
            params.getHomeDelegate().goHome(this);
        } else if (id == R.id.template_menu_sticker) {
            showStickerPanel();
        } else if (id == R.id.template_menu_text) {
            // A new text sticker with the default text is added to the layer.
            stickerView.addSticker(new StickerItem(this, getString(R.string.sticker_default_text)));
        } else if (id == R.id.template_menu_filter) {
            // with a photo selected it is filtered alone, otherwise all photos are
            actionPanel.hideIfVisible();
            filterPanel.show();
        }
    }

    @Override
    public void onBackPressed() {
        // Back closes the topmost layer first: the sticker panels, then the picker, filter,
        // transform and action panels, and the screen only when all are closed.
        if (isStickerPanelShown()) {
            // both panels share the container: hiding one hides both
            (stickerPanel != null ? stickerPanel : textPanel).hide(true);
            // The current sticker is cleared as the panel closes.
            stickerView.setCurrentSticker(null);
            return;
        }
        if (pickerPanel != null && pickerPanel.hideIfVisible()) {
            return;
        }
        if (filterPanel != null && filterPanel.hideIfVisible()) {
            return;
        }
        if (transformPanel != null && transformPanel.hideIfVisible()) {
            return;
        }
        if (actionPanel != null && actionPanel.hideIfVisible()) {
            // Closing the action menu also drops the selection, so the next tap on that cell
            // selects it again instead of clearing it.
            templateView.clearSelection();
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The picker panel is null when onCreate closed the screen before registering it.
        if (pickerPanel != null) {
            MediaObserverManager.getInstance().removeListener(pickerPanel);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_STICKERS) {
            // the sticker store: its groups are listed again, the one chosen shows
            if (stickerPanel != null) {
                // Only a sticker panel that has already been made is refreshed; otherwise the
                // store's answer is not used here.
                stickerPanel.reloadGroups();
                String group = data.getStringExtra(MoreActivity.KEY_USE_GROUP);
                if (group != null) {
                    stickerPanel.scrollToGroup(group);
                }
            }
        } else if (requestCode == REQUEST_ADD_PHOTO || requestCode == REQUEST_REPLACE_PHOTO) {
            Photo photo = data.getParcelableExtra("key_selected_photo");
            // A missing photo, or one whose path fails the validator, leaves the template
            // unchanged.
            if (photo == null || !PathValidator.isValid(this, photo.getPath())) {
                return;
            }
            // The request code that came back decides between adding and replacing.
            if (requestCode == REQUEST_ADD_PHOTO) {
                templateView.addPhoto(new TemplatePhoto(this, photo));
            } else {
                templateView.replacePhoto(new TemplatePhoto(this, photo));
            }
        } else if (requestCode == REQUEST_CROP || requestCode == REQUEST_MOSAIC) {
            // Crop and mosaic each return the edited file's path under their own key.
            String path = data.getStringExtra(requestCode == REQUEST_CROP ? CropActivity.KEY_PATH : MosaicActivity.KEY_PATH);
            TemplatePhoto photo = templateView.getSelectedPhoto();
            // The edited file becomes the selected photo's path and the cell reloads it. If no
            // cell is selected any more, the result is dropped.
            if (path != null && photo != null) {
                photo.setRealPath(path);
                templateView.reloadPhoto(photo);
            }
        }
    }

    /**
     * Draws the template at its own size and saves it into the folder the opener named, in the
     * format the settings pick for the photos.
     */
    private void save() {
        TemplateBean.Template template = templateView.getTemplate();
        // The picture is drawn at the template's own pixel size, not at the view's size on screen.
        Bitmap picture = templateView.createBitmap(template.getWidth(), template.getHeight());
        if (stickerView.getStickerCount() > 0) {
            // The sticker selection is cleared before the layer is drawn onto the picture.
            stickerView.setCurrentSticker(null);
            picture = stickerView.createBitmap(picture);
        }
        final Bitmap bitmap = picture;
        // The file type follows the template's photos, as MediaQuery picks it.
        final String extension = MediaQuery.getSupportedExtensionOf(getTemplatePhotos());
        saveInBackground(bitmap, params, extension, R.string.template_save_failed);
    }
}
