/*
 * Renames one file of a file task in place with File.renameTo, and reports false instead of
 * throwing on any failure.
 */
package app.core.fileops.task;

import android.content.Context;

import app.core.fileops.model.FileModel;

import java.io.File;

/** Renames the file to its target path in the same folder. */
public class RenameItem extends FileItem<FileModel> {

    public RenameItem(FileModel data) {
        super(data);
    }

    @Override
    boolean movesSource() {
        return true;
    }

    @Override
    boolean execute(Context context) {
        File source = new File(getData().getPath());
        File target = new File(getData().getTargetPath());
        // Fails without touching the disk when the source is not a regular file or the target name
        // is taken. Only then is renameTo tried, and its own false result is passed straight
        // through.
        return source.isFile() && !target.exists() && source.renameTo(target);
    }
}
