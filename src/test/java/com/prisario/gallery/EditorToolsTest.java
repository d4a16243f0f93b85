package com.prisario.gallery;

import static com.prisario.gallery.EditorTestSupport.halves;
import static com.prisario.gallery.EditorTestSupport.openEditor;
import static com.prisario.gallery.EditorTestSupport.waitUntil;
import static com.prisario.gallery.GalleryTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.platform.app.InstrumentationRegistry;

import com.prisario.photoeditor.activity.CropActivity;
import com.prisario.photoeditor.activity.CutoutActivity;
import com.prisario.photoeditor.activity.MosaicActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.StoragePaths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import app.photo.editor.R;

/**
 * The photo editor's tools: each computes its result on the picture's pixels, checked against the
 * input picture (sizes for a crop's ratio and a turn, a mirrored pixel, transparent parts of a
 * cutout, a doodle's stroke colour, uniform mosaic cells).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorToolsTest {

    private File storage;
    private String savedRoot;

    @Before
    public void setUp() throws Exception {
        storage = GalleryTestSupport.useEmptyStorage();
        savedRoot = StoragePaths.rootPath;
    }

    @After
    public void tearDown() {
        StoragePaths.rootPath = savedRoot;
    }

    // ---- tools over the picture in the editor

    @Test
    public void cropToolCutsARatioAndATypedSize() throws Exception {
        PhotoEditorActivity editor = openEditor(writeHalves("wide.png", 600, 400));
        editor.findViewById(R.id.editor_tool_crop).performClick();
        idle();
        editor.findViewById(R.id.ig_square_btn).performClick();
        assertEquals("400 x 400", ((TextView) editor.findViewById(R.id.crop_size)).getText().toString());
        editor.findViewById(R.id.crop_save).performClick();
        waitUntil(() -> editor.findViewById(R.id.crop_image_view) == null);
        assertEquals(400, editor.getCurrentBitmap().getWidth());
        assertEquals(400, editor.getCurrentBitmap().getHeight());
        assertNull(editor.findViewById(R.id.crop_image_view));

        editor.findViewById(R.id.editor_tool_crop).performClick();
        idle();
        editor.findViewById(R.id.sub_pro).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        EditText width = dialog.findViewById(R.id.size_dialog_width);
        EditText height = dialog.findViewById(R.id.size_dialog_height);
        // larger than the picture: refused, the dialog stays
        width.setText("9999");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(dialog.isShowing());
        assertEquals(editor.getString(R.string.size_dialog_invalid, 400, 400), ShadowToast.getTextOfLatestToast());
        width.setText("120");
        height.setText("90");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(!dialog.isShowing());
        editor.findViewById(R.id.ok).performClick();
        waitUntil(() -> editor.getCurrentBitmap().getWidth() == 120);
        assertEquals(120, editor.getCurrentBitmap().getWidth());
        assertEquals(90, editor.getCurrentBitmap().getHeight());
    }

    @Test
    public void transformToolTurnsThePicture() throws Exception {
        PhotoEditorActivity first = openEditor(writeHalves("turn.png", 600, 400));
        first.findViewById(R.id.editor_tool_transform).performClick();
        idle();
        // the screen turns with the tool open: the system makes the editor and the tool again
        Bundle state = new Bundle();
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(first, state);
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, first.getIntent()).setup(state).get();
        idle();
        editor.findViewById(R.id.tabRotate).performClick();
        // the ruler moves half as far as the finger: 50 px to the left is 10 degrees
        View ruler = editor.findViewById(R.id.seekBar);
        float y = ruler.getHeight() / 2f;
        drag(ruler, 200, y, 200 - 50 * ruler.getResources().getDisplayMetrics().density, y);
        assertEquals("10°", ((TextView) editor.findViewById(R.id.valueText)).getText().toString());
        editor.findViewById(R.id.applyButton).performClick();
        waitUntil(() -> editor.findViewById(R.id.guideImage) == null);

        Bitmap result = editor.getCurrentBitmap();
        assertEquals(600, result.getWidth());
        assertEquals(400, result.getHeight());
        // turned clockwise round the centre: the red/blue border leans right at the top and left
        // at the bottom, and the picture still fills its corners
        assertEquals(Color.RED, result.getPixel(320, 0));
        assertEquals(Color.BLUE, result.getPixel(280, 399));
        assertEquals(255, Color.alpha(result.getPixel(0, 0)));
    }

    @Test
    public void doodleToolDrawsInThePenColourAndErases() throws Exception {
        Bitmap green = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        PhotoEditorActivity editor = openEditor(writePng("green.png", green));
        editor.findViewById(R.id.editor_tool_doodle).performClick();
        idle();
        RecyclerView colors = editor.findViewById(R.id.colorList);
        // the list opens scrolled to the default colour (5); 9 is in view next to it
        colors.findViewHolderForAdapterPosition(9).itemView.performClick();
        View canvas = editor.findViewById(R.id.drawView);
        float w = canvas.getWidth();
        float h = canvas.getHeight();
        drag(canvas, 0.1f * w, h / 2, 0.9f * w, h / 2);
        editor.findViewById(R.id.eraser).performClick();
        drag(canvas, w / 2, 0, w / 2, h);
        editor.findViewById(R.id.done).performClick();
        waitUntil(() -> editor.findViewById(R.id.drawView) == null);

        Bitmap result = editor.getCurrentBitmap();
        assertEquals(600, result.getWidth());
        assertEquals(400, result.getHeight());
        int penColor = editor.getResources().getIntArray(R.array.doodle_colors)[9];
        assertEquals(penColor, result.getPixel(180, 200));
        assertEquals(penColor, result.getPixel(420, 200));
        // erased where the eraser crossed the line, untouched away from it
        assertEquals(Color.GREEN, result.getPixel(300, 200));
        assertEquals(Color.GREEN, result.getPixel(180, 20));
    }

    @Test
    public void cutoutToolCutsAlongAShapeAndKeepsItAsASticker() throws Exception {
        PhotoEditorActivity editor = openEditor(writeHalves("shape.png", 600, 400));
        editor.findViewById(R.id.editor_tool_cutout).performClick();
        idle();
        editor.findViewById(R.id.cutout_sticker).performClick();
        idle();
        RecyclerView shapes = editor.findViewById(R.id.list_view);
        // the fifth shape is the circle
        shapes.findViewHolderForAdapterPosition(4).itemView.performClick();
        editor.findViewById(R.id.cutout_ok).performClick();
        waitUntil(() -> new File(StoragePaths.resolvePath("CustomSticker")).list() != null
                && new File(StoragePaths.resolvePath("CustomSticker")).list().length > 0 && !loading(editor));
        assertEquals(editor.getString(R.string.cutout_save_sticker), ShadowToast.getTextOfLatestToast());
        File[] stickers = new File(StoragePaths.resolvePath("CustomSticker")).listFiles();
        assertEquals(1, stickers.length);
        Bitmap sticker = BitmapFactory.decodeFile(stickers[0].getPath());
        assertEquals(400, sticker.getWidth());
        assertEquals(0, Color.alpha(sticker.getPixel(5, 5)));

        editor.findViewById(R.id.crop_save).performClick();
        waitUntil(() -> editor.findViewById(R.id.list_view) == null);
        // the circle fills the middle square of the picture; outside it all is transparent
        Bitmap result = editor.getCurrentBitmap();
        assertEquals(400, result.getWidth());
        assertEquals(400, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel(5, 5)));
        assertEquals(0, Color.alpha(result.getPixel(394, 394)));
        assertEquals(Color.RED, result.getPixel(100, 200));
        assertEquals(Color.BLUE, result.getPixel(300, 200));
    }

    // ---- the crop and cutout screens, reached from the add-image tool, and the mosaic screen

    @Test
    public void cropScreenTurnsAndMirrors() throws Exception {
        Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        PhotoEditorActivity editor = openAddImage(writePng("green.png", green), writeHalves("halves.png", 120, 80));

        CropActivity mirrored = startFromTool(editor, R.id.itemCrop, CropActivity.class);
        mirrored.findViewById(R.id.tool_crop_flip_horizontal).performClick();
        Bitmap flipped = save(mirrored, CropActivity.KEY_PATH, "Crop");
        assertEquals(120, flipped.getWidth());
        assertEquals(Color.BLUE, flipped.getPixel(2, 40));
        assertEquals(Color.RED, flipped.getPixel(117, 40));

        CropActivity turned = startFromTool(editor, R.id.itemCrop, CropActivity.class);
        turned.findViewById(R.id.tool_crop_rotate).performClick();
        Bitmap rotated = save(turned, CropActivity.KEY_PATH, "Crop");
        assertEquals(80, rotated.getWidth());
        assertEquals(120, rotated.getHeight());
        // a quarter turn clockwise puts the picture's left (red) half on top
        assertEquals(Color.RED, rotated.getPixel(40, 2));
        assertEquals(Color.BLUE, rotated.getPixel(40, 117));
    }

    @Test
    public void cutoutScreenWipesTheBrushedBandAway() throws Exception {
        Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        PhotoEditorActivity editor = openAddImage(writePng("green.png", green), writeHalves("cut.png", 100, 100));
        CutoutActivity cutout = startFromTool(editor, R.id.itemCutout, CutoutActivity.class);
        View view = cutout.findViewById(R.id.tool_cutout_view);
        drag(view, 0, view.getHeight() / 2f, view.getWidth(), view.getHeight() / 2f);

        Bitmap result = save(cutout, CutoutActivity.KEY_PATH, "Cutout");
        // the band ran across the whole picture, so nothing is trimmed
        assertEquals(100, result.getWidth());
        assertEquals(100, result.getHeight());
        assertEquals(0, Color.alpha(result.getPixel(50, 50)));
        assertEquals(Color.RED, result.getPixel(2, 2));
        assertEquals(Color.BLUE, result.getPixel(97, 97));
    }

    @Test
    public void toolsRefuseUnreadablePicturesAndUnwritableStorage() throws Exception {
        File notAPicture = new File(storage, "notes.jpg");
        try (OutputStream out = new FileOutputStream(notAPicture)) {
            out.write("not a picture".getBytes());
        }
        // the crop screen, as the template and free-style editors start it
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.startCropActivity(host, notAPicture.getPath(), 35);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertTrue(crop.isFinishing());
        assertEquals(crop.getString(R.string.tool_picture_unreadable), ShadowToast.getTextOfLatestToast());

        // the add-image tool closes again when the picked picture can't be read
        Bitmap green = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        PhotoEditorActivity editor = openAddImage(writePng("green.png", green), notAPicture.getPath());
        assertNull(editor.findViewById(R.id.addView));

        // the storage root lies below a plain file, so no folder can be made there
        File blocker = new File(storage, "blocker");
        blocker.createNewFile();
        StoragePaths.rootPath = new File(blocker, "PhotoEditor").getPath();
        editor.findViewById(R.id.editor_tool_mosaic).performClick();
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
        mosaic.findViewById(R.id.tool_save).performClick();
        waitUntil(() -> mosaic.getString(R.string.tool_picture_not_saved).equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!mosaic.isFinishing());
        assertEquals(mosaic.getString(R.string.tool_picture_not_saved), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void mosaicToolFillsBrushedCellsWithTheirAverage() throws Exception {
        PhotoEditorActivity editor = openEditor(writeGradient("gradient.png", 100, 100));
        editor.findViewById(R.id.editor_tool_mosaic).performClick();
        Intent request = shadowOf(editor).getNextStartedActivity();
        MosaicActivity mosaic = Robolectric.buildActivity(MosaicActivity.class, request).setup().get();
        idle();
        View view = mosaic.findViewById(R.id.tool_mosaic_view);
        drag(view, 0, view.getHeight() / 2f, view.getWidth(), view.getHeight() / 2f);
        save(mosaic, MosaicActivity.KEY_PATH, "Mosaic");
        shadowOf(editor).receiveResult(request, shadowOf(mosaic).getResultCode(), shadowOf(mosaic).getResultIntent());
        idle();

        Bitmap result = editor.getCurrentBitmap();
        assertEquals(100, result.getWidth());
        // cells are 4 x 4 pixels; the one at (48..51, 48..51) lies under the stroke
        int cell = result.getPixel(48, 48);
        for (int y = 48; y < 52; y++) {
            for (int x = 48; x < 52; x++) {
                assertEquals(cell, result.getPixel(x, y));
            }
        }
        // the average of the cell's four columns (red 96, 98, 100, 102)
        assertEquals(Color.rgb(99, 0, 0), cell);
        // far from the stroke each column keeps its own colour
        assertEquals(Color.rgb(96, 0, 0), result.getPixel(48, 2));
        assertEquals(Color.rgb(98, 0, 0), result.getPixel(49, 2));
    }

    @Test
    public void addImageToolLaysACroppedPictureOverThePhoto() throws Exception {
        Bitmap green = Bitmap.createBitmap(600, 400, Bitmap.Config.ARGB_8888);
        green.eraseColor(Color.GREEN);
        Bitmap yellow = Bitmap.createBitmap(200, 100, Bitmap.Config.ARGB_8888);
        yellow.eraseColor(Color.YELLOW);
        String overlay = writePng("yellow.png", yellow);
        PhotoEditorActivity editor = openAddImage(writePng("green.png", green), overlay);

        // the picked picture is cropped square in the crop screen and comes back to the tool
        editor.findViewById(R.id.itemCrop).performClick();
        Intent cropRequest = shadowOf(editor).getNextStartedActivity();
        assertEquals(overlay, cropRequest.getStringExtra(CropActivity.KEY_PATH));
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropRequest).setup().get();
        idle();
        crop.findViewById(R.id.tool_crop_1_1).performClick();
        save(crop, CropActivity.KEY_PATH, "Crop");
        shadowOf(editor).receiveResult(cropRequest, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        waitUntil(() -> !loading(editor));
        editor.findViewById(R.id.btnSave).performClick();
        waitUntil(() -> editor.findViewById(R.id.addView) == null);

        // drawn at the export width (960) over the photo, the square half as wide as the photo is high
        Bitmap result = editor.getCurrentBitmap();
        assertEquals(960, result.getWidth());
        assertEquals(640, result.getHeight());
        assertEquals(Color.YELLOW, result.getPixel(480, 320));
        assertEquals(Color.YELLOW, result.getPixel(480, 200));
        assertEquals(Color.GREEN, result.getPixel(290, 320));
        assertEquals(Color.GREEN, result.getPixel(20, 20));
    }

    // ---- helpers

    /** True while the editor shows its busy overlay (a tool is loading or working). */
    private static boolean loading(PhotoEditorActivity editor) {
        return editor.findViewById(R.id.editor_loading).getVisibility() == View.VISIBLE;
    }

    /** Opens the photo in the editor and the add-image tool over it with the picked picture. */
    private static PhotoEditorActivity openAddImage(String photo, String picked) throws InterruptedException {
        PhotoEditorActivity editor = openEditor(photo);
        editor.findViewById(R.id.editor_tool_add_image).performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(picked))));
        idle();
        // loaded, or closed again when the picture can't be read
        waitUntil(() -> !loading(editor) || editor.findViewById(R.id.addView) == null);
        return editor;
    }

    /** Taps an item of the open tool and starts the screen it asks for. */
    private static <T extends Activity> T startFromTool(PhotoEditorActivity editor, int item, Class<T> type) {
        editor.findViewById(item).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T tool = Robolectric.buildActivity(type, intent).setup().get();
        idle();
        return tool;
    }

    /** Taps save, waits for the file and returns it decoded; checks it went to the tool's folder. */
    private static Bitmap save(Activity tool, String key, String folder) throws InterruptedException {
        tool.findViewById(R.id.tool_save).performClick();
        waitUntil(tool::isFinishing);
        assertTrue(tool.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tool).getResultCode());
        String path = shadowOf(tool).getResultIntent().getStringExtra(key);
        assertNotNull(path);
        assertEquals(StoragePaths.resolvePath(folder), new File(path).getParent());
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        assertNotNull(bitmap);
        return bitmap;
    }

    /** A finger drawn in a straight line across view, in view coordinates. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 10; i++) {
            float x = fromX + (toX - fromX) * i / 10;
            float y = fromY + (toY - fromY) * i / 10;
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 120, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    /** A PNG whose left half is red and right half blue. */
    private String writeHalves(String name, int width, int height) throws IOException {
        return writePng(name, halves(width, height));
    }

    /** A PNG whose red channel is twice the column index, so neighbouring columns differ. */
    private String writeGradient(String name, int width, int height) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                bitmap.setPixel(x, y, Color.rgb(2 * x, 0, 0));
            }
        }
        return writePng(name, bitmap);
    }

    private String writePng(String name, Bitmap bitmap) throws IOException {
        return EditorTestSupport.writePng(new File(storage, "Pictures/" + name), bitmap);
    }
}
