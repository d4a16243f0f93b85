/*
 * Keys for mirror layouts: TWO_D holds type 0 and THREE_D holds type 1.
 */
package com.prisario.photoeditor.view.mirror.model;

public enum MirrorType {
    TWO_D,
    THREE_D
}
