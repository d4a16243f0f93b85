/*
 * Builds a StaticLayout from the text with fillPaint and sizes the sticker as that layout plus
 * padding on every side. Four TextPaints hold the looks of the layers, and refresh writes the
 * colour pairs and alphas into them. The layout draws only with the paint it was built with, so
 * drawLayer briefly copies each layer's paint into that paint. updateLayout always ends with
 * refresh, so gradients always span the current size. createSnapshot and restoreSnapshot copy the
 * style values out and back for undo, and find the font index again through a static map keyed by
 * typeface.
 */
package com.prisario.photoeditor.view.sticker;

import android.content.Context;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.SparseArray;

import com.prisario.photoeditor.entity.TextConfig;
import com.prisario.photoeditor.model.download.DownloadPaths;
import com.prisario.photoeditor.model.download.DownloadTask;
import com.prisario.photoeditor.utils.color.ColorLibrary;
import com.prisario.photoeditor.utils.color.ColorPair;
import com.prisario.photoeditor.utils.color.ColorType;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import photoeditor.history.TextRecord;

/**
 * A text sticker: its text laid out with a font, drawn in up to four layers, back to front: a
 * rounded background, a shadow (the text moved by the shadow offset), an outline (stroke) and the
 * text itself. Each layer has a colour (a {@link ColorPair}: solid or gradient; {@code (0, 0)} is
 * none) and an alpha of 0 to 100. The whole sticker has an opacity of 0 to 100.
 *
 * <p>After changing colours or alphas call {@link #refresh()}; after changing the text, font or
 * spacing call {@link #updateLayout()} (setters of this class that change the size do it).
 */
public class StickerItem extends Sticker {

    /**
     * Compared with equals wherever a layer is tested for having no colour; such a layer gets
     * alpha 0 and is skipped when drawing.
     */
    private static final ColorPair NONE = new ColorPair(0, 0);
    /** Typefaces already loaded, by their index in {@link DownloadPaths#FONT_NAMES}. */
    private static final SparseArray<Typeface> TYPEFACES = new SparseArray<>();
    /** The font index of every typeface a sticker was given (undo finds the index back by it). */
    private static final Map<Typeface, Integer> INDEXES = new WeakHashMap<>();

    private final Context context;
    private final float density;

    private String text;
    private TextPaint fillPaint, outlinePaint, backgroundPaint, shadowPaint;
    private final TextPaint drawPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private ColorPair fillPicker = new ColorPair(Color.WHITE, Color.WHITE);
    private ColorPair strokePicker = NONE;
    private ColorPair backgroundPicker = NONE;
    private ColorPair shadowPicker = NONE;
    /**
     * Alphas run from 0 to 100 and become paint alphas in applyColor. Stroke, background and
     * shadow start at 0, so those layers stay hidden until they are given an alpha.
     */
    private int fillAlpha = 100, strokeAlpha, backgroundAlpha, shadowAlpha;
    private int opacity = 100;
    /**
     * shadowOffset and shadowBlur are settings from 0 to 100; shadowX and shadowY are the pixel
     * offsets that refresh derives from shadowOffset.
     */
    private int strokeWidth, shadowOffset, shadowX, shadowY, shadowBlur;
    /**
     * lineSpacing is extra space between lines in dp; maxWidth is the widest the layout may get
     * before lines wrap; lineCount is only read by createSnapshot.
     */
    private int lineSpacing, maxWidth, lineCount;
    private boolean underline;
    private Layout.Alignment alignment = Layout.Alignment.ALIGN_CENTER;

    private int typefaceIndex;
    private TextConfig textConfig;

    /**
     * Built by updateLayout with fillPaint, so it holds that paint object until the next rebuild.
     */
    private StaticLayout layout;
    private int padding;
    /**
     * The sticker's size, which is the layout plus padding on each side. It is 0 until the first
     * layout, and updateLayout uses that to skip re-centring.
     */
    private int width, height;

    public StickerItem(Context context, String text) {
        // Only the application context is kept, so the sticker holds no reference to an activity;
        // the context is used later for assets and the colour lists.
        this.context = context.getApplicationContext();
        this.density = context.getResources().getDisplayMetrics().density;
        this.text = text;
        fillPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        // The size is 32 sp, so it follows the user's font size setting as well as the screen
        // density.
        fillPaint.setTextSize(32 * context.getResources().getDisplayMetrics().scaledDensity);
        fillPaint.setTypeface(Typeface.create(DownloadPaths.FONT_NAMES[0], Typeface.NORMAL));
        // Outline and shadow start as copies of fillPaint so that they share its font and size;
        // refresh copies fillPaint into them again on every call.
        outlinePaint = new TextPaint(fillPaint);
        backgroundPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        shadowPaint = new TextPaint(fillPaint);
        strokeWidth = Math.round(2 * density);
        shadowOffset = 50;
        shadowBlur = 50;
        // Lines wrap at 80% of the screen width, for example 864 px on a screen 1080 px wide.
        maxWidth = Math.round(context.getResources().getDisplayMetrics().widthPixels * 0.8f);
        padding = Math.round(8 * density);
        // The first refresh gives the paints their colours before measuring. updateLayout then
        // refreshes again, so gradients are built for the real size and not the 1x1 fallback.
        refresh();
        updateLayout();
    }

    // ---- text and layout ----

    public String getText() {
        return text;
    }

    /** Sets the text and lays it out again. */
    public void setText(String text) {
        this.text = text;
        updateLayout();
    }

    /**
     * Lays the text out again with the current font, spacing and maximum width, and takes the new
     * size. The sticker keeps its centre on the layer when its size changes.
     */
    public void updateLayout() {
        int oldWidth = width;
        int oldHeight = height;
        // Empty or null text is laid out as one space, so the layout keeps one line of height and
        // the sticker never shrinks to the padding alone.
        String shown = text == null || text.isEmpty() ? " " : text;
        fillPaint.setUnderlineText(underline);
        float textWidth = 0;
        // The limit -1 keeps trailing empty lines. The widest line decides the width, so short
        // texts are not padded out to maxWidth.
        for (String line : shown.split("\n", -1)) {
            textWidth = Math.max(textWidth, fillPaint.measureText(line));
        }
        // The width is rounded up, capped at maxWidth and at least 1. A widest line of 150.3 px
        // gives 151; one of 1000 px with maxWidth 864 gives 864, and the text wraps.
        int layoutWidth = Math.max(1, (int) Math.ceil(Math.min(textWidth, maxWidth)));
        layout = StaticLayout.Builder.obtain(shown, 0, shown.length(), fillPaint, layoutWidth)
                .setAlignment(alignment)
                .setLineSpacing(lineSpacing * density, 1f)
                .setIncludePad(true)
                .build();
        lineCount = layout.getLineCount();
        // With 24 px of padding, a layout 151 px wide makes the sticker 199 px wide.
        width = layoutWidth + 2 * padding;
        height = layout.getHeight() + 2 * padding;
        // preTranslate works in content coordinates, beneath any scale or rotation, so shifting by
        // half the size change keeps the centre still: growing from 200 to 260 wide moves the
        // origin by -30. This is skipped on the first layout, when oldWidth is still 0.
        if (oldWidth != 0 && (oldWidth != width || oldHeight != height)) {
            getMatrix().preTranslate((oldWidth - width) / 2f, (oldHeight - height) / 2f);
        }
        // Rebuilds the gradients, whose end point is the sticker size.
        refresh();
    }

    // ---- colours ----

    public ColorPair getTextColor() {
        return fillPicker;
    }

    public void setTextColor(ColorPair color) {
        // Unlike the setters for stroke, background and shadow colour, this one does not call
        // refresh, so the paint keeps its old colour until refresh runs.
        fillPicker = color;
    }

    public int getTextAlpha() {
        return fillAlpha;
    }

    public void setTextAlpha(int alpha) {
        // This and the other alpha setters only store the value; refresh turns it into a paint
        // alpha.
        fillAlpha = alpha;
    }

    /** Whether the text is filled with a colour of the lists (not "none"). */
    public boolean isColorFill() {
        // Relies on ColorPair.equals: any pair not equal to (0, 0) counts as a fill.
        return !NONE.equals(fillPicker);
    }

    public ColorPair getStrokeColor() {
        return strokePicker;
    }

    public void setStrokeColor(ColorPair color) {
        strokePicker = color;
        refresh();
    }

    public int getStrokeAlpha() {
        return strokeAlpha;
    }

    public void setStrokeAlpha(int alpha) {
        strokeAlpha = alpha;
    }

    public ColorPair getBackgroundColor() {
        return backgroundPicker;
    }

    public void setBackgroundColor(ColorPair color) {
        backgroundPicker = color;
        refresh();
    }

    public int getBackgroundAlpha() {
        return backgroundAlpha;
    }

    public void setBackgroundAlpha(int alpha) {
        backgroundAlpha = alpha;
    }

    public ColorPair getShadowColor() {
        return shadowPicker;
    }

    public void setShadowColor(ColorPair color) {
        shadowPicker = color;
        refresh();
    }

    public int getShadowAlpha() {
        return shadowAlpha;
    }

    public void setShadowAlpha(int alpha) {
        shadowAlpha = alpha;
    }

    public int getOpacity() {
        return opacity;
    }

    /** Opacity of the whole sticker, 0 to 100. */
    public void setOpacity(int opacity) {
        this.opacity = opacity;
    }

    /**
     * Applies the colours and alphas to the paints of the four layers (a gradient runs from the
     * top-left to the bottom-right corner of the sticker).
     */
    public void refresh() {
        // Order matters here. Outline and shadow are copied from fillPaint after its colour is
        // set, and then get their own colour, so they inherit its font, size, letter spacing and
        // underline but not its colour.
        applyColor(fillPaint, fillPicker, fillAlpha);
        fillPaint.setStyle(Paint.Style.FILL);
        outlinePaint.set(fillPaint);
        applyColor(outlinePaint, strokePicker, strokeAlpha);
        outlinePaint.setStyle(Paint.Style.STROKE);
        // Round joins stop sharp letter corners from spiking out of a thick outline.
        outlinePaint.setStrokeJoin(Paint.Join.ROUND);
        outlinePaint.setStrokeWidth(strokeWidth);
        shadowPaint.set(fillPaint);
        applyColor(shadowPaint, shadowPicker, shadowAlpha);
        // The shadow never keeps a gradient, because its shader is removed after applyColor.
        shadowPaint.setShader(null);
        // The 0 to 100 setting is scaled to at most 6 dp: an offset of 50 at density 3 gives 9 px
        // in both x and y.
        shadowX = shadowY = Math.round(shadowOffset / 100f * 6 * density);
        float blur = shadowBlur / 100f * 4 * density;
        // BlurMaskFilter needs a radius above 0, so a blur setting of 0 removes the filter
        // instead. A setting of 50 at density 3 gives a radius of 6 px.
        shadowPaint.setMaskFilter(blur > 0 ? new BlurMaskFilter(blur, BlurMaskFilter.Blur.NORMAL) : null);
        applyColor(backgroundPaint, backgroundPicker, backgroundAlpha);
        backgroundPaint.setStyle(Paint.Style.FILL);
    }

    private void applyColor(Paint paint, ColorPair color, int alpha) {
        // Alpha is clamped to 0..100 and scaled to 0..255, so 100 gives 255 and 50 gives 128.
        int a = Math.round(Math.max(0, Math.min(100, alpha)) * 2.55f);
        if (color.isGradient()) {
            // A white base colour lets the gradient's own colours show unchanged, while the paint
            // alpha can still fade it.
            paint.setColor(Color.WHITE);
            // The gradient runs from (0,0) to the sticker's bottom-right corner in content
            // coordinates, padding included; Math.max avoids a zero-length gradient before the
            // first layout.
            paint.setShader(new LinearGradient(0, 0, Math.max(1, width), Math.max(1, height),
                    color.getStartColor(), color.getEndColor(), Shader.TileMode.CLAMP));
        } else {
            paint.setShader(null);
            paint.setColor(color.getStartColor());
        }
        // Set after setColor, which would otherwise overwrite the alpha. A colour of NONE always
        // gets alpha 0, so draw skips that layer.
        paint.setAlpha(NONE.equals(color) ? 0 : a);
    }

    // ---- font and preset ----

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    /** Sets the font and its index in {@link DownloadPaths#FONT_NAMES}; call updateLayout after. */
    public void setTypeface(Typeface typeface, int index) {
        typefaceIndex = index;
        // Remembered so that restoreSnapshot can find the index of the typeface held in a saved
        // paint.
        INDEXES.put(typeface, index);
        // Only fillPaint gets the font here; outline and shadow take it at the next refresh.
        fillPaint.setTypeface(typeface);
    }

    public TextConfig getTextConfig() {
        return textConfig;
    }

    /**
     * Sets a preset style and applies it: font, colours, alphas, shadow, spacing, alignment and
     * text format. Null only forgets the preset (after the user changed the font).
     */
    public void setTextConfig(TextConfig config) {
        this.textConfig = config;
        if (config == null) {
            return;
        }
        // When the font file is missing, the current font and index stay as they were.
        Typeface typeface = loadTypeface(config.getTypefaceIndex());
        if (typeface != null) {
            // Bold and italic combine into one style; with neither, the loaded typeface is used as
            // it is.
            int style = (config.isBold() ? Typeface.BOLD : 0) | (config.isItalic() ? Typeface.ITALIC : 0);
            setTypeface(style == 0 ? typeface : Typeface.create(typeface, style), config.getTypefaceIndex());
        }
        List<ColorPair> colors = ColorLibrary.getInstance(context).getColors(ColorType.COLOR);
        List<ColorPair> gradients = ColorLibrary.getInstance(context).getColors(ColorType.GRADIENT_COLOR);
        // A gradient index in range wins over the solid index. When neither is in range, the text
        // colour is left unchanged.
        if (config.getTextGradientColorIndex() >= 0 && config.getTextGradientColorIndex() < gradients.size()) {
            fillPicker = gradients.get(config.getTextGradientColorIndex());
        } else if (config.getTextColorIndex() >= 0 && config.getTextColorIndex() < colors.size()) {
            fillPicker = colors.get(config.getTextColorIndex());
        }
        // Ratios and shadow values are stored as given; applyColor clamps the alphas later.
        fillAlpha = config.getTextColorRatio();
        backgroundPicker = entity(colors, config.getBgColorEntityIndex());
        backgroundAlpha = config.getBgColorRatio();
        strokePicker = entity(colors, config.getBorderColorEntityIndex());
        strokeAlpha = config.getBorderColorRatio();
        shadowPicker = entity(colors, config.getShadowColorEntityIndex());
        shadowAlpha = config.getShadowColorRatio();
        shadowBlur = config.getShadowLayerRadius();
        shadowOffset = config.getShadowLayer();
        lineSpacing = config.getLineSpacing();
        // Divided by 100 to give ems, so 10 becomes 0.1 em.
        fillPaint.setLetterSpacing(config.getLetterSpacing() / 100f);
        underline = config.isHasUnderline();
        // Index 0 aligns to the start, 2 to the end, and any other value centres the text.
        switch (config.getAlignmentIndex()) {
            case 0:
                alignment = Layout.Alignment.ALIGN_NORMAL;
                break;
            case 2:
                alignment = Layout.Alignment.ALIGN_OPPOSITE;
                break;
            default:
                alignment = Layout.Alignment.ALIGN_CENTER;
                break;
        }
        // Measures again with the new font and spacing, and applies all the new colours through
        // its refresh.
        updateLayout();
    }

    /** Index 0 of an entity list is "none", then the solid colours. */
    private static ColorPair entity(List<ColorPair> colors, int index) {
        // For example, index 3 gives colors.get(2), while 0, negatives and indexes past the end of
        // the list give NONE.
        if (index <= 0 || index > colors.size()) {
            return NONE;
        }
        return colors.get(index - 1);
    }

    /**
     * The font of an index of {@link DownloadPaths#FONT_NAMES}: a system family, a bundled asset,
     * or a downloaded file (null when that is not there).
     */
    private Typeface loadTypeface(int index) {
        Typeface typeface = TYPEFACES.get(index);
        // A cached font is returned at once. An index outside FONT_NAMES returns null, since
        // nothing is ever cached for it.
        if (typeface != null || index < 0 || index >= DownloadPaths.FONT_NAMES.length) {
            return typeface;
        }
        String name = DownloadPaths.FONT_NAMES[index];
        // Index 0 is a font family created by name, 1 to 28 are asset files, and 29 and above are
        // files on the download path.
        if (index == 0) {
            typeface = Typeface.create(name, Typeface.NORMAL);
        } else if (index < 29) {
            typeface = Typeface.createFromAsset(context.getAssets(), name);
        } else {
            File file = new File(DownloadTask.getFilePath(name));
            // A font that has not been downloaded yet gives null and is not cached, so a later
            // call tries the file again.
            typeface = file.isFile() ? Typeface.createFromFile(file) : null;
        }
        if (typeface != null) {
            TYPEFACES.put(index, typeface);
        }
        return typeface;
    }

    // ---- drawing ----

    @Override
    public int getWidth() {
        return width;
    }

    @Override
    public int getHeight() {
        return height;
    }

    @Override
    public void draw(Canvas canvas) {
        canvas.save();
        canvas.concat(getMatrix());
        // Below 100, the whole sticker goes into an offscreen layer with that alpha, so
        // overlapping layers fade together instead of showing through each other. An opacity of 50
        // gives a layer alpha of 128.
        if (opacity < 100) {
            canvas.saveLayerAlpha(0, 0, width, height, Math.round(Math.max(0, opacity) * 2.55f));
        }
        // The rounded box fills the full size, padding included, and is drawn first so everything
        // else lies on top of it.
        if (backgroundPaint.getAlpha() > 0) {
            boxPaint.set(backgroundPaint);
            float radius = 6 * density;
            canvas.drawRoundRect(new RectF(0, 0, width, height), radius, radius, boxPaint);
        }
        canvas.translate(padding, padding);
        if (shadowPaint.getAlpha() > 0) {
            canvas.save();
            canvas.translate(shadowX, shadowY);
            drawLayer(canvas, shadowPaint);
            // When an outline shows, the shadow also gets an outline shape in the shadow colour
            // and blur, so the shadow matches the thickened letters.
            if (strokePaintVisible()) {
                TextPaint shadowOutline = new TextPaint(outlinePaint);
                shadowOutline.setShader(null);
                shadowOutline.setColor(shadowPaint.getColor());
                shadowOutline.setMaskFilter(shadowPaint.getMaskFilter());
                drawLayer(canvas, shadowOutline);
            }
            canvas.restore();
        }
        // The outline goes before the fill, so the fill then covers the inner half of the stroke
        // and only the outer half stays visible.
        if (strokePaintVisible()) {
            drawLayer(canvas, outlinePaint);
        }
        if (fillPaint.getAlpha() > 0) {
            drawLayer(canvas, fillPaint);
        }
        // Pops the opacity layer, which composites it; the last restore then undoes the matrix and
        // the padding shift.
        if (opacity < 100) {
            canvas.restore();
        }
        canvas.restore();
    }

    private boolean strokePaintVisible() {
        return outlinePaint.getAlpha() > 0 && strokeWidth > 0;
    }

    /** Draws the laid-out text with the paint of one layer (the layout draws with drawPaint). */
    private void drawLayer(Canvas canvas, TextPaint paint) {
        // Saves the layout's paint (fillPaint) in drawPaint, swaps in the layer's paint, draws,
        // and copies the saved values back. So fillPaint is unchanged after drawing any layer,
        // itself included.
        TextPaint layoutPaint = layout.getPaint();
        drawPaint.set(layoutPaint);
        layoutPaint.set(paint);
        layout.draw(canvas);
        layoutPaint.set(drawPaint);
    }

    // ---- undo ----

    /** The sticker's style and layout values now, for an undo record. */
    public TextRecord.TextSnapshot createSnapshot() {
        TextRecord.TextSnapshot snapshot = new TextRecord.TextSnapshot();
        snapshot.setText(text);
        // The paints are copied, so later edits to this sticker leave the snapshot as it is; the
        // colour pairs and the config are stored as the same objects.
        snapshot.setFillPaint(new TextPaint(fillPaint));
        snapshot.setOutlinePaint(new TextPaint(outlinePaint));
        snapshot.setBackgroundPaint(new TextPaint(backgroundPaint));
        snapshot.setShadowPaint(new TextPaint(shadowPaint));
        snapshot.setFillPicker(fillPicker);
        snapshot.setStrokePicker(strokePicker);
        snapshot.setBackgroundPicker(backgroundPicker);
        snapshot.setShadowPicker(shadowPicker);
        snapshot.setFillAlpha(fillAlpha);
        snapshot.setStrokeAlpha(strokeAlpha);
        snapshot.setBackgroundAlpha(backgroundAlpha);
        snapshot.setShadowAlpha(shadowAlpha);
        snapshot.setOpacity(opacity);
        snapshot.setStrokeWidth(strokeWidth);
        snapshot.setShadowOffset(shadowOffset);
        snapshot.setShadowBlur(shadowBlur);
        snapshot.setShadowX(shadowX);
        snapshot.setShadowY(shadowY);
        snapshot.setLineSpacing(lineSpacing);
        snapshot.setMaxWidth(maxWidth);
        snapshot.setLineCount(lineCount);
        snapshot.setUnderline(underline);
        snapshot.setAlignment(alignment);
        snapshot.setConfig(textConfig);
        return snapshot;
    }

    /** Puts the sticker back to a snapshot's values (undo and redo of a text edit). */
    public void restoreSnapshot(TextRecord.TextSnapshot snapshot) {
        text = snapshot.getText();
        // New paints are made from the snapshot's, so the sticker never edits them and redo can
        // restore the same snapshot again.
        fillPaint = new TextPaint(snapshot.getFillPaint());
        outlinePaint = new TextPaint(snapshot.getOutlinePaint());
        backgroundPaint = new TextPaint(snapshot.getBackgroundPaint());
        shadowPaint = new TextPaint(snapshot.getShadowPaint());
        fillPicker = snapshot.getFillPicker();
        strokePicker = snapshot.getStrokePicker();
        backgroundPicker = snapshot.getBackgroundPicker();
        shadowPicker = snapshot.getShadowPicker();
        fillAlpha = snapshot.getFillAlpha();
        strokeAlpha = snapshot.getStrokeAlpha();
        backgroundAlpha = snapshot.getBackgroundAlpha();
        shadowAlpha = snapshot.getShadowAlpha();
        opacity = snapshot.getOpacity();
        strokeWidth = snapshot.getStrokeWidth();
        shadowOffset = snapshot.getShadowOffset();
        shadowBlur = snapshot.getShadowBlur();
        lineSpacing = snapshot.getLineSpacing();
        maxWidth = snapshot.getMaxWidth();
        underline = snapshot.getUnderline();
        alignment = snapshot.getAlignment();
        textConfig = snapshot.getConfig();
        // The typeface travels inside the copied fillPaint. Its index is looked up in INDEXES and
        // falls back to 0 when the map no longer holds it.
        Integer index = INDEXES.get(fillPaint.getTypeface());
        typefaceIndex = index == null ? 0 : index;
        // Rebuilds the layout with the new fillPaint and keeps the centre if the size changed.
        // Through refresh it also recomputes shadowX, shadowY and all paint colours from the
        // restored values; lineCount comes back from the new layout.
        updateLayout();
    }
}
