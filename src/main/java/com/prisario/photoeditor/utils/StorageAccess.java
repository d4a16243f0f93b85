/*
 * Decides from the running Android version and the app's target SDK where the editor keeps its
 * folder; the answer stays the same for the whole run of the process.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.os.Build;

/**
 * Whether the editor may keep its folder on shared storage.
 */
public class StorageAccess {

    /**
     * True when the app runs under enforced scoped storage (Android 11 and later with target SDK
     * 30 or more): it can then write only under its own directory, not in a folder of its own
     * at the root of shared storage.
     */
    public static boolean useAppSpecificDir(Context context) {
        // Both conditions must hold: an old target on a new device, or a new target on an old
        // device, both answer false.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.R
                && context.getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.R;
    }
}
