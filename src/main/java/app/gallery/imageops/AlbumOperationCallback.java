/*
 * Bridges the add-to-album dialog to the file operations: onConfirm sends the stored images and
 * album to ImageActions.moveImagesToAlbum or copyImagesToAlbum, and the finish callback it builds
 * reads activity and finishOnSuccess back from this object.
 */
package app.gallery.imageops;

import app.dialog.AddToAlbumDialog;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.entity.GroupEntity;

import java.util.List;

/** Moves or copies the images into the album chosen in the dialog. */
class AlbumOperationCallback implements AddToAlbumDialog.AddToAlbumListener {
    final BaseActivity activity;
    final List images;
    final GroupEntity album;
    /**
     * When true, a successful move or copy sets RESULT_OK and ends the activity.
     */
    final boolean finishOnSuccess;

    AlbumOperationCallback(BaseActivity activity, List images, GroupEntity album, boolean finishOnSuccess) {
        this.activity = activity;
        this.images = images;
        this.album = album;
        this.finishOnSuccess = finishOnSuccess;
    }

    @Override
    public void onConfirm(boolean isMove) {
        if (isMove) {
            ImageActions.moveImagesToAlbum(activity, images, album, new MoveFinishCallback(this));
        } else {
            ImageActions.copyImagesToAlbum(activity, images, album, new CopyFinishCallback(this));
        }
    }
}
