package ch.obrovia.fbcoach.common.actionDialog;

import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;

/**
 * Implemented by the screens that open an ActionDialogFragment and add its exercise to a program.
 */
public interface IActionDialogFragmentCallback {

    void addExerciseToDailyProgram(ExerciseDataModel exercise);
}
