/*
 * Builds a five-tile collage chooser whose tiles all share one click handler. The handler maps
 * stitch, multi-fit and template to type codes for onEditorChosen, and sends freestyle and grid to
 * their own callbacks. Adding a tile means registering it here and extending that mapping.
 */
package app.dialog;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.prisario.gallery.base.BaseDialog;
import com.prisario.gallery.module.theme.view.ColorLinearLayout;

import app.theme.ThemeManager;
import photo.view.hd.gallery.R;

/**
 * Lets the user pick a grid or a freestyle collage, a stitched long picture, a multi-fit or a
 * template. The dialog closes only when the chosen listener method returns true.
 */
public class CollageDialog extends BaseDialog implements View.OnClickListener {

    private final CollageChoiceListener listener;

    public CollageDialog(Context context, CollageChoiceListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_collage, null);
        contentView.findViewById(R.id.collage_grid).setOnClickListener(this);
        contentView.findViewById(R.id.collage_freestyle).setOnClickListener(this);
        contentView.findViewById(R.id.collage_stitch).setOnClickListener(this);
        contentView.findViewById(R.id.collage_multi_fit).setOnClickListener(this);
        contentView.findViewById(R.id.collage_template).setOnClickListener(this);
        ColorLinearLayout layoutView1 = contentView.findViewById(R.id.collage_grid_layout);
        ColorLinearLayout layoutView2 = contentView.findViewById(R.id.collage_freestyle_layout);
        // In night mode the grid and freestyle tiles stop following the theme color; the other
        // tiles are left unchanged.
        if (ThemeManager.getInstance().getTheme().isNightMode()) {
            layoutView1.setThemeColorEnabled(false);
            layoutView2.setThemeColorEnabled(false);
        }
        return contentView;
    }

    @Override
    public void onClick(View v) {
        // Without a listener, taps do nothing and the dialog stays open.
        if (listener == null) {
            return;
        }
        // CollageSelectActivity's types: 3 stitch, 4 multi-fit; 5 the template editor
        int type = v.getId() == R.id.collage_stitch ? 3 : v.getId() == R.id.collage_multi_fit ? 4
                : v.getId() == R.id.collage_template ? 5 : 0;
        // 0 marks a tile that is not an editor, such as grid or freestyle, which fall through to
        // the branch below.
        if (type != 0) {
            if (listener.onEditorChosen(type)) {
                dismiss();
            }
            return;
        }
        // Any other registered view reaching here is the grid tile, since the remaining four are
        // handled by id.
        boolean handled = v.getId() == R.id.collage_freestyle ? listener.onFreestyleChosen() : listener.onGridChosen();
        if (handled) {
            dismiss();
        }
    }

    public interface CollageChoiceListener {
        boolean onGridChosen();

        boolean onFreestyleChosen();

        /** The stitch (3), multi-fit (4) or template (5) editor was chosen. */
        boolean onEditorChosen(int type);
    }
}
