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
}
