/*
 * Drives the free collage editor under Robolectric with native graphics over the gallery's sample
 * pictures. It opens the editor either along the real path from the recent grid, through the
 * preview's collage menu and the collage picker (openFromPicker), or directly with FreestyleParams
 * (openWith). Tests build raw touch events with event(), work the editor's panels, then call
 * save(), which returns the one new file in the collage folder. pixelAt and pixelOf turn canvas
 * points and points of a picture into pixels of that saved file. COLORS says what colour each
 * sample picture should show there, so placement, filters, outlines and backgrounds are all
 * checked by pixel.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.tapMenu;
import static com.prisario.gallery.ManageSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.gallery.activity.PhotoPreviewActivity;
import com.prisario.gallery.activity.RecentImageActivity;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.FreestyleParams;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.freestyle.PhotoSticker;
import com.prisario.photoeditor.view.freestyle.loader.StickerLayoutLoader;
import com.prisario.photoeditor.view.freestyle.model.FreeAttribute;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.filter.AdjustFilter;
import app.gallery.album.AlbumHelper;
import app.photo.editor.R;

/**
 * The free collage editor opened from the gallery's collage picker: the pictures laid out as the
 * layouts place them, moving, scaling and turning one, the canvas's ratio, background, outline
 * and doodle, saving into the gallery, and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class FreeStyleTest {

    /** The sample pictures' colours, by file name. */
    private static final Map<String, Integer> COLORS = new HashMap<>();

    static {
        // colorOf unboxes these values, so a picture whose file name is not listed here fails with
        // a NullPointerException.
        COLORS.put("IMG_0.jpg", Color.RED);
        COLORS.put("IMG_1.jpg", Color.GREEN);
        COLORS.put("IMG_2.jpg", Color.BLUE);
        COLORS.put("beach.png", Color.YELLOW);
        COLORS.put("sea.png", Color.CYAN);
    }

    @Before
    public void setUp() throws Exception {
        // Every test starts from the gallery's sample folders, set up afresh.
        ManageSupport.setUpGallery();
    }

    @After
    public void tearDown() {
        // Closes every screen the test opened, including those left open by a failed assertion.
        ManageSupport.closeScreens();
    }

    /**
     * From the newest picture's preview: "collage", "free style", two more pictures in the picker,
     * "next": the editor with three pictures, laid out.
     */
    private FreeStyleActivity openFromPicker() throws Exception {
        RecentImageActivity recent = open(RecentImageActivity.class);
        RecyclerView grid = recent.findViewById(photo.view.hd.gallery.R.id.recyclerview);
        // Row 1 of the recent grid opens the preview the picker starts from; rows 2 and 3 of the
        // picker's first page add two more pictures, so the editor receives three.
        tapRow(grid, 1);
        PhotoPreviewActivity preview = openNext(recent, PhotoPreviewActivity.class);
        preview.findViewById(photo.view.hd.gallery.R.id.preview_more).performClick();
        GalleryTestSupport.settle();
        tapMenu(photo.view.hd.gallery.R.string.collage);
        tapInDialog(photo.view.hd.gallery.R.id.collage_freestyle);
        CollageSelectActivity picker = openNext(preview, CollageSelectActivity.class);
        // The picker's pictures list is the first page of its view pager.
        RecyclerView all = (RecyclerView) ((ViewPager) picker.findViewById(photo.view.hd.gallery.R.id.viewpager)).getChildAt(0);
        tapRow(all, 2);
        tapRow(all, 3);
        picker.findViewById(photo.view.hd.gallery.R.id.btn_next).performClick();
        GalleryTestSupport.settle();
        FreeStyleActivity editor = openNext(picker, FreeStyleActivity.class);
        GalleryTestSupport.settle();
        return editor;
    }

    private static FreeStyleView canvas(FreeStyleActivity editor) {
        return editor.findViewById(R.id.freeStyleView);
    }

    private static int colorOf(PhotoSticker sticker) {
        // Looks the colour up by file name only, so the same name in another folder gives the same
        // colour.
        return COLORS.get(new File(sticker.getPath()).getName());
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    /** Saves the canvas and reads the one new picture in the collage folder. */
    private static Bitmap save(FreeStyleActivity editor) throws InterruptedException {
        // The listing may be null when the collage folder does not exist yet; that counts as zero
        // files.
        File[] before = new File(AlbumHelper.collagesPath).listFiles();
        tap(editor, R.id.freestyle_save);
        File[] files = new File(AlbumHelper.collagesPath).listFiles();
        assertNotNull(files);
        // Exactly one new file, so a save that wrote nothing or wrote two fails here.
        assertEquals((before == null ? 0 : before.length) + 1, files.length);
        File newest = files[0];
        for (File file : files) {
            // Using >= lets later files in the listing win ties in modification time.
            if (file.lastModified() >= newest.lastModified()) {
                newest = file;
            }
        }
        return BitmapFactory.decodeFile(newest.getPath());
    }

    /** The point of the saved picture that shows the canvas point (x, y). */
    private static int pixelAt(Bitmap saved, FreeStyleView view, float x, float y) {
        // Scales canvas coordinates to the saved size: with a 480-wide view and a 960-wide file,
        // canvas x 100 reads pixel x 200.
        return saved.getPixel(Math.round(x * saved.getWidth() / view.getWidth()),
                Math.round(y * saved.getHeight() / view.getHeight()));
    }

    /** The scale the picture's matrix applies. */
    private static float scaleOf(PhotoSticker sticker) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        // For an evenly scaled, turned matrix, MSCALE_X is s cos a and MSKEW_Y is s sin a, so
        // their hypotenuse is s whatever the turn.
        return (float) Math.hypot(values[android.graphics.Matrix.MSCALE_X], values[android.graphics.Matrix.MSKEW_Y]);
    }

    /** The turn, in degrees, the picture's matrix applies. */
    private static float angleOf(PhotoSticker sticker) {
        float[] values = new float[9];
        sticker.getMatrix().getValues(values);
        // atan2(s sin a, s cos a) gives a, between -180 and 180 degrees.
        return (float) Math.toDegrees(Math.atan2(values[android.graphics.Matrix.MSKEW_Y], values[android.graphics.Matrix.MSCALE_X]));
    }

    /**
     * A margin of 12 per channel lets JPEG samples and resampling pass while still telling the
     * sample colours apart.
     */
    private static void assertColor(int expected, int actual) {
        assertTrue(String.format("expected %08x, got %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    private static MotionEvent event(long downTime, int action, float... xy) {
        // xy holds x, y pairs, one pair per pointer; each pointer's id is its index.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[i * 2];
            coords[i].y = xy[i * 2 + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Every pointer is a pressed finger; all events of one gesture share downTime, while the
        // event time is taken fresh each call.
        return MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, count, properties, coords,
                0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * Opens the editor from the gallery over the pictures as the collage picker hands them on:
     * FreestyleParams with the photos, the collage folder and the picker's save listener.
     */
    private FreeStyleActivity openWith(File... pictures) throws Exception {
        // The recent screen only serves as the activity that starts the editor for result.
        RecentImageActivity recent = open(RecentImageActivity.class);
        List<Photo> photos = new ArrayList<>();
        for (File picture : pictures) {
            Photo photo = new Photo();
            photo.setPath(picture.getPath());
            photos.add(photo);
        }
        // The same parameters the collage picker passes, so saving goes to the collage folder and
        // reaches the picker's listener.
        FreestyleParams params = new FreestyleParams();
        params.setPhotos(photos);
        params.setSavePath(AlbumHelper.collagesPath);
        params.setListener(new CollageSelectActivity.CollageListener());
        EditorLauncher.startFreestyle(recent, 2, params);
        FreeStyleActivity editor = openNext(recent, FreeStyleActivity.class);
        GalleryTestSupport.settle();
        return editor;
    }

    /** A picture whose left half is red and right half blue. */
    private static File halves() throws Exception {
        // Written to the app's external files folder, outside the gallery's sample folders.
        File file = new File(app().getExternalFilesDir(null), "halves.png");
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        // Red over x 0..39, blue over x 40..79 of the 80 x 60 picture.
        new android.graphics.Canvas(bitmap).drawRect(0, 0, 40, 60, paint(Color.RED));
        try (java.io.FileOutputStream out = new java.io.FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static android.graphics.Paint paint(int color) {
        android.graphics.Paint paint = new android.graphics.Paint();
        paint.setColor(color);
        return paint;
    }

    /** The saved picture's pixel at the picture's own point (share of its width and height). */
    private static int pixelOf(Bitmap saved, FreeStyleView view, PhotoSticker sticker, float x, float y) {
        // x and y are shares of the picture's own width and height, mapped through its matrix to
        // canvas points before pixelAt reads the saved file; 0.25, 0.5 is a quarter across on the
        // middle line.
        float[] point = {sticker.getWidth() * x, sticker.getHeight() * y};
        sticker.getMatrix().mapPoints(point);
        return pixelAt(saved, view, point[0], point[1]);
    }

    private static int filtered(app.media.gpu.render.image.base.Filter filter, int color) {
        // A 1 x 1 bitmap gives the filter's output for one plain colour.
        Bitmap one = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        one.eraseColor(color);
        return filter.apply(one).getPixel(0, 0);
    }

    private static void tapOn(FreeStyleView view, PhotoSticker sticker) throws InterruptedException {
        // Down and up at the picture's mapped centre, with no move between them, make a tap that
        // selects it.
        PointF centre = sticker.getMappedCenter();
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, centre.x, centre.y));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, centre.x, centre.y));
        GalleryTestSupport.settle();
    }

    @Test
    public void laysThePicturesOutAsTheLayoutsPlaceThemAndSavesTheCanvas() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        List<PhotoSticker> stickers = view.getPhotoStickers();
        assertEquals(3, stickers.size());
        // the canvas starts at 3:4
        assertEquals(3f / 4f, (float) view.getWidth() / view.getHeight(), 0.01f);

        // StickerLayoutLoader's layouts for three pictures give each a centre as shares of the
        // canvas, a turn in degrees and a scale against the canvas's shorter side.
        List<FreeAttribute> layouts = StickerLayoutLoader.getInstance(app()).getLayouts(3);
        for (int i = 0; i < stickers.size(); i++) {
            PhotoSticker sticker = stickers.get(i);
            FreeAttribute layout = layouts.get(i);
            PointF centre = sticker.getMappedCenter();
            assertEquals(layout.getTranslateX() * view.getWidth(), centre.x, 1f);
            assertEquals(layout.getTranslateY() * view.getHeight(), centre.y, 1f);
            assertEquals(layout.getRotate(), angleOf(sticker), 0.1f);
            // The picture's longer side times its matrix scale must equal the layout scale times
            // the canvas's shorter side.
            assertEquals(layout.getScale() * Math.min(view.getWidth(), view.getHeight()),
                    Math.max(sticker.getWidth(), sticker.getHeight()) * scaleOf(sticker), 1f);
        }

        Bitmap saved = save(editor);
        // as wide as the export width, at the canvas's ratio
        assertEquals(960, saved.getWidth());
        // 960 wide at 3:4 gives 960 x 4 / 3 = 1280 high.
        assertEquals(1280, saved.getHeight());
        for (PhotoSticker sticker : stickers) {
            PointF centre = sticker.getMappedCenter();
            assertColor(colorOf(sticker), pixelAt(saved, view, centre.x, centre.y));
        }
        // the background is white where no picture lies
        assertColor(Color.WHITE, saved.getPixel(2, saved.getHeight() / 2));
        // A save reports RESULT_OK to the caller and shows the saved bar.
        assertEquals(Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(editor).getResultCode());
        assertTrue(editor.findViewById(R.id.freestyle_saved_bar).isShown());
    }

    @Test
    public void movesScalesAndTurnsThePictureTheFingersHold() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        PhotoSticker sticker = view.getPhotoStickers().get(0);
        PointF start = sticker.getMappedCenter();
        float scale = scaleOf(sticker);
        float angle = angleOf(sticker);

        // one finger drags it 40 px right and 30 px down
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, start.x, start.y));
        // The down lands on the picture's centre and makes it the current sticker.
        assertEquals(sticker, view.getCurrentSticker());
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, start.x + 40, start.y + 30));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, start.x + 40, start.y + 30));
        PointF moved = sticker.getMappedCenter();
        // A one-finger drag moves the centre by exactly the finger's offset.
        assertEquals(start.x + 40, moved.x, 0.5f);
        assertEquals(start.y + 30, moved.y, 0.5f);

        // two fingers 40 px apart across its centre spread to 80 px and turn a quarter
        down = SystemClock.uptimeMillis();
        float cx = moved.x;
        float cy = moved.y;
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, cx - 20, cy));
        // The second finger goes down as pointer index 1, shifted into the action's pointer-index
        // bits.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx - 20, cy, cx + 20, cy));
        // The fingers' gap grows from 40 to 80 and their line turns from horizontal to vertical,
        // while their midpoint stays at (cx, cy); hence scale x2, angle +90 and a centre that does
        // not move.
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, cx, cy - 40, cx, cy + 40));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy - 40, cx, cy + 40));
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, cx, cy - 40));
        assertEquals(scale * 2, scaleOf(sticker), 0.01f);
        assertEquals(angle + 90, angleOf(sticker), 0.5f);
        PointF turned = sticker.getMappedCenter();
        assertEquals(cx, turned.x, 0.5f);
        assertEquals(cy, turned.y, 0.5f);

        // the saved picture shows it there, selection left out
        Bitmap saved = save(editor);
        // The saved file is drawn without the selection, so the picture's own colour shows at its
        // centre.
        assertColor(colorOf(sticker), pixelAt(saved, view, turned.x, turned.y));
        // a point of the picture off its centre lies where the turned matrix maps it
        float[] point = {sticker.getWidth() * 0.3f, sticker.getHeight() * 0.5f};
        sticker.getMatrix().mapPoints(point);
        assertEquals(turned.x, point[0], 1f);
        assertColor(colorOf(sticker), pixelAt(saved, view, point[0], point[1]));
    }

    @Test
    public void aRatioResizesTheCanvasAndTheSavedPicture() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        PhotoSticker sticker = view.getPhotoStickers().get(0);
        PointF before = sticker.getMappedCenter();
        // The centre as shares of the canvas, to compare once the canvas changes shape.
        float shareX = before.x / view.getWidth();
        float shareY = before.y / view.getHeight();

        tap(editor, R.id.freestyle_menu_ratio);
        tap(editor, R.id.ratio16x9);
        assertEquals(16f / 9f, (float) view.getWidth() / view.getHeight(), 0.01f);
        // the pictures keep their places on the new canvas
        PointF after = sticker.getMappedCenter();
        // After the ratio changes the pictures keep the same shares of width and height, not the
        // same pixels.
        assertEquals(shareX, after.x / view.getWidth(), 0.01f);
        assertEquals(shareY, after.y / view.getHeight(), 0.01f);

        Bitmap saved = save(editor);
        assertEquals(960, saved.getWidth());
        // 960 x 9 / 16 = 540, allowing one pixel of rounding.
        assertEquals(540, saved.getHeight(), 1);
        assertColor(colorOf(sticker), pixelAt(saved, view, after.x, after.y));
    }

    @Test
    public void theBorderColourOutlinesEveryPictureUntilNoColourIsPicked() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        tap(editor, R.id.freestyle_menu_color);
        RecyclerView colours = editor.findViewById(R.id.brushColorRecycler);
        // row 0 is "no colour"; row 2 is the palette's black
        tapRow(colours, 2);
        // Row 2 of the colour list is index 1 of fit_shadow_colors, since row 0 is the no-colour
        // entry.
        int black = app().getResources().getIntArray(R.array.fit_shadow_colors)[1];
        assertEquals(black, view.getCanvasColor());

        PhotoSticker sticker = view.getPhotoStickers().get(0);
        float[] corners = sticker.getMappedCorners();
        // the middle of its top edge
        float edgeX = (corners[0] + corners[2]) / 2;
        float edgeY = (corners[1] + corners[3]) / 2;
        assertColor(Color.BLACK, pixelAt(save(editor), view, edgeX, edgeY));

        tapRow(colours, 0);
        // A canvas colour of 0 means no outline.
        assertEquals(0, view.getCanvasColor());
        // Five percent in from that edge toward the centre, the picture's own colour shows once
        // the outline is gone.
        assertColor(colorOf(sticker), pixelAt(save(editor), view,
                edgeX + (sticker.getMappedCenter().x - edgeX) * 0.05f, edgeY + (sticker.getMappedCenter().y - edgeY) * 0.05f));
    }

    @Test
    public void aFrameIsDrawnOverTheCanvasAndCancelRestoresTheKeptOne() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        tap(editor, R.id.freestyle_menu_frame);
        ViewPager pages = editor.findViewById(R.id.frameViewPager);
        RecyclerView simple = (RecyclerView) pages.getChildAt(0);
        // row 0 is "no frame"; row 2 is the black simple frame
        tapRow(simple, 2);
        assertNotNull(view.getFrame());
        tap(editor, R.id.frameConfirm);
        // The frame object confirm kept, compared by identity below.
        Object kept = view.getFrame();
        // x 3 at half the 1280 height lies on the frame's left side.
        assertColor(Color.BLACK, save(editor).getPixel(3, 640));

        // another frame tried, then cancelled: the kept one is back
        tap(editor, R.id.freestyle_menu_frame);
        tapRow(simple, 3);
        // Picking a frame swaps it on the view at once; back then restores the confirmed one.
        assertTrue(kept != view.getFrame());
        editor.onBackPressed();
        GalleryTestSupport.settle();
        assertEquals(kept, view.getFrame());
    }

    /** One finger stroke across the view from (x1, y) to (x2, y). */
    private static void stroke(View view, float x1, float x2, float y) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, x1, y));
        // Ten move steps draw one continuous horizontal line from x1 to x2.
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(event(down, MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * i / 10, y));
        }
        view.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, x2, y));
    }

    @Test
    public void aConfirmedDoodleIsSavedOverTheCanvasAndACancelledOneIsNot() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        View drawView = editor.findViewById(R.id.drawView);
        // The colour the strokes are expected to draw in is index 5 of doodle_colors.
        int pen = app().getResources().getIntArray(R.array.doodle_colors)[5];

        tap(editor, R.id.freestyle_menu_doodle);
        assertTrue(editor.findViewById(R.id.doodleBar).isShown());
        // The kept stroke runs near the top at 10% of the height, the cancelled one near the
        // bottom at 95%.
        float kept = view.getHeight() * 0.1f;
        stroke(drawView, view.getWidth() * 0.1f, view.getWidth() * 0.9f, kept);
        // Undo becomes enabled as soon as a stroke exists.
        assertTrue(editor.findViewById(R.id.doodleUndo).isEnabled());
        tap(editor, R.id.doodleConfirm);
        assertTrue(!editor.findViewById(R.id.doodleBar).isShown());

        tap(editor, R.id.freestyle_menu_doodle);
        float dropped = view.getHeight() * 0.95f;
        stroke(drawView, view.getWidth() * 0.1f, view.getWidth() * 0.9f, dropped);
        tap(editor, R.id.doodleCancel);

        Bitmap saved = save(editor);
        assertColor(pen, pixelAt(saved, view, view.getWidth() / 2f, kept));
        // Where the cancelled stroke ran, the saved pixel must differ from the pen by more than
        // the colour margin in red or green.
        assertTrue(Math.abs(Color.red(pixelAt(saved, view, view.getWidth() / 2f, dropped)) - Color.red(pen)) > 12
                || Math.abs(Color.green(pixelAt(saved, view, view.getWidth() / 2f, dropped)) - Color.green(pen)) > 12);
        // the doodle does not take the pictures' touches once it is closed
        PhotoSticker sticker = view.getPhotoStickers().get(0);
        PointF centre = sticker.getMappedCenter();
        long down = SystemClock.uptimeMillis();
        View photoArea = editor.findViewById(R.id.photoArea);
        // The touch goes to photoArea, the container, so the closed doodle view no longer takes it
        // and the picture under it is selected.
        photoArea.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, centre.x, centre.y));
        photoArea.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, centre.x, centre.y));
        assertEquals(sticker, view.getCurrentSticker());
    }

    @Test
    public void anAdjustmentChangesEveryPictureAndResetUndoesIt() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        tap(editor, R.id.freestyle_menu_adjust);
        tap(editor, R.id.secondAdjustTab);
        // brightness dragged to the top
        SeekBar bar = editor.findViewById(R.id.adjustSeekBar);
        // Robolectric returns the listener the bar was set up with; start and stop tracking around
        // setProgress follow the order a finger drag produces.
        SeekBar.OnSeekBarChangeListener listener = org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(100);
        listener.onStopTrackingTouch(bar);
        GalleryTestSupport.settle();

        Bitmap saved = save(editor);
        for (PhotoSticker sticker : view.getPhotoStickers()) {
            // The expected colour is the picture's colour run through the same brightness filter
            // at 100 on a one-pixel array.
            AdjustFilter brightness = new AdjustFilter(AdjustFilter.BRIGHTNESS);
            brightness.setProgress(100);
            int[] pixel = {colorOf(sticker)};
            brightness.applyPixels(pixel, 1, 1);
            PointF centre = sticker.getMappedCenter();
            assertColor(pixel[0], pixelAt(saved, view, centre.x, centre.y));
        }

        // Reset clears the adjustment, so the first picture's centre shows its own colour again.
        tap(editor, R.id.resetButton);
        saved = save(editor);
        PhotoSticker sticker = view.getPhotoStickers().get(0);
        PointF centre = sticker.getMappedCenter();
        assertColor(colorOf(sticker), pixelAt(saved, view, centre.x, centre.y));
    }

    @Test
    public void thePicturePanelFlipsFiltersAdjustsResetsAndCropsThePictureTouched() throws Exception {
        // A single red-and-blue picture, so a flip changes which half shows where.
        FreeStyleActivity editor = openWith(halves());
        FreeStyleView view = canvas(editor);
        PhotoSticker sticker = view.getPhotoStickers().get(0);
        tapOn(view, sticker);
        assertTrue(editor.findViewById(R.id.freestyleFlipHorizontal).isShown());

        tap(editor, R.id.freestyleFlipHorizontal);
        // The current sticker is read again after the flip, and later checks use it.
        sticker = view.getCurrentSticker();
        Bitmap saved = save(editor);
        // At 25% of its width the flipped picture shows the blue that was on its right.
        assertColor(Color.BLUE, pixelOf(saved, view, sticker, 0.25f, 0.5f));
        assertColor(Color.RED, pixelOf(saved, view, sticker, 0.75f, 0.5f));

        // the first black-and-white filter
        tap(editor, R.id.freestyleFilter);
        tapRow((RecyclerView) editor.findViewById(R.id.filterCategoryList), 1);
        tapRow((RecyclerView) editor.findViewById(R.id.filterList), 0);
        // The expected output comes from the same filter the panel's first black-and-white row
        // uses, run on the plain colours.
        app.media.gpu.render.image.base.Filter bw = new app.model.effect.provider.FilterDataProvider(app()).getCategoryFilters(1).get(0);
        saved = save(editor);
        assertColor(filtered(bw, Color.BLUE), pixelOf(saved, view, sticker, 0.25f, 0.5f));
        assertColor(filtered(bw, Color.RED), pixelOf(saved, view, sticker, 0.75f, 0.5f));

        // reset: the picture as it was loaded
        tap(editor, R.id.freestyleReset);
        saved = save(editor);
        assertColor(Color.RED, pixelOf(saved, view, sticker, 0.25f, 0.5f));
        assertColor(Color.BLUE, pixelOf(saved, view, sticker, 0.75f, 0.5f));

        // crop opens the crop screen on the picture; its result replaces the picture in place
        tapOn(view, sticker);
        tap(editor, R.id.freestyleCrop);
        // The crop screen is only recorded as started for result; receiveResult hands back a green
        // 40 x 40 picture under CROP_PATH as if it had been cropped.
        Intent crop = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.prisario.photoeditor.activity.CropActivity", crop.getComponent().getClassName());
        assertEquals(sticker.getPath(), crop.getStringExtra("CROP_PATH"));
        File cropped = new File(app().getExternalFilesDir(null), "cropped.png");
        GalleryTestSupport.writePicture(cropped, Color.GREEN, 40, 40);
        PointF centre = sticker.getMappedCenter();
        org.robolectric.Shadows.shadowOf(editor).receiveResult(crop, Activity.RESULT_OK,
                new Intent().putExtra("CROP_PATH", cropped.getPath()));
        GalleryTestSupport.settle();
        PhotoSticker replaced = view.getPhotoStickers().get(0);
        assertEquals(cropped.getPath(), replaced.getPath());
        // The replacement takes the old picture's place: same list slot, the cropped path, and the
        // old centre.
        assertEquals(centre.x, replaced.getMappedCenter().x, 1f);
        assertColor(Color.GREEN, pixelAt(save(editor), view, centre.x, centre.y));
    }

    @Test
    public void thePicturePanelAdjustsTheTouchedPictureOpensMosaicAndReplacesIt() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        PhotoSticker sticker = view.getPhotoStickers().get(0);
        PhotoSticker other = view.getPhotoStickers().get(1);
        tapOn(view, sticker);
        // The touched picture, read back from the view.
        sticker = view.getCurrentSticker();

        // brightness, the second tool, to the top: only the touched picture changes
        tap(editor, R.id.freestyleAdjust);
        tap(editor, R.id.adjustToolSecond);
        SeekBar bar = editor.findViewById(R.id.adjustSeekBar);
        SeekBar.OnSeekBarChangeListener listener = org.robolectric.Shadows.shadowOf(bar).getOnSeekBarChangeListener();
        listener.onStartTrackingTouch(bar);
        bar.setProgress(100);
        listener.onStopTrackingTouch(bar);
        GalleryTestSupport.settle();
        AdjustFilter brightness = new AdjustFilter(AdjustFilter.BRIGHTNESS);
        brightness.setProgress(100);
        int[] pixel = {colorOf(sticker)};
        brightness.applyPixels(pixel, 1, 1);
        Bitmap saved = save(editor);
        // Only the touched picture brightens; the second keeps its own colour.
        assertColor(pixel[0], pixelOf(saved, view, sticker, 0.5f, 0.5f));
        assertColor(colorOf(other), pixelOf(saved, view, other, 0.5f, 0.5f));

        // mosaic opens its screen on the picture
        editor.onBackPressed();
        GalleryTestSupport.settle();
        tap(editor, R.id.freestyleResize);
        // freestyleResize starts MosaicActivity for result, passing the picture's path under
        // MOSAIC_PATH.
        Intent mosaic = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.prisario.photoeditor.activity.MosaicActivity", mosaic.getComponent().getClassName());
        assertEquals(sticker.getPath(), mosaic.getStringExtra("MOSAIC_PATH"));

        // "replace" picks another photo in its place
        tap(editor, R.id.freestyleAdapt);
        RecyclerView photos = editor.findViewById(R.id.photoList);
        PointF centre = sticker.getMappedCenter();
        // Row 4 of the photo list picks a photo that takes the touched picture's place; the count
        // stays at three and the old sticker is gone.
        tapRow(photos, 4);
        assertEquals(3, view.getPhotoStickers().size());
        PhotoSticker replaced = view.getCurrentSticker();
        assertTrue(replaced != sticker);
        assertTrue(!view.getPhotoStickers().contains(sticker));
        assertEquals(centre.x, replaced.getMappedCenter().x, 1f);
        assertColor(colorOf(replaced), pixelAt(save(editor), view, centre.x, centre.y));
    }

    @Test
    public void thePickerAddsAndRemovesPicturesWithinItsLimits() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        tap(editor, R.id.freestyle_menu_photos);
        RecyclerView photos = editor.findViewById(R.id.photoList);
        // Row 0 adds a picture, making four, and the layout for four is applied to all of them.
        tapRow(photos, 0);
        assertEquals(4, view.getPhotoStickers().size());
        // four pictures: laid out as the layout for four places them
        List<FreeAttribute> layouts = StickerLayoutLoader.getInstance(app()).getLayouts(4);
        for (int i = 0; i < 4; i++) {
            PointF centre = view.getPhotoStickers().get(i).getMappedCenter();
            assertEquals(layouts.get(i).getTranslateX() * view.getWidth(), centre.x, 1f);
            assertEquals(layouts.get(i).getTranslateY() * view.getHeight(), centre.y, 1f);
        }
        // its remove button takes it off again
        ManageSupport.row(photos, 0).findViewById(R.id.photoRemove).performClick();
        GalleryTestSupport.settle();
        assertEquals(3, view.getPhotoStickers().size());

        // nine at most
        for (int i = 0; i < 6; i++) {
            tapRow(photos, 0);
        }
        assertEquals(9, view.getPhotoStickers().size());
        tapRow(photos, 0);
        assertEquals(9, view.getPhotoStickers().size());
        assertEquals(String.format(app().getString(R.string.freestyle_select_max_photos), 9), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theLastPictureCannotBeRemoved() throws Exception {
        File only = new File(new File(android.os.Environment.getExternalStorageDirectory(), "Pictures/Holiday"), "beach.png");
        FreeStyleActivity editor = openWith(only);
        tap(editor, R.id.freestyle_menu_photos);
        RecyclerView photos = editor.findViewById(R.id.photoList);
        // Lays out the list so its rows exist; the only visible remove button belongs to the one
        // picture.
        ManageSupport.layOut(photos);
        View selected = null;
        for (int i = 0; i < photos.getChildCount(); i++) {
            View remove = photos.getChildAt(i).findViewById(R.id.photoRemove);
            if (remove.getVisibility() == View.VISIBLE) {
                selected = remove;
            }
        }
        assertNotNull(selected);
        // Removing the last picture is refused: one sticker stays and a toast says why.
        selected.performClick();
        assertEquals(1, canvas(editor).getPhotoStickers().size());
        assertEquals(app().getString(R.string.collage_keep_one_photo), ShadowToast.getTextOfLatestToast());
    }

    /**
     * A sample picture in the gallery's external storage, by folder and name.
     */
    private static File sample(String folder, String name) {
        return new File(new File(android.os.Environment.getExternalStorageDirectory(), folder), name);
    }

    @Test
    public void theBackgroundTabsSetTheCanvasColourPaletteAndPattern() throws Exception {
        FreeStyleActivity editor = openWith(sample("Pictures/Holiday", "beach.png"));
        FreeStyleView view = canvas(editor);
        tap(editor, R.id.freestyle_menu_background);
        // it opens on the colour tab
        tap(editor, R.id.backgroundBlack);
        // (4, 4) lies in a corner the single beach picture does not cover, so it shows the
        // background.
        assertColor(Color.BLACK, pixelAt(save(editor), view, 4, 4));
        tap(editor, R.id.backgroundWhite);
        assertColor(Color.WHITE, pixelAt(save(editor), view, 4, 4));

        // a palette colour, kept with confirm
        int[] palette = app().getResources().getIntArray(R.array.fit_background_colors);
        tap(editor, R.id.backgroundColorPanel);
        RecyclerView colours = editor.findViewById(R.id.colorRecyclerView);
        // Here row 2 is palette index 2, unlike the outline list, which starts with a no-colour
        // row.
        tapRow(colours, 2);
        tap(editor, R.id.btnConfirm);
        assertColor(palette[2], pixelAt(save(editor), view, 4, 4));
        // another one tried, then back: the kept colour returns
        tap(editor, R.id.backgroundColorPanel);
        tapRow((RecyclerView) editor.findViewById(R.id.colorRecyclerView), 4);
        // getValue holds the colour being tried; back puts the confirmed one back.
        assertEquals(palette[4], view.getValue());
        editor.onBackPressed();
        GalleryTestSupport.settle();
        assertEquals(palette[2], view.getValue());

        // a pattern repeats over the canvas at its own size
        tap(editor, R.id.backgroundTexture);
        tapRow((RecyclerView) editor.findViewById(R.id.textureRecyclerView), 0);
        tap(editor, R.id.btnConfirm);
        Bitmap saved = save(editor);
        // (4, 4) and (20, 20) share one colour and (12, 4) shows the other, so the pattern's cells
        // repeat across the canvas.
        assertColor(0xFFC83C3C, pixelAt(saved, view, 4, 4));
        assertColor(0xFFF0C8C8, pixelAt(saved, view, 12, 4));
        assertColor(0xFFC83C3C, pixelAt(saved, view, 20, 20));
    }

    @Test
    public void aCustomColourAndAPickedTextureBecomeTheBackground() throws Exception {
        FreeStyleActivity editor = openWith(sample("Pictures/Holiday", "beach.png"));
        FreeStyleView view = canvas(editor);
        tap(editor, R.id.freestyle_menu_background);
        tap(editor, R.id.backgroundColor);
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The first SeekBar's parent holds the picker's bars; its children 1 to 3 take the values
        // that form rgb(10, 200, 30).
        ViewGroup bars = (ViewGroup) ((SeekBar) find(picker.getWindow().getDecorView(), SeekBar.class)).getParent();
        ((SeekBar) bars.getChildAt(1)).setProgress(10);
        ((SeekBar) bars.getChildAt(2)).setProgress(200);
        ((SeekBar) bars.getChildAt(3)).setProgress(30);
        ((androidx.appcompat.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryTestSupport.settle();
        assertColor(Color.rgb(10, 200, 30), pixelAt(save(editor), view, 4, 4));

        // the texture tab's first tile picks a picture from the gallery
        ((com.google.android.material.tabs.TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(0).select();
        GalleryTestSupport.settle();
        tapRow((RecyclerView) editor.findViewById(R.id.textureList), 0);
        Intent pick = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File sea = sample("Pictures/Holiday", "sea.png");
        // The result is a media store content URI for sea.png; the editor resolves it to the file
        // path, kept as the view's text and as the first texture path.
        android.net.Uri uri = android.content.ContentUris.withAppendedId(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, ManageSupport.mediaId(sea));
        org.robolectric.Shadows.shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        GalleryTestSupport.settle();
        assertEquals(sea.getPath(), view.getText());
        assertEquals(sea.getPath(), editor.getTexturePaths().get(0));
        assertColor(Color.CYAN, pixelAt(save(editor), view, 4, 4));
    }

    private static View find(View root, Class<?> type) {
        // Depth first: returns root itself, else the first match in child order, else null.
        if (type.isInstance(root)) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aPictureOfADownloadedGroupBecomesTheBackgroundAndMoreOpensTheStore() throws Exception {
        // a downloaded background group "Sky" (magenta, cyan) in the stored catalogue
        com.prisario.photoeditor.utils.SettingsManager settings = com.prisario.photoeditor.utils.SettingsManager.getInstance();
        // A stored catalogue of one background group with two pictures; updateLastRequestTime
        // stamps it as just fetched.
        settings.setDataJson("{\"backgrounds\":[{\"group_name\":\"Sky\",\"group_bg_url\":\"/cover/sky.png\","
                + "\"dataList\":[{\"url\":\"/bg/sky1.png\"},{\"url\":\"/bg/sky2.png\"}]}],\"stickers\":[]}");
        settings.updateLastRequestTime();
        // The group's pictures lie in its folder under groupDir, and its cover in bgCacheDir,
        // named by the hash code of the cover's URL.
        File group = new File(com.prisario.photoeditor.model.download.DownloadPaths.groupDir, "Sky");
        GalleryTestSupport.writePicture(new File(group, "sky1.png"), Color.MAGENTA, 40, 40);
        GalleryTestSupport.writePicture(new File(group, "sky2.png"), Color.CYAN, 40, 40);
        GalleryTestSupport.writePicture(new File(com.prisario.photoeditor.model.download.DownloadPaths.bgCacheDir,
                String.valueOf("/cover/sky.png".hashCode())), Color.GRAY, 20, 20);

        FreeStyleActivity editor = openWith(sample("Pictures/Holiday", "beach.png"));
        FreeStyleView view = canvas(editor);
        tap(editor, R.id.freestyle_menu_background);
        ((com.google.android.material.tabs.TabLayout) editor.findViewById(R.id.tabLayout)).getTabAt(2).select();
        GalleryTestSupport.settle();
        RecyclerView groups = editor.findViewById(R.id.folderRecycler);
        // row 0 is "more", then the group
        tapRow(groups, 1);
        assertEquals("Sky", ((android.widget.TextView) editor.findViewById(R.id.panelTitle)).getText().toString());
        // Row 1 is sky2.png, so the confirmed background is cyan.
        tapRow((RecyclerView) editor.findViewById(R.id.imageRecyclerView), 1);
        tap(editor, R.id.btnConfirm);
        assertColor(Color.CYAN, pixelAt(save(editor), view, 4, 4));

        tapRow(groups, 0);
        // "more" starts MoreActivity for result.
        Intent more = org.robolectric.Shadows.shadowOf(editor).getNextStartedActivityForResult().intent;
        assertEquals("com.prisario.photoeditor.activity.MoreActivity", more.getComponent().getClassName());
    }

    @Test
    public void aStickerIsAddedOverThePicturesAndSavedWithThem() throws Exception {
        FreeStyleActivity editor = openFromPicker();
        FreeStyleView view = canvas(editor);
        com.prisario.photoeditor.view.sticker.StickerView stickers = editor.findViewById(R.id.stickerView);
        tap(editor, R.id.freestyle_menu_sticker);
        ViewPager pages = editor.findViewById(R.id.stickerPager);
        // the bundled page lists the 7 entries of sticker/default_sticker.json (2 titles, 5 stickers)
        RecyclerView bundled = null;
        // The pager's pages are searched for the list with 7 items, which is the bundled page.
        for (int i = 0; i < pages.getChildCount(); i++) {
            View page = pages.getChildAt(i);
            RecyclerView list = (RecyclerView) (page instanceof RecyclerView ? page : find(page, RecyclerView.class));
            if (list != null && list.getAdapter() != null && list.getAdapter().getItemCount() == 7) {
                bundled = list;
            }
        }
        assertNotNull(bundled);
        // row 0 is the "Emoji" title, row 1 its first sticker
        tapRow(bundled, 1);
        assertEquals(1, stickers.getStickerCount());
        com.prisario.photoeditor.view.sticker.Sticker sticker = stickers.getStickers().get(0);
        PointF centre = sticker.getMappedCenter();
        // The expected colour is the centre pixel of the first emoji asset, which lies under the
        // sticker's centre in the saved file.
        Bitmap emoji = BitmapFactory.decodeStream(app().getAssets().open("sticker/emoji/emoji_1.png"));
        int expected = emoji.getPixel(emoji.getWidth() / 2, emoji.getHeight() / 2);
        assertColor(expected, pixelAt(save(editor), view, centre.x, centre.y));

        // with the panel closed, a touch on a picture reaches the picture again
        editor.onBackPressed();
        GalleryTestSupport.settle();
        // Picture 2 is touched through photoArea; it becomes current, and the sticker count stays
        // at 1.
        PhotoSticker picture = view.getPhotoStickers().get(2);
        PointF at = picture.getMappedCenter();
        long down = SystemClock.uptimeMillis();
        View photoArea = editor.findViewById(R.id.photoArea);
        photoArea.dispatchTouchEvent(event(down, MotionEvent.ACTION_DOWN, at.x, at.y));
        photoArea.dispatchTouchEvent(event(down, MotionEvent.ACTION_UP, at.x, at.y));
        assertEquals(picture, view.getCurrentSticker());
        assertEquals(1, stickers.getStickerCount());
    }

    @Test
    public void aTextStickerIsStyledInItsPanelAndSaved() throws Exception {
        FreeStyleActivity editor = openWith(sample("Pictures/Holiday", "beach.png"));
        FreeStyleView view = canvas(editor);
        com.prisario.photoeditor.view.sticker.StickerView stickers = editor.findViewById(R.id.stickerView);
        tap(editor, R.id.freestyle_menu_text);
        // Opening text adds one text sticker, already selected, with its style tab shown.
        assertEquals(1, stickers.getStickerCount());
        assertNotNull(stickers.getCurrentSticker());
        assertTrue(editor.findViewById(R.id.textStyleTab).isShown());

        // the white text lies over the yellow picture in the saved canvas
        android.graphics.RectF bounds = new android.graphics.RectF(0, 0, stickers.getCurrentSticker().getWidth(), stickers.getCurrentSticker().getHeight());
        stickers.getCurrentSticker().getMatrix().mapRect(bounds);
        Bitmap saved = save(editor);
        int white = 0;
        int yellow = 0;
        // Samples every second canvas point in the text's bounds: red and blue both high counts as
        // white text, red high with blue low as the yellow picture.
        for (float x = bounds.left; x < bounds.right; x += 2) {
            for (float y = bounds.top; y < bounds.bottom; y += 2) {
                int pixel = pixelAt(saved, view, x, y);
                if (Color.blue(pixel) > 200 && Color.red(pixel) > 200) {
                    white++;
                } else if (Color.blue(pixel) < 60 && Color.red(pixel) > 200) {
                    yellow++;
                }
            }
        }
        assertTrue("white " + white, white > 20);
        // More yellow than white: the text covers only part of its box.
        assertTrue("yellow " + yellow, yellow > white);

        editor.onBackPressed();
        GalleryTestSupport.settle();
        // Back deselects the text but keeps it on the canvas.
        assertNull(stickers.getCurrentSticker());
        assertEquals(1, stickers.getStickerCount());
    }

    @Test
    public void anOpenerWithoutReadablePicturesIsToldAndClosed() throws Exception {
        FreestyleParams params = new FreestyleParams();
        Photo missing = new Photo();
        // A path in the files folder that is never written.
        missing.setPath(new File(app().getFilesDir(), "gone.jpg").getPath());
        List<Photo> photos = new ArrayList<>();
        photos.add(missing);
        params.setPhotos(photos);
        // Launched directly with the params extra, with no gallery screen before it.
        Intent intent = new Intent(app(), FreeStyleActivity.class).putExtra(EditorLauncher.EXTRA_PARAMS, params);
        FreeStyleActivity editor = open(FreeStyleActivity.class, intent);
        assertEquals(app().getString(R.string.freestyle_no_picture), ShadowToast.getTextOfLatestToast());
        // The editor tells the user and finishes before its canvas is ever shown.
        assertTrue(editor.isFinishing());
        assertNull(editor.findViewById(R.id.freeStyleView));
    }

    @Test
    public void aSaveThatCannotWriteIsReported() throws Exception {
        FreeStyleActivity editor = openWith(sample("Pictures/Holiday", "beach.png"));
        // a file stands where the collage folder should be
        File folder = new File(AlbumHelper.collagesPath);
        folder.getParentFile().mkdirs();
        assertTrue(folder.createNewFile());
        tap(editor, R.id.freestyle_save);
        assertEquals(app().getString(R.string.editor_save_failed), ShadowToast.getTextOfLatestToast());
        assertTrue(!editor.findViewById(R.id.freestyle_saved_bar).isShown());
        // A failed save hides the saved bar and leaves the result cancelled.
        assertEquals(Activity.RESULT_CANCELED, org.robolectric.Shadows.shadowOf(editor).getResultCode());
    }
}
