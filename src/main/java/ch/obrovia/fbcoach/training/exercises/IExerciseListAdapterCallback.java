package ch.obrovia.fbcoach.training.exercises;

/**
 * Told when the action button of an exercise row is pressed.
 */
public interface IExerciseListAdapterCallback {

    void listItemActionButtonPressed(int index);
}
