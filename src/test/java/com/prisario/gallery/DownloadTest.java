/*
 * Exercises the editor's material downloads against a real HTTP server that serves files from a
 * temporary directory, with Robolectric standing in for Android. Each test writes the files it
 * needs into that directory with serve, starts a catalogue load or a single download, and then
 * polls. Polling runs the paused main looper so that callbacks posted to the main thread are
 * delivered. The catalogue path is exercised through DownloadManager.loadData and a Result. Single
 * files go through DownloadTask.download and a Recorder, which checks the thread and order of the
 * listener's callbacks.
 */
package com.prisario.gallery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import androidx.test.core.app.ApplicationProvider;

import com.google.gson.Gson;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.model.download.DownloadManager;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.SettingsManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import app.download.DownloadListener;
import photo.view.hd.gallery.R;

/**
 * Material downloads as the editor's panels make them, against a file server on 127.0.0.1 that
 * the material-server setting points at: the catalogue the application's configuration URL names
 * and the failures (404, no network, an address the download gate refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    /**
     * Catalogue body served as material/data.json. It holds one background group with one item and
     * one sticker group with two items, and the assertions read the second sticker URL back out of
     * it. The totalSize values are strings, as the parsed bean receives them.
     */
    private static final String CATALOGUE = "{\"backgrounds\":[{\"group_name\":\"Paper\",\"group_bg_url\":\"background/paper/cover.png\","
            + "\"totalSize\":\"4\",\"dataList\":[{\"url\":\"background/paper/1.jpg\"}]}],"
            + "\"stickers\":[{\"group_name\":\"Cute\",\"group_bg_url\":\"sticker/cute/cover.png\",\"totalSize\":\"7\","
            + "\"dataList\":[{\"url\":\"sticker/cute/1.png\"},{\"url\":\"sticker/cute/2.png\"}]}]}";

    private HttpServer server;
    private File served;
    /**
     * Filled with request paths by the server's handler threads and read by the test thread, so it
     * is synchronized; tests clear it before a step whose requests they want to count exactly.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        // A fresh temporary directory per test, so a file served in one test is never visible to
        // another.
        served = Files.createTempDirectory("material-server").toFile();
        server = GalleryTestSupport.serveMaterials(served, requests);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Zero delay stops the server at once without waiting for open exchanges, freeing the port
        // before the next test starts its own server.
        server.stop(0);
    }

    /** The catalogue the start's configuration URL names is fetched, stored and read back as the panels read it. */
    @Test
    public void catalogueIsFetchedFromTheConfiguredServer() throws Exception {
        // The configuration declares version 3 and points at the catalogue path; both are checked
        // after the load.
        serve("app_update.xml", "<update><material><versionCode>3</versionCode><path>material/data.json</path></material></update>");
        serve("material/data.json", CATALOGUE);
        // MyApplication named the configuration file; it now lives on the material server set
        assertEquals(DownloadPaths.baseUrl + "app_update.xml", DownloadTask.getUpdateUrl());

        Result result = loadCatalogue(true);
        assertEquals("success", result.value);
        // The configuration is always fetched first and names the catalogue, so exactly these two
        // paths appear in this order.
        assertEquals(List.of("/app_update.xml", "/material/data.json"), requests);
        DownloadBean bean = new Gson().fromJson(SettingsManager.getInstance().getDataJson(), DownloadBean.class);
        assertEquals("Paper", bean.getBackgrounds().get(0).getGroup_name());
        assertEquals("sticker/cute/2.png", bean.getStickers().get(0).getDataList().get(1).getUrl());
        // The version from the configuration is stored as text, so a later load can compare it and
        // skip the catalogue.
        assertEquals("3", SettingsManager.getInstance().getDataVersionCode());

        // within the check interval nothing is asked; when asked, an unchanged version fetches only the configuration
        requests.clear();
        // Passing false respects the check interval; the load just above is recent, so no request
        // should go out and no callback is expected, which is why settle is used instead of
        // waitFor.
        DownloadManager.loadData(activity, new Result(), false);
        settle();
        assertTrue(requests.isEmpty());
        // Passing true forces the check; the version is still 3, so only the configuration is
        // requested again.
        assertEquals("success", loadCatalogue(true).value);
        assertEquals(List.of("/app_update.xml"), requests);
    }

    /** A missing file fails, no network stops the catalogue, and an address off the material server is refused. */
    @Test
    public void failuresReachTheListener() throws Exception {
        // 404: finish 1, nothing kept
        String font = DownloadPaths.FONT_NAMES[29];
        // Nothing has been written into the served directory under this name, so the server
        // answers 404.
        Recorder missing = new Recorder();
        DownloadTask.download(font, missing);
        missing.await();
        assertEquals("finish 1", missing.last());
        assertEquals(font, missing.key);
        assertFalse(new File(DownloadTask.getFilePath(font)).exists());
        // After a failure no partial file is left and the state reads 0, so the font can be asked
        // for again.
        assertEquals(0, DownloadTask.getState(font));
        // The served directory has no app_update.xml in this test, so the configuration fetch
        // fails and the panel gets the generic failure message.
        assertEquals(app.getString(R.string.download_failed), loadCatalogue(true).value);

        // refused by the gate: finish 2 without a request; the panels then show the error
        requests.clear();
        // Same port as the material server but a different host name than the configured base, so
        // the URL falls outside what the download gate accepts.
        String elsewhere = "http://localhost:" + server.getAddress().getPort() + "/border/border_1.zip";
        File target = new File(DownloadPaths.LOCAL_DIR, "elsewhere.zip");
        Recorder refused = new Recorder();
        DownloadTask.download(elsewhere, target.getPath(), true, refused);
        refused.await();
        // The result code 2 arrives without the server seeing any request, which the next
        // assertion confirms.
        assertEquals("finish 2", refused.last());
        assertTrue(requests.isEmpty());
        assertFalse(target.exists());
        DownloadTask.showDownloadError(activity);
        assertEquals(app.getString(R.string.download_refused), ShadowToast.getTextOfLatestToast());

        // no network: the catalogue is not asked for
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network info, the load reports no network before contacting the server.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.download_no_network), loadCatalogue(true).value);
        assertTrue(requests.isEmpty());
    }

    /** A download left partway goes on; a server that ignores the range gives the whole file, which replaces the part. */
    @Test
    public void aPartDownloadIsNotPrefixedToAWholeAnswer() throws Exception {
        serve("border/border_2.zip", "whole file");
        File target = new File(DownloadPaths.LOCAL_DIR, "border_2.zip");
        // Leaves a partial ".tmp" file of five bytes as if an earlier download had stopped. If the
        // ten-byte whole answer were appended to it, the file would read "wholewhole file" instead
        // of "whole file".
        EditorTestSupport.writeText(new File(target.getPath() + ".tmp"), "whole");
        Recorder recorder = new Recorder();
        DownloadTask.download(DownloadPaths.baseUrl + "border/border_2.zip", target.getPath(), false, recorder);
        recorder.await();
        assertEquals("finish 0", recorder.last());
        assertEquals("whole file", new String(Files.readAllBytes(target.toPath())));
    }

    /**
     * Starts a load and blocks until the callback has written a value, then returns it whether it
     * is success or a failure message.
     */
    private Result loadCatalogue(boolean ignoreTime) throws Exception {
        Result result = new Result();
        DownloadManager.loadData(activity, result, ignoreTime);
        waitFor(() -> result.value != null);
        return result;
    }

    private void serve(String path, String content) throws IOException {
        EditorTestSupport.writeText(new File(served, path), content);
    }

    /**
     * Gives background threads about 200 ms (ten rounds of 20 ms) while draining the main looper.
     * Used where the test must show that nothing happens, so there is no condition to wait for.
     */
    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Polls every 20 ms and idles the main looper each round, because Robolectric only delivers
     * posted callbacks when the looper is idled. Fails the test after 15 seconds.
     */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("no answer from the download");
            }
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Records the callbacks of one download, as they reach the main thread. */
    private static class Recorder implements DownloadListener {
        final List<String> events = new ArrayList<>();
        final AtomicInteger finished = new AtomicInteger();
        /**
         * Set by both onStart and onFinish, so after a failure with no start it still holds the
         * URL the finish reported.
         */
        String key;

        @Override
        public void onStart(String url) {
            key = url;
            events.add("start");
        }

        @Override
        public void onProgress(String url, long currentOffset, long targetSize) {
            events.add("progress " + currentOffset + "/" + targetSize);
        }

        @Override
        public void onFinish(String url, int result) {
            // Fails the download if the finish callback is not delivered on the main thread.
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            key = url;
            events.add("finish " + result);
            finished.incrementAndGet();
        }

        /**
         * Returns after the first finish; later events may still be appended.
         */
        void await() throws InterruptedException {
            waitFor(() -> finished.get() > 0);
        }

        String last() {
            return events.get(events.size() - 1);
        }
    }

    /** The outcome a panel's catalogue callback gets: "success" or the message it would show. */
    private class Result implements DownloadManager.DownloadCallback {
        /**
         * Volatile because it is written in a callback and read by the polling loop in
         * loadCatalogue.
         */
        volatile String value;

        @Override
        public void onSuccess() {
            value = "success";
        }

        @Override
        public void onFailure(int messageId) {
            // Resolves the message ID to the text a panel would show, so tests compare it with
            // app.getString of the expected resource.
            value = app.getString(messageId);
        }
    }
}
