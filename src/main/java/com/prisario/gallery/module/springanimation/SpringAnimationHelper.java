/*
 * Gives buttons a bounce: a shared instance starts two springs that pull a view's X and Y scale
 * from START_SCALE back to full size.
 */
package com.prisario.gallery.module.springanimation;

import android.view.View;

import androidx.dynamicanimation.animation.DynamicAnimation;
import androidx.dynamicanimation.animation.SpringAnimation;
import androidx.dynamicanimation.animation.SpringForce;

/** The click bounce of buttons: the view shrinks a little and springs back to its size. */
public class SpringAnimationHelper {
    private static final SpringAnimationHelper INSTANCE = new SpringAnimationHelper();
    private static final float START_SCALE = 0.7f;

    private SpringAnimationHelper() {
    }

    public static SpringAnimationHelper getInstance() {
        return INSTANCE;
    }

    public void startAnimation(View view) {
        // X and Y get identical springs, so the view keeps its proportions while it bounces.
        spring(view, DynamicAnimation.SCALE_X);
        spring(view, DynamicAnimation.SCALE_Y);
    }

    /**
     * Each call builds a fresh animation whose final value 1f is full size. Starting at 0.7 makes
     * the view jump to 70% of its size, then the high-bounce, medium-stiffness spring overshoots
     * before it settles at 1.
     */
    private static void spring(View view, DynamicAnimation.ViewProperty property) {
        SpringAnimation animation = new SpringAnimation(view, property, 1f);
        animation.getSpring()
                .setStiffness(SpringForce.STIFFNESS_MEDIUM)
                .setDampingRatio(SpringForce.DAMPING_RATIO_HIGH_BOUNCY);
        animation.setStartValue(START_SCALE);
        animation.start();
    }
}
