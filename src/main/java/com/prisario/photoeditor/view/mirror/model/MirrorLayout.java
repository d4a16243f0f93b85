/*
 * A plain data holder. Each value of a layout goes in through its own setter and is stored as
 * given, with no checks or conversion. Fields that are never set keep the Java defaults of 0, 0f
 * or null. Of all the values, only the type is read back through this class.
 */
package com.prisario.photoeditor.view.mirror.model;

/**
 * One mirror layout of mirror.xml: its type (the ordinal of {@link MirrorType}), name, how many
 * mirrored parts it has and how they lie, the rotation, the flip of each of up to four parts, and
 * the paths of its thumbnail and overlay pictures.
 */
public class MirrorLayout {
    private int type;
    private String name;
    private int number;
    private int orientation;
    private float rotate;
    private int one;
    private int two;
    private int three;
    private int four;
    private String thumbPath;
    private String overPath;

    /**
     * Nothing here checks that the stored number is a valid ordinal, so a caller turning it back
     * into a constant must check its range itself.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNumber(int number) {
        this.number = number;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public void setRotate(float rotate) {
        this.rotate = rotate;
    }

    public void setOne(int one) {
        this.one = one;
    }

    public void setTwo(int two) {
        this.two = two;
    }

    public void setThree(int three) {
        this.three = three;
    }

    public void setFour(int four) {
        this.four = four;
    }

    public void setThumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    public void setOverPath(String overPath) {
        this.overPath = overPath;
    }
}
