package com.prisario.photoeditor.model.download;

/**
 * The editor's material downloads. init records where the editor's update and material
 * configuration is published and how often it is checked.
 */
public class DownloadTask {

    private static volatile int updateIntervalMinutes;
    private static volatile String updateUrl;

    /**
     * Remembers the configuration URL and the time between checks, in minutes. Nothing is
     * fetched here.
     */
    public static void init(int intervalMinutes, String url) {
        updateIntervalMinutes = intervalMinutes;
        updateUrl = url;
    }

    /** The configuration URL given to init, or null before it. */
    public static String getUpdateUrl() {
        return updateUrl;
    }

    /** The time between checks given to init, in minutes. */
    public static int getUpdateInterval() {
        return updateIntervalMinutes;
    }
}
