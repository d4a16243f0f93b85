/*
 * Builds the batch fit screen. Every readable photo from the opening params becomes a SolnoRoPhoto
 * that shares one FitController, so a background, filter or adjustment set through the panels
 * reaches every cell and every saved picture at once. Glide decodes the photos at the grid's cell
 * size and hands each one to the adapter as it arrives. The panels change the shared controller
 * and then call refreshBackground or refreshPreview, and they read getImagePaths for the user's
 * own backgrounds. Save passes the photo list and the controller to ImageSaver on a worker, then
 * comes back to the main thread to report and close.
 */
package com.prisario.photoeditor.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.entity.SolnoRoPhoto;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.ImageManager;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.manager.export.ImageSaver;
import com.prisario.photoeditor.manager.export.SaveBatchListener;
import com.prisario.photoeditor.manager.params.SolnoRoParams;
import com.prisario.photoeditor.utils.PathValidator;
import com.prisario.photoeditor.view.solnoro.FitController;

import java.util.ArrayList;
import java.util.List;

import app.photo.editor.R;
import app.solnoro.panel.BackgroundFolderPanel;
import app.solnoro.panel.FitOverlayController;
import app.solnoro.panel.SolnoRoPanel;
import photoeditor.adapter.SolnoRoAdapter;

/**
 * The multi-fit batch editor: fits every photo it was opened with (SolnoRoParams under
 * {@link EditorLauncher#EXTRA_PARAMS}) into a square over one background shared by all (the photo
 * itself blurred, a colour, a pattern or a picture), with one filter and one set of adjustments
 * for all, and saves each photo as its own square picture into the folder the opener named.
 */
public class SolnoRoActivity extends BaseActivity implements View.OnClickListener {

    /** Request codes of the screens this one opens for a result. */
    private static final int REQUEST_MORE = 23;
    /**
     * Codes for picker results: REQUEST_PICK_BACKGROUND files the picture into imagePaths for the
     * panel's list, while REQUEST_PICK_IMAGE makes it the background at once. onActivityResult
     * handles both.
     */
    private static final int REQUEST_PICK_BACKGROUND = 33;
    private static final int REQUEST_PICK_IMAGE = 34;

    private SolnoRoParams params;
    /**
     * One entry per readable photo. The index of each entry is the adapter position that
     * loadPhotos notifies.
     */
    private final List<SolnoRoPhoto> photos = new ArrayList<>();
    /** The look every cell and every saved picture shares. */
    private final FitController fitController = new FitController();
    private SolnoRoAdapter adapter;
    private FitOverlayController overlayController;
    private BackgroundFolderPanel backgroundPanel;
    private SolnoRoPanel filterPanel;
    /** Pictures the user picked as backgrounds, newest first. */
    private final List<String> imagePaths = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        params = getIntent().getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        for (Photo photo : readablePhotos(params, Integer.MAX_VALUE)) {
            // Every photo is tied to the same fitController, which is how one change in the panels
            // applies to the whole batch.
            SolnoRoPhoto fitPhoto = new SolnoRoPhoto(photo);
            fitPhoto.setFitController(fitController);
            photos.add(fitPhoto);
        }
        // With no readable photo the screen closes before any view is set, so overlayController
        // and the panels stay null. onBackPressed checks for that.
        if (photos.isEmpty()) {
            Toast.makeText(this, R.string.solnoro_no_picture, Toast.LENGTH_SHORT).show();
            finish();
            return;
        }
        setContentView(R.layout.activity_solno_ro);
        loadingView = findViewById(R.id.solnoro_loading);
        findViewById(R.id.solnoro_close).setOnClickListener(this);
        findViewById(R.id.solnoro_save).setOnClickListener(this);
        findViewById(R.id.solnoro_filter).setOnClickListener(this);

        // the background strip starts on White
        fitController.setEnabled(true);
        fitController.setImage(Color.WHITE);

        // Up to four photos get two columns and more get three, with square cells that split the
        // screen width. For example, 5 photos on a 1080 px wide screen give 3 columns of 1080 / 3
        // = 360 px.
        int columns = photos.size() <= 4 ? 2 : 3;
        int itemSize = getResources().getDisplayMetrics().widthPixels / columns;
        RecyclerView photoList = findViewById(R.id.solnoro_photos);
        photoList.setLayoutManager(new GridLayoutManager(this, columns));
        adapter = new SolnoRoAdapter(this, fitController, itemSize);
        adapter.setPhotos(photos);
        photoList.setAdapter(adapter);
        // Decoding starts only after the adapter holds the list, because each finished load
        // notifies the adapter by position.
        loadPhotos(itemSize);

        // The background panel is handed the same overlay controller that onBackPressed asks to
        // hide.
        overlayController = new FitOverlayController(this);
        backgroundPanel = new BackgroundFolderPanel(this, fitController, overlayController);
    }

    /** Loads each photo at the cell's size, fitted, and shows it with the filter and adjustments. */
    private void loadPhotos(int itemSize) {
        for (int i = 0; i < photos.size(); i++) {
            final SolnoRoPhoto photo = photos.get(i);
            // The index is copied to a final local so that each callback notifies its own cell,
            // whatever order the loads finish in.
            final int position = i;
            // override together with fitCenter scales each picture to fit within itemSize on both
            // sides, so no cell holds a full-size bitmap.
            Glide.with(this).asBitmap().load(photo.getRealPath()).override(itemSize, itemSize).fitCenter()
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            photo.setBitmap(resource);
                            // The "bitmap" payload lets the adapter tell a new picture apart from
                            // a full rebind of the cell.
                            adapter.notifyItemChanged(position, "bitmap");
                        }
                    });
        }
    }

    /** Draws every cell's background again (the background panels changed it). */
    public void refreshBackground() {
        adapter.refreshBackground();
    }

    /** Draws every photo again with the current filter and adjustments. */
    public void refreshPreview() {
        // Every photo is updated first, then the adapter redraws once for the whole batch.
        for (SolnoRoPhoto photo : photos) {
            photo.updateTransformBitmap();
        }
        adapter.refreshBitmap();
    }

    /** Pictures the user picked as backgrounds, newest first. */
    public List<String> getImagePaths() {
        // The live list is returned rather than a copy, so the panel sees pictures that
        // onActivityResult adds later.
        return imagePaths;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.solnoro_close) {
            onBackPressed();
        } else if (id == R.id.solnoro_save) {
            save();
        } else if (id == R.id.solnoro_filter) {
            // The filter panel is made on the first tap and reused after that.
            if (filterPanel == null) {
                filterPanel = new SolnoRoPanel(this, fitController);
            }
            filterPanel.dispatchTo(overlayController, v);
        }
    }

    @Override
    public void onBackPressed() {
        // A back press first closes an open overlay panel, and the screen closes only when none
        // was shown. The null check covers an onCreate that finished early.
        if (overlayController != null && overlayController.hide()) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without data change nothing.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }
        if (requestCode == REQUEST_MORE) {
            // When the more screen returns, the folder list is rebuilt, and the group it named, if
            // any, is selected.
            backgroundPanel.buildFolders();
            String group = data.getStringExtra("key_use_group");
            if (group != null) {
                backgroundPanel.selectFolderByName(group);
            }
        } else if (requestCode == REQUEST_PICK_BACKGROUND || requestCode == REQUEST_PICK_IMAGE) {
            Uri uri = data.getData();
            String path = uri == null ? null : ImageManager.getPathFromUri(this, uri);
            // A path that can't be resolved or fails the validator is refused with a message, and
            // the background stays as it was.
            if (!PathValidator.isValid(this, path)) {
                Toast.makeText(this, R.string.fit_picture_invalid, Toast.LENGTH_SHORT).show();
                return;
            }
            if (requestCode == REQUEST_PICK_BACKGROUND) {
                // A picture picked twice keeps its single entry, and a new one goes to the front,
                // which keeps the list newest first.
                if (!imagePaths.contains(path)) {
                    imagePaths.add(0, path);
                }
                backgroundPanel.showPopupText(path);
            } else {
                backgroundPanel.setBackgroundImage(path);
            }
        }
    }

    /**
     * Saves every photo as its own square picture, at the export size of the settings, into the
     * folder the opener named. The pictures are drawn and written off the main thread.
     */
    private void save() {
        // The loading view stays up until onPhotosSaved hides it, on success and failure alike.
        loadingView.setVisibility(View.VISIBLE);
        TaskManager.execute(new Runnable() {
            @Override
            public void run() {
                ImageSaver.saveSolnoRoPhotos(SolnoRoActivity.this, photos, params.getSavePath(), fitController, new SaveBatchListener() {
                    @Override
                    public void onBatchSaved(final boolean success, final ArrayList<String> filePaths) {
                        // The listener may be called on the worker thread, so the result moves to
                        // the main thread before any view is touched.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onPhotosSaved(success, filePaths);
                            }
                        });
                    }
                });
            }
        });
    }

    private void onPhotosSaved(boolean success, ArrayList<String> filePaths) {
        // The user may have left while the batch was being written. A finishing screen is neither
        // updated nor finished again.
        if (isFinishing()) {
            return;
        }
        loadingView.setVisibility(View.GONE);
        if (!success) {
            Toast.makeText(this, R.string.editor_save_failed, Toast.LENGTH_SHORT).show();
            return;
        }
        Toast.makeText(this, getString(R.string.solnoro_saved, filePaths.size()), Toast.LENGTH_SHORT).show();
        // The opener gets RESULT_OK and its listener gets the written paths, both before the
        // screen closes.
        setResult(RESULT_OK);
        params.getListener().onPhotosSaved(filePaths);
        finish();
    }
}
