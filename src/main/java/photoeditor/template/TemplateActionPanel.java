/*
 * Slides up a 100 dp action menu for the selected template photo and sends each tapped item to the
 * template view or the activity. Each item is a LinearLayout given an icon and label through
 * CommonUtils.setImageAndText. Add, replace and transform hide this panel before asking the
 * activity for the next panel. The flip items leave it open, and crop and mosaic start separate
 * activities on the selected photo's real path.
 */
package photoeditor.template;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.prisario.photoeditor.activity.TemplateActivity;
import com.prisario.photoeditor.utils.ActivityLauncher;
import com.prisario.photoeditor.utils.CommonUtils;
import com.prisario.photoeditor.view.template.TemplateViewGroup;
import com.lb.library.DensityUtils;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.StringIds;
import app.resid.ViewIds;

public class TemplateActionPanel extends SlidePanel implements View.OnClickListener {

    private TemplateActivity activity;
    private TemplateViewGroup templateView;
    private View menuView;

    public TemplateActionPanel(TemplateActivity activity, TemplateViewGroup templateView) {
        super(activity, (FrameLayout) activity.findViewById(ViewIds.action_panel_container),
                DensityUtils.dp2px(activity, 100));
        this.activity = activity;
        this.templateView = templateView;
        // Inflated against the container for its layout params but not attached, then added
        // explicitly on the next line.
        this.menuView = activity.getLayoutInflater().inflate(ResIdsPrimary.layout_template_action_menu, container, false);
        container.addView(this.menuView);
        this.menuView.findViewById(ViewIds.action_close).setOnClickListener(this);
        LinearLayout add = this.menuView.findViewById(ViewIds.menu_add);
        add.setOnClickListener(this);
        CommonUtils.setImageAndText(add, DrawableIds.ic_add, StringIds.add_photo);
        LinearLayout replace = this.menuView.findViewById(ViewIds.action_replace);
        replace.setOnClickListener(this);
        CommonUtils.setImageAndText(replace, DrawableIds.ic_replace, StringIds.replace_photo);
        LinearLayout flip = this.menuView.findViewById(ViewIds.action_flip_horizontal);
        flip.setOnClickListener(this);
        CommonUtils.setImageAndText(flip, DrawableIds.ic_flip_horizontal, StringIds.flip_horizontal);
        LinearLayout flipVertical = this.menuView.findViewById(ViewIds.action_flip_vertical);
        flipVertical.setOnClickListener(this);
        CommonUtils.setImageAndText(flipVertical, DrawableIds.ic_flip_vertical, StringIds.flip_vertical);

        LinearLayout cut = this.menuView.findViewById(ViewIds.action_crop);
        cut.setOnClickListener(this);
        CommonUtils.setImageAndText(cut, DrawableIds.ic_crop, StringIds.crop);

        LinearLayout effect = this.menuView.findViewById(ViewIds.action_mosaic);
        effect.setOnClickListener(this);
        CommonUtils.setImageAndText(effect, DrawableIds.ic_mosaic, StringIds.mosaic);

        LinearLayout transform = this.menuView.findViewById(ViewIds.action_transform);
        transform.setOnClickListener(this);
        CommonUtils.setImageAndText(transform, DrawableIds.ic_transform, StringIds.transform);
    }

    @Override
    public void show() {
        // Sliding in only when hidden keeps a repeated show, such as selecting another photo while
        // the menu is open, from restarting the animation from below the edge.
        if (this.isHidden()) {
            super.show();
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == ViewIds.action_close) {
            this.hide();
        } else if (id == ViewIds.menu_add) {
            this.hide();
            this.activity.showAddPhotoPicker();
        } else if (id == ViewIds.action_replace) {
            this.hide();
            this.activity.showReplacePhotoPicker();
        } else if (id == ViewIds.action_flip_horizontal) {
            // Flips apply straight to the template and leave the menu open so they can be
            // repeated.
            this.templateView.flipHorizontal();
        } else if (id == ViewIds.action_flip_vertical) {
            this.templateView.flipVertical();
        } else if (id == ViewIds.action_crop) {
            // Crop and mosaic pass the real path of the template's selected photo to a separate
            // activity. This panel stays as it is.
            ActivityLauncher.startCropActivity(this.activity, this.templateView.getSelectedPhoto().getRealPath(), 35);
        } else if (id == ViewIds.action_mosaic) {
            ActivityLauncher.startMosaicActivity(this.activity, this.templateView.getSelectedPhoto().getRealPath(), 36);
        } else if(id ==ViewIds.action_transform){
            // The menu slides out before the activity is asked for panel 1.
            this.hide();
            this.activity.showPanel(1);
        }
    }
}
