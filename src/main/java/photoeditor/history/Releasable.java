/*
 * Cleanup contract that EditHistory calls on records dropped from its redo stack.
 */
package photoeditor.history;

public interface Releasable {
    void release();
}
