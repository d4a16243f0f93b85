/*
 * Base for a single file step. Each subclass does the disk work itself, and two flags tell
 * FileTask whether to prepare a target and whether a target equal to the source is allowed. The
 * static helpers give a stream copy that cleans up after itself and a move that tries a rename
 * first, then falls back to copy-then-delete.
 */
package app.core.fileops.task;

import android.content.Context;

import app.core.fileops.model.FileModel;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * One file operation of a {@link FileTask} on the file of its data. The data's path is the
 * file; a target path, where the operation has one, is read when the item runs.
 */
public abstract class FileItem<T extends FileModel> {
    private final T data;

    protected FileItem(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    /** Does the operation on disk; returns whether it succeeded. Runs on the task's thread. */
    abstract boolean execute(Context context) throws IOException;

    /** Whether the operation puts a file at the target path. */
    boolean writesTarget() {
        return true;
    }

    /** Whether the file leaves its path (so a target equal to the path is no conflict). */
    boolean movesSource() {
        return false;
    }

    /** Copies the file's bytes and date; a partly written target is removed on failure. */
    static boolean copyFile(File source, File target) throws IOException {
        if (!source.isFile()) {
            return false;
        }
        boolean done = false;
        // Opening the output truncates any file already at the target.
        try (InputStream in = new FileInputStream(source); OutputStream out = new FileOutputStream(target)) {
            byte[] buffer = new byte[64 * 1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            done = true;
        } finally {
            // Runs when reading or writing threw; after the partial target is removed, the
            // exception still propagates.
            if (!done) {
                target.delete();
            }
        }
        target.setLastModified(source.lastModified());
        // Success is judged by equal byte lengths only.
        return target.length() == source.length();
    }

    /**
     * Moves the file: a rename where the file system allows it, else a copy and then the
     * removal of the source. The source stays where it was if it cannot be removed.
     */
    static boolean moveFile(File source, File target) throws IOException {
        if (!source.isFile()) {
            return false;
        }
        // Absolute paths are compared, so a relative and an absolute spelling of one file count as
        // the same.
        if (source.getAbsolutePath().equals(target.getAbsolutePath())) {
            return true;
        }
        if (source.renameTo(target)) {
            return true;
        }
        if (!copyFile(source, target)) {
            return false;
        }
        if (!source.delete()) {
            // Removes the copy so the file exists in only one place, at its source.
            target.delete();
            return false;
        }
        return true;
    }
}
