/*
 * Lists VideoOverlayView.LOOP_MODE_TITLES as the rows of a ChoiceDialog and checks the row whose
 * index VideoPlayPreferences holds. On a pick it first stores that index in the preferences and
 * then tells the listener the matching title resource.
 */
package lib.common.gallery.dialog;

import android.content.Context;

import com.prisario.gallery.module.video.core.VideoPlayPreferences;
import com.prisario.gallery.module.video.play.view.VideoOverlayView;

import photo.view.hd.gallery.R;

/**
 * Picks how the video player loops. The choice is saved as the index into
 * {@link VideoOverlayView#LOOP_MODE_TITLES}, and the listener gets the chosen title's string id.
 */
public class VideoLoopDialog extends ChoiceDialog {

    private final OnLoopModeSelectListener listener;

    public VideoLoopDialog(Context context, OnLoopModeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleRes() {
        return R.string.video_loop_dialog_title;
    }

    @Override
    protected String[] getOptions() {
        // The options array has one entry per title, so row i always shows LOOP_MODE_TITLES[i].
        String[] options = new String[VideoOverlayView.LOOP_MODE_TITLES.length];
        for (int i = 0; i < options.length; i++) {
            options[i] = context.getString(VideoOverlayView.LOOP_MODE_TITLES[i]);
        }
        return options;
    }

    @Override
    protected int getCheckedIndex() {
        // The stored mode serves directly as the row index, so it matches a row only while it lies
        // within the bounds of LOOP_MODE_TITLES.
        return VideoPlayPreferences.getInstance().getLoopMode();
    }

    @Override
    protected void onOptionChosen(int index) {
        // The mode is saved before the callback, so a listener that reads the preferences already
        // sees the new mode.
        VideoPlayPreferences.getInstance().setLoopMode(index);
        if (listener != null) {
            // The listener gets the title's string resource id, not the index.
            listener.onLoopModeSelected(VideoOverlayView.LOOP_MODE_TITLES[index]);
        }
    }

    public interface OnLoopModeSelectListener {
        void onLoopModeSelected(int titleRes);
    }
}
