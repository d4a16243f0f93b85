/*
 * Wraps the app.download engine for the editor's materials: init sets the download root, the
 * configuration URL and the check interval, and passes the folders and server root on to
 * DownloadPaths. Every request goes to the engine with one shared three-thread executor and a
 * PathResolver that decides where each file lands: one fixed file for a single material, or
 * dir/name for each file of a group. State queries use the same resolvers, so a query finds the
 * same file the download wrote. Keys that are not full URLs are resolved against
 * DownloadPaths.baseUrl, so moving the server root moves every material and the configuration file
 * with it.
 */
package com.prisario.photoeditor.model.download;

import android.app.Application;
import android.content.Context;

import com.lb.library.ApplicationHolder;
import com.lb.library.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

import app.download.DownloadListener;
import app.download.DownloadManager;
import app.download.MultiDownloadRequest;
import app.download.PathResolver;
import app.download.SingleDownloadRequest;
import photo.view.hd.gallery.R;

/**
 * The editor's material downloads, on top of the download engine (app.download). A material is
 * known by its key: its full URL, or for fonts and filters its path under
 * {@link DownloadPaths#baseUrl}. Listeners get the key back in every callback.
 *
 * <p>States, as the panels show them: 0 not downloaded, 1 waiting, 2 downloading, 3 done. A
 * download ends with 0 (done), 1 (failed) or 2 (refused by app.download.check.DownloadCheck: the
 * address is not on the material server; the panels then call {@link #showDownloadError}).
 */
public class DownloadTask {

    /** Folder every downloaded material is kept under (no trailing '/'). */
    public static String downloadRoot = "";

    /**
     * All material downloads share these three threads, so at most three requests run at once and
     * the rest wait.
     */
    private static final Executor EXECUTOR = Executors.newFixedThreadPool(3);

    /**
     * Volatile because init writes these and download threads read them.
     */
    private static volatile int updateIntervalMinutes;
    private static volatile String updateUrl;

    /**
     * Remembers the configuration URL (which names the material catalogue; see DownloadManager)
     * and the time between catalogue checks, in minutes, and sets the local folders and the
     * material server (a setting, see {@link DownloadPaths#setBaseUrl}). Nothing is fetched here.
     */
    public static void init(int intervalMinutes, String url) {
        updateIntervalMinutes = intervalMinutes;
        updateUrl = url;
        Application application = ApplicationHolder.getInstance().getApplication();
        // The app's external files folder can be null, e.g. when shared storage is not mounted;
        // internal storage is then used.
        File root = application.getExternalFilesDir("Download");
        if (root == null) {
            root = new File(application.getFilesDir(), "Download");
        }
        downloadRoot = root.getAbsolutePath();
        DownloadPaths.init(application, downloadRoot, url);
    }

    /**
     * The configuration URL: the file named by init, on the material server currently set, so
     * pointing the setting elsewhere moves it too.
     */
    public static String getUpdateUrl() {
        if (updateUrl == null) {
            return null;
        }
        // Only the file name of the URL given to init is kept, e.g. init with ".../update.xml"
        // gives baseUrl + "update.xml".
        return DownloadPaths.baseUrl + getFileName(updateUrl);
    }

    /** The time between catalogue checks given to init, in minutes. */
    public static int getUpdateInterval() {
        return updateIntervalMinutes;
    }

    /** The local file name of a material: the last part of its URL or path, without a query. */
    public static String getFileName(String url) {
        String name = url;
        // The query is cut before looking for the last '/', so a '/' inside the query does not
        // affect the name, e.g. "a/b/c.png?x=1" gives "c.png". A name with no '/' is returned
        // whole.
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        return name.substring(name.lastIndexOf('/') + 1);
    }

    /** The local file of a material known by its key (fonts, filters). */
    public static String getFilePath(String key) {
        // Only the last part of the key is used, so "font/font_29.ttf" is kept as LOCAL_DIR +
        // "font_29.ttf"; two keys ending in the same name share one file.
        return DownloadPaths.LOCAL_DIR + getFileName(key);
    }

    /** State of the download of url into path: 3 when the file is there. */
    public static int getState(String url, String path) {
        return DownloadManager.getStatus(url, fixedPath(path));
    }

    /** State of a material known by its key (fonts, filters). */
    public static int getState(String key) {
        return DownloadManager.getStatus(key, fixedPath(getFilePath(key)));
    }

    /** State of a group of files downloaded into dir under the group's name. */
    public static int checkState(String groupName, final String dir, List<String> urls) {
        // The engine reports one state for the whole group, looking for each file under dir by its
        // name from groupPaths.
        return DownloadManager.getStatusForList(groupName, urls, groupPaths(dir));
    }

    /** Sends the events of a running download of key to listener from now on. */
    public static void addListener(String key, DownloadListener listener) {
        DownloadManager.setListener(key, listener);
    }

    /**
     * Downloads url into path; url is also the key. With fresh set, a file already there is
     * fetched again; otherwise it counts as done and a partial download goes on where it stopped.
     * A running download of the same url only gets the new listener.
     */
    public static void download(String url, String path, boolean fresh, DownloadListener listener) {
        DownloadManager.enqueue(new SingleDownloadRequest()
                .setExecutor(EXECUTOR)
                .setPathResolver(fixedPath(path))
                .setUrl(url)
                .setFresh(fresh)
                .setListener(listener)
                .setTag(1, url));
    }

    /** Downloads a material known by its key (fonts, filters) into {@link #getFilePath}. */
    public static void download(String key, DownloadListener listener) {
        String url = toUrl(key);
        DownloadManager.enqueue(new SingleDownloadRequest()
                .setExecutor(EXECUTOR)
                .setPathResolver(fixedPath(getFilePath(key)))
                .setUrl(key)
                .setUrl(url)
                .setFresh(true)
                .setListener(listener)
                .setTag(1, url));
    }

    /**
     * Downloads a group of files into dir, one after another, under the group's name; progress
     * counts against totalSize. Files already there are kept.
     */
    public static void startDownload(String groupName, ArrayList<String> urls, long totalSize, String dir, DownloadListener listener) {
        // The gate judges one address for the whole group: the first one off the material server,
        // if any, else the first one.
        String checked = urls.isEmpty() ? null : urls.get(0);
        // The first URL not starting with baseUrl replaces the default, e.g. [on-server,
        // off-server] checks the second one. An empty list checks nothing (null).
        for (String url : urls) {
            if (!url.startsWith(DownloadPaths.baseUrl)) {
                checked = url;
                break;
            }
        }
        DownloadManager.enqueue(new MultiDownloadRequest()
                .setExecutor(EXECUTOR)
                .setPathResolver(groupPaths(dir))
                .setUrl(groupName)
                .setUrls(urls)
                .setSizeLimit(totalSize)
                .setListener(listener)
                .setTag(urls.size(), checked));
    }

    /** Tells the user a download was refused (finish code 2). */
    public static void showDownloadError(Context context) {
        ToastUtils.show(context, R.string.download_refused);
    }

    /**
     * Full http or https keys are used as they are; anything else is a path under the material
     * server.
     */
    private static String toUrl(String key) {
        if (key.startsWith("http://") || key.startsWith("https://")) {
            return key;
        }
        return DownloadPaths.baseUrl + key;
    }

    private static PathResolver fixedPath(final String path) {
        // The resolver ignores the URL it is given and always returns the same file.
        return new PathResolver() {
            @Override
            public String resolve(String url) {
                return path;
            }
        };
    }

    private static PathResolver groupPaths(final String dir) {
        return new PathResolver() {
            @Override
            public String resolve(String url) {
                // A group file lands in dir under its URL's last part, query dropped.
                return dir + "/" + getFileName(url);
            }
        };
    }
}
