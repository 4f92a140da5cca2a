package ch.obrovia.fbcoach.common;

/**
 * One row of the drawer menu: a section title, or an item with its icon (0 for none).
 */
public class DrawerMenuItemModel {

    private String text;
    private boolean subtitle;
    private int drawableId;

    public DrawerMenuItemModel(String text, boolean subtitle) {
        this.text = text;
        this.subtitle = subtitle;
    }

    public DrawerMenuItemModel(String text, int drawableId) {
        this.text = text;
        this.drawableId = drawableId;
    }

    public String getText() {
        return text;
    }

    public boolean isSubtitle() {
        return subtitle;
    }

    public int getDrawableId() {
        return drawableId;
    }
}
