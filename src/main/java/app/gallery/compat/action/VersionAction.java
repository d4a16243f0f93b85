/*
 * Subclasses form a chain by API level, and each run receives the context to act on.
 */
package app.gallery.compat.action;

import android.content.Context;

/**
 * A start-up step for one range of platform versions; VersionDispatcher runs the one that fits
 * the device once, when the process starts.
 */
public abstract class VersionAction {

    public abstract void run(Context context);
}
