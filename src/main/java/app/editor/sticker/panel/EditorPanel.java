/*
 * Adds the editor's shown and hidden notifications to PanelBase's margin animation. The activity
 * given must be a PhotoEditorActivity, because both overrides cast to it.
 */
package app.editor.sticker.panel;

import android.widget.FrameLayout;

import com.prisario.photoeditor.activity.PhotoEditorActivity;

import app.resid.DimenIds;

/**
 * A bottom panel of the photo editor (the sticker and text panels): slides in the editor's panel
 * container and tells the editor when it shows and hides.
 */
public abstract class EditorPanel extends PanelBase {

    public EditorPanel(PhotoEditorActivity activity) {
        super(activity);
    }

    @Override
    public void hidePanel(boolean animation) {
        // A panel that is already hidden returns here, so the editor is not told twice.
        if (isHidden()) {
            return;
        }
        super.hidePanel(animation);
        ((PhotoEditorActivity) activity).onPanelHidden();
    }

    @Override
    public void slidePanel(boolean expand) {
        // Re-read so the slide starts from the container's current margin.
        layoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        if (expand) {
            if (isExpanded()) {
                return;
            }
            slideAnimator.setIntValues(layoutParams.bottomMargin,
                    (int) activity.getResources().getDimension(DimenIds.dimenPanelOffset));
        } else {
            if (isCollapsed()) {
                return;
            }
            slideAnimator.setIntValues(layoutParams.bottomMargin, 0);
        }
        // onPanelShown runs both when the panel is raised and when it returns to rest, but not
        // when the panel is already in the requested state.
        slideAnimator.start();
        ((PhotoEditorActivity) activity).onPanelShown();
    }
}
