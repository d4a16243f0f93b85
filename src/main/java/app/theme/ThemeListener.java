/*
 * Called by ThemeManager with the current theme after each applied change.
 */
package app.theme;

public interface ThemeListener {

    void onThemeChanged(Theme theme);
}
