/*
 * Drives the multi-fit batch editor, SolnoRoActivity, under Robolectric with native graphics and a
 * fixed mdpi screen, so that drawn pixels can be read back. setUp writes four solid-colour
 * pictures of different shapes into Pictures/Fit, registers them, and starts a local material
 * server so the background strip's catalogue request gets an answer; tearDown closes the screens
 * and stops the server. openSolnoRo launches the editor through EditorLauncher from a collage
 * picker of type 4. The tests then tap the background strip, the overlay panels and the filter
 * controls, and sample the colours of drawn cells within a tolerance. Finally they save, then
 * decode the written files and check their size, their pixels and their media store entries.
 */
package com.prisario.gallery;

import static com.prisario.gallery.EditorTestSupport.solid;
import static com.prisario.gallery.EditorTestSupport.writePng;
import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.mediaPaths;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.row;
import static com.prisario.gallery.ManageSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.SolnoRoParams;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.view.solnoro.SolnoRoView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import app.gallery.album.AlbumHelper;
import app.photo.editor.R;

/**
 * The multi-fit batch editor as the gallery's collage picker opens it (type 4): every picture
 * fitted into a square over one background shared by all (a colour, a pattern, a picture, the
 * picture itself blurred), one filter and adjustment for all, and each picture saved as its own
 * square file into the gallery; and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class SolnoRoTest {

    /** Positions in the background strip. */
    private static final int ORIGINAL = 1;
    private static final int GALLERY = 2;
    private static final int BLACK = 4;
    private static final int COLOR = 5;
    private static final int PATTERN = 6;
    /**
     * Position of the first catalogue group, after the fixed entries. The tests that tap it store
     * or fetch a catalogue beforehand.
     */
    private static final int FIRST_GROUP = 7;

    /**
     * Folder that writePicture writes into. The catalogue test points it at the download folders
     * for a while and then restores it.
     */
    private File pictures;
    /**
     * Local material server started in setUp. tearDown stops it with no delay.
     */
    private HttpServer server;
    /**
     * The collage picker the editor was launched from, kept so the save test can hand it the
     * editor's result.
     */
    private CollageSelectActivity picker;
    /** The intent the picker opened the editor with. */
    private Intent started;

    @Before
    public void setUp() throws Exception {
        File root = ManageSupport.setUpGallery();
        pictures = new File(root, "Pictures/Fit");
        // Four shapes: wide 80x40, tall 40x80, a 60x60 square, and a 50x50 yellow picture that the
        // tests pick as a background.
        writePicture("wide.png", Color.RED, 80, 40);
        writePicture("tall.png", Color.BLUE, 40, 80);
        writePicture("square.png", Color.GREEN, 60, 60);
        writePicture("yellow.png", Color.YELLOW, 50, 50);
        GalleryTestSupport.registerMediaStore(root);
        // the background strip asks the material server for its catalogue: a local empty one
        server = GalleryTestSupport.serveMaterials(Files.createTempDirectory("solnoro-materials").toFile(), null);
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
        server.stop(0);
    }

    /**
     * Writes into whichever folder the pictures field points at when it is called, so the callers
     * move that field to place files elsewhere.
     */
    private void writePicture(String name, int color, int width, int height) throws Exception {
        writePng(new File(pictures, name), solid(width, height, color));
    }

    /** Opens the multi-fit editor with the pictures as the collage picker's "next" button does. */
    private SolnoRoActivity openSolnoRo(String... names) throws Exception {
        // The picker has to be open first because the editor is started from it.
        picker = open(CollageSelectActivity.class, new Intent(app(), CollageSelectActivity.class).putExtra("type", 4));
        ArrayList<Photo> photos = new ArrayList<>();
        for (String name : names) {
            Photo photo = new Photo();
            photo.setPath(new File(pictures, name).getPath());
            photos.add(photo);
        }
        // Each Photo gets only its path. The params also carry the collage save folder and the
        // picker's listener, so saving writes into AlbumHelper.collagesPath.
        SolnoRoParams params = new SolnoRoParams();
        params.setPhotos(photos);
        params.setSavePath(AlbumHelper.collagesPath);
        params.setListener(new CollageSelectActivity.CollageListener());
        EditorLauncher.startSolnoRo(picker, 2, params);
        // next returns the intent the picker started, and the editor is then built from that very
        // intent.
        started = ManageSupport.next(picker, SolnoRoActivity.class);
        return open(SolnoRoActivity.class, started);
    }

    private static RecyclerView list(View parent, int id) {
        return parent.findViewById(id);
    }

    /**
     * Taps a strip entry by adapter position, one of the constants above.
     */
    private static void tapStrip(SolnoRoActivity editor, int position) throws InterruptedException {
        tapRow(list(editor.getWindow().getDecorView(), R.id.backgroundList), position);
    }

    private static View overlay(SolnoRoActivity editor) {
        return editor.findViewById(R.id.overlayContainer);
    }

    private static void tap(View parent, int id) throws InterruptedException {
        parent.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    /** The colour the cell of the index shows at fractions x, y of its square. */
    private static int cell(SolnoRoActivity editor, int index, float x, float y) {
        // Renders the cell view offscreen into a bitmap of its own size and samples it at the
        // given fractions. On a 300-pixel cell, for example, x = 0.5 and y = 0.1 read pixel (150,
        // 30). The squareness check makes each fraction mean the same thing on both axes.
        View view = row(list(editor.getWindow().getDecorView(), R.id.solnoro_photos), index);
        assertTrue(view instanceof SolnoRoView);
        assertEquals("the cell is square", view.getWidth(), view.getHeight());
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    private static void assertColor(int expected, int actual) {
        // Compares the red, green and blue channels with a tolerance of 6 each and ignores alpha,
        // because scaling and filtering shift exact values. The failure message shows both colours
        // as ARGB hex.
        assertTrue(String.format("expected #%08X, got #%08X", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) <= 6
                        && Math.abs(Color.green(expected) - Color.green(actual)) <= 6
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) <= 6);
    }

    /**
     * Counts as grey when red, green and blue are within 3 of each other, which is what a
     * black-and-white filter should produce.
     */
    private static boolean isGrey(int color) {
        return Math.abs(Color.red(color) - Color.green(color)) <= 3 && Math.abs(Color.green(color) - Color.blue(color)) <= 3;
    }

    /** Saves every picture and waits until the editor has written them and closed. */
    private static File[] save(SolnoRoActivity editor) throws InterruptedException {
        editor.findViewById(R.id.solnoro_save).performClick();
        // The editor has not finished saving when the click returns. The loop settles at most 40
        // times and stops as soon as the editor is finishing. listFiles returns null for a missing
        // folder, which is turned into an empty array.
        for (int i = 0; i < 40 && !editor.isFinishing(); i++) {
            GalleryTestSupport.settle();
        }
        File[] saved = new File(AlbumHelper.collagesPath).listFiles();
        return saved == null ? new File[0] : saved;
    }

    // ---- fitting ----

    @Test
    public void fitsEveryPictureIntoASquareOverWhite() throws Exception {
        SolnoRoActivity editor = openSolnoRo("wide.png", "tall.png", "square.png");
        assertEquals(3, list(editor.getWindow().getDecorView(), R.id.solnoro_photos).getAdapter().getItemCount());
        // the wide picture fills the width, white above and below it; the tall one the height
        assertColor(Color.RED, cell(editor, 0, 0.5f, 0.5f));
        // Fitted to the width, the 80x40 picture covers only the middle half of the height, from
        // 0.25 to 0.75. At 0.1 the background shows.
        assertColor(Color.WHITE, cell(editor, 0, 0.5f, 0.1f));
        assertColor(Color.BLUE, cell(editor, 1, 0.5f, 0.5f));
        // The tall picture covers only the middle half of the width, so at x = 0.1 the background
        // shows.
        assertColor(Color.WHITE, cell(editor, 1, 0.1f, 0.5f));
        // A square picture fills the whole cell, so even the point at 0.9, 0.9 is green.
        assertColor(Color.GREEN, cell(editor, 2, 0.9f, 0.9f));
    }

    // ---- one background for all ----

    @Test
    public void paletteColourBecomesEveryBackground() throws Exception {
        SolnoRoActivity editor = openSolnoRo("wide.png", "tall.png");
        // The colour entry opens the palette in the overlay panel.
        tapStrip(editor, COLOR);
        View panel = overlay(editor);
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The expected colour is read from the same array the palette lists, at the index that is
        // tapped below.
        int swatch = editor.getResources().getIntArray(R.array.xvideoeditor_fit_color)[2];
        tapRow(list(panel, R.id.rv_color), 2);
        tap(panel, R.id.iv_confirm);
        // confirmed: the panel closes and keeps the colour, behind both pictures
        assertEquals(0, ((android.view.ViewGroup) panel).getChildCount());
        // The sample points lie in each picture's margin, so they show the shared background.
        assertColor(swatch, cell(editor, 0, 0.5f, 0.1f));
        assertColor(swatch, cell(editor, 1, 0.1f, 0.5f));
        assertColor(Color.RED, cell(editor, 0, 0.5f, 0.5f));
    }

    @Test
    public void patternPictureAndBlurredPictureBackgrounds() throws Exception {
        SolnoRoActivity editor = openSolnoRo("wide.png", "tall.png");
        // a pattern: the first one, as the pattern list draws it, behind every picture
        tapStrip(editor, PATTERN);
        tapRow(list(overlay(editor), R.id.rv_pattern), 0);
        tap(overlay(editor), R.id.iv_confirm);
        // The pattern drawable is drawn here at the cell's size. Its pixel at a tenth of the width
        // and half the height is what the cell must show beside the tall picture.
        View view = row(list(editor.getWindow().getDecorView(), R.id.solnoro_photos), 1);
        Bitmap expected = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Drawable pattern = editor.getResources().getDrawable(R.drawable.fit_texture_1, null);
        pattern.setBounds(0, 0, expected.getWidth(), expected.getHeight());
        pattern.draw(new Canvas(expected));
        assertColor(expected.getPixel(expected.getWidth() / 10, expected.getHeight() / 2), cell(editor, 1, 0.1f, 0.5f));

        // a picture from the gallery
        tapStrip(editor, GALLERY);
        // The gallery entry starts a pick intent. Its result is delivered by hand with the yellow
        // file's URI.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pictures, "yellow.png"))));
        GalleryTestSupport.settle();
        assertColor(Color.YELLOW, cell(editor, 0, 0.5f, 0.1f));
        assertColor(Color.YELLOW, cell(editor, 1, 0.1f, 0.5f));

        // the original: each picture blurred behind itself
        tapStrip(editor, ORIGINAL);
        // With each picture's blurred original behind it, the margin takes the picture's own
        // colour, because blurring a solid picture leaves its colour unchanged.
        assertColor(Color.RED, cell(editor, 0, 0.5f, 0.1f));
        assertColor(Color.BLUE, cell(editor, 1, 0.1f, 0.5f));
    }

    @Test
    public void pictureGroupOfTheCatalogueAndPickedPictures() throws Exception {
        // a downloaded background group "Sky" (magenta, cyan) in the stored catalogue
        SettingsManager settings = SettingsManager.getInstance();
        // The stored catalogue JSON holds one group, Sky, with a cover URL and two background
        // URLs. updateLastRequestTime marks it as just fetched.
        settings.setDataJson("{\"backgrounds\":[{\"group_name\":\"Sky\",\"group_bg_url\":\"/cover/sky.png\","
                + "\"dataList\":[{\"url\":\"/bg/sky1.png\"},{\"url\":\"/bg/sky2.png\"}]}],\"stickers\":[]}");
        settings.updateLastRequestTime();
        // pictures is pointed at the download folders to place the group's files, then restored.
        // The backgrounds go under groupDir/Sky by file name, and the cover goes into bgCacheDir
        // named by the hash code of its URL string.
        File fit = pictures;
        pictures = new File(DownloadPaths.groupDir, "Sky");
        writePicture("sky1.png", Color.MAGENTA, 40, 40);
        writePicture("sky2.png", Color.CYAN, 40, 40);
        pictures = new File(DownloadPaths.bgCacheDir);
        writePicture(String.valueOf("/cover/sky.png".hashCode()), Color.GRAY, 20, 20);
        pictures = fit;

        SolnoRoActivity editor = openSolnoRo("wide.png", "tall.png");
        tapStrip(editor, FIRST_GROUP);
        View panel = overlay(editor);
        assertEquals("Sky", ((TextView) panel.findViewById(R.id.tv_title)).getText().toString());
        // The cells turning cyan show that row 1 of the folder images is sky2.
        tapRow(list(panel, R.id.rv_folder_image), 1);
        tap(panel, R.id.iv_confirm);
        assertColor(Color.CYAN, cell(editor, 0, 0.5f, 0.1f));
        assertColor(Color.CYAN, cell(editor, 1, 0.1f, 0.5f));

        // Original tapped again opens the picture panel: a picture picked there, then listed
        tapStrip(editor, ORIGINAL);
        tapStrip(editor, ORIGINAL);
        // Row 0 of the picture panel starts a pick. Once the yellow picture comes back, it becomes
        // the background and the panel's list holds 3 entries.
        tapRow(list(overlay(editor), R.id.rv_picture), 0);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pictures, "yellow.png"))));
        GalleryTestSupport.settle();
        assertColor(Color.YELLOW, cell(editor, 0, 0.5f, 0.1f));
        assertEquals(3, list(overlay(editor), R.id.rv_picture).getAdapter().getItemCount());
    }

    // ---- filter and adjust for all ----

    @Test
    public void filterAndAdjustmentGoOnEveryPictureAndIntoTheSavedFiles() throws Exception {
        SolnoRoActivity editor = openSolnoRo("wide.png", "tall.png");
        // The filter panel opens in the overlay with a category list, a filter list, and a pager
        // whose second page holds the adjustment slider.
        tap(editor.getWindow().getDecorView(), R.id.solnoro_filter);
        View panel = overlay(editor);
        // black and white: the first filter of the second category
        tapRow(list(panel, R.id.categoryRecycler), 1);
        tapRow(list(panel, R.id.filterList), 0);
        int red = cell(editor, 0, 0.5f, 0.5f);
        int blue = cell(editor, 1, 0.5f, 0.5f);
        assertTrue(isGrey(red) && isGrey(blue));
        // brightness all the way up, on the adjust page
        ((ViewPager) panel.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        SeekBar brightness = panel.findViewById(R.id.adjustSeekBar);
        brightness.setProgress(100);
        // The listener's stop-tracking callback is called by hand, as at the end of a drag, after
        // the progress is set.
        shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
        GalleryTestSupport.settle();
        int brighter = cell(editor, 0, 0.5f, 0.5f);
        // Brightness at 100 must raise the grey by more than 30 levels over the filtered value.
        assertTrue(isGrey(brighter) && Color.red(brighter) > Color.red(red) + 30);

        // Back leaves the filter panel, and then the save button is pressed.
        editor.onBackPressed();
        File[] saved = save(editor);
        assertEquals(2, saved.length);
        // Sorted by name, the files follow the order of the pictures. Each saved middle pixel is
        // therefore compared with the value its own cell showed before the brightening.
        Arrays.sort(saved);
        int[] before = {red, blue};
        for (int i = 0; i < saved.length; i++) {
            Bitmap written = BitmapFactory.decodeFile(saved[i].getPath());
            int middle = written.getPixel(written.getWidth() / 2, written.getHeight() / 2);
            assertTrue(saved[i].getName(), isGrey(middle) && Color.red(middle) > Color.red(before[i]) + 30);
        }
    }

    // ---- saving ----

    @Test
    public void savesEachPictureAsItsOwnSquareFileIntoTheGallery() throws Exception {
        SolnoRoActivity editor = openSolnoRo("wide.png", "tall.png", "square.png");
        // A black shared background makes the margins easy to tell apart from the pictures.
        tapStrip(editor, BLACK);
        File[] saved = save(editor);
        assertEquals(3, saved.length);
        // Every saved file must be a square whose side is SettingsManager's export height, and
        // each must be listed in the media store.
        int size = SettingsManager.getInstance().getExportHeight();
        for (File file : saved) {
            Bitmap written = BitmapFactory.decodeFile(file.getPath());
            assertNotNull(written);
            assertEquals(size, written.getWidth());
            assertEquals(size, written.getHeight());
            assertTrue(mediaPaths().contains(file.getPath()));
        }
        Arrays.sort(saved);
        // wide (file _0): black above the picture, the picture in the middle; tall (_1): black beside it
        Bitmap wide = BitmapFactory.decodeFile(saved[0].getPath());
        assertColor(Color.BLACK, wide.getPixel(size / 2, size / 10));
        assertColor(Color.RED, wide.getPixel(size / 2, size / 2));
        Bitmap tall = BitmapFactory.decodeFile(saved[1].getPath());
        assertColor(Color.BLACK, tall.getPixel(size / 10, size / 2));
        // The toast reports the count of 3 saved pictures, and the editor sets RESULT_OK.
        assertEquals(editor.getString(R.string.solnoro_saved, 3), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        // the picker was told: it closes when the editor returns to it
        shadowOf(picker).receiveResult(started, Activity.RESULT_OK, null);
        assertTrue(picker.isFinishing());
    }

    // ---- errors ----

    @Test
    public void unreadablePicturesUnusableBackgroundAndNoNetwork() throws Exception {
        // A path with no file behind it leaves the editor nothing to fit. It finishes at once and
        // shows solnoro_no_picture.
        SolnoRoActivity empty = openSolnoRo("missing.png");
        assertTrue(empty.isFinishing());
        assertEquals(app().getString(R.string.solnoro_no_picture), ShadowToast.getTextOfLatestToast());

        SolnoRoActivity editor = openSolnoRo("wide.png");
        tapStrip(editor, GALLERY);
        Intent pick = shadowOf(editor).getNextStartedActivity();
        // A picked URI with no file behind it is refused with fit_picture_invalid, and the white
        // background stays.
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(pictures, "none.png"))));
        GalleryTestSupport.settle();
        assertEquals(app().getString(R.string.fit_picture_invalid), ShadowToast.getTextOfLatestToast());
        assertColor(Color.WHITE, cell(editor, 0, 0.5f, 0.1f));

        // a background group not yet in the catalogue asks for it again: offline, it says so
        ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, tapping the catalogue group position leads to the
        // download_no_network toast instead of a fetch.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        tapStrip(editor, FIRST_GROUP);
        assertEquals(app().getString(R.string.download_no_network), ShadowToast.getTextOfLatestToast());
    }
}
