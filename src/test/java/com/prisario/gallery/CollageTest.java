/*
 * Robolectric tests with native graphics that open GridCollageActivity the way the collage picker
 * does and check what it shows and what it writes. Each test gets a fresh gallery, four solid or
 * half-coloured 80×60 PNGs in Pictures/Collage, and a local HTTP server over a temporary folder
 * that stands in for the material server. Checks read pixels either from a cell's drawable (shown)
 * or from the single saved file (savedAt, scaled from screen to file). assertColor compares
 * colours with a tolerance. Every test that saves also expects exactly one file in
 * AlbumHelper.collagesPath at that point.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.prisario.gallery.activity.CollageSelectActivity;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.CollageParams;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.collage.widget.JigsawModelView;
import com.prisario.photoeditor.view.layout.factory.LayoutFactory;
import com.prisario.photoeditor.view.layout.factory.LayoutRepository;
import com.prisario.photoeditor.view.layout.model.LayoutType;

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
import java.util.List;

import app.gallery.album.AlbumHelper;
import app.photo.editor.R;

/**
 * The grid collage editor as the gallery's collage picker opens it: the pictures in the first
 * layout for their number, the layout, ratio, borders and background changed, each photo edited
 * in its cell, the collage saved into the gallery, and the errors it reports.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CollageTest {

    /**
     * Pictures/Collage under the gallery folder, where writePicture puts the test images.
     */
    private File pictures;
    /** The material server (the background groups' catalogue and pictures), on this machine. */
    private File served;
    /**
     * Started in setUp on the served folder and stopped in tearDown, so each test has its own.
     */
    private com.sun.net.httpserver.HttpServer server;

    @Before
    public void setUp() throws Exception {
        File root = ManageSupport.setUpGallery();
        served = java.nio.file.Files.createTempDirectory("collage-materials").toFile();
        // Files written into served through serve are what the server returns at that relative
        // path.
        server = GalleryTestSupport.serveMaterials(served, null);
        pictures = new File(root, "Pictures/Collage");
        // Giving both halves the same colour makes a solid picture.
        writePicture("red.png", Color.RED, Color.RED);
        writePicture("blue.png", Color.BLUE, Color.BLUE);
        writePicture("green.png", Color.GREEN, Color.GREEN);
        // left half yellow, right half magenta: shows which way the photo is turned or mirrored
        writePicture("halves.png", Color.YELLOW, Color.MAGENTA);
        GalleryTestSupport.registerMediaStore(root);
    }

    @After
    public void tearDown() {
        server.stop(0);
        ManageSupport.closeScreens();
    }

    private void writePicture(String name, int left, int right) throws Exception {
        File file = new File(pictures, name);
        file.getParentFile().mkdirs();
        // The left 40 columns get one colour and the right 40 the other, over all 60 rows.
        Bitmap bitmap = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint();
        paint.setColor(left);
        canvas.drawRect(0, 0, 40, 60, paint);
        paint.setColor(right);
        canvas.drawRect(40, 0, 80, 60, paint);
        try (OutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the pixels read back are exactly these colours.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Opens the collage editor with the pictures as the collage picker's "next" button does. */
    private GridCollageActivity openCollage(String... names) throws Exception {
        CollageSelectActivity picker = open(CollageSelectActivity.class,
                new Intent(app(), CollageSelectActivity.class).putExtra("type", 1));
        ArrayList<Photo> photos = new ArrayList<>();
        for (String name : names) {
            Photo photo = new Photo();
            photo.setPath(new File(pictures, name).getPath());
            // The size given matches the 80×60 bitmaps written in setUp.
            photo.setWidth(80);
            photo.setHeight(60);
            photos.add(photo);
        }
        CollageParams params = new CollageParams();
        params.setPhotos(photos);
        params.setSavePath(AlbumHelper.collagesPath);
        params.setListener(new CollageSelectActivity.CollageListener());
        // The editor is started for a result from the picker with these photos and the collages
        // folder as save path.
        EditorLauncher.startCollage(picker, 2, params);
        GridCollageActivity collage = openNext(picker, GridCollageActivity.class);
        GalleryTestSupport.settle();
        return collage;
    }

    private static JigsawModelLayout collageView(GridCollageActivity collage) {
        return collage.findViewById(R.id.collageView);
    }

    private static JigsawModelView cell(GridCollageActivity collage, int index) {
        // Cell index is the child index inside the collage layout.
        return (JigsawModelView) collageView(collage).getChildAt(index);
    }

    /** The colour at the middle of the picture the cell shows, at fractions x, y of it. */
    private static int shown(GridCollageActivity collage, int index, float x, float y) {
        // Samples the cell's bitmap at fractions of its size, so 0.25 on an 80-wide bitmap reads
        // column 20. A fraction of 1 would read one past the last pixel.
        Bitmap bitmap = ((BitmapDrawable) cell(collage, index).getDrawable()).getBitmap();
        return bitmap.getPixel((int) (bitmap.getWidth() * x), (int) (bitmap.getHeight() * y));
    }

    private static void tap(GridCollageActivity collage, int id) throws InterruptedException {
        collage.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    private static void tapCell(GridCollageActivity collage, int index) throws InterruptedException {
        cell(collage, index).performClick();
        GalleryTestSupport.settle();
    }

    private static File[] savedFiles() {
        File[] files = new File(AlbumHelper.collagesPath).listFiles();
        // Missing or unreadable folder gives null from listFiles, which is turned into an empty
        // array.
        return files == null ? new File[0] : files;
    }

    /** Saves the collage and answers the picture written. */
    private static Bitmap save(GridCollageActivity collage) throws InterruptedException {
        tap(collage, R.id.collage_save);
        File[] saved = savedFiles();
        // Exactly one saved file is expected, so a test that saves twice must delete the earlier
        // file first.
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertNotNull(written);
        return written;
    }

    /** The colour of the saved collage at the middle of the cell. */
    private static int savedAt(GridCollageActivity collage, Bitmap written, int index) {
        View view = cell(collage, index);
        // Maps the cell centre from screen to file: with 960 written over a 480-wide view the
        // scale is 2, so a centre at (120, 200) reads (240, 400).
        float scale = (float) written.getWidth() / collageView(collage).getWidth();
        return written.getPixel((int) ((view.getLeft() + view.getWidth() / 2f) * scale),
                (int) ((view.getTop() + view.getHeight() / 2f) * scale));
    }

    private static void assertColor(int expected, int actual) {
        // Each of red, green and blue must differ by less than 12; alpha is not compared.
        assertTrue(String.format("expected %08x, was %08x", expected, actual),
                Math.abs(Color.red(expected) - Color.red(actual)) < 12
                        && Math.abs(Color.green(expected) - Color.green(actual)) < 12
                        && Math.abs(Color.blue(expected) - Color.blue(actual)) < 12);
    }

    // ------------------------------------------------------------------ the pictures and saving

    @Test
    public void picturesAppearInTheFirstLayoutForTheirNumberAt3To4() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png", "green.png");
        JigsawModelLayout view = collageView(collage);
        // Three pictures open in the first THREE_PHOTO layout with one cell each, in the given
        // order.
        assertEquals(LayoutRepository.getInstance(app()).getLayouts(LayoutType.THREE_PHOTO).get(0), view.getModel());
        assertEquals(3, view.getChildCount());
        assertColor(Color.RED, shown(collage, 0, 0.5f, 0.5f));
        assertColor(Color.BLUE, shown(collage, 1, 0.5f, 0.5f));
        assertColor(Color.GREEN, shown(collage, 2, 0.5f, 0.5f));
        // The default ratio is width 3 to height 4.
        assertEquals(3f / 4f, (float) view.getWidth() / view.getHeight(), 0.01f);
        // first layout for three: two cells side by side over one across the whole width
        assertEquals(cell(collage, 0).getTop(), cell(collage, 1).getTop());
        // Integer positions, so "greater than bottom minus 1" means cell 2 starts at or below cell
        // 0's bottom.
        assertTrue(cell(collage, 2).getTop() > cell(collage, 0).getBottom() - 1);
        assertEquals(view.getWidth(), cell(collage, 2).getWidth());
        assertEquals(View.GONE, collage.findViewById(R.id.collage_loading).getVisibility());
    }

    @Test
    public void savesTheCollageAtTheExportWidthIntoTheCollagesFolder() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png");
        Bitmap written = save(collage);
        JigsawModelLayout view = collageView(collage);
        // The saved width is 960 and the height keeps the view's ratio; a 480×640 view gives 1280.
        assertEquals(960, written.getWidth());
        assertEquals(Math.round(960f * view.getHeight() / view.getWidth()), written.getHeight());
        assertColor(Color.RED, savedAt(collage, written, 0));
        assertColor(Color.BLUE, savedAt(collage, written, 1));
        // After saving, the saved bar is shown, the file is in the media store and the result is
        // RESULT_OK.
        assertTrue(collage.findViewById(R.id.collage_saved_bar).isShown());
        assertTrue(ManageSupport.mediaPaths().contains(savedFiles()[0].getPath()));
        assertEquals(android.app.Activity.RESULT_OK, org.robolectric.Shadows.shadowOf(collage).getResultCode());

        tap(collage, R.id.collage_share);
        Intent chooser = org.robolectric.Shadows.shadowOf(collage).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // Share wraps a send intent in a chooser. Its stream URI must decode to the same collage,
        // red in cell 0.
        android.net.Uri stream = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        try (java.io.InputStream in = app().getContentResolver().openInputStream(stream)) {
            assertColor(Color.RED, savedAt(collage, BitmapFactory.decodeStream(in), 0));
        }
        tap(collage, R.id.collage_home);
        // Home opens MainActivity.
        ManageSupport.next(collage, com.prisario.gallery.activity.MainActivity.class);
    }

    // ------------------------------------------------------------------ layout, ratio, borders

    private static void tapIn(View root, int id) throws InterruptedException {
        root.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    /** Touches the seek bar at the fraction of its track, as a finger would. */
    private static void slide(GridCollageActivity collage, int id, float fraction) throws InterruptedException {
        android.widget.SeekBar bar = collage.findViewById(id);
        // x is the left padding plus the fraction of the track between the paddings. With 16 px
        // each side and a 232 px bar the track is 200, so 0.5 gives 116.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long time = android.os.SystemClock.uptimeMillis();
        // A down and an up at the same spot, 10 ms apart, like a tap on the track.
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, x, bar.getHeight() / 2f, 0));
        bar.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 10, android.view.MotionEvent.ACTION_UP, x, bar.getHeight() / 2f, 0));
        GalleryTestSupport.settle();
    }

    @Test
    public void changesTheLayoutTheRatioAndTheBorders() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png");
        JigsawModelLayout view = collageView(collage);
        tap(collage, R.id.collage_tool_layout);
        assertTrue(collage.findViewById(R.id.collageBottomBar).isShown());
        // back, and the tool again while the bar still slides out: the bar stays
        collage.onBackPressed();
        tap(collage, R.id.collage_tool_layout);
        assertTrue(collage.findViewById(R.id.collageBottomBar).isShown());
        androidx.recyclerview.widget.RecyclerView models = collage.findViewById(R.id.modelList);
        // The layout list has one row per TWO_PHOTO layout.
        assertEquals(LayoutRepository.getInstance(app()).getLayouts(LayoutType.TWO_PHOTO).size(), models.getAdapter().getItemCount());
        // Row 1 picks the second layout.
        ManageSupport.row(models, 1).findViewById(R.id.modelIcon).performClick();
        GalleryTestSupport.settle();
        assertEquals(LayoutRepository.getInstance(app()).getLayouts(LayoutType.TWO_PHOTO).get(1), view.getModel());
        // the second layout for two: one over the other
        assertEquals(cell(collage, 0).getLeft(), cell(collage, 1).getLeft());
        assertTrue(cell(collage, 1).getTop() >= cell(collage, 0).getBottom());

        tap(collage, R.id.ratioTab);
        tap(collage, R.id.ratio16x9);
        assertEquals(16f / 9f, (float) view.getWidth() / view.getHeight(), 0.01f);

        tap(collage, R.id.paddingTab);
        // Half of the left and middle bars gives 20 px, and the whole right bar gives 40. This
        // moves cell 0 to x 20 and opens a 20 px gap between the two cells.
        slide(collage, R.id.leftPaddingSeekBar, 0.5f);
        slide(collage, R.id.midPaddingSeekBar, 0.5f);
        slide(collage, R.id.rightPaddingSeekBar, 1f);
        assertEquals(20, view.getPaddingLeft());
        assertEquals(20, view.getInnerPadding());
        assertEquals(40, view.getRightPadding());
        assertEquals(20, cell(collage, 0).getLeft());
        assertEquals(cell(collage, 0).getBottom() + 20, cell(collage, 1).getTop());

        Bitmap written = save(collage);
        assertEquals(960, written.getWidth());
        assertEquals(Math.round(960f * view.getHeight() / view.getWidth()), written.getHeight());
        // Screen-to-file scale, used to find a point just inside cell 0's corner in the file.
        float scale = 960f / view.getWidth();
        // the outer border and a rounded corner show the white background; the middle the photo
        assertColor(Color.WHITE, written.getPixel(2, 2));
        assertColor(Color.WHITE, written.getPixel((int) ((cell(collage, 0).getLeft() + 2) * scale), (int) ((cell(collage, 0).getTop() + 2) * scale)));
        assertColor(Color.RED, savedAt(collage, written, 0));
        assertColor(Color.BLUE, savedAt(collage, written, 1));
    }

    // ------------------------------------------------------------------ background

    /** Opens two pictures with a 20 px outer border, so the background shows around them. */
    private GridCollageActivity openWithBorder() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png");
        tap(collage, R.id.collage_tool_border);
        // Half the left bar gives the 20 px border; back closes the border panel before the
        // background tool opens.
        slide(collage, R.id.leftPaddingSeekBar, 0.5f);
        collage.onBackPressed();
        GalleryTestSupport.settle();
        tap(collage, R.id.collage_tool_background);
        assertTrue(collage.findViewById(R.id.collagePanelContainer).isShown());
        return collage;
    }

    private static View overlay(GridCollageActivity collage) {
        // The panel open in the overlay is its first child.
        return ((android.view.ViewGroup) collage.findViewById(R.id.overlayContainer)).getChildAt(0);
    }

    @Test
    public void setsABlackAPresetAndAMixedBackgroundColour() throws Exception {
        GridCollageActivity collage = openWithBorder();
        JigsawModelLayout view = collageView(collage);
        tap(collage, R.id.blackTab);
        // Black applies at once and shows in the border of the saved file.
        assertEquals(Color.BLACK, view.getBackgroundObject());
        assertColor(Color.BLACK, save(collage).getPixel(2, 2));

        tap(collage, R.id.paletteTab);
        // Preset colours come from the backgroundColors array. Tapping row 2 applies presets[2]
        // right away, and confirm keeps it and hides the overlay.
        int[] presets = app().getResources().getIntArray(app.resid.ResourceTypeIds.backgroundColors);
        androidx.recyclerview.widget.RecyclerView colors = overlay(collage).findViewById(R.id.colorList);
        ManageSupport.tapRow(colors, 2);
        assertEquals(presets[2], view.getBackgroundObject());
        tapIn(overlay(collage), R.id.confirmButton);
        assertTrue(!collage.findViewById(R.id.overlayContainer).isShown());
        assertEquals(presets[2], view.getBackgroundObject());

        // a preset tried and then closed puts the colour back
        tap(collage, R.id.paletteTab);
        ManageSupport.tapRow((androidx.recyclerview.widget.RecyclerView) overlay(collage).findViewById(R.id.colorList), 4);
        tapIn(overlay(collage), R.id.closeButton);
        assertEquals(presets[2], view.getBackgroundObject());

        tap(collage, R.id.colorTab);
        // The custom-colour dialog has red, green and blue bars; its positive button applies
        // rgb(10, 200, 30) and marks the colour as custom.
        android.app.Dialog picker = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ((android.widget.SeekBar) picker.findViewById(R.id.collage_color_red)).setProgress(10);
        ((android.widget.SeekBar) picker.findViewById(R.id.collage_color_green)).setProgress(200);
        ((android.widget.SeekBar) picker.findViewById(R.id.collage_color_blue)).setProgress(30);
        ((androidx.appcompat.app.AlertDialog) picker).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        GalleryTestSupport.settle();
        assertEquals(Color.rgb(10, 200, 30), view.getBackgroundObject());
        assertTrue(view.isCustomColor());
        // Removes the earlier save so save() again finds a single file.
        new File(AlbumHelper.collagesPath).listFiles()[0].delete();
        Bitmap written = save(collage);
        assertColor(Color.rgb(10, 200, 30), written.getPixel(2, 2));
        assertColor(Color.RED, savedAt(collage, written, 0));
    }

    @Test
    public void setsATextureAndAPickedPictureAsBackground() throws Exception {
        GridCollageActivity collage = openWithBorder();
        JigsawModelLayout view = collageView(collage);
        tap(collage, R.id.textureTab);
        // Texture row 0 becomes a BitmapDrawable background. The saved border at (3, 3) scaled
        // must match the resource's pixel at (3, 3).
        ManageSupport.tapRow((androidx.recyclerview.widget.RecyclerView) overlay(collage).findViewById(R.id.textureList), 0);
        tapIn(overlay(collage), R.id.confirmButton);
        assertTrue(view.getBackgroundObject() instanceof BitmapDrawable);
        Bitmap texture = BitmapFactory.decodeResource(app().getResources(), com.prisario.photoeditor.utils.DoodleIcons.icons[0]);
        Bitmap written = save(collage);
        float scale = (float) written.getWidth() / view.getWidth();
        assertColor(texture.getPixel(3, 3), written.getPixel(Math.round(3 * scale), Math.round(3 * scale)));

        // the picture page: "+" picks a picture, which becomes the background
        com.google.android.material.tabs.TabLayout tabs = collage.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        GalleryTestSupport.settle();
        androidx.recyclerview.widget.RecyclerView effects = collage.findViewById(R.id.effectList);
        // The first effect row asks for a picture with ACTION_PICK. Answering with green.png's
        // file URI sets it as the bitmap background and its path.
        ManageSupport.tapRow(effects, 0);
        Intent pick = org.robolectric.Shadows.shadowOf(collage).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        String green = new File(pictures, "green.png").getPath();
        org.robolectric.Shadows.shadowOf(collage).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(green))));
        GalleryTestSupport.settle();
        assertEquals(green, view.getBackgroundPath());
        assertTrue(view.getBackgroundObject() instanceof Bitmap);
        assertEquals(green, collage.getBackgroundPaths().iterator().next());
        new File(AlbumHelper.collagesPath).listFiles()[0].delete();
        // The saved border now shows the green picture.
        assertColor(Color.GREEN, save(collage).getPixel(2, 2));
    }

    @Test
    public void theEffectBarBlursThePictureBackground() throws Exception {
        GridCollageActivity collage = openWithBorder();
        com.google.android.material.tabs.TabLayout tabs = collage.findViewById(R.id.tabLayout);
        tabs.getTabAt(0).select();
        GalleryTestSupport.settle();
        ManageSupport.tapRow((androidx.recyclerview.widget.RecyclerView) collage.findViewById(R.id.effectList), 0);
        Intent pick = org.robolectric.Shadows.shadowOf(collage).getNextStartedActivityForResult().intent;
        org.robolectric.Shadows.shadowOf(collage).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().setData(android.net.Uri.fromFile(new File(pictures, "halves.png"))));
        GalleryTestSupport.settle();
        // The effect bar appears once a picture background is set.
        assertTrue(collage.findViewById(R.id.seekBar).isShown());
        JigsawModelLayout view = collageView(collage);

        // no effect: yellow up to the middle; the whole effect blurs magenta into it
        slide(collage, R.id.seekBar, 0f);
        Bitmap sharp = (Bitmap) view.getBackgroundObject();
        assertEquals(0, view.getBackgroundProgress());
        // Sampled 20 px left of centre. Sharp, it is yellow (255, 255, 0); fully blurred, magenta
        // (255, 0, 255) mixes in, which lowers green and raises blue.
        assertColor(Color.YELLOW, sharp.getPixel(sharp.getWidth() / 2 - 20, sharp.getHeight() / 2));
        slide(collage, R.id.seekBar, 1f);
        Bitmap blurred = (Bitmap) view.getBackgroundObject();
        assertEquals(100, view.getBackgroundProgress());
        int mixed = blurred.getPixel(blurred.getWidth() / 2 - 20, blurred.getHeight() / 2);
        assertTrue(String.format("%08x", mixed), Color.green(mixed) < 200 && Color.blue(mixed) > 50);
    }

    private void serve(String path, byte[] content) throws Exception {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        // Creates parent folders first, so nested paths such as background/paper/1.png can be
        // served.
        java.nio.file.Files.write(file.toPath(), content);
    }

    @Test
    public void downloadsABackgroundGroupAndUsesItsPicture() throws Exception {
        Bitmap magenta = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        java.io.ByteArrayOutputStream png = new java.io.ByteArrayOutputStream();
        magenta.compress(Bitmap.CompressFormat.PNG, 100, png);
        serve("background/paper/1.png", png.toByteArray());
        serve("background/paper/cover.png", png.toByteArray());
        // The update file points to the catalogue, which has one background group, "Paper", with a
        // cover and a single picture.
        serve("app_update.xml", "<update><material><versionCode>3</versionCode><path>material/data.json</path></material></update>".getBytes());
        serve("material/data.json", ("{\"backgrounds\":[{\"group_name\":\"Paper\",\"group_bg_url\":\"background/paper/cover.png\","
                + "\"totalSize\":\"200\",\"dataList\":[{\"url\":\"background/paper/1.png\"}]}],\"stickers\":[]}").getBytes());
        GridCollageActivity collage = openWithBorder();
        GalleryTestSupport.settle();
        com.google.android.material.tabs.TabLayout tabs = collage.findViewById(R.id.tabLayout);
        // Tab 2 holds the background groups.
        tabs.getTabAt(2).select();
        GalleryTestSupport.settle();
        // after "more" comes the catalogue's group, which is downloaded first
        androidx.recyclerview.widget.RecyclerView groups = collage.findViewById(R.id.recyclerView);
        ManageSupport.tapRow(groups, 1);
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        // The group is not stored yet, so tapping it asks first; the positive button downloads it
        // and closes the dialog.
        dialog.getButton(androidx.appcompat.app.AlertDialog.BUTTON_POSITIVE).performClick();
        GalleryTestSupport.settle();
        assertTrue(!dialog.isShowing());
        // The group's only picture becomes the bitmap background, and the saved border shows it as
        // magenta.
        ManageSupport.tapRow((androidx.recyclerview.widget.RecyclerView) overlay(collage).findViewById(R.id.imageList), 0);
        GalleryTestSupport.settle();
        tapIn(overlay(collage), R.id.confirmButton);
        assertTrue(collageView(collage).getBackgroundObject() instanceof Bitmap);
        assertColor(Color.MAGENTA, save(collage).getPixel(2, 2));

        // "more" opens the material store, which answers with the group to show
        ManageSupport.tapRow(groups, 0);
        org.robolectric.shadows.ShadowActivity.IntentForResult more = org.robolectric.Shadows.shadowOf(collage).getNextStartedActivityForResult();
        assertEquals(com.prisario.photoeditor.activity.MoreActivity.class.getName(), more.intent.getComponent().getClassName());
        org.robolectric.Shadows.shadowOf(collage).receiveResult(more.intent, android.app.Activity.RESULT_OK,
                new Intent().putExtra("key_use_group", "Paper"));
        GalleryTestSupport.settle();
        assertEquals(1, ((androidx.recyclerview.widget.RecyclerView) overlay(collage).findViewById(R.id.imageList)).getAdapter().getItemCount());
    }

    // ------------------------------------------------------------------ frame and doodle

    @Test
    public void putsAFrameOverTheCollageAndCancelPutsTheOldOneBack() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png");
        JigsawModelLayout view = collageView(collage);
        tap(collage, R.id.collage_tool_frame);
        assertTrue(collage.findViewById(R.id.collagePanelContainer).isShown());
        android.view.ViewGroup pager = collage.findViewById(R.id.viewPager);
        // The pager's first page lists the SIMPLE frames, so row n is frames.get(n - 1).
        androidx.recyclerview.widget.RecyclerView simple = (androidx.recyclerview.widget.RecyclerView) pager.getChildAt(0);
        List<com.prisario.photoeditor.view.editor.frame.model.FrameItem> frames = com.prisario.photoeditor.view.editor.frame.loader.FrameManager
                .getInstance(app()).getFrames(com.prisario.photoeditor.view.editor.frame.model.FrameType.SIMPLE);
        // row 0 is "no frame"
        ManageSupport.tapRow(simple, 1);
        assertEquals(frames.get(0), view.getFrame());
        tapIn(collage.findViewById(R.id.collagePanelContainer), R.id.confirmButton);

        tap(collage, R.id.collage_tool_frame);
        ManageSupport.tapRow(simple, 2);
        // A second pick shows frames.get(1) as a preview; cancel restores frames.get(0) from the
        // last confirm.
        assertEquals(frames.get(1), view.getFrame());
        tapIn(collage.findViewById(R.id.collagePanelContainer), R.id.cancelButton);
        assertEquals(frames.get(0), view.getFrame());

        // the first simple frame is a white band round the edge, over the red photo
        Bitmap written = save(collage);
        // Three pixels in from the left edge at mid height lies in the white band of the first
        // simple frame.
        assertColor(Color.WHITE, written.getPixel(3, written.getHeight() / 2));
        assertColor(Color.RED, savedAt(collage, written, 0));
    }

    @Test
    public void doodlesOverTheCollageWithUndoAndRedo() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png");
        tap(collage, R.id.collage_tool_doodle);
        assertTrue(collage.findViewById(R.id.doodle_toolbar).isShown());
        View draw = collage.findViewById(R.id.draw_view);
        assertEquals(collageView(collage).getWidth(), draw.getWidth());
        float y = draw.getHeight() / 2f;
        long time = android.os.SystemClock.uptimeMillis();
        // One horizontal stroke across the middle, from x 5 to width minus 5, with a move every 10
        // px.
        draw.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time, android.view.MotionEvent.ACTION_DOWN, 5, y, 0));
        for (int x = 10; x < draw.getWidth() - 5; x += 10) {
            draw.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + x, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        draw.dispatchTouchEvent(android.view.MotionEvent.obtain(time, time + 1000, android.view.MotionEvent.ACTION_UP, draw.getWidth() - 5, y, 0));
        GalleryTestSupport.settle();
        // One stroke enables undo, and undoing it leaves nothing to undo. Redo brings it back
        // before confirm closes the doodle bar.
        assertTrue(collage.findViewById(R.id.doodle_undo).isEnabled());
        tap(collage, R.id.doodle_undo);
        assertTrue(!collage.findViewById(R.id.doodle_undo).isEnabled());
        tap(collage, R.id.doodle_redo);
        tap(collage, R.id.doodle_confirm);
        assertTrue(!collage.findViewById(R.id.doodle_toolbar).isShown());

        // The stroke is expected in the sixth colour of doodle_colors.
        int pen = app().getResources().getIntArray(R.array.doodle_colors)[5];
        Bitmap written = save(collage);
        // Maps the stroke's y into the file with the width scale: y 300 on a 480-wide view saved
        // at 960 gives row 600.
        int middle = Math.round(y * written.getWidth() / (float) draw.getWidth());
        assertColor(pen, written.getPixel(written.getWidth() / 4, middle));
        assertColor(pen, written.getPixel(written.getWidth() * 3 / 4, middle));
        // Columns at 1/4 and 3/4 of the width cross both cells; halfway above the stroke the red
        // photo shows.
        assertColor(Color.RED, written.getPixel(written.getWidth() / 4, middle / 2));
    }

    // ------------------------------------------------------------------ the photo in its cell

    /** The photo picker's row of the picture. */
    private static int rowOf(String path) {
        // The picker's row is the photo's index in EditorLauncher's full list. A path missing from
        // the list fails the test.
        List<Photo> all = EditorLauncher.getInstance().getAllPhotos();
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getPath().equals(path)) {
                return i;
            }
        }
        throw new AssertionError("not listed: " + path);
    }

    @Test
    public void addsRemovesAndReplacesPhotosFromThePicker() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png");
        tap(collage, R.id.collage_tool_add);
        assertTrue(collage.findViewById(R.id.photoList).isShown());
        androidx.recyclerview.widget.RecyclerView photos = collage.findViewById(R.id.photoList);
        String red = new File(pictures, "red.png").getPath();
        String green = new File(pictures, "green.png").getPath();
        ManageSupport.tapRow(photos, rowOf(green));
        JigsawModelLayout view = collageView(collage);
        // Adding green makes three cells in the first THREE_PHOTO layout, with green last and its
        // badge reading 1.
        assertEquals(3, view.getChildCount());
        assertEquals(LayoutFactory.pickLayout(app(), LayoutType.THREE_PHOTO, 0), view.getModel());
        assertColor(Color.GREEN, shown(collage, 2, 0.5f, 0.5f));
        assertEquals("1", ((android.widget.TextView) ManageSupport.row(photos, rowOf(green)).findViewById(R.id.countText)).getText().toString());

        // the badge's cross takes the red photo out again
        ManageSupport.row(photos, rowOf(red)).findViewById(R.id.removeButton).performClick();
        GalleryTestSupport.settle();
        // Removing red leaves two cells, with blue moved to cell 0 and green to cell 1.
        assertEquals(2, view.getChildCount());
        assertColor(Color.BLUE, shown(collage, 0, 0.5f, 0.5f));
        assertColor(Color.GREEN, shown(collage, 1, 0.5f, 0.5f));
        collage.onBackPressed();
        GalleryTestSupport.settle();

        tapCell(collage, 1);
        tap(collage, R.id.collage_cell_replace);
        ManageSupport.tapRow(photos, rowOf(red));
        assertColor(Color.RED, shown(collage, 1, 0.5f, 0.5f));
        // Replace swaps only cell 1's photo and its entry in the selected list.
        assertEquals(red, collage.getSelectedPhotos().get(1).getPath());
        collage.onBackPressed();
        GalleryTestSupport.settle();
        Bitmap written = save(collage);
        assertColor(Color.BLUE, savedAt(collage, written, 0));
        assertColor(Color.RED, savedAt(collage, written, 1));
    }

    @Test
    public void rotatesAndMirrorsTheSelectedPhotoAndSwapsTwoPhotos() throws Exception {
        GridCollageActivity collage = openCollage("halves.png", "blue.png");
        tapCell(collage, 0);
        assertTrue(collage.findViewById(R.id.collage_cell_bar).isShown());

        tap(collage, R.id.collage_cell_flip_h);
        // The horizontal mirror moves magenta to the left quarter and yellow to the right.
        assertColor(Color.MAGENTA, shown(collage, 0, 0.25f, 0.5f));
        assertColor(Color.YELLOW, shown(collage, 0, 0.75f, 0.5f));

        // mirrored, then a quarter turn clockwise: magenta (the left) is now at the top
        tap(collage, R.id.collage_cell_rotate);
        assertColor(Color.MAGENTA, shown(collage, 0, 0.5f, 0.25f));
        assertColor(Color.YELLOW, shown(collage, 0, 0.5f, 0.75f));

        // The vertical mirror swaps top and bottom, putting yellow on top.
        tap(collage, R.id.collage_cell_flip_v);
        assertColor(Color.YELLOW, shown(collage, 0, 0.5f, 0.25f));
        assertColor(Color.MAGENTA, shown(collage, 0, 0.5f, 0.75f));

        // Swap, then tapping cell 1, exchanges the photos. The turned picture keeps its
        // orientation in its new cell, and the cell bar closes.
        tap(collage, R.id.collage_cell_swap);
        tapCell(collage, 1);
        assertColor(Color.BLUE, shown(collage, 0, 0.5f, 0.5f));
        assertColor(Color.YELLOW, shown(collage, 1, 0.5f, 0.25f));
        assertEquals(new File(pictures, "blue.png").getPath(), collage.getSelectedPhotos().get(0).getPath());
        assertTrue(!collage.findViewById(R.id.collage_cell_bar).isShown());

        Bitmap written = save(collage);
        assertColor(Color.BLUE, savedAt(collage, written, 0));
    }

    @Test
    public void adjustsOnlyTheSelectedPhoto() throws Exception {
        GridCollageActivity collage = openCollage("red.png", "blue.png");
        tapCell(collage, 0);
        tap(collage, R.id.collage_cell_adjust);
        assertTrue(collage.findViewById(R.id.collagePanelContainer).isShown());
        // brightness (the first item) all the way down: 30% darker
        slide(collage, R.id.progressSeekBar, 0f);
        assertColor(Color.rgb(179, 0, 0), shown(collage, 0, 0.5f, 0.5f));
        assertColor(Color.BLUE, shown(collage, 1, 0.5f, 0.5f));

        collage.onBackPressed();
        GalleryTestSupport.settle();
        Bitmap written = save(collage);
        assertColor(Color.rgb(179, 0, 0), savedAt(collage, written, 0));
        assertColor(Color.BLUE, savedAt(collage, written, 1));
    }

    // ------------------------------------------------------------------ errors

    @Test
    public void leavesOutAPictureThatCanNotBeReadAndClosesWithoutAny() throws Exception {
        File broken = new File(pictures, "broken.png");
        try (OutputStream out = new FileOutputStream(broken)) {
            // Bytes that are no image, so decoding this file fails.
            out.write("not a picture".getBytes());
        }
        GridCollageActivity collage = openCollage("red.png", "broken.png", "blue.png");
        // The unreadable picture is dropped with a toast, leaving two cells in the first TWO_PHOTO
        // layout with blue in cell 1.
        assertEquals(app().getString(R.string.fit_picture_invalid), ShadowToast.getTextOfLatestToast());
        assertEquals(2, collageView(collage).getChildCount());
        assertEquals(LayoutFactory.pickLayout(app(), LayoutType.TWO_PHOTO, 0), collageView(collage).getModel());
        assertColor(Color.BLUE, shown(collage, 1, 0.5f, 0.5f));

        GridCollageActivity none = openCollage("broken.png");
        // With only the broken picture the editor shows collage_no_picture and finishes.
        assertEquals(app().getString(R.string.collage_no_picture), ShadowToast.getTextOfLatestToast());
        assertTrue(none.isFinishing());

        GridCollageActivity empty = openCollage();
        // With no pictures at all it also finishes.
        assertTrue(empty.isFinishing());
    }
}
