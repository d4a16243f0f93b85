/*
 * Keeps the storage root as mutable static state. rootPath starts at the shared external storage
 * directory, initStoragePath may move it to the app-specific files directory, and resolvePath
 * joins a relative path onto whatever rootPath holds at call time. initStoragePath reads
 * SettingsManager, which must have been initialized first.
 */
package com.prisario.photoeditor.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class StoragePaths {
    public static String rootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
    public static final String externalRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();

    public static File getEditorCacheDir(Context context) {
        return context.getExternalFilesDir("EditorCache");
    }

    public static String resolvePath(String path) {
        // Example: with rootPath "/storage/emulated/0/PhotoEditor", resolvePath("a.jpg") gives
        // "/storage/emulated/0/PhotoEditor/a.jpg".
        return rootPath.concat("/").concat(path);
    }

    public static void initStoragePath(Context context) {
        if (!StorageAccess.useAppSpecificDir(context)) {
            // A legacy flag already stored as false keeps the app-specific directory and returns
            // without writing the flag again.
            if (!SettingsManager.getInstance().isExternalStorageLegacy()) {
                rootPath = context.getExternalFilesDir("").getAbsolutePath();
                return;
            }
            // The shared PhotoEditor folder is used only below API 30, or when the device still
            // grants legacy external storage. Otherwise control falls through to the switch below.
            if (Build.VERSION.SDK_INT < 30 || Environment.isExternalStorageLegacy()) {
                rootPath = Environment.getExternalStorageDirectory().getAbsolutePath().concat("/PhotoEditor");
                return;
            }
        }
        // Legacy storage is no longer usable: switch to the app-specific directory for good
        rootPath = context.getExternalFilesDir("").getAbsolutePath();
        SettingsManager.getInstance().setExternalStorageLegacy(false);
    }
}
