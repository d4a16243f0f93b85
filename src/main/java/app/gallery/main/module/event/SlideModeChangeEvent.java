package app.gallery.main.module.event;

/** Tells subscribers that the way the timeline is laid out changed, so it is loaded and scrolled again. */
public class SlideModeChangeEvent {
}
