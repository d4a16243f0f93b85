/*
 * Checks that another app's request for an image resolves to PickPhotoActivity, and that the file
 * URI of the chosen picture comes back as its result. The picture may be picked straight from the
 * timeline or from an album screen. resolve plays the system's part by querying the package
 * manager and aiming the request at the one match. list then finds the page to tap by its adapter
 * class rather than by id. On the album path PickPhotoActivity starts PickImageActivity for
 * result, and the test feeds that screen's result back by hand with receiveResult.
 */
package com.prisario.gallery;

import static com.prisario.gallery.ManageSupport.app;
import static com.prisario.gallery.ManageSupport.open;
import static com.prisario.gallery.ManageSupport.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.gallery.activity.PickImageActivity;
import com.prisario.gallery.activity.PickPhotoActivity;
import com.prisario.gallery.entity.GroupEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.util.List;

import app.gallery.main.adapter.GroupAdapter;
import lib.app.gallery.adapter.GroupAdapter2;
import photo.view.hd.gallery.R;

/**
 * Another app asks for a picture (ACTION_GET_CONTENT / ACTION_PICK of image/*): the picker's
 * timeline and albums pages, and the chosen picture's URI handed back.
 */
@RunWith(RobolectricTestRunner.class)
public class PickerTest {

    /**
     * Root of the sample gallery. Returned picture paths must lie under it.
     */
    private File root;

    @Before
    public void setUp() throws Exception {
        root = ManageSupport.setUpGallery();
    }

    @After
    public void tearDown() {
        ManageSupport.closeScreens();
    }

    /** The system's chooser: the app's activity that answers the intent. */
    private Intent resolve(Intent request) {
        // Flags 0 ask for every activity whose intent filter matches the request's action,
        // category and data type.
        List<ResolveInfo> answers = app().getPackageManager().queryIntentActivities(request, 0);
        // Exactly one match is required, so the component chosen below is never ambiguous.
        assertEquals(1, answers.size());
        assertEquals(PickPhotoActivity.class.getName(), answers.get(0).activityInfo.name);
        // The copy keeps the request's action, type and categories and only gains the resolved
        // component.
        return new Intent(request).setComponent(new ComponentName(app(), answers.get(0).activityInfo.name));
    }

    /** The picker's list whose adapter is of the class. */
    private static RecyclerView list(View view, Class<?> adapter) {
        // isInstance also accepts subclasses of the adapter class, and is false when the list has
        // no adapter yet.
        if (view instanceof RecyclerView && adapter.isInstance(((RecyclerView) view).getAdapter())) {
            return (RecyclerView) view;
        }
        if (view instanceof ViewGroup) {
            // Children are searched depth first in index order. The first match wins, and null
            // comes back when no list in the tree has such an adapter.
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                RecyclerView found = list(((ViewGroup) view).getChildAt(i), adapter);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void pictureFromTimelineIsHandedBack() throws Exception {
        Intent request = resolve(new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE).setType("image/*"));
        PickPhotoActivity picker = open(PickPhotoActivity.class, request);
        // The timeline is found by its GroupAdapter2 adapter, while the albums page below is found
        // by GroupAdapter.
        RecyclerView timeline = list(picker.getWindow().getDecorView(), GroupAdapter2.class);
        // one day, newest first: row 0 is its header, row 1 the newest picture
        assertEquals(6, timeline.getAdapter().getItemCount());
        // 6 rows are the day's header plus all 5 sample pictures. A tap on a picture row answers
        // at once, with no further screen.
        tapRow(timeline, 1);

        ShadowActivity shadow = shadowOf(picker);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        Uri uri = shadow.getResultIntent().getData();
        // The answer is a file URI. Its path must name a real file inside the gallery root.
        assertEquals("file", uri.getScheme());
        assertTrue(new File(uri.getPath()).isFile());
        assertTrue(uri.getPath().startsWith(root.getPath()));
        assertTrue(picker.isFinishing());
    }

    @Test
    public void pictureFromAlbumIsHandedBackThroughThePicker() throws Exception {
        Intent request = resolve(new Intent(Intent.ACTION_PICK).setType("image/*"));
        PickPhotoActivity picker = open(PickPhotoActivity.class, request);
        RecyclerView albums = list(picker.getWindow().getDecorView(), GroupAdapter.class);
        int holiday = ManageSupport.rowWithText(albums, "Holiday");
        tapRow(albums, holiday);

        // Tapping an album doesn't answer yet: it starts PickImageActivity for result with request
        // code 5.
        ShadowActivity.IntentForResult album = shadowOf(picker).getNextStartedActivityForResult();
        assertEquals(PickImageActivity.class.getName(), album.intent.getComponent().getClassName());
        assertEquals(5, album.requestCode);
        PickImageActivity images = open(PickImageActivity.class, album.intent);
        RecyclerView grid = images.findViewById(R.id.recyclerview);
        // one day header and the album's two pictures
        assertEquals(3, grid.getAdapter().getItemCount());
        // Row 1 is the album's first picture, below the day header at row 0.
        tapRow(grid, 1);
        Intent chosen = shadowOf(images).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(images).getResultCode());
        assertTrue(chosen.getData().getPath().startsWith(new File(root, "Pictures/Holiday").getPath()));

        // Replaying the album screen's answer makes the picker pass the same URI on unchanged and
        // finish.
        shadowOf(picker).receiveResult(album.intent, Activity.RESULT_OK, chosen);
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(chosen.getData(), shadowOf(picker).getResultIntent().getData());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void nothingChosenReturnsNothing() throws Exception {
        PickPhotoActivity picker = open(PickPhotoActivity.class, resolve(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")));
        RecyclerView albums = list(picker.getWindow().getDecorView(), GroupAdapter.class);
        tapRow(albums, ManageSupport.rowWithText(albums, "Holiday"));
        // the album screen is left with back: the picker stays, with no answer yet
        Intent album = shadowOf(picker).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with no data leaves the picker open and sets no result on it.
        shadowOf(picker).receiveResult(album, Activity.RESULT_CANCELED, null);
        assertFalse(picker.isFinishing());
        assertNull(shadowOf(picker).getResultIntent());

        // an album of places with nothing in it closes at once
        PickImageActivity empty = open(PickImageActivity.class, new Intent(app(), PickImageActivity.class)
                .putExtra("group_entity", new GroupEntity(GroupEntity.LOCATION_ID, "Nowhere")));
        assertTrue(empty.isFinishing());
    }
}
