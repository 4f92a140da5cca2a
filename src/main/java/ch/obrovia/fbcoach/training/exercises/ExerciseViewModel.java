package ch.obrovia.fbcoach.training.exercises;

import java.io.Serializable;

/**
 * One row of an exercise list: the exercise and what the row shows beside its name. Programs
 * store it through Java serialization.
 */
public class ExerciseViewModel implements Serializable {

    private static final long serialVersionUID = 1L;

    public enum AdditionalInfo {
        None,
        NumberOfPlayers,
        ActionButton
    }

    private ExerciseDataModel exerciseDataModel;
    private AdditionalInfo additionalInfo = AdditionalInfo.None;

    public ExerciseDataModel getExerciseDataModel() {
        return exerciseDataModel;
    }

    public void setExerciseDataModel(ExerciseDataModel exerciseDataModel) {
        this.exerciseDataModel = exerciseDataModel;
    }

    public AdditionalInfo getAdditionalInfo() {
        return additionalInfo;
    }

    public void setAdditionalInfo(AdditionalInfo additionalInfo) {
        this.additionalInfo = additionalInfo;
    }
}
