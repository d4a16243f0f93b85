/*
 * An immutable event holding one flag, made through of() by VideoPlayerManager and read by screens
 * such as the controller to switch their play button.
 */
package com.prisario.gallery.module.video.core.event;

/** Posted when the video player started or stopped playing. */
public class MediaPlayStateChangedEvent {
    private final boolean playing;

    private MediaPlayStateChangedEvent(boolean playing) {
        this.playing = playing;
    }

    public static MediaPlayStateChangedEvent of(boolean playing) {
        return new MediaPlayStateChangedEvent(playing);
    }

    public boolean isPlaying() {
        return playing;
    }
}
