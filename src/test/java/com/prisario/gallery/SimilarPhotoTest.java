/*
 * Exercises the similar-photo flow reached from the settings screen. setUp adds three grey
 * gradient pictures beside the gallery's five plain-coloured samples and registers them with the
 * media store. scanFromSettings opens settings, clicks the similar-photos row, and follows the
 * scan screen, which has already finished, into the result screen. The tests read the result
 * grid's GalleryAdapter, where headers and pictures share one run of positions, and map a
 * picture's image index to its adapter position to select it. Deletion goes through the bottom
 * menu and its confirmation dialog, and the file, the media store and the refreshed grid are all
 * checked afterwards.
 */
package com.prisario.gallery;

import static com.prisario.gallery.GalleryTestSupport.settle;
import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.openNext;
import static com.prisario.gallery.ManageSupport.tapInDialog;
import static com.prisario.gallery.ManageSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.SettingActivity;
import com.prisario.gallery.activity.SimilarPhotoActivity;
import com.prisario.gallery.activity.SimilarPhotoScanActivity;
import com.prisario.gallery.entity.ImageEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.gallery.adapter.GalleryAdapter;
import photo.view.hd.gallery.R;

/**
 * Settings' "similar photos": the scan groups the library by the code's own rule, the result lists
 * the groups, and the chosen pictures are deleted.
 */
@RunWith(RobolectricTestRunner.class)
public class SimilarPhotoTest {

    /**
     * Root of the sample gallery. The deletion test checks the scene files under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = ManageSupport.setUpGallery();
        // two shots of one scene (light fading to dark, in two sizes) and a different scene (dark in
        // the middle)
        File folder = new File(root, "DCIM/Scenes");
        // ramp and ramp_small are the same gradient at 90 by 60 and 45 by 30, so a comparison that
        // ignores size should pair them. valley has ramp's size but a different shape.
        writeRamp(new File(folder, "ramp.png"), 90, 60, false);
        writeRamp(new File(folder, "ramp_small.png"), 45, 30, false);
        writeRamp(new File(folder, "valley.png"), 90, 60, true);
        GalleryTestSupport.registerMediaStore(root);
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
    }

    /**
     * Draws a grey gradient in vertical stripes: each column has one grey level and every row is
     * identical. The file is written as a PNG, which keeps the grey levels exact.
     */
    private static void writeRamp(File file, int width, int height, boolean valley) throws Exception {
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            // For a ramp, fromLeft falls from width - 1 at x = 0 to 0 at the right edge, so the
            // grey goes from 255 down to 0. For a valley it is twice the distance from the centre:
            // with width 90, x = 0 gives |0 - 89| = 89, x = 44 gives 1 and x = 89 gives 89. The
            // result is white at both edges and dark in the middle.
            int fromLeft = valley ? Math.abs(2 * x - (width - 1)) : width - 1 - x;
            // Integer arithmetic maps fromLeft from 0 to width - 1 onto 0 to 255. For example,
            // width 45 and fromLeft 22 give 255 * 22 / 44 = 127. A width of 1 would divide by
            // zero, so the callers pass wider pictures.
            int grey = 255 * fromLeft / (width - 1);
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, Color.rgb(grey, grey, grey));
            }
        }
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * File names only, so the assertions need not know the path of the gallery root.
     */
    private static List<String> names(List<ImageEntity> images) {
        List<String> names = new ArrayList<>();
        for (ImageEntity image : images) {
            names.add(new File(image.getPath()).getName());
        }
        return names;
    }

    private SimilarPhotoActivity scanFromSettings() throws Exception {
        SettingActivity setting = open(SettingActivity.class);
        setting.findViewById(R.id.similar_pic_view).performClick();
        SimilarPhotoScanActivity scan = openNext(setting, SimilarPhotoScanActivity.class);
        // The scan screen has already finished by the time it is taken up; openNext then follows
        // the result screen that it started.
        assertTrue(scan.isFinishing());
        return openNext(scan, SimilarPhotoActivity.class);
    }

    @Test
    public void similarPicturesAreGroupedAndTheChosenOnesDeleted() throws Exception {
        SimilarPhotoActivity similar = scanFromSettings();
        RecyclerView grid = similar.findViewById(R.id.recyclerview);
        GalleryAdapter adapter = (GalleryAdapter) grid.getAdapter();
        // the five plain-coloured samples look alike, so do the two ramps; the valley is like none
        // of them: 2 groups under their headers
        List<String> shown = names(adapter.getAllImages());
        assertEquals(7, shown.size());
        // Seven pictures in two groups, each group under a header row: 7 + 2 = 9 adapter items.
        assertEquals(9, adapter.getItemCount());
        assertTrue(shown.contains("ramp.png") && shown.contains("ramp_small.png"));
        assertFalse(shown.contains("valley.png"));

        // the screen is in select mode: pick the small ramp and delete it
        int row = adapter.getAllImages().indexOf(adapter.getAllImages().get(shown.indexOf("ramp_small.png")));
        int position = -1;
        // Walks the adapter positions counting only non-header ones. images starts at -1 so that
        // the first picture counts as 0, and the position whose count equals row is kept. For
        // instance, with headers at positions 0 and 6, image 6 sits at position 8.
        for (int i = 0, images = -1; i < adapter.getItemCount(); i++) {
            if (!adapter.isHeader(i) && ++images == row) {
                position = i;
            }
        }
        // The screen starts in select mode, so a single tap chooses the picture. Delete then asks
        // for confirmation, and OK removes it.
        tapRow(grid, position);
        similar.findViewById(R.id.bottom_menu_delete).performClick();
        tapInDialog(R.id.dialog_button_ok);

        assertFalse(new File(root, "DCIM/Scenes/ramp_small.png").exists());
        assertTrue(new File(root, "DCIM/Scenes/ramp.png").exists());
        // The deleted picture must also be gone from the media store's paths, not only from disk.
        assertFalse(ManageSupport.mediaPaths().contains(new File(root, "DCIM/Scenes/ramp_small.png").getPath()));
        // the media store's change reaches the screen, which prunes the deleted picture's group
        settle();
        assertFalse(names(((GalleryAdapter) grid.getAdapter()).getAllImages()).contains("ramp_small.png"));
    }

    @Test
    public void deleteWithNothingChosenIsRefused() throws Exception {
        SimilarPhotoActivity similar = scanFromSettings();
        similar.findViewById(R.id.bottom_menu_delete).performClick();
        // With nothing chosen, delete only shows the selected_picture toast and all seven pictures
        // stay in the adapter.
        assertEquals(app().getString(R.string.selected_picture), ShadowToast.getTextOfLatestToast());
        assertEquals(7, ((GalleryAdapter) ((RecyclerView) similar.findViewById(R.id.recyclerview)).getAdapter()).getImageCount());
    }
}
