/*
 * Picks between two theme objects built once per instance by reading the night flag from AppPrefs
 * on every getTheme call; setTheme writes that flag, so a choice made through setTheme shows on
 * the next getTheme.
 */
package app.module.gallery.logic.theme;

import app.common.gallery.module.theme.ImageTabInfo;
import app.gallery.imageops.AppPrefs;
import app.theme.Theme;
import app.theme.ThemeProvider;

/**
 * The app's theme provider: the day or the night {@link ImageTabInfo}, as the day/night setting
 * (AppPrefs key_day_night, true for night) says.
 */
public class ThemeCreator implements ThemeProvider {
    private final ImageTabInfo dayTheme = new ImageTabInfo(false);
    /**
     * The same two objects are returned on every call, so callers can compare the current theme
     * against them by identity.
     */
    private final ImageTabInfo nightTheme = new ImageTabInfo(true);

    /**
     * Saves the choice: a night theme turns the night setting on, any other theme turns it off.
     */
    @Override
    public void setTheme(Theme theme) {
        AppPrefs.getInstance().setDayNight(theme.isNightMode());
    }

    @Override
    public Theme getTheme() {
        return AppPrefs.getInstance().isDayNight() ? nightTheme : dayTheme;
    }

    @Override
    public Theme getDayTheme() {
        return dayTheme;
    }

    @Override
    public Theme getNightTheme() {
        return nightTheme;
    }
}
