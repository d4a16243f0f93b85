/*
 * Moves one file of a file task from the item's path to its target path, giving up at once when
 * another file is already at the target. The move itself is left to moveFile of FileItem.
 */
package app.core.fileops.task;

import android.content.Context;

import app.core.fileops.model.FileModel;

import java.io.File;
import java.io.IOException;

/** Moves the file to its target path in another album folder. */
public class MoveItem extends FileItem<FileModel> {

    public MoveItem(FileModel data) {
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
        // When both paths resolve to the same absolute path, the item is let through, so an item
        // whose target is its own path still reaches moveFile.
        if (target.exists() && !source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return false;
        }
        return moveFile(source, target);
    }
}
