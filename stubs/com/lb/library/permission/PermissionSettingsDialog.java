// Stand-in for com.lb.library.permission.PermissionSettingsDialog from the maker's utility library
// (not available). Callers also used com.lb.library.permission.dialog.SettingsDialogBuilder for
// its Builder.
package com.lb.library.permission;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.lb.library.dialog.common.CommonDialog;
import com.lb.library.dialog.common.DialogParams;

import photo.view.hd.gallery.R;

/**
 * Tells the user a permission was refused and offers the app's settings screen, opened with
 * startActivityForResult so the screen hears back in onActivityResult(requestCode). Cancel only
 * closes the dialog.
 */
public class PermissionSettingsDialog {
    private final Activity activity;
    private final DialogParams params;
    private final int requestCode;

    private PermissionSettingsDialog(Builder builder) {
        this.activity = builder.activity;
        this.params = builder.dialogParams != null ? builder.dialogParams : DialogParams.create(builder.activity);
        this.requestCode = builder.requestCode;
    }

    public void show() {
        if (params.title == null) {
            params.title = activity.getString(R.string.lib_permission_title);
        }
        if (params.message == null) {
            params.message = activity.getString(R.string.lib_permission_settings_message);
        }
        CommonDialog.show(activity, params, activity.getString(R.string.lib_permission_open_settings), new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                        Uri.fromParts("package", activity.getPackageName(), null));
                activity.startActivityForResult(intent, requestCode);
            }
        }, activity.getString(android.R.string.cancel), null);
    }

    public static class Builder {
        private final Activity activity;
        private DialogParams dialogParams;
        private int requestCode;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setDialogParams(DialogParams dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        /** The code onActivityResult receives when the user comes back from the settings. */
        public Builder setRequestCode(int requestCode) {
            this.requestCode = requestCode;
            return this;
        }

        public PermissionSettingsDialog build() {
            return new PermissionSettingsDialog(this);
        }
    }
}
