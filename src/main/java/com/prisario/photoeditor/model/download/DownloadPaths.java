/*
 * Holds the download locations as shared static fields: three local folders under the download
 * root, and the remote root that every relative material path is joined to. DownloadTask.init
 * calls init once at start; until then every field is empty. The remote root is chosen from a
 * stored preference if there is one, otherwise from the folder of the configuration URL. Each time
 * the root changes, init and setBaseUrl pass it to DownloadCheck, so the download gate always
 * allows the same root that paths are built from.
 */
package com.prisario.photoeditor.model.download;

import android.content.Context;
import android.content.SharedPreferences;

import app.download.check.DownloadCheck;

/**
 * Where editor materials come from and where they are kept.
 *
 * <p>The remote root {@link #baseUrl} is a setting: {@link #setBaseUrl} stores it, and {@link #init}
 * reads it back at start. Until it is set, the root is the folder of the configuration URL the
 * application gives to {@link DownloadTask#init}. Every material path in the catalogue and in the
 * asset XML files is relative to it.
 *
 * <p>Local folders (each ending with '/') sit under {@link DownloadTask#downloadRoot}. Only
 * addresses on the remote root pass app.download.check.DownloadCheck.
 */
public class DownloadPaths {

    private static final String PREFS = "download_settings";
    private static final String KEY_BASE_URL = "base_url";

    /** Remote root of every material, ending with '/'. */
    public static String baseUrl = "";

    /** Downloaded single materials (frames, borders, filters, fonts), named from their URL. */
    public static String LOCAL_DIR = "";

    /** Downloaded background groups, one folder per group name. */
    public static String groupDir = "";

    /** Group covers (the catalogue's group_bg_url), named by the URL's hash code. */
    public static String bgCacheDir = "";

    /**
     * Fonts of the text panel: 0 is a system family, 1 to 28 are asset files, the rest are
     * material paths downloaded through {@link DownloadTask#download(String, app.download.DownloadListener)}.
     */
    public static final String[] FONT_NAMES = {
            "sans-serif",
            "fonts/font_01.ttf", "fonts/font_02.ttf", "fonts/font_03.ttf", "fonts/font_04.ttf",
            "fonts/font_05.ttf", "fonts/font_06.ttf", "fonts/font_07.ttf", "fonts/font_08.ttf",
            "fonts/font_09.ttf", "fonts/font_10.ttf", "fonts/font_11.ttf", "fonts/font_12.ttf",
            "fonts/font_13.ttf", "fonts/font_14.ttf", "fonts/font_15.ttf", "fonts/font_16.ttf",
            "fonts/font_17.ttf", "fonts/font_18.ttf", "fonts/font_19.ttf", "fonts/font_20.ttf",
            "fonts/font_21.ttf", "fonts/font_22.ttf", "fonts/font_23.ttf", "fonts/font_24.ttf",
            "fonts/font_25.ttf", "fonts/font_26.ttf", "fonts/font_27.ttf", "fonts/font_28.ttf",
            "font/font_29.ttf", "font/font_30.ttf", "font/font_31.ttf", "font/font_32.ttf"
    };

    /**
     * The configuration URL's folder, kept so that clearing the setting can fall back to it
     * without calling init again.
     */
    private static String defaultBaseUrl = "";

    /**
     * Sets the local folders under root and the remote root from the stored setting, or from the
     * folder of configUrl when none is stored.
     */
    static void init(Context context, String root, String configUrl) {
        LOCAL_DIR = root + "/Material/";
        groupDir = root + "/Background/";
        bgCacheDir = root + "/Cover/";
        // Keeps everything up to and including the last '/', e.g. "a/b/update.xml" gives "a/b/". A
        // URL with no '/' gives "".
        defaultBaseUrl = configUrl == null ? "" : configUrl.substring(0, configUrl.lastIndexOf('/') + 1);
        String stored = prefs(context).getString(KEY_BASE_URL, null);
        // A stored root, even one set in an earlier run, wins over the default.
        baseUrl = stored != null ? stored : defaultBaseUrl;
        DownloadCheck.setAllowedRoot(baseUrl);
    }

    /**
     * Stores the remote root (a trailing '/' is added when missing) and uses it from now on; null
     * goes back to the default.
     */
    public static void setBaseUrl(Context context, String url) {
        // Adds the trailing slash so that joining baseUrl + path always has a separator, e.g.
        // "x/y" becomes "x/y/".
        if (url != null && !url.endsWith("/")) {
            url = url + "/";
        }
        if (url == null) {
            // Clearing the setting also drops the stored value, so the next init falls back to the
            // default again.
            prefs(context).edit().remove(KEY_BASE_URL).apply();
            baseUrl = defaultBaseUrl;
        } else {
            prefs(context).edit().putString(KEY_BASE_URL, url).apply();
            baseUrl = url;
        }
        DownloadCheck.setAllowedRoot(baseUrl);
    }

    private static SharedPreferences prefs(Context context) {
        // Uses the application context, so the preferences do not depend on the caller's activity.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
