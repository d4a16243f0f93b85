/*
 * Routes touches to a FreeStyleView during editing. Moves go to handleMove and a cancel calls
 * cancelEdit. A touch-up reports the view's current sticker to its sticker listener, if one is
 * set.
 */
package com.prisario.photoeditor.view.freestyle;

import android.view.MotionEvent;

public class FreeStyleEditListener implements FreeStyleListener {
    @Override
    public void onTouchUp(FreeStyleView freeStyleView, MotionEvent motionEvent) {
        if (freeStyleView.getStickerListener() != null) {
            freeStyleView.getStickerListener().onStickerTouchUp(freeStyleView.getCurrentSticker());
        }
    }

    @Override
    public void onTouchMove(FreeStyleView freeStyleView, MotionEvent motionEvent) {
        freeStyleView.handleMove(motionEvent);
    }

    @Override
    public void onTouchCancel(FreeStyleView freeStyleView, MotionEvent event) {
        freeStyleView.cancelEdit();
    }

}
