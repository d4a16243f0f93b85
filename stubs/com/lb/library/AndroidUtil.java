// Stand-in for com.lb.library.AndroidUtil from the maker's utility library (not available).
package com.lb.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

public class AndroidUtil {

    /**
     * Signature check: true when the hash code of the app's signing certificate equals
     * expectedHash.
     */
    public static boolean verify(Context context, int expectedHash) {
        try {
            PackageManager pm = context.getPackageManager();
            Signature[] signatures;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNING_CERTIFICATES);
                signatures = info.signingInfo == null ? null : info.signingInfo.getApkContentsSigners();
            } else {
                PackageInfo info = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
                signatures = info.signatures;
            }
            return signatures != null && signatures.length > 0 && signatures[0].hashCode() == expectedHash;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the given activity of this app. */
    public static void start(Activity activity, Class<?> cls) {
        activity.startActivity(new Intent(activity, cls));
    }

    /** Closes the activity. */
    public static void end(Activity activity) {
        activity.finish();
    }
}
