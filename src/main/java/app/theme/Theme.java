package app.theme;

import android.graphics.drawable.Drawable;

/**
 * Color values are packed ARGB ints in the android.graphics.Color format.
 */
public interface Theme {

    int getAccentColor();

    Drawable getBackgroundDrawable();

    Drawable getDividerDrawable();

    int getElevation();

    int getHintColor();

    int getIconColor();

    int getLinkColor();

    Drawable getPressedDrawable();

    int getTextColor();

    boolean isNightMode();

    boolean isShadowEnabled();

    boolean isTintEnabled();

    int getBackgroundColor();

    int getButtonColor();

    /**
     * Secondary text, e.g. a dialog's message.
     */
    int getContentColor();

    Drawable getDialogBackground();

    int getDividerColor();

    Drawable getPopupBackground();

    int getPrimaryColor();

    /**
     * True for a light status bar (dark icons), false for a dark one (light icons).
     */
    boolean getStatusBarStyle();

    int getTitleColor();

    int getToolbarColor();
}
