/*
 * Subclasses supply the title, the option labels, the checked index and the action taken on a
 * choice. createContentView builds one CheckedTextView row per option, tags each row with its
 * index and makes this dialog the click listener. onClick reads that tag back. Each visual step
 * goes through DialogStyler, so unset style colours leave the layout's own.
 */
package lib.common.gallery.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.TextView;

import com.prisario.gallery.base.BaseDialog;

import lib.common.support.dialog.DialogStyle;

import photo.view.hd.gallery.R;

/**
 * A settings dialog that offers a list of options with the current one checked, in the colors of
 * {@link DialogStyle}. A tap on an option closes the dialog and hands its index to
 * {@link #onOptionChosen(int)}.
 */
abstract class ChoiceDialog extends BaseDialog implements View.OnClickListener {

    ChoiceDialog(Context context) {
        super(context);
    }

    protected abstract int getTitleRes();

    protected abstract String[] getOptions();

    /**
     * Index of the option in force, or -1 when none of them is.
     */
    protected abstract int getCheckedIndex();

    protected abstract void onOptionChosen(int index);

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_setting_choice, null);
        DialogStyler.styleWindow(this);
        TextView titleView = view.findViewById(R.id.choice_title);
        titleView.setText(getTitleRes());
        DialogStyler.styleText(titleView);
        int accentColor = DialogStyle.getInstance().getAccentColor();
        ViewGroup container = view.findViewById(R.id.choice_container);
        String[] options = getOptions();
        int checked = getCheckedIndex();
        // Each index is compared with the checked value, so -1 or any out-of-range value leaves
        // every row unchecked.
        for (int i = 0; i < options.length; i++) {
            CheckedTextView row = (CheckedTextView) inflater.inflate(R.layout.item_setting_choice, container, false);
            row.setText(options[i]);
            row.setChecked(i == checked);
            DialogStyler.styleText(row);
            row.setBackground(DialogStyler.createRowBackground());
            // An accent colour of 0 means unset, so the layout's own check mark tint stays.
            if (accentColor != 0) {
                row.setCheckMarkTintList(ColorStateList.valueOf(accentColor));
            }
            // The index is stored boxed as an Integer, and onClick unboxes it with a cast.
            row.setTag(i);
            row.setOnClickListener(this);
            container.addView(row);
        }
        TextView cancelView = view.findViewById(R.id.choice_cancel);
        DialogStyler.styleButton(cancelView);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        // The dialog closes before the subclass acts, so the choice is handled after it is gone.
        dismiss();
        // The tag is always a valid index into the options array, because only option rows use
        // this listener.
        onOptionChosen((Integer) v.getTag());
    }
}
