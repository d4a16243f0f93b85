/*
 * Builds clock-style position strings from milliseconds; it has no state, so any thread may call
 * it.
 */
package com.prisario.gallery.module.video.util;

import java.util.Locale;

/**
 * Formats media positions for display.
 */
public class TimeUtil {

    /**
     * Formats milliseconds as m:ss, or h:mm:ss from one hour on. For example 83500 gives 1:23 and
     * 3723000 gives 1:02:03. Negative values count as 0.
     */
    public static String format(long millis) {
        long totalSeconds = Math.max(0, millis) / 1000;
        long hours = totalSeconds / 3600;
        // Dividing by 60 and then taking the remainder gives the minutes within the hour: 3723 s
        // gives 62 minutes, and 62 % 60 leaves 2.
        long minutes = totalSeconds / 60 % 60;
        long seconds = totalSeconds % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%d:%02d", minutes, seconds);
    }
}
