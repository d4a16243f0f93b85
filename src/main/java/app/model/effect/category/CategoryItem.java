/*
 * A plain value for one row of the filter categories: the icon and name are resource ids, while
 * the colour is kept as given and drawn directly rather than looked up again.
 */
package app.model.effect.category;

/**
 * One group of the editors' filter lists: its icon, its name and the colour its label and the
 * chosen filter's mark are drawn in.
 */
public class CategoryItem {

    private final int iconRes;
    private final int nameRes;
    private final int color;

    public CategoryItem(int iconRes, int nameRes, int color) {
        this.iconRes = iconRes;
        this.nameRes = nameRes;
        this.color = color;
    }

    public int getIconRes() {
        return iconRes;
    }

    /** The name's string resource. */
    public int getName() {
        return nameRes;
    }

    public int getColor() {
        return color;
    }
}
