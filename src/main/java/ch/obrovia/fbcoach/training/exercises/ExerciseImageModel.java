package ch.obrovia.fbcoach.training.exercises;

import java.io.Serializable;

/**
 * The picture of an exercise as the encoded image bytes (e.g. PNG), kept with the exercise.
 */
public class ExerciseImageModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private byte[] imageData;

    public byte[] getImageData() {
        return imageData;
    }

    public void setImageData(byte[] imageData) {
        this.imageData = imageData;
    }
}
