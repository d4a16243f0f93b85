package com.prisario.gallery.module.video.core.event;

/** Posted when a video played to its end and no loop mode starts it again. */
public class VideoPlayCompleteEvent {
}
