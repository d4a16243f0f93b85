/*
 * Keys for grouping sticker layouts by photo count, one through nine.
 */
package com.prisario.photoeditor.view.freestyle.model;

public enum PhotoCount {
    ONE_PHOTO,
    TWO_PHOTO,
    THREE_PHOTO,
    FOUR_PHOTO,
    FIVE_PHOTO,
    SIX_PHOTO,
    SEVEN_PHOTO,
    EIGHT_PHOTO,
    NINE_PHOTO
}
