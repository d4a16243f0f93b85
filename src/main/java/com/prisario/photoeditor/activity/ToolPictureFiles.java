package com.prisario.photoeditor.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.prisario.photoeditor.utils.StoragePaths;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Reading and writing the pictures of the single-tool screens (crop, cutout, mosaic). Each writes
 * its result as a PNG, which keeps transparency, into its own cache folder under the editor's
 * storage root (the folders CommonUtils.clearCacheDirs empties).
 */
final class ToolPictureFiles {

    /** Longest side a tool works on; larger pictures are decoded at a power-of-two fraction. */
    static final int MAX_SIDE = 2048;

    private ToolPictureFiles() {
    }

    /** The picture at path, mutable, at most MAX_SIDE on its longer side; null if it can't be read. */
    static Bitmap decode(String path) {
        if (path == null || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > MAX_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inMutable = true;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Writes the bitmap as PNG to a new file in the named folder under the storage root.
     *
     * @return the file's path, or null when it could not be written
     */
    static String save(Bitmap bitmap, String folderName, String prefix) {
        File folder = new File(StoragePaths.resolvePath(folderName));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            return null;
        }
        File file = new File(folder, prefix + System.currentTimeMillis() + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)) {
                file.delete();
                return null;
            }
        } catch (IOException e) {
            file.delete();
            return null;
        }
        return file.getAbsolutePath();
    }
}
