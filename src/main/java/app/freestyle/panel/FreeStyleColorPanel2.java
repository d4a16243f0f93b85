/*
 * Shows a horizontal list of colors read from an integer array resource and lets the user apply
 * one to the FreeStyleView as a solid background. show() snapshots the view's value, text, size
 * and flag, finds which color matches the current value, checks it and scrolls to it. Tapping a
 * swatch changes the view at once. Confirm replaces the snapshot value with the current one before
 * going back. execute() writes the snapshot back only when the view's value is no longer the same
 * object, so after confirm it has nothing to restore.
 */
package app.freestyle.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import app.resid.ResIdsPrimary;
import app.resid.ResourceTypeIds;
import app.resid.ViewIds;
import com.prisario.photoeditor.activity.FreeStyleActivity;
import com.prisario.photoeditor.view.freestyle.FreeStyleView;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;
import photoeditor.callback.Action;

import java.util.List;

public class FreeStyleColorPanel2 implements View.OnClickListener, Action {

    private FreeStyleActivity activity;
    private FreeStyleView freeStyleView;
    private FreeStyleTabPanel callback;
    private View rootView;

    private RecyclerView colorList;
    private int[] colors;
    private ColorAdapter colorAdapter;
    private CenterLayoutManager layoutManager;

    /**
     * Snapshot taken in show(). savedValue is compared by reference in execute(), and confirm
     * overwrites it so that the comparison matches.
     */
    private Object savedValue;
    private String savedText;
    private int savedSize;
    private boolean savedFlag;

    /**
     * Index into colors of the checked swatch, or -1 when the current value is none of them.
     */
    private int selectedIndex;

    public FreeStyleColorPanel2(FreeStyleActivity activity, FreeStyleView freeStyleView, FreeStyleTabPanel callback) {
        this.activity = activity;
        this.freeStyleView = freeStyleView;
        this.callback = callback;
        LayoutInflater inflater = activity.getLayoutInflater();
        rootView = inflater.inflate(ResIdsPrimary.freestylePalettePanel, null);
        // Consume touches so they don't reach the views below the panel
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(ViewIds.btnClose).setOnClickListener(this);
        rootView.findViewById(ViewIds.btnConfirm).setOnClickListener(this);

        colorList = rootView.findViewById(ViewIds.colorRecyclerView);
        // Adapter position i shows colors[i], so this array also defines the item count.
        colors = activity.getResources().getIntArray(ResourceTypeIds.firstResId);
        int space = DensityUtils.dp2px(activity, 16.0F);
        colorList.setHasFixedSize(true);
        colorList.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0, true, false, space, space));
        layoutManager = new CenterLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        colorList.setLayoutManager(layoutManager);
        colorAdapter = new ColorAdapter();
        colorList.setAdapter(colorAdapter);
    }

    @Override
    public void execute() {
        // This is a reference comparison, not equals. After confirm, savedValue is the very object
        // getValue() returns, so nothing is rewritten.
        if (savedValue != freeStyleView.getValue()) {
            freeStyleView.setValue(savedValue);
            freeStyleView.setText(savedText);
            freeStyleView.setSize(savedSize);
            freeStyleView.setFlag(savedFlag);
        }
    }

    public void show(PanelContainer panelHostView) {
        panelHostView.showView(this, rootView);
        savedValue = freeStyleView.getValue();
        savedText = freeStyleView.getText();
        savedSize = freeStyleView.getSize();
        savedFlag = freeStyleView.isFlag();
        selectedIndex = -1;
        // A match is looked for only when the value is an Integer and the flag is cleared. If a
        // color appears twice in the array, the loop leaves the later index selected.
        if (savedValue instanceof Integer && !freeStyleView.isFlag()) {
            for (int i = 0; i < colors.length; i++) {
                if (((Integer) savedValue).intValue() == colors[i]) {
                    selectedIndex = i;
                }
            }
        }
        // Every item is rebound with the "check" payload, so only check marks change and
        // backgrounds are not redrawn.
        colorAdapter.refreshSelection();
        // The scroll is posted so that it runs after the pending rebind and layout. With no match
        // (-1) the list keeps its position.
        colorList.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(colorList, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Close goes straight to onBackPressed and leaves the snapshot as it is. Confirm first
        // adopts the current value as the snapshot and tells the tab panel to show its first
        // panel, then goes back. Any other id is ignored.
        if (id != ViewIds.btnClose) {
            if (id != ViewIds.btnConfirm) {
                return;
            }
            savedValue = freeStyleView.getValue();
            callback.showFirstPanel();
        }
        activity.onBackPressed();
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorViewHolder> {

        @Override
        public int getItemCount() {
            return colors.length;
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position) {
            holder.bindColor(position);
        }

        @Override
        public void onBindViewHolder(ColorViewHolder holder, int position, List<Object> payloads) {
            // Empty payloads mean a full bind, which the base class routes to the two-argument
            // overload and bindColor. Any payload, here the "check" marker, only toggles the check
            // mark.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public ColorViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ColorViewHolder(LayoutInflater.from(activity).inflate(ResIdsPrimary.freestylePaletteItem, parent, false));
        }

        private void refreshSelection() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }

    private class ColorViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView imageCheck;

        public ColorViewHolder(View itemView) {
            super(itemView);
            imageCheck = itemView.findViewById(ViewIds.colorCheck);
            itemView.setOnClickListener(this);
        }

        public void bindColor(int position) {
            itemView.setBackgroundColor(colors[position]);
            updateSelection(position);
        }

        /**
         * The check mark is visible only on the item at selectedIndex, so one refreshSelection()
         * pass moves it.
         */
        public void updateSelection(int position) {
            boolean isSelected = (selectedIndex == position);
            imageCheck.setVisibility(isSelected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Text is cleared, size reset to 50 and the flag cleared before the color is painted.
            // A cleared flag is the condition show() requires before it searches for a matching
            // color.
            int position = getAdapterPosition();
            freeStyleView.setText("");
            freeStyleView.setSize(50);
            freeStyleView.setBackgroundColor(colors[position]);
            freeStyleView.setFlag(false);
            selectedIndex = position;
            colorAdapter.refreshSelection();
        }
    }
}
