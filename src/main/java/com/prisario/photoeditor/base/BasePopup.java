/*
 * A PopupWindow sized to its content that shows the subclass layout, takes focus, and is dismissed
 * by touches outside it.
 */
package com.prisario.photoeditor.base;

import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Base of the photo editor's small popups (not the gallery's menu popup
 * app.gallery.core.popup.BasePopup): inflates {@link #getLayoutResId()} as the window's content,
 * closes on a touch outside it.
 */
public abstract class BasePopup extends PopupWindow {

    protected final BaseActivity activity;
    protected final View contentView;

    protected BasePopup(BaseActivity activity) {
        super(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        this.activity = activity;
        // getLayoutResId is called from this constructor, before the subclass's own fields are
        // set, so it must return a constant and not read instance state.
        contentView = LayoutInflater.from(activity).inflate(getLayoutResId(), null);
        setContentView(contentView);
        setFocusable(true);
        setOutsideTouchable(true);
        // The background is transparent, so only the layout itself draws.
        setBackgroundDrawable(new ColorDrawable(0));
    }

    /** The popup's layout resource. */
    protected abstract int getLayoutResId();
}
