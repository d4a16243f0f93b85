/*
 * Drives MainActivity under Robolectric over a gallery that ManageSupport.setUpGallery prepares
 * before each test: three pictures in Camera and two in Holiday, as the asserted counts show. The
 * tests then check the albums, photos and videos tabs, select mode and its bottom bar, the
 * toolbar's "more" menu, and the dialogs and popups it opens. The helpers reach into the activity:
 * list reads the private tabContainers field by reflection, and showTab turns the main ViewPager.
 * Every simulated tap is followed by GalleryTestSupport.settle so queued work runs before the
 * asserts, and waitFor repeats settling for loads that finish later. tearDown closes every screen
 * so each test starts from a fresh activity.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.dialog;
import static com.prisario.gallery.ManageSupport.longPressRow;
import static com.prisario.gallery.ManageSupport.mediaPaths;
import static com.prisario.gallery.ManageSupport.next;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.rowWithText;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.tapMenu;
import static com.prisario.gallery.ManageSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.AddSelectPictureActivity;
import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.gallery.activity.ExcludeAlbumActivity;
import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.gallery.activity.SearchActivity;
import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.TrashActivity;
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
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.gallery.adapter.AlbumAdapter;
import app.gallery.adapter.ImageGridAdapter;
import app.gallery.imageops.AppPrefs;
import app.gallery.data.MediaRepository;
import photo.view.hd.gallery.R;

/** The main screen over the media-store stand-in's pictures: its tabs, their menus and selections. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    /**
     * Each constant serves both as an index into the activity's tabContainers list and as a
     * ViewPager page, so both must keep the same tab order.
     */
    private static final int ALBUMS = 0;
    private static final int PHOTOS = 1;
    private static final int VIDEOS = 2;

    /**
     * Root directory the gallery was set up under; paths such as "Pictures/Holiday" are resolved
     * against it to check files on disk.
     */
    private File root;
    /**
     * Set only by openMain, and every view helper dereferences it, so a test must open the main
     * screen before calling them.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        root = ManageSupport.setUpGallery();
    }

    @After
    public void tearDown() {
        // Runs after each test so activities left open by one test cannot affect the next; a test
        // that simulates a relaunch also calls it mid-test.
        ManageSupport.closeScreens();
    }

    private void openMain() throws Exception {
        main = open(MainActivity.class);
    }

    /** The list the tab shows. */
    @SuppressWarnings("unchecked")
    private RecyclerView list(int tab) throws Exception {
        // The per-tab lists are reachable only through this private field, so renaming it makes
        // every helper built on list fail with NoSuchFieldException.
        Field containers = MainActivity.class.getDeclaredField("tabContainers");
        containers.setAccessible(true);
        FrameLayout container = ((List<FrameLayout>) containers.get(main)).get(tab);
        // Each tab's container holds its own view with this id, so the lookup is scoped to one
        // container; searching the whole activity would return the first tab's list.
        return container.findViewById(R.id.recyclerview);
    }

    /** The album names of the tab's grid, in grid order. */
    private List<String> albumNames(int tab) throws Exception {
        RecyclerView grid = list(tab);
        List<String> names = new ArrayList<>();
        // Walks adapter positions rather than child views, so the names cover the adapter's whole
        // data set, including the "All photos" entry at the top.
        for (int i = 0; i < grid.getAdapter().getItemCount(); i++) {
            names.add(ManageSupport.text(ManageSupport.row(grid, i), R.id.album_name));
        }
        return names;
    }

    private void showTab(int tab) throws Exception {
        ((ViewPager) main.findViewById(R.id.main_pager)).setCurrentItem(tab, false);
        GalleryTestSupport.settle();
    }

    /** Opens the toolbar's "more" popup and taps the entry. */
    private void mainMenu(int titleRes) throws Exception {
        Toolbar toolbar = main.findViewById(R.id.custom_toolbar_layout);
        // Calls the activity's menu handler directly with the toolbar's "more" item instead of
        // clicking a view; tapMenu then finds the entry by its title in the popup that opens.
        main.onOptionsItemSelected(toolbar.getMenu().findItem(R.id.menu_more));
        tapMenu(titleRes);
        GalleryTestSupport.settle();
    }

    /** Taps the entry showing the text (a column count) in the popup showing. */
    private static void tapPopup(String text) throws Exception {
        // Robolectric records on the application shadow the last PopupWindow shown, so this helper
        // only works right after the menu entry that opens the column chooser.
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        View row = ManageSupport.find(popup.getContentView(), text);
        assertNotNull("no popup entry " + text, row);
        row.performClick();
        GalleryTestSupport.settle();
    }

    /** Taps the view in the selection header or the bottom bar that the main screen shows. */
    private void tapSelectionView(int id) throws Exception {
        // The header is whichever child the title flipper shows at the moment; in select mode that
        // child holds select_all and select_count.
        View header = ((ViewFlipper) main.findViewById(R.id.title_switcher)).getCurrentView();
        View view = header.findViewById(id);
        // Ids absent from the header are looked up in the bottom bar instead; an id found in
        // neither yields null, and performClick then throws, failing the test.
        if (view == null) {
            view = main.findViewById(R.id.bottom_operation).findViewById(id);
        }
        view.performClick();
        GalleryTestSupport.settle();
    }

    private String selectCount() {
        View header = ((ViewFlipper) main.findViewById(R.id.title_switcher)).getCurrentView();
        // The text is compared with selected_count formatted with the expected number, so a change
        // to that string resource keeps the tests in step.
        return ((TextView) header.findViewById(R.id.select_count)).getText().toString();
    }

    /** Long-presses the album in the albums tab: select mode starts with it selected. */
    private void selectAlbum(String name) throws Exception {
        // The list is fetched twice, once to find the row by its text and once to press it; both
        // calls return the same view.
        longPressRow(list(ALBUMS), rowWithText(list(ALBUMS), name));
        GalleryTestSupport.settle();
    }

    /**
     * Exists because BooleanSupplier cannot throw, while the conditions passed here call
     * albumNames, which throws through reflection.
     */
    private interface Condition {
        boolean getAsBoolean() throws Exception;
    }

    /** Lets loading go on until the condition holds (a busy machine may take a while). */
    private static void waitFor(Condition condition) throws Exception {
        // Settles up to 20 times and stops as soon as the condition holds. The final assert
        // evaluates the condition once more, so a condition that turns true just after the 20th
        // settle still passes.
        for (int i = 0; i < 20 && !condition.getAsBoolean(); i++) {
            GalleryTestSupport.settle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private static int spanCount(RecyclerView list) {
        // The cast assumes every tab list uses a GridLayoutManager; any other layout manager
        // throws ClassCastException here.
        return ((GridLayoutManager) list.getLayoutManager()).getSpanCount();
    }

    @Test
    public void albumsTabShowsEachFolderWithItsCount() throws Exception {
        openMain();
        RecyclerView grid = list(ALBUMS);
        // Camera's 3 plus Holiday's 2 make the 5 that getImageCount reports on the next line.
        assertEquals("3", ManageSupport.text(ManageSupport.row(grid, rowWithText(grid, "Camera")), R.id.album_count));
        assertEquals("2", ManageSupport.text(ManageSupport.row(grid, rowWithText(grid, "Holiday")), R.id.album_count));
        assertEquals(5, main.getImageCount());
        // the tabs' short titles fit, so the tabs share the strip's width
        ViewGroup tabs = (ViewGroup) ((ViewGroup) main.findViewById(R.id.main_tabs)).getChildAt(0);
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // The delta of 1 allows for integer division: a 1000-pixel strip with 3 tabs expects
            // 333 each, with one pixel left over.
            assertEquals(tabs.getWidth() / tabs.getChildCount(), tabs.getChildAt(i).getWidth(), 1);
        }
    }

    @Test
    public void hidingSelectedAlbumsTakesThemOutOfTheGridAndTheMediaStore() throws Exception {
        // A password is set before hiding, so the hide action runs with one in place.
        AppPrefs.getInstance().setPassword("1234");
        openMain();
        selectAlbum("Holiday");
        tapSelectionView(R.id.bottom_album_hide);

        File holiday = new File(root, "Pictures/Holiday");
        // Hiding finishes after the tap returns, so the test polls until the first Holiday file
        // has left its folder.
        waitFor(() -> !new File(holiday, "beach.png").exists());
        assertFalse(new File(holiday, "sea.png").exists());
        // Of the 5 media rows, the two Holiday pictures are gone, leaving 3.
        assertEquals(3, mediaPaths().size());
        // The repository's list for this call must hold exactly the two hidden pictures, each
        // still present on disk at the path it reports.
        assertEquals(2, MediaRepository.getInstance().getImages(false).size());
        for (ImageEntity hidden : MediaRepository.getInstance().getImages(false)) {
            assertTrue(hidden.getPath(), new File(hidden.getPath()).exists());
        }
        assertFalse(albumNames(ALBUMS).contains("Holiday"));
        // the selection ended
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tabs).getVisibility());
    }

    @Test
    public void deletingSelectedAlbumsDeletesTheirFiles() throws Exception {
        openMain();
        selectAlbum("Holiday");
        tapSelectionView(R.id.bottom_album_delete);
        // The message is formatted with Holiday's picture count (2), not with the number of albums
        // selected.
        assertEquals(app().getString(R.string.confirm_delete_s, 2), ManageSupport.text(dialog(), R.id.dialog_message));
        // The file is checked before the dialog is confirmed, to show that opening the dialog
        // deletes nothing.
        assertTrue(new File(root, "Pictures/Holiday/beach.png").exists());
        tapInDialog(R.id.dialog_button_ok);

        waitFor(() -> !new File(root, "Pictures/Holiday/beach.png").exists());
        assertFalse(new File(root, "Pictures/Holiday/sea.png").exists());
        assertEquals(3, mediaPaths().size());
        assertEquals(app().getString(R.string.delete_success), ShadowToast.getTextOfLatestToast());
        assertFalse(albumNames(ALBUMS).contains("Holiday"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tabs).getVisibility());
    }

    @Test
    public void tappingAnAlbumOpensItsPictures() throws Exception {
        openMain();
        tapRow(list(ALBUMS), rowWithText(list(ALBUMS), "Holiday"));
        // next checks that the activity main started next is PhotoPreviewActivity and returns its
        // intent for the extras below.
        Intent preview = next(main, PhotoPreviewActivity.class);
        GroupEntity album = preview.getParcelableExtra("group_entity");
        assertEquals("Holiday", album.getBucketName());
        ImageEntity first = preview.getParcelableExtra("preview_position");
        // The preview_position extra carries a whole ImageEntity, which is checked by its parent
        // folder to belong to Holiday.
        assertEquals(new File(root, "Pictures/Holiday").getPath(), new File(first.getPath()).getParent());
    }

    @Test
    public void renamingAnAlbumShowsItsNewName() throws Exception {
        openMain();
        // a built-in album can't be renamed
        selectAlbum(app().getString(R.string.camera));
        View rename = main.findViewById(R.id.bottom_operation).findViewById(R.id.bottom_album_rename);
        // Camera's rename button is not clickable, so renaming is refused in the bottom bar before
        // any dialog opens.
        assertFalse(rename.isClickable());
        // Back ends the select mode started on Camera, so the next long-press starts a fresh
        // selection with only Holiday.
        main.onBackPressed();

        selectAlbum("Holiday");
        tapSelectionView(R.id.bottom_album_rename);
        EditText name = dialog().findViewById(R.id.dialog_edittext);
        assertEquals("Holiday", name.getText().toString());
        // A name of blanks is rejected like an empty one: a toast appears and the dialog stays
        // open for another try.
        name.setText("  ");
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.new_album_name), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog().isShowing());

        name.setText("Trip");
        tapInDialog(R.id.dialog_confirm);
        assertFalse(dialog().isShowing());
        // The renamed album appears only after loading, hence the polling.
        waitFor(() -> albumNames(ALBUMS).contains("Trip"));
        assertFalse(albumNames(ALBUMS).contains("Holiday"));
        // the folder stays where it is: the name is the gallery's own
        assertEquals(2, new File(root, "Pictures/Holiday").list().length);
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tabs).getVisibility());
    }

    @Test
    public void selectModeSelectsAllAndBackLeavesItBeforeTheApp() throws Exception {
        openMain();
        mainMenu(R.string.select);
        // Entering select mode from the menu, with nothing selected, already hides the tab strip.
        assertEquals(View.GONE, main.findViewById(R.id.main_tabs).getVisibility());
        assertEquals(app().getString(R.string.selected_count, 0), selectCount());

        tapSelectionView(R.id.select_all);
        // "All photos" is no album of its own: Camera and Holiday are selected
        assertEquals(app().getString(R.string.selected_count, 2), selectCount());
        // A second select_all clears the selection, so the button toggles: the count goes 2, then
        // 0.
        tapSelectionView(R.id.select_all);
        assertEquals(app().getString(R.string.selected_count, 0), selectCount());
        // In select mode a row tap toggles that album's selection instead of opening it.
        tapRow(list(ALBUMS), rowWithText(list(ALBUMS), "Holiday"));
        assertEquals(app().getString(R.string.selected_count, 1), selectCount());

        // The first back press only leaves select mode; only the second one finishes the activity.
        main.onBackPressed();
        assertEquals(View.VISIBLE, main.findViewById(R.id.main_tabs).getVisibility());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void emptySelectionAsksForASelection() throws Exception {
        // With the timeline on, the photos tab lists pictures, and its select bar offers
        // bottom_menu_delete, which is tapped further down.
        AppPrefs.getInstance().setPhotoTimeline(true);
        openMain();
        mainMenu(R.string.select);
        tapSelectionView(R.id.bottom_album_hide);
        assertEquals(app().getString(R.string.selected_bucket), ShadowToast.getTextOfLatestToast());
        // Clearing the recorded toast keeps the next assert from passing on the toast shown by the
        // hide button.
        ShadowToast.reset();
        tapSelectionView(R.id.bottom_album_delete);
        assertEquals(app().getString(R.string.selected_bucket), ShadowToast.getTextOfLatestToast());
        // Both refused actions left all 5 media rows in place.
        assertEquals(5, mediaPaths().size());
        main.onBackPressed();

        showTab(PHOTOS);
        mainMenu(R.string.select);
        ShadowToast.reset();
        tapSelectionView(R.id.bottom_menu_delete);
        assertEquals(app().getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        assertEquals(5, mediaPaths().size());
    }

    @Test
    public void sortByPutsTheAlbumsInTheChosenOrder() throws Exception {
        openMain();
        String all = app().getString(R.string.all_photos);
        String camera = app().getString(R.string.camera);
        // The default order is by name: the "All photos" entry first, then Camera, then Holiday.
        assertEquals(List.of(all, camera, "Holiday"), albumNames(ALBUMS));

        // Ascending by count gives Holiday (2), Camera (3), then "All photos" (5), the reverse of
        // the default order here.
        sort(R.string.sort_by_count, R.id.sort_ascending);
        waitFor(() -> albumNames(ALBUMS).equals(List.of("Holiday", camera, all)));
        sort(R.string.sort_by_name, R.id.sort_ascending);
        waitFor(() -> albumNames(ALBUMS).equals(List.of(all, camera, "Holiday")));
    }

    private void sort(int typeRes, int orderId) throws Exception {
        mainMenu(R.string.sort_by);
        // The sort type is found by its displayed text in the dialog's views, while the order is
        // picked by its view id.
        View content = dialog().getWindow().getDecorView();
        ManageSupport.find(content, app().getString(typeRes)).performClick();
        content.findViewById(orderId).performClick();
        tapInDialog(R.id.dialog_button_ok);
    }

    @Test
    public void columnsChangeTheGridsSpanCount() throws Exception {
        AppPrefs.getInstance().setPhotoTimeline(true);
        openMain();
        // The albums grid starts with 3 columns; the photos grid starts with 4, as checked below.
        assertEquals(3, spanCount(list(ALBUMS)));
        mainMenu(R.string.display_columns);
        tapPopup("2");
        assertEquals(2, spanCount(list(ALBUMS)));
        // The chosen column count is stored in AppPrefs, separately for the album grid and for the
        // image grid.
        assertEquals(2, AppPrefs.getInstance().getAlbumColumn());

        showTab(PHOTOS);
        assertEquals(4, spanCount(list(PHOTOS)));
        mainMenu(R.string.display_columns);
        tapPopup("5");
        assertEquals(5, spanCount(list(PHOTOS)));
        assertEquals(5, AppPrefs.getInstance().getImageColumn());
    }

    @Test
    public void photosTimelineGroupsByDayOrMonth() throws Exception {
        // Camera: two pictures on 3 March, one on 4 March; Holiday: both on 20 April
        datePicture("DCIM/Camera/IMG_0.jpg", Calendar.MARCH, 3);
        datePicture("DCIM/Camera/IMG_1.jpg", Calendar.MARCH, 3);
        datePicture("DCIM/Camera/IMG_2.jpg", Calendar.MARCH, 4);
        datePicture("Pictures/Holiday/beach.png", Calendar.APRIL, 20);
        datePicture("Pictures/Holiday/sea.png", Calendar.APRIL, 20);
        // The media store is registered again after the timestamps change, so the gallery reads
        // the new modification times.
        GalleryTestSupport.registerMediaStore(root);
        AppPrefs.getInstance().setPhotoTimeline(true);
        openMain();
        showTab(PHOTOS);

        ImageGridAdapter timeline = (ImageGridAdapter) list(PHOTOS).getAdapter();
        // Newest pictures come first. By day: a header at 0 with Holiday's two pictures at 1 and
        // 2, a header at 3 for the single picture at 4, and a header at 5 for the last two at 6
        // and 7, making 8 items.
        waitFor(() -> headers(timeline).equals(List.of(0, 3, 5)));
        assertEquals(8, timeline.getItemCount());

        mainMenu(R.string.date_view);
        tapMenu(R.string.date_view_month);
        waitFor(() -> headers(timeline).equals(List.of(0, 3)));
        // By month: a header at 0 with Holiday's two pictures at 1 and 2, and a header at 3 with
        // Camera's three at 4 to 6, making 7 items.
        assertEquals(7, timeline.getItemCount());
        // The month view shows 5 columns, and returning to the day view restores 4, so the column
        // count follows the grouping.
        assertEquals(5, spanCount(list(PHOTOS)));

        mainMenu(R.string.date_view);
        tapMenu(R.string.date_view_day);
        waitFor(() -> headers(timeline).equals(List.of(0, 3, 5)));
        assertEquals(4, spanCount(list(PHOTOS)));
    }

    private void datePicture(String path, int month, int day) {
        Calendar date = Calendar.getInstance();
        // Calendar months are zero-based, which is why the callers pass constants such as
        // Calendar.MARCH; each time is set to noon on that day.
        date.set(2026, month, day, 12, 0, 0);
        new File(root, path).setLastModified(date.getTimeInMillis());
    }

    /** The positions of the timeline's date headers. */
    private static List<Integer> headers(ImageGridAdapter timeline) {
        List<Integer> headers = new ArrayList<>();
        for (int i = 0; i < timeline.getItemCount(); i++) {
            // Collects every position the adapter reports as a header, so the result can be
            // compared with an exact list of positions.
            if (timeline.isHeader(i)) {
                headers.add(i);
            }
        }
        return headers;
    }

    @Test
    public void viewAsSwitchesThePhotosTabAndIsKeptAcrossLaunches() throws Exception {
        openMain();
        showTab(PHOTOS);
        // Without the timeline preference, the photos tab starts as a folder view backed by
        // AlbumAdapter.
        assertTrue(list(PHOTOS).getAdapter() instanceof AlbumAdapter);

        mainMenu(R.string.view_as);
        tapMenu(R.string.timeline);
        GalleryTestSupport.settle();
        ImageGridAdapter timeline = (ImageGridAdapter) list(PHOTOS).getAdapter();
        // The adapter is read once after the switch, and the test polls until it holds all 5
        // pictures.
        waitFor(() -> timeline.getImageCount() == 5);

        // Closing every screen and opening the main screen again simulates a relaunch; the
        // timeline choice must come back on the new activity.
        ManageSupport.closeScreens();
        openMain();
        showTab(PHOTOS);
        assertTrue(list(PHOTOS).getAdapter() instanceof ImageGridAdapter);
        mainMenu(R.string.view_as);
        tapMenu(R.string.folder);
        GalleryTestSupport.settle();
        assertTrue(list(PHOTOS).getAdapter() instanceof AlbumAdapter);
        waitFor(() -> albumNames(PHOTOS).contains("Holiday"));

        // the videos tab has its own choice
        showTab(VIDEOS);
        // The videos tab still shows a grid while the photos tab is in folder view, so each tab
        // keeps its own setting.
        assertTrue(list(VIDEOS).getAdapter() instanceof ImageGridAdapter);
        mainMenu(R.string.view_as);
        tapMenu(R.string.folder);
        GalleryTestSupport.settle();
        assertTrue(list(VIDEOS).getAdapter() instanceof AlbumAdapter);
        assertFalse(AppPrefs.getInstance().isVideoTimeline());
        // After both tabs switch to folder view, both timeline preferences read false.
        assertFalse(AppPrefs.getInstance().isPhotoTimeline());
    }

    @Test
    public void excludedAlbumLeavesTheAlbumsTabAtOnce() throws Exception {
        openMain();
        mainMenu(R.string.exclude_album);
        // openNext starts the activity that main launched next, which must be the exclusion
        // screen.
        ExcludeAlbumActivity exclude = ManageSupport.openNext(main, ExcludeAlbumActivity.class);
        RecyclerView albums = exclude.findViewById(R.id.recyclerview);
        ManageSupport.row(albums, rowWithText(albums, "Holiday")).findViewById(R.id.exclude_switch).performClick();
        ManageSupport.leave(exclude);
        // The album is gone right after leaving the exclusion screen, without any polling.
        assertFalse(albumNames(ALBUMS).contains("Holiday"));
    }

    @Test
    public void mainMenuItemsStartTheirScreens() throws Exception {
        // The grants come first so that menu entries needing storage or camera access start their
        // screens instead of asking for permission.
        ManageSupport.grantAllFilesAccess();
        shadowOf(app()).grantPermissions(Manifest.permission.CAMERA);
        openMain();

        mainMenu(R.string.search);
        next(main, SearchActivity.class);
        mainMenu(R.string.recent);
        next(main, RecentImageActivity.class);
        mainMenu(R.string.exclude_album);
        next(main, ExcludeAlbumActivity.class);
        mainMenu(R.string.trash);
        next(main, TrashActivity.class);
        mainMenu(R.string.setting);
        next(main, SettingActivity.class);

        mainMenu(R.string.camera);
        // The camera is started for a result, so it is read from the for-result queue rather than
        // through next.
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals("android.media.action.STILL_IMAGE_CAMERA", camera.intent.getAction());

        mainMenu(R.string.collage);
        tapInDialog(R.id.collage_grid);
        next(main, CollageSelectActivity.class);
        // the stitch and multi-fit choices open the same picker for their editors
        mainMenu(R.string.collage);
        tapInDialog(R.id.collage_stitch);
        // The stitch choice passes type 3 and multi-fit passes type 4 to the same picker; the grid
        // choice's type is not checked.
        assertEquals(3, next(main, CollageSelectActivity.class).getIntExtra("type", 0));
        mainMenu(R.string.collage);
        tapInDialog(R.id.collage_multi_fit);
        assertEquals(4, next(main, CollageSelectActivity.class).getIntExtra("type", 0));
        mainMenu(R.string.collage);
        tapInDialog(R.id.collage_template);
        next(main, TemplateActivity.class);

        // a new album: the name is checked, then the pictures for it are picked
        mainMenu(R.string.new_album);
        EditText name = dialog().findViewById(R.id.dialog_edittext);
        name.setText("Camera");
        tapInDialog(R.id.dialog_confirm);
        // "Camera" already exists as an album, so the name is refused with a toast.
        assertEquals(app().getString(R.string.already_exists), ShadowToast.getTextOfLatestToast());
        name.setText("");
        tapInDialog(R.id.dialog_confirm);
        assertEquals(app().getString(R.string.new_album_name), ShadowToast.getTextOfLatestToast());
        name.setText("Trip");
        tapInDialog(R.id.dialog_confirm);
        // Only a new and non-empty name leads on to picking pictures.
        next(main, AddSelectPictureActivity.class);
    }
}
