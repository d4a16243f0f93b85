/*
 * Names the fifteen cutout shapes for CutoutShapes.buildShape; declaration order, and so
 * ordinal(), does not follow the numbers.
 */
package com.prisario.photoeditor.view.editor.cutout;

public enum CutoutShape {
    SHAPE_ONE, SHAPE_SIX, SHAPE_FIVE,
    SHAPE_FOUR, SHAPE_THREE, SHAPE_TWO,
    SHAPE_SEVEN, SHAPE_EIGHT, SHAPE_NINE
    , SHAPE_TEN, SHAPE_ELEVEN, SHAPE_TWELVE,
    SHAPE_THIRTEEN, SHAPE_FOURTEEN, SHAPE_FIFTEEN
}
