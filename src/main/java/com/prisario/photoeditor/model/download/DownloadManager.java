/*
 * Fetches the material catalogue in two chained downloads: a small XML configuration file giving a
 * version and a path, then, only when that version is new or nothing is stored, the catalogue JSON
 * it points to. Both files go into the cache folder "material" through DownloadTask, and each step
 * runs inside the previous download's finish callback, so the order is fixed. SettingsManager
 * holds the shared state: the stored JSON ("0" means none), its version, its path and the last
 * request time. Nothing in settings changes until the new JSON parses as a DownloadBean, so a
 * failed or broken fetch leaves the old catalogue in use.
 */
package com.prisario.photoeditor.model.download;

import android.app.Activity;
import android.util.Xml;

import com.google.gson.Gson;
import com.lb.library.IoUtil;
import com.lb.library.NetworkUtils;
import com.prisario.photoeditor.entity.DownloadBean;
import com.prisario.photoeditor.utils.SettingsManager;

import org.xmlpull.v1.XmlPullParser;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import app.download.DownloadListener;
import photo.view.hd.gallery.R;

/**
 * Fetches the material catalogue: the groups of backgrounds and stickers the material store and
 * the panels list (a {@link DownloadBean} JSON, kept as SettingsManager's data JSON).
 *
 * <p>The configuration file given to DownloadTask.init (on the material server) names the
 * catalogue's version and path:
 *
 * <pre>
 * &lt;update&gt;
 *     &lt;material&gt;
 *         &lt;versionCode&gt;3&lt;/versionCode&gt;
 *         &lt;path&gt;material/data.json&lt;/path&gt;
 *     &lt;/material&gt;
 * &lt;/update&gt;
 * </pre>
 *
 * The catalogue is fetched again only when the version differs from the stored one. Both files
 * come through the download engine, so the DownloadCheck gate applies to them too.
 */
public class DownloadManager {

    /** The outcome of a catalogue fetch, called on the main thread. */
    public interface DownloadCallback {

        /** The stored catalogue is current (it may be unchanged). */
        void onSuccess();

        /** The fetch failed; messageId is a string resource telling why. */
        void onFailure(int messageId);
    }

    /**
     * Fetches the catalogue when due: with ignoreTime always, otherwise only when none is stored
     * or the interval given to DownloadTask.init has passed since the last fetch (then nothing is
     * called back).
     */
    public static void loadData(Activity activity, final DownloadCallback callback, boolean ignoreTime) {
        final SettingsManager settings = SettingsManager.getInstance();
        // The interval is given in minutes and turned into milliseconds here, e.g. 60 minutes
        // gives 3,600,000.
        long interval = DownloadTask.getUpdateInterval() * 60000L;
        // Skips only when all three hold: the fetch is not forced, a catalogue is stored, and the
        // last request is newer than the interval. A stored "0" means no catalogue yet, so it
        // always fetches.
        if (!ignoreTime && !"0".equals(settings.getDataJson())
                && System.currentTimeMillis() - settings.getLastRequestTime() < interval) {
            return;
        }
        // An offline device fails at once, without starting the engine.
        if (!NetworkUtils.isConnected(activity)) {
            callback.onFailure(R.string.download_no_network);
            return;
        }
        String configUrl = DownloadTask.getUpdateUrl();
        final File dir = new File(activity.getCacheDir(), "material");
        // The local file is named from the last part of the configuration URL, query dropped.
        final String configPath = new File(dir, DownloadTask.getFileName(configUrl)).getAbsolutePath();
        // fresh is true, so a copy left from an earlier check is fetched again instead of counting
        // as done.
        DownloadTask.download(configUrl, configPath, true, new FinishListener() {
            @Override
            void onFinish(int result) {
                if (result != 0) {
                    fail(callback, result);
                    return;
                }
                // A config that cannot be read, or that lacks a version or a non-empty path, is a
                // plain failure even though the download itself ended with 0.
                String[] config = readConfig(configPath);
                if (config == null) {
                    callback.onFailure(R.string.download_failed);
                    return;
                }
                final String version = config[0];
                final String path = config[1];
                // Same version and a stored catalogue: only the request time moves on, so the next
                // check waits a full interval again.
                if (version.equals(settings.getDataVersionCode()) && !"0".equals(settings.getDataJson())) {
                    settings.updateLastRequestTime();
                    callback.onSuccess();
                    return;
                }
                final String dataPath = new File(dir, DownloadTask.getFileName(path)).getAbsolutePath();
                // An absolute http or https path is used as is; any other path is joined to the
                // material server root, e.g. "material/data.json" becomes baseUrl +
                // "material/data.json", saved locally as "data.json".
                String dataUrl = path.startsWith("http://") || path.startsWith("https://") ? path : DownloadPaths.baseUrl + path;
                DownloadTask.download(dataUrl, dataPath, true, new FinishListener() {
                    @Override
                    void onFinish(int result) {
                        if (result != 0) {
                            fail(callback, result);
                            return;
                        }
                        String json = readText(dataPath);
                        // Checked before anything is stored, so a broken or empty file never
                        // replaces a working catalogue.
                        if (!isCatalogue(json)) {
                            callback.onFailure(R.string.download_failed);
                            return;
                        }
                        // The JSON, its version and its path are stored together, and the request
                        // time last, once the catalogue is known good.
                        settings.setDataJson(json);
                        settings.setDataVersionCode(version);
                        settings.setVersionPath(path);
                        settings.updateLastRequestTime();
                        callback.onSuccess();
                    }
                });
            }
        });
    }

    /**
     * Finish code 2 is the DownloadCheck refusal and gets its own message; 1 and any other code
     * count as a general failure.
     */
    private static void fail(DownloadCallback callback, int result) {
        callback.onFailure(result == 2 ? R.string.download_refused : R.string.download_failed);
    }

    /** The version code and path of the catalogue, or null when the file names none. */
    private static String[] readConfig(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(in, "utf-8");
            boolean material = false;
            String version = null;
            String dataPath = null;
            // Tags count only while inside a material element: the flag turns on at its start tag
            // and off at its end tag, so versionCode or path elsewhere in the file are ignored.
            int event = parser.getEventType();
            while (event != XmlPullParser.END_DOCUMENT) {
                if (event == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if ("material".equals(name)) {
                        material = true;
                    } else if (material && "versionCode".equals(name)) {
                        // nextText reads the element's text and leaves the parser on its end tag,
                        // so the following next() moves past it. Surrounding whitespace is
                        // trimmed.
                        version = parser.nextText().trim();
                    } else if (material && "path".equals(name)) {
                        dataPath = parser.nextText().trim();
                    }
                } else if (event == XmlPullParser.END_TAG && "material".equals(parser.getName())) {
                    material = false;
                }
                event = parser.next();
            }
            // An empty path counts as missing; an empty version does not.
            return version == null || dataPath == null || dataPath.isEmpty() ? null : new String[]{version, dataPath};
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.close(in);
        }
    }

    /**
     * Reads the whole file as UTF-8 text in 8 KB chunks; any read error gives null, which
     * isCatalogue then rejects.
     */
    private static String readText(String path) {
        InputStream in = null;
        try {
            in = new FileInputStream(path);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return null;
        } finally {
            IoUtil.close(in);
        }
    }

    /** Whether json reads as a catalogue, as the panels will read it. */
    private static boolean isCatalogue(String json) {
        if (json == null) {
            return false;
        }
        try {
            // Gson gives null for text with no JSON value, such as an empty file, and throws for
            // malformed JSON; both count as not a catalogue.
            return new Gson().fromJson(json, DownloadBean.class) != null;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** A download listener that only cares how a download ends. */
    private abstract static class FinishListener implements DownloadListener {

        abstract void onFinish(int result);

        @Override
        public void onProgress(String url, long currentOffset, long targetSize) {
        }

        @Override
        public void onStart(String url) {
        }

        @Override
        public void onFinish(String url, int result) {
            onFinish(result);
        }
    }
}
