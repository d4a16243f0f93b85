/*
 * A single shared, mutable set of dialog colours plus a day or night style. Writers chain the
 * setters, and readers call the getters when they build a dialog. Values stay until they are
 * overwritten, so every later reader sees the last values written, from whatever caller.
 */
package lib.common.support.dialog;

/**
 * The colors the settings dialogs are drawn with, set from the current theme whenever it changes
 * (see SettingActivity.onThemeChanged), so a dialog opened later matches the theme. Each setter
 * returns this instance so the calls chain. A color of 0 means "not set": the dialog keeps its
 * own.
 */
public class DialogStyle {

    /** Day style, as {@code ClickGuard.getStyle} gives it. */
    public static final int STYLE_DAY = 0;
    /** Night style. */
    public static final int STYLE_NIGHT = 1;

    /**
     * Created eagerly, and kept as the only instance by the private constructor.
     */
    private static final DialogStyle INSTANCE = new DialogStyle();

    /**
     * Starts in day style with every colour 0 (unset) until a setter runs.
     */
    private int style = STYLE_DAY;
    private int contentColor;
    private int accentColor;
    private int backgroundColor;
    private int buttonColor;

    private DialogStyle() {
    }

    public static DialogStyle getInstance() {
        return INSTANCE;
    }

    /**
     * Stores the value as given, with no check that it is STYLE_DAY or STYLE_NIGHT.
     */
    public DialogStyle setStyle(int style) {
        this.style = style;
        return this;
    }

    public DialogStyle setContentColor(int contentColor) {
        this.contentColor = contentColor;
        return this;
    }

    public DialogStyle setAccentColor(int accentColor) {
        this.accentColor = accentColor;
        return this;
    }

    public DialogStyle setBackgroundColor(int backgroundColor) {
        this.backgroundColor = backgroundColor;
        return this;
    }

    public DialogStyle setButtonColor(int buttonColor) {
        this.buttonColor = buttonColor;
        return this;
    }

    public int getStyle() {
        return style;
    }

    /** Color of titles and texts. */
    public int getContentColor() {
        return contentColor;
    }

    /** Color of the current choice. */
    public int getAccentColor() {
        return accentColor;
    }

    /** Color of the dialog window. */
    public int getBackgroundColor() {
        return backgroundColor;
    }

    /** Color of the button texts. */
    public int getButtonColor() {
        return buttonColor;
    }
}
