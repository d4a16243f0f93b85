/*
 * Plain value holder for one sticker placement: how many stickers the layout is for, plus a
 * rotation, scale and X/Y translation. Fields stay zero until set. StickerLayoutLoader fills them
 * from layout attributes and groups instances by numOfStickers, and toString lists all five
 * values.
 */
package com.prisario.photoeditor.view.freestyle.model;

public class FreeAttribute {
    private int numOfStickers;
    private float rotate;
    private float scale;
    private float translateX;
    private float translateY;

    public int getNumOfStickers() {
        return this.numOfStickers;
    }

    public float getRotate() {
        return this.rotate;
    }

    public float getScale() {
        return this.scale;
    }

    public float getTranslateX() {
        return this.translateX;
    }

    public float getTranslateY() {
        return this.translateY;
    }

    public void setNumOfStickers(int i) {
        this.numOfStickers = i;
    }

    public void setRotate(float f) {
        this.rotate = f;
    }

    public void setScale(float f) {
        this.scale = f;
    }

    public void setTranslateX(float f) {
        this.translateX = f;
    }

    public void setTranslateY(float f) {
        this.translateY = f;
    }

    @Override
    public String toString() {
        return "FreeAttribute{numOfStickers=" + this.numOfStickers + ", translateX=" + this.translateX + ", translateY=" + this.translateY + ", scale=" + this.scale + ", rotate=" + this.rotate + '}';
    }
}
