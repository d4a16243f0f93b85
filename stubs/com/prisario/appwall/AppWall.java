// Stand-in for the maker's cross-promotion "app wall" (com.prisario.appwall, not available), which
// callers name AppWall and AppWallManager: it offers no apps, so nothing is ever shown.
package com.prisario.appwall;

import android.app.Activity;

import com.prisario.appwall.model.data.OnDataChangedListener;
import com.prisario.appwall.model.select.GiftSelector;

/** The promoted-apps wall. The stand-in has no promoted apps. */
public class AppWall {
    private static final AppWall INSTANCE = new AppWall();

    private final GiftSource giftSource = new GiftSource();

    public static AppWall getInstance() {
        return INSTANCE;
    }

    public GiftSource getGiftSource() {
        return giftSource;
    }

    /** Would open the wall of promoted apps; there are none, so nothing opens. */
    public void showAppWall(Activity activity) {
    }

    /** The listener would hear when the promoted-app list changes; it never changes. */
    public void addDataChangedListener(OnDataChangedListener listener) {
    }

    /** Forgets a listener given to addDataChangedListener; none is kept, so nothing to forget. */
    public void removeDataChangedListener(OnDataChangedListener listener) {
    }

    /** Number of promoted apps the user has not seen yet: always 0. */
    public int getNewAppCount() {
        return 0;
    }

    /** The promoted apps the wall knows. */
    public static class GiftSource {

        /** Would let the selector pick one of the promoted apps; there are none, so null. */
        public GiftEntity findGift(GiftSelector<GiftEntity> selector) {
            return null;
        }
    }
}
