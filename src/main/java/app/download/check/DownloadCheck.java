/*
 * A pure string test on the address plus one shared setting; no network access happens here. The
 * scheme test runs before the root test, so an address that is not http(s) is INVALID even when it
 * is off the allowed server.
 */
package app.download.check;

/**
 * The gate every download passes before it runs (app.download.DownloadTask.run): materials come
 * only from the material server the app is set to. A task's tag names the address it fetches.
 *
 * <ul>
 * <li>{@link #ALLOWED} (1): an http(s) address under the allowed root, or any http(s) address
 * while no root is set. The download runs.</li>
 * <li>{@link #REFUSED} (2): an address on another server. Nothing is fetched; the listener gets 2
 * and the panels show the download error.</li>
 * <li>{@link #INVALID} (0): no address, or not an http(s) one. The download ends as failed.</li>
 * </ul>
 */
public class DownloadCheck {

    public static final int INVALID = 0;
    public static final int ALLOWED = 1;
    public static final int REFUSED = 2;

    /**
     * volatile, so a root set on one thread is seen by download threads without locking.
     */
    private static volatile String allowedRoot;

    /** Only addresses starting with root pass from now on; null lets every http(s) address pass. */
    public static void setAllowedRoot(String root) {
        allowedRoot = root;
    }

    /**
     * @param id   the request's tag id (the number of files it fetches); not part of the decision
     * @param name the address the task fetches
     */
    public static int check(int id, String name) {
        if (name == null || !(name.startsWith("http://") || name.startsWith("https://"))) {
            return INVALID;
        }
        // Read once into a local, so the null, empty and prefix tests all see the same value even
        // if the root changes meanwhile.
        String root = allowedRoot;
        // An empty root acts like null. The match is a plain prefix test: with root R, any address
        // that begins with R passes, so an address on R's host outside that path is REFUSED.
        if (root != null && !root.isEmpty() && !name.startsWith(root)) {
            return REFUSED;
        }
        return ALLOWED;
    }
}
