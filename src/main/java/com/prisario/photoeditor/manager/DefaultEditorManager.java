package com.prisario.photoeditor.manager;

/**
 * The editor's own source of photos and albums, read from the media store. With it the editor
 * follows media store changes itself (see MediaObserverManager).
 */
public class DefaultEditorManager {
}
