// Stand-in for com.prisario.adv.NativeAdsContainer, the maker's ad library view that loads a
// native ad into itself (its ad network SDK is not available). This one is a plain empty
// container: it loads and shows no ad.
package com.prisario.adv;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/** Holds a native ad once one is loaded; none ever is, so it stays empty. */
public class NativeAdsContainer extends FrameLayout {

    public NativeAdsContainer(Context context) {
        super(context);
    }

    public NativeAdsContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Would load a native ad and add its view; there is none, so the container stays empty. */
    public void loadAd() {
    }

    /** Removes the ad shown, if any. */
    public void clear() {
        removeAllViews();
    }
}
