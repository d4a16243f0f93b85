/*
 * Ends the chain of version steps; later steps reach this no-op through super.
 */
package app.gallery.compat.action;

import android.content.Context;

/**
 * Start-up step below API 21: the platform needs no adjustment there.
 */
public class DefaultVersionAction extends VersionAction {

    @Override
    public void run(Context context) {
    }
}
