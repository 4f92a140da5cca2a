package ch.obrovia.fbcoach.training.categories;

import java.io.Serializable;

/**
 * A category of exercises: its id and its title in the content language. Serializable, so it can
 * be kept in a fragment's saved state.
 */
public class CategoryDataModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private int id;
    private String title;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
