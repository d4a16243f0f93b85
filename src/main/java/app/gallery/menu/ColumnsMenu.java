/*
 * Picks one of four listener lists by a kind fixed at construction and hands it to the inherited
 * popup through the getItems override.
 */
package app.gallery.menu;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.gallery.core.popup.BasePopup;

/**
 * The popup of one choice list of a screen (view as, sort order, column count...). The kind
 * picks the listener's list: 1 {@code getPopupMenuItems()}, 2 {@code getFooterMenuItems()},
 * 3 {@code getHeaderMenuItems()}, 4 {@code getMoreMenuItems()}; which choices each holds is up to the screen.
 */
public class ColumnsMenu extends MoreMenuPopup {

    /**
     * Read on each getItems call and never changed after construction.
     */
    private final int kind;

    public ColumnsMenu(BaseActivity activity, int kind, BasePopup.DismissListener listener) {
        super(activity, listener);
        this.kind = kind;
    }

    @Override
    protected List<MenuItem2> getItems() {
        switch (kind) {
            case 1:
                return listener.getPopupMenuItems();
            case 2:
                return listener.getFooterMenuItems();
            case 3:
                return listener.getHeaderMenuItems();
            case 4:
                return listener.getMoreMenuItems();
            // Any other kind, such as 0 or 5, gives no list at all.
            default:
                return null;
        }
    }
}
