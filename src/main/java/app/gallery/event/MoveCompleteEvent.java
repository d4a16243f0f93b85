package app.gallery.event;

/**
 * Posted after privacy items were moved into, out of or between privacy folders, or a folder was
 * renamed; privacy screens load again.
 */
public class MoveCompleteEvent {
}
