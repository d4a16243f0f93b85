/*
 * Holds small helpers shared across screens: removing the editor's working directories, reporting
 * free external storage with negative status codes, and styling dialogs and a progress spinner
 * with the app's accent color and resources. Both show methods build and show an AlertDialog, then
 * pass it to setDialogMessageColor, which can find the message view only after the dialog is
 * shown.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Paint;
import android.os.Environment;
import android.os.StatFs;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.swiperefreshlayout.widget.CircularProgressDrawable;

import com.lb.library.DensityUtils;
import app.gallery.imageops.FileUtils;
import com.lb.library.dialog.common.DialogParams;

import app.resid.ColorIds;
import app.resid.DrawableIds;
import app.resid.StringIds;
import app.resid.ViewIds;

import java.io.File;

public class CommonUtils {
    /**
     * Deletes the Mosaic, Crop and Cutout directories resolved through StoragePaths.
     */
    public static void clearCacheDirs() {
        FileUtils.delete(new File(StoragePaths.resolvePath("Mosaic")));
        FileUtils.delete(new File(StoragePaths.resolvePath("Crop")));
        FileUtils.delete(new File(StoragePaths.resolvePath("Cutout")));
    }


    /**
     * Returns free bytes on external storage, or a negative code: -2 while the medium is being
     * checked, -1 when it is not mounted, -3 when StatFs fails.
     */
    public static long getAvailableStorage() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_CHECKING.equals(state)) {
            return -2;
        }
        if (!Environment.MEDIA_MOUNTED.equals(state)) {
            return -1;
        }
        long availableSize;
        try {
            StatFs statFs = new StatFs(StoragePaths.externalRootPath);
            // Both factors are long, so the product does not overflow int; for example 1,000,000
            // free blocks of 4096 bytes give 4,096,000,000 bytes.
            availableSize = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong();
        } catch (Exception e) {
            e.printStackTrace();
            availableSize = -3;
        }
        return availableSize;
    }


    /**
     * Returns dialog parameters styled with the app's dialog background, accent-colored button
     * text, a shared button background and fixed ARGB title and message colors; the user can
     * cancel the dialog.
     */
    public static DialogParams createProgressDialog(Context context) {
        DialogParams params = DialogParams.create(context);
        params.backgroundDrawable = context.getResources().getDrawable(DrawableIds.dialog_background);
        params.cancelable = true;
        params.positiveButtonTextColor = params.negativeButtonTextColor = context.getResources().getColor(ColorIds.accent);
        params.titleColor = 0xDB000000;
        params.messageColor = 0x8A000000;
        params.positiveButtonBackground = params.negativeButtonBackground = context.getResources().getDrawable(DrawableIds.dialog_button_background);
        return params;
    }

    /**
     * Spinner with a 5 dp rounded stroke and a 20 dp center radius, both converted to pixels for
     * the current density, drawn in the accent color.
     */
    public static CircularProgressDrawable createRefreshDrawable(Context context) {
        CircularProgressDrawable drawable = new CircularProgressDrawable(context);
        drawable.setStrokeWidth(DensityUtils.dp2px(context, 5.0F));
        drawable.setStrokeCap(Paint.Cap.ROUND);
        drawable.setCenterRadius(DensityUtils.dp2px(context, 20.0F));
        drawable.setColorSchemeColors(context.getResources().getColor(ColorIds.accent));
        return drawable;
    }

    public static void setDialogMessageColor(AlertDialog dialog, Context context) {
        // The message view exists only once the dialog has been shown, which is why callers pass
        // in the result of show().
        TextView message = dialog.findViewById(android.R.id.message);
        message.setTextColor(context.getResources().getColor(ColorIds.dialog_message));
    }

    public static void setImageAndText(LinearLayout layout, int drawableId, int explanationId) {
        // The layout must contain views with the tip_image and tip_text ids; otherwise
        // findViewById returns null and the setter calls throw.
        AppCompatImageView explanationTip = layout.findViewById(ViewIds.tip_image);
        explanationTip.setImageResource(drawableId);
        TextView textTip = layout.findViewById(ViewIds.tip_text);
        textTip.setText(explanationId);
    }

    public static void showConfirmDialog(Context context, DialogInterface.OnClickListener confirm, DialogInterface.OnClickListener cancel) {
        // Both listeners are passed through unchanged, and the dialog closes after either button's
        // listener runs.
        setDialogMessageColor(new AlertDialog.Builder(context)
                .setTitle(StringIds.confirm_title)
                .setMessage(StringIds.confirm_message)
                .setPositiveButton(StringIds.confirm_positive, confirm)
                .setNegativeButton(StringIds.confirm_negative, cancel).show(), context);
    }

    /**
     * The positive button has no listener, so tapping it only closes the dialog.
     */
    public static void showInfoDialog(Context context) {
        setDialogMessageColor(new AlertDialog.Builder(context)
                .setTitle(StringIds.info_title)
                .setMessage(StringIds.info_message)
                .setPositiveButton(StringIds.info_positive, null)
                .show(), context);
    }
}
