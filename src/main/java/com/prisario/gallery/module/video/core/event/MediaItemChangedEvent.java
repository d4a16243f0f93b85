package com.prisario.gallery.module.video.core.event;

/**
 * Posted when the video player loaded another video; VideoPlayerManager.getCurrentItem() tells
 * which.
 */
public class MediaItemChangedEvent {
}
