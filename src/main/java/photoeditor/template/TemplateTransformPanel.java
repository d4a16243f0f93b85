/*
 * Slides up a 152 dp panel for rotating and moving the selected template view. A TransformSeekBar
 * supplies the rotation: show primes it with the selected view's current rotation, and drags made
 * by the user go to the template view. The other items each call one template-view operation. Done
 * and hide finish the transform, zero the bar and tell the activity the panel closed. show tells
 * the activity only when the panel actually slides in.
 */
package photoeditor.template;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.view.editor.transform.TransformSeekBar;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

public class TemplateTransformPanel extends SlidePanel implements View.OnClickListener, TransformSeekBar.OnSeekListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private TransformSeekBar seekBar;
    private View menuView;

    public TemplateTransformPanel(TemplateActivity activity, TemplateViewGroup templateView) {
        super(activity, (FrameLayout) activity.findViewById(ViewIds.transform_panel_container),
                DensityUtils.dp2px(activity, 152));
        this.activity = activity;
        this.templateView = templateView;
        this.menuView = activity.getLayoutInflater().inflate(ResIdsPrimary.layout_template_transform_menu, container, false);
        container.addView(this.menuView);
        this.menuView.findViewById(ViewIds.transform_reset).setOnClickListener(this);
        this.menuView.findViewById(ViewIds.transform_done).setOnClickListener(this);

        this.seekBar = this.menuView.findViewById(ViewIds.transform_seek_bar);
        this.seekBar.setOnSeekListener(this);

        LinearLayout layout1 = this.menuView.findViewById(ViewIds.menu_add);
        layout1.setOnClickListener(this);
        CommonUtils.setImageAndText(layout1, DrawableIds.ic_add, StringIds.insert_photo);
        LinearLayout layout2 = this.menuView.findViewById(ViewIds.transform_move_up);
        layout2.setOnClickListener(this);
        CommonUtils.setImageAndText(layout2, DrawableIds.ic_move_up, StringIds.move_up);
        LinearLayout layout3 = this.menuView.findViewById(ViewIds.transform_move_down);
        layout3.setOnClickListener(this);
        CommonUtils.setImageAndText(layout3, DrawableIds.ic_move_down, StringIds.move_down);
        LinearLayout layout4 = this.menuView.findViewById(ViewIds.transform_flip_horizontal);
        layout4.setOnClickListener(this);
        CommonUtils.setImageAndText(layout4, DrawableIds.ic_transform_flip_horizontal, StringIds.transform_flip_horizontal);
        LinearLayout layout5 = this.menuView.findViewById(ViewIds.transform_flip_vertical);
        layout5.setOnClickListener(this);
        CommonUtils.setImageAndText(layout5, DrawableIds.ic_transform_flip_vertical, StringIds.transform_flip_vertical);
        LinearLayout layout6 = this.menuView.findViewById(ViewIds.transform_move_left);
        layout6.setOnClickListener(this);
        CommonUtils.setImageAndText(layout6, DrawableIds.ic_move_left, StringIds.move_left);
        LinearLayout layout7 = this.menuView.findViewById(ViewIds.transform_move_right);
        layout7.setOnClickListener(this);
        CommonUtils.setImageAndText(layout7, DrawableIds.ic_move_right, StringIds.move_right);

    }


    @Override
    public void hide() {
        // The transform is finished before the bar is zeroed and the panel slides out. The
        // activity is notified last.
        this.templateView.finishTransform();
        // Zeroed without animation since the panel is leaving, so the next show starts from a
        // clean bar.
        this.seekBar.setProgressAnimated(0f, false);
        super.hide();
        this.activity.onPanelHidden();
    }

    @Override
    public void show() {
        // The bar is primed from the selected view on every show, even when the panel is already
        // visible. Sliding in and notifying the activity happen only when it was hidden.
        this.seekBar.setProgressAnimated(this.templateView.getSelectedView().getRotation(), true);
        if (this.isHidden()) {
            super.show();
            this.activity.onPanelShown();
        }
    }

    @Override
    public void onProgressChanged(TransformSeekBar bar, float value, boolean byUser) {
        // Only changes reported as made by the user are applied. Programmatic updates such as
        // those in show, hide and reset are not written back to the template.
        if (byUser) {
            templateView.setRotation(value);
        }
    }

    @Override
    public void onStartTrackingTouch(TransformSeekBar bar) {
    }

    @Override
    public void onStopTrackingTouch(TransformSeekBar bar) {
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.transform_reset) {
            // The template transform is reset first, then the bar animates back to 0 to match it.
            this.templateView.resetTransform();
            this.seekBar.setProgressAnimated(0f, true);
        } else if (id == ViewIds.transform_done) {
            this.hide();
        } else if (id == ViewIds.menu_add) {
            // Unlike the action panel's add item, this inserts through the template view directly
            // and does not open the photo picker.
            this.templateView.insertPhoto();
        } else if (id == ViewIds.transform_move_up) {
            this.templateView.moveUp();
        } else if (id == ViewIds.transform_move_down) {
            this.templateView.moveDown();
        } else if (id == ViewIds.transform_flip_horizontal) {
            this.templateView.mirrorHorizontal();
        } else if (id == ViewIds.transform_flip_vertical) {
            this.templateView.mirrorVertical();
        } else if (id == ViewIds.transform_move_left) {
            this.templateView.moveLeft();
        } else if (id == ViewIds.transform_move_right) {
            this.templateView.moveRight();
        }
    }
}
