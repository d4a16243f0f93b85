/*
 * Holds only the panel and looks the activity and crop view up again on every run. A panel that
 * has lost its activity or view makes the task end silently.
 */
package app.doodle;

import android.graphics.Bitmap;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.view.crop.CropImageView;

import app.photo.editor.R;

/**
 * Applies the crop screen's window to the picture off the main thread (the editor runs it with
 * runTask): cuts the window out of the turned and mirrored picture, then, back on the main thread,
 * makes it the editor's picture and closes the crop screen.
 */
public class CropApplyTask implements Runnable {
    private final CropPanel panel;

    public CropApplyTask(CropPanel panel) {
        this.panel = panel;
    }

    @Override
    public void run() {
        final PhotoEditorActivity activity = (PhotoEditorActivity) panel.getActivity();
        // If the panel left its screen before the task ran, nothing is cut and the crop screen is
        // not closed here.
        if (activity == null || panel.getView() == null) {
            return;
        }
        CropImageView cropView = panel.getView().findViewById(R.id.crop_image_view);
        // The cut runs on the calling thread; only the hand-over below needs the main thread.
        final Bitmap cropped = cropView.getCroppedBitmap();
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A null result keeps the old picture, but the crop screen still closes.
                if (cropped != null) {
                    activity.setCurrentBitmap(cropped);
                }
                activity.onBackPressed();
            }
        });
    }
}
