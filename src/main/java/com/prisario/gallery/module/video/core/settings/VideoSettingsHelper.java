/*
 * Keeps a pending flag for a trip to the system settings and checks the gallery's storage
 * permissions on the way back. The flag is a static field, so every screen shares one value, it
 * lives only in memory and is lost when the process ends.
 */
package com.prisario.gallery.module.video.core.settings;

import android.content.Context;

import com.lb.library.permission.PermissionHelper;
import com.prisario.gallery.base.BaseActivity;

/**
 * Follows a trip to the system settings made to grant the player what it needs to read videos:
 * the request is marked pending, and the player screen checks the permission when it comes back.
 */
public class VideoSettingsHelper {
    private static boolean pending;

    private VideoSettingsHelper() {
    }

    public static boolean isPending() {
        return pending;
    }

    public static void setPending(boolean pending) {
        VideoSettingsHelper.pending = pending;
    }

    /** Whether the app may read the videos (the storage permissions of the gallery). */
    public static boolean hasPermission(Context context) {
        return PermissionHelper.hasPermissions(context, BaseActivity.getStoragePermissions());
    }
}
