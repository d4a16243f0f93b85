/*
 * Builds a Robolectric test world for the gallery app and drives it as a user would. Storage
 * helpers empty one per-process folder and write sample pictures into it, and registerMediaStore
 * serves that folder through a content provider. launch, agreeToPolicy and answerPermissions then
 * walk the app through its first screens, each ending in idle so queued main-thread work runs.
 * DownloadPaths' base URL is shared static state: useEmptyStorage points it at loopback unless it
 * already is, and serveMaterials repoints it at a live local server.
 */
package com.prisario.gallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.test.core.app.ApplicationProvider;

import com.prisario.gallery.activity.WelcomeActivity;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import host.media.MediaStoreProvider;
import photo.view.hd.gallery.R;

/** What the tests and the start command share: pictures, the host's media store, the launch as a user does it. */
public final class GalleryTestSupport {

    private GalleryTestSupport() {
    }

    /**
     * The phone's storage for the whole test run. Robolectric gives each test a storage folder of
     * its own, but the app keeps paths below the storage in static fields (album folders, bucket
     * ids) that outlive the test they were made in: every test gets this one folder, emptied.
     */
    private static final File STORAGE = new File(System.getProperty("java.io.tmpdir"),
            "gallery-test-storage-" + ProcessHandle.current().pid());

    /** Empties the run's storage folder and makes it the phone's storage for this test. */
    public static File useEmptyStorage() throws IOException {
        // Only the contents are removed, so STORAGE itself stays. On the first call the folder
        // does not exist yet, listFiles gives null and nothing is deleted; mkdirs then creates it.
        deleteBelow(STORAGE);
        STORAGE.mkdirs();
        // After this call Environment.getExternalStorageDirectory returns STORAGE for the current
        // test.
        ShadowEnvironment.setExternalStorageDirectory(STORAGE.toPath());
        // no run reaches the host the code names: without serveMaterials, downloads fail on 127.0.0.1
        if (!DownloadPaths.baseUrl.startsWith("http://127.0.0.1")) {
            // The prefix check keeps a server URL that serveMaterials already set, since that URL
            // is also on 127.0.0.1.
            DownloadPaths.setBaseUrl(ApplicationProvider.getApplicationContext(), "http://127.0.0.1:9/");
        }
        return STORAGE;
    }

    /**
     * Walks depth-first, emptying each child before deleting it, because File.delete fails on a
     * folder that still has contents. Failed deletes are ignored.
     */
    private static void deleteBelow(File folder) {
        File[] children = folder.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteBelow(child);
                child.delete();
            }
        }
    }

    /** Writes two albums of pictures under the phone's storage: Camera (3) and Holiday (2). */
    public static File writeSamplePictures() throws IOException {
        File root = useEmptyStorage();
        File camera = new File(root, "DCIM/Camera");
        File holiday = new File(root, "Pictures/Holiday");
        int[] colors = {Color.RED, Color.GREEN, Color.BLUE};
        for (int i = 0; i < colors.length; i++) {
            // Widths come out as 64, 80 and 96 for i = 0..2, all 48 high, so each picture differs
            // in size as well as color.
            writePicture(new File(camera, "IMG_" + i + ".jpg"), colors[i], 64 + i * 16, 48);
        }
        writePicture(new File(holiday, "beach.png"), Color.YELLOW, 80, 60);
        writePicture(new File(holiday, "sea.png"), Color.CYAN, 60, 80);
        return root;
    }

    public static void writePicture(File file, int color, int width, int height) throws IOException {
        // file must have a parent folder in its path, or getParentFile returns null here.
        file.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (OutputStream out = new FileOutputStream(file)) {
            // The format follows the extension: names ending in ".png" get PNG, anything else gets
            // JPEG at quality 95. PNG ignores the quality value.
            bitmap.compress(file.getName().endsWith(".png") ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 95, out);
        }
    }

    /** Registers the host's media store stand-in over the pictures below folder. */
    public static void registerMediaStore(File folder) {
        MediaStoreProvider.setFolder(folder);
        // The folder is set before the provider is created and attached under the "media"
        // authority.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
    }

    /** Starts the launcher activity as the phone does. */
    public static ActivityController<WelcomeActivity> launch() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // setup takes the activity through create, start and resume, leaving it visible.
        return Robolectric.buildActivity(WelcomeActivity.class, intent).setup();
    }

    /** Taps "agree" on the privacy-policy dialog that is showing. */
    public static void agreeToPolicy() {
        // Needs a dialog to be showing; with none, getLatestDialog returns null and this call
        // fails.
        ShadowDialog.getLatestDialog().findViewById(R.id.privacy_agree).performClick();
        idle();
    }

    /** Answers the last permission request of activity as a user would: all granted, or all denied. */
    public static void answerPermissions(Activity activity, boolean grant) {
        // Needs a request to have been made; otherwise request is null.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            Application application = ApplicationProvider.getApplicationContext();
            // Granting through the application's shadow makes later permission checks report
            // granted. A denial leaves the permissions ungranted.
            shadowOf(application).grantPermissions(request.requestedPermissions);
        }
        // the system's permission screen that the request opened closes with the answer
        shadowOf(activity).getNextStartedActivity();
        // The answer reaches the activity through the same callback the framework would call.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        idle();
    }

    /** Lets work handed to background threads finish and deliver its results to the main thread. */
    public static void settle() throws InterruptedException {
        // Twenty rounds of 25 ms give background threads about half a second of real time. After
        // each round, idle runs whatever they posted to the main looper.
        for (int i = 0; i < 20; i++) {
            Thread.sleep(25);
            idle();
        }
    }

    /** Lets the main thread run what is due within the next two seconds (the welcome screen waits 1.5 s). */
    public static void idle() {
        // idleFor moves the paused main looper's clock ahead by two seconds and runs every task
        // due by then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Draws view into a PNG file, laying it out at the screen's size first if it never was. */
    public static void saveScreen(View view, File file) throws IOException {
        // A width or height of zero means the view was never laid out. It is then measured EXACTLY
        // at the display's pixel size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            int height = view.getResources().getDisplayMetrics().heightPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
            view.layout(0, 0, width, height);
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        // A white fill makes transparent areas show as white in the PNG.
        bitmap.eraseColor(Color.WHITE);
        view.draw(new Canvas(bitmap));
        file.getParentFile().mkdirs();
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Starts a file server on 127.0.0.1 over folder (404 for what is not there), noting each path
     * asked for in requests when given, and points the editor's material server setting
     * (DownloadPaths) at it. The caller stops it.
     */
    public static HttpServer serveMaterials(File folder, List<String> requests) throws IOException {
        // Port 0 lets the system pick a free port, which is read back when the base URL is set.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            if (requests != null) {
                requests.add(path);
            }
            // The request path is joined under folder, so "/a/b.zip" maps to folder/a/b.zip.
            File file = new File(folder, path);
            if (file.isFile()) {
                byte[] body = Files.readAllBytes(file.toPath());
                // The length sent is the exact body size. The 404 branch passes -1, meaning no
                // body.
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
            // Closing ends the exchange on both branches, so the client sees the response
            // complete.
            exchange.close();
        });
        server.start();
        // The server is started before its port is read and the editor is pointed at it.
        DownloadPaths.setBaseUrl(ApplicationProvider.getApplicationContext(), "http://127.0.0.1:" + server.getAddress().getPort());
        return server;
    }
}
