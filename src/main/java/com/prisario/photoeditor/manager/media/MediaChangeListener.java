/*
 * Callback that MediaObserverManager invokes on each dispatched image-store change.
 */
package com.prisario.photoeditor.manager.media;

public interface MediaChangeListener {
    void onMediaChanged();
}
