package app.gallery.event;

/** Posted after the privacy view (grid or list) changed; privacy screens rebuild their page. */
public class PrivacyViewAsEvent {
}
