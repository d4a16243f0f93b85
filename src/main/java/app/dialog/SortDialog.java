/*
 * Reads the stored choice when the view is built, shows one radio button per entry of TYPES, and
 * writes back only on OK; cancel leaves the prefs untouched. Mode 0 uses the all-album prefs, and
 * any other mode uses the new-album prefs.
 */
package app.dialog;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.prisario.gallery.base.BaseActivity;
import com.prisario.gallery.base.BaseDialog;

import app.gallery.event.EventBus;
import app.gallery.event.SortTypeChangeEvent;
import app.gallery.imageops.AppPrefs;
import photo.view.hd.gallery.R;

/**
 * Chooses the order of an album list and its direction. Mode 0 sets the order of the albums tab
 * (all albums), mode 1 the order of the photo and video tabs' album lists. OK stores the choice
 * and posts {@link SortTypeChangeEvent}, so the album lists sort again.
 */
public class SortDialog extends BaseDialog {

    /** Sort types as AlbumHelper.sortAlbums reads them, with their labels. */
    private static final int[] TYPES = {0, 1, 2, 3, 7, 5, 6};
    /**
     * LABELS must match TYPES in length and order, since LABELS[i] is the text for TYPES[i].
     */
    private static final int[] LABELS = {R.string.sort_default, R.string.sort_by_name, R.string.sort_by_count,
            R.string.sort_by_date_taken, R.string.sort_by_modified, R.string.sort_by_path, R.string.sort_random};

    private final int mode;
    private RadioGroup typeGroup;
    private RadioGroup orderGroup;

    public SortDialog(BaseActivity activity, int mode) {
        super(activity);
        this.mode = mode;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.dialog_sort, null);
        typeGroup = view.findViewById(R.id.sort_type_group);
        orderGroup = view.findViewById(R.id.sort_order_group);
        // The current sort type and direction for this mode decide which buttons start checked.
        int current = mode == 0 ? AppPrefs.getInstance().getAllAlbumSortType() : AppPrefs.getInstance().getNewAlbumSortType();
        boolean descending = mode == 0 ? AppPrefs.getInstance().isAllAlbumSortDesc() : AppPrefs.getInstance().isAlbumSortDesc();
        for (int i = 0; i < TYPES.length; i++) {
            RadioButton button = new RadioButton(context);
            // Buttons made in code get a generated ID, which RadioGroup needs to keep only one
            // checked and to return it from getCheckedRadioButtonId.
            button.setId(View.generateViewId());
            // The tag holds the sort type itself, because the generated IDs carry no meaning.
            button.setTag(TYPES[i]);
            button.setText(LABELS[i]);
            button.setTextColor(context.getResources().getColor(R.color.text_primary));
            typeGroup.addView(button, new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    context.getResources().getDimensionPixelSize(R.dimen.sort_item_height)));
            // A stored type that is not in TYPES leaves no button checked; OK then saves nothing
            // unless the user picks one.
            if (TYPES[i] == current) {
                button.setChecked(true);
            }
        }
        // The two order buttons come from the layout, so only the stored direction has to be
        // mapped to one of them.
        orderGroup.check(descending ? R.id.sort_descending : R.id.sort_ascending);
        view.findViewById(R.id.dialog_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.dialog_button_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed before saving; the radio groups stay readable because the dialog still
                // holds them.
                dismiss();
                save();
            }
        });
        return view;
    }

    private void save() {
        // With nothing checked, the ID is -1, findViewById finds no view, and save ends without
        // any change.
        View checked = typeGroup.findViewById(typeGroup.getCheckedRadioButtonId());
        if (checked == null) {
            return;
        }
        int type = (Integer) checked.getTag();
        // Anything other than the descending button being checked saves ascending.
        boolean descending = orderGroup.getCheckedRadioButtonId() == R.id.sort_descending;
        if (mode == 0) {
            AppPrefs.getInstance().setAllAlbumSortType(type);
            AppPrefs.getInstance().setAllAlbumSortDesc(descending);
        } else {
            AppPrefs.getInstance().setNewAlbumSortType(type);
            AppPrefs.getInstance().setAlbumSortDesc(descending);
        }
        // Posted after both values are stored, so listeners that sort again read the new choice.
        EventBus.getInstance().post(SortTypeChangeEvent.create());
    }
}
