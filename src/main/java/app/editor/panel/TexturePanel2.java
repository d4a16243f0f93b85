/*
 * Lets the user pick a texture background for the fit view from the drawables in
 * DoodleIcons.icons, shown as a horizontal strip of swatches. attach() snapshots the fit view's
 * background value, image path and progress and looks for the swatch that matches the current
 * drawable; a tap applies its texture at once. Confirm adopts the current background as the
 * snapshot before going back, while cancel keeps the old one. execute() puts the snapshot back
 * when it differs from the fit view's current background.
 */
package app.editor.panel;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.PhotoEditorActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.editor.fit.FitView;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import app.resid.DrawableIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;
import photoeditor.callback.Action;

public class TexturePanel2 implements View.OnClickListener, Action {
    private PhotoEditorActivity activity;
    private FitView fitView;
    private PanelListener listener;
    private View rootView;
    private TextureAdapter adapter;
    private int selectedPosition;

    private Object savedValue;
    private String savedText;
    private int savedInt;

    public TexturePanel2(PhotoEditorActivity activity, FitView fitView, PanelListener listener) {
        // -1 means no swatch is checked.
        this.selectedPosition = -1;
        this.activity = activity;
        this.fitView = fitView;
        this.listener = listener;
        this.rootView = activity.getLayoutInflater().inflate(ResIdsPrimary.layoutTextureListPanel, null);
        this.rootView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }

        });
        this.rootView.findViewById(ViewIds.resIdPanelBackground).setBackgroundColor(Color.TRANSPARENT);
        this.rootView.findViewById(ViewIds.resIdCancel).setOnClickListener(this);
        this.rootView.findViewById(ViewIds.resIdConfirm).setOnClickListener(this);
        RecyclerView textureList = this.rootView.findViewById(ViewIds.resIdTextureList);
        int padding = DensityUtils.dp2px(activity, 4.0F);
        // 4 dp of spacing, converted to pixels for the screen density.
        textureList.addItemDecoration(new EdgeSpaceDecoration(padding, true, false));
        textureList.setLayoutManager(new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false));
        this.adapter = new TextureAdapter();
        textureList.setAdapter(this.adapter);
    }

    // Restores the background that was saved when the panel was opened.
    @Override
    public void execute() {

        // This is a reference comparison; after a confirm both sides are the same object, so
        // nothing is restored.
        if (this.savedValue != fitView.getBackgroundValue()) {
            this.fitView.setBackgroundValue(this.savedValue);
            this.fitView.setImagePath(this.savedText);
            this.fitView.setProgress(this.savedInt);
        }

    }
    public void attach(PanelHost host) {
        host.show(this, this.rootView);
        this.savedValue = this.fitView.getBackgroundValue();
        this.savedText = this.fitView.getImagePath();
        this.savedInt = this.fitView.getProgress();
        // Only a drawable background is searched for among the swatches.
        if (this.savedValue instanceof Drawable) {
            for (int i = 0; i < DoodleIcons.icons.length; i++) {
                // Drawables loaded from the same resource share one ConstantState, so equal states
                // identify the resource behind the current background. There is no break, so the
                // last match wins.
                if (this.activity.getResources().getDrawable(DoodleIcons.icons[i]).getCurrent().getConstantState().equals(((Drawable) this.savedValue).getConstantState())) {
                    this.selectedPosition = i;
                }
            }
        }
    }
    public void onClick(View v) {
        int id = v.getId();
        if (id != ViewIds.resIdCancel) {
            if (id != ViewIds.resIdConfirm) {
                return;
            }
            // Confirm adopts the current background so a later execute() finds nothing to undo,
            // then asks the listener to show its download panel; both buttons end with the back
            // press.
            this.savedValue = this.fitView.getBackgroundValue();
            this.listener.showDownloadPanel();
        }
        this.activity.onBackPressed();
    }
    class TextureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageView;

        public TextureHolder(View itemView) {
            super(itemView);
            // The swatch layout's root is itself the ImageView: the texture is its background and
            // the check mark is its foreground image.
            this.imageView = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int position) {
            this.imageView.setBackgroundResource(DoodleIcons.icons[position]);
            if (TexturePanel2.this.selectedPosition == this.getAdapterPosition()) {
                this.imageView.setImageResource(DrawableIds.iconSelected);
            } else {
                this.imageView.setImageDrawable(null);
            }

        }

        public void onClick(View v) {
            int position = TexturePanel2.this.selectedPosition;
            // Redraws the previously checked swatch so its mark is cleared, then the newly tapped
            // one so it gains the mark.
            if (position >= 0) {
                TexturePanel2.this.adapter.notifyItemChanged(position);
            }

            TexturePanel2.this.selectedPosition = this.getAdapterPosition();
            TexturePanel2.this.adapter.notifyItemChanged(TexturePanel2.this.selectedPosition);
            // Clears any image background and resets progress to 50 before the texture drawable
            // becomes the background.
            fitView.setImagePath("");
            fitView.setProgress(50);
            fitView.setBackground(TexturePanel2.this.activity.getResources().getDrawable(DoodleIcons.icons[this.getAdapterPosition()]));

        }
    }

    class TextureAdapter extends RecyclerView.Adapter<TextureHolder> {

        public int getItemCount() {
            return DoodleIcons.icons.length;
        }

        public void onBindViewHolder(TextureHolder holder, int position) {
            holder.bind(position);
        }

        public TextureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new TextureHolder(TexturePanel2.this.activity.getLayoutInflater().inflate(ResIdsPrimary.layoutTextureSwatch, parent, false));
        }
    }

}
