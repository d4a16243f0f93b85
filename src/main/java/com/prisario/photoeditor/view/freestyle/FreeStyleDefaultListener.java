/*
 * A handler for touches outside editing: a touch-up ends the touch through
 * FreeStyleView.finishTouch, and moves and cancels are ignored.
 */
package com.prisario.photoeditor.view.freestyle;

import android.view.MotionEvent;

public class FreeStyleDefaultListener implements FreeStyleListener{
    @Override
    public void onTouchUp(FreeStyleView freeStyleView, MotionEvent motionEvent) {
        freeStyleView.finishTouch();
    }

    @Override
    public void onTouchMove(FreeStyleView freeStyleView, MotionEvent motionEvent) {

    }

    @Override
    public void onTouchCancel(FreeStyleView freeStyleView, MotionEvent motionEvent) {

    }
}
