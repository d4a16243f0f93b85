// Stand-in for the app's advertising manager (its ad network SDK is not available): loads and
// shows no ads. Not to be confused with the MediaStore row mapper app.gallery.data.store.AdManager.
package app.gallery.core.module.ad;

/** Ads: loading, interstitials between screens and the app-open ad. None is ever shown. */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /** Would load the ads for later use; loads nothing. */
    public void load() {
    }

    /** Would show an interstitial ad; there is none, so the screen goes on at once. */
    public void showInterstitial() {
    }

    /** Would show the app-open ad when the app comes back to the foreground; shows nothing. */
    public void onForeground() {
    }
}
