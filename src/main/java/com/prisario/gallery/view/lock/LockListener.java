package com.prisario.gallery.view.lock;

/**
 * What a {@link LockView} reports to its screen.
 */
public interface LockListener {

    /**
     * The entered password matched the stored one.
     */
    void onInputSuccess();

    /**
     * The entered password was wrong (the view already shows so and cleared the input).
     */
    void onInputFailed();

    /**
     * A new password was entered twice alike and saved. Screens that only verify never get it.
     */
    default void onSaveSuccess() {
    }
}
