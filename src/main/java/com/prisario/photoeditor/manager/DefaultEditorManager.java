/*
 * Forwards each photo or album request to MediaQuery with the application context and adds nothing
 * of its own. EditorLauncher keeps one instance of it for the editor's pickers.
 */
package com.prisario.photoeditor.manager;

import android.content.Context;

import com.prisario.photoeditor.entity.Album;
import com.prisario.photoeditor.entity.Photo;
import com.prisario.photoeditor.manager.media.MediaQuery;

import java.util.List;

/**
 * The editor's own source of photos and albums, read from the media store. With it the editor
 * follows media store changes itself (see MediaObserverManager). The queries are slow: call them
 * off the main thread.
 */
public class DefaultEditorManager {

    private final Context context;

    public DefaultEditorManager(Context context) {
        // Only the application context is kept, because EditorLauncher stores this object in a
        // static field and a held Activity would outlive its screen.
        this.context = context.getApplicationContext();
    }

    /** Every picture, newest first. */
    public List<Photo> getAllPhotos() {
        return MediaQuery.getAllPhotos(context);
    }

    public List<Album> getAlbums() {
        return MediaQuery.getAlbums(context);
    }

    /** The album's pictures, newest first. */
    public List<Photo> getAlbumPhotos(Album album) {
        return MediaQuery.getAlbumPhotos(context, album);
    }
}
