/*
 * Every entry point ends in onThemeChanged, which repaints from three flags: themedBackground,
 * fixed at construction; themedNavigationIcon, set by whichever of setupToolbar or setNavigation
 * ran last; and shadowVisible, set by setShadowVisible. setupToolbar and setNavigation first go
 * through attach, which installs the bar and sets both titles, and then put their icon and click
 * action in place. The ThemeManager listener is held only between onAttachedToWindow and
 * onDetachedFromWindow. Attaching repaints at once, so a theme change made while the bar was
 * detached is caught up.
 */
package com.prisario.gallery.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;

import app.theme.Theme;
import app.theme.ThemeListener;
import app.theme.ThemeManager;

/**
 * The screens' title bar: a Toolbar that becomes the activity's support action bar (so options
 * menus show in it), with a back arrow, room for a screen's own title view, and the current
 * theme's colors, which it follows while attached. A bar whose layout gives it a background
 * keeps that background, and a navigation icon a screen sets keeps its own colors.
 */
public class CustomToolbarLayout extends Toolbar implements ThemeListener {
    /**
     * True only when no background existed after the superclass constructor ran; otherwise
     * onThemeChanged never touches the background.
     */
    private final boolean themedBackground;
    /**
     * setNavigation clears this so the screen's icon keeps its colors, and setupToolbar sets it
     * again.
     */
    private boolean themedNavigationIcon = true;
    private boolean shadowVisible = true;

    public CustomToolbarLayout(Context context) {
        this(context, null);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs) {
        this(context, attrs, androidx.appcompat.R.attr.toolbarStyle);
    }

    public CustomToolbarLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Checked right after super, once the XML and style attributes are applied, so a
        // background from either counts as the layout's own.
        themedBackground = getBackground() == null;
    }

    public void setupToolbar(Activity activity, int titleRes) {
        setupToolbar(activity, activity.getString(titleRes));
    }

    /**
     * Makes this the activity's action bar with the title, and a back arrow that calls the
     * activity's onBackPressed.
     */
    public void setupToolbar(final Activity activity, String title) {
        attach(activity, title);
        // Mutating before wrapping means the later tint changes only this bar's copy, not other
        // users of the shared resource.
        Drawable back = AppCompatResources.getDrawable(getContext(), androidx.appcompat.R.drawable.abc_ic_ab_back_material);
        themedNavigationIcon = true;
        setNavigationIcon(back == null ? null : DrawableCompat.wrap(back.mutate()));
        setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        // Repaints at once so the new icon is tinted even when the bar is already attached and no
        // theme change follows.
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    /**
     * Like {@link #setupToolbar(Activity, String)}, with the screen's own navigation icon (shown in
     * its own colors) and click action.
     */
    public void setNavigation(Activity activity, String title, int iconRes, View.OnClickListener listener) {
        attach(activity, title);
        themedNavigationIcon = false;
        // This icon is not tinted, because themedNavigationIcon is already false when
        // onThemeChanged runs next.
        setNavigationIcon(iconRes);
        setNavigationOnClickListener(listener);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    /**
     * Shows or hides the shadow under the bar (it shows only where the theme has shadows).
     */
    public void setShadowVisible(boolean visible) {
        shadowVisible = visible;
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    /**
     * Puts a screen's own view (e.g. a selection title) into the bar.
     */
    public void addCustomView(View view, ViewGroup.LayoutParams params) {
        addView(view, params);
    }

    /**
     * The bar itself, which holds the menu items' views.
     */
    public View getView() {
        return this;
    }

    /**
     * Bar color (unless the layout gave one), title color, the tint of the back arrow and of the
     * overflow icon, and the shadow.
     */
    @Override
    public void onThemeChanged(Theme theme) {
        if (themedBackground) {
            setBackgroundColor(theme.getToolbarColor());
        }
        setTitleTextColor(theme.getTitleColor());
        Drawable navigation = getNavigationIcon();
        if (navigation != null && themedNavigationIcon) {
            DrawableCompat.setTint(navigation, theme.getTitleColor());
        }
        Drawable overflow = getOverflowIcon();
        if (overflow != null) {
            // Mutating keeps this tint off the overflow drawable that other bars share.
            DrawableCompat.setTint(overflow.mutate(), theme.getTitleColor());
        }
        // The shadow is 4 dp of elevation turned into pixels (4 * density 2.0 gives 8 px), and
        // only when both the caller and the theme allow it.
        float elevation = shadowVisible && theme.isShadowEnabled() ? 4 * getResources().getDisplayMetrics().density : 0f;
        setElevation(elevation);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeManager.getInstance().addListener(this);
        onThemeChanged(ThemeManager.getInstance().getTheme());
    }

    @Override
    protected void onDetachedFromWindow() {
        // Removing the listener before the superclass detaches stops theme changes from reaching a
        // bar that is off screen.
        ThemeManager.getInstance().removeListener(this);
        super.onDetachedFromWindow();
    }

    private void attach(Activity activity, String title) {
        // Other activities get no support action bar, so their options menus don't appear here,
        // while the title and navigation still work.
        if (activity instanceof AppCompatActivity) {
            ((AppCompatActivity) activity).setSupportActionBar(this);
        }
        setTitle(title);
        // The action bar takes the activity's title once the activity is created: the screen's
        // title, not the app's label.
        activity.setTitle(title);
    }
}
