/*
 * Runs the hide, unhide and privacy-tab flows on the app's real screens under Robolectric. Each
 * step is checked on disk, in the media store (mediaPaths) and in MediaRepository, whose vault
 * records hold each hidden file's path with its original path. Each test starts from the shared
 * gallery fixture, with the main screen open and the pattern password set. unlockPrivacyTab marks
 * the tab unlocked without typing a password. Reflection reaches MainActivity's private page list
 * and each page's recycler layout. hide moves whole gallery folders through
 * ImageActions.hideImagesToAlbum, and assertHidden checks the end state of every picture that was
 * hidden.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.dialog;
import static com.prisario.gallery.ManageSupport.longPressRow;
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

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.AddPrivacyActivity;
import com.prisario.gallery.activity.AddSelectPrivacyActivity;
import com.prisario.gallery.activity.AlbumPrivacyActivity;
import com.prisario.gallery.activity.DetailPrivacyActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.MoveToPrivacyAlbumActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.SetPasswordActivity;
import com.prisario.gallery.activity.ShareActivity;
import com.prisario.gallery.entity.GroupEntity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.gallery.adapter.ImageGridAdapter;
import app.dialog.HideViewDialog;
import app.gallery.album.AlbumHelper;
import app.gallery.album2.AlbumBasePage;
import app.gallery.data.MediaRepository;
import app.gallery.event.EventBus;
import app.gallery.event.MoveCompleteEvent;
import app.gallery.imageops.AppConfig;
import app.gallery.imageops.AppPrefs;
import app.gallery.imageops.ImageActions;
import app.gallery.main.module.data.DataManager;
import app.gallery.menu.MenuItem2;
import photo.view.hd.gallery.R;

/**
 * The privacy vault: pictures and whole albums hidden from the main tabs or the import picker
 * leave the gallery and the media store for the app's private folder, and come back where they
 * were; the unlocked privacy tab with its folders and pictures (new folder, rename, move, share,
 * delete, view as, sort, columns, the security tip); one hidden album and one hidden picture
 * opened. The password is set through the app's preferences, as the password screen stores it.
 */
@RunWith(RobolectricTestRunner.class)
public class PrivacyVaultTest {

    /**
     * Positions of the pages in MainActivity's page list and in the main ViewPager, used both to
     * find a page and to switch tabs.
     */
    private static final int ALBUMS_TAB = 0;
    private static final int PHOTOS_TAB = 1;
    private static final int PRIVACY_TAB = 3;

    private File root;
    private File vault;
    /**
     * Opened once per test in setUp; every helper reads its pages and menus through this field.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // setUpGallery returns the storage root of the fixture. The vault is the hidden folder
        // named after the package, under that root, with its "image" subfolder.
        root = ManageSupport.setUpGallery();
        vault = new File(root, "." + app().getPackageName() + "/image");
        // A stored password lets the privacy features work without first sending the user to the
        // password screen.
        AppPrefs.getInstance().setPassword("1234");
        // the photos tab as a timeline, whose bottom bar hides pictures
        AppPrefs.getInstance().setPhotoTimeline(true);
        // AppConfig's fields are static and outlive each test, so setUp sets them and tearDown
        // puts them back, whatever a test changed.
        AppConfig.showSecurityTip = false;
        AppConfig.imageColumn = 4;
        main = open(MainActivity.class);
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
        AppConfig.showSecurityTip = false;
        AppConfig.imageColumn = 4;
    }

    // ---------------------------------------------------------------- helpers

    @SuppressWarnings("unchecked")
    private AlbumBasePage page(int tab) throws Exception {
        // Reads MainActivity's private "pages" list by name. Renaming that field fails these tests
        // only when they run, not when they compile.
        Field pages = MainActivity.class.getDeclaredField("pages");
        pages.setAccessible(true);
        return ((List<AlbumBasePage>) pages.get(main)).get(tab);
    }

    private View content(int tab) throws Exception {
        // The recycler layout is a private field of AlbumBasePage and holds the page's list, its
        // empty view and its tip bar.
        Field layout = AlbumBasePage.class.getDeclaredField("recyclerLayout");
        layout.setAccessible(true);
        return (View) layout.get(page(tab));
    }

    private RecyclerView list(int tab) throws Exception {
        return content(tab).findViewById(R.id.recyclerview);
    }

    private void click(View view) throws InterruptedException {
        view.performClick();
        // Settling after each click lets the posted loads and dialogs finish before the next
        // lookup.
        GalleryTestSupport.settle();
    }

    private void clickBottom(int tab, int id) throws Exception {
        click(page(tab).getBottomMenuView().findViewById(id));
    }

    /** The user opens the privacy tab and enters the password there. */
    private void unlockPrivacyTab() throws Exception {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(PRIVACY_TAB, false);
        // The flag is set directly and the tab refreshed, which skips the lock entry that
        // PrivacyLockTest covers.
        main.setPrivacyUnlocked(true);
        main.refreshPrivacyTab();
        GalleryTestSupport.settle();
    }

    /** Taps the entry of the toolbar's "more" popup of the tab on show. */
    private void menu(int titleRes) throws Exception {
        for (MenuItem2 item : main.getSideMenuItems()) {
            if (item.getTitleRes() == titleRes) {
                // The menu is matched by its title resource. main_tabs is passed as the anchor, as
                // when the toolbar's "more" button is tapped.
                main.onMenuItemClick(item, main.findViewById(R.id.main_tabs));
                GalleryTestSupport.settle();
                return;
            }
        }
        // An entry missing from the menu fails the test here; menuLists answers the same question
        // without failing.
        throw new AssertionError("no menu entry " + app().getString(titleRes));
    }

    private boolean menuLists(int titleRes) {
        for (MenuItem2 item : main.getSideMenuItems()) {
            if (item.getTitleRes() == titleRes) {
                return true;
            }
        }
        return false;
    }

    private static List<ImageEntity> galleryPicturesOf(String folder) {
        List<ImageEntity> list = new ArrayList<>();
        for (ImageEntity image : DataManager.getInstance().getAllImages()) {
            // Matches on the parent folder's name alone, so folders with the same name in
            // different places are all taken.
            if (new File(image.getPath()).getParentFile().getName().equals(folder)) {
                list.add(image);
            }
        }
        return list;
    }

    /** Hides the gallery pictures of the folder into the privacy folder (null: none) as the hide flow does. */
    private List<File> hide(String galleryFolder, String privacyFolder) throws Exception {
        // The files are noted before the hide, because afterwards the pictures' old paths no
        // longer exist for assertHidden to look up.
        List<ImageEntity> pictures = galleryPicturesOf(galleryFolder);
        List<File> files = new ArrayList<>();
        for (ImageEntity image : pictures) {
            files.add(new File(image.getPath()));
        }
        // A null folder name hides the pictures loose in the vault, outside any privacy folder.
        ImageActions.hideImagesToAlbum(main, pictures, privacyFolder, null);
        GalleryTestSupport.settle();
        return files;
    }

    /** The pictures kept in the vault's folder (besides the file that keeps scanners out). */
    private int vaultFiles() {
        // Counts every name in the vault folder other than ".nomedia", so the result is the number
        // of picture files kept there.
        return vault.list((dir, name) -> !name.equals(".nomedia")).length;
    }

    private static List<ImageEntity> vaultItems() {
        return MediaRepository.getInstance().getImages(false);
    }

    private static List<String> vaultNames(String privacyFolder) {
        List<String> names = new ArrayList<>();
        for (ImageEntity image : MediaRepository.getInstance().queryImagesByBucket(privacyFolder)) {
            names.add(new File(image.getPath()).getName());
        }
        // Sorting in natural order makes the list the same whatever order the repository returns.
        names.sort(null);
        return names;
    }

    private void assertHidden(List<File> originals) {
        List<String> media = mediaPaths();
        for (File original : originals) {
            // The original is gone from disk and from the media store. Its copy, with the same
            // name, is in the vault but not in the media store.
            assertFalse(original + " still in the gallery", original.exists());
            assertFalse(media.contains(original.getPath()));
            File kept = new File(vault, original.getName());
            assertTrue(kept + " not in the vault", kept.exists());
            assertFalse(media.contains(kept.getPath()));
            boolean recorded = false;
            for (ImageEntity item : vaultItems()) {
                // The repository must pair the vault path with the original path, which is what
                // unhide uses to put the picture back; the |= makes one matching record enough.
                recorded |= item.getPath().equals(kept.getPath()) && item.getOriginalPath().equals(original.getPath());
            }
            assertTrue(original + " not recorded", recorded);
        }
    }

    private static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    private void selectFirstRows(int tab, int from, int count) throws Exception {
        // The long press starts selection on the first row, and taps add the rest. With from 1 and
        // count 2, rows 1 and 2 are selected.
        longPressRow(list(tab), from);
        for (int i = from + 1; i < from + count; i++) {
            tapRow(list(tab), i);
        }
    }

    // ---------------------------------------------------------------- hide and unhide

    @Test
    public void picturesHiddenFromThePhotosTabLeaveTheGalleryForTheVault() throws Exception {
        List<File> shown = new ArrayList<>();
        // row 0 is the date header
        selectFirstRows(PHOTOS_TAB, 1, 2);
        RecyclerView grid = list(PHOTOS_TAB);
        // The adapter's image list holds no header, so images 0 and 1 are the pictures in rows 1
        // and 2.
        List<ImageEntity> images = ((ImageGridAdapter) grid.getAdapter()).getImages();
        shown.add(new File(images.get(0).getPath()));
        shown.add(new File(images.get(1).getPath()));

        clickBottom(PHOTOS_TAB, R.id.bottom_menu_hide);

        assertHidden(shown);
        assertEquals(2, vaultItems().size());
        // Of the fixture's five pictures, three are left in the media store after two are hidden.
        assertEquals(3, mediaPaths().size());
        assertFalse(page(PHOTOS_TAB).isSelecting());
        // the note shown after the hide closes by itself, and leads to the privacy tab
        Dialog note = dialog();
        assertTrue(note instanceof HideViewDialog);
        // The note has already closed by itself, but its view still handles the click, which
        // starts MainActivity with the "open_privacy" action.
        assertFalse(note.isShowing());
        note.findViewById(R.id.view_hide).performClick();
        assertEquals("open_privacy", next(main, MainActivity.class).getAction());
    }

    @Test
    public void withPrivacyFoldersTheHideAsksWhichFolder() throws Exception {
        // Hiding into "Trip" first creates a privacy folder, which is what makes the next hide ask
        // for a folder.
        hide("Holiday", "Trip");
        unlockPrivacyTab();
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(PHOTOS_TAB, false);
        selectFirstRows(PHOTOS_TAB, 1, 1);
        File picked = new File(((ImageGridAdapter) list(PHOTOS_TAB).getAdapter()).getImages().get(0).getPath());
        clickBottom(PHOTOS_TAB, R.id.bottom_menu_hide);

        // The folder's name is a label inside its row, so the click goes to the label's parent,
        // the row itself.
        click((View) ManageSupport.find(dialog().findViewById(R.id.folder_select_container), "Trip").getParent());
        assertHidden(Collections.singletonList(picked));
        assertTrue(vaultNames("Trip").contains(picked.getName()));
        // Trip holds the two Holiday pictures plus the one just picked: 2 + 1 = 3.
        assertEquals(3, vaultNames("Trip").size());
    }

    @Test
    public void hidingAWholeAlbumFromTheAlbumsTabEmptiesItIntoTheVault() throws Exception {
        List<File> holiday = new ArrayList<>();
        for (ImageEntity image : galleryPicturesOf("Holiday")) {
            holiday.add(new File(image.getPath()));
        }
        // The album row is found by its name and long-pressed, so the bottom bar acts on the whole
        // album.
        longPressRow(list(ALBUMS_TAB), rowWithText(list(ALBUMS_TAB), "Holiday"));
        clickBottom(ALBUMS_TAB, R.id.bottom_album_hide);

        assertHidden(holiday);
        // Once all of its pictures are hidden, Holiday no longer appears among the gallery's
        // albums.
        for (GroupEntity album : AlbumHelper.getAllAlbums(app(), AppConfig.ALBUM_TYPE_ALL)) {
            assertFalse("Holiday".equals(album.getBucketName()));
        }
    }

    @Test
    public void importPickerHidesThePickedGalleryPictures() throws Exception {
        unlockPrivacyTab();
        // the empty vault offers its import button
        assertEquals(View.VISIBLE, content(PRIVACY_TAB).findViewById(R.id.empty_view).getVisibility());
        click(content(PRIVACY_TAB).findViewById(R.id.import_privacy_button));
        AddPrivacyActivity picker = openNext(main, AddPrivacyActivity.class);

        // nothing picked yet
        click(picker.findViewById(R.id.select_complete));
        // With nothing picked, "done" only shows the toast and hides nothing.
        assertEquals(app().getString(R.string.selected_picture), lastToast());

        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        List<ImageEntity> images = ((ImageGridAdapter) grid.getAdapter()).getImages();
        // The picker lists all five fixture pictures. Row 0 is a header, so tapping row 1 picks
        // images.get(0).
        assertEquals(5, images.size());
        tapRow(grid, 1);
        File picked = new File(images.get(0).getPath());
        click(picker.findViewById(R.id.select_complete));

        assertHidden(Collections.singletonList(picked));
        // Finishing the pick hides the picture and closes the picker.
        assertTrue(picker.isFinishing());
        // the tab shows the hidden picture
        assertEquals(1, list(PRIVACY_TAB).getAdapter().getItemCount());
    }

    @Test
    public void unhidePutsPicturesBackWhereTheyWere() throws Exception {
        // The Camera pictures are hidden loose, so the privacy tab shows them from row 0 with no
        // folder row first.
        List<File> originals = hide("Camera", null);
        unlockPrivacyTab();
        selectFirstRows(PRIVACY_TAB, 0, 3);
        clickBottom(PRIVACY_TAB, R.id.bottom_album_unhide);
        // The unhide asks first; only confirming with OK moves the pictures back.
        assertEquals(app().getString(R.string.unhide), text(dialog(), R.id.dialog_title));
        tapInDialog(R.id.dialog_button_ok);

        for (File original : originals) {
            assertTrue(original.exists());
            // Each picture is back at its original path and in the media store again, its vault
            // copy is gone, and the vault has no records left.
            assertTrue(mediaPaths().contains(original.getPath()));
            assertFalse(new File(vault, original.getName()).exists());
        }
        assertTrue(vaultItems().isEmpty());
        assertFalse(page(PRIVACY_TAB).isSelecting());
    }

    // ---------------------------------------------------------------- the privacy tab

    @Test
    public void privacyTabShowsFoldersThenLoosePicturesAndOpensThem() throws Exception {
        hide("Holiday", "Trip");
        hide("Camera", null);
        unlockPrivacyTab();

        RecyclerView grid = list(PRIVACY_TAB);
        assertEquals(View.VISIBLE, grid.getVisibility());
        // One folder row (Trip) comes first, then the three loose Camera pictures: 1 + 3 = 4
        // items.
        assertEquals(1 + 3, grid.getAdapter().getItemCount());
        View folder = ManageSupport.row(grid, 0);
        assertEquals("Trip", text(folder, R.id.album_name));
        // The folder row shows the folder's picture count, the 2 Holiday pictures.
        assertEquals("2", text(folder, R.id.album_count));

        // a folder opens its own screen
        tapRow(grid, 0);
        Intent album = next(main, AlbumPrivacyActivity.class);
        assertEquals("Trip", album.getStringExtra("album_name"));
        // a picture opens the preview of the loose pictures
        tapRow(grid, 1);
        Intent preview = next(main, PhotoPreviewActivity.class);
        // A loose picture starts PhotoPreviewActivity; only that the screen was started is
        // checked.
        assertNotNull(preview);
    }

    @Test
    public void newPrivacyFolderTakesLoosePicturesPickedForIt() throws Exception {
        hide("Camera", null);
        unlockPrivacyTab();

        menu(R.string.new_privacy_folder);
        EditText name = dialog().findViewById(R.id.dialog_edittext);
        // A name of only spaces is refused with the "new folder name" toast, and the dialog stays
        // open for another name.
        name.setText("  ");
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.new_folder_name), lastToast());
        name.setText("Secret");
        tapInDialog(R.id.dialog_confirm);

        // Confirming a good name opens a picker of loose vault pictures, which will go into the
        // new folder.
        AddSelectPrivacyActivity picker = openNext(main, AddSelectPrivacyActivity.class);
        click(picker.findViewById(R.id.select_complete));
        assertEquals(app().getString(R.string.selected_picture), lastToast());
        RecyclerView grid = picker.findViewById(R.id.recyclerview);
        // Rows 1 and 2 are picked, so two of the three loose pictures move into "Secret".
        tapRow(grid, 1);
        tapRow(grid, 2);
        click(picker.findViewById(R.id.select_complete));

        assertEquals(2, vaultNames("Secret").size());
        // The picker opens the new folder's own screen and closes itself.
        assertEquals("Secret", next(picker, AlbumPrivacyActivity.class).getStringExtra("album_name"));
        assertTrue(picker.isFinishing());
        // the tab now shows the folder first
        assertEquals("Secret", text(ManageSupport.row(list(PRIVACY_TAB), 0), R.id.album_name));
    }

    @Test
    public void folderRenameChecksTheNameThenRenamesTheFolder() throws Exception {
        hide("Holiday", "Trip");
        hide("Camera", "Home");
        unlockPrivacyTab();
        RecyclerView grid = list(PRIVACY_TAB);
        longPressRow(grid, rowWithText(grid, "Trip"));

        clickBottom(PRIVACY_TAB, R.id.bottom_album_rename);
        EditText name = dialog().findViewById(R.id.dialog_edittext);
        // The rename dialog is pre-filled with the current name.
        assertEquals("Trip", name.getText().toString());
        name.setText("");
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.new_folder_name), lastToast());
        name.setText("Home");
        tapInDialog(R.id.dialog_confirm);
        // The name of an existing folder is refused with the already-exists toast, so no two
        // folders share a name.
        assertEquals(app().getString(R.string.already_exists), lastToast());
        name.setText("Beach");
        tapInDialog(R.id.dialog_confirm);

        // Both of Trip's pictures now sit under "Beach". The repository's sort records list Beach
        // and no longer Trip, and selection mode has ended.
        assertEquals(2, vaultNames("Beach").size());
        assertTrue(vaultNames("Trip").isEmpty());
        List<String> folders = new ArrayList<>();
        for (GroupEntity group : MediaRepository.getInstance().getGroupSortInfos()) {
            folders.add(group.getBucketName());
        }
        assertTrue(folders.toString(), folders.contains("Beach") && !folders.contains("Trip"));
        assertFalse(page(PRIVACY_TAB).isSelecting());
    }

    @Test
    public void picturesMoveFromOneFolderToAnother() throws Exception {
        hide("Holiday", "Trip");
        hide("Camera", "Home");
        unlockPrivacyTab();
        RecyclerView grid = list(PRIVACY_TAB);
        // The folder row is selected, so "move to folder" moves all of Trip's pictures.
        longPressRow(grid, rowWithText(grid, "Trip"));
        clickBottom(PRIVACY_TAB, R.id.bottom_album_more);
        tapMenu(R.string.move_to_folder);

        MoveToPrivacyAlbumActivity move = openNext(main, MoveToPrivacyAlbumActivity.class);
        RecyclerView folders = move.findViewById(R.id.recyclerview);
        tapRow(folders, rowWithText(folders, "Home"));

        // Home held Camera's 3 pictures and gains Trip's 2: 3 + 2 = 5. The move screen closes
        // after the tap.
        assertEquals(5, vaultNames("Home").size());
        assertTrue(vaultNames("Trip").isEmpty());
        assertTrue(move.isFinishing());
    }

    @Test
    public void sharedHiddenPicturesGoOutAsTheirFiles() throws Exception {
        // Registers an activity that takes image sends, so the share screen lists one app to tap.
        ComponentName chat = new ComponentName("com.example.chat", "com.example.chat.ShareActivity");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(chat);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addAction(Intent.ACTION_SEND_MULTIPLE);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("image/*");
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(chat, filter);
        hide("Holiday", "Trip");
        unlockPrivacyTab();
        longPressRow(list(PRIVACY_TAB), 0);
        clickBottom(PRIVACY_TAB, R.id.bottom_album_more);
        tapMenu(R.string.main_share);

        ShareActivity share = openNext(main, ShareActivity.class);
        tapRow(share.findViewById(R.id.app_recyclerview1), 0);
        // The share screen starts the chosen app for a result, with ACTION_SEND_MULTIPLE for
        // Trip's two pictures.
        ShadowActivity.IntentForResult sent = shadowOf(share).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND_MULTIPLE, sent.intent.getAction());
        ArrayList<Uri> uris = sent.intent.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, uris.size());
        List<String> kept = vaultNames("Trip");
        for (Uri uri : uris) {
            byte[] bytes;
            // Each shared URI is read through the content resolver and compared byte for byte with
            // the vault files, so the check holds whatever form the URIs take.
            try (InputStream in = app().getContentResolver().openInputStream(uri)) {
                bytes = in.readAllBytes();
            }
            boolean match = false;
            for (String name : kept) {
                match |= Arrays.equals(bytes, Files.readAllBytes(new File(vault, name).toPath()));
            }
            assertTrue(match);
        }
    }

    @Test
    public void deletedHiddenPicturesLeaveTheVault() throws Exception {
        hide("Camera", null);
        unlockPrivacyTab();
        // Two of the three loose pictures are selected and deleted; the third is left for the
        // trash case.
        selectFirstRows(PRIVACY_TAB, 0, 2);
        clickBottom(PRIVACY_TAB, R.id.bottom_album_delete);
        tapInDialog(R.id.dialog_button_ok);

        // without a trash (no all-files access) they are deleted for good: files and records
        assertEquals(1, MediaRepository.getInstance().getImages(true).size());
        assertEquals(1, vaultFiles());
        // The record and the file left over are the one picture not selected; the tab shows one
        // item.
        assertEquals(1, list(PRIVACY_TAB).getAdapter().getItemCount());

        // with it, the last one goes to the trash: out of the tab, its file kept
        ManageSupport.grantAllFilesAccess();
        longPressRow(list(PRIVACY_TAB), 0);
        clickBottom(PRIVACY_TAB, R.id.bottom_album_delete);
        tapInDialog(R.id.dialog_button_ok);
        assertTrue(MediaRepository.getInstance().getImages(true).isEmpty());
        // With all-files access the deleted picture gets a trash record. Its vault file stays on
        // disk, so vaultFiles is still 1.
        assertEquals(1, MediaRepository.getInstance().getTrashImages().size());
        assertEquals(1, vaultFiles());
        assertEquals(0, list(PRIVACY_TAB).getAdapter().getItemCount());
    }

    @Test
    public void bottomActionsNeedASelectionAndSelectNeedsItems() throws Exception {
        unlockPrivacyTab();
        // On an empty vault, "select" shows the not_play_slide toast and does not enter selection
        // mode.
        menu(R.string.select);
        assertEquals(app().getString(R.string.not_play_slide), lastToast());
        assertFalse(page(PRIVACY_TAB).isSelecting());

        hide("Camera", null);
        menu(R.string.select);
        assertTrue(page(PRIVACY_TAB).isSelecting());
        for (int id : new int[]{R.id.bottom_album_unhide, R.id.bottom_album_delete, R.id.bottom_album_more}) {
            // The toast is cleared before each button, so a toast left by the previous button
            // cannot make the assert pass.
            ShadowToast.reset();
            clickBottom(PRIVACY_TAB, id);
            assertEquals(app().getString(R.string.selected_picture), lastToast());
        }
        // select all, then back leaves the selection
        click(page(PRIVACY_TAB).getTitleView().findViewById(R.id.select_all));
        // Select-all picks all three loose pictures; the title shows the count formatted with 3.
        assertEquals(app().getString(R.string.selected_count, 3), text(page(PRIVACY_TAB).getTitleView(), R.id.select_count));
        main.onBackPressed();
        assertFalse(page(PRIVACY_TAB).isSelecting());
    }

    @Test
    public void viewAsListShowsFolderRowsAndPicturesUnderHeaders() throws Exception {
        hide("Holiday", "Trip");
        hide("Camera", null);
        unlockPrivacyTab();
        menu(R.string.view_as);
        tapMenu(R.string.view_as_list);
        GalleryTestSupport.settle();

        // The chosen view is saved in AppPrefs.
        assertEquals(AppConfig.VIEW_AS_LIST, AppPrefs.getInstance().getPrivacyViewAs());
        RecyclerView grid = list(PRIVACY_TAB);
        GridLayoutManager layout = (GridLayoutManager) grid.getLayoutManager();
        // the folder row and the date header fill a row each, the pictures one cell
        assertEquals(1 + 1 + 3, grid.getAdapter().getItemCount());
        // The folder row and the header span the full row, and each picture takes one cell.
        assertEquals(layout.getSpanCount(), layout.getSpanSizeLookup().getSpanSize(0));
        assertEquals(layout.getSpanCount(), layout.getSpanSizeLookup().getSpanSize(1));
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(2));

        menu(R.string.view_as);
        tapMenu(R.string.view_as_grid);
        GalleryTestSupport.settle();
        assertEquals(AppConfig.VIEW_AS_GRID, AppPrefs.getInstance().getPrivacyViewAs());
        // Back in grid view the header is gone (4 items), and the folder takes a single cell like
        // the pictures.
        assertEquals(1 + 3, grid.getAdapter().getItemCount());
        assertEquals(1, layout.getSpanSizeLookup().getSpanSize(0));
    }

    @Test
    public void sortAndColumnsChangeTheOrderAndTheGrid() throws Exception {
        hide("Holiday", "B-Trip");
        hide("Camera", "A-Home");
        unlockPrivacyTab();
        // the folder sort shows only from three folders up; the picture sort needs loose pictures
        assertFalse(menuLists(R.string.folder_sort_by));
        assertFalse(menuLists(R.string.sort_by));
        List<ImageEntity> home = MediaRepository.getInstance().queryImagesByBucket("A-Home");
        // The moves go straight into the repository: one Home picture to a new folder C-Work and a
        // second out of Home. This makes three folders and one loose picture, so both sort entries
        // appear.
        MediaRepository.getInstance().moveImagesToFolder(home.subList(0, 1), "C-Work");
        MediaRepository.getInstance().moveImagesToFolder(home.subList(1, 2), "");
        // Posting the move event lets the tab pick up the moves made straight in the repository;
        // the menu checks follow from its reload.
        EventBus.getInstance().post(new MoveCompleteEvent());
        GalleryTestSupport.settle();
        assertTrue(menuLists(R.string.folder_sort_by));
        assertTrue(menuLists(R.string.sort_by));

        menu(R.string.folder_sort_by);
        tapMenu(R.string.sort_by_name);
        GalleryTestSupport.settle();
        // Name sort is stored as 1. The folders then run A-Home, B-Trip, C-Work, so C-Work is at
        // row 2.
        assertEquals(1, AppPrefs.getInstance().getPrivateFolderSortType());
        RecyclerView grid = list(PRIVACY_TAB);
        assertEquals("A-Home", text(ManageSupport.row(grid, 0), R.id.album_name));
        assertEquals("C-Work", text(ManageSupport.row(grid, 2), R.id.album_name));
        menu(R.string.folder_sort_by);
        tapMenu(R.string.sort_reverse);
        GalleryTestSupport.settle();
        // Reverse flips the order, which puts C-Work at row 0.
        assertEquals("C-Work", text(ManageSupport.row(grid, 0), R.id.album_name));

        menu(R.string.sort_by);
        tapMenu(R.string.sort_by_album);
        GalleryTestSupport.settle();
        assertEquals(AppConfig.SORT_TYPE_ALBUM, AppPrefs.getInstance().getPrivateSortType());

        menu(R.string.display_columns);
        // The columns choice opens a popup window, not a menu, and its "3" entry is found in the
        // popup's content view.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        ManageSupport.find(popup.getContentView(), "3").performClick();
        GalleryTestSupport.settle();
        assertEquals(3, AppConfig.imageColumn);
        // The new count is written to the static AppConfig.imageColumn and applied to the grid's
        // span at once.
        assertEquals(3, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
    }

    @Test
    public void securityTipOpensTheQuestionScreenOrClosesForGood() throws Exception {
        AppConfig.showSecurityTip = true;
        unlockPrivacyTab();
        View tip = content(PRIVACY_TAB).findViewById(R.id.set_security_tip_layout);
        assertEquals(View.VISIBLE, tip.getVisibility());
        // Tapping the tip opens the password screen with "is_security", so the PIN is checked
        // before the question can be set.
        click(tip);
        Intent security = next(main, SetPasswordActivity.class);
        assertTrue(security.getBooleanExtra("is_security", false));

        click(content(PRIVACY_TAB).findViewById(R.id.close_security_tip));
        // Closing the tip hides it, clears the static flag and stores the close in AppPrefs
        // (getCloseTip returns 1), so the tip stays hidden.
        assertEquals(View.GONE, tip.getVisibility());
        assertFalse(AppConfig.showSecurityTip);
        assertEquals(1, AppPrefs.getInstance().getCloseTip());
    }

    // ---------------------------------------------------------------- one hidden album, one hidden picture

    @Test
    public void hiddenAlbumShowsItsPicturesAndOnePictureItsDetails() throws Exception {
        hide("Holiday", "Trip");
        // The album screen is opened by the folder name, as the privacy tab's folder row does.
        AlbumPrivacyActivity.start(main, "Trip");
        AlbumPrivacyActivity album = openNext(main, AlbumPrivacyActivity.class);
        RecyclerView grid = album.findViewById(R.id.recyclerview);
        List<ImageEntity> images = ((ImageGridAdapter) grid.getAdapter()).getImages();
        // The screen lists exactly the repository's pictures of Trip, the two Holiday pictures.
        assertEquals(vaultNames("Trip").size(), images.size());
        assertEquals(2, images.size());

        tapRow(grid, 0);
        PhotoPreviewActivity preview = openNext(album, PhotoPreviewActivity.class);
        // The preview's details button opens DetailPrivacyActivity. Its title shows the file name
        // and its path field the full vault path of the first picture.
        click(preview.findViewById(R.id.preview_details));
        DetailPrivacyActivity details = openNext(preview, DetailPrivacyActivity.class);
        String shown = images.get(0).getPath();
        assertEquals(new File(shown).getName(), text(details, R.id.detail_title));
        assertEquals(shown, text(details, R.id.detail_path));
    }
}
