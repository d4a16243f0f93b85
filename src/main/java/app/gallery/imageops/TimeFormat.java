/*
 * Formats dates, times and durations for the UI, caching locale-bound formatters in static state.
 * Every formatting call first runs init, which rebuilds the cache when the default locale differs
 * from the one it was built for, so reset only forces an early rebuild. The methods are
 * synchronized because the shared SimpleDateFormat and DateFormat objects are not thread-safe.
 */
package app.gallery.imageops;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Date and time texts. The formatters depend on the locale, so they are kept until
 * {@link #reset()} (a configuration or language change) and built again for the new locale.
 */
public class TimeFormat {
    private static final Map<String, SimpleDateFormat> PATTERNS = new HashMap<>();
    private static DateFormat dayFormat;
    private static Locale locale;

    private TimeFormat() {
    }

    /** Builds the formatters for the current locale if they are missing or the locale changed. */
    public static synchronized void init() {
        Locale current = Locale.getDefault();
        // The first call, a call after reset, or a change of default locale all rebuild; otherwise
        // the cached formatters are kept.
        if (dayFormat == null || !current.equals(locale)) {
            PATTERNS.clear();
            locale = current;
            dayFormat = DateFormat.getDateInstance(DateFormat.MEDIUM, current);
        }
    }

    /** Drops the formatters; the next use builds them for the locale then in force. */
    public static synchronized void reset() {
        PATTERNS.clear();
        dayFormat = null;
        locale = null;
    }

    /** The day of the time (ms) as a localized date without time, e.g. "Mar 5, 2021". */
    public static synchronized String formatDay(long time) {
        init();
        return dayFormat.format(new Date(time));
    }

    /** The time of day of the time (ms), localized and short, e.g. "3:05 PM". */
    public static synchronized String formatTime(long time) {
        init();
        // Built anew on each call, from the locale that init stored.
        return DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(new Date(time));
    }

    /** The time (ms) in the given SimpleDateFormat pattern. */
    public static synchronized String format(long time, String pattern) {
        init();
        SimpleDateFormat format = PATTERNS.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, locale);
            PATTERNS.put(pattern, format);
        }
        return format.format(new Date(time));
    }

    /** A duration (ms) as "mm:ss", or "h:mm:ss" from one hour on. */
    public static String formatDuration(long duration) {
        // Negative durations count as zero. For 3725000 ms: 3725 s, hours 1, minutes 2, seconds 5,
        // giving 1:02:05; 65000 ms gives 01:05.
        long seconds = Math.max(0L, duration) / 1000L;
        long hours = seconds / 3600L;
        long minutes = seconds / 60L % 60L;
        long secs = seconds % 60L;
        if (hours > 0) {
            // Locale.US keeps the digits ASCII whatever the default locale.
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, secs);
    }
}
