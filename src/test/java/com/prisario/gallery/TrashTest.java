/*
 * Robolectric tests that delete pictures from the recent grid into the trash, then check the trash
 * screen's list, restore, permanent emptying and clearing by age. Each test starts from a fresh
 * gallery with all-files access and an open RecentImageActivity. The helpers delete, openTrash,
 * listed and click carry out the selection, the confirmation and the waiting between screens.
 * Results are checked against the trash grid's adapter list, MediaRepository's trash list, the
 * files on disk and mediaPaths. One test lowers the trash time through the settings screen, so
 * tearDown puts the static AppConfig.trashTime back to 30, the value the auto-clear tag checks
 * expect.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.dialog;
import static com.prisario.gallery.ManageSupport.find;
import static com.prisario.gallery.ManageSupport.longPressRow;
import static com.prisario.gallery.ManageSupport.mediaPaths;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.tapMenu;
import static com.prisario.gallery.ManageSupport.tapRow;
import static com.prisario.gallery.ManageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PhotoPreviewTrashActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.TrashActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.ImageGridAdapter;
import app.gallery.data.GalleryDatabase;
import app.gallery.data.MediaRepository;
import app.gallery.imageops.AppConfig;
import photo.view.hd.gallery.R;

/**
 * The recycle bin: what the gallery deleted lies there, goes back to its folder, is deleted for
 * good, and is cleared once older than the trash time.
 */
@RunWith(RobolectricTestRunner.class)
public class TrashTest {

    /**
     * The screen opened in setUp; delete, shown and openTrash all act on it, so a test must not
     * finish it before calling them.
     */
    private RecentImageActivity recent;

    @Before
    public void setUp() throws Exception {
        ManageSupport.setUpGallery();
        ManageSupport.grantAllFilesAccess();
        // The recent screen is opened only after the gallery and file access are set up.
        recent = open(RecentImageActivity.class);
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
        // trashTime is static and outlives the test, so the 7 chosen in
        // shorterTrashTimeClearsWhatIsOlder would otherwise carry into tests that assert 30 days
        // or back-date entries by 31 days.
        AppConfig.trashTime = 30;
    }

    private List<ImageEntity> shown() {
        RecyclerView grid = recent.findViewById(R.id.recyclerview);
        // The adapter's list is copied, so the snapshot delete indexes into stays as it was while
        // the selection and deletion change the grid.
        return new ArrayList<>(((ImageGridAdapter) grid.getAdapter()).getImages());
    }

    /** Selects the pictures at the indexes of the recent grid and deletes them into the trash. */
    private List<File> delete(int... indexes) throws Exception {
        RecyclerView grid = recent.findViewById(R.id.recyclerview);
        List<ImageEntity> pictures = shown();
        List<File> files = new ArrayList<>();
        // row 0 is the date header
        longPressRow(grid, indexes[0] + 1);
        // Indexes count pictures, not rows, and rows sit one lower because of the header:
        // delete(0, 1) long-presses row 1 to start selection mode, then taps row 2. An empty
        // indexes array fails at indexes[0].
        files.add(new File(pictures.get(indexes[0]).getPath()));
        // Later pictures are tapped rather than long-pressed, because the long press has already
        // opened selection mode and a tap now only adds to the selection.
        for (int i = 1; i < indexes.length; i++) {
            tapRow(grid, indexes[i] + 1);
            files.add(new File(pictures.get(indexes[i]).getPath()));
        }
        // The bottom delete button asks for confirmation, and OK moves the selection into the
        // trash. The returned files are the original locations a restore should bring back.
        recent.findViewById(R.id.bottom_menu_delete).performClick();
        tapInDialog(R.id.dialog_button_ok);
        return files;
    }

    private TrashActivity openTrash() throws Exception {
        TrashActivity.start(recent);
        // The trash is started from the recent screen, and openNext picks up the activity it
        // launched.
        return openNext(recent, TrashActivity.class);
    }

    private static List<ImageEntity> listed(TrashActivity trash) {
        RecyclerView grid = trash.findViewById(R.id.recyclerview);
        // The adapter's list is returned as it is, so a later call reflects the trash after each
        // action.
        return ((ImageGridAdapter) grid.getAdapter()).getImages();
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        // Waiting after the click lets the work the click started finish before the caller
        // asserts.
        GalleryTestSupport.settle();
    }

    @Test
    public void trashListsDeletedPicturesAndRestoresThemToTheirFolder() throws Exception {
        List<File> deleted = delete(0, 1);
        TrashActivity trash = openTrash();
        assertEquals(2, listed(trash).size());
        assertEquals(app().getString(R.string.trash_auto_clear_msg, 30), text(trash, R.id.trash_auto_clear_tag));

        RecyclerView grid = trash.findViewById(R.id.recyclerview);
        // The trash grid has no date header, so row 0 is the first trashed picture. Its original
        // path is read before the restore, because the entry then leaves the list.
        longPressRow(grid, 0);
        File restored = new File(listed(trash).get(0).getOriginalPath());
        click(trash, R.id.bottom_trash_menu_restore);
        assertEquals(app().getString(R.string.restore_msg), text(dialog(), R.id.dialog_message));
        tapInDialog(R.id.dialog_button_ok);

        // The restored file is back on disk at one of the deleted locations and is listed by the
        // media store. Only one picture stays in the repository and in the grid.
        assertTrue(restored.exists());
        assertTrue(deleted.contains(restored));
        assertTrue(mediaPaths().contains(restored.getPath()));
        assertEquals(1, MediaRepository.getInstance().getTrashImages().size());
        assertEquals(1, listed(trash).size());
    }

    @Test
    public void restoreAndDeleteRefuseAnEmptySelection() throws Exception {
        delete(0);
        TrashActivity trash = openTrash();
        longPressRow(trash.findViewById(R.id.recyclerview), 0);
        // The first select-all click selects both entries and the second clears them. Restore and
        // delete then each face an empty selection, show the same toast and leave the trash's one
        // picture in place.
        trash.findViewById(R.id.select_all).performClick();
        trash.findViewById(R.id.select_all).performClick();
        GalleryTestSupport.settle();
        click(trash, R.id.bottom_trash_menu_restore);
        assertEquals(app().getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        click(trash, R.id.bottom_trash_menu_delete);
        assertEquals(app().getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        assertEquals(1, MediaRepository.getInstance().getTrashImages().size());
    }

    @Test
    public void emptyingTheTrashDeletesForGood() throws Exception {
        delete(0, 1);
        // The trashed paths are collected before emptying, because the repository's trash list is
        // empty afterwards.
        List<String> trashedFiles = new ArrayList<>();
        for (ImageEntity entity : MediaRepository.getInstance().getTrashImages()) {
            trashedFiles.add(entity.getPath());
        }
        TrashActivity trash = openTrash();
        // The overflow item is sent straight to onOptionsItemSelected, and the popup's empty entry
        // asks to confirm deleting 2 pictures.
        trash.onOptionsItemSelected(shadowOf(trash).getOptionsMenu().findItem(R.id.menu_more));
        tapMenu(R.string.trash_empty);
        assertEquals(app().getString(R.string.confirm_delete_s, 2), text(dialog(), R.id.dialog_message));
        tapInDialog(R.id.dialog_button_ok);

        for (String path : trashedFiles) {
            assertFalse(new File(path).exists());
        }
        assertTrue(MediaRepository.getInstance().getTrashImages().isEmpty());
        assertTrue(listed(trash).isEmpty());
        // After emptying, mediaPaths still lists three paths.
        assertEquals(3, mediaPaths().size());
    }

    @Test
    public void shorterTrashTimeClearsWhatIsOlder() throws Exception {
        delete(0);
        // the first picture went into the trash ten days ago
        String older = MediaRepository.getInstance().getTrashImages().get(0).getPath();
        // Writing delete_time straight into private_media back-dates the first trashed picture by
        // 10 days. That is inside the default 30 but past the 7 chosen below.
        GalleryDatabase.getInstance().getWritableDatabase().execSQL("UPDATE private_media SET delete_time=? WHERE path=?",
                new Object[]{System.currentTimeMillis() - Duration.ofDays(10).toMillis(), older});
        // shown() is read again, so index 0 is now the picture that moved to the front after the
        // first deletion. The trash then holds two entries of different ages.
        delete(0);
        TrashActivity trash = openTrash();
        assertEquals(2, listed(trash).size());

        // The settings entry is chosen through the trash's own menu callback, with no view passed.
        trash.onMenuItemClick(app.gallery.menu.MenuItem2.create(R.string.setting), null);
        SettingActivity settings = openNext(trash, SettingActivity.class);
        click(settings, R.id.trash_time_view);
        // Choosing 7 days clears the 10-day-old entry at once: its file is gone and one entry is
        // left. After returning, the trash shows one picture and the tag reads 7.
        find(dialog().getWindow().getDecorView(), app().getString(R.string.setting_trash_times_value, "7")).performClick();
        GalleryTestSupport.settle();

        assertFalse(new File(older).exists());
        assertEquals(1, MediaRepository.getInstance().getTrashImages().size());
        ManageSupport.returnTo(trash);
        assertEquals(1, listed(trash).size());
        assertEquals(app().getString(R.string.trash_auto_clear_msg, 7), text(trash, R.id.trash_auto_clear_tag));
    }

    @Test
    public void openingTheTrashClearsWhatIsOlderThanTheTrashTime() throws Exception {
        delete(0, 1);
        // the first picture went into the trash 31 days ago, past the 30 days kept
        String expired = MediaRepository.getInstance().getTrashImages().get(0).getPath();
        // 31 days is past the 30 kept by default, so only this entry is due for clearing when the
        // trash opens.
        GalleryDatabase.getInstance().getWritableDatabase().execSQL("UPDATE private_media SET delete_time=? WHERE path=?",
                new Object[]{System.currentTimeMillis() - Duration.ofDays(31).toMillis(), expired});
        TrashActivity trash = openTrash();
        // The clearing done on opening is waited for before the file and the lists are checked.
        GalleryTestSupport.settle();

        assertFalse(new File(expired).exists());
        assertEquals(1, MediaRepository.getInstance().getTrashImages().size());
        assertEquals(1, listed(trash).size());
    }

    @Test
    public void trashPreviewRestoresThePictureShown() throws Exception {
        // The third picture of the recent grid goes to the trash alone, so row 0 of the trash grid
        // is that picture.
        List<File> deleted = delete(2);
        TrashActivity trash = openTrash();
        tapRow(trash.findViewById(R.id.recyclerview), 0);
        PhotoPreviewTrashActivity preview = openNext(trash, PhotoPreviewTrashActivity.class);
        click(preview, R.id.preview_more);
        tapMenu(R.string.main_restore);
        // Restore from the preview's menu puts the file back, empties the trash and finishes the
        // preview screen.
        tapInDialog(R.id.dialog_button_ok);

        assertTrue(deleted.get(0).exists());
        assertTrue(MediaRepository.getInstance().getTrashImages().isEmpty());
        assertTrue(preview.isFinishing());
    }
}
