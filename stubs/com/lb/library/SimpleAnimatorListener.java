// Stand-in for com.lb.library.SimpleAnimatorListener from the maker's utility library (not available).
package com.lb.library;

import android.animation.Animator;

/** An Animator.AnimatorListener whose methods do nothing; subclasses override what they need. */
public abstract class SimpleAnimatorListener implements Animator.AnimatorListener {

    @Override
    public void onAnimationStart(Animator animation) {
    }

    @Override
    public void onAnimationEnd(Animator animation) {
    }

    @Override
    public void onAnimationCancel(Animator animation) {
    }

    @Override
    public void onAnimationRepeat(Animator animation) {
    }
}
