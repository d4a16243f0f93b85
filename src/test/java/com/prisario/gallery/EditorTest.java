/*
 * Runs the editor as the gallery opens it: from the recent grid to a preview, then the edit
 * button. setUp points the editor's save folder at Pictures/Edited through the storage_path
 * preference, and tearDown removes that preference. Tests stand in for a tool by handing the
 * editor a bitmap with its left half painted through setCurrentBitmap. They then tap undo, redo,
 * save, share and home and check the shown drawable, the save folder's files, the media paths and
 * the intents started. openEditor starts the editor straight from EditorParams for the cases where
 * the picture is missing, cannot be decoded or cannot be saved.
 */
package com.prisario.gallery;

import static com.prisario.gallery.EditorTestSupport.writeText;
import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.mediaPaths;
import static com.prisario.gallery.ManageSupport.next;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.EditorParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.ImageGridAdapter;
import app.photo.editor.R;

/**
 * The single-photo editor opened from the gallery's preview: the picture shown, undo and redo,
 * saving a new picture into the gallery, share and home after saving, leaving with unsaved
 * changes, and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class EditorTest {

    private File root;
    /** The folder the editor saves into: the storage path setting. */
    private File savedFolder;

    @Before
    public void setUp() throws Exception {
        // Gallery root holding the pictures the tests open.
        root = ManageSupport.setUpGallery();
        savedFolder = new File(root, "Pictures/Edited");
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("storage_path", savedFolder.getPath()).commit();
    }

    @After
    public void tearDown() {
        // Closes the screens the test opened and drops the preference, so the next setUp sets its
        // own folder.
        ManageSupport.closeScreens();
        PreferenceManager.getDefaultSharedPreferences(app()).edit().remove("storage_path").commit();
    }

    /** Opens the newest picture in the recent grid, taps 'edit' in its preview and opens the editor. */
    private PhotoEditorActivity openEditorFromPreview() throws Exception {
        RecentImageActivity recent = open(RecentImageActivity.class);
        // The grid and preview ids come from the gallery module's R, while the editor's ids come
        // from app.photo.editor.R.
        RecyclerView grid = recent.findViewById(photo.view.hd.gallery.R.id.recyclerview);
        // row 0 is the date header
        tapRow(grid, 1);
        PhotoPreviewActivity preview = openNext(recent, PhotoPreviewActivity.class);
        preview.findViewById(photo.view.hd.gallery.R.id.preview_edit).performClick();
        GalleryTestSupport.settle();
        return openNext(preview, PhotoEditorActivity.class);
    }

    private static Bitmap shown(PhotoEditorActivity editor) {
        ImageView preview = editor.findViewById(R.id.editor_preview);
        // Reads the picture straight off the preview ImageView; the cast expects the editor to
        // show a BitmapDrawable.
        return ((BitmapDrawable) preview.getDrawable()).getBitmap();
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    private static void assertColor(int expected, int actual) {
        // Each colour channel may be off by up to 7, which leaves room for lossy formats such as
        // the .jpg pictures; alpha is not compared.
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 8
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 8
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 8);
    }

    /** What a tool hands back: the shown picture with its left half painted. */
    private static Bitmap paintLeftHalf(Bitmap source, int color) {
        // copy gives a mutable ARGB_8888 bitmap, so setPixel works and the source is left
        // unchanged.
        Bitmap result = source.copy(Bitmap.Config.ARGB_8888, true);
        // Paints columns 0 to width/2 − 1: for a width of 10 that is x 0..4, so (2, 2) is painted
        // for any picture at least 6 wide, while width − 3 is not.
        for (int x = 0; x < result.getWidth() / 2; x++) {
            for (int y = 0; y < result.getHeight(); y++) {
                result.setPixel(x, y, color);
            }
        }
        return result;
    }

    private File[] savedFiles() {
        File[] files = savedFolder.listFiles();
        // listFiles answers null while the folder doesn't exist, as before the first save, so
        // callers get an empty array instead.
        return files == null ? new File[0] : files;
    }

    @Test
    public void editsUndoesRedoesAndSavesANewPictureTheGalleryShows() throws Exception {
        PhotoEditorActivity editor = openEditorFromPreview();
        // The path the editor was opened with, read back from its launch extras.
        String opened = editor.getIntent().<EditorParams>getParcelableExtra(EditorLauncher.EXTRA_PARAMS).getImagePath();
        Bitmap original = BitmapFactory.decodeFile(opened);
        Bitmap first = shown(editor);
        assertEquals(original.getWidth(), first.getWidth());
        assertEquals(original.getHeight(), first.getHeight());
        assertColor(original.getPixel(2, 2), first.getPixel(2, 2));

        // a tool's result, then undo back to the picture and redo to the result
        editor.setCurrentBitmap(paintLeftHalf(first, Color.MAGENTA));
        assertColor(Color.MAGENTA, shown(editor).getPixel(2, 2));
        tap(editor, R.id.editor_undo);
        assertColor(original.getPixel(2, 2), shown(editor).getPixel(2, 2));
        // After one undo the history is back at its start, so undo is disabled.
        assertFalse(editor.findViewById(R.id.editor_undo).isEnabled());
        tap(editor, R.id.editor_redo);
        assertColor(Color.MAGENTA, shown(editor).getPixel(2, 2));

        tap(editor, R.id.editor_save);

        File[] saved = savedFiles();
        assertEquals(1, saved.length);
        // named by the time, in the opened picture's format
        String extension = opened.substring(opened.lastIndexOf('.') + 1);
        assertTrue(saved[0].getName(), saved[0].getName().matches("IMG_\\d{8}_\\d{6}\\." + extension));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(original.getWidth(), written.getWidth());
        assertEquals(original.getHeight(), written.getHeight());
        assertColor(Color.MAGENTA, written.getPixel(2, 2));
        // A right-hand pixel shows that the unpainted half was saved too, at full size.
        assertColor(original.getPixel(original.getWidth() - 3, 2), written.getPixel(written.getWidth() - 3, 2));
        assertTrue(mediaPaths().contains(saved[0].getPath()));
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // the opened picture is left as it was
        assertColor(original.getPixel(2, 2), BitmapFactory.decodeFile(opened).getPixel(2, 2));

        RecentImageActivity recent = open(RecentImageActivity.class);
        RecyclerView grid = recent.findViewById(photo.view.hd.gallery.R.id.recyclerview);
        List<String> listed = new ArrayList<>();
        for (Object image : ((ImageGridAdapter) grid.getAdapter()).getImages()) {
            listed.add(((com.prisario.gallery.entity.ImageEntity) image).getPath());
        }
        // The saved picture brings the recent grid to six entries.
        assertEquals(6, listed.size());
        assertTrue(listed.contains(saved[0].getPath()));
    }

    @Test
    public void sharesTheSavedPictureAndGoesHome() throws Exception {
        PhotoEditorActivity editor = openEditorFromPreview();
        editor.setCurrentBitmap(paintLeftHalf(shown(editor), Color.BLACK));
        tap(editor, R.id.editor_save);
        // The only file, since this is the first save into the folder.
        File saved = savedFiles()[0];

        tap(editor, R.id.editor_share);
        // Share starts a chooser that wraps an ACTION_SEND; its stream is read back through the
        // content resolver and decoded, to check the black pixels that were saved are the ones
        // sent.
        Intent chooser = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        try (InputStream in = app().getContentResolver().openInputStream(stream)) {
            Bitmap sent = BitmapFactory.decodeStream(in);
            assertNotNull(sent);
            assertColor(Color.BLACK, sent.getPixel(2, 2));
        }

        tap(editor, R.id.editor_home);
        Intent home = next(editor, MainActivity.class);
        // Home clears the stack above the main screen and finishes the editor.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(editor.isFinishing());
    }

    @Test
    public void leavingWithUnsavedChangesAsksToSaveOrDiscard() throws Exception {
        PhotoEditorActivity editor = openEditorFromPreview();
        // nothing changed: back just leaves
        editor.onBackPressed();
        assertTrue(editor.isFinishing());

        editor = openEditorFromPreview();
        editor.setCurrentBitmap(paintLeftHalf(shown(editor), Color.BLUE));
        editor.onBackPressed();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(editor.isFinishing());
        // Negative discards: the editor finishes and nothing is saved.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        GalleryTestSupport.settle();
        assertTrue(editor.isFinishing());
        assertEquals(0, savedFiles().length);

        editor = openEditorFromPreview();
        editor.setCurrentBitmap(paintLeftHalf(shown(editor), Color.BLUE));
        editor.onBackPressed();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryTestSupport.settle();
        assertTrue(editor.isFinishing());
        assertEquals(1, savedFiles().length);
        assertColor(Color.BLUE, BitmapFactory.decodeFile(savedFiles()[0].getPath()).getPixel(2, 2));

        // a text added after saving is a change too
        editor = openEditorFromPreview();
        editor.setCurrentBitmap(paintLeftHalf(shown(editor), Color.BLUE));
        tap(editor, R.id.editor_save);
        tap(editor, R.id.editor_tool_text);
        // the first back closes the text panel
        editor.onBackPressed();
        editor.onBackPressed();
        // Still open: the second back asked again rather than finishing.
        assertFalse(editor.isFinishing());
    }

    private PhotoEditorActivity openEditor(String path) throws Exception {
        // Starts the editor with only an image path, without passing through the preview.
        EditorParams params = new EditorParams();
        params.setImagePath(path);
        Intent intent = new Intent(app(), PhotoEditorActivity.class).putExtra(EditorLauncher.EXTRA_PARAMS, params);
        return open(PhotoEditorActivity.class, intent);
    }

    @Test
    public void reportsAMissingOrUndecodablePictureAndStorageThatCannotBeWritten() throws Exception {
        PhotoEditorActivity editor = openEditor(new File(root, "DCIM/Camera/gone.jpg").getPath());
        // A missing file makes the editor finish at once with editor_no_picture.
        assertTrue(editor.isFinishing());
        assertEquals(app().getString(R.string.editor_no_picture), ShadowToast.getTextOfLatestToast());

        File broken = new File(root, "DCIM/Camera/broken.jpg");
        // Text content that no image decoder accepts.
        writeText(broken, "not a picture");
        editor = openEditor(broken.getPath());
        assertTrue(editor.isFinishing());
        assertEquals(app().getString(R.string.editor_decode_failed), ShadowToast.getTextOfLatestToast());

        // the storage path setting names a folder below a file: nothing can be written there
        File blocker = new File(root, "Pictures/blocker");
        writeText(blocker, "x");
        savedFolder = new File(blocker, "Edited");
        PreferenceManager.getDefaultSharedPreferences(app()).edit()
                .putString("storage_path", savedFolder.getPath()).commit();
        // The media paths are taken before the save, to show that a failed save registers nothing.
        List<String> before = mediaPaths();
        editor = openEditor(new File(root, "DCIM/Camera/IMG_0.jpg").getPath());
        tap(editor, R.id.editor_save);
        assertEquals(app().getString(R.string.editor_save_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(before, mediaPaths());
        // The saved bar stays hidden after the failure.
        assertFalse(editor.findViewById(R.id.editor_saved_bar).isShown());
    }
}
