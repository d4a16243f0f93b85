/*
 * Builds a focusable, wrap-content PopupWindow around a subclass's content view on the first show,
 * with a background that depends on the theme. On every show it measures the content and places it
 * right-aligned with the anchor: below it, or above it when the popup would run past the bottom of
 * the window. dismiss closes a showing window, and onDismiss is the hook subclasses override.
 * DismissListener is what hosts implement to supply the menu entries and receive taps.
 */
package app.gallery.core.popup;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.content.res.AppCompatResources;

import com.prisario.gallery.base.BaseActivity;

import java.util.List;

import app.dialog.PrivacyPolicyLauncher;
import app.gallery.menu.MenuItem2;
import app.theme.ThemeManager;

/**
 * Base of the gallery's popup menus. The content is built when the popup is first shown, then the
 * window is placed under the anchor, or above it when there is no room below.
 */
public abstract class BasePopup implements PopupWindow.OnDismissListener {

    protected final BaseActivity activity;
    /**
     * Null until the first show; then kept and reused, so the content is built once per popup.
     */
    protected PopupWindow popupWindow;
    protected View contentView;

    protected BasePopup(BaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Builds the popup's content. Called once, from the first {@link #show(View)}.
     */
    protected abstract View createContentView();

    public void show(View anchor) {
        // With a finishing activity or a null anchor, nothing is built or shown.
        if (activity.isFinishing() || anchor == null) {
            return;
        }
        if (popupWindow == null) {
            contentView = createContentView();
            // The last argument makes the window focusable, so it takes key events such as back
            // while it is open.
            popupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
            // Day and night popups use the backgrounds held by PrivacyPolicyLauncher.
            int backgroundRes = ThemeManager.getInstance().getTheme().isNightMode()
                    ? PrivacyPolicyLauncher.popupNightBackground : PrivacyPolicyLauncher.popupDayBackground;
            Drawable background = AppCompatResources.getDrawable(activity, backgroundRes);
            // A transparent ColorDrawable stands in when the resource cannot be loaded, so the
            // window always has a background.
            popupWindow.setBackgroundDrawable(background != null ? background : new ColorDrawable(0));
            popupWindow.setOutsideTouchable(true);
            // The popup listens to its own dismissals and passes them on to onDismiss.
            popupWindow.setOnDismissListener(this);
        }
        // Measured on every show, not only the first, so content that changed since the last show
        // is placed at its current size.
        contentView.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        int width = contentView.getMeasuredWidth();
        int height = contentView.getMeasuredHeight();
        View root = anchor.getRootView();
        int[] location = new int[2];
        anchor.getLocationInWindow(location);
        // Right edges line up with the anchor's, kept inside the window.
        int x = Math.max(0, Math.min(location[0] + anchor.getWidth() - width, root.getWidth() - width));
        int y = location[1] + anchor.getHeight();
        if (y + height > root.getHeight()) {
            // Example: an anchor at y 1800 that is 100 tall puts y at 1900. With a popup 400 tall
            // and a window 2000 tall, 1900 + 400 > 2000, so y becomes 1800 - 400 = 1400. It is
            // clamped to 0 when the popup is taller than the space above.
            y = Math.max(0, location[1] - height);
        }
        // x and y are window coordinates from getLocationInWindow, so they are applied with
        // top-start gravity.
        popupWindow.showAtLocation(anchor, Gravity.START | Gravity.TOP, x, y);
    }

    public void dismiss() {
        // Does nothing before the first show or when the popup is already closed.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Empty by default; subclasses override it to react whenever the popup closes, whatever the
     * cause.
     */
    @Override
    public void onDismiss() {
    }

    /**
     * The host of a popup menu: it supplies the entries and handles the one tapped.
     */
    public interface DismissListener {

        /**
         * The one required list: the entries a popup of this host shows.
         */
        List<MenuItem2> getMenuItems();

        /**
         * Receives the tapped entry and the view it was shown in.
         */
        void onMenuItemClick(MenuItem2 menuItem, View view);

        /** The main list of the host's "more" popup (MoreMenuPopup). */
        default List<MenuItem2> getSideMenuItems() {
            // Null means the host offers no such list; these defaults let a host implement only
            // the lists it uses.
            return null;
        }

        /** The choices a ColumnsMenu of kind 1 lists. */
        default List<MenuItem2> getPopupMenuItems() {
            return null;
        }

        /** The choices a ColumnsMenu of kind 2 lists. */
        default List<MenuItem2> getFooterMenuItems() {
            return null;
        }

        /** The choices a ColumnsMenu of kind 3 lists. */
        default List<MenuItem2> getHeaderMenuItems() {
            return null;
        }

        /** The choices a ColumnsMenu of kind 4 lists. */
        default List<MenuItem2> getMoreMenuItems() {
            return null;
        }
    }
}
