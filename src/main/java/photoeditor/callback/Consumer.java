/*
 * Single-method callback receiving one value typed only as Object.
 */
package photoeditor.callback;

public interface Consumer {
    void accept(Object object);
}
