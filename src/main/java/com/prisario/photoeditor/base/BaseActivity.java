package com.prisario.photoeditor.base;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of the photo editor's screens (not the gallery's com.prisario.gallery.base.BaseActivity):
 * the context its panels, pages and popups inflate their views with.
 */
public abstract class BaseActivity extends AppCompatActivity {
}
