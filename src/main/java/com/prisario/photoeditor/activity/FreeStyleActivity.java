/*
 * Free-collage editor that reads FreestyleParams, loads up to MAX_PHOTOS photos into a
 * FreeStyleView and sizes the canvas to 3:4 once the preview area is laid out. Menu taps create
 * bottom panels lazily and record the active one in slidingPanel. A StickerView lies over the
 * canvas and either keeps its touches, while stickerEditing is true, or forwards them to the
 * pictures. The flags stickerPanelShown, textPanelShown and stickerEditing are kept in step by the
 * panel callbacks, and onBackPressed uses them to close one layer per press. Results from other
 * screens replace textures, backgrounds or the selected photo, and save() renders canvas, stickers
 * and doodle at the export width.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.appcompat.app.AlertDialog;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.ImageManager;
import com.prisario.photoeditor.manager.media.MediaObserverManager;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.DrawView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.PhotoSticker;
import com.prisario.photoeditor.view.sticker.Sticker;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.ArrayList;
import java.util.List;

import app.editor.sticker.panel.FreeStyleStickerPanel;
import app.freestyle.panel.DoodlePanel;
import app.freestyle.panel.FrameRatioPanel;
import app.freestyle.panel.FreeStyleColorPanel;
import app.freestyle.panel.FreeStyleOptionPanel;
import app.freestyle.panel.FreeStylePanel;
import app.freestyle.panel.FreeStyleTabPanel;
import app.freestyle.panel.PanelContainer;
import app.freestyle.panel.PhotoPickerPanel;
import app.freestyle.panel.RatioPanel;
import app.freestyle.panel.SlidingPanel;
import app.photo.editor.R;

/**
 * The free collage editor: lays the photos it was opened with (FreestyleParams under
 * {@link EditorLauncher#EXTRA_PARAMS}) out on a canvas as the layouts for their number place them,
 * lets the user move, scale and turn each one, and change the canvas (ratio, frame, background,
 * picture outline, doodle). Save draws the canvas at the export width the settings name and adds
 * it to the gallery.
 */
public class FreeStyleActivity extends BaseActivity implements View.OnClickListener, FreeStyleView.StickerListener,
        FreeStylePanel.PanelListener {

    /** At most this many photos go onto one canvas. */
    public static final int MAX_PHOTOS = 9;

    /**
     * Read once in onCreate and used again for the share and home delegates and for saving.
     */
    private FreestyleParams params;
    private FreeStyleView freeStyleView;
    private DrawView drawView;
    private FrameLayout previewArea;
    private View photoArea;
    private RatioPanel ratioPanel;
    private FreeStyleColorPanel colorPanel;
    private FrameRatioPanel framePanel;
    private DoodlePanel doodlePanel;
    private FreeStyleOptionPanel adjustPanel;
    /** The selected picture's panel (filter, adjust, crop, mosaic, reset, flips, replace). */
    private FreeStylePanel photoPanel;
    /**
     * Registered with MediaObserverManager in onCreate and removed in onDestroy; it stays null
     * when onCreate ended early, hence the null check there.
     */
    private PhotoPickerPanel photoPicker;
    /** The background tabs (texture, colours, groups) and the sub-panels they open. */
    private FreeStyleTabPanel tabPanel;
    private PanelContainer subPanels;
    private AlertDialog colorPicker;
    /** Pictures the user picked as textures, newest first. */
    private final List<String> texturePaths = new ArrayList<>();
    /** The sticker layer over the pictures, and the panel its stickers are picked in. */
    private StickerView stickerView;
    private FreeStyleStickerPanel stickerPanel;
    /** The selected text sticker's style panel (colour, text style, background, opacity). */
    private app.editor.sticker.panel.FreeStylePanel textPanel;
    /**
     * These three flags are all cleared together when the photo picker shows or the sticker panel
     * slides out.
     */
    private boolean stickerPanelShown;
    private boolean textPanelShown;
    /** While the sticker panel shows, touches move the stickers; otherwise they go to the pictures. */
    private boolean stickerEditing;
    /** The bottom container the photo picker and the sticker panel share, and the picker's view in it. */
    private ViewGroup panelContainer;
    private View pickerView;
    /** The bottom panel showing in the sliding container, if any. */
    private SlidingPanel slidingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        // readablePhotos is given MAX_PHOTOS as its limit; an empty result ends the screen before
        // any layout or field is set.
        List<Photo> photos = readablePhotos(params, MAX_PHOTOS);
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.freestyle_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_freestyle);
        previewArea = findViewById(R.id.previewArea);
        photoArea = findViewById(R.id.photoArea);
        freeStyleView = findViewById(R.id.freeStyleView);
        drawView = findViewById(R.id.drawView);
        loadingView = findViewById(R.id.freestyle_loading);
        savedBar = findViewById(R.id.freestyle_saved_bar);
        // Every id must exist in activity_freestyle, or findViewById returns null and
        // setOnClickListener throws.
        int[] buttons = {R.id.freestyle_close, R.id.freestyle_save, R.id.freestyle_share, R.id.freestyle_home,
                R.id.freestyle_menu_ratio, R.id.freestyle_menu_color, R.id.freestyle_menu_frame,
                R.id.freestyle_menu_doodle, R.id.freestyle_menu_adjust, R.id.freestyle_menu_photos,
                R.id.freestyle_menu_background, R.id.freestyle_menu_sticker,
                R.id.freestyle_menu_text};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        freeStyleView.setStickerListener(this);
        // The panel for the selected picture is built eagerly; the other panels wait for their
        // first menu tap.
        photoPanel = new FreeStylePanel(this, freeStyleView, this);
        subPanels = new PanelContainer(this);
        stickerView = findViewById(R.id.stickerView);
        stickerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false lets the StickerView's own touch handling move stickers.
                if (stickerEditing) {
                    return false;
                }
                // the layer lies over the canvas at the same place: its touches go to the pictures
                return freeStyleView.dispatchTouchEvent(event);
            }
        });
        stickerView.setOnStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                // Only text stickers (StickerItem) open the style panel; selecting any other
                // sticker closes it through hideTextPanel.
                if (sticker instanceof StickerItem) {
                    showTextPanel();
                } else {
                    hideTextPanel();
                }
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                if (sticker instanceof StickerItem) {
                    editText((StickerItem) sticker);
                }
            }
        });
        // the photo picker's view goes into the bottom container first, so it can be told from the
        // sticker panel's
        panelContainer = findViewById(R.id.panelContainer);
        photoPicker = new PhotoPickerPanel(this, freeStyleView);
        MediaObserverManager.getInstance().addListener(photoPicker);
        // Read right after the picker is built and before any sticker panel exists, since that
        // panel is only created on the first sticker menu tap.
        pickerView = panelContainer.getChildAt(panelContainer.getChildCount() - 1);

        for (Photo photo : photos) {
            // Each photo is loaded into the canvas by ImageLoader, one call per photo.
            ImageLoader.loadFreeStylePhoto(this, freeStyleView, photo);
        }
        // the preview area's size is known once it is laid out: the canvas starts at 3:4 in it
        previewArea.post(new Runnable() {
            @Override
            public void run() {
                fitRatio(3f / 4f);
            }
        });
    }

    /** Sizes the canvas to the largest of the ratio (width / height) that fits the preview area. */
    private void fitRatio(float ratio) {
        int width = previewArea.getWidth();
        int height = previewArea.getHeight();
        // Skipped when the area has no size yet, such as before its first layout.
        if (width == 0 || height == 0) {
            return;
        }
        // Example with ratio 0.75: a 1080×1400 area (0.771) is limited by height, so width = 1400
        // × 0.75 + 0.5 → 1050; a 1080×1600 area (0.675) is limited by width, so height = 1080 /
        // 0.75 + 0.5 → 1440. The + 0.5 rounds to the nearest pixel.
        if ((float) width / height > ratio) {
            width = (int) (height * ratio + 0.5f);
        } else {
            height = (int) (width / ratio + 0.5f);
        }
        setCanvasSize(width, height);
    }

    /** Gives the canvas this size on screen (the ratio of the saved picture). */
    public void setCanvasSize(int width, int height) {
        ViewGroup.LayoutParams layoutParams = photoArea.getLayoutParams();
        layoutParams.width = width;
        layoutParams.height = height;
        // Setting the params back triggers a new layout with the new size.
        photoArea.setLayoutParams(layoutParams);
    }

    /** The photos on the canvas, bottom first. */
    public ArrayList<Photo> getSelectedPhotos() {
        ArrayList<Photo> photos = new ArrayList<>();
        for (PhotoSticker sticker : freeStyleView.getPhotoStickers()) {
            photos.add(sticker.getPhoto());
        }
        return photos;
    }

    /** A photo's picture was replaced (after crop or from the picker). */
    public void onStickerReplaced() {
        freeStyleView.invalidate();
    }

    @Override
    public void onStickerSelected(PhotoSticker sticker) {
    }

    @Override
    public void onStickerTouchUp(PhotoSticker sticker) {
        // The picture's panel opens on touch-up only when no bottom panel is up and the photo
        // picker is not shown, so it does not cover them.
        if (slidingPanel == null && (photoPicker == null || !photoPicker.isShown())) {
            photoPanel.showPanel();
        }
    }

    @Override
    public void onPanelOpening() {
    }

    @Override
    public void onPanelClosing() {
        // Closing the picture's panel also deselects the picture.
        freeStyleView.setCurrentSticker(null);
    }

    /**
     * Opens the photo picker: mode 0 adds photos to the canvas, any other mode replaces the
     * selected picture's photo.
     */
    public void switchMode(int mode) {
        // The photos already on the canvas go with the request.
        photoPicker.switchMode(mode, getSelectedPhotos());
    }

    /** Pictures the user picked as textures, newest first. */
    public List<String> getTexturePaths() {
        return texturePaths;
    }

    /**
     * Lets the user mix a background colour from red, green and blue, starting at the current
     * colour; the colour chosen becomes the background.
     */
    public void showColorPicker() {
        // Any open picker is closed first, so there is at most one dialog.
        hideColorPicker();
        Object current = freeStyleView.getValue();
        // A background that is not an Integer colour, such as a texture path, starts the picker at
        // white.
        int color = current instanceof Integer ? (Integer) current : Color.WHITE;
        colorPicker = showRgbPicker(color, null, picked -> tabPanel.applyStyleIndex(picked));
    }

    public void hideColorPicker() {
        if (colorPicker != null && colorPicker.isShowing()) {
            colorPicker.dismiss();
        }
        // The reference is always cleared, even when the dialog was already gone.
        colorPicker = null;
    }

    /** Closes what lies over the background tabs: a sub-panel (putting back what it previewed) and the colour picker. */
    public void hideOverlays() {
        subPanels.hideView();
        hideColorPicker();
    }

    public void onPhotoPickerShow() {
        stickerEditing = false;
        stickerPanelShown = false;
        textPanelShown = false;
        // Both the picker and the sticker panel live in panelContainer, so the picker is raised
        // over the sticker panel's view.
        pickerView.bringToFront();
    }

    public void onPhotoPickerHide() {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results without data are ignored for every request code.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == 33 && data.getData() != null && tabPanel != null) {
            // a picture picked as texture
            String path = ImageManager.getPathFromUri(this, data.getData());
            if (path != null) {
                // Removing before inserting keeps each path once, newest first: [a, b] after
                // picking b becomes [b, a].
                texturePaths.remove(path);
                texturePaths.add(0, path);
                tabPanel.applyText(path);
            }
            // Each handled request returns, so later branches never see its result.
            return;
        }
        if (requestCode == 23 && tabPanel != null) {
            // a background group downloaded in the store
            tabPanel.reloadBackgrounds();
            tabPanel.searchBackground(data.getStringExtra(MoreActivity.KEY_USE_GROUP));
            return;
        }
        // Requests 35 and 36 act only while a picture is selected; otherwise the result is
        // dropped.
        PhotoSticker current = freeStyleView.getCurrentSticker();
        if ((requestCode == 35 || requestCode == 36) && current != null) {
            // the cropped or mosaicked picture takes the selected one's place and keeps its edits
            String path = data.getStringExtra(requestCode == 35 ? "CROP_PATH" : "MOSAIC_PATH");
            if (path != null) {
                ImageLoader.loadFreeStyleLayer(this, current.getPhoto(), path, freeStyleView, true);
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (photoPicker != null) {
            MediaObserverManager.getInstance().removeListener(photoPicker);
        }
        super.onDestroy();
    }

    // ---------------------------------------------------------------- sticker panels

    /** The sticker panel slid in. */
    public void onPanelShown() {
        stickerEditing = true;
    }

    /** The sticker panel slid out: the pictures take the touches again. */
    public void onPanelHidden() {
        stickerEditing = false;
        stickerPanelShown = false;
        textPanelShown = false;
        // Deselects any sticker, so the next touch is not applied to it.
        stickerView.setCurrentSticker(null);
    }

    /** The text panel's close button. */
    public void onPanelClose() {
        // Closing goes through the same layered back handling as the back key.
        onBackPressed();
    }

    private void showTextPanel() {
        // The text panel is created on the first text sticker selection; first is true only on
        // that call.
        boolean first = textPanel == null;
        if (first) {
            textPanel = new app.editor.sticker.panel.FreeStylePanel(this, stickerView);
        }
        panelContainer.setVisibility(View.VISIBLE);
        textPanel.showPanel(false, first);
        // Refreshed on every show, so the panel reflects the newly selected sticker.
        textPanel.refreshAllPanels();
        textPanelShown = true;
        stickerEditing = true;
    }

    /** The text panel gives way: to the sticker panel when that was up, else the container slides out. */
    private void hideTextPanel() {
        // Does nothing when the text panel is not up, which is the case when a non-text sticker is
        // selected first.
        if (!textPanelShown) {
            return;
        }
        textPanelShown = false;
        if (stickerPanelShown) {
            stickerPanel.showPanel(false, false);
        } else {
            textPanel.hidePanel(true);
        }
    }

    /** Edits the text of a text sticker. */
    private void editText(final StickerItem sticker) {
        final android.widget.EditText input = new android.widget.EditText(this);
        input.setText(sticker.getText());
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> {
                    String text = input.getText().toString();
                    // Blank or whitespace-only input keeps the sticker's old text.
                    if (!text.trim().isEmpty()) {
                        sticker.setText(text);
                        stickerView.invalidate();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.freestyle_close) {
            onBackPressed();
        } else if (id == R.id.freestyle_save) {
            save();
        } else if (id == R.id.freestyle_share) {
            // The path saved last is handed to the opener's share delegate.
            params.getShareDelegate().share(this, savedPath);
        } else if (id == R.id.freestyle_home) {
            params.getHomeDelegate().goHome(this);
        } else if (id == R.id.freestyle_menu_ratio) {
            // Each canvas tool is created on its first tap, and first tells it so; it is then
            // recorded in slidingPanel, which onBackPressed and onStickerTouchUp check.
            boolean first = ratioPanel == null;
            if (first) {
                ratioPanel = new RatioPanel(this);
            }
            ratioPanel.show(first);
            slidingPanel = ratioPanel;
        } else if (id == R.id.freestyle_menu_color) {
            boolean first = colorPanel == null;
            if (first) {
                colorPanel = new FreeStyleColorPanel(this, freeStyleView);
            }
            colorPanel.attachToRoot(first);
            slidingPanel = colorPanel;
        } else if (id == R.id.freestyle_menu_frame) {
            boolean first = framePanel == null;
            if (first) {
                framePanel = new FrameRatioPanel(this, freeStyleView);
            }
            framePanel.show(first);
            slidingPanel = framePanel;
        } else if (id == R.id.freestyle_menu_doodle) {
            boolean first = doodlePanel == null;
            if (first) {
                doodlePanel = new DoodlePanel(this);
            }
            doodlePanel.show(first);
            slidingPanel = doodlePanel;
        } else if (id == R.id.freestyle_menu_background) {
            boolean first = tabPanel == null;
            if (first) {
                tabPanel = new FreeStyleTabPanel(this, freeStyleView, subPanels);
            }
            // The background tabs are not recorded in slidingPanel; onBackPressed closes them in a
            // separate step.
            tabPanel.showPanel(first);
        } else if (id == R.id.freestyle_menu_sticker) {
            boolean first = stickerPanel == null;
            if (first) {
                stickerPanel = new FreeStyleStickerPanel(this, stickerView);
            }
            // The picture's panel and selection are cleared so the sticker panel takes the bottom
            // area and touches go to the stickers.
            photoPanel.hidePanelsNow();
            freeStyleView.setCurrentSticker(null);
            panelContainer.setVisibility(View.VISIBLE);
            stickerPanel.showPanel(false, first);
            stickerPanelShown = true;
            stickerEditing = true;
        } else if (id == R.id.freestyle_menu_text) {
            // a new text sticker in the middle of the canvas, selected for styling
            photoPanel.hidePanelsNow();
            freeStyleView.setCurrentSticker(null);
            // The new sticker gets the sticker_default_text string as its text.
            stickerView.addSticker(new StickerItem(this, getString(R.string.sticker_default_text)));
        } else if (id == R.id.freestyle_menu_photos) {
            // Mode 0 is the add-photos mode of the picker.
            switchMode(0);
        } else if (id == R.id.freestyle_menu_adjust) {
            boolean first = adjustPanel == null;
            if (first) {
                adjustPanel = new FreeStyleOptionPanel(this, freeStyleView);
            }
            adjustPanel.attachToRoot(first);
            slidingPanel = adjustPanel;
        }
    }

    /** A bottom panel slid in over the menu. */
    public void onBottomPanelShow() {
        // a canvas tool replaces the selected picture's panel and the sticker panels
        photoPanel.hidePanelsNow();
        if (textPanelShown) {
            // false is passed here, while the back-key path passes true to the same hidePanel
            // calls.
            textPanel.hidePanel(false);
        }
        if (stickerPanelShown) {
            stickerPanel.hidePanel(false);
        }
        freeStyleView.setCurrentSticker(null);
    }

    /** The bottom panel slid out. */
    public void onBottomPanelHide() {
        // Clearing this lets onStickerTouchUp open the picture's panel again and stops
        // onBackPressed from asking the old panel.
        slidingPanel = null;
    }

    @Override
    public void onBackPressed() {
        // Each press closes only the top layer, in this order: sub-panel, text selection, text
        // panel, sticker panel, picture panel, canvas tool, background tabs, photo picker, picture
        // selection; the screen closes only when none applies.
        if (subPanels != null && subPanels.hideView()) {
            return;
        }
        // With both sticker panels up, back only deselects the text sticker.
        if (textPanelShown && stickerPanelShown) {
            stickerView.setCurrentSticker(null);
            return;
        }
        if (textPanelShown) {
            textPanel.hidePanel(true);
            return;
        }
        if (stickerPanelShown) {
            stickerPanel.hidePanel(true);
            return;
        }
        if (photoPanel != null && photoPanel.hidePanels(true)) {
            return;
        }
        if (slidingPanel != null && slidingPanel.hideIfShown()) {
            return;
        }
        if (tabPanel != null && tabPanel.isShown()) {
            hideColorPicker();
            // The colour picker is closed together with the background tabs.
            tabPanel.hide();
            return;
        }
        if (photoPicker != null && photoPicker.tryHide()) {
            return;
        }
        if (freeStyleView != null && freeStyleView.getCurrentSticker() != null) {
            freeStyleView.setCurrentSticker(null);
            return;
        }
        super.onBackPressed();
    }

    /**
     * Draws the canvas, with the doodle over it, as wide as the export width of the settings (its
     * height follows the ratio) and saves it into the folder the opener named, in the format the
     * settings pick for the photos.
     */
    private void save() {
        // Nothing is saved before the canvas has been laid out.
        if (freeStyleView.getWidth() == 0 || freeStyleView.getHeight() == 0) {
            return;
        }
        int width = SettingsManager.getInstance().getExportWidth();
        // The height keeps the on-screen ratio: export width 2048 on a 1050×1400 canvas gives 2048
        // × 1400 / 1050 ≈ 2730.7, rounded to 2731.
        int height = Math.round((float) width * freeStyleView.getHeight() / freeStyleView.getWidth());
        // the stickers and then the doodle lie over the canvas, at the same size on screen
        final Bitmap bitmap = stickerView.createBitmap(freeStyleView.createBitmap(width, height));
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // Scales the doodle from its on-screen size to the export size, e.g. 2048 / 1050 ≈ 1.95
        // horizontally, so its strokes line up with the enlarged canvas.
        canvas.scale((float) width / drawView.getWidth(), (float) height / drawView.getHeight());
        drawView.draw(canvas);
        // The file format is chosen from the photos on the canvas.
        final String extension = MediaQuery.getSupportedExtensionOf(getSelectedPhotos());
        saveInBackground(bitmap, params, extension, R.string.editor_save_failed);
    }
}
