// Stand-in for com.lb.library.dialog.common.DialogParams from the maker's utility library (not
// available): the look and text of the library's dialogs. Callers also spelled the package
// com.lb.library.widget.dialog.
package com.lb.library.dialog.common;

import android.content.Context;
import android.graphics.drawable.Drawable;

/**
 * What a library dialog shows and how it looks. A color of 0, a size of 0 and a null drawable
 * keep the platform's look.
 */
public class DialogParams {
    public String title;
    public String message;
    public boolean cancelable = true;
    /** Whether a button press also closes the dialog. */
    public boolean autoDismiss = true;
    public Drawable backgroundDrawable;
    public int titleColor;
    public int messageColor;
    /** Message text size in pixels. */
    public float textSize;
    public int linkColor;
    public int iconColor;
    public int positiveButtonTextColor;
    public int negativeButtonTextColor;
    public int neutralButtonTextColor;
    public Drawable positiveButtonBackground;
    public Drawable negativeButtonBackground;
    public Drawable neutralButtonBackground;

    /** New params with the platform's look. */
    public static DialogParams create(Context context) {
        return new DialogParams();
    }
}
