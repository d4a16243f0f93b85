/*
 * Builds a CommonDialogParams from the current ThemeManager theme for the caller to fill with
 * content and show. Background, link, icon and all three button text colors follow the theme. The
 * buttons share one click selector drawable resource. The dialog cannot be cancelled, and
 * autoDismiss is on.
 */
package app.dialog;

import android.app.Activity;

import androidx.appcompat.content.res.AppCompatResources;

import com.lb.library.dialog.common.CommonDialogParams;

import app.theme.Theme;
import app.theme.ThemeManager;
import photo.view.hd.gallery.R;

public class ThemedDialogFactory {

    public static CommonDialogParams createThemedDialog(Activity activity) {
        Theme currentTheme = ThemeManager.getInstance().getTheme();
        CommonDialogParams themedDialog = CommonDialogParams.create(activity);
        themedDialog.backgroundDrawable = currentTheme.getBackgroundDrawable();
        themedDialog.linkColor = currentTheme.getLinkColor();
        themedDialog.cancelable = false;
        // Text size comes from the small font dimension, in pixels as returned by getDimension.
        themedDialog.textSize = activity.getResources().getDimension(R.dimen.font_size_small);
        themedDialog.cancelable = false;
        themedDialog.autoDismiss = true;
        int accentColor = currentTheme.getAccentColor();
        themedDialog.negativeButtonTextColor = accentColor;
        themedDialog.positiveButtonTextColor = accentColor;
        themedDialog.neutralButtonTextColor = accentColor;
        themedDialog.iconColor = currentTheme.getIconColor();
        themedDialog.positiveButtonBackground = AppCompatResources.getDrawable(activity, R.drawable.square_click_bg_selector);
        themedDialog.negativeButtonBackground = AppCompatResources.getDrawable(activity, R.drawable.square_click_bg_selector);
        themedDialog.neutralButtonBackground = AppCompatResources.getDrawable(activity, R.drawable.square_click_bg_selector);
        return themedDialog;
    }
}
