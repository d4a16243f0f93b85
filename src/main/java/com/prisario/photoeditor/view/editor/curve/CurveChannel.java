/*
 * Names the four curves a CurveView keeps, one per constant.
 */
package com.prisario.photoeditor.view.editor.curve;

/**
 * The curve the curve editor edits: all channels together, or red, green or blue alone.
 */
public enum CurveChannel {
    RGB, R, G, B
}
