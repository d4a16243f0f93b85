/*
 * Source of the current, day and night themes that ThemeManager queries.
 */
package app.theme;

public interface ThemeProvider {

    void setTheme(Theme theme);

    Theme getTheme();

    Theme getDayTheme();

    Theme getNightTheme();
}
