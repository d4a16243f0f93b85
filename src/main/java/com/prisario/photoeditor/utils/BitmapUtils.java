package com.prisario.photoeditor.utils;

import android.graphics.Bitmap;

import com.lb.library.StreamUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers of the editor.
 */
public class BitmapUtils {

    private BitmapUtils() {
    }

    /**
     * Writes the bitmap into file at full quality, making its folder first.
     *
     * @param recycle recycle the bitmap once written
     * @return whether the file was written
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format, boolean recycle) {
        File dir = file.getParentFile();
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream out = null;
        boolean written = false;
        try {
            out = new FileOutputStream(file);
            written = bitmap.compress(format, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            StreamUtil.close(out);
        }
        if (recycle) {
            bitmap.recycle();
        }
        return written;
    }
}
