/*
 * Adds a shared toolbar and menu refresh to BaseActivity: once content is ready it looks up
 * custom_toolbar_layout, sets it up with an empty title when shouldShowTitle allows, and
 * initializes TimeFormat, while every theme change also invalidates the options menu.
 */
package com.prisario.gallery.base;

import android.os.Bundle;
import android.view.View;

import com.prisario.gallery.view.CustomToolbarLayout;

import app.gallery.imageops.TimeFormat;
import app.theme.Theme;

import photo.view.hd.gallery.R;

public abstract class BaseGalleryActivity extends BaseActivity {

    protected CustomToolbarLayout toolbarLayout;

    public void onThemeChanged(Theme info) {
        super.onThemeChanged(info);
        invalidateOptionsMenu();
    }

    protected void onContentReady(View rootView, Bundle savedInstanceState) {
        super.onContentReady(rootView, savedInstanceState);
        toolbarLayout = this.rootView.findViewById(R.id.custom_toolbar_layout);
        if (toolbarLayout != null && shouldShowTitle()) {
            toolbarLayout.setupToolbar(this, "");
        }
        TimeFormat.init();
    }


}
