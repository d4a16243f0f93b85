/*
 * Slides in a brush-color panel for the free-style editor, whose horizontal list has one extra
 * leading "no color" item before the resource colors. The constructor builds the list and
 * preselects the item whose color equals the FreeStyleView's current canvas color. Clicking an
 * item sets the canvas color (0 for the leading item), moves selectedIndex and refreshes only the
 * check marks through a payload rebind. The close button hands closing to the activity's back
 * handling.
 */
package app.freestyle.panel;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;

import app.editor.core.ArrayIds;
import app.resid.DrawableIds;
import app.editor.core.LayoutIds;
import app.resid.ViewIds;

import java.util.List;

public class FreeStyleColorPanel extends SlidingPanel implements View.OnClickListener {

    private View rootView;
    private RecyclerView colorList;
    private CenterLayoutManager layoutManager;
    private BrushColorAdapter adapter;
    private FreeStyleView freeStyleView;
    private int[] colors;
    /**
     * Holds adapter positions, not color indices: 0 is the no-color item and k stands for colors[k
     * - 1].
     */
    private int selectedIndex;

    public FreeStyleColorPanel(FreeStyleActivity activity, FreeStyleView view) {
        super(activity);
        this.freeStyleView = view;
        rootView = activity.getLayoutInflater().inflate(LayoutIds.freeStyleColorPanel, null);
        rootView.setOnTouchListener((v, event) -> true);
        rootView.findViewById(ViewIds.closeButton).setOnClickListener(this);
        colorList = rootView.findViewById(ViewIds.brushColorRecycler);
        colors = activity.getResources().getIntArray(ArrayIds.colors);
        int padding = DensityUtils.dp2px(this.activity, 16f);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0, true, false, padding, padding));
        layoutManager = new CenterLayoutManager(this.activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        adapter = new BrushColorAdapter();
        colorList.setAdapter(adapter);
        // Position 0 is the "no color" item, so color entries are shifted by one.
        for (int j = 0; j < colors.length; j++) {
            // The loop doesn't break, so with duplicates the last match wins: for colors {A, B, A}
            // and canvas A, selectedIndex ends at 3. With no match it stays 0, checking the
            // no-color item.
            if (view.getCanvasColor() == colors[j]) {
                selectedIndex = j + 1;
            }
        }
        // Redraws the check marks of any holders already bound so they reflect the preselected
        // position.
        adapter.refreshSelection();
    }

    public void attachToRoot(boolean fullscreen) {
        // When the flag is true the root view is added to container2. Otherwise it is only raised,
        // which relies on an earlier true call having added it.
        super.slideIn();
        if (fullscreen) {
            container2.addView(rootView);
        } else {
            container2.bringChildToFront(rootView);
        }
    }

    @Override
    public void onClick(View v) {
        // Closing is left to the activity's back handling instead of removing the view here.
        activity.onBackPressed();
    }

    private class BrushColorAdapter extends RecyclerView.Adapter<BrushColorHolder> {

        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }

        @Override
        public int getItemCount() {
            // One more than the color count for the leading item, e.g. 10 colors give 11
            // positions.
            return colors.length + 1;
        }

        @Override
        public void onBindViewHolder(BrushColorHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public void onBindViewHolder(BrushColorHolder holder, int position, List<Object> payloads) {
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public BrushColorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new BrushColorHolder(LayoutInflater.from(activity).inflate(LayoutIds.colorItem, parent, false));
        }
    }


    private class BrushColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView checkView;

        public BrushColorHolder(View itemView) {
            super(itemView);
            checkView = itemView.findViewById(ViewIds.colorCheck);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            if (position == 0) {
                // Position 0 gets a drawable background instead of a color; every other position
                // reads colors shifted back by one.
                itemView.setBackgroundResource(DrawableIds.noColorBackground);
            } else {
                itemView.setBackgroundColor(colors[position - 1]);
            }
            updateSelection(position);
        }

        public void updateSelection(int position) {
            boolean selected = selectedIndex == position;
            checkView.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            int position = getAdapterPosition();
            // The leading item sets canvas color 0; position 3 sets colors[2].
            freeStyleView.setCanvasColor(position == 0 ? 0 : colors[position - 1]);
            selectedIndex = position;
            // All positions are refreshed with the payload so the old check is cleared and the new
            // one shown.
            adapter.refreshSelection();
        }
    }
}
