// Stand-in for the common dialog of the maker's utility library (not available): builds the
// library's title/message/buttons dialog from DialogParams.
package com.lb.library.dialog.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.TextView;

/** A platform AlertDialog dressed with DialogParams. */
public class CommonDialog {

    /**
     * Shows a dialog with params' title and message and up to two buttons (a null text leaves a
     * button out). The actions may be null.
     */
    public static AlertDialog show(Activity activity, final DialogParams params,
                                   String positiveText, final Runnable onPositive,
                                   String negativeText, final Runnable onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (params.title != null) {
            builder.setTitle(params.title);
        }
        builder.setMessage(params.message);
        builder.setCancelable(params.cancelable);
        if (positiveText != null) {
            builder.setPositiveButton(positiveText, null);
        }
        if (negativeText != null) {
            builder.setNegativeButton(negativeText, null);
        }
        final AlertDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(params.cancelable);
        if (params.backgroundDrawable != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(params.backgroundDrawable);
        }
        dialog.show();

        TextView messageView = dialog.findViewById(android.R.id.message);
        if (messageView != null) {
            if (params.textSize > 0) {
                messageView.setTextSize(TypedValue.COMPLEX_UNIT_PX, params.textSize);
            }
            if (params.messageColor != 0) {
                messageView.setTextColor(params.messageColor);
            }
            if (params.linkColor != 0) {
                messageView.setLinkTextColor(params.linkColor);
            }
        }
        int titleId = activity.getResources().getIdentifier("alertTitle", "id", "android");
        TextView titleView = titleId == 0 ? null : (TextView) dialog.findViewById(titleId);
        if (titleView != null && params.titleColor != 0) {
            titleView.setTextColor(params.titleColor);
        }
        setUpButton(dialog, DialogInterface.BUTTON_POSITIVE, params.positiveButtonTextColor,
                params.positiveButtonBackground, params.autoDismiss, onPositive);
        setUpButton(dialog, DialogInterface.BUTTON_NEGATIVE, params.negativeButtonTextColor,
                params.negativeButtonBackground, params.autoDismiss, onNegative);
        return dialog;
    }

    private static void setUpButton(final AlertDialog dialog, int which, int textColor,
                                    android.graphics.drawable.Drawable background,
                                    final boolean autoDismiss, final Runnable action) {
        Button button = dialog.getButton(which);
        if (button == null) {
            return;
        }
        if (textColor != 0) {
            button.setTextColor(textColor);
        }
        if (background != null) {
            // one drawable may serve several buttons, so each gets its own copy
            android.graphics.drawable.Drawable.ConstantState state = background.getConstantState();
            button.setBackground(state != null ? state.newDrawable().mutate() : background);
        }
        button.setOnClickListener(v -> {
            if (autoDismiss) {
                dialog.dismiss();
            }
            if (action != null) {
                action.run();
            }
        });
    }
}
