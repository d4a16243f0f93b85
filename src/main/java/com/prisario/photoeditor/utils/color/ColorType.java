package com.prisario.photoeditor.utils.color;

/** The two colour lists of the text sticker panels. */
public enum ColorType {
    /** Solid colours. */
    COLOR,
    /** Two-stop gradients. */
    GRADIENT_COLOR
}
