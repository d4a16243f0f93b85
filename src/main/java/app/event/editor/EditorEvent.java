/*
 * Carries no data, and the private constructor leaves create() as the only way to get one.
 */
package app.event.editor;

/**
 * Posted when the editor has saved a new custom sticker, so the custom-sticker page lists it.
 */
public class EditorEvent {

    private EditorEvent() {
    }

    public static EditorEvent create() {
        return new EditorEvent();
    }
}
