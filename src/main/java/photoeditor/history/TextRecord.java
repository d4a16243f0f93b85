/*
 * Undo record for a text sticker that keeps two snapshots taken through the sticker's
 * createSnapshot, one saved before an edit and one after. The caller constructs it with the
 * sticker, calls saveBeforeState, makes its change, then calls saveAfterState before handing the
 * record to the history. TextSnapshot is a plain holder of text, paints, color pairs, config,
 * alignment and numeric style values, with one getter and one setter per field and no logic of its
 * own.
 */
package photoeditor.history;

import android.text.Layout;
import android.text.TextPaint;

import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.utils.color.ColorPair;
import com.prisario.photoeditor.view.sticker.StickerItem;

public class TextRecord implements Releasable {

    /**
     * Both are null until the matching save method runs, so a record added before saveAfterState
     * returns null from getAfterState.
     */
    private TextSnapshot beforeState, afterState;

    public TextSnapshot getBeforeState() {
        return beforeState;
    }

    public TextSnapshot getAfterState() {
        return afterState;
    }

    public StickerItem getTextSticker() {
        return textSticker;
    }

    /**
     * The same sticker object is kept for the record's lifetime, and snapshots are taken from it
     * on demand rather than in the constructor.
     */
    private StickerItem textSticker;

    public TextRecord(StickerItem textSticker) {
        this.textSticker = textSticker;
    }

    public void saveBeforeState() {
        // Each call replaces the previous snapshot, so calling it twice keeps only the later
        // state.
        beforeState = textSticker.createSnapshot();
    }

    public void saveAfterState() {
        // Must come after the edit is applied to the sticker; called before it, this would capture
        // the unedited state.
        afterState = textSticker.createSnapshot();
    }

    /**
     * Nothing is freed, so dropping this record from the redo stack has no side effect here.
     */
    @Override
    public void release() {
    }

    /**
     * Setters store the given references without copying, so a paint, color pair or config mutated
     * after being set also changes the snapshot.
     */
    public static class TextSnapshot {

        private TextPaint backgroundPaint, shadowPaint, fillPaint, outlinePaint;
        private ColorPair backgroundPicker, shadowPicker, fillPicker, strokePicker;
        private TextConfig config;
        private Layout.Alignment alignment;

        /**
         * The int fields default to 0 and underline to false until set. No setter checks ranges,
         * so any value is stored as given.
         */
        private int lineCount, backgroundAlpha, shadowAlpha, fillAlpha, strokeAlpha, shadowBlur, shadowOffset, shadowX, shadowY, lineSpacing, maxWidth, opacity, strokeWidth;

        private boolean underline;

        private String text;

        /**
         * Getters return the stored references directly, so a caller that modifies a returned
         * paint changes the snapshot too.
         */
        public Layout.Alignment getAlignment() {
            return alignment;
        }

        public ColorPair getShadowPicker() {
            return shadowPicker;
        }

        public int getShadowAlpha() {
            return shadowAlpha;
        }

        public int getStrokeWidth() {
            return strokeWidth;
        }

        public ColorPair getStrokePicker() {
            return strokePicker;
        }

        public int getStrokeAlpha() {
            return strokeAlpha;
        }

        public TextPaint getShadowPaint() {
            return shadowPaint;
        }

        public int getOpacity() {
            return opacity;
        }

        public int getShadowX() {
            return shadowX;
        }

        public int getShadowY() {
            return shadowY;
        }

        public TextPaint getOutlinePaint() {
            return outlinePaint;
        }

        public int getLineSpacing() {
            return lineSpacing;
        }

        public ColorPair getBackgroundPicker() {
            return backgroundPicker;
        }

        public int getBackgroundAlpha() {
            return backgroundAlpha;
        }

        public int getShadowOffset() {
            return shadowOffset;
        }

        public int getShadowBlur() {
            return shadowBlur;
        }

        public TextPaint getBackgroundPaint() {
            return backgroundPaint;
        }

        public String getText() {
            return text;
        }

        public ColorPair getFillPicker() {
            return fillPicker;
        }

        public int getFillAlpha() {
            return fillAlpha;
        }

        public TextConfig getConfig() {
            return config;
        }

        public int getLineCount() {
            return lineCount;
        }

        public TextPaint getFillPaint() {
            return fillPaint;
        }

        public int getMaxWidth() {
            return maxWidth;
        }

        public boolean getUnderline() {
            return this.underline;
        }

        /**
         * Every setter below is a plain assignment, so setting a value changes only this snapshot
         * and never the sticker itself.
         */
        public void setAlignment(Layout.Alignment alignment) {
            this.alignment = alignment;
        }

        public void setShadowPicker(ColorPair shadowPicker) {
            this.shadowPicker = shadowPicker;
        }

        public void setShadowAlpha(int shadowAlpha) {
            this.shadowAlpha = shadowAlpha;
        }

        public void setStrokeWidth(int strokeWidth) {
            this.strokeWidth = strokeWidth;
        }

        public void setStrokePicker(ColorPair strokePicker) {
            this.strokePicker = strokePicker;
        }

        public void setStrokeAlpha(int strokeAlpha) {
            this.strokeAlpha = strokeAlpha;
        }

        public void setShadowPaint(TextPaint shadowPaint) {
            this.shadowPaint = shadowPaint;
        }

        public void setOpacity(int opacity) {
            this.opacity = opacity;
        }

        public void setUnderline(boolean underline) {
            this.underline = underline;
        }

        public void setShadowX(int shadowX) {
            this.shadowX = shadowX;
        }

        public void setShadowY(int shadowY) {
            this.shadowY = shadowY;
        }

        public void setOutlinePaint(TextPaint outlinePaint) {
            this.outlinePaint = outlinePaint;
        }

        public void setLineSpacing(int lineSpacing) {
            this.lineSpacing = lineSpacing;
        }

        public void setBackgroundPicker(ColorPair backgroundPicker) {
            this.backgroundPicker = backgroundPicker;
        }

        public void setBackgroundAlpha(int backgroundAlpha) {
            this.backgroundAlpha = backgroundAlpha;
        }

        public void setShadowOffset(int shadowOffset) {
            this.shadowOffset = shadowOffset;
        }

        public void setShadowBlur(int shadowBlur) {
            this.shadowBlur = shadowBlur;
        }

        public void setBackgroundPaint(TextPaint backgroundPaint) {
            this.backgroundPaint = backgroundPaint;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setFillPicker(ColorPair fillPicker) {
            this.fillPicker = fillPicker;
        }

        public void setFillAlpha(int fillAlpha) {
            this.fillAlpha = fillAlpha;
        }

        public void setConfig(TextConfig config) {
            this.config = config;
        }

        public void setLineCount(int lineCount) {
            this.lineCount = lineCount;
        }

        public void setFillPaint(TextPaint fillPaint) {
            this.fillPaint = fillPaint;
        }

        public void setMaxWidth(int maxWidth) {
            this.maxWidth = maxWidth;
        }
    }
}
