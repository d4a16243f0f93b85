/*
 * Default light theme with white backgrounds and a blue accent; state-dependent colors are picked
 * by ThemeColors from three flags that all default to true. A subclass can flip isTintEnabled to
 * switch text, content, scrim and dividers to white variants. isShadowEnabled controls the hint
 * and disabled colors, and isCompact the icon and link colors. Derived getters such as button,
 * primary, title and toolbar follow whatever the subclass overrides.
 */
package app.theme;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public abstract class AbstractTheme implements Theme {

    @Override
    public Drawable getBackgroundDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public boolean isNightMode() {
        return false;
    }

    @Override
    public int getTextColor() {
        // With the default flag this is 0xDE000000, black at alpha 222/255, about 87%.
        return ThemeColors.getTintColor(isTintEnabled());
    }

    @Override
    public Drawable getPressedDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public int getHintColor() {
        return ThemeColors.getTintColor(isShadowEnabled());
    }

    @Override
    public boolean isShadowEnabled() {
        return true;
    }

    @Override
    public boolean isTintEnabled() {
        return true;
    }

    @Override
    public int getAccentColor() {
        return Color.BLUE;
    }

    @Override
    public int getElevation() {
        return 0;
    }

    @Override
    public int getIconColor() {
        // 0x8A000000 by default: black at alpha 138/255, about 54%.
        return ThemeColors.getAltTintColor(isCompact());
    }

    @Override
    public Drawable getDividerDrawable() {
        return new ColorDrawable(Color.WHITE);
    }

    @Override
    public int getLinkColor() {
        return ThemeColors.getTintColor(isCompact());
    }

    public int getScrimColor() {
        // Alpha 0x0D is 13/255, about 5%: a faint black overlay when tinted, a faint white one
        // otherwise.
        return isTintEnabled() ? 0x0D000000 : 0x0DFFFFFF;
    }

    public int getDisabledColor() {
        return ThemeColors.getAltTintColor(isShadowEnabled());
    }

    public boolean isCompact() {
        return true;
    }

    /**
     * White, the color of the default background drawable.
     */
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    @Override
    public int getButtonColor() {
        return getAccentColor();
    }

    @Override
    public int getContentColor() {
        return ThemeColors.getAltTintColor(isTintEnabled());
    }

    /**
     * Built from getBackgroundColor, so a subclass overriding only that color changes dialogs and
     * popups too; getBackgroundDrawable does not follow it.
     */
    @Override
    public Drawable getDialogBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    /**
     * 0x1F is alpha 31/255, about 12%: a faint black line when tinted, a faint white one otherwise.
     */
    @Override
    public int getDividerColor() {
        return isTintEnabled() ? 0x1F000000 : 0x1FFFFFFF;
    }

    @Override
    public Drawable getPopupBackground() {
        return new ColorDrawable(getBackgroundColor());
    }

    @Override
    public int getPrimaryColor() {
        return getAccentColor();
    }

    /**
     * A light status bar (dark icons) unless the theme is a night theme.
     */
    @Override
    public boolean getStatusBarStyle() {
        return !isNightMode();
    }

    @Override
    public int getTitleColor() {
        return getTextColor();
    }

    @Override
    public int getToolbarColor() {
        return getBackgroundColor();
    }
}
