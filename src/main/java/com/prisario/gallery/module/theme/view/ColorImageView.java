/*
 * Keeps a checked flag and pushes it two ways: into the drawable state as state_checked, and into
 * a single-color tint read from ThemeManager at the moment of change. Only construction,
 * setChecked and setSelected recompute the tint, so a later theme change shows only after one of
 * them runs. updateSelectBackground acts on a separate view supplied from outside and is only
 * called by other code.
 */
package com.prisario.gallery.module.theme.view;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.widget.ImageViewCompat;

import app.theme.Theme;
import app.theme.ThemeManager;

/**
 * A check mark or icon that takes the theme's colors: the accent color while checked, the icon
 * color otherwise. It can also show a companion view (e.g. a scrim over a picture) while
 * selected.
 */
public class ColorImageView extends AppCompatImageView implements Checkable {
    /**
     * Merged into the drawable state while checked, so selectors that use state_checked match.
     */
    private static final int[] CHECKED_STATE_SET = {android.R.attr.state_checked};

    private boolean checked;
    private View selectBackground;

    public ColorImageView(Context context) {
        super(context);
        updateTint();
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        updateTint();
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        updateTint();
    }

    @Override
    public void setChecked(boolean checked) {
        // Skipping an unchanged value avoids rebuilding the drawable state and the tint for
        // nothing.
        if (this.checked != checked) {
            this.checked = checked;
            refreshDrawableState();
            updateTint();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        updateTint();
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // Asks for one extra slot so that state_checked fits; mergeDrawableStates writes into that
        // reserved space.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE_SET);
        }
        return state;
    }

    /**
     * The view that {@link #updateSelectBackground} shows or clears.
     */
    public void setSelectBackground(View selectBackground) {
        this.selectBackground = selectBackground;
    }

    /**
     * Covers the select background with a light wash of the accent color while selected, and
     * clears it otherwise.
     */
    public void updateSelectBackground(boolean selected) {
        if (selectBackground != null) {
            int accent = ThemeManager.getInstance().getTheme().getAccentColor();
            // The accent's RGB is kept and its alpha is replaced by 0x4D (77 of 255, about 30%
            // opacity), so 0xFF112233 becomes 0x4D112233. When not selected it sets 0, a fully
            // transparent color.
            selectBackground.setBackgroundColor(selected ? (accent & 0x00FFFFFF) | 0x4D000000 : 0);
        }
    }

    private void updateTint() {
        Theme theme = ThemeManager.getInstance().getTheme();
        // Selected counts the same as checked, so a selected but unchecked view is still tinted
        // with the accent.
        int color = checked || isSelected() ? theme.getAccentColor() : theme.getIconColor();
        ImageViewCompat.setImageTintList(this, ColorStateList.valueOf(color));
    }
}
