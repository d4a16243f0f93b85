package app.gallery.compat.action;

/**
 * Start-up step for API 21 to 23: nothing beyond what older versions need.
 */
public class Api21VersionAction extends DefaultVersionAction {
}
