package app.gallery.event;

/** Posted by the main screen each time it comes to the front; its pages update what they show. */
public class ResumeEvent {
}
