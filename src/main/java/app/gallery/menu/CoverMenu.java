/*
 * Builds a fixed two-row popup from constant tables. On a tap it closes itself and passes the
 * row's entry and view to the listener. Unlike the list-driven menus, its rows do not depend on
 * any data from the listener.
 */
package app.gallery.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import app.gallery.core.popup.BasePopup;
import app.theme.Theme;
import app.theme.ThemeManager;
import photo.view.hd.gallery.R;

/**
 * The "set cover" popup of an album: choose a picture as the cover (entry id 0) or go back to
 * the default cover (entry id 1). A tap closes the popup, then hands the entry to the listener.
 */
public class CoverMenu extends BasePopup implements View.OnClickListener {

    /** Entry ids, with the text each row shows. */
    private static final int[] IDS = {0, 1};
    /**
     * Paired with IDS by index, and the loop walks IDS.length, so this array must be at least as
     * long.
     */
    private static final int[] TITLES = {R.string.cover_choose, R.string.cover_default};

    private final BasePopup.DismissListener listener;

    public CoverMenu(BaseActivity activity, BasePopup.DismissListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.popup_menu_list, null);
        ViewGroup container = view.findViewById(R.id.popup_menu_container);
        Theme theme = ThemeManager.getInstance().getTheme();
        for (int i = 0; i < IDS.length; i++) {
            TextView row = (TextView) inflater.inflate(R.layout.popup_menu_item, container, false);
            row.setText(TITLES[i]);
            row.setTextColor(theme.getTextColor());
            // A new entry is made for each row on every build; for i = 1 the row shows
            // cover_default and carries id 1.
            row.setTag(MenuItem2.create(IDS[i]));
            row.setOnClickListener(this);
            container.addView(row);
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // As in the list menu, dismissal comes first and the callback second.
        dismiss();
        listener.onMenuItemClick((MenuItem2) v.getTag(), v);
    }
}
