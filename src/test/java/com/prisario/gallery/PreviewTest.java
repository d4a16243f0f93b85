/*
 * Exercises the full-screen preview under Robolectric over the five-picture gallery. openPreview
 * enters the preview as a user would, from the recent pictures grid, and records that grid's order
 * in shown, so page indices can be mapped to files. Tests drive the preview's buttons and menus,
 * move time forward on the main looper for the slideshows, and check results on disk, in the media
 * store rows and in the repository's trash. tearDown closes the screens and puts back the static
 * AppConfig fields that some tests change, because static values would otherwise carry over to
 * later tests.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.dialog;
import static com.prisario.gallery.ManageSupport.mediaId;
import static com.prisario.gallery.ManageSupport.mediaPaths;
import static com.prisario.gallery.ManageSupport.next;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.rowWithText;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.tapMenu;
import static com.prisario.gallery.ManageSupport.tapRow;
import static com.prisario.gallery.ManageSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentUris;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.format.Formatter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.viewpager2.widget.ViewPager2;

import com.prisario.gallery.activity.DetailPreviewActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.PhotoPreviewIntentActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import androidx.recyclerview.widget.RecyclerView;

import app.gallery.adapter.ImageGridAdapter;
import app.gallery.data.MediaRepository;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * The full-screen preview: opened from a grid of pictures, swiped, its buttons (details, set as,
 * rename, delete), the slideshow, and a picture opened from another app.
 */
@RunWith(RobolectricTestRunner.class)
public class PreviewTest {

    private File root;
    /** The pictures of the grid the preview was opened from, in its order. */
    private List<ImageEntity> shown;

    @Before
    public void setUp() throws Exception {
        root = ManageSupport.setUpGallery();
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
        // Restores the static settings to the values the other tests expect at start, since a
        // static field keeps its value from one test to the next.
        AppConfig.trashTime = 30;
        AppConfig.slideTime = 3;
        AppConfig.autoSlideTime = 8;
        AppConfig.hidePic = false;
    }

    /** Opens the recent pictures and taps the picture at index, as a user does. */
    private PhotoPreviewActivity openPreview(int index) throws Exception {
        // The preview is opened from the recent grid so it gets the same list and starting
        // position a real tap gives it.
        RecentImageActivity recent = open(RecentImageActivity.class);
        RecyclerView grid = recent.findViewById(R.id.recyclerview);
        // Copies the adapter's list, so later changes to the adapter cannot alter the order
        // recorded here.
        shown = new ArrayList<>(((ImageGridAdapter) grid.getAdapter()).getImages());
        assertEquals(5, shown.size());
        // row 0 is the date header
        tapRow(grid, index + 1);
        return openNext(recent, PhotoPreviewActivity.class);
    }

    private static void tap(android.app.Activity activity, int id) throws InterruptedException {
        // Clicks the view by id and settles, so whatever the click started has run before the
        // caller asserts.
        activity.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    @Test
    public void opensTappedPictureSwipesAndShowsDetails() throws Exception {
        PhotoPreviewActivity preview = openPreview(1);
        ViewPager2 pager = preview.findViewById(R.id.preview_view_pager);
        assertEquals(5, pager.getAdapter().getItemCount());
        // Tapping grid picture 1 opens page 1, which shows that the pager follows the grid's order
        // and that shown indexes the pages.
        assertEquals(1, pager.getCurrentItem());

        // Moves to page 3 without animation, so the details opened next belong to shown.get(3).
        pager.setCurrentItem(3, false);
        tap(preview, R.id.preview_details);

        DetailPreviewActivity details = openNext(preview, DetailPreviewActivity.class);
        File file = new File(shown.get(3).getPath());
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        // Reads only the picture's size without decoding pixels, to build the expected "width x
        // height" text.
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getPath(), bounds);
        assertEquals(file.getPath(), text(details, R.id.detail_path));
        assertEquals(file.getName(), text(details, R.id.detail_title));
        assertEquals(bounds.outWidth + " x " + bounds.outHeight, text(details, R.id.detail_width_height));
        // The expected size is the platform's formatted file size in upper case, which is what the
        // details screen shows.
        assertEquals(Formatter.formatFileSize(app(), file.length()).toUpperCase(), text(details, R.id.detail_size));
        assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm").format(file.lastModified()), text(details, R.id.detail_last_modify));
    }

    @Test
    public void slideshowMovesOnAfterSlideTimeAndBackReturnsToThatPicture() throws Exception {
        // slideTime is in seconds here: with 2, the page must still be 0 at 1900 ms and be 1 after
        // 2100 ms.
        AppConfig.slideTime = 2;
        // the cube, as the settings name it
        AppPrefs.getInstance().setSlideAnimType(4);
        PhotoPreviewActivity preview = openPreview(0);
        tap(preview, R.id.preview_more);
        tapMenu(R.string.play_slide_show);
        // The slideshow's pager is the first child of the slide container.
        ViewPager2 slides = (ViewPager2) ((ViewGroup) preview.findViewById(R.id.preview_slide_view)).getChildAt(0);
        assertEquals(0, slides.getCurrentItem());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(0, slides.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1, slides.getCurrentItem());
        // a page on its way turns about its edge like a side of a cube
        slides.beginFakeDrag();
        // Dragging by a negative quarter of the width pulls toward the next page, so page 1 starts
        // to leave the screen.
        slides.fakeDragBy(-slides.getWidth() / 4f);
        // ViewPager2 keeps its pages in an internal RecyclerView, its first child, where the page
        // for position 1 can be found.
        View page = ((RecyclerView) slides.getChildAt(0)).getLayoutManager().findViewByPosition(1);
        assertTrue(page.getRotationY() < 0f);
        slides.endFakeDrag();
        // Lets the drag settle before back is pressed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));

        preview.onBackPressed();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Back ends the slideshow on the page it had reached, and the preview stays open.
        assertEquals(1, ((ViewPager2) preview.findViewById(R.id.preview_view_pager)).getCurrentItem());
        assertFalse(preview.isFinishing());
    }

    @Test
    public void autoSlideshowStartsAfterTheAutoPlayInterval() throws Exception {
        AppPrefs.getInstance().setAutoSlide(true);
        // The slideshow waits for the 2-second auto interval, while the 6-second slide time keeps
        // pages from turning during the check.
        AppConfig.autoSlideTime = 2;
        AppConfig.slideTime = 6;
        Settings.System.putInt(app().getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, 30000);
        PhotoPreviewActivity preview = openPreview(0);
        View slides = preview.findViewById(R.id.preview_slide_view);
        // each touch starts the countdown again
        preview.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertEquals(View.GONE, slides.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.VISIBLE, slides.getVisibility());
    }

    @Test
    public void setAsHandsThePictureToTheChosenApp() throws Exception {
        ManageSupport.grantAllFilesAccess();
        PhotoPreviewActivity preview = openPreview(2);
        tap(preview, R.id.preview_more);
        tapMenu(R.string.set_up_photos);

        // Set as starts a chooser for a result, and that chooser wraps the ATTACH_DATA intent with
        // the picture.
        Intent chooser = shadowOf(preview).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        assertEquals("image/*", attach.getType());
        assertTrue((attach.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        // The picture goes out as a media store URI with read permission granted, and querying
        // that URI gives back the file path of shown.get(2).
        assertEquals("media", attach.getData().getAuthority());
        try (Cursor row = app().getContentResolver().query(attach.getData(), new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            assertTrue(row.moveToFirst());
            assertEquals(shown.get(2).getPath(), row.getString(0));
        }
    }

    @Test
    public void pictureOpenedFromAnotherAppShowsItsAlbum() throws Exception {
        File beach = new File(root, "Pictures/Holiday/beach.png");
        // The URI is built from the media row id of beach.png, as another app would send it.
        Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, mediaId(beach));
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(uri, "image/png");
        List<ResolveInfo> viewers = app().getPackageManager().queryIntentActivities(view, 0);
        // Exactly one activity in the app answers this VIEW intent, and it is the intent viewer.
        assertEquals(1, viewers.size());
        assertEquals(PhotoPreviewIntentActivity.class.getName(), viewers.get(0).activityInfo.name);

        PhotoPreviewIntentActivity viewer = open(PhotoPreviewIntentActivity.class,
                view.setClassName(app(), viewers.get(0).activityInfo.name));
        ViewPager2 pager = viewer.findViewById(R.id.preview_view_pager);
        // The viewer shows the whole album of the picture it was given: Holiday has 2 pictures.
        assertEquals(2, pager.getAdapter().getItemCount());
        tap(viewer, R.id.preview_details);
        DetailPreviewActivity details = openNext(viewer, DetailPreviewActivity.class);
        assertEquals(beach.getPath(), text(details, R.id.detail_path));

        // a picture another app hands over by its file address, outside the media store
        File shared = new File(app().getCacheDir(), "shared.png");
        // A 40 by 30 picture in the cache directory has no media store row, so only the file URI
        // can lead to it.
        GalleryTestSupport.writePicture(shared, Color.MAGENTA, 40, 30);
        PhotoPreviewIntentActivity other = open(PhotoPreviewIntentActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(shared), "image/png").setClass(app(), PhotoPreviewIntentActivity.class));
        assertNotNull(((ImageView) other.findViewById(R.id.preview_page_image)).getDrawable());

        // with small pictures hidden, the small picture asked for is still the one shown, alone
        AppConfig.hidePic = true;
        // new Intent(view) copies the first intent, including the class name set on it earlier.
        PhotoPreviewIntentActivity small = open(PhotoPreviewIntentActivity.class, new Intent(view));
        assertEquals(1, ((ViewPager2) small.findViewById(R.id.preview_view_pager)).getAdapter().getItemCount());
        tap(small, R.id.preview_details);
        assertEquals(beach.getPath(), text(openNext(small, DetailPreviewActivity.class), R.id.detail_path));
    }

    @Test
    public void viewerRefusesMissingAndForeignFiles() throws Exception {
        PhotoPreviewIntentActivity empty = open(PhotoPreviewIntentActivity.class,
                new Intent(Intent.ACTION_VIEW).setClass(app(), PhotoPreviewIntentActivity.class));
        // With no data at all, the viewer shows open_failed and finishes.
        assertEquals(app().getString(R.string.open_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(empty.isFinishing());

        PhotoPreviewIntentActivity foreign = open(PhotoPreviewIntentActivity.class, new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.parse("content://com.example.chat/files/photo.jpg"), "image/jpeg")
                .setClass(app(), PhotoPreviewIntentActivity.class));
        // Deleting a picture behind another app's content URI is refused with a toast, and the
        // media store still holds all 5 rows.
        tap(foreign, R.id.preview_delete);
        assertEquals(app().getString(R.string.can_not_operation), ShadowToast.getTextOfLatestToast());
        assertEquals(5, mediaPaths().size());
    }

    @Test
    public void renameRenamesTheFileAndItsMediaRow() throws Exception {
        PhotoPreviewActivity preview = openPreview(0);
        File old = new File(shown.get(0).getPath());
        tap(preview, R.id.preview_more);
        tapMenu(R.string.main_rename);
        EditText name = dialog().findViewById(R.id.dialog_edittext);
        // The extension keeps its dot, so the expected new name is "sunset" followed by, for
        // example, ".png".
        String extension = old.getName().substring(old.getName().lastIndexOf('.'));
        name.setText("sunset");
        tapInDialog(R.id.dialog_confirm);

        File renamed = new File(old.getParentFile(), "sunset" + extension);
        assertFalse(old.exists());
        assertTrue(renamed.exists());
        // The media row moves to the new path, and the old path no longer appears.
        assertTrue(mediaPaths().contains(renamed.getPath()));
        assertFalse(mediaPaths().contains(old.getPath()));
    }

    @Test
    public void copyToAnAlbumAddsTheCopyBesideThePicture() throws Exception {
        PhotoPreviewActivity preview = openPreview(1);
        File picture = new File(shown.get(1).getPath());
        // Picks the album the picture is not already in, so the copy lands in the other folder.
        String album = picture.getPath().contains("Camera") ? "Holiday" : "Camera";
        tap(preview, R.id.preview_more);
        tapMenu(R.string.copy_to);
        MoveToAlbumActivity move = openNext(preview, MoveToAlbumActivity.class);
        RecyclerView albums = move.findViewById(R.id.recyclerview);
        tapRow(albums, rowWithText(albums, album));

        // the copy joins the pictures and the copied picture stays on screen
        ViewPager2 pager = preview.findViewById(R.id.preview_view_pager);
        // There are now six pages, the five plus the copy, and the current index has moved from 1
        // to 2.
        assertEquals(6, pager.getAdapter().getItemCount());
        assertEquals(2, pager.getCurrentItem());
    }

    @Test
    public void renameRefusesEmptyTakenAndForbiddenNames() throws Exception {
        PhotoPreviewActivity preview = openPreview(0);
        File file = new File(shown.get(0).getPath());
        String extension = file.getName().substring(file.getName().lastIndexOf('.'));
        File other = null;
        // Looks for another picture in the same folder with the same extension, so its base name
        // collides once the dialog adds the extension.
        for (File sibling : file.getParentFile().listFiles()) {
            if (!sibling.equals(file) && sibling.getName().endsWith(extension)) {
                other = sibling;
            }
        }
        tap(preview, R.id.preview_more);
        tapMenu(R.string.main_rename);
        EditText name = dialog().findViewById(R.id.dialog_edittext);

        name.setText("  ");
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.rename_not_empty), ShadowToast.getTextOfLatestToast());

        // The sibling's name without its extension is typed, as a user would type it.
        name.setText(other.getName().replace(extension, ""));
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.name_has_existed), ShadowToast.getTextOfLatestToast());

        name.setText("a/b");
        // Typing a slash is refused as it is entered: the field stays empty and the toast names
        // the character.
        assertEquals("", name.getText().toString());
        assertTrue(ShadowToast.getTextOfLatestToast().contains("/"));

        // No attempt renamed either file, and the dialog is still open.
        assertTrue(file.exists() && other.exists());
        assertTrue(dialog().isShowing());
    }

    @Test
    public void deleteMovesToTrashWhenTrashIsOn() throws Exception {
        ManageSupport.grantAllFilesAccess();
        PhotoPreviewActivity preview = openPreview(0);
        File file = new File(shown.get(0).getPath());
        tap(preview, R.id.preview_delete);
        // With trash on, the dialog asks to move 1 picture to the trash rather than to delete it.
        assertEquals(app().getString(R.string.confirm_trash, 1), text(dialog(), R.id.dialog_message));
        tapInDialog(R.id.dialog_button_ok);

        assertFalse(file.exists());
        assertFalse(mediaPaths().contains(file.getPath()));
        List<ImageEntity> trash = MediaRepository.getInstance().getTrashImages();
        assertEquals(1, trash.size());
        // The trash entry remembers the original path, while its own path points to the moved
        // file.
        assertEquals(file.getPath(), trash.get(0).getOriginalPath());
        File trashed = new File(trash.get(0).getPath());
        assertTrue(trashed.exists());
        // Trashed images go to an "image" folder inside a hidden folder named after the app's
        // package, at the root of external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "." + app().getPackageName() + "/image"), trashed.getParentFile());
        assertEquals(4, ((ViewPager2) preview.findViewById(R.id.preview_view_pager)).getAdapter().getItemCount());
    }

    @Test
    public void deleteRemovesForGoodWhenTrashIsOff() throws Exception {
        ManageSupport.grantAllFilesAccess();
        // A trash time of 0 turns the trash off, so deleting removes the file for good.
        AppConfig.trashTime = 0;
        PhotoPreviewActivity preview = openPreview(0);
        File file = new File(shown.get(0).getPath());
        tap(preview, R.id.preview_delete);
        assertEquals(app().getString(R.string.confirm_delete, 1), text(dialog(), R.id.dialog_message));
        tapInDialog(R.id.dialog_button_ok);

        assertFalse(file.exists());
        assertFalse(mediaPaths().contains(file.getPath()));
        // One of the 5 media rows is gone, and nothing entered the trash.
        assertEquals(4, mediaPaths().size());
        assertTrue(MediaRepository.getInstance().getTrashImages().isEmpty());
    }
}
