/*
 * Lists the drawable resources in DoodleIcons.icons as tiles and sets a tapped one as the
 * FreeStyleView's background drawable. show() snapshots value, text and size. If the value is a
 * Drawable, it checks the tile whose resource shares that drawable's constant state. Tapping
 * updates the view immediately. Confirm stores the current value as the snapshot and tells the tab
 * panel to show its second panel before going back. execute() restores the snapshot only if the
 * view's value is a different object from it.
 */
package app.freestyle.panel;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import photoeditor.callback.Action;

/**
 * Panel for picking a background texture from DoodleIcons.icons. It uses the same
 * snapshot-and-restore scheme as the color panel, without the flag.
 */
public class FreeStyleTexturePanel implements View.OnClickListener, Action {
    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreeStyleTabPanel callback;
    private View rootView;

    private TextureAdapter textureAdapter;

    /**
     * Position in DoodleIcons.icons of the checked tile, -1 for none.
     */
    private int selectedIndex = -1;

    private Object savedValue;
    private String savedText;
    private int savedSize;

    public FreeStyleTexturePanel(FreeStyleActivity activity, FreeStyleView freeStyleView, FreeStyleTabPanel callback) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.callback = callback;
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(ResIdsPrimary.freestylePatternPanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.btnClose).setOnClickListener(this);
        rootView.findViewById(ViewIds.btnConfirm).setOnClickListener(this);

        RecyclerView textureList = rootView.findViewById(ViewIds.textureRecyclerView);
        int spacing = DensityUtils.dp2px(activity, 4.0F);
        textureList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(spacing, true, false));
        textureList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));

        textureAdapter = new TextureAdapter();
        textureList.setAdapter(textureAdapter);
    }

    @Override
    public void execute() {
        // This is a reference check. After confirm, the snapshot is the current value, so nothing
        // is rewritten.
        if (savedValue != freeStyleView.getValue()) {
            freeStyleView.setValue(savedValue);
            freeStyleView.setText(savedText);
            freeStyleView.setSize(savedSize);
        }
    }

    public void show(PanelContainer panelHostView) {
        panelHostView.showView(this, rootView);
        savedValue = freeStyleView.getValue();
        savedText = freeStyleView.getText();
        savedSize = freeStyleView.getSize();
        if (savedValue instanceof Drawable) {
            for (int i = 0; i < DoodleIcons.icons.length; i++) {
                // Drawables loaded from one resource share a ConstantState, so this matches the
                // source resource rather than drawable instances. getCurrent() takes the drawable
                // actually shown when the resource is a container. If several icons match, the
                // last one stays selected.
                if (activity.getResources().getDrawable(DoodleIcons.icons[i]).getCurrent().getConstantState().equals(((Drawable) savedValue).getConstantState())) {
                    selectedIndex = i;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id != ViewIds.btnClose) {
            if (id != ViewIds.btnConfirm) {
                return;
            }
            // Adopting the current value makes execute()'s reference check match, so the chosen
            // texture is kept.
            savedValue = freeStyleView.getValue();
            callback.showSecondPanel();
        }
        activity.onBackPressed();
    }

    class TextureViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public TextureViewHolder(View itemView) {
            super(itemView);
            // The item's root view is the ImageView itself. Its background shows the texture and
            // its image slot carries the check mark.
            imageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bindTexture(int position) {
            imageView.setBackgroundResource(DoodleIcons.icons[position]);
            // Only the selected tile draws the check icon. Other tiles clear their image, so a
            // recycled holder drops an old mark.
            if (selectedIndex == getAdapterPosition()) {
                imageView.setImageResource(DrawableIds.checkedIcon);
            } else {
                imageView.setImageDrawable(null);
            }
        }

        @Override
        public void onClick(View v) {
            // The old tile is rebound first to clear its mark, then the new one to draw it.
            if (selectedIndex >= 0) {
                textureAdapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = getAdapterPosition();
            textureAdapter.notifyItemChanged(selectedIndex);
            // Text is cleared and size reset to 50 before the texture is applied, matching the
            // reset the color panel does on a tap.
            freeStyleView.setText("");
            freeStyleView.setSize(50);
            freeStyleView.setBackground(activity.getResources().getDrawable(DoodleIcons.icons[getAdapterPosition()]));
        }
    }

    class TextureAdapter extends RecyclerView.Adapter<TextureViewHolder> {

        @Override
        public int getItemCount() {
            // The count follows the icons array, the same array used for binding, matching in
            // show() and the tap handler.
            return DoodleIcons.icons.length;
        }

        @Override
        public void onBindViewHolder(TextureViewHolder holder, int position) {
            holder.bindTexture(position);
        }

        @Override
        public TextureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextureViewHolder(activity.getLayoutInflater().inflate(ResIdsPrimary.freestylePatternItem, parent, false));
        }
    }
}
