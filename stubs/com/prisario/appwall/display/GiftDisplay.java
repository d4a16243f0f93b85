// Stand-in for com.prisario.appwall.display.GiftDisplay of the maker's cross-promotion library
// (not available): shows nothing.
package com.prisario.appwall.display;

import android.app.Activity;

import com.prisario.appwall.GiftEntity;

public class GiftDisplay {

    /** Would show the promoted app; the stand-in shows nothing. */
    public static void showGift(Activity activity, GiftEntity gift, Object listener) {
    }
}
