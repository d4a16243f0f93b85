/*
 * Builds one row per listener entry when the content is created and sends each tap back to the
 * same listener. Text and enabled state are read once per createContentView call, so the rows show
 * the list as it was at that moment.
 */
package app.gallery.menu;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.gallery.core.popup.BasePopup;
import app.theme.Theme;
import app.theme.ThemeManager;
import photo.view.hd.gallery.R;

/**
 * The "more" popup of a selection: one row per entry of the listener's {@code getMenuItems()}. A
 * tap closes the popup, then hands the entry to the listener.
 */
public class AlbumMoreMenu extends BasePopup implements View.OnClickListener {

    private final BasePopup.DismissListener listener;

    public AlbumMoreMenu(BaseActivity activity, BasePopup.DismissListener listener) {
        super(activity);
        this.listener = listener;
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.popup_menu_list, null);
        ViewGroup container = view.findViewById(R.id.popup_menu_container);
        Theme theme = ThemeManager.getInstance().getTheme();
        // A null list leaves the container empty instead of failing.
        List<MenuItem2> items = listener.getMenuItems();
        if (items != null) {
            for (MenuItem2 item : items) {
                // The row takes the container's layout params but is attached by addView below,
                // not by inflate.
                TextView row = (TextView) inflater.inflate(R.layout.popup_menu_item, container, false);
                row.setText(item.getTitleRes());
                row.setTextColor(theme.getTextColor());
                // A disabled entry is dimmed and ignores taps.
                row.setEnabled(item.isEnabled());
                row.setAlpha(item.isEnabled() ? 1f : 0.4f);
                // The entry rides on the row's tag so onClick can get it back without an index
                // lookup.
                row.setTag(item);
                row.setOnClickListener(this);
                container.addView(row);
            }
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs, so the callback receives the entry and the
        // tapped row after dismissal.
        dismiss();
        listener.onMenuItemClick((MenuItem2) v.getTag(), v);
    }
}
