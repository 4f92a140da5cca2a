/*
 * Receives the exercise AddProgramExerciseFragment builds from name and content.
 */
package ch.obrovia.fbcoach.program;

import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;

public interface IAddProgramExerciseFragmentCallback {
    void addProgramExercise(ExerciseDataModel exerciseDataModel);
}
