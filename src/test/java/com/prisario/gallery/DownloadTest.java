package com.prisario.gallery;

import static org.junit.Assert.assertArrayEquals;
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
import com.prisario.photoeditor.utils.ZipUtils;
import com.prisario.photoeditor.view.editor.fit.bean.BorderLayout;
import com.prisario.photoeditor.view.editor.fit.border.BorderLayoutLoader;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import app.download.DownloadListener;
import photo.view.hd.gallery.R;

/**
 * Material downloads as the editor's panels make them, against a file server on 127.0.0.1 that
 * the material-server setting points at: the catalogue the application's configuration URL names,
 * a border zip unpacked where BorderLayoutLoader says, a sticker group, and the failures (404, no
 * network, an address the download gate refuses).
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {

    private static final String CATALOGUE = "{\"backgrounds\":[{\"group_name\":\"Paper\",\"group_bg_url\":\"background/paper/cover.png\","
            + "\"totalSize\":\"4\",\"dataList\":[{\"url\":\"background/paper/1.jpg\"}]}],"
            + "\"stickers\":[{\"group_name\":\"Cute\",\"group_bg_url\":\"sticker/cute/cover.png\",\"totalSize\":\"7\","
            + "\"dataList\":[{\"url\":\"sticker/cute/1.png\"},{\"url\":\"sticker/cute/2.png\"}]}]}";

    private HttpServer server;
    private File served;
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = ApplicationProvider.getApplicationContext();
        served = Files.createTempDirectory("material-server").toFile();
        server = GalleryTestSupport.serveMaterials(served, requests);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /** The catalogue the start's configuration URL names is fetched, stored and read back as the panels read it. */
    @Test
    public void catalogueIsFetchedFromTheConfiguredServer() throws Exception {
        serve("app_update.xml", "<update><material><versionCode>3</versionCode><path>material/data.json</path></material></update>");
        serve("material/data.json", CATALOGUE);
        // MyApplication named the configuration file; it now lives on the material server set
        assertEquals(DownloadPaths.baseUrl + "app_update.xml", DownloadTask.getUpdateUrl());

        Result result = loadCatalogue(true);
        assertEquals("success", result.value);
        assertEquals(List.of("/app_update.xml", "/material/data.json"), requests);
        DownloadBean bean = new Gson().fromJson(SettingsManager.getInstance().getDataJson(), DownloadBean.class);
        assertEquals("Paper", bean.getBackgrounds().get(0).getGroup_name());
        assertEquals("sticker/cute/2.png", bean.getStickers().get(0).getDataList().get(1).getUrl());
        assertEquals("3", SettingsManager.getInstance().getDataVersionCode());

        // within the check interval nothing is asked; when asked, an unchanged version fetches only the configuration
        requests.clear();
        DownloadManager.loadData(activity, new Result(), false);
        settle();
        assertTrue(requests.isEmpty());
        assertEquals("success", loadCatalogue(true).value);
        assertEquals(List.of("/app_update.xml"), requests);
    }

    /** A border material downloads with progress to the zip path the loader gives and unpacks into its folder. */
    @Test
    public void borderZipDownloadsAndUnpacks() throws Exception {
        serveZip("border/border_1.zip", "mask.png", "frame.png");
        BorderLayoutLoader.loadLayouts(app);
        BorderLayout border = BorderLayoutLoader.getInstance(app).getLayouts().get(0);
        assertEquals(DownloadPaths.baseUrl + "border/border_1.zip", border.getDownloadUrl());
        assertEquals(0, DownloadTask.getState(border.getDownloadUrl(), border.getZipPath()));

        Recorder recorder = new Recorder();
        DownloadTask.download(border.getDownloadUrl(), border.getZipPath(), true, recorder);
        recorder.await();
        assertEquals("start", recorder.events.get(0));
        long size = new File(served, "border/border_1.zip").length();
        assertTrue(recorder.events.toString(), recorder.events.contains("progress " + size + "/" + size));
        assertEquals("finish 0", recorder.last());
        assertEquals(border.getDownloadUrl(), recorder.key);
        assertEquals(3, DownloadTask.getState(border.getDownloadUrl(), border.getZipPath()));

        // FitMaterialPanel unpacks on finish 0
        ZipUtils.unzip(border.getZipPath(), border.getFolderPath());
        assertArrayEquals("mask".getBytes(), Files.readAllBytes(new File(border.getFolderPath(), border.getMaskFileName()).toPath()));
        assertArrayEquals("frame".getBytes(), Files.readAllBytes(new File(border.getFolderPath(), border.getLayerFileName()).toPath()));
    }

    /** A sticker group downloads file by file into its folder, progress counted against the group's size. */
    @Test
    public void stickerGroupDownloadsIntoItsFolder() throws Exception {
        serve("sticker/cute/1.png", "one");
        serve("sticker/cute/2.png", "four");
        DownloadBean.GroupBean group = new Gson().fromJson(CATALOGUE, DownloadBean.class).getStickers().get(0);
        // as DownloadableStickerPage builds it
        String groupDir = DownloadTask.downloadRoot + "/Sticker/" + group.getGroup_name();
        ArrayList<String> urls = new ArrayList<>();
        for (DownloadBean.GroupBean.DataListBean item : group.getDataList()) {
            urls.add(DownloadPaths.baseUrl + item.getUrl());
        }
        assertEquals(0, DownloadTask.checkState(group.getGroup_name(), groupDir, urls));

        Recorder recorder = new Recorder();
        DownloadTask.startDownload(group.getGroup_name(), urls, Long.parseLong(group.getTotalSize()), groupDir, recorder);
        recorder.await();
        assertEquals("finish 0", recorder.last());
        assertEquals("Cute", recorder.key);
        assertTrue(recorder.events.toString(), recorder.events.contains("progress 7/7"));
        assertEquals("one", read(new File(groupDir, "1.png")));
        assertEquals("four", read(new File(groupDir, "2.png")));
        assertEquals(3, DownloadTask.checkState(group.getGroup_name(), groupDir, urls));
    }

    /** A missing file fails, no network stops the catalogue, and an address off the material server is refused. */
    @Test
    public void failuresReachTheListener() throws Exception {
        // 404: finish 1, nothing kept
        String font = DownloadPaths.FONT_NAMES[29];
        Recorder missing = new Recorder();
        DownloadTask.download(font, missing);
        missing.await();
        assertEquals("finish 1", missing.last());
        assertEquals(font, missing.key);
        assertFalse(new File(DownloadTask.getFilePath(font)).exists());
        assertEquals(0, DownloadTask.getState(font));
        assertEquals(app.getString(R.string.download_failed), loadCatalogue(true).value);

        // refused by the gate: finish 2 without a request; the panels then show the error
        requests.clear();
        String elsewhere = "http://localhost:" + server.getAddress().getPort() + "/border/border_1.zip";
        File target = new File(DownloadPaths.LOCAL_DIR, "elsewhere.zip");
        Recorder refused = new Recorder();
        DownloadTask.download(elsewhere, target.getPath(), true, refused);
        refused.await();
        assertEquals("finish 2", refused.last());
        assertTrue(requests.isEmpty());
        assertFalse(target.exists());
        DownloadTask.showDownloadError(activity);
        assertEquals(app.getString(R.string.download_refused), ShadowToast.getTextOfLatestToast());

        // no network: the catalogue is not asked for
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertEquals(app.getString(R.string.download_no_network), loadCatalogue(true).value);
        assertTrue(requests.isEmpty());
    }

    private Result loadCatalogue(boolean ignoreTime) throws Exception {
        Result result = new Result();
        DownloadManager.loadData(activity, result, ignoreTime);
        waitFor(() -> result.value != null);
        return result;
    }

    private void serve(String path, String content) throws IOException {
        EditorTestSupport.writeText(new File(served, path), content);
    }

    private void serveZip(String path, String... names) throws IOException {
        File file = new File(served, path);
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String name : names) {
                zip.putNextEntry(new ZipEntry(name));
                zip.write(name.substring(0, name.indexOf('.')).getBytes());
                zip.closeEntry();
            }
        }
    }

    private static String read(File file) throws IOException {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }

    private static void settle() throws InterruptedException {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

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
            assertTrue(Looper.myLooper() == Looper.getMainLooper());
            key = url;
            events.add("finish " + result);
            finished.incrementAndGet();
        }

        void await() throws InterruptedException {
            waitFor(() -> finished.get() > 0);
        }

        String last() {
            return events.get(events.size() - 1);
        }
    }

    /** The outcome a panel's catalogue callback gets: "success" or the message it would show. */
    private class Result implements DownloadManager.DownloadCallback {
        volatile String value;

        @Override
        public void onSuccess() {
            value = "success";
        }

        @Override
        public void onFailure(int messageId) {
            value = app.getString(messageId);
        }
    }
}
