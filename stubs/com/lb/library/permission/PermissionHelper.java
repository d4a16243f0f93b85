// Stand-in for the runtime-permission helper of the maker's utility library (not available),
// which callers name PermissionHelper and PermissionManager: one class under the most-used name.
package com.lb.library.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lb.library.dialog.common.CommonDialog;
import com.lb.library.dialog.common.DialogParams;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import photo.view.hd.gallery.R;

/** Checks and requests runtime permissions and hands the answer to the asking screen. */
public class PermissionHelper {

    /** Receives the outcome of a request. */
    public interface PermissionCallbacks {
        void onPermissionsGranted(int requestCode, List<String> perms);

        void onPermissionsDenied(int requestCode, List<String> perms);
    }

    /** Whether every one of the permissions is held. */
    public static boolean hasPermissions(Context context, String... permissions) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks the system for the request's permissions. When the system says the user should first
     * be told why (an earlier refusal), a dialog with the request's message comes first; declining
     * it counts as a denial.
     */
    public static void requestPermissions(final PermissionRequest request) {
        final Activity activity = request.getActivity();
        boolean rationale = false;
        for (String permission : request.getPermissions()) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                rationale = true;
                break;
            }
        }
        if (!rationale) {
            ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            return;
        }
        DialogParams params = request.getDialogParams() != null ? request.getDialogParams() : DialogParams.create(activity);
        if (params.message == null) {
            params.message = activity.getString(R.string.lib_permission_rationale);
        }
        CommonDialog.show(activity, params, activity.getString(android.R.string.ok), new Runnable() {
            @Override
            public void run() {
                ActivityCompat.requestPermissions(activity, request.getPermissions(), request.getRequestCode());
            }
        }, activity.getString(android.R.string.cancel), new Runnable() {
            @Override
            public void run() {
                if (activity instanceof PermissionCallbacks) {
                    ((PermissionCallbacks) activity).onPermissionsDenied(request.getRequestCode(),
                            new ArrayList<>(Arrays.asList(request.getPermissions())));
                }
            }
        });
    }

    /**
     * Passes a request's result to each receiver that implements PermissionCallbacks:
     * onPermissionsGranted with the granted permissions when any was granted (the receiver checks
     * whether it now holds all it needs), otherwise onPermissionsDenied with the refused ones.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults, Object... receivers) {
        List<String> granted = new ArrayList<>();
        List<String> denied = new ArrayList<>();
        for (int i = 0; i < permissions.length; i++) {
            if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                granted.add(permissions[i]);
            } else {
                denied.add(permissions[i]);
            }
        }
        for (Object receiver : receivers) {
            if (!(receiver instanceof PermissionCallbacks)) {
                continue;
            }
            PermissionCallbacks callbacks = (PermissionCallbacks) receiver;
            if (!granted.isEmpty()) {
                callbacks.onPermissionsGranted(requestCode, granted);
            } else {
                callbacks.onPermissionsDenied(requestCode, denied);
            }
        }
    }
}
