package app.theme;

/**
 * getTheme (and the day and night themes) always return the one PlainTheme built here; setTheme
 * leaves it unchanged.
 */
class DefaultThemeProvider implements ThemeProvider {

    private final Theme defaultTheme;

    DefaultThemeProvider() {
        defaultTheme = new PlainTheme();
    }

    @Override
    public void setTheme(Theme theme) {

    }

    @Override
    public Theme getTheme() {
        return defaultTheme;
    }

    @Override
    public Theme getDayTheme() {
        return defaultTheme;
    }

    @Override
    public Theme getNightTheme() {
        return defaultTheme;
    }
}
