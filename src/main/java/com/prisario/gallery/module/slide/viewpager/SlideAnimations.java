/*
 * Maps the slide animation setting to a ViewPager2 page transformer. The pager calls transformPage
 * for every attached page on each scroll frame. Position 0 is the centred page, -1 is one page
 * width to the left and 1 is one page width to the right. The transformer first resets the page
 * and then applies the effect for the chosen index. NAMES must stay in the same order as the case
 * numbers in createTransformer, because the stored setting serves as the index for both.
 */
package com.prisario.gallery.module.slide.viewpager;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import photo.view.hd.gallery.R;

/**
 * The slideshow's page animations. The setting (AppPrefs slide anim type) is an index into
 * {@link #NAMES}; {@link #createTransformer} gives the pager animation of that index.
 */
public class SlideAnimations {

    /**
     * The names the setting offers, in index order.
     */
    public static final int[] NAMES = {
            R.string.slide_anim_default,
            R.string.slide_anim_fade,
            R.string.slide_anim_zoom_out,
            R.string.slide_anim_depth,
            R.string.slide_anim_cube,
            R.string.slide_anim_rotate,
            R.string.slide_anim_stack
    };

    /**
     * The page animation of the index; an unknown index gives the plain slide (index 0).
     */
    public static ViewPager2.PageTransformer createTransformer(final int index) {
        // The index is fixed when the transformer is created; a changed setting needs a new
        // transformer.
        return new ViewPager2.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                reset(page);
                // Pages entirely off screen keep only the reset values, so a page scrolled far
                // away comes back untransformed.
                if (position <= -1f || position >= 1f) {
                    return;
                }
                // This is 0 before the page has been laid out, and then the translations below are
                // 0 as well.
                float width = page.getWidth();
                float abs = Math.abs(position);
                switch (index) {
                    case 1:
                        // Fade: the pages stay in place and cross-fade.
                        page.setTranslationX(-position * width);
                        page.setAlpha(1f - abs);
                        break;
                    case 2: {
                        // Zoom out: the pages shrink a little and dim while they move.
                        float scale = Math.max(0.85f, 1f - abs);
                        page.setScaleX(scale);
                        page.setScaleY(scale);
                        // Maps scale 0.85..1 to alpha 0.5..1. E.g. at abs 0.1 the scale is 0.9 and
                        // the alpha is 0.5 + 0.5 x 0.05 / 0.15, about 0.67. From abs 0.15 on,
                        // scale and alpha stay at 0.85 and 0.5.
                        page.setAlpha(0.5f + 0.5f * (scale - 0.85f) / 0.15f);
                        break;
                    }
                    case 3:
                        // Depth: the leaving page slides; the coming one grows out of the back.
                        if (position > 0f) {
                            // E.g. at position 0.5 the coming page is held in place at scale 0.875
                            // and alpha 0.5. The leaving page, whose position is below 0, keeps
                            // the reset values and slides normally.
                            float scale = 0.75f + 0.25f * (1f - abs);
                            page.setTranslationX(-position * width);
                            page.setScaleX(scale);
                            page.setScaleY(scale);
                            page.setAlpha(1f - position);
                        }
                        break;
                    case 4:
                        // Cube: the pages turn like the sides of a cube.
                        page.setPivotX(position < 0f ? width : 0f);
                        page.setPivotY(page.getHeight() / 2f);
                        page.setRotationY(90f * position);
                        break;
                    case 5:
                        // Rotate: the pages swing about their bottom centre.
                        page.setPivotX(width / 2f);
                        page.setPivotY(page.getHeight());
                        // E.g. position 0.5 tilts the page by 10 degrees.
                        page.setRotation(20f * position);
                        break;
                    case 6:
                        // Stack: the leaving page stays put and the coming one slides over it.
                        if (position < 0f) {
                            page.setTranslationX(-position * width);
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Pages are reused, so each frame starts from an untransformed page.
     */
    private static void reset(View page) {
        page.setTranslationX(0f);
        page.setAlpha(1f);
        page.setScaleX(1f);
        page.setScaleY(1f);
        page.setRotation(0f);
        page.setRotationY(0f);
        // The pivots go back to the centre because cube and rotate move them.
        page.setPivotX(page.getWidth() / 2f);
        page.setPivotY(page.getHeight() / 2f);
    }
}
