package ch.obrovia.fbcoach.tips;

import java.io.Serializable;

/**
 * One training tip: a title for the overview row and the content the detail view shows.
 */
public class TrainingTipModel implements Serializable {

    private String title;
    private String content;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
