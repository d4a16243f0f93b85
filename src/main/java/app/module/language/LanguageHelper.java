/*
 * Works out the locale on each call from an optional checker and puts it into resources in three
 * ways: wrapContext builds a new context for an activity, applyLocale changes the application's
 * resources in place, and onConfigurationChanged puts the choice back after a system change.
 * restart applies the locale and then recreates the activity.
 */
package app.module.language;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import app.locale.LanguageUtils;

/**
 * The app's display language: English when the setting says so (asked through a
 * {@link LanguageChecker}), otherwise the phone's own language.
 */
public class LanguageHelper {

    /**
     * Tells whether the app is to be shown in English whatever the phone's language.
     */
    public interface LanguageChecker {
        boolean isUseEnglish();
    }

    /**
     * Volatile so that a checker set on one thread is seen by the others.
     */
    private static volatile LanguageChecker languageChecker;

    public static void setLanguageChecker(LanguageChecker checker) {
        languageChecker = checker;
    }

    /**
     * English when the checker says so; the phone's language otherwise (also while no checker is
     * set).
     */
    public static Locale getAppLocale() {
        // Read once into a local so the null check and the call use the same checker, even if
        // another thread replaces it meanwhile.
        LanguageChecker checker = languageChecker;
        if (checker != null && checker.isUseEnglish()) {
            return Locale.ENGLISH;
        }
        return LanguageUtils.getLocale();
    }

    /**
     * A context whose resources use the app's locale, for an activity's base context.
     */
    public static Context wrapContext(Context base) {
        // Copied so the base context's own configuration is left as it was; only the new context
        // carries the locale.
        Configuration configuration = new Configuration(base.getResources().getConfiguration());
        configuration.setLocale(getAppLocale());
        return base.createConfigurationContext(configuration);
    }

    /**
     * Puts the app's locale into the context's own resources (for the application context, whose
     * strings toasts and background work use).
     */
    public static void applyLocale(Context context) {
        Resources resources = context.getResources();
        Locale locale = getAppLocale();
        Configuration configuration = new Configuration(resources.getConfiguration());
        // Already in the app's locale, for example English wanted and English already set: the
        // update is skipped.
        if (locale.equals(configuration.locale)) {
            return;
        }
        configuration.setLocale(locale);
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * A configuration change (e.g. the phone's language) resets the resources to the system's
     * locale; the app's own choice is put back.
     */
    public static void onConfigurationChanged(Context context, Configuration newConfig) {
        Resources resources = context.getResources();
        // The new configuration is copied so the system's object is not changed.
        Configuration configuration = new Configuration(newConfig);
        configuration.setLocale(getAppLocale());
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    }

    /**
     * Shows the activity again in the language now chosen. The other open screens follow when they
     * come back to the front (ActivityDelegate.onResume).
     */
    public static void restart(Activity activity) {
        // The application context is switched first, so strings loaded outside the recreated
        // activity also use the new language.
        applyLocale(activity.getApplicationContext());
        activity.recreate();
    }
}
