package ch.obrovia.fbcoach.training.exercises;

import java.util.List;

/**
 * Receives the exercises read by ExerciseFetcherAsyncTask, on the main thread.
 */
public interface IExerciseFetcherAsyncTaskCallback {
    void exercisesFetched(List<ExerciseViewModel> exercises);
}
