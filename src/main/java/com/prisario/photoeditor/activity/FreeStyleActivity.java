package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.manager.export.ImageSaver;
import com.prisario.photoeditor.manager.export.SaveListener;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.utils.ImageLoader;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.DrawView;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.PhotoSticker;

import java.util.ArrayList;
import java.util.List;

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
public class FreeStyleActivity extends BaseActivity implements View.OnClickListener, FreeStyleView.StickerListener {

    /** At most this many photos go onto one canvas. */
    public static final int MAX_PHOTOS = 9;

    private FreestyleParams params;
    private FreeStyleView freeStyleView;
    private DrawView drawView;
    private FrameLayout previewArea;
    private View photoArea;
    private View loadingView;
    private View savedBar;
    private String savedPath;
    private RatioPanel ratioPanel;
    /** The bottom panel showing in the sliding container, if any. */
    private SlidingPanel slidingPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        List<Photo> photos = new ArrayList<>();
        if (params != null) {
            for (Photo photo : params.getPhotos()) {
                // a picture that can't be read is left out
                if (photos.size() < MAX_PHOTOS && PathValidator.isValid(this, photo.getPath())) {
                    photos.add(photo);
                }
            }
        }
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
        int[] buttons = {R.id.freestyle_close, R.id.freestyle_save, R.id.freestyle_share, R.id.freestyle_home,
                R.id.freestyle_menu_ratio};
        for (int id : buttons) {
            findViewById(id).setOnClickListener(this);
        }
        freeStyleView.setStickerListener(this);

        for (Photo photo : photos) {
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
        if (width == 0 || height == 0) {
            return;
        }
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
        photoArea.setLayoutParams(layoutParams);
    }

    public FreeStyleView getFreeStyleView() {
        return freeStyleView;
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
    }

    // ---------------------------------------------------------------- sticker panels

    /** The sticker panel slid in. */
    public void onPanelShown() {
    }

    /** The sticker panel slid out. */
    public void onPanelHidden() {
    }

    /** The sticker panel's close button. */
    public void onPanelClose() {
        onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.freestyle_close) {
            onBackPressed();
        } else if (id == R.id.freestyle_save) {
            save();
        } else if (id == R.id.freestyle_share) {
            params.getShareDelegate().share(this, savedPath);
        } else if (id == R.id.freestyle_home) {
            params.getHomeDelegate().goHome(this);
        } else if (id == R.id.freestyle_menu_ratio) {
            boolean first = ratioPanel == null;
            if (first) {
                ratioPanel = new RatioPanel(this);
            }
            ratioPanel.show(first);
            slidingPanel = ratioPanel;
        }
    }

    /** A bottom panel slid in over the menu. */
    public void onBottomPanelShow() {
        freeStyleView.setCurrentSticker(null);
    }

    /** The bottom panel slid out. */
    public void onBottomPanelHide() {
        slidingPanel = null;
    }

    @Override
    public void onBackPressed() {
        if (slidingPanel != null && slidingPanel.hideIfShown()) {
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
        if (freeStyleView.getWidth() == 0 || freeStyleView.getHeight() == 0) {
            return;
        }
        int width = SettingsManager.getInstance().getExportWidth();
        int height = Math.round((float) width * freeStyleView.getHeight() / freeStyleView.getWidth());
        final Bitmap bitmap = freeStyleView.createBitmap(width, height, drawView);
        final String extension = MediaQuery.getSupportedExtensionOf(getSelectedPhotos());
        loadingView.setVisibility(View.VISIBLE);
        TaskManager.execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveBitmap(FreeStyleActivity.this, bitmap, params.getSavePath(), extension, new SaveListener() {
                    @Override
                    public void onSaved(final boolean success, final String filePath) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onCanvasSaved(success, filePath);
                            }
                        });
                    }
                });
            }
        });
    }

    private void onCanvasSaved(boolean success, String filePath) {
        if (isFinishing()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (!success) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        savedPath = filePath;
        setResult(RESULT_OK);
        List<String> paths = new ArrayList<>();
        paths.add(filePath);
        params.getListener().onPhotosSaved(paths);
        savedBar.setVisibility(View.VISIBLE);
    }
}
