package ch.obrovia.fbcoach.training.exercises;

import android.content.Context;
import android.os.AsyncTask;

import ch.obrovia.fbcoach.common.database.MyCoachDatabase;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Reads the exercises of one category from the database off the main thread, sorts them by the
 * column asked and hands them to the callback as list rows. Exercises of a content package come
 * as ExerciseDataModelPacket, enabled as the database read sets them.
 */
public class ExerciseFetcherAsyncTask extends AsyncTask<String, Void, List<ExerciseViewModel>> {

    public enum SortColumn {
        Difficulty,
        Name,
        NumberOfPlayers
    }

    private Context context;
    private IExerciseFetcherAsyncTaskCallback callback;
    private int categoryId;
    private SortColumn sortColumn;

    public ExerciseFetcherAsyncTask(Context context, IExerciseFetcherAsyncTaskCallback callback, int categoryId, SortColumn sortColumn) {
        this.context = context.getApplicationContext();
        this.callback = callback;
        this.categoryId = categoryId;
        this.sortColumn = sortColumn;
    }

    @Override
    protected List<ExerciseViewModel> doInBackground(String... params) {
        MyCoachDatabase db = new MyCoachDatabase(context);
        List<ExerciseDataModel> exercises = db.getExercises(categoryId);

        // Names are compared with the rules of the current locale, so "Ü" sorts beside "U".
        // Difficulty and number of players keep exercises of equal value in name order.
        final Collator collator = Collator.getInstance();
        Collections.sort(exercises, new Comparator<ExerciseDataModel>() {
            @Override
            public int compare(ExerciseDataModel lhs, ExerciseDataModel rhs) {
                int result = 0;
                if (sortColumn == SortColumn.Difficulty) {
                    result = Integer.compare(lhs.getDifficulty(), rhs.getDifficulty());
                } else if (sortColumn == SortColumn.NumberOfPlayers) {
                    result = Integer.compare(lhs.getNumberOfPlayers(), rhs.getNumberOfPlayers());
                }
                if (result == 0) {
                    result = collator.compare(lhs.getName(), rhs.getName());
                }
                return result;
            }
        });

        List<ExerciseViewModel> result = new ArrayList<>();
        for (ExerciseDataModel exercise : exercises) {
            ExerciseViewModel viewModel = new ExerciseViewModel();
            viewModel.setExerciseDataModel(exercise);
            result.add(viewModel);
        }
        return result;
    }

    @Override
    protected void onPostExecute(List<ExerciseViewModel> exercises) {
        callback.exercisesFetched(exercises);
    }
}
