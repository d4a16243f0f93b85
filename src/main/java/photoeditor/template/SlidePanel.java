/*
 * Base for bottom panels that slide in and out by animating the bottom margin of their FrameLayout
 * container between -height and 0. The constructor sizes the container and parks it below the
 * bottom edge. show and hide start two opposite animators that share onAnimationUpdate. The
 * container becomes VISIBLE when showing starts and GONE when hiding ends. The layout params
 * written each frame are captured in show, and until then isHidden reports true.
 */
package photoeditor.template;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.prisario.photoeditor.base.BaseActivity;
import com.lb.library.ScreenUtils;
import com.lb.library.SimpleAnimatorListener;

public abstract class SlidePanel implements ValueAnimator.AnimatorUpdateListener {

    protected final FrameLayout container;
    protected ValueAnimator showAnimator;
    protected ValueAnimator hideAnimator;

    private int height;
    private FrameLayout.LayoutParams layoutParams;

    public SlidePanel(BaseActivity activity, FrameLayout container, float heightRatio) {
        // The height is a fraction of the screen height, truncated to int. A ratio of 0.4 on a
        // 2000 px screen gives 800.
        this(activity, container, (int) (ScreenUtils.getScreenHeight(activity) * heightRatio));
    }

    public SlidePanel(BaseActivity activity, FrameLayout container, int height) {
        this.container = container;
        this.height = height;
        // the panel starts pushed below the bottom edge by its own height
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
        layoutParams.height = height;
        layoutParams.bottomMargin = -height;
        this.container.setLayoutParams(layoutParams);
        // consume touches so they do not reach the views below the panel
        this.container.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        // Both animators are created with no range. show and hide set the range before each start.
        this.showAnimator = ValueAnimator.ofInt();
        this.showAnimator.addUpdateListener(this);
        this.showAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                SlidePanel.this.container.setVisibility(View.VISIBLE);
            }
        });
        this.hideAnimator = ValueAnimator.ofInt();
        this.hideAnimator.addUpdateListener(this);
        this.hideAnimator.addListener(new SimpleAnimatorListener() {
            @Override
            public void onAnimationEnd(Animator animation) {
                SlidePanel.this.container.setVisibility(View.GONE);
            }
        });
    }

    public void hide() {
        // Always animates from 0, the fully shown margin, down to -height.
        this.hideAnimator.setIntValues(0, -height);
        this.hideAnimator.start();
    }

    public boolean isHidden() {
        // Before the first show the panel counts as hidden. While an animation is mid-way, both
        // isHidden and isShown return false.
        return layoutParams == null || layoutParams.bottomMargin == -height;
    }

    public boolean isShown() {
        return layoutParams != null && layoutParams.bottomMargin == 0;
    }

    /**
     * Returns true whenever the container is visible after a show(), even if a hide is already
     * running, so the caller can treat the event as handled.
     */
    public boolean hideIfVisible() {
        if (layoutParams != null && container.getVisibility() == View.VISIBLE) {
            // A hide already in progress is not restarted, but the call still reports it as
            // handled.
            if (!hideAnimator.isStarted() && !hideAnimator.isRunning()) {
                hide();
            }
            return true;
        }
        return false;
    }

    public void show() {
        // Stops a running hide so two animators are not writing the same margin at once.
        this.hideAnimator.cancel();
        // These params are the ones onAnimationUpdate mutates on every frame.
        this.layoutParams = (FrameLayout.LayoutParams) this.container.getLayoutParams();
        this.showAnimator.setIntValues(-height, 0);
        this.showAnimator.start();
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        layoutParams.bottomMargin = (int) animation.getAnimatedValue();
        container.setLayoutParams(layoutParams);
    }
}
