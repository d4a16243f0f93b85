// Stand-in for com.lb.library.permission.PermissionRequest from the maker's utility library (not
// available).
package com.lb.library.permission;

import android.app.Activity;

import com.lb.library.dialog.common.DialogParams;

/** A runtime permission request: who asks, for what, and the look of its rationale dialog. */
public class PermissionRequest {
    private final Activity activity;
    private final int requestCode;
    private final String[] permissions;
    private final DialogParams dialogParams;

    private PermissionRequest(Builder builder) {
        this.activity = builder.activity;
        this.requestCode = builder.requestCode;
        this.permissions = builder.permissions.clone();
        this.dialogParams = builder.dialogParams;
    }

    public Activity getActivity() {
        return activity;
    }

    public int getRequestCode() {
        return requestCode;
    }

    public String[] getPermissions() {
        return permissions;
    }

    /** Params of the rationale dialog, or null for the default look. */
    public DialogParams getDialogParams() {
        return dialogParams;
    }

    public static class Builder {
        private final Activity activity;
        private final int requestCode;
        private final String[] permissions;
        private DialogParams dialogParams;

        public Builder(Activity activity, int requestCode, String... permissions) {
            this.activity = activity;
            this.requestCode = requestCode;
            this.permissions = permissions;
        }

        public Builder setDialogParams(DialogParams dialogParams) {
            this.dialogParams = dialogParams;
            return this;
        }

        public PermissionRequest build() {
            return new PermissionRequest(this);
        }
    }
}
