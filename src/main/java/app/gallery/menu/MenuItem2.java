/*
 * Holds one popup menu entry: an int that both labels and identifies it, plus three display flags.
 * Instances come only from the static factories, and each factory sets at most one of the submenu
 * and checked flags. The enabled flag stays true until setEnabled changes it.
 */
package app.gallery.menu;

/**
 * One entry of a popup menu. The title string id also identifies the entry, so click handlers
 * compare {@link #getTitleRes()} with the R.string id they offered. Entries of a number choice (a
 * column count) carry the number itself instead of a string id.
 */
public class MenuItem2 {

    /**
     * Either an R.string id or, for number choices, the plain number; it never changes after
     * creation.
     */
    private final int titleRes;
    /** Opens a further popup (drawn with an arrow) instead of acting at once. */
    private boolean subMenu;
    /** Marks the current choice of a choice list. */
    private boolean checked;
    /**
     * Starts true, so entries from every factory are tappable unless turned off.
     */
    private boolean enabled = true;

    private MenuItem2(int titleRes) {
        this.titleRes = titleRes;
    }

    public static MenuItem2 create(int titleRes) {
        return new MenuItem2(titleRes);
    }

    /** An entry that opens a further popup of choices. */
    public static MenuItem2 createMenu(int titleRes) {
        MenuItem2 item = new MenuItem2(titleRes);
        item.subMenu = true;
        return item;
    }

    /** A choice entry shown as the current one. */
    public static MenuItem2 createChecked(int titleRes) {
        MenuItem2 item = new MenuItem2(titleRes);
        item.checked = true;
        return item;
    }

    public int getTitleRes() {
        return titleRes;
    }

    public boolean isSubMenu() {
        return subMenu;
    }

    public boolean isChecked() {
        return checked;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /** A disabled entry is shown dimmed and cannot be tapped. */
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
