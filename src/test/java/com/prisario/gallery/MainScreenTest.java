package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The main screen over the media-store stand-in's pictures. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Test
    public void albumsTabShowsEachFolderWithItsCount() throws Exception {
        GalleryTestSupport.registerMediaStore(GalleryTestSupport.writeSamplePictures());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GalleryTestSupport.settle();

        List<String> texts = new ArrayList<>();
        collectTexts(main.getWindow().getDecorView(), texts);
        int camera = texts.indexOf("Camera");
        int holiday = texts.indexOf("Holiday");
        assertTrue(texts.toString(), camera >= 0 && holiday >= 0);
        assertEquals("3", texts.get(camera + 1));
        assertEquals("2", texts.get(holiday + 1));
        assertEquals(5, main.getImageCount());
    }

    private static void collectTexts(View view, List<String> out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), out);
            }
        }
    }
}
