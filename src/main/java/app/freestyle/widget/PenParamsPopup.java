/*
 * Popup offering two pen choices, thin and thick, each a clickable layout with an icon and a
 * label. The constructor gives it a white rounded background, looks up the views and wires both
 * layouts to onClick. Callers use updateSelection to mark the current choice and showBelow to
 * display the popup. A click on the other choice calls ApplyListener.onApply and then dismisses,
 * while a click on the current choice only dismisses.
 */
package app.freestyle.widget;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePopup;
import com.prisario.photoeditor.view.PenParamsIconView;
import com.lb.library.DensityUtils;

import app.resid.ColorIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.StyleRes;
import app.resid.ViewIds;

public class PenParamsPopup extends BasePopup implements View.OnClickListener {
    private ApplyListener listener;
    private PenParamsIconView thinIcon; // 薄
    private PenParamsIconView thickIcon;// 厚
    private TextView primaryText; // 薄文本内容
    private TextView secondaryText; // 厚文本内容

    public PenParamsPopup(BaseActivity activity, ApplyListener listener) {
        super(activity);
        this.listener = listener;
        setAnimationStyle(StyleRes.popupAnimation);
        initBackground();

        // These lookups rely on contentView being set once the super constructor returns.
        thinIcon = contentView.findViewById(ViewIds.penThinIcon);
        thickIcon = contentView.findViewById(ViewIds.penThickIcon);
        primaryText = contentView.findViewById(ViewIds.penThinText);
        secondaryText = contentView.findViewById(ViewIds.penThickText);

        thinIcon.setType(1);
        thickIcon.setType(0);
        contentView.findViewById(ViewIds.penThinLayout).setOnClickListener(this);
        contentView.findViewById(ViewIds.penThickLayout).setOnClickListener(this);
    }

    private void initBackground() {
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.WHITE);
        gradientDrawable.setCornerRadius(DensityUtils.dp2px(activity, 5F));
        contentView.setBackground(gradientDrawable);
    }

    @Override
    protected int getLayoutResId() {
        return ResIdsPrimary.popupPenParams;
    }

    /**
     * Any text other than the thin-pen string, including the thick one, selects thick, and text
     * must be non-null because equals is called on it. The chosen label gets the primary color and
     * the other label gets black.
     */
    public void updateSelection(String text) { // 更新选中效果
        if (text.equals(activity.getString(StringIds.penThin))) {
            thinIcon.setChecked(true);
            thickIcon.setChecked(false);
            primaryText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorPrimary));
            secondaryText.setTextColor(Color.BLACK);
        } else {
            thinIcon.setChecked(false);
            thickIcon.setChecked(true);
            primaryText.setTextColor(Color.BLACK);
            secondaryText.setTextColor(ContextCompat.getColor(activity, ColorIds.colorPrimary));
        }
    }

    public void showBelow(View view) {
        // The negative vertical offset lifts the popup 140 dp above where the drop-down would
        // otherwise sit.
        showAsDropDown(view, 0, -DensityUtils.dp2px(activity, 140F));
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // 点击已选中的项时直接关闭，否则通知切换后关闭
        if (id == ViewIds.penThinLayout) {
            if (thinIcon.isChecked()) {
                dismiss();
                return;
            }
        } else if (id == ViewIds.penThickLayout) {
            if (thickIcon.isChecked()) {
                dismiss();
                return;
            }
        } else {
            // Ids other than the two layouts are ignored, and the popup stays open.
            return;
        }
        listener.onApply();
        dismiss();
    }

    public interface ApplyListener {
        void onApply();
    }
}
