/*
 * Offers the fixed day counts in DAYS as the rows of a ChoiceDialog. Labels are built from string
 * resources, and the checked row is the one equal to AppConfig.trashTime. A pick hands DAYS[index]
 * to the listener. Nothing here writes AppConfig.trashTime, so the checked row only moves once the
 * listener stores the value.
 */
package lib.common.gallery.dialog;

import android.content.Context;

import app.gallery.imageops.AppConfig;
import photo.view.hd.gallery.R;

/**
 * Picks how many days deleted items stay in the trash; 0 deletes them at once. The listener gets
 * the days and applies them.
 */
public class TrashTimeDialog extends ChoiceDialog {

    /**
     * Row i of the dialog is DAYS[i], both for its label and for the value a pick returns, so
     * reordering this table changes both.
     */
    private static final int[] DAYS = {0, 7, 15, 30, 60};

    private final OnTrashTimeSelectListener listener;

    public TrashTimeDialog(Context context, OnTrashTimeSelectListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    protected int getTitleRes() {
        return R.string.trash_time_dialog_title;
    }

    @Override
    protected String[] getOptions() {
        String[] options = new String[DAYS.length];
        for (int i = 0; i < DAYS.length; i++) {
            int days = DAYS[i];
            // A value of 0 gets the "immediately" text. Positive values below 2 use the singular
            // text and the rest use the plural, so 7 gives the plural string filled with "7".
            options[i] = days > 0
                    ? context.getString(days < 2 ? R.string.setting_trash_time_value : R.string.setting_trash_times_value, String.valueOf(days))
                    : context.getString(R.string.trash_time_immediately);
        }
        return options;
    }

    @Override
    protected int getCheckedIndex() {
        for (int i = 0; i < DAYS.length; i++) {
            if (DAYS[i] == AppConfig.trashTime) {
                return i;
            }
        }
        // A trashTime missing from DAYS, such as 10, leaves no row checked.
        return -1;
    }

    @Override
    protected void onOptionChosen(int index) {
        // With a null listener a pick changes nothing, because this class stores no value itself.
        if (listener != null) {
            listener.onTrashTimeSelected(DAYS[index]);
        }
    }

    public interface OnTrashTimeSelectListener {
        void onTrashTimeSelected(int days);
    }
}
