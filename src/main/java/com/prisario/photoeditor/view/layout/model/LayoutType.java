/*
 * Layout categories by photo count, from one to eighteen; LayoutFactory.toLayoutType maps counts
 * onto them by number.
 */
package com.prisario.photoeditor.view.layout.model;

public enum LayoutType {

    ONE_PHOTO,
    TWO_PHOTO,
    THREE_PHOTO,
    FOUR_PHOTO,
    FIVE_PHOTO,
    SIX_PHOTO,
    SEVEN_PHOTO,
    EIGHT_PHOTO,
    NINE_PHOTO,
    TEN_PHOTO,
    ELEVEN_PHOTO,
    TWELVE_PHOTO,
    THIRTEEN_PHOTO,
    FOURTEEN_PHOTO,
    FIFTEEN_PHOTO,
    SIXTEEN_PHOTO,
    SEVENTEEN_PHOTO,
    EIGHTEEN_PHOTO
}
