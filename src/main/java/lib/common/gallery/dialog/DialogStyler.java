/*
 * Static helpers shared by the settings dialogs. Each one reads the DialogStyle singleton at the
 * moment it is called, so a style change affects only dialogs built afterwards. In every helper a
 * colour of 0 means unset and leaves the view untouched.
 */
package lib.common.gallery.dialog;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.TextView;

import lib.common.support.dialog.DialogStyle;

/**
 * Dresses the settings dialogs in the colors of {@link DialogStyle}; colors that are not set
 * leave the dialog's own.
 */
final class DialogStyler {

    /**
     * Not instantiable; every member is static.
     */
    private DialogStyler() {
    }

    /** The window gets the style's background with 8dp rounded corners. */
    static void styleWindow(Dialog dialog) {
        int color = DialogStyle.getInstance().getBackgroundColor();
        // The window can be null, and then the default background stays.
        if (color != 0 && dialog.getWindow() != null) {
            GradientDrawable background = new GradientDrawable();
            background.setColor(color);
            // The 8dp radius is converted to pixels through the screen density. For example, a
            // density of 3 gives 24 pixels.
            background.setCornerRadius(8f * dialog.getContext().getResources().getDisplayMetrics().density);
            dialog.getWindow().setBackgroundDrawable(background);
        }
    }

    static void styleText(TextView view) {
        int color = DialogStyle.getInstance().getContentColor();
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    static void styleButton(TextView view) {
        int color = DialogStyle.getInstance().getButtonColor();
        if (color != 0) {
            view.setTextColor(color);
        }
    }

    /** A pressed highlight that shows on the style's background: light at night, dark by day. */
    static Drawable createRowBackground() {
        StateListDrawable background = new StateListDrawable();
        // These are ARGB values: white at 0x33 alpha for the night style, and black at 0x1F alpha
        // otherwise.
        int pressed = DialogStyle.getInstance().getStyle() == DialogStyle.STYLE_NIGHT ? 0x33FFFFFF : 0x1F000000;
        background.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(pressed));
        // The empty state set matches any state. StateListDrawable takes the first match, so this
        // entry must come after the pressed one.
        background.addState(new int[0], new ColorDrawable(0));
        return background;
    }
}
