package ch.obrovia.fbcoach.api;

/**
 * One exercise row as the content server sends it. imageData is the image as a Base64 string
 * (null or empty when there is none), contentPackage is 0 for free exercises, and lastUpdate is in
 * seconds since the epoch.
 */
public class ExerciseApiModel {

    private int id;
    private int category;
    private String name;
    private int difficulty;
    private int numberOfPlayers;
    private String content;
    private String duration;
    private String description;
    private String coaching;
    private String variations;
    private String imageOrVideoId;
    private String imageData;
    private int contentPackage;
    private int lastUpdate;

    public int getId() {
        return id;
    }

    public int getCategory() {
        return category;
    }

    public String getName() {
        return name;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public String getContent() {
        return content;
    }

    public String getDuration() {
        return duration;
    }

    public String getDescription() {
        return description;
    }

    public String getCoaching() {
        return coaching;
    }

    public String getVariations() {
        return variations;
    }

    public String getImageOrVideoId() {
        return imageOrVideoId;
    }

    public String getImageData() {
        return imageData;
    }

    public int getContentPackage() {
        return contentPackage;
    }

    public int getLastUpdate() {
        return lastUpdate;
    }
}
