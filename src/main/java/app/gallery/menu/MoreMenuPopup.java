/*
 * Builds a vertical list of text rows from the listener's entries each time the popup creates its
 * content, styling each row from the entry's flags and the current theme. Each row keeps its
 * MenuItem2 in its tag. show records the anchor first, so the click handler can read both back and
 * pass them to the listener after closing the popup.
 */
package app.gallery.menu;

import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.gallery.core.popup.BasePopup;
import app.theme.Theme;
import app.theme.ThemeManager;
import photo.view.hd.gallery.R;

/**
 * The toolbar's "more" popup: one row per entry of the listener's {@code getSideMenuItems()}. A
 * disabled entry is dimmed and ignores taps, an entry opening further choices shows an arrow, the
 * current choice a check. A tap closes the popup, then hands the entry and the view the popup was
 * shown at (the anchor for a further popup) to the listener.
 */
public class MoreMenuPopup extends BasePopup implements View.OnClickListener {

    protected final BasePopup.DismissListener listener;
    /**
     * Remembered from the last show call; null until show runs.
     */
    private View anchor;

    public MoreMenuPopup(BaseActivity activity, BasePopup.DismissListener listener) {
        super(activity);
        this.listener = listener;
    }

    /**
     * The entries to list.
     */
    protected List<MenuItem2> getItems() {
        return listener.getSideMenuItems();
    }

    @Override
    public void show(View anchor) {
        this.anchor = anchor;
        super.show(anchor);
    }

    @Override
    protected View createContentView() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.popup_menu_list, null);
        ViewGroup container = view.findViewById(R.id.popup_menu_container);
        Theme theme = ThemeManager.getInstance().getTheme();
        List<MenuItem2> items = getItems();
        // A null list yields a popup with an empty container rather than an error.
        if (items != null) {
            for (MenuItem2 item : items) {
                // Inflating against the container without attaching gives the row the container's
                // layout params; it is added explicitly below.
                TextView row = (TextView) inflater.inflate(R.layout.popup_menu_item, container, false);
                row.setText(getTitle(item));
                row.setTextColor(item.isChecked() ? theme.getAccentColor() : theme.getTextColor());
                // An arrow wins over a check when an entry has both flags; 0 means no trailing
                // drawable is set.
                int markRes = item.isSubMenu() ? R.drawable.shape_menu_arrow : item.isChecked() ? R.drawable.shape_menu_check : 0;
                if (markRes != 0) {
                    Drawable mark = AppCompatResources.getDrawable(activity, markRes);
                    row.setCompoundDrawablesWithIntrinsicBounds(null, null, mark, null);
                }
                // A disabled view does not deliver clicks, and the 0.4 alpha is what dims it.
                row.setEnabled(item.isEnabled());
                row.setAlpha(item.isEnabled() ? 1f : 0.4f);
                row.setTag(item);
                row.setOnClickListener(this);
                container.addView(row);
            }
        }
        return view;
    }

    /**
     * A string id is shown as its text; a small number (a column count) as the number itself.
     */
    private CharSequence getTitle(MenuItem2 item) {
        int id = item.getTitleRes();
        // Resource ids carry the package in their top byte, so they never fall below 0x01000000.
        return (id >>> 24) == 0 ? String.valueOf(id) : activity.getString(id);
    }

    @Override
    public void onClick(View v) {
        // The popup closes before the listener runs, so the listener may open a further popup at
        // the same anchor.
        dismiss();
        listener.onMenuItemClick((MenuItem2) v.getTag(), anchor);
    }
}
