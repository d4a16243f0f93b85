/*
 * Fills ChoiceDialog with SlideAnimations.NAMES resolved to display strings and checks the index
 * stored in AppPrefs. When a choice is made, it stores the new index before telling the listener.
 */
package lib.common.gallery.dialog;

import android.content.Context;

import com.prisario.gallery.module.slide.viewpager.SlideAnimations;

import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * Picks the slideshow page animation. The choice is saved as the index into
 * {@link SlideAnimations#NAMES}, and the listener gets the chosen name's string id.
 */
public class SlideAnimDialog extends ChoiceDialog {

    private final OnSlideAnimSelectListener listener;

    public SlideAnimDialog(Context context, OnSlideAnimSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleRes() {
        return R.string.slide_anim_dialog_title;
    }

    @Override
    protected String[] getOptions() {
        String[] options = new String[SlideAnimations.NAMES.length];
        for (int i = 0; i < options.length; i++) {
            // NAMES holds string resource ids, resolved here in array order, so the option
            // positions equal the saved indexes.
            options[i] = context.getString(SlideAnimations.NAMES[i]);
        }
        return options;
    }

    @Override
    protected int getCheckedIndex() {
        // The stored index is used as is. A value outside NAMES leaves every option unchecked.
        return AppPrefs.getInstance().getSlideAnimType();
    }

    @Override
    protected void onOptionChosen(int index) {
        // Saved before the listener runs, so the listener already sees the new preference. The
        // index comes from a row tag, so it is valid for NAMES.
        AppPrefs.getInstance().setSlideAnimType(index);
        // A null listener is allowed; the choice is still saved.
        if (listener != null) {
            listener.onSlideAnimSelected(SlideAnimations.NAMES[index]);
        }
    }

    public interface OnSlideAnimSelectListener {
        void onSlideAnimSelected(int nameRes);
    }
}
