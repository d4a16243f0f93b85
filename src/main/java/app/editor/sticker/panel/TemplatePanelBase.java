/*
 * Animates a template bottom panel's container by its bottom margin and tells TemplateActivity
 * about each move.
 */
package app.editor.sticker.panel;

import android.widget.FrameLayout;

import app.resid.DimenIds;

import com.prisario.photoeditor.activity.TemplateActivity;

public class TemplatePanelBase extends PanelBase {

    public TemplatePanelBase(TemplateActivity activity) {
        super(activity);
    }

    @Override
    public void hide(boolean anim) {
        if (isAnimating()) {
            return;
        }
        if (anim) {
            hideAnimator.setIntValues(layoutParams.bottomMargin, -container.getHeight());
            hideAnimator.start();
        } else {
            layoutParams.bottomMargin = -container.getHeight();
            container.setLayoutParams(layoutParams);
        }
        ((TemplateActivity) activity).onPanelHidden();
    }

    public void slidePanel(boolean show) {
        // Fetched anew on every call; hide then uses the layoutParams field that this line
        // refreshes.
        layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (show) {
            if (isShown()) {
                return;
            }
            // Raises the margin to dimenPanelOffset, e.g. 0 to 120 px for a 120 px offset. Hiding
            // returns it to 0, and onPanelShown fires either way.
            slideAnimator.setIntValues(layoutParams.bottomMargin,
                    (int) activity.getResources().getDimension(DimenIds.dimenPanelOffset));
        } else {
            if (isHidden()) {
                return;
            }
            slideAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        slideAnimator.start();
        ((TemplateActivity) activity).onPanelShown();
    }
}
