package app.theme;

/**
 * getTheme always returns the one PlainTheme built here; setTheme leaves it unchanged.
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
}
