/*
 * Holds one set of text-styling choices as plain mutable fields: the bubble, typeface, color and
 * shader indexes, ratio values for text, background, border and shadow, shadow amounts, spacing,
 * format and alignment indexes, three style flags and a preview icon string. Each field has a
 * plain getter and setter. No setter checks or clamps its value, and no setter changes any other
 * field. Nothing is static, so instances share no state, and calls can come in any order.
 */
package com.prisario.photoeditor.entity;

/**
 * A new instance starts from the field defaults below. Any caller that needs a reset to defaults
 * must create a fresh instance, because the class has no reset method.
 */
public class TextConfig {
    private String previewIcon;//预览时展示的icon

    private int bubbleIndex = 0;//气泡索引

    private int typefaceIndex = 0;//字体索引

    /**
     * These six color and shader indexes start at -1, while bubbleIndex, typefaceIndex and the
     * entity indexes start at 0 or 1. The setters are independent, so the class never stops more
     * than one of them from holding a non-negative value at the same time.
     */
    private int textBitmapShaderIndex = -1;//图片渐变索引
    private int textMultipleColorShaderIndex = -1;//渐变索引
    private int textMultipleColorIndex = -1;//多色索引
    private int textBlurColorIndex = -1; //模糊索引
    private int textColorIndex = -1; //文字颜色索引
    private int textGradientColorIndex = -1;//渐变色索引
    /**
     * Starts at 100, and shadowColorRatio also starts at 100, while bgColorRatio and
     * borderColorRatio start at 0. Any int is stored as given.
     */
    private int textColorRatio = 100; //文字透明度

    private int bgColorEntityIndex = 0; //背景颜色索引
    private int bgColorRatio = 0; //背景透明度

    /**
     * Border and shadow entity indexes both default to 1, while the background entity index
     * defaults to 0.
     */
    private int borderColorEntityIndex = 1; //描边颜色索引
    private int borderColorRatio = 0; // 描边透明度

    private int shadowColorEntityIndex = 1;//阴影颜色索引
    private int shadowColorRatio = 100; // 阴影透明度

    /**
     * Both shadow amounts start at 50 and are stored as raw ints, with no scaling applied here.
     */
    private int shadowLayerRadius = 50; //阴影程度
    private int shadowLayer = 50; //阴影偏移程度

    private int letterSpacing = 0; //字间距
    private int lineSpacing = 0; //行间距

    private int textFormatIndex = 0; //文字样式
    /**
     * Alignment defaults to 1, not 0, unlike the format index above it.
     */
    private int alignmentIndex = 1; //对齐方式

    /**
     * All three style flags start false.
     */
    private boolean hasUnderline = false;//下划线
    private boolean isBold = false;//粗体
    private boolean italic = false;//斜体


    public int getAlignmentIndex() {
        return alignmentIndex;
    }

    public int getBgColorEntityIndex() {
        return bgColorEntityIndex;
    }

    public int getBgColorRatio() {
        return bgColorRatio;
    }

    public int getBorderColorEntityIndex() {
        return borderColorEntityIndex;
    }

    public int getBorderColorRatio() {
        return borderColorRatio;
    }

    public int getBubbleIndex() {
        return bubbleIndex;
    }

    public int getLetterSpacing() {
        return letterSpacing;
    }

    public int getLineSpacing() {
        return lineSpacing;
    }

    /**
     * Returns null until setPreviewIcon is called, because the field has no initializer.
     */
    public String getPreviewIcon() {
        return previewIcon;
    }

    public int getShadowColorEntityIndex() {
        return shadowColorEntityIndex;
    }

    public int getShadowColorRatio() {
        return shadowColorRatio;
    }

    public int getShadowLayer() {
        return shadowLayer;
    }

    public int getShadowLayerRadius() {
        return shadowLayerRadius;
    }

    public int getTextBitmapShaderIndex() {
        return textBitmapShaderIndex;
    }

    public int getTextBlurColorIndex() {
        return textBlurColorIndex;
    }

    public int getTextColorIndex() {
        return textColorIndex;
    }

    public int getTextColorRatio() {
        return textColorRatio;
    }

    public int getTextFormatIndex() {
        return textFormatIndex;
    }

    public int getTextGradientColorIndex() {
        return textGradientColorIndex;
    }

    public int getTextMultipleColorIndex() {
        return textMultipleColorIndex;
    }

    public int getTextMultipleColorShaderIndex() {
        return textMultipleColorShaderIndex;
    }

    public int getTypefaceIndex() {
        return typefaceIndex;
    }

    /**
     * Reads the field isBold. A method and a field can share this name in Java, so there is no
     * clash.
     */
    public boolean isBold() {
        return isBold;
    }

    /**
     * The getter name isHasUnderline comes from the field hasUnderline. Callers must use this
     * exact name.
     */
    public boolean isHasUnderline() {
        return hasUnderline;
    }

    public boolean isItalic() {
        return italic;
    }

    public void setAlignmentIndex(int alignmentIndex) {
        this.alignmentIndex = alignmentIndex;
    }

    public void setBgColorEntityIndex(int bgColorEntityIndex) {
        this.bgColorEntityIndex = bgColorEntityIndex;
    }

    public void setBgColorRatio(int bgColorRatio) {
        this.bgColorRatio = bgColorRatio;
    }

    /**
     * Writes isBold. The parameter is named bold, so the assignment needs no this prefix.
     */
    public void setBold(boolean bold) {
        isBold = bold;
    }

    public void setBorderColorEntityIndex(int borderColorEntityIndex) {
        this.borderColorEntityIndex = borderColorEntityIndex;
    }

    public void setBorderColorRatio(int borderColorRatio) {
        this.borderColorRatio = borderColorRatio;
    }

    public void setBubbleIndex(int bubbleIndex) {
        this.bubbleIndex = bubbleIndex;
    }

    public void setHasUnderline(boolean hasUnderline) {
        this.hasUnderline = hasUnderline;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setLetterSpacing(int letterSpacing) {
        this.letterSpacing = letterSpacing;
    }

    public void setLineSpacing(int lineSpacing) {
        this.lineSpacing = lineSpacing;
    }

    public void setPreviewIcon(String previewIcon) {
        this.previewIcon = previewIcon;
    }

    public void setShadowColorEntityIndex(int shadowColorEntityIndex) {
        this.shadowColorEntityIndex = shadowColorEntityIndex;
    }

    public void setShadowColorRatio(int shadowColorRatio) {
        this.shadowColorRatio = shadowColorRatio;
    }

    public void setShadowLayer(int shadowLayer) {
        this.shadowLayer = shadowLayer;
    }

    public void setShadowLayerRadius(int shadowLayerRadius) {
        this.shadowLayerRadius = shadowLayerRadius;
    }

    public void setTextBitmapShaderIndex(int textBitmapShaderIndex) {
        this.textBitmapShaderIndex = textBitmapShaderIndex;
    }

    public void setTextBlurColorIndex(int textBlurColorIndex) {
        this.textBlurColorIndex = textBlurColorIndex;
    }

    public void setTextColorIndex(int textColorIndex) {
        this.textColorIndex = textColorIndex;
    }

    public void setTextColorRatio(int textColorRatio) {
        this.textColorRatio = textColorRatio;
    }

    public void setTextFormatIndex(int textFormatIndex) {
        this.textFormatIndex = textFormatIndex;
    }

    public void setTextGradientColorIndex(int textGradientColorIndex) {
        this.textGradientColorIndex = textGradientColorIndex;
    }

    public void setTextMultipleColorIndex(int textMultipleColorIndex) {
        this.textMultipleColorIndex = textMultipleColorIndex;
    }

    public void setTextMultipleColorShaderIndex(int textMultipleColorShaderIndex) {
        this.textMultipleColorShaderIndex = textMultipleColorShaderIndex;
    }

    public void setTypefaceIndex(int typefaceIndex) {
        this.typefaceIndex = typefaceIndex;
    }
}
