/*
 * Opens the picture named in EditorParams, decodes it with a size cap and shows it with a
 * StickerView laid exactly over the drawn image. Tools are fragments stacked in the tool
 * container, screens started for a result and answered in onActivityResult, or bottom sticker and
 * text panels that hide the tool menu. Each picture edit is written to a temp PNG and recorded in
 * the shared EditHistory as a pair of URIs; sticker edits are other records that undo and redo
 * pass to the StickerView. Saving draws the stickers in, writes on a worker thread and finishes on
 * the main thread.
 */
package com.prisario.photoeditor.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.lb.library.FileUtil;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BaseEditorFragment;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.manager.export.ImageSaver;
import com.prisario.photoeditor.manager.export.SaveListener;
import com.prisario.photoeditor.manager.media.MediaQuery;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.BitmapUtils;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.utils.StoragePaths;

import java.io.File;
import java.util.Collections;

import app.doodle.BlurFragment;
import app.doodle.CropPanel;
import app.doodle.CutoutFragment;
import app.doodle.CutoutPanel;
import app.doodle.DoodleFragment;
import app.doodle.EditorCallback;
import app.doodle.FitFragment;
import app.doodle.FrameEditorFragment;
import app.doodle.TransformFragment;
import app.photo.editor.R;
import app.photo.editor.doodle.AdjustFragment;
import app.photo.editor.doodle.FilterFragment;
import photoeditor.history.EditHistory;
import photoeditor.history.Releasable;
import photoeditor.history.UriEntry;
import photoeditor.history.TextRecord;
import app.event.editor.EditorEvent;
import app.photo.common.EventCenter;
import app.editor.sticker.panel.MultiTabPanel;
import app.editor.sticker.panel.StickerPanel;
import com.prisario.photoeditor.view.sticker.Sticker;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

/**
 * The single-photo editor: shows the picture it was opened with (EditorParams under
 * {@link EditorLauncher#EXTRA_PARAMS}), opens the editing tools over it, keeps every result in
 * the undo history and saves the edited picture as a new file.
 *
 * <p>Each tool works on {@link #getCurrentBitmap()} and hands its result back through
 * {@link #setCurrentBitmap(Bitmap)}, then closes itself with {@link #onBackPressed()}.
 */
public class PhotoEditorActivity extends BaseActivity implements View.OnClickListener, EditHistory.HistoryListener {

    /**
     * Every tool fragment is added under this tag, which is how getOpenTool finds the open one.
     */
    private static final String TOOL_TAG = "editor_tool";
    /** MosaicActivity, started on the current picture; answers with the mosaic's file. */
    private static final int REQUEST_MOSAIC = 36;
    /** The system picker for the picture the add-image tool lays over the current one. */
    private static final int REQUEST_ADD_IMAGE = 38;
    /** The system picker for a picture the sticker panel's custom page keeps as a sticker. */
    private static final int REQUEST_CUSTOM_STICKER = 37;
    /** The material store, opened from the sticker panel; answers with the group to show. */
    private static final int REQUEST_STICKER_STORE = 22;

    /**
     * Null only when the intent had no params; onCreate then finishes before anything reads it.
     */
    private EditorParams params;
    /**
     * Always the bitmap the preview shows; only showBitmap assigns it.
     */
    private Bitmap currentBitmap;
    /** The picture the current bitmap comes from: the opened file, or the last edit's temp file. */
    private Uri imageUri;
    /**
     * Set by a successful save and cleared by a new edit, an undo or redo, or any history change;
     * hasUnsavedChanges reads it.
     */
    private boolean saved;
    /**
     * The last saved file, which share passes on; only a successful save sets it.
     */
    private String savedPath;

    private ImageView previewView;
    private View loadingView;
    private View undoButton;
    private View redoButton;
    /**
     * Shown after a save that leaves the editor open.
     */
    private View savedBar;
    /** The sticker and text layer over the picture; saved pictures have its stickers drawn in. */
    private StickerView stickerView;
    /** The text sticker's panel (colour, font, style, opacity), shown while one is selected. */
    private MultiTabPanel textPanel;
    /** The sticker groups and their stickers (the sticker tool). */
    private StickerPanel stickerPanel;
    /** Which panels are up in the panel container; the text panel is in front when both are. */
    private boolean stickerPanelShown, textPanelShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        String path = params == null ? null : params.getImagePath();
        // A missing extra, an empty path and a path that is not a regular file all end here,
        // before any view exists.
        if (TextUtils.isEmpty(path) || !new File(path).isFile()) {
            Toast.makeText(this, R.string.editor_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        Bitmap bitmap = decodePicture(path);
        if (bitmap == null) {
            Toast.makeText(this, R.string.editor_decode_failed, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_photo_editor);
        previewView = findViewById(R.id.editor_preview);
        loadingView = findViewById(R.id.editor_loading);
        undoButton = findViewById(R.id.editor_undo);
        redoButton = findViewById(R.id.editor_redo);
        savedBar = findViewById(R.id.editor_saved_bar);
        initStickerLayer();
        findViewById(R.id.editor_close).setOnClickListener(this);
        findViewById(R.id.editor_save).setOnClickListener(this);
        findViewById(R.id.editor_share).setOnClickListener(this);
        findViewById(R.id.editor_home).setOnClickListener(this);
        undoButton.setOnClickListener(this);
        redoButton.setOnClickListener(this);
        ViewGroup toolMenu = findViewById(R.id.editor_tool_menu);
        // Every child of the tool menu goes to onClick, whose last branch hands ids it doesn't
        // know to openTool.
        for (int i = 0; i < toolMenu.getChildCount(); i++) {
            toolMenu.getChildAt(i).setOnClickListener(this);
        }

        // Starts as the opened file; isShowingOriginal compares against the same URI.
        imageUri = Uri.fromFile(new File(path));
        // EditHistory is a singleton, so entries left by an earlier editor are cleared before this
        // one starts listening.
        EditHistory.getInstance().reset();
        EditHistory.getInstance().setListener(this);
        showBitmap(bitmap);
    }

    /**
     * Decodes a picture no larger than the export size the settings name; a smaller picture keeps
     * its own size. Null when the file is no picture.
     */
    private static Bitmap decodePicture(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // This pass reads only the bounds; when the file can't be decoded as a picture, the sizes
        // stay non-positive and null is returned.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        SettingsManager settings = SettingsManager.getInstance();
        int maxSide = Math.max(settings.getExportWidth(), settings.getExportHeight());
        int sampleSize = 1;
        // Doubles the sample size while one more halving still keeps the long side at or above
        // maxSide; with a 4000 px side and maxSide 1080, 4000/2 = 2000 passes and 4000/4 = 1000
        // fails, so the picture decodes at sample 2, about 2000 px. A side under twice maxSide
        // gets sample 1.
        while (Math.max(options.outWidth, options.outHeight) / (sampleSize * 2) >= maxSide) {
            sampleSize *= 2;
        }
        // Fresh options turn inJustDecodeBounds off so that this pass decodes the pixels.
        options = new BitmapFactory.Options();
        options.inSampleSize = sampleSize;
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(path, options);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.editor_close) {
            onBackPressed();
        } else if (id == R.id.editor_undo) {
            undo();
        } else if (id == R.id.editor_redo) {
            redo();
        } else if (id == R.id.editor_save) {
            save(false);
        } else if (id == R.id.editor_share) {
            // Passes savedPath, which only a successful save sets.
            params.getShareDelegate().share(this, savedPath);
        } else if (id == R.id.editor_home) {
            params.getHomeDelegate().goHome(this);
        } else {
            openTool(id);
        }
    }

    /**
     * Opens the tool of a tool-menu item. A tool joins the editor with one case here once its
     * fragment is in the build; until then its menu item does nothing.
     */
    private void openTool(int menuId) {
        BaseEditorFragment tool = null;
        switch (menuId) {
            case R.id.editor_tool_crop:
                tool = new CropPanel();
                break;
            case R.id.editor_tool_transform:
                // Transform is the only tool handed the picture through a callback; its result
                // still enters the history through setCurrentBitmap.
                tool = new TransformFragment(new EditorCallback() {
                    @Override
                    public Bitmap getBitmap() {
                        return getCurrentBitmap();
                    }

                    @Override
                    public void setBitmap(Bitmap bitmap) {
                        setCurrentBitmap(bitmap);
                    }
                });
                break;
            case R.id.editor_tool_doodle:
                tool = new DoodleFragment();
                break;
            case R.id.editor_tool_blur:
                tool = new BlurFragment();
                break;
            case R.id.editor_tool_adjust:
                tool = new AdjustFragment();
                break;
            case R.id.editor_tool_filter:
                tool = new FilterFragment();
                break;
            case R.id.editor_tool_mosaic:
                // The mosaic screen gets the file the current picture came from, not the bitmap;
                // its answer comes back as REQUEST_MOSAIC.
                ActivityLauncher.startMosaicActivity(this, imageUri.getPath(), REQUEST_MOSAIC);
                break;
            case R.id.editor_tool_frame:
                tool = new FrameEditorFragment();
                break;
            case R.id.editor_tool_fit:
                tool = new FitFragment();
                break;
            case R.id.editor_tool_add_image:
                // Add-image first needs a picture picked; its tool opens from onActivityResult.
                ActivityLauncher.pickImage(this, REQUEST_ADD_IMAGE);
                break;
            case R.id.editor_tool_sticker:
                showStickerPanel();
                break;
            case R.id.editor_tool_text:
                addTextSticker();
                break;
            case R.id.editor_tool_cutout:
                tool = new CutoutPanel();
                break;
            default:
                break;
        }
        // Mosaic, add-image, sticker, text and unknown ids leave tool null, so only fragment tools
        // reach showTool.
        if (tool != null) {
            showTool(tool);
        }
    }

    /**
     * Answers of the screens the tool menu starts: the mosaic's file becomes the picture, a
     * picked picture opens the add-image tool. Results for a tool's own requests reach the tool.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first so that answers to a tool fragment's own requests still reach that
        // fragment.
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled screens and empty answers change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MOSAIC) {
            // The same key as MosaicActivity.KEY_PATH; decodePicture caps the size again before
            // the file becomes a new edit step.
            String path = data.getStringExtra("MOSAIC_PATH");
            Bitmap bitmap = path == null ? null : decodePicture(path);
            if (bitmap != null) {
                setCurrentBitmap(bitmap);
            }
        } else if (requestCode == REQUEST_ADD_IMAGE && data.getData() != null) {
            String path = MediaQuery.getPathFromUri(this, data.getData());
            if (path != null) {
                showTool(CutoutFragment.newInstance(path));
            }
        } else if (requestCode == REQUEST_CUSTOM_STICKER && data.getData() != null) {
            saveCustomSticker(MediaQuery.getPathFromUri(this, data.getData()));
        } else if (requestCode == REQUEST_STICKER_STORE && stickerPanel != null) {
            stickerPanel.refreshGroups();
            stickerPanel.scrollToGroup(data.getStringExtra(MoreActivity.KEY_USE_GROUP));
        }
    }

    /**
     * Keeps a picked picture as a custom sticker: a PNG no larger than 512 pixels a side in the
     * CustomSticker folder, named by the time, and tells the custom sticker page to reload.
     */
    private void saveCustomSticker(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            Toast.makeText(this, R.string.editor_decode_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        // A 2048×1024 picture gives scale 512/2048 = 0.25 and becomes 512×256; a 300×200 picture
        // gives min(1, 1.7) = 1 and stays as it is.
        float scale = Math.min(1f, 512f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        if (scale < 1f) {
            // Math.max(1, …) stops a very thin picture from rounding a side to 0, which
            // createScaledBitmap rejects.
            bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
                    Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
        }
        // The file name has no extension; the data is written as PNG whatever it is called.
        File file = new File(StoragePaths.resolvePath("CustomSticker"), String.valueOf(System.currentTimeMillis()));
        file.getParentFile().mkdirs();
        if (!BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, false)) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        EventCenter.getInstance().post(EditorEvent.create());
    }

    /** Shows a tool over the picture; back (or the tool's own close) takes it away again. */
    public void showTool(BaseEditorFragment tool) {
        // Each tool goes on the back stack, so one popBackStack in onBackPressed removes exactly
        // the top tool.
        getSupportFragmentManager().beginTransaction()
                .add(R.id.editor_tool_container, tool, TOOL_TAG)
                .addToBackStack(null)
                .commit();
    }

    private BaseEditorFragment getOpenTool() {
        // Null when no tool is open or the tagged fragment isn't a BaseEditorFragment;
        // onBackPressed then moves on to stickers and leaving.
        Fragment fragment = getSupportFragmentManager().findFragmentByTag(TOOL_TAG);
        return fragment instanceof BaseEditorFragment ? (BaseEditorFragment) fragment : null;
    }

    /**
     * Back closes the open tool (unless the tool handles it itself through hasChanges), else asks
     * whether to leave without saving the changes, else leaves.
     */
    @Override
    public void onBackPressed() {
        FragmentManager manager = getSupportFragmentManager();
        BaseEditorFragment tool = getOpenTool();
        if (tool != null) {
            // A tool with changes stays open, and back is left for that tool to deal with.
            if (!tool.hasChanges()) {
                manager.popBackStack();
            }
            return;
        }
        // A selected sticker is dropped before leaving is considered, so one back press only
        // deselects.
        if (stickerView.getCurrentSticker() != null) {
            // then back closes the text panel (deselects the text sticker)
            stickerView.setCurrentSticker(null);
            return;
        }
        if (hasUnsavedChanges()) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.editor_discard_title)
                    .setMessage(R.string.editor_discard_message)
                    .setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // save(true) finishes only once the save succeeds; a failed save shows
                            // a toast and keeps the editor open.
                            save(true);
                        }
                    })
                    .setNegativeButton(R.string.editor_discard, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .show();
            return;
        }
        finish();
    }

    /** True when the picture was edited since it was opened or last saved. */
    private boolean hasUnsavedChanges() {
        // && binds before ||: the picture counts as unsaved when not saved and either the history
        // has a source hash and the picture is no longer the opened file, or any sticker is on the
        // layer. After undoing back to the opened file with no stickers, leaving asks nothing.
        return !saved && (EditHistory.getInstance().getSourceHash() != 0 && !isShowingOriginal()
                || stickerView.getStickerCount() > 0);
    }

    private boolean isShowingOriginal() {
        // Compares file URIs, so undoing back to the first edit's starting URI makes this true
        // again.
        return imageUri.equals(Uri.fromFile(new File(params.getImagePath())));
    }

    public Bitmap getCurrentBitmap() {
        return currentBitmap;
    }

    /**
     * Takes a tool's result as the new picture and records it in the undo history: the result is
     * kept in a temp file, so undo and redo can go back to it.
     */
    public void setCurrentBitmap(Bitmap bitmap) {
        // A tool that gives no result leaves the picture and the history untouched.
        if (bitmap == null) {
            return;
        }
        // The time plus the bitmap's hash keeps two edits made in the same millisecond in
        // different files.
        File tempFile = new File(getHistoryDir(), "edit_" + System.currentTimeMillis() + "_" + bitmap.hashCode() + ".png");
        // If the write fails, nothing is recorded and the preview keeps the old picture.
        if (!BitmapUtils.saveBitmap(bitmap, tempFile, Bitmap.CompressFormat.PNG, false)) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Uri tempUri = Uri.fromFile(tempFile);
        // The entry pairs the picture before the edit (imageUri) and after it (tempUri); undo
        // restores the first and redo the second.
        EditHistory.getInstance().addWithHash(new UriEntry(imageUri, tempUri), true);
        // Must come after the add, because the entry needs the previous URI.
        imageUri = tempUri;
        saved = false;
        showBitmap(bitmap);
    }

    private void showBitmap(Bitmap bitmap) {
        currentBitmap = bitmap;
        previewView.setImageBitmap(bitmap);
        // Posted so the sticker layer is fitted only after the ImageView has laid out the new
        // drawable and set its matrix.
        previewView.post(new Runnable() {
            @Override
            public void run() {
                fitStickerLayer();
            }
        });
    }

    /** The picture the current bitmap was last read from or written to. */
    public Uri getImageUri() {
        return imageUri;
    }

    /** Shows or hides the busy overlay, which also blocks touches while a tool works. */
    public void showLoading(boolean show) {
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /** Runs a tool's slow work (e.g. applying a crop) off the main thread. */
    public void runTask(Runnable task) {
        TaskManager.execute(task);
    }

    /** Goes back one edit: the picture before the last edit shows again. */
    public void undo() {
        // The buttons follow onStackChanged, so a disabled button means there is nothing to undo;
        // this also covers direct calls.
        if (!undoButton.isEnabled()) {
            return;
        }
        Releasable record = EditHistory.getInstance().undo();
        // Records other than URI pairs are sticker edits; the StickerView reverses them itself,
        // with true meaning undo.
        if (!(record instanceof UriEntry)) {
            stickerView.applyRecord(record, true);
            return;
        }
        restore(((UriEntry) record).getOriginalUri());
    }

    /** Goes forward one undone edit. */
    public void redo() {
        if (!redoButton.isEnabled()) {
            return;
        }
        Releasable record = EditHistory.getInstance().redo();
        if (!(record instanceof UriEntry)) {
            stickerView.applyRecord(record, false);
            return;
        }
        // Redo shows the edit's own result, the reverse of undo's original URI.
        restore(((UriEntry) record).getTempUri());
    }

    private void restore(Uri uri) {
        // Decodes the stored file again; if it can't be read, imageUri and the preview stay as
        // they were.
        Bitmap bitmap = decodePicture(uri.getPath());
        if (bitmap != null) {
            imageUri = uri;
            saved = false;
            showBitmap(bitmap);
        }
    }

    @Override
    public void onStackChanged(int undoSize, int redoSize) {
        // Any history change, undo and redo included, makes what is shown count as unsaved.
        saved = false;
        undoButton.setEnabled(undoSize > 0);
        redoButton.setEnabled(redoSize > 0);
    }

    /**
     * Saves the current picture as a new file in the storage folder the settings name, in the
     * format the settings pick for the opened picture.
     *
     * @param finishAfter leave the editor once saved (save asked for on leaving)
     */
    private void save(final boolean finishAfter) {
        showLoading(true);
        // Deselects any sticker before the layer is drawn into the picture.
        stickerView.setCurrentSticker(null);
        // With no stickers the current bitmap itself is saved; otherwise createBitmap draws the
        // stickers onto it.
        final Bitmap bitmap = stickerView.getStickerCount() > 0 ? stickerView.createBitmap(currentBitmap) : currentBitmap;
        runTask(new Runnable() {
            @Override
            public void run() {
                // The format follows the opened picture's path, not the temp PNG the current
                // picture may come from.
                String extension = MediaQuery.getSupportedExtension(params.getImagePath());
                ImageSaver.saveBitmap(PhotoEditorActivity.this, bitmap, null, extension, new SaveListener() {
                    @Override
                    public void onSaved(boolean success, String filePath) {
                        onSaveDone(success, filePath, finishAfter);
                    }
                });
            }
        });
    }

    private void onSaveDone(final boolean success, final String filePath, final boolean finishAfter) {
        // The save listener may be called on the worker thread, so the result is moved to the main
        // thread before any view is touched.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onPictureSaved(success, filePath, finishAfter);
            }
        });
    }

    private void onPictureSaved(boolean success, String filePath, boolean finishAfter) {
        // The save can end after the editor is already closing; nothing is shown then.
        if (isFinishing()) {
            return;
        }
        showLoading(false);
        if (!success) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        saved = true;
        savedPath = filePath;
        // The caller sees RESULT_OK once any save has succeeded, even if later edits are never
        // saved.
        setResult(RESULT_OK);
        // The params' listener gets a one-element list holding the new file.
        params.getListener().onPhotosSaved(Collections.singletonList(filePath));
        if (finishAfter) {
            finish();
            return;
        }
        savedBar.setVisibility(View.VISIBLE);
    }

    /**
     * Sets up the sticker and text layer: edits of it go into the undo history; selecting a text
     * sticker shows its style panel, tapping it twice edits its text.
     */
    private void initStickerLayer() {
        stickerView = findViewById(R.id.editor_sticker_view);
        // With recording on, sticker edits become history records, which undo and redo later pass
        // back to applyRecord.
        stickerView.setRecordHistory(true);
        stickerView.setOnStickerListener(new StickerView.OnStickerListener() {
            @Override
            public void onStickerSelected(Sticker sticker) {
                // Only text stickers (StickerItem) bring up the style panel; selecting any other
                // sticker, or none, lets it give way.
                if (sticker instanceof StickerItem) {
                    showTextPanel();
                } else {
                    hideTextPanel();
                }
            }

            @Override
            public void onStickerDoubleTapped(Sticker sticker) {
                if (sticker instanceof StickerItem) {
                    onPanelActionClick();
                }
            }
        });
    }

    /** Lays the sticker layer exactly over the picture as the preview shows it. */
    private void fitStickerLayer() {
        if (previewView.getDrawable() == null) {
            return;
        }
        // The drawable's bounds are mapped through the preview's image matrix, then moved by the
        // padding because that matrix works inside it. A 1000×500 picture scaled by 0.5 and moved
        // down 100, with 16 px padding, gives a 500×250 layer at left 16, top 116.
        RectF shown = new RectF(0, 0, previewView.getDrawable().getIntrinsicWidth(), previewView.getDrawable().getIntrinsicHeight());
        previewView.getImageMatrix().mapRect(shown);
        shown.offset(previewView.getPaddingLeft(), previewView.getPaddingTop());
        // The cast requires the StickerView to sit directly in a FrameLayout.
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) stickerView.getLayoutParams();
        params.width = Math.round(shown.width());
        params.height = Math.round(shown.height());
        params.leftMargin = Math.round(shown.left);
        params.topMargin = Math.round(shown.top);
        stickerView.setLayoutParams(params);
    }

    /** The sticker tool: the sticker panel (groups and their stickers) slides in at the bottom. */
    private void showStickerPanel() {
        // The panel is built once and reused; first tells showPanel that this is its first show.
        boolean first = stickerPanel == null;
        if (first) {
            stickerPanel = new StickerPanel(this, stickerView);
        }
        stickerPanel.showPanel(false, first);
        stickerPanelShown = true;
        onPanelShown();
    }

    /** The text tool: a new text sticker in the middle of the picture, selected for styling. */
    private void addTextSticker() {
        stickerView.addSticker(new StickerItem(this, getString(R.string.sticker_default_text)));
    }

    private void showTextPanel() {
        boolean first = textPanel == null;
        if (first) {
            textPanel = new MultiTabPanel(this, stickerView);
        }
        textPanel.showPanel(false, first);
        // Runs on every show, not only the first, each time another text sticker is selected.
        textPanel.resetAllPanels();
        textPanelShown = true;
        onPanelShown();
    }

    /** The text panel gives way: to the sticker panel when that was up, else the container slides out. */
    private void hideTextPanel() {
        if (!textPanelShown) {
            return;
        }
        textPanelShown = false;
        // When the sticker panel was up beneath it, that panel comes back to the front instead of
        // the container sliding out.
        if (stickerPanelShown) {
            stickerPanel.showPanel(false, false);
        } else {
            textPanel.hidePanel(true);
        }
    }

    /** A bottom panel (sticker or text) came up: it takes the tool menu's place meanwhile. */
    public void onPanelShown() {
        ((View) findViewById(R.id.editor_tool_menu).getParent()).setVisibility(View.INVISIBLE);
    }

    /** The bottom panel went away: the tool menu is back. */
    public void onPanelHidden() {
        // Both flags are cleared because the whole container went away.
        stickerPanelShown = false;
        textPanelShown = false;
        ((View) findViewById(R.id.editor_tool_menu).getParent()).setVisibility(View.VISIBLE);
    }

    /** The text panel's action: edit the selected text sticker's text (one undo step). */
    public void onPanelActionClick() {
        final StickerItem sticker = stickerView.getCurrentSticker();
        if (sticker == null) {
            return;
        }
        final EditText input = new EditText(this);
        input.setText(sticker.getText());
        new AlertDialog.Builder(this)
                .setView(input)
                .setPositiveButton(R.string.sticker_done, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String text = input.getText().toString();
                        // Blank or unchanged text adds no history step.
                        if (text.trim().isEmpty() || text.equals(sticker.getText())) {
                            return;
                        }
                        // The before-state must be taken before setText and the after-state after
                        // it, so undo and redo can swap the two texts.
                        TextRecord record = new TextRecord(sticker);
                        record.saveBeforeState();
                        sticker.setText(text);
                        stickerView.invalidate();
                        record.saveAfterState();
                        EditHistory.getInstance().add(record);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isFinishing leaves a recreated screen, such as after rotation, its history and temp
        // files; params is null only when onCreate finished early.
        if (isFinishing() && params != null) {
            EditHistory.getInstance().reset();
            // the edits' temp copies are of no use once the editor is closed
            FileUtil.delete(getHistoryDir());
        }
    }

    /** Where the undo history keeps each edit's picture. */
    private File getHistoryDir() {
        // Derived anew on every call from the editor cache folder, so edits and onDestroy use the
        // same path.
        return new File(StoragePaths.getEditorCacheDir(this), "history");
    }
}
