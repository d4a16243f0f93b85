/*
 * Exercises the fit tool end to end: each test writes a half-red, half-blue picture, opens it with
 * openFit, and works tabs, lists, seek bars and pickers. It then saves through saveFit and checks
 * pixels of the bitmap the editor gets back. Backgrounds and border materials that the app
 * downloads come from a local HttpServer over a temporary folder, which serve and writeServed fill
 * before the editor opens. setUp replaces storage, saves StoragePaths.rootPath, starts the server
 * and loads the border layouts; tearDown stops the server and restores rootPath. Each click is
 * followed by idle() or settle() so queued work finishes before the next lookup.
 */
package com.prisario.gallery;

import static com.prisario.gallery.EditorTestSupport.halves;
import static com.prisario.gallery.EditorTestSupport.openEditor;
import static com.prisario.gallery.EditorTestSupport.writeText;
import static com.prisario.gallery.GalleryTestSupport.idle;
import static com.prisario.gallery.GalleryTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.SeekBar;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.google.android.material.tabs.TabLayout;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.StoragePaths;
import com.prisario.photoeditor.view.editor.fit.border.BorderLayoutLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.photo.editor.R;

/**
 * The photo editor's fit tool: the picture fitted into a ratio over a colour, texture, picture or
 * blurred background, with a shadow, a scale and a frame, checked on the pixels of the result the
 * tool hands back to the editor.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorFitTest {

    private File storage;
    /**
     * StoragePaths.rootPath is static, so its value before the test is kept here and put back in
     * tearDown; otherwise the next test would start from whatever this one left.
     */
    private String savedRoot;
    /**
     * Folder behind the local server: files written under it with serve and writeServed answer
     * requests for the same relative path.
     */
    private File served;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        storage = GalleryTestSupport.useEmptyStorage();
        savedRoot = StoragePaths.rootPath;
        // the background page asks the material server for its catalogue: a local empty one
        served = Files.createTempDirectory("fit-materials").toFile();
        server = GalleryTestSupport.serveMaterials(served, null);
        // the border materials name their files on the material server just set
        BorderLayoutLoader.loadLayouts(ApplicationProvider.getApplicationContext());
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server at once, without waiting for exchanges still in progress.
        server.stop(0);
        StoragePaths.rootPath = savedRoot;
    }

    @Test
    public void fitsIntoARatioOverAPaletteColour() throws Exception {
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        editor.findViewById(R.id.adjustTab).performClick();
        idle();
        // 3:4 ratio: the saved result's height over width must come out as 4/3.
        editor.findViewById(R.id.resIdRatio3to4).performClick();
        idle();
        editor.findViewById(R.id.brushTab).performClick();
        idle();
        // Tab index 1 holds the style, colour, white and texture options used in these tests.
        selectTab(editor, R.id.tab_layout, 1);
        editor.findViewById(R.id.styleOption).performClick();
        idle();
        int[] palette = editor.getResources().getIntArray(R.array.fit_background_colors);
        // Palette entry 3 is picked, so the corner must equal fit_background_colors[3].
        clickItem(editor, R.id.resIdColorList, 3);
        editor.findViewById(R.id.resIdConfirm).performClick();
        idle();

        Bitmap result = saveFit(editor);
        // For a result 300 wide the height must be 400, within 1%.
        assertEquals(4 / 3f, result.getHeight() / (float) result.getWidth(), 0.01f);
        assertEquals(palette[3], corner(result));
        // the 2:1 picture spans the width in the middle, its halves where they were
        assertEquals(Color.RED, result.getPixel(result.getWidth() / 4, result.getHeight() / 2));
        assertEquals(Color.BLUE, result.getPixel(result.getWidth() * 3 / 4, result.getHeight() / 2));
    }

    @Test
    public void customColourIsPickedFromThePicture() throws Exception {
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        editor.findViewById(R.id.brushTab).performClick();
        idle();
        selectTab(editor, R.id.tab_layout, 1);
        // No idle here: the tap dispatched next is what picks the colour.
        editor.findViewById(R.id.colorOption).performClick();
        View fitView = editor.findViewById(R.id.fitView);
        long time = SystemClock.uptimeMillis();
        // Three quarters of the width at half the height lands on the blue right half; down and up
        // at the same point 50 ms apart make a tap rather than a drag.
        float x = fitView.getWidth() * 3 / 4f;
        float y = fitView.getHeight() / 2f;
        fitView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        fitView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // the blue half's colour
        assertEquals(Color.BLUE, corner(saveFit(editor)));
    }

    @Test
    public void backgroundIsTheBlurredPictureOrATexture() throws Exception {
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        editor.findViewById(R.id.adjustTab).performClick();
        idle();
        // 9:16 is tall, so the 2:1 picture leaves large bands above and below in which the
        // background shows.
        editor.findViewById(R.id.resIdRatio9to16).performClick();
        idle();
        // at first the background is the picture itself, blurred and filling the frame
        Bitmap blurred = saveFit(editor);
        assertEquals(16 / 9f, blurred.getHeight() / (float) blurred.getWidth(), 0.01f);
        int topLeft = corner(blurred);
        int bottomRight = blurred.getPixel(blurred.getWidth() - 1, blurred.getHeight() - 1);
        // Corners are checked against bounds, not exact colours, because blur softens the edges:
        // the top left must stay mostly red and the bottom right mostly blue.
        assertTrue(Color.red(topLeft) > 200 && Color.blue(topLeft) < 60);
        assertTrue(Color.blue(bottomRight) > 200 && Color.red(bottomRight) < 60);

        // The fit tool is opened again, now over the picture the first save handed back.
        editor.findViewById(R.id.editor_tool_fit).performClick();
        settle();
        editor.findViewById(R.id.brushTab).performClick();
        idle();
        selectTab(editor, R.id.tab_layout, 1);
        editor.findViewById(R.id.textureOption).performClick();
        idle();
        clickItem(editor, R.id.resIdTextureList, 0);
        editor.findViewById(R.id.resIdConfirm).performClick();
        idle();
        // inside the first texture's top left cell
        assertEquals(Color.rgb(200, 60, 60), saveFit(editor).getPixel(4, 4));
    }

    @Test
    public void pickedPictureBecomesTheBackgroundAndAnUnreadableOneIsRefused() throws Exception {
        Bitmap green = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        String greenPath = writePng("green.png", green);
        File broken = new File(storage, "Pictures/broken.jpg");
        // Three bytes that no image decoder reads as a picture.
        Files.write(broken.toPath(), new byte[]{1, 2, 3});
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));

        // the picture page's first cell asks for a picture
        clickItem(editor, R.id.textureList, 0);
        // The picker never runs; its answer is fed back through receiveResult with the file's Uri
        // as data.
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        idle();
        assertEquals(editor.getString(R.string.fit_picture_invalid), ShadowToast.getTextOfLatestToast());
        // A refused picture adds nothing, so the list keeps its 2 items.
        assertEquals(2, ((RecyclerView) editor.findViewById(R.id.textureList)).getAdapter().getItemCount());

        clickItem(editor, R.id.textureList, 0);
        pick = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(greenPath))));
        settle();
        // An accepted picture adds one item, from 2 to 3, and becomes the background seen at the
        // corner.
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.textureList)).getAdapter().getItemCount());
        assertEquals(Color.GREEN, corner(saveFit(editor)));
    }

    @Test
    public void backgroundGroupIsDownloadedAndItsPictureUsed() throws Exception {
        Bitmap magenta = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        magenta.eraseColor(Color.MAGENTA);
        writeServed("background/paper/1.png", magenta);
        writeServed("background/paper/cover.png", magenta);
        // The update file points at material/data.json, and that catalogue lists one group, Paper,
        // whose cover and only picture are the magenta PNGs written above.
        serve("app_update.xml", "<update><material><versionCode>3</versionCode><path>material/data.json</path></material></update>");
        serve("material/data.json", "{\"backgrounds\":[{\"group_name\":\"Paper\",\"group_bg_url\":\"background/paper/cover.png\","
                + "\"totalSize\":\"200\",\"dataList\":[{\"url\":\"background/paper/1.png\"}]}],\"stickers\":[]}");
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        editor.findViewById(R.id.brushTab).performClick();
        idle();
        selectTab(editor, R.id.tab_layout, 2);
        // after "more" the catalogue's group; it must be downloaded first
        clickItem(editor, R.id.recycler_view, 1);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // The positive button accepts the download; settle() lets it finish before the dialog and
        // the image list are checked.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        settle();
        assertTrue(!dialog.isShowing());
        clickItem(editor, R.id.imageList, 0);
        settle();
        editor.findViewById(R.id.confirmButton).performClick();
        idle();
        assertEquals(Color.MAGENTA, corner(saveFit(editor)));
    }

    /** The wide half-red, half-blue picture on a white background, with the scale bar open. */
    private PhotoEditorActivity openScaleOnWhite() throws Exception {
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        editor.findViewById(R.id.brushTab).performClick();
        idle();
        selectTab(editor, R.id.tab_layout, 1);
        // A white background gives the picture and the shadow a known colour around them in the
        // scale tests.
        editor.findViewById(R.id.whiteOption).performClick();
        idle();
        editor.findViewById(R.id.frameTab).performClick();
        idle();
        return editor;
    }

    @Test
    public void shadowAndScaleShrinkThePictureOverItsShadow() throws Exception {
        PhotoEditorActivity editor = openScaleOnWhite();
        // up from the middle shrinks: 70 is 1/1.2 of the size
        ((SeekBar) editor.findViewById(R.id.resIdScaleSeekBar)).setProgress(70);
        editor.findViewById(R.id.textTab).performClick();
        idle();
        ((SeekBar) editor.findViewById(R.id.offsetSeekBar)).setProgress(50);
        selectTab(editor, R.id.tabLayout, 1);
        int[] shadowColors = editor.getResources().getIntArray(R.array.fit_shadow_colors);
        clickItem(editor, R.id.colorRecycler, 3);

        Bitmap result = saveFit(editor);
        int size = result.getWidth();
        assertEquals(size, result.getHeight());
        // the picture: 1/1.2 of the width, centred; the shadow 5% of the size right of and below it
        assertEquals(Color.WHITE, result.getPixel(size * 5 / 100, size / 2));
        assertEquals(Color.RED, result.getPixel(size * 15 / 100, size / 2));
        // The 2:1 picture is about 41.7% tall, from 29.2% to 70.8%; its shadow, shifted 5%,
        // reaches 75.8% down and 96.7% across, so 72% down and 92% across show shadow while 78%
        // down is white.
        assertEquals(shadowColors[3], result.getPixel(size / 2, size * 72 / 100));
        assertEquals(shadowColors[3], result.getPixel(size * 92 / 100, size / 2));
        assertEquals(Color.WHITE, result.getPixel(size / 2, size * 78 / 100));
    }

    /** The scale bar's ends, one after the other, still leave the picture: 0 enlarges 1.5 times, 0 to 100 halves. */
    @Test
    public void scaleBarEndsKeepThePicture() throws Exception {
        PhotoEditorActivity editor = openScaleOnWhite();
        SeekBar scale = editor.findViewById(R.id.resIdScaleSeekBar);
        scale.setProgress(0);
        // 100 is applied after 0, so the halving acts on the 1.5 times size: 1.5 × 0.5 = 0.75.
        scale.setProgress(100);

        Bitmap result = saveFit(editor);
        int size = result.getWidth();
        // 0.75 of the width, centred
        assertEquals(Color.WHITE, result.getPixel(size * 10 / 100, size / 2));
        assertEquals(Color.RED, result.getPixel(size * 15 / 100, size / 2));
        assertEquals(Color.BLUE, result.getPixel(size * 85 / 100, size / 2));
    }

    @Test
    public void colourFrameSurroundsThePicture() throws Exception {
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        editor.findViewById(R.id.stickerTab).performClick();
        idle();
        int[] frameColors = editor.getResources().getIntArray(R.array.fit_frame_colors);
        // after the "none" and "custom" items come the colours
        clickItem(editor, R.id.colorRecyclerView, 2 + 2);

        Bitmap result = saveFit(editor);
        int size = result.getWidth();
        // the picture fills the width in the middle; the frame takes 3% of its height at each edge
        assertEquals(frameColors[2], result.getPixel(size - 3, size / 2));
        assertEquals(frameColors[2], result.getPixel(size / 2, size / 4 + 3));
        assertEquals(Color.BLUE, result.getPixel(size * 9 / 10, size / 2));
    }

    @Test
    public void borderMaterialIsDownloadedPutRoundThePictureAndTurned() throws Exception {
        // a material: a 100 x 100 frame whose 10 px edge is yellow, over a mask that keeps it all
        Bitmap frame = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 100; y++) {
            for (int x = 0; x < 100; x++) {
                // A 10 px band on every side; the transparent inside lets the picture show
                // through.
                boolean edge = x < 10 || y < 10 || x >= 90 || y >= 90;
                frame.setPixel(x, y, edge ? Color.YELLOW : Color.TRANSPARENT);
            }
        }
        Bitmap mask = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        mask.eraseColor(Color.BLACK);
        // The zip is written before the editor opens, so the first tap's download finds it.
        File zip = new File(served, "border/border_1.zip");
        zip.getParentFile().mkdirs();
        // try-with-resources closes the zip, which writes its directory, before anything reads it.
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            out.putNextEntry(new ZipEntry("frame.png"));
            frame.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.putNextEntry(new ZipEntry("mask.png"));
            mask.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        editor.findViewById(R.id.stickerTab).performClick();
        selectTab(editor, R.id.tabLayout, 1);
        // the first tap downloads and unpacks it, the next one puts the picture into it
        clickItem(editor, R.id.materialRecyclerView, 1);
        settle();
        // The second tap on the now unpacked material applies it to the picture.
        clickItem(editor, R.id.materialRecyclerView, 1);

        Bitmap framed = saveFit(editor);
        int size = framed.getWidth();
        // The 10 px edge of a 100 px frame is 10% of the result, so size/40 (2.5% in) lies in the
        // yellow band, and 30% and 70% lie inside the opening over the red and blue halves.
        assertEquals(Color.YELLOW, framed.getPixel(size / 40, size / 2));
        assertEquals(Color.RED, framed.getPixel(size * 3 / 10, size / 2));
        assertEquals(Color.BLUE, framed.getPixel(size * 7 / 10, size / 2));

        // a tap on the chosen material opens its own editor: a quarter turn puts the red half on top
        editor.findViewById(R.id.editor_tool_fit).performClick();
        settle();
        editor.findViewById(R.id.stickerTab).performClick();
        selectTab(editor, R.id.tabLayout, 1);
        clickItem(editor, R.id.materialRecyclerView, 1);
        // Already downloaded, so the first tap selects the material and the second, on the chosen
        // one, opens its editor.
        clickItem(editor, R.id.materialRecyclerView, 1);
        editor.findViewById(R.id.resIdRotate).performClick();
        editor.findViewById(R.id.resIdBack).performClick();
        settle();
        Bitmap turned = saveFit(editor);
        size = turned.getWidth();
        // After the quarter turn, the left-right checks become top-bottom: yellow 2.5% from the
        // top, red 30% down, blue 70% down.
        assertEquals(Color.YELLOW, turned.getPixel(size / 2, size / 40));
        assertEquals(Color.RED, turned.getPixel(size / 2, size * 3 / 10));
        assertEquals(Color.BLUE, turned.getPixel(size / 2, size * 7 / 10));
    }

    @Test
    public void borderMaterialNeedsTheNetwork() throws Exception {
        PhotoEditorActivity editor = openFit(writeHalves("wide.png", 200, 100));
        ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the tap must report fit_no_network instead of downloading.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        editor.findViewById(R.id.stickerTab).performClick();
        selectTab(editor, R.id.tabLayout, 1);
        clickItem(editor, R.id.materialRecyclerView, 1);
        idle();
        assertEquals(editor.getString(R.string.fit_no_network), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers

    /** Opens the picture in the editor as the gallery does, and the fit tool over it. */
    private static PhotoEditorActivity openFit(String path) throws InterruptedException {
        PhotoEditorActivity editor = openEditor(path);
        editor.findViewById(R.id.editor_tool_fit).performClick();
        settle();
        return editor;
    }

    /** Saves the fit and answers the picture the editor got back from it. */
    private static Bitmap saveFit(PhotoEditorActivity editor) throws InterruptedException {
        Bitmap before = editor.getCurrentBitmap();
        editor.findViewById(R.id.saveButton).performClick();
        settle();
        Bitmap result = editor.getCurrentBitmap();
        // The current bitmap must change across the save, so a save that hands nothing back fails
        // here instead of the pixel checks reading the old picture.
        assertNotEquals(before, result);
        return result;
    }

    private static void selectTab(Activity activity, int tabLayoutId, int index) {
        ((TabLayout) activity.findViewById(tabLayoutId)).getTabAt(index).select();
        idle();
    }

    private static void clickItem(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // idle() first lets the list lay out its rows: findViewHolderForAdapterPosition answers
        // null for a row that is not laid out.
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private void serve(String path, String content) throws IOException {
        writeText(new File(served, path), content);
    }

    private void writeServed(String path, Bitmap bitmap) throws IOException {
        EditorTestSupport.writePng(new File(served, path), bitmap);
    }

    private static int corner(Bitmap bitmap) {
        // The top-left pixel is read only where the picture is centred, so it shows the
        // background.
        return bitmap.getPixel(0, 0);
    }

    /** A PNG whose left half is red and right half blue. */
    private String writeHalves(String name, int width, int height) throws IOException {
        return writePng(name, halves(width, height));
    }

    private String writePng(String name, Bitmap bitmap) throws IOException {
        // Fit inputs go under Pictures in the per-test storage.
        return EditorTestSupport.writePng(new File(storage, "Pictures/" + name), bitmap);
    }
}
