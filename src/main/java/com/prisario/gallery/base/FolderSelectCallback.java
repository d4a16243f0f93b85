/*
 * Receives the folder picker's result for one hide request, holding the activity, the images and
 * the caller's callback until a choice is made.
 */
package com.prisario.gallery.base;

import com.prisario.gallery.entity.GroupEntity;

import app.dialog.EditNameDialog;
import app.core.gallery.dialog.FolderSelectDialog;

import java.util.List;

final class FolderSelectCallback implements FolderSelectDialog.Callback {
    final BaseActivity activity;
    final List images;
    final BaseActivity.CompleteCallback completeCallback;

    FolderSelectCallback(BaseActivity activity, List images, BaseActivity.CompleteCallback completeCallback) {
        this.activity = activity;
        this.images = images;
        this.completeCallback = completeCallback;
    }

    /**
     * Stored in the activity's newFolderDialog field so dismissNewFolderDialog can close it;
     * exceptions from show are ignored.
     */
    public void onCreateFolderRequested() {
        activity.newFolderDialog = new EditNameDialog(activity, 2, new NewFolderDialogListener(this));
        try {
            activity.newFolderDialog.show();
        } catch (Exception ignored) {
        }
    }

    public void onGroupSelected(GroupEntity selectedGroup) {
        // A null group gives a null name, the same target used when no groups exist; hide stays
        // false.
        String groupName = (selectedGroup == null) ? null : selectedGroup.getBucketName();
        activity.moveImagesToGroup(groupName, images, false, completeCallback);
    }
}
