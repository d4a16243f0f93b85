/*
 * Chooses one compat action by the running API level and runs it with the given context; the
 * checks go from newest to oldest, so each level runs exactly one action.
 */
package app.gallery.imageops;

import android.content.Context;
import android.os.Build;

import app.gallery.compat.action.Api21VersionAction;
import app.gallery.compat.action.Api24VersionAction;
import app.gallery.compat.action.DefaultVersionAction;

public class VersionDispatcher {

  public static void init(Context context) {
    int sdk = Build.VERSION.SDK_INT;
    if (sdk >= 24) {
      new Api24VersionAction().run(context);
    } else if (sdk >= 21) {
      new Api21VersionAction().run(context);
    } else {
      new DefaultVersionAction().run(context);
    }
  }
}
