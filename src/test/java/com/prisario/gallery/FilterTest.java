/*
 * Drives the photo editor's filter and adjust tools under Robolectric with native graphics. The
 * tools work over small pictures written into an emptied storage, and the tests check both the
 * pixels the GPU preview draws and the pixels saved back. Each test opens the editor through
 * openFilterTool or openEditor, taps rows through tapItem, which scrolls a row into view first,
 * and reads the preview through preview. setUp gives every test a fresh storage and a local
 * material server backed by a temporary folder. serveSwapTable must put its table there before the
 * editor asks for it, and requests records every path the server is asked for, so a test can tell
 * whether a download happened.
 */
package com.prisario.gallery;

import static com.prisario.gallery.EditorTestSupport.openEditor;
import static com.prisario.gallery.EditorTestSupport.waitUntil;
import static com.prisario.gallery.EditorTestSupport.writePng;
import static com.prisario.gallery.GalleryTestSupport.idle;
import static com.prisario.gallery.GalleryTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.PicsewParams;
import com.prisario.photoeditor.model.download.DownloadProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.view.GPUImageView;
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
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.gallery.album.AlbumHelper;
import app.photo.editor.R;

/**
 * The editor's filter tool and adjustments, opened from the editor's tool menu over a picture the
 * gallery hands to the editor: the filter categories and lists, a filter at an intensity (a
 * colour filter mixes its effect by the intensity, a parameter filter turns the intensity into its
 * shader parameter, a lookup filter reads its table), a downloadable lookup filter whose table
 * comes from the material server (a file server on 127.0.0.1), the seven adjustments and their
 * reset.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class FilterTest {

    /** The first downloadable filter: the fourth of the tint category. */
    private static final String AMBER = "filter/lut_amber.png";

    /**
     * Emptied storage root; write() places every test picture under its DCIM/Camera folder, where
     * openEditor is pointed at it.
     */
    private File storage;
    /**
     * Folder the material server serves from: a file at a relative path here answers a request for
     * "/" plus that path, as the AMBER checks show.
     */
    private File served;
    private HttpServer server;
    /**
     * Paths the material server was asked for, read by the download tests; a synchronized list
     * because the server's own threads and the test thread both touch it.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    @Before
    public void setUp() throws Exception {
        storage = GalleryTestSupport.useEmptyStorage();
        served = Files.createTempDirectory("material-server").toFile();
        server = GalleryTestSupport.serveMaterials(served, requests);
    }

    @After
    public void tearDown() {
        // Stops the server at once, with no delay for exchanges still in progress.
        server.stop(0);
    }

    @Test
    public void listsTheFilterCategoriesAndEachCategorysFilters() throws Exception {
        // A 20 x 20 orange picture; the two category names checked pin the order, with Original
        // always first.
        PhotoEditorActivity editor = openFilterTool(solid(20, 20, Color.rgb(200, 100, 50)));
        RecyclerView categories = editor.findViewById(R.id.filterCategoryList);
        assertEquals(6, categories.getAdapter().getItemCount());
        assertEquals("Original", name(categories, 0, R.id.filterCategoryName));
        assertEquals("B&W", name(categories, 1, R.id.filterCategoryName));

        // Opening a category hides the category list and shows that category's filters in the
        // separate filter list.
        tapItem(categories, 1);
        RecyclerView filters = editor.findViewById(R.id.filterList);
        assertEquals(View.GONE, categories.getVisibility());
        assertTrue(filters.isShown());
        assertEquals(6, filters.getAdapter().getItemCount());
        assertEquals("B&W", name(filters, 0, R.id.filterItemName));
        assertEquals("Inkwell", name(filters, 5, R.id.filterItemName));

        // back closes the filter list first and leaves the tool open; the pixel category lists 4
        editor.onBackPressed();
        idle();
        assertTrue(categories.isShown());
        tapItem(categories, 4);
        assertEquals(4, filters.getAdapter().getItemCount());
        assertEquals("Dots", name(filters, 3, R.id.filterItemName));
    }

    @Test
    public void colourFilterAtAChangedIntensityIsSavedIntoThePicture() throws Exception {
        PhotoEditorActivity editor = openFilterTool(solid(20, 20, Color.rgb(200, 100, 50)));
        tapItem(editor.findViewById(R.id.filterCategoryList), 1);
        tapItem(editor.findViewById(R.id.filterList), 0);
        // black and white, first at full intensity
        SeekBar intensity = editor.findViewById(R.id.filterIntensitySeekBar);
        assertTrue(intensity.isShown());
        assertEquals(100, intensity.getProgress());
        // Black and white at full intensity turns (200, 100, 50) into its luminance, 0.299 x 200 +
        // 0.587 x 100 + 0.114 x 50 = 124.2, the same value in all three channels.
        int grey = preview(editor).getPixel(5, 5);
        assertEquals(Color.red(grey), Color.blue(grey));
        assertEquals(124, Color.red(grey), 1);

        // at 40 the luminance 124.2 is mixed 40% over the colour
        intensity.setProgress(40);
        assertEquals("40", ((TextView) editor.findViewById(R.id.filterIntensityText)).getText().toString());
        // Saving needs settle() because the result is written to disk and handed back to the
        // editor off the click itself.
        editor.findViewById(R.id.btnSave).performClick();
        settle();
        // Saving closes the tool, so its category list is no longer in the view tree.
        assertNull(editor.findViewById(R.id.filterCategoryList));
        // Each channel is 0.4 x 124.2 + 0.6 x its own value: red 49.7 + 120 = 169.7, green 49.7 +
        // 60 = 109.7, blue 49.7 + 30 = 79.7, which round to (170, 110, 80).
        assertRgb(170, 110, 80, editor.getCurrentBitmap().getPixel(5, 5));
        // the editor keeps the result as its next undo step
        assertTrue(editor.findViewById(R.id.editor_undo).isEnabled());
        // The same colour read back from the file at the editor's image URI shows the save also
        // reached the picture on disk.
        assertRgb(170, 110, 80, BitmapFactory.decodeFile(editor.getImageUri().getPath()).getPixel(5, 5));
    }

    @Test
    public void parameterFilterStartsAtItsDefaultAndTurnsTheIntensityIntoItsParameter() throws Exception {
        // every pixel differs: red = 2x, green = 2y
        Bitmap ramp = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 60; x++) {
            for (int y = 0; y < 40; y++) {
                ramp.setPixel(x, y, Color.rgb(2 * x, 2 * y, 0));
            }
        }
        PhotoEditorActivity editor = openFilterTool(write("ramp.png", ramp));
        tapItem(editor.findViewById(R.id.filterCategoryList), 4);
        tapItem(editor.findViewById(R.id.filterList), 0);
        SeekBar intensity = editor.findViewById(R.id.filterIntensitySeekBar);
        // The mosaic starts at its own default of 30, not at the full 100 the colour filter starts
        // at.
        assertEquals(30, intensity.getProgress());
        // mosaic cells progress + 1 pixels wide: at 9 each 10 x 10 cell takes its centre's colour
        intensity.setProgress(9);
        editor.findViewById(R.id.btnSave).performClick();
        settle();
        Bitmap result = editor.getCurrentBitmap();
        // (3, 3) and (9, 9) share the cell 0..9, whose centre (5, 5) holds (10, 10, 0); (12, 27)
        // lies in the cell with centre (15, 25), giving (30, 50, 0); the corner (59, 39) takes
        // centre (55, 35), giving (110, 70, 0).
        assertRgb(10, 10, 0, result.getPixel(3, 3));
        assertRgb(10, 10, 0, result.getPixel(9, 9));
        assertRgb(30, 50, 0, result.getPixel(12, 27));
        assertRgb(110, 70, 0, result.getPixel(59, 39));
    }

    @Test
    public void lookupFilterMapsColoursThroughItsTable() throws Exception {
        PhotoEditorActivity editor = openFilterTool(solid(20, 20, Color.rgb(128, 128, 128)));
        tapItem(editor.findViewById(R.id.filterCategoryList), 1);
        tapItem(editor.findViewById(R.id.filterList), 4);
        // cool black and white: grey 128 becomes (0.94, 0.98, 1.06) x grey + (0, 0, 0.02)
        assertRgb(122, 127, 142, preview(editor).getPixel(5, 5));
        ((SeekBar) editor.findViewById(R.id.filterIntensitySeekBar)).setProgress(0);
        // At intensity 0 the table's effect is mixed out entirely and the grey 128 comes back
        // unchanged.
        assertRgb(128, 128, 128, preview(editor).getPixel(5, 5));
    }

    @Test
    public void downloadableFilterDownloadsItsTableOnATapAndThenMapsColoursThroughIt() throws Exception {
        // The table has to be on the server before the first tap, since that tap is what asks for
        // it.
        serveSwapTable();
        PhotoEditorActivity editor = openFilterTool(solid(20, 20, Color.rgb(200, 100, 50)));
        tapItem(editor.findViewById(R.id.filterCategoryList), 2);
        RecyclerView filters = editor.findViewById(R.id.filterList);
        assertEquals("Amber", name(filters, 3, R.id.filterItemName));
        DownloadProgressView mark = filters.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.filterItemDownload);
        // The download mark starts at state 0 and the test later waits for state 3; nothing has
        // been requested yet.
        assertEquals(0, mark.getState());

        // the tap downloads the table into the single-material folder; the picture stays as it is
        tapItem(filters, 3);
        waitUntil(() -> mark.getState() == 3);
        // Exactly one request was made, for the table's relative path under the server root.
        assertEquals(List.of("/" + AMBER), requests);
        // DownloadTask.getFilePath gives the local file the download was stored in.
        assertTrue(new File(DownloadTask.getFilePath(AMBER)).isFile());
        // The first tap only downloads: there is no intensity bar yet and the picture keeps its
        // own colour.
        assertFalse(editor.findViewById(R.id.filterIntensityLayout).isShown());
        assertRgb(200, 100, 50, preview(editor).getPixel(5, 5));

        // the next tap applies it: (200, 100, 50) through the table's nearest cells
        tapItem(filters, 3);
        assertTrue(editor.findViewById(R.id.filterIntensityLayout).isShown());
        // Red 200 falls at table level 49 of 0..63 and comes back in blue as level(49) = 198;
        // green 100 at level 25 stays level(25) = 101; blue 50 at level 12 ends in red near 49,
        // within assertRgb's one-step margin of 50.
        assertRgb(50, 101, 198, preview(editor).getPixel(5, 5));
        // The second tap reads the table from the local file; the server sees no new request.
        assertEquals(1, requests.size());
    }

    @Test
    public void theStitchEditorsFilterPanelDownloadsTheTableAndDrawsThePictureThroughIt() throws Exception {
        serveSwapTable();
        // A gallery with one 80 x 60 orange picture registered in the media store, for the stitch
        // editor to load.
        File root = ManageSupport.setUpGallery();
        File picture = new File(root, "Pictures/Stitch/orange.png");
        writePng(picture, EditorTestSupport.solid(80, 60, Color.rgb(200, 100, 50)));
        GalleryTestSupport.registerMediaStore(root);
        // opened as the collage picker's "next" button opens it
        CollageSelectActivity picker = ManageSupport.open(CollageSelectActivity.class,
                new Intent(ManageSupport.app(), CollageSelectActivity.class).putExtra("type", 3));
        Photo photo = new Photo();
        photo.setPath(picture.getPath());
        photo.setWidth(80);
        photo.setHeight(60);
        // PicsewParams carry the picture with its size, the collage folder as the save path and
        // the picker's listener, handed on by EditorLauncher.startPicsew.
        PicsewParams params = new PicsewParams();
        params.setPhotos(new ArrayList<>(List.of(photo)));
        params.setSavePath(AlbumHelper.collagesPath);
        params.setListener(new CollageSelectActivity.CollageListener());
        EditorLauncher.startPicsew(picker, 2, params);
        PicsewActivity picsew = ManageSupport.openNext(picker, PicsewActivity.class);
        try {
            // Row 0 of the stitch list is tapped before the filter button; then category row 2 and
            // its fourth filter, the same Amber table the editor uses.
            ManageSupport.tapRow((RecyclerView) picsew.findViewById(R.id.picsew_recycler), 0);
            picsew.findViewById(R.id.edit_filter).performClick();
            settle();
            ManageSupport.tapRow((RecyclerView) picsew.findViewById(R.id.filter_recycler), 2);
            RecyclerView filters = picsew.findViewById(R.id.effect_recycler);
            DownloadProgressView mark = ManageSupport.row(filters, 3).findViewById(R.id.filter_item_download);
            assertEquals(0, mark.getState());
            ManageSupport.tapRow(filters, 3);
            waitUntil(() -> mark.getState() == 3);
            assertEquals(List.of("/" + AMBER), requests);
            ManageSupport.tapRow(filters, 3);
            assertTrue(picsew.findViewById(R.id.filter_seek_layout).isShown());

            // Saving writes exactly one file into the collage folder; its centre carries the
            // swapped colour (50, 101, 198) worked out for the editor.
            picsew.findViewById(R.id.picsew_save).performClick();
            settle();
            File[] saved = new File(AlbumHelper.collagesPath).listFiles();
            assertEquals(1, saved.length);
            Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
            assertRgb(50, 101, 198, written.getPixel(written.getWidth() / 2, written.getHeight() / 2));
        } finally {
            // Runs whether or not an assertion failed, so no stitch or picker screen outlives this
            // test.
            ManageSupport.closeScreens();
        }
    }

    @Test
    public void withoutANetworkTheDownloadableFilterSaysSoAndAsksNothing() throws Exception {
        ConnectivityManager connectivity = (ConnectivityManager) ApplicationProvider.getApplicationContext()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // A null active network is what makes the app see no connection.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        PhotoEditorActivity editor = openFilterTool(solid(20, 20, Color.rgb(200, 100, 50)));
        tapItem(editor.findViewById(R.id.filterCategoryList), 2);
        RecyclerView filters = editor.findViewById(R.id.filterList);
        tapItem(filters, 3);
        assertEquals(editor.getString(R.string.download_no_network), ShadowToast.getTextOfLatestToast());
        // Gives any download that might have started time to reach the server before requests is
        // checked as empty.
        Thread.sleep(200);
        assertTrue(requests.isEmpty());
        // The mark stays at its starting state 0 and the picture keeps its colour.
        assertEquals(0, ((DownloadProgressView) filters.findViewHolderForAdapterPosition(3).itemView
                .findViewById(R.id.filterItemDownload)).getState());
        assertRgb(200, 100, 50, preview(editor).getPixel(5, 5));
    }

    @Test
    public void originalCategoryTakesTheFilterOffAndSaveThenChangesNothing() throws Exception {
        PhotoEditorActivity editor = openFilterTool(solid(20, 20, Color.rgb(200, 100, 50)));
        RecyclerView categories = editor.findViewById(R.id.filterCategoryList);
        tapItem(categories, 2);
        tapItem(editor.findViewById(R.id.filterList), 1);
        // Filter 1 of category 2 pulls blue below the orange's 50, so a filter is known to be on
        // before Original takes it off.
        assertTrue(Color.blue(preview(editor).getPixel(5, 5)) < 50);
        // Back closes the filter list so that the category list can be tapped again.
        editor.onBackPressed();
        idle();
        tapItem(categories, 0);
        assertFalse(editor.findViewById(R.id.filterIntensityLayout).isShown());
        assertRgb(200, 100, 50, preview(editor).getPixel(5, 5));
        editor.findViewById(R.id.btnSave).performClick();
        settle();
        assertNull(editor.findViewById(R.id.filterCategoryList));
        // With the filter off, saving leaves the picture unchanged and the editor records no undo
        // step.
        assertFalse(editor.findViewById(R.id.editor_undo).isEnabled());
    }

    @Test
    public void eachAdjustmentMovesItsTonesAndResetPutsThemBack() throws Exception {
        // left half dark (40, 60, 80), right half light (200, 220, 240)
        Bitmap halves = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 40; x++) {
            for (int y = 0; y < 20; y++) {
                // Columns 0..19 dark, 20..39 light; the pixels (5, 5) and (35, 5) sample each
                // half.
                halves.setPixel(x, y, x < 20 ? Color.rgb(40, 60, 80) : Color.rgb(200, 220, 240));
            }
        }
        PhotoEditorActivity editor = openEditor(write("halves.png", halves));
        editor.findViewById(R.id.editor_tool_adjust).performClick();
        idle();
        RecyclerView rows = editor.findViewById(R.id.adjustRecyclerView);
        SeekBar bar = editor.findViewById(R.id.seekBar);
        GPUImageView picture = editor.findViewById(R.id.adjustPreview);
        // each row at 75 (half way up); the dark pixel, then the light one
        int[][] expected = {
                {78, 98, 118, 238, 255, 255},  // brightness +0.15
                {0, 26, 56, 236, 255, 255},    // contrast x1.5 round the middle
                {31, 61, 91, 191, 221, 251},   // saturation x1.5 away from the luminance
                {57, 85, 113, 255, 255, 255},  // exposure x2^0.5
                {44, 60, 72, 220, 220, 216},   // warmth: red x1.1, blue x0.9
                {40, 60, 80, 230, 250, 255},   // highlight: the light tones only
                {62, 82, 102, 200, 220, 240}   // shadow: the dark tones only
        };
        // Rows 1 to 7 are the seven adjustments. Each pass moves one and resets it before the
        // next, so the expectations never stack.
        for (int row = 1; row <= 7; row++) {
            tapItem(rows, row);
            // Progress 50 is neutral, as the reset shows, so 75 is half way to the top; for
            // contrast, 40 becomes (40 - 127.5) x 1.5 + 127.5 = -3.75, clamped to 0, and 60
            // becomes 26.25, hence 26.
            bar.setProgress(75);
            Bitmap adjusted = picture.getGPUImage().getFilteredBitmap();
            int[] e = expected[row - 1];
            assertRgb(e[0], e[1], e[2], adjusted.getPixel(5, 5));
            assertRgb(e[3], e[4], e[5], adjusted.getPixel(35, 5));
            editor.findViewById(R.id.seekBarReset).performClick();
            // Reset puts the bar back at 50 and the preview back to the original colours.
            assertEquals(50, bar.getProgress());
            Bitmap reset = picture.getGPUImage().getFilteredBitmap();
            assertRgb(40, 60, 80, reset.getPixel(5, 5));
            assertRgb(200, 220, 240, reset.getPixel(35, 5));
        }
    }

    /**
     * Opens the editor on the picture, then its filter tool, and idles so the tool's lists are
     * laid out before a test reads them.
     */
    private PhotoEditorActivity openFilterTool(String path) {
        PhotoEditorActivity editor = openEditor(path);
        editor.findViewById(R.id.editor_tool_filter).performClick();
        idle();
        return editor;
    }

    /** The filter tool's picture as its preview draws it at the picture's size. */
    private static Bitmap preview(PhotoEditorActivity editor) {
        return ((GPUImageView) editor.findViewById(R.id.filterPreview)).getGPUImage().getFilteredBitmap();
    }

    /**
     * Scrolls first because a RecyclerView only has view holders for rows it has laid out;
     * findViewHolderForAdapterPosition returns null for a row that is off screen.
     */
    private static void tapItem(RecyclerView list, int position) {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    /**
     * Finds the row the same way tapItem does, then reads the label with the given id.
     */
    private static String name(RecyclerView list, int position, int textId) {
        list.scrollToPosition(position);
        idle();
        return ((TextView) list.findViewHolderForAdapterPosition(position).itemView.findViewById(textId)).getText().toString();
    }

    /**
     * Serves the first downloadable filter's table: one that swaps red and blue (blue picks the
     * tile, red and green the cell).
     */
    private void serveSwapTable() throws IOException {
        // An 8 x 8 grid of 64 x 64 tiles: the tile index (y / 64) x 8 + x / 64 is the input blue
        // level, x % 64 the red level and y % 64 the green level; each cell stores blue's level as
        // red, green's as green and red's as blue.
        Bitmap table = Bitmap.createBitmap(512, 512, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 512; x++) {
            for (int y = 0; y < 512; y++) {
                int blue = (y / 64) * 8 + x / 64;
                table.setPixel(x, y, Color.rgb(level(blue), level(y % 64), level(x % 64)));
            }
        }
        // Written at the same relative path the editor requests, under the served folder.
        writePng(new File(served, AMBER), table);
    }

    /** Table level 0..63 as a colour value. */
    private static int level(int index) {
        // Spreads 0..63 over 0..255: 0 gives 0, 63 gives 255, and 25 gives round(101.19) = 101.
        return Math.round(index * 255f / 63f);
    }

    /**
     * Allows one step per channel for rounding; on failure the message shows both colours.
     */
    private static void assertRgb(int r, int g, int b, int actual) {
        String message = String.format("expected (%d, %d, %d), got (%d, %d, %d)", r, g, b,
                Color.red(actual), Color.green(actual), Color.blue(actual));
        assertTrue(message, Math.abs(Color.red(actual) - r) <= 1
                && Math.abs(Color.green(actual) - g) <= 1
                && Math.abs(Color.blue(actual) - b) <= 1);
    }

    /**
     * Always writes solid.png, so every test that calls this uses the same file name.
     */
    private String solid(int width, int height, int color) throws IOException {
        return write("solid.png", EditorTestSupport.solid(width, height, color));
    }

    /**
     * Returns the path writePng gives back, which is what the editor is opened with.
     */
    private String write(String name, Bitmap bitmap) throws IOException {
        return writePng(new File(storage, "DCIM/Camera/" + name), bitmap);
    }
}
