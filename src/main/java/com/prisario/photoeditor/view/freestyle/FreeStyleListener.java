/*
 * Touch callbacks for up, move and cancel, each passed the FreeStyleView so that implementations
 * can call back into it.
 */
package com.prisario.photoeditor.view.freestyle;

import android.view.MotionEvent;

public interface FreeStyleListener {
    void onTouchUp(FreeStyleView freeStyleView, MotionEvent event);

    void onTouchMove(FreeStyleView freeStyleView, MotionEvent event);

    void onTouchCancel(FreeStyleView freeStyleView, MotionEvent motionEvent);
}
