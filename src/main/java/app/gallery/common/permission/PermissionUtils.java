/*
 * Checks for and requests the all-files access that Android 11 added. Both methods treat older
 * versions as needing nothing: the check returns true and the request returns at once.
 */
package app.gallery.common.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

/**
 * All-files access ("manage external storage"), which the gallery needs from Android 11 on to
 * move, hide and delete other apps' media by path.
 */
public class PermissionUtils {

    /**
     * True when the app may manage all files: always below API 30, otherwise when the user has
     * granted the all-files access permission.
     */
    public static boolean hasAllFilesAccess() {
        // Build.VERSION_CODES.R is API 30, the level where this permission and its check exist.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // the primary volume, as the no-argument form checks it
            return Environment.isExternalStorageManager(Environment.getExternalStorageDirectory());
        }
        return true;
    }

    /**
     * Opens the system screen where the user grants all-files access to this app. The result
     * comes back to the activity under requestCode. Does nothing below API 30.
     */
    public static void requestAllFilesAccess(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            return;
        }
        try {
            Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
            // The package URI names this app, so the settings screen opens on this app's own
            // switch.
            intent.setData(Uri.parse("package:" + activity.getPackageName()));
            activity.startActivityForResult(intent, requestCode);
        } catch (Exception e) {
            // Some devices have no per-app screen; the general list lets the user find the app.
            try {
                // Uses the same request code, so the activity handles the result alike from either
                // screen; a failure here is only logged.
                activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION), requestCode);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
