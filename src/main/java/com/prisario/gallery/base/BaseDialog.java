/*
 * Base for app dialogs: subclasses supply the content view and override hooks (bottom placement,
 * full width, keyboard, dim amount) that onCreate reads once to set up the window's background,
 * gravity, animation, width and soft-input mode. When the content's root_layout is a
 * ConfigurationLinearLayout, later configuration changes resize the window through setSize.
 */
package com.prisario.gallery.base;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatDialog;

import com.lb.library.ScreenUtils;
import com.lb.library.configuration.ConfigurationChangeListener;
import com.lb.library.configuration.ConfigurationLinearLayout;

import app.dialog.PrivacyPolicyLauncher;
import app.theme.ThemeManager;

import photo.view.hd.gallery.R;

public abstract class BaseDialog extends AppCompatDialog {

    protected BaseDialog(Context context) {
        super(context);
        this.context = context;
    }

    protected Context context;
    protected View contentView;

    /**
     * Any exception thrown by the framework's dismiss is printed and swallowed, so callers can
     * dismiss without guarding against it.
     */
    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Private and constant, so every dialog built on this class is cancelable and subclasses
     * cannot change that by overriding.
     */
    private boolean isCancelable() {
        return true;
    }

    protected float getDimAmount() {
        return 0.5f;
    }

    /**
     * Bottom dialogs use the bottom animation style and all others the scale style; the value is
     * read only in onCreate, so a later change has no effect.
     */
    protected int getAnimStyle() {
        return (isBottom() ? R.style.dialog_bottom_anim_style : R.style.libfile_dialog_anim_scale_style);
    }

    protected boolean isBottom() {
        return false;
    }

    protected boolean isFullWidth() {
        return false;
    }

    protected boolean isAdjustInput() {
        return false;
    }

    protected abstract View createContentView();

    /**
     * Applies raw layout params, so pass pixel sizes or MATCH_PARENT/WRAP_CONTENT; it does nothing
     * while the dialog has no window.
     */
    public void setSize(int width, int height) {
        Window window = getWindow();
        if (window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = width;
            params.height = height;
            window.setAttributes(params);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        if (window != null) {
            // Full-width dialogs get a plain white background; others use the current theme's
            // dialog background.
            window.setBackgroundDrawable(isFullWidth() ? new ColorDrawable(Color.WHITE) : ThemeManager.getInstance().getTheme().getDialogBackground());
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = isBottom() ? Gravity.BOTTOM : PrivacyPolicyLauncher.gravity;
            params.dimAmount = getDimAmount();
            params.windowAnimations = getAnimStyle();
            if (isFullWidth()) {
                params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            }
            if (isAdjustInput()) {
                // Dialogs that ask for input get the keyboard shown when they take focus; clearing
                // FLAG_ALT_FOCUSABLE_IM below lets their fields use the soft keyboard in the
                // ordinary way.
                params.softInputMode = WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE;
            }
            window.setAttributes(params);
            window.clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);
        }
        setCancelable(isCancelable());
        // createContentView must return a non-null view, since it is searched for root_layout
        // right away.
        contentView = createContentView();
        View root = contentView.findViewById(R.id.root_layout);
        if (root instanceof ConfigurationLinearLayout) {
            ((ConfigurationLinearLayout) root).setConfigurationChangeListener(new ConfigurationChangeListener() {
                @Override
                public void onConfigurationChanged(Configuration configuration) {
                    // Width is the shorter screen side, so on a 1080x2340 screen the dialog stays
                    // 1080 px wide in both orientations while the height wraps the content; this
                    // runs only on configuration changes, not when the dialog is first shown.
                    int width = Math.min(ScreenUtils.getScreenWidth(context), ScreenUtils.getScreenHeight(context));
                    setSize(isFullWidth() ? ViewGroup.LayoutParams.MATCH_PARENT : width, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            });
        }
        setContentView(contentView);
    }

}
