/*
 * Horizontal list of collage layout models for the collage's current image count, with the model
 * in use tinted as selected. attachTo adds the root view to a container and bringTo raises it;
 * both reload the whole list. refresh(false) only moves the tint after the collage has changed
 * elsewhere. A tap applies the tapped model to the collage, resizes the collage through the
 * activity and moves the tint with two payload updates.
 */
package app.collage.background;

import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ColorIds;
import app.resid.ResIdsPrimary;
import app.resid.ViewIds;

import com.bumptech.glide.Glide;
import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.layout.factory.LayoutFactory;
import com.prisario.photoeditor.view.layout.factory.LayoutRepository;
import com.prisario.photoeditor.view.layout.model.LayoutItem;
import com.prisario.photoeditor.view.layout.model.LayoutType;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import java.util.List;

public class ModelPanel {
    private GridCollageActivity activity;
    private View rootView;
    /**
     * Position of the tinted item in the current list; each bind compares its position against it.
     */
    private int selectedIndex;
    private ModelAdapter adapter;
    private JigsawModelLayout jigsawLayout;


    public ModelPanel(GridCollageActivity activity, JigsawModelLayout jigsawLayout) {
        this.activity = activity;
        this.jigsawLayout = jigsawLayout;
        rootView = this.activity.getLayoutInflater().inflate(ResIdsPrimary.layoutModelPanel, null);
        // Consuming all touches keeps them from reaching the views under the panel.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        RecyclerView recyclerView = rootView.findViewById(ViewIds.modelList);
        recyclerView.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
        int padding = DensityUtils.dp2px(this.activity, 6);
        recyclerView.addItemDecoration(new EdgeSpaceDecoration(padding, true, false));
        adapter = new ModelAdapter();
        recyclerView.setAdapter(adapter);
    }

    public void attachTo(FrameLayout frame) {
        // The adapter's model list stays null until refresh(true) sets it, and getItemCount reads
        // that list.
        frame.addView(rootView);
        refresh(true);
    }

    public void bringTo(FrameLayout frame) {
        frame.bringChildToFront(rootView);
        refresh(true);
    }

    // z == true reloads the whole list, otherwise only the old and new selection are redrawn
    public void refresh(boolean z) {
        // The available models depend on how many images the collage holds, so a different count
        // gives a different list.
        LayoutType layoutType = LayoutFactory.toLayoutType(jigsawLayout.getImageCount());
        List<LayoutItem> layoutItems = LayoutRepository.getInstance(activity).getLayouts(layoutType);
        int currentModelIdx = layoutItems.indexOf(jigsawLayout.getModel());
        // If the collage's model is not in this list, indexOf returns -1 and the first entry is
        // tinted instead.
        if (currentModelIdx < 0) {
            currentModelIdx = 0;
        }
        if (!z) {
            // On the selection-only path, the old index is redrawn before it is replaced and the
            // new one after; moving from 2 to 5 rebinds items 2 and 5. These calls carry no
            // payload, so both items are fully rebound, thumbnails included.
            adapter.notifyItemChanged(selectedIndex);
        }
        selectedIndex = currentModelIdx;
        if (z) {
            adapter.setModels(layoutItems);
        } else {
            adapter.notifyItemChanged(selectedIndex);
        }
    }

    private class ModelAdapter extends RecyclerView.Adapter<ModelViewHolder> {
        List<LayoutItem> models;

        @Override
        public int getItemCount() {
            return models.size();
        }

        public LayoutItem getModel(int position) {
            return models.get(position);
        }

        @Override
        public void onBindViewHolder(final ModelViewHolder holder, int position) {
            // Thumbnails bypass the memory cache but use the disk cache.
            Glide.with(activity).load(getModel(position).getThumbnail()).skipMemoryCache(true).diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL).into(holder.icon);
            updateSelection(holder, position);
        }

        @Override
        public void onBindViewHolder(final ModelViewHolder holder, int position, List<Object> list) {
            // Payload updates, as sent from a tap, only recolor the icon without reloading the
            // image.
            if (list.isEmpty()) {
                super.onBindViewHolder(holder, position, list);
            } else {
                updateSelection(holder, position);
            }
        }

        private void updateSelection(ModelViewHolder holder, int position) {
            // The icon at selectedIndex is tinted with the selected color; every other icon is
            // tinted white.
            holder.icon.setColorFilter(position == selectedIndex ? activity.getResources().getColor(ColorIds.colorSelected) : Color.WHITE);
        }

        @Override
        public ModelViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ModelViewHolder(activity.getLayoutInflater().inflate(ResIdsPrimary.layoutModelItem, parent, false));
        }

        public void setModels(List<LayoutItem> models) {
            this.models = models;
            notifyDataSetChanged();
        }
    }

    private class ModelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private AppCompatImageView icon;

        ModelViewHolder(View view) {
            super(view);
            icon = view.findViewById(ViewIds.modelIcon);
            icon.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            LayoutItem model = adapter.getModel(getAdapterPosition());
            jigsawLayout.setModel(model);
            // After the model changes, the activity resizes the collage using its current width
            // and height.
            activity.setCollageSize(jigsawLayout.getWidth(), jigsawLayout.getHeight(), false);
            // Payload 0 sends both the old and the new position to the recolor-only bind.
            adapter.notifyItemChanged(selectedIndex, 0);
            selectedIndex = getAdapterPosition();
            adapter.notifyItemChanged(selectedIndex, 0);
        }
    }
}
