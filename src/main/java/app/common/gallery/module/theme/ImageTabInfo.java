/*
 * Supplies fixed color values and simple drawables for the gallery screens, choosing one of two
 * palettes once in the constructor from the night flag. One blue serves as the accent, primary,
 * button, link and selected-tab color in both palettes. Tint and shadow are on only in day mode,
 * and each drawable getter builds a new instance on every call.
 */
package app.common.gallery.module.theme;

import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

import app.theme.AbstractTheme;

/**
 * The gallery's theme: one palette for the day theme and one for the night theme. Colors are
 * packed ARGB ints.
 */
public class ImageTabInfo extends AbstractTheme {
    /**
     * Opaque blue used by both palettes for every highlight color.
     */
    private static final int PRIMARY = 0xFF007AFF;

    private final boolean night;
    private final int backgroundColor;
    private final int toolbarColor;
    private final int textColor;
    private final int contentColor;
    private final int hintColor;
    private final int iconColor;
    private final int dividerColor;
    private final int pressedColor;
    private final int dialogBackgroundColor;
    private final int popupBackgroundColor;
    private final int tabNormalColor;

    /**
     * @param night true for the night palette (dark backgrounds, light text), false for the day one
     */
    public ImageTabInfo(boolean night) {
        this.night = night;
        // Night values are white with partial alpha: 0xDE is 222 of 255, about 87% opaque, 0x99
        // about 60%, 0x61 about 38% and 0x1F about 12%.
        if (night) {
            backgroundColor = 0xFF121212;
            toolbarColor = 0xFF1E1E1E;
            textColor = 0xDEFFFFFF;
            contentColor = 0x99FFFFFF;
            hintColor = 0x61FFFFFF;
            iconColor = 0xB3FFFFFF;
            dividerColor = 0x1FFFFFFF;
            pressedColor = 0x1FFFFFFF;
            dialogBackgroundColor = 0xFF303030;
            popupBackgroundColor = 0xFF2B2B2B;
            tabNormalColor = 0x99FFFFFF;
        } else {
            // Day values mirror the night ones in black with the same alpha steps, plus 0x8A,
            // about 54%, for secondary text and icons.
            backgroundColor = 0xFFFFFFFF;
            toolbarColor = 0xFFFFFFFF;
            textColor = 0xDE000000;
            contentColor = 0x8A000000;
            hintColor = 0x61000000;
            iconColor = 0x8A000000;
            dividerColor = 0x1F000000;
            pressedColor = 0x1F000000;
            dialogBackgroundColor = 0xFFFFFFFF;
            popupBackgroundColor = 0xFFFFFFFF;
            tabNormalColor = 0x8A000000;
        }
    }

    @Override
    public boolean isNightMode() {
        return night;
    }

    /**
     * Dark tints on the light day palette, light ones at night.
     */
    @Override
    public boolean isTintEnabled() {
        // Returns true only for the day palette.
        return !night;
    }

    @Override
    public boolean isShadowEnabled() {
        // Shadows likewise appear only on the day palette.
        return !night;
    }

    @Override
    public int getAccentColor() {
        return PRIMARY;
    }

    @Override
    public int getPrimaryColor() {
        return PRIMARY;
    }

    @Override
    public int getButtonColor() {
        return PRIMARY;
    }

    @Override
    public int getLinkColor() {
        return PRIMARY;
    }

    @Override
    public int getBackgroundColor() {
        return backgroundColor;
    }

    @Override
    public Drawable getBackgroundDrawable() {
        // A new drawable on each call, so a change one caller makes to its bounds or alpha does
        // not reach another.
        return new ColorDrawable(backgroundColor);
    }

    @Override
    public int getToolbarColor() {
        return toolbarColor;
    }

    @Override
    public int getTextColor() {
        return textColor;
    }

    @Override
    public int getTitleColor() {
        // Titles use the body text color, not a separate value.
        return textColor;
    }

    @Override
    public int getContentColor() {
        return contentColor;
    }

    @Override
    public int getHintColor() {
        return hintColor;
    }

    @Override
    public int getIconColor() {
        return iconColor;
    }

    @Override
    public int getDividerColor() {
        return dividerColor;
    }

    @Override
    public Drawable getDividerDrawable() {
        return new ColorDrawable(dividerColor);
    }

    @Override
    public Drawable getPressedDrawable() {
        return new ColorDrawable(pressedColor);
    }

    /**
     * Plain color for callers that paint their own dialog shape; the drawable version below adds
     * rounded corners.
     */
    public int getDialogBackgroundColor() {
        return dialogBackgroundColor;
    }

    /**
     * The dialog color with 8dp rounded corners.
     */
    @Override
    public Drawable getDialogBackground() {
        // At density 2 the radius becomes 16 pixels.
        return roundRect(dialogBackgroundColor, 8f);
    }

    /**
     * The popup color with 4dp rounded corners.
     */
    @Override
    public Drawable getPopupBackground() {
        return roundRect(popupBackgroundColor, 4f);
    }

    /**
     * Icons in the title bar, in the title's color.
     */
    public int getTitleIconColor() {
        return textColor;
    }

    public int getTabSelectedColor() {
        return PRIMARY;
    }

    public int getTabNormalColor() {
        return tabNormalColor;
    }

    private static Drawable roundRect(int color, float radiusDp) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // Converts dp to pixels with the system display density rather than a context's, so the
        // result does not depend on any activity's configuration; 4dp at density 3 gives 12px.
        drawable.setCornerRadius(radiusDp * Resources.getSystem().getDisplayMetrics().density);
        return drawable;
    }
}
