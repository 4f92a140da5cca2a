/*
 * A plain data holder: each getter returns the field as last set and each setter stores its
 * argument unchanged, with no checks, so whoever builds one sets every field it needs.
 */
package ch.obrovia.fbcoach.training.exercises;

import java.io.Serializable;

/**
 * One exercise. Standard exercises come from the content database; custom exercises are the ones
 * a user adds to a program with a name and a content text only. Programs and favorites store it
 * through Java serialization.
 */
public class ExerciseDataModel implements Serializable {

    /**
     * Fixed so that stored programs and favorites still deserialize after fields are added or
     * removed; changing it makes those stored objects unreadable.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Constants are serialized by name, so renaming one breaks stored objects.
     */
    public enum ExerciseType {
        Standard,
        Custom
    }

    private int id;
    private String name;
    private String content;
    private String duration;
    private String description;
    private String coaching;
    private String variations;
    /**
     * 2 is shown as medium and 3 as hard; any other value, including an unset 0, is shown as easy.
     */
    private int difficulty;
    /**
     * 1 is shown as a single or partner exercise and 2 as a group one; any other value, including
     * an unset 0, is shown as a team exercise.
     */
    private int numberOfPlayers;
    /**
     * An image id, or a video file name such as "123.mp4" for video exercises.
     */
    private String imageOrVideoId;
    /**
     * The detail view hides the image when this model or its bytes are null or empty.
     */
    private ExerciseImageModel imageModel;
    /**
     * Left as Standard unless set; only Custom opens the custom detail page.
     */
    private ExerciseType exerciseType = ExerciseType.Standard;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCoaching() {
        return coaching;
    }

    public void setCoaching(String coaching) {
        this.coaching = coaching;
    }

    public String getVariations() {
        return variations;
    }

    public void setVariations(String variations) {
        this.variations = variations;
    }

    public int getDifficulty() {
        return difficulty;
    }

    public void setDifficulty(int difficulty) {
        this.difficulty = difficulty;
    }

    public int getNumberOfPlayers() {
        return numberOfPlayers;
    }

    public void setNumberOfPlayers(int numberOfPlayers) {
        this.numberOfPlayers = numberOfPlayers;
    }

    /**
     * openExercise calls contains on this for every non-custom exercise, so those need a non-null
     * value.
     */
    public String getImageOrVideoId() {
        return imageOrVideoId;
    }

    public void setImageOrVideoId(String imageOrVideoId) {
        this.imageOrVideoId = imageOrVideoId;
    }

    public ExerciseImageModel getImageModel() {
        return imageModel;
    }

    public void setImageModel(ExerciseImageModel imageModel) {
        this.imageModel = imageModel;
    }

    public ExerciseType getExerciseType() {
        return exerciseType;
    }

    public void setExerciseType(ExerciseType exerciseType) {
        this.exerciseType = exerciseType;
    }
}
