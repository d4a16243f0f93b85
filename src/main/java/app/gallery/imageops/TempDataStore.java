/*
 * Keeps objects in one process-wide map under string keys, so one screen can put a value before
 * starting the next and that screen can read it; a value stays until it is read with removal or
 * replaced by a put under the same key.
 */
package app.gallery.imageops;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands large objects (image lists, selectors) from one screen to the next inside the process,
 * in place of Intent extras that would have to be parcelled.
 */
public class TempDataStore {

    /**
     * Shared by every caller; all access goes through the synchronized static methods, which lock
     * the class.
     */
    private static final Map<String, Object> DATA = new HashMap<>();

    public static synchronized void put(String key, Object value) {
        DATA.put(key, value);
    }

    /**
     * The object stored under key, or null; removeAfterRead drops it from the store so a later
     * read gets null.
     */
    public static synchronized Object get(String key, boolean removeAfterRead) {
        return removeAfterRead ? DATA.remove(key) : DATA.get(key);
    }
}
