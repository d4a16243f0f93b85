/*
 * Shows a horizontal list of palette colours read from a resource integer array, and a tap
 * recolours the collage background at once. show attaches the panel to a PanelHost and snapshots
 * the background object, path, progress and custom flag. It then ticks the palette entry equal to
 * the current colour and scrolls to it. execute writes the snapshot back when the background
 * object is no longer the same object. Confirm moves the snapshot to the current state and calls
 * listener.clearStatus before going back; close goes back without touching the snapshot.
 */
package app.collage.background;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.ResourceTypeIds;
import app.resid.ViewIds;
import photoeditor.callback.Action;

import com.prisario.photoeditor.activity.GridCollageActivity;
import com.prisario.photoeditor.view.collage.widget.JigsawModelLayout;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.EdgeSpaceDecoration;
import com.lb.library.DensityUtils;

import java.util.List;

public class ColorPanel implements View.OnClickListener, Action {
    private GridCollageActivity activity;
    private View panelView;
    private JigsawModelLayout collageView;
    private CollagePanel listener;
    private Object originalColor;
    private String originalText;
    private int originalProgress;
    private RecyclerView colorList;
    private int[] colors;
    private CenterLayoutManager layoutManager;
    /**
     * Index into colors of the ticked swatch, or -1 when none matches.
     */
    private int selectedIndex;
    private ColorAdapter adapter;
    private boolean originalFlag;

    public ColorPanel(GridCollageActivity activity, JigsawModelLayout collageView, CollagePanel listener) {
        this.activity = activity;
        this.collageView = collageView;
        this.listener = listener;

        this.panelView = activity.getLayoutInflater().inflate(ResIdsPrimary.collageColorPanel, null);
        // consume touches so they don't reach the views below the panel
        this.panelView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });
        panelView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        panelView.findViewById(ViewIds.confirmButton).setOnClickListener(this);
        colorList = panelView.findViewById(ViewIds.colorList);
        // Read once here; ColorAdapter's item count and every ColorHolder index into this array.
        colors=activity.getResources().getIntArray(ResourceTypeIds.backgroundColors);
        int spacing = DensityUtils.dp2px(activity, 16);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new EdgeSpaceDecoration(0, true, false, spacing, spacing));
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        adapter = new ColorAdapter();
        colorList.setAdapter(adapter);
    }

    @Override
    public void execute() {
        // The check compares by identity, so a different instance counts as a change even if it
        // holds the same colour. All four snapshot values are restored together.
        if (this.originalColor != this.collageView.getBackgroundObject()) {
            this.collageView.setBackgroundObject(this.originalColor);
            this.collageView.setBackgroundPath(this.originalText);
            this.collageView.setBackgroundProgress(this.originalProgress);
            this.collageView.setCustomColor(this.originalFlag);
        }
    }

    /**
     * The snapshot has to be taken here, before any tap, because ColorHolder.onClick writes the
     * collage state directly.
     */
    public void show(PanelHost panelHost){
        panelHost.attach(this,this.panelView);
        originalColor=collageView.getBackgroundObject();
        originalText=collageView.getBackgroundPath();
        originalProgress=collageView.getBackgroundProgress();
        originalFlag=collageView.isCustomColor();
        selectedIndex =-1;
        // A swatch is ticked only for a palette colour: a colour from the picker has the custom
        // flag set and leaves selectedIndex at -1. The loop does not stop at a match, so if the
        // array holds a colour twice, the later index is ticked.
        if (originalColor instanceof Integer) {
            if (!collageView.isCustomColor()) {
                for (int i = 0; i < colors.length; i++) {
                    if(((Integer)originalColor).intValue() ==colors[i]){
                        this.selectedIndex =i;
                    }
                }
            }
        }
        // Sends the "check" payload so rows that are already bound only update their tick marks.
        adapter.refresh();
        // Posted so the scroll runs later on the UI thread, after the attach and refresh above;
        // nothing scrolls when no swatch matched.
        colorList.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(colorList, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    /**
     * Confirm copies the current background object into originalColor, so a later execute finds no
     * difference and keeps the new colour; close leaves the snapshot alone. Both end with
     * onBackPressed, and any other id is ignored.
     */
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id != ViewIds.closeButton) {
            if (id != ViewIds.confirmButton) {
                return;
            }
            this.originalColor = this.collageView.getBackgroundObject();
            this.listener.clearStatus();
        }
        this.activity.onBackPressed();
    }
    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView checkMark;

        public ColorHolder(View itemView) {
            super(itemView);
            this.checkMark = itemView.findViewById(ViewIds.colorCheck);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int index) {
            itemView.setBackgroundColor(colors[index]);
            updateSelection(index);
        }

        public void updateSelection(int index) {
            boolean selected = selectedIndex == index;
            checkMark.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View view) {
            // The tap applies the colour at once: it empties the path, resets progress to 50 and
            // clears the custom flag, so show can match this colour next time.
            int index = getAdapterPosition();
            collageView.setBackgroundPath("");
            collageView.setBackgroundProgress(50);
            collageView.setBackgroundColor(colors[index]);
            collageView.setCustomColor(false);
            selectedIndex = index;
            adapter.refresh();
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        @Override
        public ColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.colorItem, parent, false));
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorHolder holder, int position) {
            holder.bindColor(position);
        }

        /**
         * Non-empty payloads, as sent by refresh, only redo the tick; an empty list falls back to
         * the full bind through the two-argument overload.
         */
        @Override
        public void onBindViewHolder(ColorHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        // the "check" payload only rebinds the selection mark
        private void refresh() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
