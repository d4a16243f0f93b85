/*
 * Lets a texture drawable from DoodleIcons.icons be picked as the collage background from a
 * horizontal strip of thumbnails. A tap empties the path, loads a new drawable from resources and
 * passes it to collageView.setBackground. show finds the texture already in use by comparing
 * ConstantState objects, so its row gets the check overlay. Confirm reports through
 * listener.showDefault before going back.
 */
package app.collage.background;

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
import photoeditor.callback.Action;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.utils.DoodleIcons;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

/**
 * Panel of texture backgrounds taken from DoodleIcons.icons. It follows the same snapshot and
 * restore contract as ColorPanel, except that the custom-colour flag is left alone.
 */
public class TexturePanel implements View.OnClickListener,Action {
    private Object originalObject;
    private String originalText;
    private int originalProgress;
    private final View panelView;
    private final GridCollageActivity activity;
    private final JigsawModelLayout collageView;
    /**
     * Index into DoodleIcons.icons of the row with the check overlay, or -1 for none. show does
     * not reset it, so it keeps its value across show calls on the same instance.
     */
    private int selectedIndex = -1;
    private CollagePanel listener;
    private TextureAdapter adapter;

    public TexturePanel(GridCollageActivity collageActivity, JigsawModelLayout jigsawModelLayout, CollagePanel collagePanel) {
        this.activity = collageActivity;
        this.collageView = jigsawModelLayout;
        this.listener =collagePanel;
        this.panelView = collageActivity.getLayoutInflater().inflate(ResIdsPrimary.texturePanel, null);
        this.panelView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        panelView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        panelView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
        RecyclerView recyclerView = panelView.findViewById(ViewIds.textureList);
        int dpToPx = DensityUtils.dp2px(collageActivity, 4);
        recyclerView.addItemDecoration(new EdgeSpaceDecoration(dpToPx, true, false));
        recyclerView.setLayoutManager(new LinearLayoutManager(collageActivity, LinearLayoutManager.HORIZONTAL, false));
        adapter =new TextureAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void execute() {
        // Compares by reference, so any newly loaded drawable counts as a change.
        if (this.originalObject != this.collageView.getBackgroundObject()) {
            this.collageView.setBackgroundObject(this.originalObject);
            this.collageView.setBackgroundPath(this.originalText);
            this.collageView.setBackgroundProgress(this.originalProgress);
        }
    }

    /**
     * The snapshot has to be taken before any tap, since TextureHolder.onClick writes the collage
     * directly.
     */
    public void show(PanelHost panelHost) {
        panelHost.attach(this, this.panelView);
        this.originalObject = this.collageView.getBackgroundObject();
        this.originalText = this.collageView.getBackgroundPath();
        this.originalProgress = this.collageView.getBackgroundProgress();
        // Only a Drawable background is matched; anything else keeps the previous selectedIndex.
        if (this.originalObject instanceof Drawable) {
            for (int intValue = 0; intValue < DoodleIcons.icons.length; intValue++) {
                // select the texture that is currently applied
                Drawable candidate = this.activity.getResources().getDrawable(DoodleIcons.icons[intValue]).getCurrent();
                // Each getDrawable call gives a new Drawable, so identity cannot match the current
                // one. Drawables from the same resource normally share a ConstantState, which this
                // equals compares. The loop has no break, so the last match wins.
                if (candidate.getConstantState().equals(((Drawable) this.originalObject).getConstantState())) {
                    this.selectedIndex = intValue;
                }
            }
        }
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id != ViewIds.closeButton) {
            if (id != ViewIds.confirmButton) {
                return;
            }
            // Adopting the current object makes execute see no change, so the chosen texture
            // stays.
            this.originalObject = this.collageView.getBackgroundObject();
            this.listener.showDefault();
        }
        this.activity.onBackPressed();
    }
    class TextureHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView thumbnail;

        public TextureHolder(View itemView) {
            super(itemView);
            // The item layout's root must itself be an ImageView: the texture goes in its
            // background and the check overlay in its image.
            thumbnail = (ImageView) itemView;
            itemView.setOnClickListener(this);
        }

        public void bind(int index) {
            thumbnail.setBackgroundResource(DoodleIcons.icons[index]);
            if (selectedIndex == getAdapterPosition()) {
                thumbnail.setImageResource(DrawableIds.textureCheck);
            } else {
                thumbnail.setImageDrawable(null);
            }
        }
        @Override
        public void onClick(View view) {
            // Rebinds the previously checked row to clear its overlay, then marks and rebinds the
            // tapped row.
            if (selectedIndex >= 0) {
                adapter.notifyItemChanged(selectedIndex);
            }
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex);
            // The path is emptied and progress reset to 50 before the drawable is applied, as in
            // the colour panel.
            collageView.setBackgroundPath("");
            collageView.setBackgroundProgress(50);
            collageView.setBackground(activity.getResources().getDrawable(DoodleIcons.icons[getAdapterPosition()]));
        }
    }
    class TextureAdapter extends RecyclerView.Adapter<TextureHolder> {
        public TextureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = activity.getLayoutInflater();
            return new TextureHolder(inflater.inflate(ResIdsPrimary.textureItem, parent, false));
        }

        public void onBindViewHolder(TextureHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public int getItemCount() {
            // The row count follows DoodleIcons.icons, the same array that bind and show index
            // into.
            return DoodleIcons.icons.length;
        }
    }
}
