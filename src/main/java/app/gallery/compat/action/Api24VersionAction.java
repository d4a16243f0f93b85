/*
 * Runs the older steps through super first, then replaces the whole process VM policy with one
 * that has no checks, so any VM policy set earlier is dropped too.
 */
package app.gallery.compat.action;

import android.content.Context;
import android.os.StrictMode;

/**
 * Start-up step from API 24 on. The app hands out file:// URIs (a picked picture's result, some
 * shares); from API 24 the default VM policy of apps targeting it throws
 * FileUriExposedException for those. A plain VM policy (no file-URI-exposure check) lets them
 * pass as on older versions.
 */
public class Api24VersionAction extends Api21VersionAction {

    @Override
    public void run(Context context) {
        super.run(context);
        StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
    }
}
