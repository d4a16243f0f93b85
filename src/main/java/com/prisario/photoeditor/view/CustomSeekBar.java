/*
 * Puts an adapter in the platform seek bar listener slot that forwards each callback to an
 * OnProgressChangeListener, passing this CustomSeekBar instead of the base SeekBar type. Both this
 * method and setOnSeekBarChangeListener use that one slot, so setting a listener either way
 * replaces any earlier one.
 */
package com.prisario.photoeditor.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * A seek bar whose listener gets every change together with the bar itself, and whether the
 * change came from the user's touch.
 */
public class CustomSeekBar extends AppCompatSeekBar {

    public CustomSeekBar(Context context) {
        super(context);
    }

    public CustomSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnProgressChangeListener(final OnProgressChangeListener listener) {
        // Null clears the platform listener, so no callbacks reach a previous listener.
        if (listener == null) {
            setOnSeekBarChangeListener(null);
            return;
        }
        setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // fromUser is passed on as isTouchProgress, so progress set from code arrives with
                // false and listeners can tell it from a drag.
                listener.onProgressChanged(CustomSeekBar.this, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(CustomSeekBar.this);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(CustomSeekBar.this);
            }
        });
    }

    public interface OnProgressChangeListener {

        void onProgressChanged(CustomSeekBar seekBar, int progress, boolean isTouchProgress);

        void onStartTrackingTouch(CustomSeekBar seekBar);

        void onStopTrackingTouch(CustomSeekBar seekBar);
    }
}
