package com.prisario.gallery;

import static com.prisario.gallery.GalleryTestSupport.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PointF;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.MoreActivity;
import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.manager.EditorLauncher;
import com.prisario.photoeditor.manager.params.EditorParams;
import com.prisario.photoeditor.model.download.ButtonProgressView;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.SettingsManager;
import com.prisario.photoeditor.utils.StoragePaths;
import com.prisario.photoeditor.utils.color.ColorPair;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import com.sun.net.httpserver.HttpServer;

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
 * The photo editor's sticker layer over a picture the gallery hands to the editor: text from the
 * text tool is styled, drawn into the saved picture, edited again, and undo and redo walk the
 * edits in order; stickers move, scale, rotate and are deleted by touch; a bundled sticker is
 * drawn into the saved picture; a picked picture becomes a custom sticker; the material store
 * downloads a sticker group.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class StickerTest {

    private static final int RED = 0xFFF44336;

    private File storage;
    private File savedFolder;
    /** The material server (local): the sticker panel asks it for the catalogue when it opens. */
    private File served;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // the image loader of the previous test has shut its threads down; pages of its screens
        // are still on the event bus
        Glide.tearDown();
        java.lang.reflect.Field bus = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        served = java.nio.file.Files.createTempDirectory("material-server").toFile();
        server = GalleryTestSupport.serveMaterials(served, null);
        storage = GalleryTestSupport.useEmptyStorage();
        savedFolder = new File(storage, "Pictures/Edited");
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .putString("storage_path", savedFolder.getPath()).commit();
    }

    @After
    public void tearDown() {
        server.stop(0);
        PreferenceManager.getDefaultSharedPreferences(ApplicationProvider.getApplicationContext()).edit()
                .remove("storage_path").commit();
    }

    @Test
    public void styledTextIsSavedEditedAgainAndUndoneInOrder() throws Exception {
        PhotoEditorActivity editor = openEditor(blackPicture());
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        editor.findViewById(R.id.editor_tool_text).performClick();
        idle();
        StickerItem text = stickerView.getCurrentSticker();
        assertNotNull(text);
        assertEquals(1, stickerView.getStickerCount());
        String firstText = text.getText();

        // the text panel shows under the picture; its font tab: a preset (white on a dark box),
        // then a font of its own
        ViewGroup panel = editor.findViewById(R.id.panelContainer);
        assertEquals(1, panel.getChildCount());
        panel.findViewById(R.id.fontTab).performClick();
        idle();
        tapItem(panel.findViewById(R.id.configList), 2);
        assertNotNull(text.getTextConfig());
        assertEquals(Color.BLACK, text.getBackgroundColor().getStartColor());
        assertEquals(60, text.getBackgroundAlpha());
        tapItem(panel.findViewById(R.id.fontList), 1);
        assertEquals(1, text.getTypefaceIndex());
        assertNull(text.getTextConfig());
        // its style tab: red text, then a yellow outline
        panel.findViewById(R.id.borderTab).performClick();
        idle();
        tapColor(panel, 4);
        assertEquals(new ColorPair(RED, RED), text.getTextColor());
        panel.findViewById(R.id.tab_stroke).performClick();
        idle();
        tapColor(panel, 3);
        assertEquals(0xFFFFEB3B, text.getStrokeColor().getStartColor());
        assertEquals(100, text.getStrokeAlpha());

        // edited again: new text through the panel's action button
        panel.findViewById(R.id.actionButton).performClick();
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        findEditText(dialog.getWindow().getDecorView()).setText("Hi");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Hi", text.getText());

        // undo walks back: text, outline, colour, font, preset, the sticker itself; redo walks
        // forward again
        tap(editor, R.id.editor_undo);
        assertEquals(firstText, text.getText());
        assertEquals(0xFFFFEB3B, text.getStrokeColor().getStartColor());
        tap(editor, R.id.editor_undo);
        assertEquals(0, text.getStrokeAlpha());
        assertEquals(new ColorPair(RED, RED), text.getTextColor());
        tap(editor, R.id.editor_undo);
        assertEquals(new ColorPair(Color.WHITE, Color.WHITE), text.getTextColor());
        assertEquals(1, text.getTypefaceIndex());
        tap(editor, R.id.editor_undo);
        assertNotNull(text.getTextConfig());
        tap(editor, R.id.editor_undo);
        assertNull(text.getTextConfig());
        assertEquals(0, text.getBackgroundAlpha());
        tap(editor, R.id.editor_undo);
        assertEquals(0, stickerView.getStickerCount());
        assertFalse(editor.findViewById(R.id.editor_undo).isEnabled());
        for (int i = 0; i < 6; i++) {
            tap(editor, R.id.editor_redo);
        }
        assertEquals(1, stickerView.getStickerCount());
        assertEquals("Hi", text.getText());
        assertEquals(1, text.getTypefaceIndex());
        assertEquals(new ColorPair(RED, RED), text.getTextColor());

        // saved: the picture keeps its size and shows the red text (and nothing else changed)
        tap(editor, R.id.editor_save);
        File[] saved = savedFolder.listFiles();
        assertNotNull(saved);
        assertEquals(1, saved.length);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(200, written.getWidth());
        assertTrue("no red text in the saved picture", countNear(written, RED) > 0);
        assertEquals(Color.BLACK, written.getPixel(1, 1) | 0xFF000000);
    }

    @Test
    public void stickerMovesScalesRotatesAndIsDeletedByTouch() throws Exception {
        PhotoEditorActivity editor = openEditor(blackPicture());
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        editor.findViewById(R.id.editor_tool_text).performClick();
        idle();
        StickerItem text = stickerView.getCurrentSticker();
        PointF center = text.getMappedCenter();

        // one finger on the sticker moves it by exactly the finger's way
        drag(stickerView, center.x, center.y, center.x + 30, center.y + 20);
        PointF moved = text.getMappedCenter();
        assertEquals(center.x + 30, moved.x, 0.5f);
        assertEquals(center.y + 20, moved.y, 0.5f);
        float[] corners = text.getMappedCorners();
        float width = distance(corners[0], corners[1], corners[2], corners[3]);

        // the handle at the bottom-right corner: twice as far from the centre, a quarter turn on
        float dx = corners[6] - moved.x;
        float dy = corners[7] - moved.y;
        drag(stickerView, corners[6], corners[7], moved.x - 2 * dy, moved.y + 2 * dx);
        float[] turned = text.getMappedCorners();
        assertEquals(2 * width, distance(turned[0], turned[1], turned[2], turned[3]), 1f);
        // the top edge now points down the screen
        assertEquals(0, turned[2] - turned[0], 1f);
        assertTrue(turned[3] > turned[1]);
        assertEquals(moved.x, text.getMappedCenter().x, 0.5f);

        // the delete button at the top-left corner takes it off; undo puts it back where it was
        drag(stickerView, turned[0], turned[1], turned[0], turned[1]);
        assertEquals(0, stickerView.getStickerCount());
        assertNull(stickerView.getCurrentSticker());
        tap(editor, R.id.editor_undo);
        assertEquals(1, stickerView.getStickerCount());
        assertEquals(turned[0], text.getMappedCorners()[0], 0.5f);
        tap(editor, R.id.editor_undo);
        assertEquals(moved.x + dx, text.getMappedCorners()[6], 0.5f);
        tap(editor, R.id.editor_undo);
        assertEquals(center.x, text.getMappedCenter().x, 0.5f);

        // one finger drags it and a second joins to pinch before the first lets go: one undo
        // takes the whole gesture back
        long time = SystemClock.uptimeMillis();
        stickerView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, center.x, center.y, 0));
        stickerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_MOVE, center.x + 40, center.y, 0));
        fingers(stickerView, time + 20, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center.x + 40, center.x + 80, center.y);
        fingers(stickerView, time + 30, MotionEvent.ACTION_MOVE, center.x + 40, center.x + 100, center.y);
        fingers(stickerView, time + 40, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), center.x + 40, center.x + 100, center.y);
        stickerView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, center.x + 40, center.y, 0));
        idle();
        assertTrue(text.getMappedCenter().x > center.x + 30);
        tap(editor, R.id.editor_undo);
        assertEquals(center.x, text.getMappedCenter().x, 0.5f);
    }

    /** Two fingers at the height y, at x0 and x1. */
    private static void fingers(View view, long time, int action, float x0, float x1, float y) {
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        float[] xs = {x0, x1};
        for (int i = 0; i < 2; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = y;
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, action, 2, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void noneClearsAColourAndTheSameColourTwiceIsOneEdit() throws Exception {
        PhotoEditorActivity editor = openEditor(blackPicture());
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        editor.findViewById(R.id.editor_tool_text).performClick();
        idle();
        StickerItem text = stickerView.getCurrentSticker();
        ViewGroup panel = editor.findViewById(R.id.panelContainer);
        panel.findViewById(R.id.borderTab).performClick();
        idle();

        tapColor(panel, 4);
        tapColor(panel, 4);
        // "none": no text colour, alpha 0 and the alpha bar off
        tapColor(panel, 0);
        assertEquals(new ColorPair(0, 0), text.getTextColor());
        assertEquals(0, text.getTextAlpha());
        assertFalse(panel.findViewById(R.id.seek_bar).isEnabled());
        // one undo for "none", one for the red (tapped twice), one for the sticker
        tap(editor, R.id.editor_undo);
        assertEquals(new ColorPair(RED, RED), text.getTextColor());
        tap(editor, R.id.editor_undo);
        assertEquals(new ColorPair(Color.WHITE, Color.WHITE), text.getTextColor());
        tap(editor, R.id.editor_undo);
        assertEquals(0, stickerView.getStickerCount());

        // back deselects the text sticker: the panel gives way to the tool menu again
        editor.findViewById(R.id.editor_tool_text).performClick();
        idle();
        assertEquals(View.INVISIBLE, ((View) editor.findViewById(R.id.editor_tool_menu).getParent()).getVisibility());
        editor.onBackPressed();
        idle();
        assertNull(stickerView.getCurrentSticker());
        assertTrue(((ViewGroup.MarginLayoutParams) panel.getLayoutParams()).bottomMargin < 0);
        assertEquals(View.VISIBLE, ((View) editor.findViewById(R.id.editor_tool_menu).getParent()).getVisibility());
        assertFalse(editor.isFinishing());
    }

    @Test
    public void bundledStickerFromThePanelIsSavedAndKeptAsRecent() throws Exception {
        PhotoEditorActivity editor = openEditor(blackPicture());
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        tap(editor, R.id.editor_tool_sticker);
        // the bundled page shows first: its groups' titles and stickers, no recent ones yet
        RecyclerView list = editor.findViewById(R.id.defaultStickerList);
        assertEquals(7, list.getAdapter().getItemCount());
        tapItem(list, 1);
        assertEquals(1, stickerView.getStickerCount());
        // kept as recent: the list now starts with a "Recent" row holding it
        assertTrue(SettingsManager.getInstance().getRecentlyStickerJson().contains("sticker/emoji/emoji_1.png"));
        assertEquals(9, list.getAdapter().getItemCount());
        tapItem(list, 1);
        assertEquals(2, stickerView.getStickerCount());
        assertEquals(9, list.getAdapter().getItemCount());

        // the top sticker moved a quarter of the layer to the left; both are drawn into the picture
        float quarter = stickerView.getWidth() / 4f;
        float middle = stickerView.getWidth() / 2f;
        drag(stickerView, middle, middle, middle - quarter, middle);
        tap(editor, R.id.editor_save);
        File[] saved = savedFolder.listFiles();
        assertNotNull(saved);
        Bitmap written = BitmapFactory.decodeFile(saved[0].getPath());
        assertEquals(Color.RED, written.getPixel(50, 100));
        assertEquals(Color.RED, written.getPixel(100, 100));
        assertEquals(Color.BLACK, written.getPixel(150, 100));
    }

    @Test
    public void pickedPictureBecomesACustomSticker() throws Exception {
        PhotoEditorActivity editor = openEditor(blackPicture());
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        tap(editor, R.id.editor_tool_sticker);
        tapItem(editor.findViewById(R.id.groupRecycler), 0);
        // no custom sticker yet: the page offers its add button, which asks the system picker
        View add = editor.findViewById(R.id.customStickerAdd);
        assertEquals(View.VISIBLE, add.getVisibility());
        Bitmap picked = Bitmap.createBitmap(1024, 512, Bitmap.Config.ARGB_8888);
        picked.eraseColor(Color.MAGENTA);
        File pickedFile = write("picked.png", picked);
        add.performClick();
        Intent pick = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(pickedFile)));
        GalleryTestSupport.settle();

        File[] stickers = new File(StoragePaths.resolvePath("CustomSticker")).listFiles();
        assertNotNull(stickers);
        assertEquals(1, stickers.length);
        // named by the time, as the page sorts them; at most 512 pixels a side
        assertTrue(stickers[0].getName().matches("\\d+"));
        Bitmap kept = BitmapFactory.decodeFile(stickers[0].getPath());
        assertEquals(512, kept.getWidth());
        assertEquals(256, kept.getHeight());
        assertEquals(Color.MAGENTA, kept.getPixel(10, 10));
        // the page reloaded: the add tile, then the sticker, which a tap puts on the picture
        RecyclerView list = editor.findViewById(R.id.customStickerList);
        assertEquals(2, list.getAdapter().getItemCount());
        tapItem(list, 1);
        assertEquals(1, stickerView.getStickerCount());

        // a long press shows the delete buttons; delete takes the file away
        list.findViewHolderForAdapterPosition(1).itemView.performLongClick();
        idle();
        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.stickerDelete).performClick();
        idle();
        assertEquals(0, new File(StoragePaths.resolvePath("CustomSticker")).listFiles().length);
        assertEquals(1, list.getAdapter().getItemCount());

        // a file that is no picture is refused
        File broken = new File(storage, "DCIM/Camera/broken.png");
        java.nio.file.Files.write(broken.toPath(), "no picture".getBytes());
        editor.findViewById(R.id.customStickerAdd).performClick();
        pick = shadowOf(editor).getNextStartedActivity();
        shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(broken)));
        idle();
        assertEquals(editor.getString(R.string.editor_decode_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(0, new File(StoragePaths.resolvePath("CustomSticker")).listFiles().length);
    }

    @Test
    public void downloadableGroupShowsInThePanelAndDownloads() throws Exception {
        serveCatalogue();
        writeServed("sticker/cute/1.png", Color.GREEN);
        PhotoEditorActivity editor = openEditor(blackPicture());
        StickerView stickerView = editor.findViewById(R.id.editor_sticker_view);
        tap(editor, R.id.editor_tool_sticker);
        // custom, bundled, and the catalogue's group
        assertEquals(3, ((RecyclerView) editor.findViewById(R.id.groupRecycler)).getAdapter().getItemCount());
        tapItem(editor.findViewById(R.id.groupRecycler), 2);
        ButtonProgressView button = editor.findViewById(R.id.downloadButton);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(0, button.getState());

        // one of its files is missing on the server: the download fails and can be tried again
        button.performClick();
        GalleryTestSupport.settle();
        assertEquals(editor.getString(R.string.download_failed), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(0, button.getState());

        writeServed("sticker/cute/2.png", Color.BLUE);
        button.performClick();
        GalleryTestSupport.settle();
        assertEquals(View.GONE, button.getVisibility());
        File dir = new File(DownloadTask.downloadRoot + "/Sticker/Cute");
        assertTrue(new File(dir, "1.png").isFile());
        assertTrue(new File(dir, "2.png").isFile());
        RecyclerView list = editor.findViewById(R.id.groupStickerList);
        tapItem(list, 1);
        assertEquals(1, stickerView.getStickerCount());
        tap(editor, R.id.editor_save);
        Bitmap written = BitmapFactory.decodeFile(savedFolder.listFiles()[0].getPath());
        assertEquals(Color.BLUE, written.getPixel(100, 100));
    }

    @Test
    public void noNetworkStopsAGroupDownload() throws Exception {
        serveCatalogue();
        PhotoEditorActivity editor = openEditor(blackPicture());
        tap(editor, R.id.editor_tool_sticker);
        tapItem(editor.findViewById(R.id.groupRecycler), 2);
        ConnectivityManager connectivity = (ConnectivityManager) editor.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        editor.findViewById(R.id.downloadButton).performClick();
        GalleryTestSupport.settle();
        assertEquals(editor.getString(R.string.fit_no_network), ShadowToast.getTextOfLatestToast());
        assertFalse(new File(DownloadTask.downloadRoot + "/Sticker/Cute/1.png").exists());
    }

    @Test
    public void stickerStoreDownloadsAGroupAndThePanelShowsIt() throws Exception {
        serveCatalogue();
        writeServed("sticker/cute/1.png", Color.GREEN);
        writeServed("sticker/cute/2.png", Color.BLUE);
        PhotoEditorActivity editor = openEditor(blackPicture());
        tap(editor, R.id.editor_tool_sticker);
        // the panel's "more" button opens the store for stickers
        editor.findViewById(R.id.moreButton).performClick();
        Intent intent = shadowOf(editor).getNextStartedActivity();
        assertEquals(MoreActivity.class.getName(), intent.getComponent().getClassName());
        MoreActivity store = Robolectric.buildActivity(MoreActivity.class, intent).setup().get();
        idle();
        ListView list = findList(store.getWindow().getDecorView());
        list.performItemClick(list.getChildAt(0), 0, 0);
        idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 10 && !store.isFinishing(); i++) {
            GalleryTestSupport.settle();
        }
        assertTrue(new File(DownloadTask.downloadRoot + "/Sticker/Cute/2.png").isFile());
        assertTrue(store.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(store).getResultCode());
        Intent result = shadowOf(store).getResultIntent();
        assertEquals("Cute", result.getStringExtra(MoreActivity.KEY_USE_GROUP));

        // back in the editor the panel turns to that group, already downloaded
        shadowOf(editor).receiveResult(intent, Activity.RESULT_OK, result);
        GalleryTestSupport.settle();
        assertEquals(2, ((ViewPager) editor.findViewById(R.id.stickerPager)).getCurrentItem());
        assertEquals(View.GONE, editor.findViewById(R.id.downloadButton).getVisibility());
    }

    /** Opens the picture in the editor with the intent the gallery's edit action builds. */
    private static PhotoEditorActivity openEditor(String path) {
        Activity gallery = Robolectric.buildActivity(Activity.class).setup().get();
        EditorParams params = new EditorParams();
        params.setImagePath(path);
        EditorLauncher.openEditor(gallery, 3, params);
        Intent intent = shadowOf(gallery).getNextStartedActivity();
        PhotoEditorActivity editor = Robolectric.buildActivity(PhotoEditorActivity.class, intent).setup().get();
        idle();
        return editor;
    }

    private String blackPicture() throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLACK);
        return write("black.png", bitmap).getPath();
    }

    /** Taps an entry of the style panel's solid colour list (0 is "none"). */
    private static void tapColor(ViewGroup panel, int position) {
        RecyclerView list = panel.findViewById(R.id.color_recycler);
        list.scrollToPosition(position);
        idle();
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 40);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        idle();
    }

    private static void tap(Activity activity, int id) throws InterruptedException {
        activity.findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    private static EditText findEditText(View view) {
        if (view instanceof EditText) {
            return (EditText) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = findEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** A finger put down at one point and moved in steps to another. */
    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, toY, 0));
        idle();
    }

    private static float distance(float x0, float y0, float x1, float y1) {
        return (float) Math.hypot(x1 - x0, y1 - y0);
    }

    private static int countNear(Bitmap bitmap, int color) {
        int count = 0;
        for (int x = 0; x < bitmap.getWidth(); x++) {
            for (int y = 0; y < bitmap.getHeight(); y++) {
                int p = bitmap.getPixel(x, y);
                if (Math.abs(Color.red(p) - Color.red(color)) < 24 && Math.abs(Color.green(p) - Color.green(color)) < 24
                        && Math.abs(Color.blue(p) - Color.blue(color)) < 24) {
                    count++;
                }
            }
        }
        return count;
    }

    private File write(String name, Bitmap bitmap) throws IOException {
        File file = new File(storage, "DCIM/Camera/" + name);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static void serve(File served, String path, String content) throws IOException {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        java.nio.file.Files.write(file.toPath(), content.getBytes());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The configuration and the catalogue the sticker panel fetches: one sticker group of two files. */
    private void serveCatalogue() throws IOException {
        serve(served, "app_update.xml", "<update><material><versionCode>3</versionCode><path>material/data.json</path></material></update>");
        serve(served, "material/data.json", "{\"backgrounds\":[],\"stickers\":[{\"group_name\":\"Cute\","
                + "\"group_bg_url\":\"sticker/cute/cover.png\",\"totalSize\":\"400\","
                + "\"dataList\":[{\"url\":\"sticker/cute/1.png\"},{\"url\":\"sticker/cute/2.png\"}]}]}");
    }

    /** A square picture of one colour on the material server. */
    private void writeServed(String path, int color) throws IOException {
        Bitmap bitmap = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Taps an item of a list, as a finger would, and lets the work it starts finish. */
    private static void tapItem(RecyclerView list, int position) throws InterruptedException {
        list.scrollToPosition(position);
        idle();
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
        GalleryTestSupport.settle();
    }
}
