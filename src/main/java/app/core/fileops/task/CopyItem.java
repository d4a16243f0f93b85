/*
 * A file item that duplicates its source at the target path by streaming the bytes through the
 * shared copy helper.
 */
package app.core.fileops.task;

import android.content.Context;

import app.core.fileops.model.FileModel;

import java.io.File;
import java.io.IOException;

/** Copies the file to its target path; the source stays. */
public class CopyItem extends FileItem<FileModel> {

    public CopyItem(FileModel data) {
        super(data);
    }

    @Override
    boolean execute(Context context) throws IOException {
        File target = new File(getData().getTargetPath());
        // An existing target fails the item instead of being overwritten.
        return !target.exists() && copyFile(new File(getData().getPath()), target);
    }
}
