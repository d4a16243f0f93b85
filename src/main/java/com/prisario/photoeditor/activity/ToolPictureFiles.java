/*
 * Static helpers shared by the single-tool screens. open reads the picture named in the intent
 * through decode. saveAndFinish writes the tool's result through save on a background thread and
 * returns the file's path to the calling screen. Reading scales large pictures down by powers of
 * two, and writing always makes a new PNG named from a prefix and the current time.
 */
package com.prisario.photoeditor.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.lb.library.ToastUtils;
import com.prisario.photoeditor.manager.background.TaskRunner;
import com.prisario.photoeditor.utils.BitmapUtils;
import com.prisario.photoeditor.utils.StoragePaths;

import java.io.File;

import app.photo.editor.R;

/**
 * Reading and writing the pictures of the single-tool screens (crop, cutout, mosaic). Each writes
 * its result as a PNG, which keeps transparency, into its own cache folder under the editor's
 * storage root (the folders CommonUtils.clearCacheDirs empties).
 */
final class ToolPictureFiles {

    /** Longest side a tool works on; larger pictures are decoded at a power-of-two fraction. */
    static final int MAX_SIDE = 2048;

    /**
     * Only static helpers, so the class is never instantiated.
     */
    private ToolPictureFiles() {
    }

    /**
     * The picture whose path the screen's intent holds under key, as {@link #decode} reads it; when
     * it can't be read, says so, closes the screen and returns null.
     */
    static Bitmap open(Activity activity, String key) {
        // null is returned after finish() has been called, so a caller must stop its setup on
        // null.
        Bitmap picture = decode(activity.getIntent().getStringExtra(key));
        if (picture == null) {
            ToastUtils.show(activity, activity.getString(R.string.tool_picture_unreadable));
            activity.finish();
        }
        return picture;
    }

    /** The picture of a tool, made when it is saved (off the UI thread). */
    interface Result {

        Bitmap get();
    }

    /**
     * Writes the tool's result in the background like {@link #save} and closes the screen with
     * RESULT_OK and the file's path under key; when it can't be written, says so and turns the
     * save button back on.
     */
    static void saveAndFinish(final Activity activity, final View saveButton, final Result result,
                              final String folderName, final String prefix, final String key) {
        TaskRunner.execute2(() -> {
            // result.get() runs on the background thread, so the result picture is also made off
            // the UI thread.
            final String path = save(result.get(), folderName, prefix);
            activity.runOnUiThread(() -> {
                if (path == null) {
                    // The save button is turned back on so the user can try again.
                    saveButton.setEnabled(true);
                    ToastUtils.show(activity, activity.getString(R.string.tool_picture_not_saved));
                    return;
                }
                Intent data = new Intent();
                data.putExtra(key, path);
                // The calling screen reads the file's path from the result intent under key.
                activity.setResult(Activity.RESULT_OK, data);
                activity.finish();
            });
        });
    }

    /** The picture at path, mutable, at most MAX_SIDE on its longer side; null if it can't be read. */
    static Bitmap decode(String path) {
        // A null path, or one that is not a plain file, is rejected before any decoding.
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // The first pass reads only the size, without allocating pixels.
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        // The sample size doubles until the longer side fits. A 5000 × 3000 picture goes through
        // 5000 > 2048 and 2500 > 2048, then 1250 fits, so it is decoded at a quarter, about 1250 ×
        // 750.
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        // Mutable, so the bitmap can be changed in place.
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as PNG to a new file in the named folder under the storage root.
     *
     * @return the file's path, or null when it could not be written
     */
    static String save(Bitmap bitmap, String folderName, String prefix) {
        File file = new File(StoragePaths.resolvePath(folderName), prefix + System.currentTimeMillis() + ".png");
        if (!BitmapUtils.saveBitmap(bitmap, file, Bitmap.CompressFormat.PNG, false)) {
            // A failed write deletes whatever file was made, so no partial file is left behind.
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
