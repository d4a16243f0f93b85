/*
 * A file item that removes its source path and writes no target, so FileTask skips every target
 * check, folder creation and conflict rename for it.
 */
package app.core.fileops.task;

import android.content.Context;

import app.core.fileops.model.FileModel;

import java.io.File;

/** Deletes the file for good; a file that is already gone counts as deleted. */
public class DeleteItem extends FileItem<FileModel> {

    public DeleteItem(FileModel data) {
        super(data);
    }

    @Override
    boolean writesTarget() {
        return false;
    }

    @Override
    boolean execute(Context context) {
        File file = new File(getData().getPath());
        return file.delete() || !file.exists();
    }
}
