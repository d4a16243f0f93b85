/*
 * Static hooks that each activity calls from its own lifecycle methods. onCreate records the
 * locale a screen was built with, and onResume compares it with the current app locale. All state
 * is one weak map keyed by activity.
 */
package app.core.lifecycle;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Bundle;

import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import app.module.language.LanguageHelper;

/**
 * Keeps every screen in the app's display language (see {@link LanguageHelper}): the screen's
 * context is wrapped with that locale, and a screen shown in another language than the one now
 * chosen is recreated when it comes back to the front.
 */
public class ActivityDelegate {
    /** The locale each live screen was created with. */
    private static final Map<Activity, Locale> shownLocales = new WeakHashMap<>();

    /**
     * The activity's base context with the app's locale.
     */
    public static Context wrapContext(Context base) {
        return LanguageHelper.wrapContext(base);
    }

    public static void onCreate(Activity activity, Bundle savedInstanceState) {
        // The locale is applied before it is recorded, so the stored value is the one this screen
        // is built with.
        LanguageHelper.applyLocale(activity.getApplicationContext());
        shownLocales.put(activity, LanguageHelper.getAppLocale());
    }

    /**
     * The language was changed while the screen was in the background: it is built again.
     */
    public static void onResume(Activity activity) {
        Locale shown = shownLocales.get(activity);
        // A screen missing from the map, because it never went through onCreate or was already
        // removed, is never recreated.
        if (shown != null && !shown.equals(LanguageHelper.getAppLocale())) {
            // The entry is dropped before recreate, and the recreated screen's onCreate stores the
            // current locale afresh.
            shownLocales.remove(activity);
            activity.recreate();
        }
    }

    public static void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LanguageHelper.onConfigurationChanged(activity, newConfig);
    }

    public static void onDestroy(Activity activity) {
        // Weak keys would drop the entry later anyway; removing it here frees it at once.
        shownLocales.remove(activity);
    }
}
