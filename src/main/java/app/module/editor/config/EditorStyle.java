/*
 * Holds one shared set of editor look settings, a click guard and four colour values, which are
 * filled through chained setters such as getInstance().setThemeColor(c).setTextColor(t).
 */
package app.module.editor.config;

import app.gallery.imageops.ClickGuard;

/**
 * The look the photo editor takes over from the gallery: its click guard and its colors. Set
 * once at process start; each setter returns this instance so the calls chain.
 */
public class EditorStyle {
    /**
     * Created when the class loads, so getInstance never returns null; until set, the guard is
     * null and each colour is 0.
     */
    private static final EditorStyle INSTANCE = new EditorStyle();

    private ClickGuard clickGuard;
    private int themeColor;
    private int textColor;
    private int backgroundColor;
    private int dividerColor;

    /**
     * Private so that the object from getInstance is the only one.
     */
    private EditorStyle() {
    }

    public static EditorStyle getInstance() {
        return INSTANCE;
    }

    public EditorStyle setClickGuard(ClickGuard clickGuard) {
        this.clickGuard = clickGuard;
        return this;
    }

    public EditorStyle setThemeColor(int themeColor) {
        this.themeColor = themeColor;
        return this;
    }

    public EditorStyle setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public EditorStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public EditorStyle setDividerColor(int dividerColor) {
        this.dividerColor = dividerColor;
        return this;
    }
}
