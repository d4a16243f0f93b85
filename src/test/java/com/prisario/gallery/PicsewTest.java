/*
 * Exercises the stitch editor and the template editor end to end under Robolectric's native
 * graphics, so real bitmaps are decoded, drawn and saved. setUp writes small solid or two-coloured
 * PNGs into Pictures/Stitch next to the sample gallery. Each test opens an editor as the collage
 * screen would, drives its buttons, lists, touches and results, then saves and reads pixels of the
 * single file written to the collages folder. Expected sizes follow from the stitch export width
 * of 960 or the template's own size. Colours are compared through assertColor, which allows the
 * small drift that scaling and compression bring.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.activity.PhotoSelectActivity;
import com.prisario.photoeditor.activity.PicsewActivity;
import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.PhotoSelectParams;
import com.prisario.photoeditor.manager.params.PicsewParams;
import com.prisario.photoeditor.manager.params.TemplateParams;
import com.prisario.photoeditor.view.template.TemplateViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import app.gallery.album.AlbumHelper;
import app.photo.editor.R;
import photoeditor.adapter.MovableAdapter;

/**
 * The long-picture stitch editor as the gallery's collage picker opens it: the pictures one under
 * the other, reordered, added, bordered on a background colour, one flipped, saved into the
 * gallery, and the errors it reports. Then the template editor, opened the same way through
 * EditorLauncher: a bundled template filled, changed, edited and saved.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PicsewTest {

    /**
     * Folder the test PNGs are written into. photo() reads their sizes back from here.
     */
    private File pictures;

    @Before
    public void setUp() throws Exception {
        // The stitch pictures are added to the sample gallery that setUpGallery writes for this
        // test.
        File root = ManageSupport.setUpGallery();
        pictures = new File(root, "Pictures/Stitch");
        writePicture("red.png", 80, 60, Color.RED, Color.RED);
        writePicture("blue.png", 80, 40, Color.BLUE, Color.BLUE);
        writePicture("green.png", 40, 40, Color.GREEN, Color.GREEN);
        // left half yellow, right half magenta: shows which way the photo is mirrored
        writePicture("halves.png", 80, 60, Color.YELLOW, Color.MAGENTA);
        GalleryTestSupport.registerMediaStore(root);
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
    }

    /**
     * Paints the left half in one colour and the right half in another, then writes the bitmap as
     * lossless PNG. Equal colours give a solid picture, and the split falls at width / 2 as a
     * float, 40 for an 80 wide picture.
     */
    private void writePicture(String name, int width, int height, int left, int right) throws Exception {
        File file = new File(pictures, name);
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, width / 2f, height, paint);
        paint.setColor(right);
        canvas.drawRect(width / 2f, 0, width, height, paint);
        // try-with-resources closes the stream even when compress throws.
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Builds a Photo as the picker hands one over, with width and height decoded from the file.
     * decodeFile returns null for a file it can't read, so this is only called on pictures setUp
     * wrote.
     */
    private Photo photo(String name) {
        Photo photo = new Photo();
        File file = new File(pictures, name);
        photo.setPath(file.getPath());
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        photo.setWidth(bitmap.getWidth());
        photo.setHeight(bitmap.getHeight());
        return photo;
    }

    /** Opens the stitch editor with the pictures as the collage picker's "next" button does. */
    private PicsewActivity openPicsew(String... names) throws Exception {
        CollageSelectActivity picker = open(CollageSelectActivity.class,
                new Intent(app(), CollageSelectActivity.class).putExtra("type", 3));
        ArrayList<Photo> photos = new ArrayList<>();
        for (String name : names) {
            photos.add(photo(name));
        }
        PicsewParams params = new PicsewParams();
        params.setPhotos(photos);
        params.setSavePath(AlbumHelper.collagesPath);
        params.setListener(new CollageSelectActivity.CollageListener());
        // Request code 2, with the save folder and CollageListener carried in the params. openNext
        // builds the editor from the start the collage screen recorded, and settle runs before any
        // test touches it.
        EditorLauncher.startPicsew(picker, 2, params);
        PicsewActivity picsew = openNext(picker, PicsewActivity.class);
        GalleryTestSupport.settle();
        return picsew;
    }

    private static RecyclerView list(PicsewActivity picsew) {
        return picsew.findViewById(R.id.picsew_recycler);
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        // Every click is followed by settle, so the next check runs only after that step.
        activity.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    /** Saves the long picture and answers the picture written. */
    private static Bitmap save(PicsewActivity picsew) throws InterruptedException {
        // The editor writes into AlbumHelper.collagesPath, and exactly one file must be there. A
        // test saving twice has to delete the first file in between, as the template move test
        // does.
        tap(picsew, R.id.picsew_save);
        File[] saved = new File(AlbumHelper.collagesPath).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        // The saved file must also appear among ManageSupport.mediaPaths.
        assertTrue(ManageSupport.mediaPaths().contains(saved[0].getPath()));
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(written);
        return written;
    }

    private static void assertColor(int expected, int actual) {
        // Compares red, green and blue only, each within 11 either way, and ignores alpha. For
        // example 0xFFF8000A passes for Color.RED, but a red of 240 (off by 15) fails.
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    // ------------------------------------------------------------------ stitching and saving

    @Test
    public void stitchesThePicturesOneUnderTheOtherAtTheExportWidth() throws Exception {
        PicsewActivity picsew = openPicsew("red.png", "blue.png");
        assertEquals(2, list(picsew).getAdapter().getItemCount());
        Bitmap written = save(picsew);
        // each part as wide as the picture, as high as its ratio gives: 960*60/80 + 960*40/80
        assertEquals(960, written.getWidth());
        assertEquals(720 + 480, written.getHeight());
        // Samples sit inside each part: y 710 is 10 px above the red part's end at 720, and y 730
        // is 10 px into the blue part.
        assertColor(Color.RED, written.getPixel(480, 360));
        assertColor(Color.RED, written.getPixel(10, 710));
        assertColor(Color.BLUE, written.getPixel(480, 730));
        assertColor(Color.BLUE, written.getPixel(950, 1190));
        // After the save the saved bar shows, and the editor has set RESULT_OK for the collage
        // screen.
        assertTrue(picsew.findViewById(R.id.picsew_saved_bar).isShown());
        assertEquals(Activity.RESULT_OK, shadowOf(picsew).getResultCode());
    }

    @Test
    public void reorderedAndAddedPicturesAreStitchedInTheirNewOrder() throws Exception {
        PicsewActivity picsew = openPicsew("red.png", "blue.png");
        // a drag in the list: the rows swap, and the drop refreshes the strip
        MovableAdapter adapter = (MovableAdapter) list(picsew).getAdapter();
        // Moving row 0 to 1 swaps the two rows, so blue now comes before red.
        adapter.onItemMove(0, 1);
        adapter.onItemDropped();
        // the strip's add button asks the picker for one picture, which goes to the end
        tap(picsew, R.id.picsew_menu_photos);
        RecyclerView strip = picsew.findViewById(R.id.photoRecyclerView);
        ManageSupport.tapRow(strip, 0);
        // The intent the editor started carries PhotoSelectParams under EXTRA_PARAMS, asking for
        // request type 6.
        Intent pick = ManageSupport.next(picsew, PhotoSelectActivity.class);
        PhotoSelectParams params = pick.getParcelableExtra(EditorLauncher.EXTRA_PARAMS);
        assertEquals(6, params.getRequestType());
        // The picker's answer is replayed by hand, with green.png under key_selected_photo, the
        // key the picker itself answers with.
        shadowOf(picsew).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("key_selected_photo", photo("green.png")));
        GalleryTestSupport.settle();
        // The strip holds one cell more than there are photos: the add cell at row 0.
        assertEquals(3, strip.getAdapter().getItemCount() - 1);

        Bitmap written = save(picsew);
        // At 960 wide: blue 960*40/80 = 480, red 960*60/80 = 720 and the square green 960, in the
        // new order.
        assertEquals(480 + 720 + 960, written.getHeight());
        assertColor(Color.BLUE, written.getPixel(480, 240));
        // Red spans 480 to 1200, so 480 + 360 is its middle. Green starts at 1200.
        assertColor(Color.RED, written.getPixel(480, 480 + 360));
        assertColor(Color.GREEN, written.getPixel(480, 1200 + 480));
    }

    @Test
    public void theBorderAndTheBackgroundColourShowAroundAndBetweenThePictures() throws Exception {
        PicsewActivity picsew = openPicsew("red.png", "blue.png");
        // The border is turned on first, then the background menu opens its colour list.
        tap(picsew, R.id.picsew_menu_padding);
        tap(picsew, R.id.picsew_menu_background);
        // position 0 is transparent, then the colours in order: white, black, ...
        ManageSupport.tapRow((RecyclerView) picsew.findViewById(R.id.colorRecyclerView), 2);
        assertEquals(Color.BLACK, picsew.getBgColor());

        Bitmap written = save(picsew);
        // the 8 dp border of the 300 dp wide list, scaled to 960: 26 px
        int border = 26;
        // The pictures fill the width between the side borders: 960 - 52 = 908. Red is then
        // 908*60/80 = 681 high and blue 454, with three borders stacked around them.
        int part = 960 - 2 * border;
        assertEquals(960, written.getWidth());
        assertEquals(border + part * 60 / 80 + border + part * 40 / 80 + border, written.getHeight());
        assertColor(Color.BLACK, written.getPixel(5, 5));
        assertColor(Color.BLACK, written.getPixel(5, 400));
        // The middle of the border between the two pictures, which shows the background colour.
        assertColor(Color.BLACK, written.getPixel(480, border + part * 60 / 80 + border / 2));
        assertColor(Color.RED, written.getPixel(border + 5, border + 5));
        assertColor(Color.BLUE, written.getPixel(480, written.getHeight() - border - 5));
    }

    @Test
    public void aPictureTappedInTheListIsFlippedAndRotatedInThePicture() throws Exception {
        PicsewActivity picsew = openPicsew("halves.png", "red.png");
        // Tapping a row selects that picture and shows its edit bar.
        ManageSupport.tapRow(list(picsew), 0);
        assertTrue(picsew.findViewById(R.id.edit_hflip).isShown());
        tap(picsew, R.id.edit_hflip);
        Bitmap written = save(picsew);
        // A flip keeps the size: 720 for each 80x60 picture.
        assertEquals(720 + 720, written.getHeight());
        // Mirrored, magenta is now on the left and yellow on the right, while the red picture
        // below is untouched.
        assertColor(Color.MAGENTA, written.getPixel(100, 360));
        assertColor(Color.YELLOW, written.getPixel(860, 360));
        assertColor(Color.RED, written.getPixel(480, 1080));
    }

    @Test
    public void aTurnedPictureTakesItsTurnedHeight() throws Exception {
        PicsewActivity picsew = openPicsew("halves.png");
        ManageSupport.tapRow(list(picsew), 0);
        // The turn changes the part's ratio, so its height becomes 960 * 80 / 60.
        tap(picsew, R.id.edit_rotate);
        Bitmap written = save(picsew);
        // 80x60 on its side: 960 * 80 / 60
        assertEquals(1280, written.getHeight());
        // turned clockwise, the left (yellow) half is on top
        assertColor(Color.YELLOW, written.getPixel(480, 300));
        assertColor(Color.MAGENTA, written.getPixel(480, 980));
    }

    @Test
    public void aFilterChosenForOnePictureIsDrawnOnItAlone() throws Exception {
        PicsewActivity picsew = openPicsew("red.png", "blue.png");
        // Only row 0, the red picture, is selected when the filter is chosen.
        ManageSupport.tapRow(list(picsew), 0);
        tap(picsew, R.id.edit_filter);
        // the black and white category, then its first filter
        ManageSupport.tapRow((RecyclerView) picsew.findViewById(R.id.filter_recycler), 1);
        ManageSupport.tapRow((RecyclerView) picsew.findViewById(R.id.effect_recycler), 0);
        // Picking a filter brings up its strength bar.
        assertTrue(picsew.findViewById(R.id.filter_seek_layout).isShown());
        Bitmap written = save(picsew);
        int grey = written.getPixel(480, 360);
        // A grey pixel has equal red, green and blue. The blue picture below keeps its colour, so
        // the filter reached only the selected one.
        assertTrue(String.format("%08x", grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        assertColor(Color.BLUE, written.getPixel(480, 960));
    }

    @Test
    public void aTextAddedOnThePicturesIsDrawnWhereTheListShowsIt() throws Exception {
        PicsewActivity picsew = openPicsew("red.png", "blue.png", "red.png", "blue.png");
        tap(picsew, R.id.picsew_menu_text);
        // the new text is selected: its style panel shows and the texts take the touches
        assertTrue(picsew.findViewById(R.id.textStyleTab).isShown());
        picsew.onBackPressed();
        GalleryTestSupport.settle();
        // the text moves with the pictures when the list scrolls
        list(picsew).scrollBy(0, 150);
        GalleryTestSupport.settle();
        View layer = picsew.findViewById(R.id.picsew_sticker_view);
        // Saved width over the sticker layer's width on screen. Multiplying layer coordinates by
        // it gives saved pixels.
        float scale = 960f / layer.getWidth();
        Bitmap written = save(picsew);
        // the text lies where the middle of the list was before the scroll
        int middle = Math.round(layer.getHeight() / 2f * scale);
        // Counts pixels in a 560 by 40 band around that height that are neither pure red nor pure
        // blue. More than 50 of them means text was drawn there.
        int marked = 0;
        for (int x = 200; x < 760; x++) {
            for (int y = middle - 20; y < middle + 20; y++) {
                int pixel = written.getPixel(x, y);
                if (pixel != Color.RED && pixel != Color.BLUE) {
                    marked++;
                }
            }
        }
        assertTrue("no text drawn", marked > 50);
    }

    // ------------------------------------------------------------------ errors

    @Test
    public void withoutAReadablePictureTheEditorSaysSoAndCloses() throws Exception {
        CollageSelectActivity picker = open(CollageSelectActivity.class,
                new Intent(app(), CollageSelectActivity.class).putExtra("type", 3));
        // Only a photo list is set, and its one photo names a file setUp never wrote.
        Photo missing = new Photo();
        missing.setPath(new File(pictures, "missing.png").getPath());
        PicsewParams params = new PicsewParams();
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(missing);
        params.setPhotos(photos);
        EditorLauncher.startPicsew(picker, 2, params);
        PicsewActivity picsew = openNext(picker, PicsewActivity.class);
        // With no picture it can read, the editor finishes during start-up and toasts
        // picsew_no_picture.
        assertTrue(picsew.isFinishing());
        assertEquals(app().getString(R.string.picsew_no_picture), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theStripKeepsTheLastPictureAndStopsAtNine() throws Exception {
        PicsewActivity picsew = openPicsew("red.png");
        tap(picsew, R.id.picsew_menu_photos);
        RecyclerView strip = picsew.findViewById(R.id.photoRecyclerView);
        // With one photo, row 1 of the strip is that photo. Deleting it is refused, and the list
        // keeps its one row.
        ManageSupport.row(strip, 1).findViewById(R.id.photoDelete).performClick();
        GalleryTestSupport.settle();
        assertEquals(app().getString(R.string.picsew_cannot_remove_last), ShadowToast.getTextOfLatestToast());
        assertEquals(1, list(picsew).getAdapter().getItemCount());

        // Ten photos are passed, but the list keeps 9. The add cell then only toasts the limit,
        // formatted with 9.
        PicsewActivity full = openPicsew("red.png", "blue.png", "green.png", "red.png", "blue.png",
                "green.png", "red.png", "blue.png", "green.png", "halves.png");
        assertEquals(9, list(full).getAdapter().getItemCount());
        tap(full, R.id.picsew_menu_photos);
        ManageSupport.tapRow((RecyclerView) full.findViewById(R.id.photoRecyclerView), 0);
        assertEquals(String.format(app().getString(R.string.picsew_photo_limit), 9), ShadowToast.getTextOfLatestToast());
    }

    // ------------------------------------------------------------------ the template editor

    private TemplateActivity openTemplate(String... names) throws Exception {
        CollageSelectActivity picker = open(CollageSelectActivity.class,
                new Intent(app(), CollageSelectActivity.class).putExtra("type", 1));
        ArrayList<Photo> photos = new ArrayList<>();
        for (String name : names) {
            photos.add(photo(name));
        }
        TemplateParams params = new TemplateParams();
        params.setPhotos(photos);
        params.setSavePath(AlbumHelper.collagesPath);
        params.setListener(new CollageSelectActivity.CollageListener());
        EditorLauncher.startTemplate(picker, 2, params);
        TemplateActivity template = openNext(picker, TemplateActivity.class);
        GalleryTestSupport.settle();
        return template;
    }

    private static View cell(TemplateActivity template, int index) {
        // The template view's children are its cells, taken by index.
        return ((TemplateViewGroup) template.findViewById(R.id.template_view)).getChildAt(index);
    }

    /**
     * Like save, this requires exactly one file in the collages folder. It also checks the saved
     * bar.
     */
    private static Bitmap saveTemplate(TemplateActivity template) throws InterruptedException {
        tap(template, R.id.template_save);
        File[] saved = new File(AlbumHelper.collagesPath).listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        assertTrue(ManageSupport.mediaPaths().contains(saved[0].getPath()));
        assertTrue(template.findViewById(R.id.template_saved_bar).isShown());
        return BitmapFactory.decodeFile(saved[0].getPath());
    }

    @Test
    public void aTemplateIsSavedAtItsSizeWithThePhotosInItsCells() throws Exception {
        TemplateActivity template = openTemplate("red.png", "blue.png");
        Bitmap written = saveTemplate(template);
        // the first bundled template: two rows in a white 1080x1440 frame
        assertEquals(1080, written.getWidth());
        assertEquals(1440, written.getHeight());
        assertColor(Color.WHITE, written.getPixel(20, 20));
        assertColor(Color.WHITE, written.getPixel(540, 720));
        // Red fills the top cell and blue the bottom one, while 720 and 1420 fall in the white
        // between and below them.
        assertColor(Color.RED, written.getPixel(540, 385));
        assertColor(Color.RED, written.getPixel(60, 80));
        assertColor(Color.BLUE, written.getPixel(540, 1053));
        assertColor(Color.WHITE, written.getPixel(540, 1420));
    }

    @Test
    public void anotherTemplateTakesThePhotosAndAnEmptyCellAsksForOne() throws Exception {
        TemplateActivity template = openTemplate("red.png", "blue.png");
        // the second template of the first page: three columns on black
        RecyclerView page = (RecyclerView) ((androidx.viewpager.widget.ViewPager)
                template.findViewById(R.id.template_pager)).getChildAt(0);
        // Switching template keeps red and blue in the first two cells and leaves cell 2 empty.
        ManageSupport.tapRow(page, 1);
        // the empty cell opens the picker panel over the gallery's pictures; its first cell
        // opens the full picker
        cell(template, 2).performClick();
        GalleryTestSupport.settle();
        RecyclerView grid = template.findViewById(R.id.photo_list);
        assertTrue(grid.isShown());
        assertTrue(grid.getAdapter().getItemCount() > 5);
        ManageSupport.tapRow(grid, 0);
        Intent pick = ManageSupport.next(template, PhotoSelectActivity.class);
        // The full picker is asked with request type 6, the same as from the stitch editor's
        // strip.
        assertEquals(6, ((PhotoSelectParams) pick.getParcelableExtra(EditorLauncher.EXTRA_PARAMS)).getRequestType());
        shadowOf(template).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("key_selected_photo", photo("green.png")));
        GalleryTestSupport.settle();

        Bitmap written = saveTemplate(template);
        assertEquals(1080, written.getWidth());
        // This template is square, 1080x1080. Each of its three columns is sampled at its centre:
        // 180, 540 and 900.
        assertEquals(1080, written.getHeight());
        assertColor(Color.RED, written.getPixel(180, 540));
        assertColor(Color.BLUE, written.getPixel(540, 540));
        assertColor(Color.GREEN, written.getPixel(900, 540));
    }

    @Test
    public void aPictureTappedInThePickerPanelFillsTheNextEmptyCell() throws Exception {
        TemplateActivity template = openTemplate("red.png");
        // One photo in a two-row template leaves cell 1 empty.
        assertEquals(1, template.getTemplatePhotos().size());
        cell(template, 1).performClick();
        GalleryTestSupport.settle();
        // Row 1 is the first picture after the cell that opens the full picker. It fills the empty
        // cell at once.
        ManageSupport.tapRow((RecyclerView) template.findViewById(R.id.photo_list), 1);
        assertEquals(2, template.getTemplatePhotos().size());
        // Back closes the picker panel.
        template.onBackPressed();
        GalleryTestSupport.settle();
        assertFalse(template.findViewById(R.id.photo_list).isShown());
        Bitmap written = saveTemplate(template);
        // the second row now shows a picture of the gallery, not the white frame
        assertTrue(written.getPixel(540, 1053) != Color.WHITE);
    }

    @Test
    public void theSelectedPhotoIsFlippedAndMovedInItsCell() throws Exception {
        TemplateActivity template = openTemplate("halves.png", "red.png");
        // a finger on the cell: the sticker layer over the template hands the touch to the cell
        View layer = template.findViewById(R.id.template_sticker_view);
        View first = cell(template, 0);
        long time = SystemClock.uptimeMillis();
        float x = first.getLeft() + first.getWidth() / 2f;
        float y = first.getTop() + first.getHeight() / 2f;
        // Down and up 50 ms apart at one point make a tap. It is sent to the sticker layer, which
        // lies over the cells.
        layer.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        layer.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        GalleryTestSupport.settle();
        assertEquals(first, ((TemplateViewGroup) template.findViewById(R.id.template_view)).getSelectedView());
        assertTrue(template.findViewById(R.id.action_flip_horizontal).isShown());
        tap(template, R.id.action_flip_horizontal);
        Bitmap flipped = saveTemplate(template);
        // the cell is 972 wide from x 54: its left part shows the magenta half now
        assertColor(Color.MAGENTA, flipped.getPixel(100, 385));
        assertColor(Color.YELLOW, flipped.getPixel(980, 385));

        // the transform panel moves the photo: two steps right show the white frame at the left
        tap(template, R.id.action_transform);
        assertTrue(template.findViewById(R.id.transform_move_right).isShown());
        tap(template, R.id.transform_move_right);
        tap(template, R.id.transform_move_right);
        tap(template, R.id.transform_done);
        // The first save's file is removed so saveTemplate again finds exactly one.
        new File(AlbumHelper.collagesPath).listFiles()[0].delete();
        Bitmap moved = saveTemplate(template);
        // Moved right, the photo leaves white at x 100, and magenta now starts further in.
        assertColor(Color.WHITE, moved.getPixel(100, 385));
        assertColor(Color.MAGENTA, moved.getPixel(250, 385));
    }

    @Test
    public void aTextAddedOnTheTemplateIsDrawnInTheSavedPicture() throws Exception {
        TemplateActivity template = openTemplate("red.png", "blue.png");
        tap(template, R.id.template_menu_text);
        // the new text is selected: its style panel shows
        assertTrue(template.findViewById(R.id.textStyleTab).isShown());
        template.onBackPressed();
        GalleryTestSupport.settle();
        Bitmap written = saveTemplate(template);
        // the text lies over the white gap between the two rows, in the middle of the template
        int marked = 0;
        for (int x = 340; x < 740; x++) {
            for (int y = 700; y < 740; y++) {
                if (written.getPixel(x, y) != Color.WHITE) {
                    marked++;
                }
            }
        }
        assertTrue("no text drawn", marked > 50);
    }

    @Test
    public void aPictureThatCantBeReadIsLeftOutOfTheTemplate() throws Exception {
        CollageSelectActivity picker = open(CollageSelectActivity.class,
                new Intent(app(), CollageSelectActivity.class).putExtra("type", 1));
        Photo missing = new Photo();
        missing.setPath(new File(pictures, "missing.png").getPath());
        ArrayList<Photo> photos = new ArrayList<>();
        photos.add(missing);
        photos.add(photo("blue.png"));
        TemplateParams params = new TemplateParams();
        params.setPhotos(photos);
        params.setSavePath(AlbumHelper.collagesPath);
        EditorLauncher.startTemplate(picker, 2, params);
        TemplateActivity template = openNext(picker, TemplateActivity.class);
        GalleryTestSupport.settle();
        assertEquals(app().getString(R.string.fit_picture_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(1, template.getTemplatePhotos().size());
        Bitmap written = saveTemplate(template);
        assertColor(Color.BLUE, written.getPixel(540, 385));
    }

    /** Drags the seek bar's thumb from its middle to its right end, as a finger does. */
    private static void dragToEnd(SeekBar bar) throws InterruptedException {
        // The tree is laid out first so the bar has a width and height to aim at.
        ManageSupport.layOut(bar.getRootView());
        long time = SystemClock.uptimeMillis();
        float y = bar.getHeight() / 2f;
        // Down at the middle, a move to the last pixel, and up there, 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, bar.getWidth() / 2f, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, bar.getWidth() - 1, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, bar.getWidth() - 1, y, 0));
        GalleryTestSupport.settle();
    }

    @Test
    public void aFilterGoesOnTheSelectedPhotoAndAnAdjustmentOnAllOfThem() throws Exception {
        TemplateActivity template = openTemplate("red.png", "blue.png");
        cell(template, 0).performClick();
        GalleryTestSupport.settle();
        tap(template, R.id.template_menu_filter);
        // Category row 1 and its filter 0, as in the stitch editor's black-and-white test. The
        // grey check below depends on it.
        ManageSupport.tapRow((RecyclerView) template.findViewById(R.id.categoryRecycler), 1);
        ManageSupport.tapRow((RecyclerView) template.findViewById(R.id.filterList), 0);
        // nothing selected (a second tap ends the selection): the brightness row (the first)
        // goes onto every photo
        template.onBackPressed();
        GalleryTestSupport.settle();
        cell(template, 0).performClick();
        GalleryTestSupport.settle();
        assertFalse(template.isFinishing());
        // No cell is selected now, and the second tap didn't close the editor.
        assertEquals(null, ((TemplateViewGroup) template.findViewById(R.id.template_view)).getSelectedView());
        tap(template, R.id.template_menu_filter);
        ((androidx.viewpager.widget.ViewPager) template.findViewById(R.id.viewPager)).setCurrentItem(1, false);
        GalleryTestSupport.settle();
        dragToEnd((SeekBar) template.findViewById(R.id.adjustSeekBar));

        Bitmap written = saveTemplate(template);
        // The red photo took the filter while it was selected, so its pixel is grey.
        int grey = written.getPixel(540, 385);
        assertTrue(String.format("%08x", grey), Color.red(grey) == Color.green(grey) && Color.green(grey) == Color.blue(grey));
        // full brightness lifts every channel by 0.3: the blue photo turns light blue
        int blue = written.getPixel(540, 1053);
        // 0.3 of 255 is about 77, so red must land between 61 and 94 while blue stays at 255.
        assertTrue(String.format("%08x", blue), Color.red(blue) > 60 && Color.red(blue) < 95 && Color.blue(blue) == 255);
    }
}
