/*
 * Detects the soft keyboard opening and closing by comparing the height of the window's visible
 * frame on each global layout pass of the activity's decor view. register builds an observer,
 * attaches its layout listener and keeps it in one static slot. release detaches that listener
 * from the decor view of the activity it is given and clears the slot, so it needs the same
 * activity that was passed to register.
 */
package com.prisario.photoeditor.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

public class SoftKeyboardObserver {

    public interface OnSoftKeyboardListener {

        void onKeyboardShown(int softKeyboardHeight);

        void onKeyboardHidden(int softKeyboardHeight);
    }

    private static SoftKeyboardObserver instance;

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;
    /**
     * Baseline height of the visible frame, 0 until the first layout pass records one.
     */
    private int lastVisibleHeight;
    private OnSoftKeyboardListener keyboardListener;

    private SoftKeyboardObserver(Activity activity) {
        final View decorView = activity.getWindow().getDecorView();
        // Reused on every layout pass rather than allocated per callback.
        final Rect visibleFrame = new Rect();
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                decorView.getWindowVisibleDisplayFrame(visibleFrame);
                int visibleHeight = visibleFrame.height();
                // The first pass only records the height. After that, a shrink of more than 200 px
                // reports shown with the shrink amount, and a growth of more than 200 px reports
                // hidden with the growth amount. Smaller or zero changes return early without
                // moving the baseline. Example: 1800 to 1000 reports shown(800) and stores 1000.
                if (lastVisibleHeight != 0) {
                    if (lastVisibleHeight != visibleHeight) {
                        if (lastVisibleHeight - visibleHeight > 200) {
                            if (keyboardListener != null) keyboardListener.onKeyboardShown(lastVisibleHeight - visibleHeight);
                        } else if (visibleHeight - lastVisibleHeight > 200) {
                            if (keyboardListener != null) keyboardListener.onKeyboardHidden(visibleHeight - lastVisibleHeight);
                        } else {
                            return;
                        }
                    } else {
                        return;
                    }
                }
                lastVisibleHeight = visibleHeight;
            }
        };
        decorView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    public static void release(Activity activity) {
        if (instance != null) {
            activity.getWindow().getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(instance.layoutListener);
            instance = null;
        }
    }

    public static void register(Activity activity, OnSoftKeyboardListener listener) {
        // The listener is attached in the constructor, before setListener, so a layout pass in
        // between finds keyboardListener null and skips the callback.
        instance =  new SoftKeyboardObserver(activity);
        instance.setListener(listener);
    }

    private void setListener(OnSoftKeyboardListener listener) {
        this.keyboardListener = listener;
    }
}
