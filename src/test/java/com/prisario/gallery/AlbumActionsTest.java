/*
 * Robolectric tests that drive the gallery's screens the way a user would and then check the
 * result on disk, in the media store and in album data. Each test starts from a fresh gallery made
 * by ManageSupport.setUpGallery. The counts asserted imply that this gallery holds three pictures
 * in DCIM/Camera and two in Pictures/Holiday, five in all. Screens are opened with open and
 * openNext and worked with tapRow, tapMenu and tapInDialog. The tests then read mediaPaths,
 * AlbumHelper and DataManager for what changed.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.dialog;
import static com.prisario.gallery.ManageSupport.longPressRow;
import static com.prisario.gallery.ManageSupport.mediaPaths;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.rowWithText;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.tapMenu;
import static com.prisario.gallery.ManageSupport.tapRow;
import static com.prisario.gallery.ManageSupport.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.net.Uri;
import android.os.Parcel;
import android.provider.Settings;
import android.text.format.Formatter;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.DetailAlbumActivity;
import com.prisario.gallery.activity.ExcludeAlbumActivity;
import com.prisario.gallery.activity.MoveToAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.activity.SetCoverActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.CollageParams;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import app.gallery.adapter.ImageGridAdapter;
import app.gallery.album.AlbumHelper;
import app.gallery.imageops.AppConfig;
import app.gallery.main.module.data.DataManager;
import photo.view.hd.gallery.R;

/**
 * What the user does with pictures and albums from the grids: share, copy and move to an album,
 * new albums, add pictures to an album, album cover, excluded albums, album details, recent
 * pictures and the collage picker.
 */
@RunWith(RobolectricTestRunner.class)
public class AlbumActionsTest {

    /**
     * The gallery folder from setUpGallery. Tests build paths such as DCIM/Camera and
     * Pictures/Holiday under it.
     */
    private File root;
    /**
     * Set only by tests that open RecentImageActivity. grid, shown, selectPicturesOf and
     * openMoveScreen all read it, so it must be opened first.
     */
    private RecentImageActivity recent;

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each test starts from the same five pictures whatever earlier
        // tests moved or copied.
        root = ManageSupport.setUpGallery();
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
    }

    private RecyclerView grid() {
        return recent.findViewById(R.id.recyclerview);
    }

    private List<ImageEntity> shown() {
        // Copied into a new list so the caller holds its own list object rather than the
        // adapter's.
        return new ArrayList<>(((ImageGridAdapter) grid().getAdapter()).getImages());
    }

    /** Opens the recent pictures and selects those of the album (by folder name). */
    private List<File> selectPicturesOf(String folder) throws Exception {
        // The first matching picture is long-pressed to start selecting, and each later one is
        // tapped to add it. The grid position is the list index plus 1 because of the date header,
        // so pictures at indices 0 and 2 are rows 1 and 3. This holds only while a single header
        // sits above all of them.
        recent = open(RecentImageActivity.class);
        List<File> selected = new ArrayList<>();
        List<ImageEntity> pictures = shown();
        for (int i = 0; i < pictures.size(); i++) {
            File file = new File(pictures.get(i).getPath());
            // Only the parent folder's name is compared, so "Camera" matches DCIM/Camera and
            // "Holiday" matches Pictures/Holiday.
            if (file.getParentFile().getName().equals(folder)) {
                // row 0 is the date header
                if (selected.isEmpty()) {
                    longPressRow(grid(), i + 1);
                } else {
                    tapRow(grid(), i + 1);
                }
                selected.add(file);
            }
        }
        return selected;
    }

    private static void click(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    /**
     * Opens the bottom "more" menu on the recent screen and picks the entry with the given title
     * (copy_to or move_to). It returns the MoveToAlbumActivity that recent started.
     */
    private MoveToAlbumActivity openMoveScreen(int menuTitle) throws Exception {
        click(recent, R.id.bottom_menu_more);
        tapMenu(menuTitle);
        return openNext(recent, MoveToAlbumActivity.class);
    }

    private static GroupEntity album(String name) {
        // Searches every album by bucket name and returns null when none has that name, which the
        // excluded-album test relies on.
        for (GroupEntity group : AlbumHelper.getAllAlbums(app(), AppConfig.ALBUM_TYPE_ALL)) {
            if (name.equals(group.getBucketName())) {
                return group;
            }
        }
        return null;
    }

    @Test
    public void sharedPicturesGoOutThroughTheFileProviderWithReadPermission() throws Exception {
        // Registers an activity that accepts SEND and SEND_MULTIPLE for image types, so the share
        // screen lists exactly one target app.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        ShadowPackageManager packages = shadowOf(app().getPackageManager());
        packages.addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        packages.addIntentFilterForActivity(chat, filter);

        List<File> selected = selectPicturesOf("Holiday");
        click(recent, R.id.bottom_menu_share);
        ShareActivity share = openNext(recent, ShareActivity.class);
        RecyclerView targets = share.findViewById(R.id.app_recyclerview1);
        // The registered activity is the only target offered.
        assertEquals(1, targets.getAdapter().getItemCount());
        tapRow(targets, 0);

        ShadowActivity.IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(chat, sent.intent.getComponent());
        // Two pictures are shared, so the intent is SEND_MULTIPLE with the read-URI grant flag
        // set.
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.intent.getAction());
        assertTrue((sent.intent.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        ArrayList<Uri> uris = sent.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        for (int i = 0; i < uris.size(); i++) {
            // Each URI uses the app's file-provider authority. Reading it back through the content
            // resolver must give the bytes of the matching selected file, in selection order.
            assertEquals(app().getPackageName() + ".authorities.fileprovider", uris.get(i).getAuthority());
            try (InputStream in = app().getContentResolver().openInputStream(uris.get(i))) {
                assertArrayEquals(Files.readAllBytes(selected.get(i).toPath()), in.readAllBytes());
            }
        }
    }

    @Test
    public void shareRefusesAnEmptySelection() throws Exception {
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(chat, filter);
        recent = open(RecentImageActivity.class);
        // Long-pressing row 1 selects just the newest picture.
        longPressRow(grid(), 1);
        click(recent, R.id.bottom_menu_share);
        ShareActivity share = openNext(recent, ShareActivity.class);
        // the one picture chosen is let go again on the share screen
        tapRow(share.findViewById(R.id.image_recyclerview), 0);
        tapRow(share.findViewById(R.id.app_recyclerview1), 0);
        // With nothing left selected, tapping the target shows the selected_picture toast instead
        // of sharing.
        assertEquals(app().getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        ShadowActivity.IntentForResult started;
        // Drains every activity started for a result and checks that none went to the registered
        // target.
        while ((started = shadowOf(share).getNextStartedActivityForResult()) != null) {
            assertFalse(chat.equals(started.intent.getComponent()));
        }
    }

    @Test
    public void copyToAlbumCopiesTheFiles() throws Exception {
        List<File> selected = selectPicturesOf("Camera");
        MoveToAlbumActivity move = openMoveScreen(R.string.copy_to);
        RecyclerView albums = move.findViewById(R.id.recyclerview);
        tapRow(albums, rowWithText(albums, "Holiday"));

        File holiday = new File(root, "Pictures/Holiday");
        for (File file : selected) {
            File copy = new File(holiday, file.getName());
            // A copy leaves the source in place, with byte-equal copies in Holiday that the media
            // store also lists.
            assertTrue(file.exists());
            assertArrayEquals(Files.readAllBytes(file.toPath()), Files.readAllBytes(copy.toPath()));
            assertTrue(mediaPaths().contains(copy.getPath()));
        }
        // The five original pictures plus three copies make 8.
        assertEquals(8, mediaPaths().size());
        assertEquals(Activity.RESULT_OK, shadowOf(move).getResultCode());
        // The move screen ends with RESULT_OK and finishes itself.
        assertTrue(move.isFinishing());
    }

    @Test
    public void moveToAlbumMovesTheFiles() throws Exception {
        List<File> selected = selectPicturesOf("Holiday");
        MoveToAlbumActivity move = openMoveScreen(R.string.move_to);
        RecyclerView albums = move.findViewById(R.id.recyclerview);
        // The camera album's row shows the localised R.string.camera text, not the folder name.
        tapRow(albums, rowWithText(albums, app().getString(R.string.camera)));

        File camera = new File(root, "DCIM/Camera");
        for (File file : selected) {
            assertFalse(file.exists());
            assertFalse(mediaPaths().contains(file.getPath()));
            assertTrue(new File(camera, file.getName()).exists());
            assertTrue(mediaPaths().contains(new File(camera, file.getName()).getPath()));
        }
        // A move keeps the total at 5, with the old paths gone from the media store and the new
        // ones present.
        assertEquals(5, mediaPaths().size());
    }

    @Test
    public void albumOutsideDcimAndPicturesNeedsAllFilesAccess() throws Exception {
        // Puts a picture in a folder outside DCIM and Pictures and registers it, so an album named
        // after its folder, "Images", is offered.
        GalleryTestSupport.writePicture(new File(root, "Telegram/Images/chat.jpg"), Color.MAGENTA, 40, 40);
        GalleryTestSupport.registerMediaStore(root);
        List<File> selected = selectPicturesOf("Camera");
        MoveToAlbumActivity move = openMoveScreen(R.string.move_to);
        RecyclerView albums = move.findViewById(R.id.recyclerview);
        int row = rowWithText(albums, "Images");
        // Without all-files access that album's row is dimmed to 0.3 alpha.
        assertEquals(0.3f, ManageSupport.row(albums, row).getAlpha(), 0.01f);

        tapRow(albums, row);
        // The first tap only asks for the all-files-access settings screen and moves nothing yet.
        ShadowActivity.IntentForResult asked = shadowOf(move).getNextStartedActivityForResult();
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION, asked.intent.getAction());
        assertEquals(2003, asked.requestCode);
        assertTrue(selected.get(0).exists());

        // Once access is granted and the settings result returns, a second tap on the same row
        // does the move.
        ManageSupport.grantAllFilesAccess();
        shadowOf(move).receiveResult(asked.intent, Activity.RESULT_OK, null);
        GalleryTestSupport.settle();
        tapRow(albums, row);
        for (File file : selected) {
            assertFalse(file.exists());
            assertTrue(new File(root, "Telegram/Images/" + file.getName()).exists());
        }
    }

    @Test
    public void newAlbumTakesTheMovedPictures() throws Exception {
        List<File> selected = selectPicturesOf("Holiday");
        MoveToAlbumActivity move = openMoveScreen(R.string.move_to);
        // Row 0 of the album list opens the new-album name dialog.
        tapRow(move.findViewById(R.id.recyclerview), 0);
        EditText name = dialog().findViewById(R.id.dialog_edittext);

        // A blank name is refused with the new_album_name toast and an existing name with
        // already_exists; neither moves any file.
        name.setText(" ");
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.new_album_name), ShadowToast.getTextOfLatestToast());
        name.setText("Camera");
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        assertTrue(selected.get(0).exists());

        name.setText("Trip");
        tapInDialog(R.id.dialog_confirm);
        // The new album is created as DCIM/Trip and receives both moved pictures.
        File trip = new File(root, "DCIM/Trip");
        for (File file : selected) {
            assertFalse(file.exists());
            assertTrue(mediaPaths().contains(new File(trip, file.getName()).getPath()));
        }
        assertEquals(2, album("Trip").getCount());
    }

    @Test
    public void addPicturesToAnAlbumCopiesWhatWasPicked() throws Exception {
        recent = open(RecentImageActivity.class);
        GroupEntity holiday = album("Holiday");
        AddSelectPictureActivity.start(recent, holiday, AppConfig.dataType);
        AddSelectPictureActivity picker = openNext(recent, AddSelectPictureActivity.class);
        // The first child of the ViewPager is the picture grid.
        RecyclerView pictures = (RecyclerView) ((androidx.viewpager.widget.ViewPager) picker.findViewById(R.id.main_viewpager)).getChildAt(0);

        // Confirming with nothing picked only shows the selected_picture toast.
        click(picker, R.id.select_complete);
        assertEquals(app().getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());

        // only the Camera pictures are offered: 1 header and 3 pictures
        assertEquals(4, pictures.getAdapter().getItemCount());
        // Rows 1 and 3 are the first and third Camera pictures, so the count reads 2.
        tapRow(pictures, 1);
        tapRow(pictures, 3);
        assertEquals(app().getString(R.string.selected_count, 2), text(picker, R.id.select_count));
        click(picker, R.id.select_complete);
        assertEquals(app().getString(R.string.copy_pictures_to, 2), text(dialog(), R.id.dialog_message1));
        tapInDialog(R.id.dialog_button_ok);

        // Holiday holds its two pictures plus two copies, Camera keeps its three, and the media
        // store lists 5 + 2 = 7.
        assertEquals(4, new File(root, "Pictures/Holiday").list().length);
        assertEquals(3, new File(root, "DCIM/Camera").list().length);
        assertEquals(7, mediaPaths().size());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void newAlbumGetsThePicturesPickedForIt() throws Exception {
        recent = open(RecentImageActivity.class);
        File trip = new File(root, "DCIM/Trip");
        // An album entity built by hand for a folder that does not exist yet, as the new-album
        // flow passes it.
        GroupEntity newAlbum = new GroupEntity();
        newAlbum.setAlbumPath(trip.getPath());
        newAlbum.setBucketName("Trip");
        AddSelectPictureActivity.start(recent, newAlbum, AppConfig.dataType);
        AddSelectPictureActivity picker = openNext(recent, AddSelectPictureActivity.class);
        RecyclerView pictures = (RecyclerView) ((androidx.viewpager.widget.ViewPager) picker.findViewById(R.id.main_viewpager)).getChildAt(0);
        tapRow(pictures, 1);
        click(picker, R.id.select_complete);
        // "delete the source files": move instead of copy
        dialog().findViewById(R.id.delete_source).performClick();
        tapInDialog(R.id.dialog_button_ok);

        // Moving one picture creates the folder with one file and keeps the media store at 5.
        assertEquals(1, trip.list().length);
        assertEquals(5, mediaPaths().size());
        assertEquals(1, album("Trip").getCount());
        boolean stored = false;
        // The new album's path must also be among DataManager's stored album settings.
        for (GroupEntity setting : DataManager.getInstance().getAlbumSettings()) {
            stored |= trip.getPath().equals(setting.getAlbumPath());
        }
        assertTrue(stored);
    }

    @Test
    public void coverIsThePictureChosenUntilSetBackToDefault() throws Exception {
        recent = open(RecentImageActivity.class);
        GroupEntity holiday = album("Holiday");
        // Before any choice the album's path is its default cover, the newest picture.
        String defaultCover = holiday.getPath();
        SetCoverActivity.start(recent, holiday);
        SetCoverActivity cover = openNext(recent, SetCoverActivity.class);
        RecyclerView pictures = cover.findViewById(R.id.recyclerview);
        // The cover picker shows a header and the two Holiday pictures.
        assertEquals(3, pictures.getAdapter().getItemCount());
        // row 0 is the date header, row 1 the newest picture (the default cover)
        tapRow(pictures, 2);

        // The chosen cover is the other Holiday picture, and the album's getPath now returns it.
        String chosen = album("Holiday").getCoverPath();
        assertFalse(defaultCover.equals(chosen));
        assertEquals(new File(root, "Pictures/Holiday").getPath(), new File(chosen).getParent());
        assertEquals(chosen, album("Holiday").getPath());
        assertTrue(cover.isFinishing());

        // the album page's "default cover" choice
        DataManager.getInstance().setAlbumCover(album("Holiday"), "");
        // An empty cover path clears the choice, so getCoverPath is null and getPath gives the
        // default again.
        assertNull(album("Holiday").getCoverPath());
        assertEquals(defaultCover, album("Holiday").getPath());
    }

    @Test
    public void excludedAlbumLeavesTheGalleryUntilTakenBack() throws Exception {
        recent = open(RecentImageActivity.class);
        ExcludeAlbumActivity.start(recent);
        ExcludeAlbumActivity exclude = openNext(recent, ExcludeAlbumActivity.class);
        RecyclerView albums = exclude.findViewById(R.id.recyclerview);
        int row = rowWithText(albums, "Holiday");
        // The exclude list shows Holiday's count of 2 in the photos_format text.
        assertEquals(app().getString(R.string.photos_format, "2"), text(ManageSupport.row(albums, row), R.id.album_item_count));

        ManageSupport.row(albums, row).findViewById(R.id.exclude_switch).performClick();
        GalleryTestSupport.settle();
        // Excluding Holiday leaves the three Camera pictures, and AlbumHelper no longer lists that
        // album.
        assertEquals(3, DataManager.getInstance().getAllImages().size());
        assertNull(album("Holiday"));

        ManageSupport.row(albums, row).findViewById(R.id.exclude_switch).performClick();
        GalleryTestSupport.settle();
        // Switching it back restores all five pictures and Holiday's count of 2.
        assertEquals(5, DataManager.getInstance().getAllImages().size());
        assertEquals(2, album("Holiday").getCount());
    }

    @Test
    public void albumDetailsShowNameCountSizeAndFolder() throws Exception {
        recent = open(RecentImageActivity.class);
        GroupEntity holiday = album("Holiday");
        DetailAlbumActivity.startAlbumDetail(recent, holiday, true);
        DetailAlbumActivity details = openNext(recent, DetailAlbumActivity.class);
        File folder = new File(root, "Pictures/Holiday");
        // The expected size is the byte total of the folder's files, formatted by
        // Formatter.formatFileSize as the screen shows it.
        long size = 0;
        for (File file : folder.listFiles()) {
            size += file.length();
        }
        assertEquals("Holiday", text(details, R.id.detail_name));
        // The count line uses the selected_count format.
        assertEquals(app().getString(R.string.selected_count, 2), text(details, R.id.detail_count));
        assertEquals(Formatter.formatFileSize(app(), size), text(details, R.id.detail_size));
        assertEquals(folder.getPath(), text(details, R.id.detail_path));
    }

    @Test
    public void recentListsOnlyPicturesAddedLately() throws Exception {
        File old = new File(root, "DCIM/Camera/IMG_0.jpg");
        // Dates the picture 40 days back and registers the folder again so the media store sees
        // the new date. Recent then shows the other 4 of 5.
        old.setLastModified(System.currentTimeMillis() - 40L * 24 * 60 * 60 * 1000);
        GalleryTestSupport.registerMediaStore(root);
        recent = open(RecentImageActivity.class);
        assertEquals(4, shown().size());
        for (ImageEntity entity : shown()) {
            assertFalse(old.getPath().equals(entity.getPath()));
        }
    }

    @Test
    public void collagePickerHandsThePickedPhotosToTheCollageEditor() throws Exception {
        recent = open(RecentImageActivity.class);
        // Row 1 is the newest picture, which opens in the preview screen.
        tapRow(grid(), 1);
        PhotoPreviewActivity preview = openNext(recent, PhotoPreviewActivity.class);
        click(preview, R.id.preview_more);
        tapMenu(R.string.collage);
        tapInDialog(R.id.collage_grid);
        CollageSelectActivity picker = openNext(preview, CollageSelectActivity.class);
        // The collage picker opens with 1 already counted in the p_selected_amount text, next to
        // 18.
        assertEquals(String.format(app().getString(R.string.p_selected_amount), 1, 18), text(picker, R.id.collage_select_size));

        RecyclerView all = (RecyclerView) ((androidx.viewpager.widget.ViewPager) picker.findViewById(R.id.viewpager)).getChildAt(0);
        // Row 2 of the first page adds a second picture, so the editor is sent 2 photos.
        tapRow(all, 2);
        click(picker, R.id.btn_next);
        ShadowActivity.IntentForResult editor = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals("com.prisario.photoeditor.activity.GridCollageActivity", editor.intent.getComponent().getClassName());
        CollageParams params = editor.intent.getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        // Writes the params to a Parcel and reads them back, photos first and then the save path.
        // This reading order must match CollageParams.writeToParcel.
        Parcel parcel = Parcel.obtain();
        params.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        assertEquals(2, parcel.createTypedArrayList(Photo.CREATOR).size());
        assertEquals(AlbumHelper.collagesPath, parcel.readString());
        parcel.recycle();
    }
}
