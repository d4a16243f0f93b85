/*
 * Runs the save flow that every single-picture editor here shares. saveInBackground shows
 * loadingView and queues saveNow on TaskManager. saveNow hands the bitmap to ImageSaver, whose
 * callback reaches onSaveResult. onSaveResult moves to the main thread, hides the overlay, and
 * then either toasts the failure or records savedPath, reports the path to the opener's listener
 * and shows savedBar. Subclasses must assign loadingView and savedBar before the first save,
 * because both are used without a null check. readablePhotos filters the opener's photo list
 * through PathValidator, and showRgbPicker builds a three-bar colour dialog entirely in code.
 */
package com.prisario.photoeditor.base;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.TaskManager;
import com.prisario.photoeditor.manager.export.ImageSaver;
import com.prisario.photoeditor.manager.params.PhotoListParams;
import com.prisario.photoeditor.utils.PathValidator;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the photo editor's screens (not the gallery's com.prisario.gallery.base.BaseActivity):
 * the context its panels, pages and popups inflate their views with. It also keeps what the
 * editors that save one picture share: the loading overlay while it is saved, the bar (share,
 * home) shown once it is, and where it was saved.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** The overlay shown while the picture is saved. */
    protected View loadingView;
    /** The bar (share, home) shown once the picture is saved. */
    protected View savedBar;
    /** Where the picture was saved, for the share button. */
    protected String savedPath;

    /** The opener's photos a picture can be read from (a picture that can't is left out), at most max. */
    protected List<Photo> readablePhotos(PhotoListParams params, int max) {
        // Photos keep the opener's order. The max check sits inside the loop, so once max are kept
        // the rest are visited but skipped: with max 3 and five valid photos, the first three come
        // back.
        List<Photo> photos = new ArrayList<>();
        // A null params gives an empty list instead of failing.
        if (params != null) {
            for (Photo photo : params.getPhotos()) {
                if (photos.size() < max && PathValidator.isValid(this, photo.getPath())) {
                    photos.add(photo);
                }
            }
        }
        return photos;
    }

    /** Shows the loading overlay and saves the picture off the main thread, as {@link #saveNow} does. */
    protected void saveInBackground(final Bitmap bitmap, final PhotoListParams params, final String extension, final int failedText) {
        // This touches a view, so it must be called on the main thread; the overlay is up before
        // the work is queued, and onSaveResult hides it again.
        loadingView.setVisibility(View.VISIBLE);
        TaskManager.execute(() -> saveNow(bitmap, params, extension, failedText));
    }

    /**
     * Saves the picture, on the calling thread, into the folder the opener named in this format;
     * the result shows on the main thread (see {@link #onSaveResult}).
     */
    protected void saveNow(Bitmap bitmap, final PhotoListParams params, String extension, final int failedText) {
        // params must not be null here, since getSavePath supplies the folder. onSaveResult posts
        // itself to the UI thread, so the thread the callback arrives on does not matter.
        ImageSaver.saveBitmap(this, bitmap, params.getSavePath(), extension,
                (success, filePath) -> onSaveResult(success, filePath, params, failedText));
    }

    /**
     * On the main thread: the overlay goes; a failure is told with failedText, a saved picture is
     * handed to the opener's listener and the saved bar shows.
     */
    protected void onSaveResult(final boolean success, final String filePath, final PhotoListParams params, final int failedText) {
        runOnUiThread(() -> {
            // A screen that is already closing gets no overlay change, toast or listener call; the
            // file stays saved but nothing is reported.
            if (isFinishing()) {
                return;
            }
            loadingView.setVisibility(View.GONE);
            if (!success) {
                Toast.makeText(this, failedText, Toast.LENGTH_SHORT).show();
                return;
            }
            // savedPath is set before the bar shows, so the share button always finds a path.
            savedPath = filePath;
            // RESULT_OK tells the opening screen that a picture was saved.
            setResult(RESULT_OK);
            // The listener takes a list even for one picture, so the single path is wrapped.
            List<String> paths = new ArrayList<>();
            paths.add(filePath);
            params.getListener().onPhotosSaved(paths);
            savedBar.setVisibility(View.VISIBLE);
        });
    }

    /** What is done with the colour mixed in {@link #showRgbPicker}. */
    public interface ColorListener {
        void onColorPicked(int color);
    }

    /**
     * Lets the user mix a colour from red, green and blue bars (with these view ids, when barIds
     * is not null), starting at color; OK hands the colour mixed to the listener.
     */
    protected AlertDialog showRgbPicker(int color, int[] barIds, final ColorListener listener) {
        // The channels live in an array so the anonymous bar listeners and the OK lambda can both
        // change and read them; each bar writes only its own slot. Alpha is not kept, because
        // Color.rgb always builds an opaque colour.
        final int[] rgb = new int[3];
        rgb[0] = Color.red(color);
        rgb[1] = Color.green(color);
        rgb[2] = Color.blue(color);
        final View preview = new View(this);
        preview.setBackgroundColor(color);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        // 16dp in pixels, used as the side and top padding; the preview strip is three times that
        // high, for example 48 px at density 1 and 144 px at density 3.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        content.setPadding(padding, padding, padding, 0);
        content.addView(preview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, padding * 3));
        for (int i = 0; i < 3; i++) {
            final int channel = i;
            SeekBar bar = new SeekBar(this);
            // When barIds is given it must hold at least three ids, in red, green, blue order.
            if (barIds != null) {
                bar.setId(barIds[i]);
            }
            // A maximum of 255 matches one byte per channel, so the progress value is the channel
            // value itself.
            bar.setMax(255);
            bar.setProgress(rgb[i]);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // setProgress above runs before this listener is attached, so the starting
                    // values do not trigger a redraw.
                    rgb[channel] = progress;
                    preview.setBackgroundColor(Color.rgb(rgb[0], rgb[1], rgb[2]));
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                }
            });
            content.addView(bar);
        }
        // show() is called here, so the caller gets a dialog already on screen; Cancel only
        // dismisses it and never calls the listener.
        return new AlertDialog.Builder(this)
                .setView(content)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, (dialog, which) -> listener.onColorPicked(Color.rgb(rgb[0], rgb[1], rgb[2])))
                .show();
    }
}
