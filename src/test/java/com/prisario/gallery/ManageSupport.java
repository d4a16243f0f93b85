/*
 * Static helpers that the screen tests call. setUpGallery prepares the files, the media store, the
 * permissions, the storage figures and several library singletons. open records each activity
 * controller in OPENED, so returnTo, leave and closeScreens can drive that screen's lifecycle
 * later. The row, menu and dialog helpers lay lists out at a fixed size, find views by their
 * visible text, click them and settle, so the work a tap starts has run. OPENED is static and
 * outlives a single test, so closeScreens has to run after each one.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.test.core.app.ApplicationProvider;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.utils.StoragePaths;

import app.gallery.imageops.ClickGuard;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * What the tests of the picture screens (preview, trash, albums) share: the gallery over the
 * sample pictures with the storage permission granted, screens opened with the intent their
 * caller built, taps on list rows, popup menus and dialogs, and the media store's rows.
 */
final class ManageSupport {

    /**
     * Controllers in the order their screens opened; removal walks from the end, so the newest
     * screen closes first and the indexes stay valid while removing.
     */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private ManageSupport() {
    }

    /**
     * The sample pictures (Camera: 3, Holiday: 2) in the host's media store, storage granted and
     * the storage showing 1 GB free (the trash needs room).
     */
    static File setUpGallery() throws Exception {
        // Order matters: the pictures must be on disk before registerMediaStore lists them, and
        // the singletons are reset before the test opens any screen.
        File root = GalleryTestSupport.writeSamplePictures();
        GalleryTestSupport.registerMediaStore(root);
        shadowOf(app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // all-files access follows its permission, as on a phone (Robolectric allows it outright)
        app().getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                Process.myUid(), app().getPackageName(), AppOpsManager.MODE_DEFAULT);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Registers block counts for the external storage directory, so StatFs queries on that
        // path return these figures.
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1 << 20, 1 << 19, 1 << 19);
        // the editor's copy of the storage path, taken when the first test's application started
        ShadowStatFs.registerStats(StoragePaths.externalRootPath, 1 << 20, 1 << 19, 1 << 19);
        // Both resets use reflection on private static state, so renaming a field in ClickGuard or
        // EventBus makes setUp throw.
        forgetLastClick();
        forgetSubscribers();
        // the image loader of the previous test has shut its threads down
        Glide.tearDown();
        return root;
    }

    /**
     * Screens of earlier tests that were never closed stay subscribed to the app's event bus: a
     * new bus leaves them behind.
     */
    private static void forgetSubscribers() throws Exception {
        // Nulling EventBus's static default instance makes the next getDefault call build a new
        // bus with no subscribers.
        Field instance = org.greenrobot.eventbus.EventBus.class.getDeclaredField("defaultInstance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * The double-tap guard remembers the last tap of the previous test, whose clock started at
     * the same time as this one's: it would take this test's first tap for a repeat.
     */
    private static void forgetLastClick() throws Exception {
        Field last = ClickGuard.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        Field instance = ClickGuard.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        // Zero puts the remembered tap as far back in time as possible, so it is far from this
        // test's first tap.
        last.setLong(instance.get(null), 0L);
    }

    /** The user grants all-files access in the system settings (a phone starts without it). */
    static void grantAllFilesAccess() {
        // Only the permission is granted here; setUpGallery left the app op at MODE_DEFAULT, so
        // access follows the permission.
        shadowOf(app()).grantPermissions(Manifest.permission.MANAGE_EXTERNAL_STORAGE);
    }

    static Application app() {
        return ApplicationProvider.getApplicationContext();
    }

    /** Opens the screen with the intent, and lets its loading finish. */
    static <T extends Activity> T open(Class<T> screen, Intent intent) throws InterruptedException {
        // The controller is kept so the screen can be paused, stopped or destroyed later; setup
        // takes the screen through create up to resume.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent);
        OPENED.add(controller);
        T activity = controller.setup().get();
        GalleryTestSupport.settle();
        return activity;
    }

    /** The user comes back to the screen from the one it opened. */
    static void returnTo(Activity activity) throws InterruptedException {
        for (ActivityController<?> controller : OPENED) {
            if (controller.get() == activity) {
                // Runs the full leave-and-return lifecycle, so code in onRestart and onResume runs
                // as it would when the user comes back.
                controller.pause().stop().restart().start().resume();
            }
        }
        GalleryTestSupport.settle();
    }

    /** The user leaves the screen for good (back): it is destroyed. */
    static void leave(Activity activity) throws InterruptedException {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            if (OPENED.get(i).get() == activity) {
                // Taken out of OPENED, so that closeScreens will not try to destroy the screen a
                // second time.
                OPENED.remove(i).pause().stop().destroy();
            }
        }
        GalleryTestSupport.settle();
    }

    /**
     * Closes the screens the test opened, last first, so that none of them stays registered for
     * the next test's events.
     */
    static void closeScreens() {
        for (int i = OPENED.size() - 1; i >= 0; i--) {
            try {
                // A screen the test already finished or destroyed may throw here; this is ignored
                // so the remaining screens still close.
                OPENED.get(i).pause().stop().destroy();
            } catch (RuntimeException alreadyClosed) {
                // finished by the test itself
            }
        }
        // Emptied so the next test starts with no controllers.
        OPENED.clear();
    }

    static <T extends Activity> T open(Class<T> screen) throws InterruptedException {
        return open(screen, new Intent(app(), screen));
    }

    /** The screen that from started last, checked to be the expected one. */
    static Intent next(Activity from, Class<? extends Activity> expected) {
        // getNextStartedActivity also removes the intent from the recorded queue, so repeated
        // calls walk through the started screens in order.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen that from started last. */
    static <T extends Activity> T openNext(Activity from, Class<T> expected) throws InterruptedException {
        return open(expected, next(from, expected));
    }

    /** Lays the list out at a phone's size and taps the row at position. */
    static void tapRow(RecyclerView list, int position) throws InterruptedException {
        row(list, position).performClick();
        GalleryTestSupport.settle();
    }

    /** The view of the list's row at position, scrolled into sight and laid out. */
    static View row(RecyclerView list, int position) {
        layOut(list);
        // Rows outside the laid-out area are not bound; scrolling to the position and laying out
        // again binds that row.
        if (rowShown(list, position) == null) {
            list.scrollToPosition(position);
            layOut(list);
        }
        View row = rowShown(list, position);
        assertNotNull("no row " + position, row);
        return row;
    }

    private static View rowShown(RecyclerView list, int position) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Matches by adapter position, because the child indexes of a scrolled RecyclerView
            // are not the positions.
            if (list.getChildAdapterPosition(list.getChildAt(i)) == position) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    static void longPressRow(RecyclerView list, int position) {
        row(list, position).performLongClick();
    }

    static void layOut(View view) {
        view.setVisibility(View.VISIBLE);
        // Measuring and laying out at a fixed 1080 by 1920 makes the list bind the rows that fit
        // that area, whatever size the test window has.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** Taps the row with the title in the popup menu showing (without letting time pass). */
    static void tapMenu(int titleRes) {
        PopupWindow popup = shadowOf(app()).getLatestPopupWindow();
        assertNotNull("no popup menu", popup);
        View row = find(popup.getContentView(), app().getString(titleRes));
        if (row == null) {
            fail("no menu entry " + app().getString(titleRes));
        }
        row.performClick();
        // Only the main looper is idled, so background work the entry starts is not waited for;
        // callers settle on their own when they need it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The dialog showing last. */
    static Dialog dialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull("no dialog", dialog);
        return dialog;
    }

    /** Taps the view with the id in the dialog showing, and lets the work it starts finish. */
    static void tapInDialog(int id) throws InterruptedException {
        dialog().findViewById(id).performClick();
        GalleryTestSupport.settle();
    }

    static View find(View view, String text) {
        // contentEquals compares the text as a CharSequence, so styled text matches too; the
        // search is depth-first and returns the first match.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The position of the list's row that shows the text. */
    static int rowWithText(RecyclerView list, String text) {
        layOut(list);
        // Only rows bound by the single layout pass are searched, so a row that does not fit
        // within 1920 pixels is not found and the call fails.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View row = rowShown(list, i);
            if (row != null && find(row, text) != null) {
                return i;
            }
        }
        fail("no row showing " + text);
        // fail always throws, but the method still needs a return statement.
        return -1;
    }

    static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The paths the media store lists, sorted. */
    static List<String> mediaPaths() {
        List<String> paths = new ArrayList<>();
        // Queries every file the media store lists on external storage, sorted by the DATA column,
        // so the list is ordered by path.
        try (Cursor cursor = app().getContentResolver().query(MediaStore.Files.getContentUri("external"),
                new String[]{MediaStore.MediaColumns.DATA}, null, null, MediaStore.MediaColumns.DATA)) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
        }
        return paths;
    }

    /** The media store's id of the file's row. */
    static long mediaId(File file) {
        try (Cursor cursor = app().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.MediaColumns._ID}, MediaStore.MediaColumns.DATA + "=?",
                new String[]{file.getPath()}, null)) {
            // Reads the id from the first row whose DATA equals the file's path.
            cursor.moveToFirst();
            return cursor.getLong(0);
        }
    }
}
