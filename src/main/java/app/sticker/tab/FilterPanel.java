/*
 * Drives the opacity of the sticker currently selected in the sticker view with a seek bar from 0
 * to 100, and a label mirrors the bar's value. Only user drags change the sticker; when
 * refreshPanel sets the bar, the bar just moves to match. With history on, a touch start snapshots
 * the sticker into a record. The touch stop stores the after state and adds the record to the
 * shared edit history.
 */
package app.sticker.tab;

import android.widget.SeekBar;
import android.widget.TextView;

import com.prisario.photoeditor.base.BaseActivity;
import com.prisario.photoeditor.base.BasePanel;
import com.prisario.photoeditor.view.sticker.StickerItem;
import com.prisario.photoeditor.view.sticker.StickerView;

import photo.view.hd.gallery.R;
import photoeditor.history.EditHistory;
import photoeditor.history.TextRecord;

/**
 * Last tab of the text sticker editor: the opacity of the whole selected text sticker, 0 to 100.
 * A drag is one {@link TextRecord} when the panel records history.
 */
public class FilterPanel extends BasePanel {

    private final StickerView stickerView;
    private final boolean recordHistory;
    private final SeekBar seekBar;
    private final TextView valueText;
    /**
     * The open record of the drag in progress. It is set on touch start, then added to the history
     * and cleared on touch stop. It is null between drags and whenever history is off.
     */
    private TextRecord record;

    public FilterPanel(BaseActivity activity, StickerView stickerView, boolean recordHistory) {
        super(activity);
        this.stickerView = stickerView;
        this.recordHistory = recordHistory;
        rootView = activity.getLayoutInflater().inflate(R.layout.sticker_text_opacity_panel, null);
        seekBar = rootView.findViewById(R.id.opacity_seek_bar);
        valueText = rootView.findViewById(R.id.opacity_value);
        seekBar.setMax(100);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                valueText.setText(String.valueOf(progress));
                StickerItem sticker = FilterPanel.this.stickerView.getCurrentSticker();
                // Only user moves write the opacity, so refreshPanel's setProgress never edits the
                // sticker.
                if (fromUser && sticker != null) {
                    sticker.setOpacity(progress);
                    FilterPanel.this.stickerView.invalidate();
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                StickerItem sticker = FilterPanel.this.stickerView.getCurrentSticker();
                if (FilterPanel.this.recordHistory && sticker != null) {
                    record = new TextRecord(sticker);
                    record.saveBeforeState();
                }
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                // The record is null when history is off or no sticker was selected as the drag
                // began; in that case nothing is recorded.
                if (record != null) {
                    record.saveAfterState();
                    EditHistory.getInstance().add(record);
                    record = null;
                }
            }
        });
        refreshPanel();
    }

    /** Shows the selected sticker's opacity. */
    public void refreshPanel() {
        StickerItem sticker = stickerView.getCurrentSticker();
        seekBar.setEnabled(sticker != null);
        // With no sticker the bar is disabled and rests at full opacity, 100.
        seekBar.setProgress(sticker == null ? 100 : sticker.getOpacity());
        valueText.setText(String.valueOf(seekBar.getProgress()));
    }
}
