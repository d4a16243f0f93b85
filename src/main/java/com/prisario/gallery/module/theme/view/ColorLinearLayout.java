/*
 * Tints every direct ImageView child of the row with one ColorStateList. The color is read from
 * the current theme on inflation, on each added child, and whenever the theme color is switched on
 * or off. Deeper descendants and children that are not ImageViews are left as they are.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.widget.ImageViewCompat;

import app.theme.ThemeManager;

/**
 * A row whose icons (its ImageView children) take the theme's primary color; with the theme
 * color turned off they show in their own colors.
 */
public class ColorLinearLayout extends LinearLayout {
    private boolean themeColorEnabled = true;

    public ColorLinearLayout(Context context) {
        super(context);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ColorLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setThemeColorEnabled(boolean enabled) {
        themeColorEnabled = enabled;
        applyColor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        applyColor();
    }

    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        // Each added child re-tints all children, so views added after inflation get the color
        // too.
        applyColor();
    }

    private void applyColor() {
        // A null tint list removes any tint, so each drawable draws in its own colors.
        ColorStateList tint = themeColorEnabled
                ? ColorStateList.valueOf(ThemeManager.getInstance().getTheme().getPrimaryColor()) : null;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof ImageView) {
                ImageViewCompat.setImageTintList((ImageView) child, tint);
            }
        }
    }
}
