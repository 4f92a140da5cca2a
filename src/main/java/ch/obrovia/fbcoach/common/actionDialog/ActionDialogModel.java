package ch.obrovia.fbcoach.common.actionDialog;

/**
 * One entry of the action dialog: what it does, its title and its icon.
 */
public class ActionDialogModel {

    public enum ActionType {
        SEND_BY_MAIL,
        ADD_TO_FAVORITES,
        ADD_TO_PROGRAM,
        CREATE_PDF
    }

    private ActionType type;
    private String title;
    private int icon;

    public ActionType getType() {
        return type;
    }

    public void setType(ActionType type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }
}
