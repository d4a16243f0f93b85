/*
 * Reads the device-wide locale from the system resources rather than the app's own configuration.
 */
package app.locale;

import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import java.util.Locale;

/**
 * Locale helpers.
 */
public class LanguageUtils {

    /**
     * The phone's own language setting, whatever language the app is currently shown in.
     */
    public static Locale getLocale() {
        Configuration configuration = Resources.getSystem().getConfiguration();
        // From API 24 the configuration holds a locale list, and its first entry is the primary
        // one.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return configuration.getLocales().get(0);
        }
        return configuration.locale;
    }
}
