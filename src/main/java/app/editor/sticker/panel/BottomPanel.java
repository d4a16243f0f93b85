/*
 * Moves a bottom-anchored panel container by changing its bottom margin. Hiding pushes it down by
 * its own height, while showing either raises it by the panel offset dimension or returns it to
 * zero. Each path that acts reports back to the owning FreeStyleActivity.
 */
package app.editor.sticker.panel;

import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.FreeStyleActivity;

import app.resid.DimenIds;

public abstract class BottomPanel extends PanelBase {

    public BottomPanel(FreeStyleActivity activity) {
        super(activity);
    }

    @Override
    public void hidePanel(boolean animation) {
        if (isHidden()) {
            return;
        }
        if (animation) {
            // Hiding ends at minus the container height, so a 300 px tall panel ends with a margin
            // of -300.
            hideAnimator.setIntValues(layoutParams.bottomMargin, -container.getHeight());
            hideAnimator.start();
        } else {
            layoutParams.bottomMargin = -container.getHeight();
            container.setLayoutParams(layoutParams);
        }
        ((FreeStyleActivity)activity).onPanelHidden();
    }

    public void slidePanel(boolean expand) {
        // Re-read the params from the container so the animation starts from the current margin.
        layoutParams = ((FrameLayout.LayoutParams) container.getLayoutParams());
        if (expand) {
            if (isExpanded()) {
                return;
            }
            slideAnimator.setIntValues(layoutParams.bottomMargin,
                    (int) (layoutParams.bottomMargin + activity.getResources().getDimension(DimenIds.dimenPanelOffset)));
        } else {
            if (isCollapsed()) {
                return;
            }
            slideAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        slideAnimator.start();
        ((FreeStyleActivity) activity).onPanelShown();
    }
}
