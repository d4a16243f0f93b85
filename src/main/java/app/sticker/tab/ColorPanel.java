/*
 * Builds an 8-column grid of the library's COLOR-type colours and applies a tapped colour to the
 * current sticker's text. A tap goes from ColorHolder.onClick to applyColor, which snapshots the
 * sticker in a TextRecord before and after the change. The record reaches EditHistory only when
 * recordHistory is set, and then the check marks are repainted. The marks are refreshed with a
 * "check" payload, so rows recompute only the mark's visibility and do not rebind their colour.
 */
package app.sticker.tab;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.utils.color.ColorLibrary;
import com.prisario.photoeditor.utils.color.ColorPair;
import com.prisario.photoeditor.utils.color.ColorType;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import java.util.List;

import app.editor.sticker.panel.PanelBase;
import photo.view.hd.gallery.R;
import photoeditor.history.EditHistory;
import photoeditor.history.TextRecord;

/**
 * First tab of the text sticker editor: a grid of the solid colours; a tap colours the selected
 * text sticker's text (full alpha when it was cleared), recorded as a {@link TextRecord} when the
 * panel records history.
 */
public class ColorPanel extends BasePanel {

    private final StickerView stickerView;
    private final boolean recordHistory;
    private final List<ColorPair> colors;
    private final ColorAdapter adapter;

    public ColorPanel(BaseActivity activity, PanelBase listener, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        // The colour list is fetched once here and backs both the item count and the binding.
        colors = ColorLibrary.getInstance(activity).getColors(ColorType.COLOR);
        rootView = activity.getLayoutInflater().inflate(R.layout.sticker_text_color_panel, null);
        RecyclerView list = rootView.findViewById(R.id.text_color_list);
        list.setLayoutManager(new GridLayoutManager(activity, 8));
        adapter = new ColorAdapter();
        list.setAdapter(adapter);
    }

    /** Marks the selected sticker's text colour again. */
    public void refreshPanel() {
        // The non-empty payload sends every row to the payload onBindViewHolder, which only
        // updates the check mark.
        adapter.notifyItemRangeChanged(0, adapter.getItemCount(), "check");
    }

    /** The same as {@link #refreshPanel()}, after a preset replaced the sticker's style. */
    public void resetPanel() {
        refreshPanel();
    }

    private void applyColor(ColorPair color) {
        StickerItem sticker = stickerView.getCurrentSticker();
        // With no sticker, or when the colour is already the current one, nothing changes and no
        // history entry is made.
        if (sticker == null || color.equals(sticker.getTextColor())) {
            return;
        }
        TextRecord record = new TextRecord(sticker);
        // The before-state is saved ahead of every change, so the alpha reset below is part of the
        // undo step too.
        record.saveBeforeState();
        // Text with alpha 0 would hide the new colour, so the alpha is raised to 100 first.
        if (sticker.getTextAlpha() == 0) {
            sticker.setTextAlpha(100);
        }
        sticker.setTextColor(color);
        sticker.refresh();
        stickerView.invalidate();
        // The after-state is taken once the sticker has refreshed, so it matches what is on
        // screen.
        record.saveAfterState();
        if (recordHistory) {
            EditHistory.getInstance().add(record);
        }
        refreshPanel();
    }

    private class ColorHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private final ImageView check;
        private ColorPair color;

        ColorHolder(View itemView) {
            super(itemView);
            check = itemView.findViewById(R.id.check_icon);
            itemView.setOnClickListener(this);
        }

        void bind(ColorPair color) {
            this.color = color;
            // The swatch shows only the pair's start colour.
            itemView.setBackgroundColor(color.getStartColor());
            refreshCheck();
        }

        void refreshCheck() {
            StickerItem sticker = stickerView.getCurrentSticker();
            // The mark is visible only on the swatch whose colour equals the current sticker's
            // text colour, and on none when no sticker is selected.
            check.setVisibility(sticker != null && color.equals(sticker.getTextColor()) ? View.VISIBLE : View.GONE);
        }

        @Override
        public void onClick(View v) {
            applyColor(color);
        }
    }

    private class ColorAdapter extends RecyclerView.Adapter<ColorHolder> {

        @NonNull
        @Override
        public ColorHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new ColorHolder(LayoutInflater.from(activity).inflate(R.layout.sticker_item_color, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position) {
            holder.bind(colors.get(position));
        }

        @Override
        public void onBindViewHolder(@NonNull ColorHolder holder, int position, @NonNull List<Object> payloads) {
            // An empty payload falls back to the full bind, because the base class then calls the
            // two-argument onBindViewHolder.
            if (payloads.isEmpty()) {
                super.onBindViewHolder(holder, position, payloads);
            } else {
                holder.refreshCheck();
            }
        }

        @Override
        public int getItemCount() {
            return colors.size();
        }
    }
}
