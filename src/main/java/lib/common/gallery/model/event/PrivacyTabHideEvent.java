package lib.common.gallery.model.event;

/** Posted when the "hide privacy tab" setting changed. */
public class PrivacyTabHideEvent {
}
