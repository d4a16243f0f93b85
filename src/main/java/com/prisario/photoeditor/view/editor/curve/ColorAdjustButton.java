/*
 * A text view used as a two-state toggle: setChecked keeps the checked flag, the view's selected
 * state and its alpha in step, so anything that reacts to the selected state changes together with
 * the dimming.
 */
package com.prisario.photoeditor.view.editor.curve;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * A channel button of the curve editor; the checked one shows at full strength and selected,
 * the others dimmed.
 */
public class ColorAdjustButton extends AppCompatTextView {

    private boolean checked;

    public ColorAdjustButton(Context context) {
        this(context, null);
    }

    public ColorAdjustButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Called after super so that every new button starts unchecked, not selected and at half
        // alpha.
        setChecked(false);
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setSelected(checked);
        setAlpha(checked ? 1f : 0.5f);
    }
}
