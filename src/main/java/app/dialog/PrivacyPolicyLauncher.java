/*
 * Starts MainActivity from the given activity with the action "open_privacy"; a failure to start
 * is printed and swallowed.
 */
package app.dialog;

import android.content.Intent;
import android.view.Gravity;

import com.prisario.gallery.activity.MainActivity;
import com.prisario.gallery.base.BaseActivity;

import photo.view.hd.gallery.R;

public class PrivacyPolicyLauncher {

    /**
     * These are public mutable statics, so any code may change these shared values for every later
     * reader.
     */
    public static int gravity = Gravity.CENTER;

    public static int popupDayBackground = R.drawable.popup_menu_day_bg;
    public static int popupNightBackground = R.drawable.popup_menu_night_bg;
    public static int accreditDayBackground = R.drawable.shape_dialog_accredit_day_bg;
    public static int accreditNightBackground = R.drawable.shape_dialog_accredit_night_bg;

    public static void openPrivacyPolicy(BaseActivity activity) {
        try {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.setAction("open_privacy");
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
