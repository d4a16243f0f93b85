/*
 * Carries one file of a hide, unhide, trash or restore task from the item's path to the target
 * path in its data. The target is read when the item runs, so it has to be filled in before then,
 * for instance in FileItemListener.onItemStart.
 */
package app.core.fileops.task;

import android.content.Context;

import app.core.fileops.model.FileModel;

import java.io.File;
import java.io.IOException;

/**
 * Moves the file between the gallery and the app's private storage (hide, unhide, trash,
 * restore): to its target path, and away from its own path.
 */
public class TransferItem extends FileItem<FileModel> {

    public TransferItem(FileModel data) {
        super(data);
    }

    @Override
    boolean movesSource() {
        return true;
    }

    @Override
    boolean execute(Context context) throws IOException {
        File source = new File(getData().getPath());
        File target = new File(getData().getTargetPath());
        // A target that already exists and is a different file makes the item fail without moving
        // anything. The same absolute path on both sides is allowed through to moveFile.
        if (target.exists() && !source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return false;
        }
        return moveFile(source, target);
    }
}
