// Stand-in for com.lb.library.AnimationListenerAdapter from the maker's utility library (not available).
package com.lb.library;

import android.view.animation.Animation;

/** An Animation.AnimationListener whose methods do nothing; subclasses override what they need. */
public abstract class AnimationListenerAdapter implements Animation.AnimationListener {

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
