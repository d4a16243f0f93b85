/*
 * Builds and edits a photo collage on screen, then renders it to a picture file. onCreate reads
 * the opener's CollageParams, wraps each photo as a CollagePhoto in the JigsawModelLayout, and
 * sizes the layout once its container has been measured. The layout, the tool bar controller, the
 * shared ToolOverlay and the panels all work on that one collage view, and each panel is built the
 * first time its button is pressed. Panels report back through the onXxxShown/Hidden methods,
 * which show or hide the cell bar. Back closes the topmost open panel first, and save draws the
 * doodle view over a rendered copy of the collage.
 */
package com.prisario.photoeditor.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.CollagePhoto;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.ImageManager;
import com.prisario.photoeditor.manager.media.MediaObserverManager;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.DrawView;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.collage.widget.JigsawModelView;
import com.prisario.photoeditor.view.layout.factory.LayoutFactory;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import app.collage.background.CollageItemPanel;
import app.collage.background.CollagePanel;
import app.collage.background.CollagePanelController;
import app.collage.background.DoodlePanel;
import app.collage.background.CollagePhotoPanel;
import app.collage.background.FramePanel;
import app.collage.background.ToolOverlay;
import app.photo.editor.R;

/**
 * The grid collage editor: lays the photos it was opened with (CollageParams under
 * {@link EditorLauncher#EXTRA_PARAMS}) out in the first layout for their number, at 3:4, and lets
 * the user change the layout, the ratio, the borders, the background and the frame, add or take
 * out photos, doodle over the collage, and edit each photo in its cell (replace, swap, turn,
 * mirror, adjust). Save draws the collage (with the doodle) at the export width the settings name
 * and adds it to the gallery.
 */
public class GridCollageActivity extends BaseActivity implements View.OnClickListener, JigsawModelLayout.CellListener {

    /** At most this many photos go into one collage. */
    public static final int MAX_PHOTOS = 18;
    /** The system picker, for a picture to make the background of (the effect page). */
    private static final int REQUEST_PICK_BACKGROUND = 33;
    /** The material store, for a background group (the background page). */
    private static final int REQUEST_MORE_BACKGROUNDS = 23;
    /** The colour picker's red, green and blue bars. */
    private static final int[] COLOR_BAR_IDS = {R.id.collage_color_red, R.id.collage_color_green, R.id.collage_color_blue};

    /**
     * Read once in onCreate; it later supplies the share and home delegates and goes to
     * saveInBackground with the rendered picture.
     */
    private CollageParams params;
    /**
     * The one collage view that the panel controller and every panel are built around.
     */
    private JigsawModelLayout collageView;
    private FrameLayout collageContainer;
    /**
     * Shown only while a cell is selected and no panel covers it.
     */
    private View cellBar;
    /**
     * Kept so that a new size change can cancel one still running.
     */
    private ValueAnimator sizeAnimator;
    /**
     * Shared by the panel controller and the background panel; back dismisses it before anything
     * else.
     */
    private ToolOverlay toolOverlay;
    /** The bar of ratio (tab 0), layout (1) and border (2) tools. */
    private CollagePanelController panelController;
    /** The background tools (picture, colours, textures, groups); made on first use. */
    private CollagePanel collagePanel;
    /** The doodle over the collage; made on first use. */
    private DoodlePanel doodlePanel;
    /**
     * Kept at the collage's size and centred with it, so doodle strokes line up with the cells and
     * can be scaled onto the saved picture.
     */
    private DrawView drawView;
    /** The frames over the collage; made on first use. */
    private FramePanel framePanel;
    /** The photo picker: adds photos (mode 0) or replaces the selected one (mode 1); made on first use. */
    private CollagePhotoPanel photoPanel;
    /** The adjustments of the selected photo (or of all when none is selected); made on first use. */
    private CollageItemPanel itemPanel;
    /** Pictures the user picked as backgrounds, newest first. */
    private final List<String> backgroundPaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        // At most MAX_PHOTOS photos are asked for; when none are left, the editor closes before
        // any layout is inflated.
        List<Photo> photos = readablePhotos(params, MAX_PHOTOS);
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.collage_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            // Returning here leaves every view field null, which onBackPressed checks for.
            return;
        }
        setContentView(R.layout.activity_grid_collage);
        collageContainer = findViewById(R.id.collageContainer);
        collageView = findViewById(R.id.collageView);
        loadingView = findViewById(R.id.collage_loading);
        cellBar = findViewById(R.id.collage_cell_bar);
        savedBar = findViewById(R.id.collage_saved_bar);
        drawView = findViewById(R.id.draw_view);
        int[] buttons = {R.id.collage_close, R.id.collage_save, R.id.collage_share, R.id.collage_home,
                R.id.collage_cell_swap, R.id.collage_cell_rotate, R.id.collage_cell_flip_h, R.id.collage_cell_flip_v,
                R.id.collage_cell_adjust, R.id.collage_tool_layout, R.id.collage_tool_ratio, R.id.collage_tool_border,
                R.id.collage_tool_background, R.id.collage_tool_add, R.id.collage_cell_replace,
                R.id.collage_tool_frame, R.id.collage_tool_doodle};
        // Every button goes through onClick, which tells them apart by id.
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }

        toolOverlay = new ToolOverlay(this);
        panelController = new CollagePanelController(this, toolOverlay, collageView);
        // Set before the photos and model go in, so that callbacks from the cells reach this
        // activity.
        collageView.setCellListener(this);
        for (Photo photo : photos) {
            // Photos are added in the order received, and getSelectedPhotos returns them in the
            // same order.
            collageView.getCollagePhotos().add(new CollagePhoto(this, photo));
        }
        // The layout type follows the photo count, and index 0 picks the first layout of that
        // type.
        collageView.setModel(LayoutFactory.pickLayout(this, LayoutFactory.toLayoutType(photos.size()), 0));
        // the container's size is known once it is laid out: the collage starts at 3:4 inside it
        collageContainer.post(new Runnable() {
            @Override
            public void run() {
                fitRatio(3f / 4f);
            }
        });
    }

    /** Sizes the collage to the largest of the ratio (width / height) that fits the container. */
    private void fitRatio(float ratio) {
        int width = collageContainer.getWidth();
        int height = collageContainer.getHeight();
        // Whichever side would overflow is cut to the ratio. For a 1200×1200 container at 0.75,
        // 1.0 > 0.75, so the width becomes 900. For 1080×1500, 0.72 is not above 0.75, so the
        // height becomes 1440. Adding 0.5f rounds instead of truncating.
        if ((float) width / height > ratio) {
            width = (int) (height * ratio + 0.5f);
        } else {
            height = (int) (width / ratio + 0.5f);
        }
        // The first sizing jumps straight to the size, because there is no earlier size to grow
        // from.
        setCollageSize(width, height, false);
    }

    /**
     * Gives the collage this size on screen (the ratio of the saved picture), growing or
     * shrinking to it smoothly when animate is true.
     */
    public void setCollageSize(final int width, final int height, boolean animate) {
        // A running animation would keep writing its own sizes into the same layout params, so it
        // is stopped first.
        if (sizeAnimator != null) {
            sizeAnimator.cancel();
        }
        final ViewGroup.LayoutParams layoutParams = collageView.getLayoutParams();
        if (!animate) {
            layoutParams.width = width;
            layoutParams.height = height;
            collageView.setLayoutParams(layoutParams);
            // The doodle view gets fresh centred params of the same size, so it stays exactly over
            // the collage.
            drawView.setLayoutParams(new FrameLayout.LayoutParams(width, height, android.view.Gravity.CENTER));
            return;
        }
        // The animation starts from the current size on screen. Going from 900 to 1200 wide, a
        // fraction of 0.5 gives 1050.
        final int startWidth = collageView.getWidth();
        final int startHeight = collageView.getHeight();
        sizeAnimator = ValueAnimator.ofFloat(0f, 1f);
        sizeAnimator.setDuration(200);
        sizeAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float fraction = (float) animation.getAnimatedValue();
                layoutParams.width = Math.round(startWidth + (width - startWidth) * fraction);
                layoutParams.height = Math.round(startHeight + (height - startHeight) * fraction);
                collageView.setLayoutParams(layoutParams);
                // Each frame resizes the doodle view together with the collage, so they never
                // drift apart mid-animation.
                drawView.setLayoutParams(new FrameLayout.LayoutParams(layoutParams.width, layoutParams.height, android.view.Gravity.CENTER));
            }
        });
        sizeAnimator.start();
    }

    /** The photos of the collage, in cell order. */
    public ArrayList<Photo> getSelectedPhotos() {
        // A new list is returned, so changes to it leave the collage's own list alone.
        ArrayList<Photo> photos = new ArrayList<>();
        for (CollagePhoto collagePhoto : collageView.getCollagePhotos()) {
            photos.add(collagePhoto.getPhoto());
        }
        return photos;
    }

    /** Pictures the user picked as backgrounds, newest first. */
    public Collection<String> getBackgroundPaths() {
        // The live list is returned, not a copy, so callers see later picks.
        return backgroundPaths;
    }

    @Override
    public void onModelImageLoaded(JigsawModelView view) {
        // This is called once per cell image; the spinner stays until isLoaded reports that every
        // cell has loaded.
        if (collageView.isLoaded()) {
            loadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onCellSelected(JigsawModelView view) {
        // A null view means no cell is selected any more.
        cellBar.setVisibility(view != null ? View.VISIBLE : View.GONE);
    }

    /** A tool bar or panel came up over the cells: the cell being edited is let go. */
    public void onBottomBarShown() {
        collageView.selectView(null);
    }

    public void onBottomBarHidden() {
        // Once the bar has gone, the controller refreshes its panel.
        panelController.refreshPanel();
    }

    /** A panel slid up over the cell tools; the cell stays selected for the panel to work on. */
    public void onBottomPanelShown() {
        cellBar.setVisibility(View.GONE);
    }

    /** The photo picker covers the tools while it is up. */
    public void onPhotoPanelShown() {
        cellBar.setVisibility(View.GONE);
    }

    public void onPhotoPanelHidden() {
        // Restores the cell bar exactly as when any other bottom panel closes.
        onBottomPanelHidden();
    }

    /** The photo picker, made on first use and kept up to date with the media store. */
    private CollagePhotoPanel getPhotoPanel() {
        if (photoPanel == null) {
            photoPanel = new CollagePhotoPanel(this, collageView);
            // The panel is registered only once, when it is built, and onDestroy takes it off
            // again.
            MediaObserverManager.getInstance().addListener(photoPanel);
        }
        return photoPanel;
    }

    public void onBottomPanelHidden() {
        // The cell bar comes back only if a cell is still selected after the panel closes.
        cellBar.setVisibility(collageView.getSelectedView() != null ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.collage_close) {
            onBackPressed();
        } else if (id == R.id.collage_save) {
            save();
        } else if (id == R.id.collage_share) {
            // Shares the picture saved last, through the opener's delegate.
            params.getShareDelegate().share(this, savedPath);
        } else if (id == R.id.collage_home) {
            params.getHomeDelegate().goHome(this);
        } else if (id == R.id.collage_tool_ratio) {
            panelController.show(0);
        } else if (id == R.id.collage_tool_layout) {
            panelController.show(1);
        } else if (id == R.id.collage_tool_border) {
            panelController.show(2);
        } else if (id == R.id.collage_tool_background) {
            // The firstTime flag lets the panel tell a fresh build apart from a reopen; the
            // doodle, frame and adjust panels follow the same pattern.
            boolean firstTime = collagePanel == null;
            if (firstTime) {
                collagePanel = new CollagePanel(this, collageView, toolOverlay);
            }
            collagePanel.show(firstTime);
        } else if (id == R.id.collage_tool_doodle) {
            boolean firstTime = doodlePanel == null;
            if (firstTime) {
                doodlePanel = new DoodlePanel(this);
            }
            doodlePanel.show(firstTime);
        } else if (id == R.id.collage_tool_frame) {
            boolean firstTime = framePanel == null;
            if (firstTime) {
                framePanel = new FramePanel(this, collageView);
            }
            framePanel.show(firstTime);
        } else if (id == R.id.collage_tool_add) {
            // The picker is given the current photos along with its mode.
            getPhotoPanel().enterMode(0, getSelectedPhotos());
        } else if (id == R.id.collage_cell_replace) {
            getPhotoPanel().enterMode(1, getSelectedPhotos());
        } else if (id == R.id.collage_cell_adjust) {
            boolean firstTime = itemPanel == null;
            if (firstTime) {
                itemPanel = new CollageItemPanel(this, collageView);
            }
            itemPanel.showPanel(firstTime);
        } else if (id == R.id.collage_cell_swap) {
            collageView.startSwap();
            // The toast tells the user how to finish the swap that startSwap has begun.
            Toast.makeText(this, R.string.collage_swap_hint, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.collage_cell_rotate) {
            collageView.rotateSelected();
        } else if (id == R.id.collage_cell_flip_h) {
            collageView.flipSelected(true);
        } else if (id == R.id.collage_cell_flip_v) {
            collageView.flipSelected(false);
        }
    }

    @Override
    public void onBackPressed() {
        // collageView is null only when onCreate closed early for lack of photos.
        if (collageView == null) {
            super.onBackPressed();
            return;
        }
        // an overlay panel first, then the open tool bar or panel, then the cell being edited
        if (toolOverlay.dismiss() || panelController.isShowing() || (itemPanel != null && itemPanel.hideIfShown())
                || (collagePanel != null && collagePanel.hideIfShown()) || (photoPanel != null && photoPanel.tryHide())
                || (framePanel != null && framePanel.hideIfShown()) || (doodlePanel != null && doodlePanel.hideIfShown())) {
            return;
        }
        // With nothing else open, a selected cell is let go before the editor is left.
        if (collageView.getSelectedView() != null) {
            collageView.selectView(null);
            return;
        }
        super.onBackPressed();
    }

    /** Closes the overlay panel showing over the background tools, putting back what it changed. */
    public void dismissMenus() {
        // Whether anything was actually dismissed is not needed here.
        toolOverlay.dismiss();
    }

    /** Before a background tool changes the background: open overlays close first. */
    public void prepareBackgroundChange() {
        dismissMenus();
    }

    /**
     * Lets the user mix a background colour from red, green and blue, starting at the current
     * colour; the colour chosen becomes the background.
     */
    public void showColorPicker() {
        Object current = collageView.getBackgroundObject();
        // The background may be something other than a colour, such as a picture or texture; in
        // that case mixing starts from white.
        int color = current instanceof Integer ? (Integer) current : Color.WHITE;
        showRgbPicker(color, COLOR_BAR_IDS, picked -> {
            prepareBackgroundChange();
            collagePanel.selectItem(picked);
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both requests feed the background panel, so neither result is used while that panel does
        // not exist yet.
        if (resultCode != RESULT_OK || data == null || collagePanel == null) {
            return;
        }
        if (requestCode == REQUEST_PICK_BACKGROUND && data.getData() != null) {
            String path = ImageManager.getPathFromUri(this, data.getData());
            if (path != null) {
                // Removing the path before inserting it at the front moves a repeated pick to the
                // top without a duplicate: picking b from [a, b] gives [b, a].
                backgroundPaths.remove(path);
                backgroundPaths.add(0, path);
                collagePanel.applyFilter(path);
            }
        } else if (requestCode == REQUEST_MORE_BACKGROUNDS) {
            // The list of backgrounds is reloaded first, so that the group named by the store is
            // there to be shown.
            collagePanel.refreshBackgrounds();
            collagePanel.showGroup(data.getStringExtra(MoreActivity.KEY_USE_GROUP));
        }
    }

    /**
     * Draws the collage as wide as the export width of the settings (its height follows the
     * ratio) and saves it into the folder the opener named, in the format the settings pick for
     * the photos.
     */
    private void save() {
        // A collage not yet laid out has no ratio to follow, so nothing is saved.
        if (collageView.getWidth() == 0 || collageView.getHeight() == 0) {
            return;
        }
        int width = SettingsManager.getInstance().getExportWidth();
        // The height keeps the on-screen ratio: an export width of 1080 for a 900×1200 view gives
        // 1440.
        int height = Math.round((float) width * collageView.getHeight() / collageView.getWidth());
        final Bitmap bitmap = collageView.createBitmap(width, height);
        // the doodle lies over the collage, at the same size on screen
        android.graphics.Canvas canvas = new android.graphics.Canvas(bitmap);
        // The doodle was drawn at screen size, so it is scaled by the export size over the view
        // size; 1080 / 900 gives 1.2.
        canvas.scale((float) width / drawView.getWidth(), (float) height / drawView.getHeight());
        drawView.draw(canvas);
        // The file format is chosen from the photos that make up the collage.
        final String extension = MediaQuery.getSupportedExtensionOf(getSelectedPhotos());
        // Writing the file is left to the background save, which is given the opener's params for
        // the target folder and the string to show if saving fails.
        saveInBackground(bitmap, params, extension, R.string.editor_save_failed);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only a panel that was ever built was registered, so only then is there a listener to
        // remove.
        if (photoPanel != null) {
            MediaObserverManager.getInstance().removeListener(photoPanel);
        }
    }
}
