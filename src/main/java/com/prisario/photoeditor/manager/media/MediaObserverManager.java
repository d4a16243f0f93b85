/*
 * Process-wide singleton that owns one MediaContentObserver and a list of MediaChangeListener
 * callbacks. register attaches the observer to external images. The debounced observer then calls
 * dispatchChange(false) on the main thread, and dispatchChange notifies listeners only in the
 * editor-manager setup that matches the flag. unregister detaches the observer and drops all
 * listeners.
 */
package com.prisario.photoeditor.manager.media;

import android.content.Context;
import android.provider.MediaStore;

import com.prisario.photoeditor.manager.DefaultEditorManager;
import com.prisario.photoeditor.manager.EditorLauncher;

import java.util.ArrayList;
import java.util.List;

public class MediaObserverManager {
    private static MediaObserverManager instance;

    public static MediaObserverManager getInstance() {
        if (instance == null) {
            synchronized (MediaObserverManager.class) {
                if (instance == null) {
                    instance = new MediaObserverManager();
                }
            }
        }
        return instance;
    }

    private final MediaContentObserver observer;
    private final List<MediaChangeListener> listeners;

    private MediaObserverManager() {
        observer = new MediaContentObserver();
        listeners = new ArrayList<>();
    }

    /**
     * Duplicates are kept, so a listener added twice is notified twice. removeListener drops one
     * occurrence.
     */
    public void addListener(MediaChangeListener listener) {
        listeners.add(listener);
    }

    /**
     * With true, listeners are notified only when the current editor manager is not a
     * DefaultEditorManager. With false, they are notified only when it is. So each flag reaches
     * listeners in just one setup. Listeners must not add or remove themselves during the loop,
     * because iterating an ArrayList while changing it throws ConcurrentModificationException.
     */
    public void dispatchChange(boolean selfChange) {
        if (selfChange) {
            if (!(EditorLauncher.getEditorManager() instanceof DefaultEditorManager)) {
                for (MediaChangeListener listener : listeners) {
                    listener.onMediaChanged();
                }
            }
        } else {
            if (EditorLauncher.getEditorManager() instanceof DefaultEditorManager) {
                for (MediaChangeListener listener : listeners) {
                    listener.onMediaChanged();
                }
            }
        }
    }

    public void register(Context context) {
        // Passing true for notifyForDescendants means changes to individual image URIs under this
        // collection also trigger onChange.
        context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, observer);

    }

    public void clearListeners() {
        listeners.clear();
    }

    public void removeListener(MediaChangeListener listener) {
        listeners.remove(listener);
    }

    public void unregister(Context context) {
        context.getContentResolver().unregisterContentObserver(observer);
        // Clears the listeners as well, so after a later register nothing is notified until
        // listeners are added again.
        clearListeners();
    }

}
