/*
 * Names the three frame groups FrameManager keys its map by: poster, simple and dazzle.
 */
package com.prisario.photoeditor.view.editor.frame.model;

public enum FrameType {
    //海报边框,简单边框,绚丽边框
    POSTER, SIMPLE, DAZZLE;
}
