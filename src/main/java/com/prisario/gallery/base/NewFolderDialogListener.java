/*
 * Handles the name dialog opened from the folder picker: it prefills a generated name and, on a
 * valid new name, moves the held images into an album of that name.
 */
package com.prisario.gallery.base;

import android.app.Dialog;
import android.text.TextUtils;
import android.widget.EditText;

import com.lb.library.KeyboardUtils;
import com.lb.library.ToastUtils;

import app.gallery.album.AlbumHelper;
import app.dialog.EditNameDialog;

import photo.view.hd.gallery.R;

final class NewFolderDialogListener implements EditNameDialog.FolderNameListener {
    final FolderSelectCallback callback;

    NewFolderDialogListener(FolderSelectCallback callback) {
        this.callback = callback;
    }

    public void onEditTextReady(EditText editText) {
        String defaultName = AlbumHelper.createNewFolderName(callback.activity, AlbumHelper.groups);
        editText.setText(defaultName);
        editText.setSelectAllOnFocus(true);
        editText.setHint(R.string.new_folder_name);
        editText.setHighlightColor(callback.activity.getResources().getColor(R.color.edit_text_hight_hint));
        KeyboardUtils.showKeyboard(editText, callback.activity);
    }

    /**
     * Input is trimmed first, so whitespace-only input counts as empty and keeps the dialog open;
     * an existing bucket name also keeps it open.
     */
    public void onNameConfirmed(Dialog dialog, String rawName) {
        String name = rawName.trim();
        if (TextUtils.isEmpty(name)) {
            ToastUtils.show(callback.activity, R.string.new_folder_name);
        } else if (AlbumHelper.hasBucketName(name, AlbumHelper.groups)) {
            ToastUtils.show(callback.activity, R.string.already_exists);
        } else {
            dialog.dismiss();
            // hide true makes moveImagesToGroup also hide the new album after a successful move,
            // unlike picking an existing group.
            callback.activity.moveImagesToGroup(name, callback.images, true, callback.completeCallback);
        }
    }
}
