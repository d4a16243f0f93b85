/*
 * Drives the photo editor's picker screen under Robolectric over the sample gallery that
 * ManageSupport.setUpGallery writes, and checks what the screen shows, what it starts and what it
 * hands back. Each test opens the picker through openPicker, or through the stitch editor. It then
 * taps titles, rows and buttons with ManageSupport's helpers and reads back texts, item counts,
 * toasts, started intents and results. The only shared state is root, set again before every test,
 * and tearDown hands the opened screens to ManageSupport.closeScreens afterwards.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.next;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.row;
import static com.prisario.gallery.ManageSupport.rowWithText;
import static com.prisario.gallery.ManageSupport.tapRow;
import static com.prisario.gallery.ManageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.PhotoSelectListener;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.PicsewParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import app.gallery.album.AlbumHelper;

import photo.view.hd.gallery.R;

/**
 * The photo editor's picture picker (PhotoSelectActivity) over the sample pictures (Camera: 3,
 * Holiday: 2): albums, the grid, the strip of chosen pictures, its limits, the preview, the
 * screen the choice opens, and the single picture handed back to the stitch editor that asked.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotoSelectTest {

    /**
     * Directory the sample gallery is written under. Expected picture paths such as
     * Pictures/Holiday are built from it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test gets the gallery back as setUpGallery leaves it.
        root = ManageSupport.setUpGallery();
    }

    @After
    public void tearDown() {
        // JUnit runs this after every test, failed ones included, so screens a test leaves open
        // are handed to closeScreens.
        ManageSupport.closeScreens();
    }

    /** Opens the picker as its callers do: PhotoSelectActivity.openForResult with their params. */
    private PhotoSelectActivity openPicker(int selectMode, int requestType) throws InterruptedException {
        // A plain set-up Activity acts as the caller. Its shadow records the start that
        // openForResult makes, so the picker's intent can be read back.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        PhotoSelectParams params = new PhotoSelectParams();
        params.setSelectMode(selectMode);
        params.setRequestType(requestType);
        params.setSelectListener(new PhotoSelectListener());
        // Request code 25 is only checked to come back on the recorded start. The picker itself is
        // built from that start's intent.
        PhotoSelectActivity.openForResult(caller, 25, params);
        ShadowActivity.IntentForResult started = shadowOf(caller).getNextStartedActivityForResult();
        assertEquals(25, started.requestCode);
        // Also takes the same start off the caller's plain started-activity queue, where
        // Robolectric records a start for result as well.
        shadowOf(caller).getNextStartedActivity();
        // The picker is built from the started intent, so it sees exactly the extras openForResult
        // put in.
        return open(PhotoSelectActivity.class, started.intent);
    }

    private static RecyclerView list(Activity activity, int id) {
        // The generic findViewById casts the found view to the RecyclerView return type.
        return activity.findViewById(id);
    }

    @Test
    public void chosenPictureOfAnAlbumOpensTheEditor() throws Exception {
        // With mode 0 and request type 0, the checks below expect one picture at most ("1/1"),
        // with Next opening PhotoEditorActivity.
        PhotoSelectActivity picker = openPicker(0, 0);
        RecyclerView grid = list(picker, R.id.photoGrid);
        RecyclerView albums = list(picker, R.id.albumList);
        assertEquals("All photos", text(picker, R.id.photoSelectTitle));
        // 5 is every sample picture: Camera's 3 plus Holiday's 2.
        assertEquals(5, grid.getAdapter().getItemCount());
        // all pictures first, then the media store's buckets
        assertEquals(3, albums.getAdapter().getItemCount());

        // Tapping the title shows the album list. Picking an album hides it again, renames the
        // title and narrows the grid.
        picker.findViewById(R.id.photoSelectTitle).performClick();
        assertEquals(View.VISIBLE, albums.getVisibility());
        assertEquals(0, rowWithText(albums, "All photos"));
        int holiday = rowWithText(albums, "Holiday");
        assertEquals("2", text(row(albums, holiday), R.id.albumCount));
        tapRow(albums, holiday);
        assertEquals(View.GONE, albums.getVisibility());
        assertEquals("Holiday", text(picker, R.id.photoSelectTitle));
        // Only Holiday's 2 pictures remain in the grid.
        assertEquals(2, grid.getAdapter().getItemCount());

        // Each grid row carries a badge with how many times its picture is in the strip, here 1.
        tapRow(grid, 1);
        RecyclerView strip = list(picker, R.id.selectedList);
        assertEquals(1, strip.getAdapter().getItemCount());
        assertEquals("1/1", text(picker, R.id.selectedCount));
        assertEquals("1", text(row(grid, 1), R.id.photoCount));

        // Next hands the chosen file to PhotoEditorActivity as EditorParams under EXTRA_PARAMS.
        // Its path must lie under Pictures/Holiday and name a real file.
        picker.findViewById(R.id.selectNext).performClick();
        Intent editor = shadowOf(picker).getNextStartedActivity();
        assertEquals("com.prisario.photoeditor.activity.PhotoEditorActivity", editor.getComponent().getClassName());
        EditorParams params = editor.getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        String path = params.getImagePath();
        assertTrue(path, path.startsWith(new File(root, "Pictures/Holiday").getPath()));
        assertTrue(new File(path).isFile());
    }

    @Test
    public void choiceKeepsToTheLimits() throws Exception {
        // the free collage takes up to 9 pictures; a picture may be chosen more than once
        PhotoSelectActivity picker = openPicker(0, 2);
        RecyclerView grid = list(picker, R.id.photoGrid);
        RecyclerView strip = list(picker, R.id.selectedList);

        // With nothing chosen, Next only toasts and starts no screen.
        picker.findViewById(R.id.selectNext).performClick();
        assertEquals("Choose at least 1 photo", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(picker).getNextStartedActivity());

        // Tapping the same row nine times puts nine copies in the strip, and that row's badge
        // counts them.
        for (int i = 0; i < 9; i++) {
            tapRow(grid, 0);
        }
        assertEquals("9/9", text(picker, R.id.selectedCount));
        assertEquals("9", text(row(grid, 0), R.id.photoCount));
        // A tenth pick of another picture is refused with a toast. The strip stays at 9 and that
        // picture's badge stays hidden.
        tapRow(grid, 1);
        assertEquals("You can choose up to 9 photos", ShadowToast.getTextOfLatestToast());
        assertEquals(9, strip.getAdapter().getItemCount());
        assertEquals(View.GONE, row(grid, 1).findViewById(R.id.photoCount).getVisibility());

        // the strip's delete button gives one back
        row(strip, 0).findViewById(R.id.deleteButton).performClick();
        GalleryTestSupport.settle();
        // Removing one strip entry, a copy of picture 0, lowers both the count and row 0's badge
        // from 9 to 8.
        assertEquals("8/9", text(picker, R.id.selectedCount));
        assertEquals(8, strip.getAdapter().getItemCount());
        assertEquals("8", text(row(grid, 0), R.id.photoCount));
    }

    @Test
    public void previewShowsThePicturesAndChoosesTheOneShown() throws Exception {
        // Request type 1 allows 18 pictures, as the "1/18" count below shows.
        PhotoSelectActivity picker = openPicker(0, 1);
        RecyclerView grid = list(picker, R.id.photoGrid);
        // A long press on row 3 opens the preview pager at that picture. "4/5" is its place
        // counted from 1 among the 5.
        row(grid, 3).performLongClick();
        GalleryTestSupport.settle();
        View pager = picker.findViewById(R.id.photoPager);
        assertEquals(View.VISIBLE, pager.getVisibility());
        assertEquals("4/5", text(picker, R.id.photoSelectTitle));

        // Add chooses the picture the pager shows, so row 3's badge becomes 1.
        picker.findViewById(R.id.photoSelectAdd).performClick();
        GalleryTestSupport.settle();
        assertEquals("1/18", text(picker, R.id.selectedCount));
        assertEquals("1", text(row(grid, 3), R.id.photoCount));

        // back closes the preview, not the picker
        picker.onBackPressed();
        assertEquals(View.GONE, pager.getVisibility());
        assertEquals("All photos", text(picker, R.id.photoSelectTitle));
        // The picker is still running, so back was taken by the preview.
        assertTrue(!picker.isFinishing());
    }

    @Test
    public void singlePictureGoesBackToTheStitchEditorThatAskedForIt() throws Exception {
        // the stitch editor, opened as the collage picker's "next" opens it, over one picture
        CollageSelectActivity collage = open(CollageSelectActivity.class,
                new Intent(ManageSupport.app(), CollageSelectActivity.class).putExtra("type", 3));
        // The photo's size is set directly rather than read from the file.
        Photo first = new Photo();
        first.setPath(new File(root, "DCIM/Camera/IMG_0.jpg").getPath());
        first.setWidth(64);
        first.setHeight(48);
        PicsewParams params = new PicsewParams();
        params.setPhotos(new ArrayList<>(Collections.singletonList(first)));
        params.setSavePath(AlbumHelper.collagesPath);
        params.setListener(new CollageSelectActivity.CollageListener());
        // Request code 2. openNext builds the stitch editor from the start the collage screen
        // recorded.
        EditorLauncher.startPicsew(collage, 2, params);
        PicsewActivity picsew = openNext(collage, PicsewActivity.class);

        // its strip's "add" opens the picker, where one tap chooses a picture and hands it back
        picsew.findViewById(R.id.picsew_menu_photos).performClick();
        GalleryTestSupport.settle();
        tapRow(list(picsew, R.id.photoRecyclerView), 0);
        // The intent the stitch editor started is kept so the picker's answer can be replayed into
        // it below.
        Intent pick = next(picsew, PhotoSelectActivity.class);
        PhotoSelectActivity picker = open(PhotoSelectActivity.class, pick);
        // Asked for a single picture, the picker hides its strip of chosen pictures. One tap then
        // finishes it with RESULT_OK and the photo under key_selected_photo.
        assertEquals(View.GONE, picker.findViewById(R.id.selectedLayout).getVisibility());
        tapRow(list(picker, R.id.photoGrid), 0);
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Photo photo = shadowOf(picker).getResultIntent().getParcelableExtra("key_selected_photo");
        assertNotNull(photo);
        assertTrue(new File(photo.getPath()).isFile());

        // Replays the picker's result into the stitch editor's onActivityResult. The new photo
        // goes after the first one, at index 1, and its real path is the file that was chosen.
        shadowOf(picsew).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        GalleryTestSupport.settle();
        assertEquals(2, picsew.getPhotos().size());
        assertEquals(photo.getPath(), picsew.getPhotos().get(1).getRealPath());
    }
}
