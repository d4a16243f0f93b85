/*
 * Helpers shared by the editor tests: one opens PhotoEditorActivity from the exact intent the
 * gallery's launcher produces, one polls background work, and the rest build plain ARGB_8888
 * bitmaps and write them, or text, to disk for the tests to load.
 */
package com.prisario.gallery;

import static com.prisario.gallery.GalleryTestSupport.idle;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.EditorParams;

import org.robolectric.Robolectric;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

/** What the editor's tests share: the editor opened as the gallery opens it, and the pictures they write. */
final class EditorTestSupport {

    private EditorTestSupport() {
    }

    /** Opens the picture in the editor with the intent the gallery's edit action builds. */
    static PhotoEditorActivity openEditor(String path) {
        // A bare Activity acts as the caller so EditorLauncher can build its start request;
        // Robolectric only records that request, so it is read back from the shadow and used to
        // build the editor with exactly the launcher's extras.
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        EditorParams params = new EditorParams();
        params.setImagePath(path);
        EditorLauncher.openEditor(gallery, 3, params);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        // Runs work the editor posted while starting, so it is ready for taps when returned.
        idle();
        return editor;
    }

    /** Lets background work run until the condition holds; fails after ten seconds. */
    static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // Each of up to 400 rounds sleeps 25 ms and then idles the main looper; the final check
        // lets a condition that turned true on the last round still pass.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(25);
            idle();
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** A picture of one colour. */
    static Bitmap solid(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        return bitmap;
    }

    /** A picture whose left half is red and right half blue. */
    static Bitmap halves(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                // Integer halving puts an odd middle column in the blue half: width 5 gives red
                // columns 0 and 1, blue 2 to 4.
                bitmap.setPixel(x, y, x < width / 2 ? Color.RED : Color.BLUE);
            }
        }
        return bitmap;
    }

    /** Writes the bitmap as a PNG file, making its folder, and answers the file's path. */
    static String writePng(File file, Bitmap bitmap) throws IOException {
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels a test reads back equal the ones drawn; the quality
            // argument does not affect PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /** Writes the text into the file, making its folder. */
    static void writeText(File file, String content) throws IOException {
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), content.getBytes(StandardCharsets.UTF_8));
    }
}
