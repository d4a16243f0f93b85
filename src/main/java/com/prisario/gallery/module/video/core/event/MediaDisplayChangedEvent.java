/*
 * A plain holder carrying the engine, so subscribers can read its new surface type without going
 * through the manager.
 */
package com.prisario.gallery.module.video.core.event;

import com.prisario.gallery.module.video.core.MediaPlayerEngine;

/** Posted when the video player moved to another kind of surface (see its type). */
public class MediaDisplayChangedEvent {
    private final MediaPlayerEngine player;

    public MediaDisplayChangedEvent(MediaPlayerEngine player) {
        this.player = player;
    }

    public MediaPlayerEngine getPlayer() {
        return player;
    }
}
