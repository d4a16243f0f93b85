/*
 * Turns a millisecond timestamp into a localized day label through the platform DateUtils. Only
 * the application context is held, so a long-lived formatter does not keep an activity.
 */
package app.gallery.imageops;

import android.content.Context;
import android.text.format.DateUtils;

/** Day labels for grouping images by date, in the device's own date style. */
public class DateLabelFormatter {
    private final Context context;

    public DateLabelFormatter(Context context) {
        this.context = context.getApplicationContext();
    }

    /** The day of the time (ms) with its year, e.g. "March 5, 2021"; one label per day. */
    public String formatDate(long time) {
        return DateUtils.formatDateTime(context, time,
                DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
    }
}
