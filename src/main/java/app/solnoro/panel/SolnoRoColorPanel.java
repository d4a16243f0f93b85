/*
 * Shows a horizontal row of colour swatches read from a resource array and applies a tapped colour
 * straight to the shared FitController background model, refreshing the activity's background at
 * once. show must run first: it records the model's enabled flag, image, path and progress, and
 * works out which swatch to check. Confirm copies the current flag and image into that record,
 * reports panelIndex to the BackgroundFolderPanel and goes back. execute restores the whole record
 * whenever the flag or image differs from it, which undoes picks that were never confirmed.
 */
package app.solnoro.panel;

import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.activity.SolnoRoActivity;
import com.prisario.photoeditor.view.solnoro.FitController;
import com.prisario.photoeditor.view.recycler.CenterLayoutManager;
import com.prisario.photoeditor.view.recycler.ItemSpacing;
import com.lb.library.DensityUtils;

import app.photo.editor.R;
import photoeditor.callback.Action;

import java.util.List;

public class SolnoRoColorPanel implements View.OnClickListener, Action {
    private SolnoRoActivity activity;
    private RecyclerView recycler;
    private ColorAdapter adapter;
    private CenterLayoutManager layoutManager;
    private FitController model;
    private BackgroundFolderPanel listener;
    private int panelIndex;
    /**
     * These four fields hold the snapshot taken in show. execute writes all four back to the
     * model, while confirm refreshes only the flag and the image.
     */
    private boolean savedFlag;
    private Object savedColor;
    private String savedPath;
    private int savedProgress;
    private View rootView;
    private int[] colors;
    /**
     * Index into colors of the checked swatch, or -1 when none. show and swatch taps set it, and
     * holders read it when binding or refreshing their check mark.
     */
    private int selectedIndex;

    public SolnoRoColorPanel(SolnoRoActivity activity, FitController model, BackgroundFolderPanel listener, int panelIndex) {
        this.activity = activity;
        this.model = model;
        this.listener = listener;
        this.panelIndex = panelIndex;
        rootView = activity.getLayoutInflater().inflate(R.layout.xvideoeditor_mf_panel_background_color, null);
        // Returning true consumes every touch that reaches the panel background itself, so touches
        // on empty areas stop here instead of passing on to views underneath.
        rootView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });
        rootView.findViewById(R.id.iv_cancel).setOnClickListener(this);
        rootView.findViewById(R.id.iv_confirm).setOnClickListener(this);
        recycler = rootView.findViewById(R.id.rv_color);
        // The array sets the item count and each row's background. A tapped entry is stored in the
        // model as the same int value, which is why show can match it back to an index.
        colors = activity.getResources().getIntArray(R.array.xvideoeditor_fit_color);
        int size = DensityUtils.dp2px(activity, 16);
        recycler.setHasFixedSize(true);
        recycler.addItemDecoration(new ItemSpacing.EdgeSpaceDecoration(0, true, false, size, size));
        layoutManager = new CenterLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recycler.setLayoutManager(layoutManager);
        adapter = new ColorAdapter();
        recycler.setAdapter(adapter);
    }

    @Override
    public void execute() {
        // The image is compared by reference. A model that still holds the recorded flag and
        // object is left alone, so nothing is reset or redrawn.
        if (savedFlag != model.isEnabled() || savedColor != model.getImage()) {
            model.setEnabled(savedFlag);
            model.setImage(savedColor);
            model.setPath(savedPath);
            model.setProgress(savedProgress);
            activity.refreshBackground();
        }
    }

    public void show(FitOverlayController helper, View attachView) {
        helper.show(this, rootView, attachView);
        savedFlag = model.isEnabled();
        savedColor = model.getImage();
        savedPath = model.getPath();
        savedProgress = model.getProgress();
        // selectedIndex is reset before the search, so a non-Integer image or an unlisted colour
        // leaves nothing checked. The loop does not stop at the first match: with colors {A, B, A}
        // and a saved A, selectedIndex ends as 2.
        selectedIndex = -1;
        if (savedColor instanceof Integer) {
            for (int i = 0; i < colors.length; i++) {
                if ((Integer) savedColor == colors[i]) {
                    selectedIndex = i;
                }
            }
        }
        // Sends the "check" payload so every row updates only its mark for the new selectedIndex.
        adapter.refreshChecks();
        // Posting defers the scroll to the view's message queue, so it runs after show returns
        // rather than during it. There is no scroll when no swatch matched.
        recycler.post(new Runnable() {
            @Override
            public void run() {
                if (selectedIndex != -1) {
                    layoutManager.smoothScrollToPosition(recycler, new RecyclerView.State(), selectedIndex);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_confirm:
                // Copies the live state into the snapshot so that a later execute finds no
                // difference and keeps the confirmed colour. Path and progress stay as they were
                // recorded in show.
                savedFlag = model.isEnabled();
                savedColor = model.getImage();
                listener.setSelectedIndex(panelIndex);
                // fall through to close panel
            case R.id.iv_cancel:
                activity.onBackPressed();
                break;
        }
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView swatch;

        public ColorHolder(View rootView) {
            super(rootView);
            swatch = rootView.findViewById(R.id.iv_color_select);
            rootView.setOnClickListener(this);
        }

        /**
         * Paints the whole item with its colour and then sets the check overlay, because recycled
         * holders may still show another row's state.
         */
        public void bind(int position) {
            itemView.setBackgroundColor(colors[position]);
            updateSelection(position);
        }

        public void updateSelection(int position) {
            boolean selected = selectedIndex == position;
            swatch.setVisibility(selected ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            // Sets the flag on, the path to "" and progress to 50 before installing the colour. It
            // then moves the check and redraws the background, so the change shows before confirm.
            int position = getAdapterPosition();
            model.setEnabled(true);
            model.setPath("");
            model.setProgress(50);
            // Auto-boxes the int into an Integer, which is the type that show's instanceof test
            // later recognises.
            model.setImage(colors[position]);
            selectedIndex = position;
            adapter.refreshChecks();
            activity.refreshBackground();
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {
        public ColorAdapter() {
        }

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(R.layout.xvideoeditor_item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(position);
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            // A non-empty payload only comes from refreshChecks, so just the check mark is updated
            // and the background is not repainted. An empty list falls back to the full bind.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.updateSelection(position);
            }
        }

        @Override
        public int getItemCount() {
            return colors.length;
        }

        private void refreshChecks() {
            notifyItemRangeChanged(0, getItemCount(), "check");
        }
    }
}
