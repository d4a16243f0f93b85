/*
 * Drives the editor's blur, curves and frame tools under Robolectric with native graphics. Each
 * test writes a small synthetic PNG into the storage set up in setUp, opens it in the editor, taps
 * the tool, drags or picks, and saves or confirms. It then reads pixels of
 * editor.getCurrentBitmap() to check the effect. Every click is followed by idle() or settle(), so
 * queued work runs before the next lookup. touch() turns one drag into a down, five evenly spaced
 * moves and an up, so views that follow movement also see the points in between.
 */
package com.prisario.gallery;

import static com.prisario.gallery.EditorTestSupport.openEditor;
import static com.prisario.gallery.EditorTestSupport.writePng;
import static com.prisario.gallery.GalleryTestSupport.idle;
import static com.prisario.gallery.GalleryTestSupport.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;

import app.photo.editor.R;

/**
 * The editor's effect tools, each opened from the editor's tool menu over a picture the gallery
 * hands to the editor: blur (the region outside the spared circle blurs, the circle stays) and
 * curves (a point moved on the curve maps the picture's tones through it) and frame (a bundled
 * frame borders the picture).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-mdpi")
public class EditorEffectsTest {

    /**
     * Storage root replaced before each test; write() puts every input picture under its
     * DCIM/Camera folder.
     */
    private File storage;

    @Before
    public void setUp() throws Exception {
        storage = GalleryTestSupport.useEmptyStorage();
    }

    @Test
    public void blurBlursAroundTheCircleAndKeepsItsInside() throws Exception {
        // one-pixel black and white stripes, which any blur turns grey
        Bitmap stripes = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // Colour depends only on x parity: even columns black, odd columns white, so any
        // horizontal averaging lands between the two.
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                stripes.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        PhotoEditorActivity editor = openEditor(write("stripes.png", stripes));
        editor.findViewById(R.id.editor_tool_blur).performClick();
        // Runs queued work so the tool's views are in place before they are looked up.
        idle();
        // the spared circle is dragged from the middle a quarter of the picture to the left
        View picture = editor.findViewById(R.id.gpuImageView);
        // The later checks expect the circle's centre to land at (50, 100) of the 200-pixel
        // picture, since the drag runs from half to a quarter of the view's width at mid height.
        float y = picture.getHeight() / 2f;
        touch(picture, picture.getWidth() / 2f, y, picture.getWidth() / 4f, y);
        editor.findViewById(R.id.btnSave).performClick();
        settle();

        Bitmap result = editor.getCurrentBitmap();
        assertEquals(200, result.getWidth());
        // the circle (radius a quarter of the width) now round (50, 100) keeps the stripes
        assertEquals(Color.BLACK, result.getPixel(50, 100));
        assertEquals(Color.WHITE, result.getPixel(51, 100));
        assertEquals(Color.BLACK, result.getPixel(70, 90));
        // outside it, the middle and the far side are blurred to grey
        for (int[] p : new int[][]{{150, 100}, {190, 10}, {100, 170}}) {
            int c = result.getPixel(p[0], p[1]);
            // A blurred black-white pair averages toward mid grey, so red must fall strictly
            // between 60 and 200 rather than at 0 or 255; red equal to blue shows the grey stays
            // neutral.
            assertTrue(Color.red(c) > 60 && Color.red(c) < 200);
            assertEquals(Color.red(c), Color.blue(c));
        }
        // the tool has closed and its result is the editor's picture
        assertNull(editor.findViewById(R.id.blurSeekBar));
    }

    @Test
    public void curvePointMovedMapsTheTonesThroughTheCurve() throws Exception {
        // three bands: black, mid grey, white
        Bitmap bands = Bitmap.createBitmap(90, 30, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 90; x++) {
            for (int y = 0; y < 30; y++) {
                // x 0..29 black, 30..59 grey 128, 60..89 white; the checks sample x = 10, 45 and
                // 80, one column in each band.
                bands.setPixel(x, y, x < 30 ? Color.BLACK : (x < 60 ? Color.rgb(128, 128, 128) : Color.WHITE));
            }
        }
        PhotoEditorActivity editor = openEditor(write("bands.png", bands));
        editor.findViewById(R.id.editor_tool_adjust).performClick();
        idle();
        RecyclerView rows = editor.findViewById(R.id.adjustRecyclerView);
        // Row 0 of the adjust list is tapped to bring up the curve view checked next.
        rows.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();

        // the middle of the straight curve is dragged up to three quarters
        View curve = editor.findViewById(R.id.curveView);
        assertNotNull(curve);
        // Curve coordinates map to view pixels with a 12 dp inset on every side; at mdpi the
        // density is 1, so pad is 12 px.
        float pad = 12 * curve.getResources().getDisplayMetrics().density;
        // Input 0.5 sits at pad plus half the inner width; y below is measured up from the bottom
        // inset, so the finger moves from output 0.5 to output 0.75.
        float x = pad + 0.5f * (curve.getWidth() - 2 * pad);
        float inner = curve.getHeight() - 2 * pad;
        touch(curve, x, curve.getHeight() - pad - 0.5f * inner, x, curve.getHeight() - pad - 0.75f * inner);

        // back closes the curve editor first, and leaves the tool open
        View curvePanel = (View) editor.findViewById(R.id.curveContent).getParent();
        editor.onBackPressed();
        idle();
        assertEquals(View.GONE, curvePanel.getVisibility());
        assertNotNull(editor.findViewById(R.id.adjustRecyclerView));
        editor.findViewById(R.id.btnSave).performClick();
        settle();

        Bitmap result = editor.getCurrentBitmap();
        // the ends of the curve stay put, the middle tone goes up to three quarters
        assertEquals(Color.BLACK, result.getPixel(10, 10));
        assertEquals(Color.WHITE, result.getPixel(80, 10));
        int grey = result.getPixel(45, 10);
        // Grey 128 is input of about 0.5, which the bent curve sends to 0.75, that is 0.75 × 255 ≈
        // 191; two levels of slack allow for rounding along the curve.
        assertTrue("grey became " + Color.red(grey), Math.abs(Color.red(grey) - 191) <= 2);
        assertEquals(Color.red(grey), Color.green(grey));
        assertEquals(Color.red(grey), Color.blue(grey));
        // Fails if the curve had no effect, where grey would stay 128.
        assertNotEquals(128, Color.red(grey));
    }

    @Test
    public void frameChosenFromTheSimpleFramesBordersThePicture() throws Exception {
        PhotoEditorActivity editor = openEditor(write("blue.png", EditorTestSupport.solid(200, 200, Color.BLUE)));
        editor.findViewById(R.id.editor_tool_frame).performClick();
        idle();
        // the simple frames open first; the second one is a black border
        ViewPager pages = editor.findViewById(R.id.viewPager);
        // The tool opens on page index 1.
        assertEquals(1, pages.getCurrentItem());
        RecyclerView simple = null;
        // The shown page is found as the child whose left edge equals the pager's scroll offset,
        // not by child index.
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                simple = (RecyclerView) pages.getChildAt(i);
            }
        }
        simple.findViewHolderForAdapterPosition(1).itemView.performClick();
        idle();
        editor.findViewById(R.id.btnConfirm).performClick();
        settle();

        Bitmap result = editor.getCurrentBitmap();
        // The frame keeps the picture's 200 × 200 size instead of adding a border outside it.
        assertEquals(200, result.getWidth());
        assertEquals(200, result.getHeight());
        // the frame's border round the edges, the picture in the middle
        for (int[] p : new int[][]{{1, 1}, {100, 2}, {198, 100}, {100, 197}}) {
            assertEquals(Color.BLACK, result.getPixel(p[0], p[1]));
        }
        assertEquals(Color.BLUE, result.getPixel(100, 100));
        assertEquals(Color.BLUE, result.getPixel(20, 20));
        assertNull(editor.findViewById(R.id.frameContainer));
    }

    /**
     * writePng's answer is the file path that openEditor is then given.
     */
    private String write(String name, Bitmap bitmap) throws IOException {
        return writePng(new File(storage, "DCIM/Camera/" + name), bitmap);
    }

    /** A finger put down at one point and moved in steps to another. */
    private static void touch(View view, float fromX, float fromY, float toX, float toY) {
        // All events share one down time; moves come 10 ms apart and the up at 60 ms.
        long time = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        // Step i is at fraction i/5 of the way: from x = 180 to 90 the moves hit 162, 144, 126,
        // 108, 90, so the last move already reaches the end and the up repeats it.
        for (int i = 1; i <= 5; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(time, time + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 5, fromY + (toY - fromY) * i / 5, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 60, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
