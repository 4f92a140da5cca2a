package ch.obrovia.fbcoach.training.exercises;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;

import java.util.List;

/**
 * One row per exercise with its name, difficulty and additional info: the number of players, or
 * an action button that is reported to the callback with the row position. Rows of disabled
 * packet exercises are dimmed and marked as locked.
 */
public class ExerciseListAdapter extends ArrayAdapter<ExerciseViewModel> {

    private List<ExerciseViewModel> items;
    private IExerciseListAdapterCallback callback;

    public ExerciseListAdapter(Context context, int textViewResourceId, List<ExerciseViewModel> objects, IExerciseListAdapterCallback callback) {
        super(context, textViewResourceId, objects);

        this.items = objects;
        this.callback = callback;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ExerciseViewModel model = items.get(position);

        // inflate a new row if there is no view to reuse
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.list_row_exercise_item, null);
        }

        if (model != null) {
            ExerciseDataModel exercise = model.getExerciseDataModel();
            TextView nameText = (TextView) convertView.findViewById(R.id.exerciseNameText);
            TextView difficultyText = (TextView) convertView.findViewById(R.id.exerciseDifficultyText);
            TextView playersText = (TextView) convertView.findViewById(R.id.exercisePlayersText);
            TextView lockedText = (TextView) convertView.findViewById(R.id.exerciseLockedText);
            Button actionButton = (Button) convertView.findViewById(R.id.exerciseActionButton);

            nameText.setText(exercise.getName());
            difficultyText.setText(getDifficultyString(exercise.getDifficulty()));

            // Rows are reused, so both kinds of additional info are hidden first.
            playersText.setVisibility(View.GONE);
            actionButton.setVisibility(View.GONE);
            if (model.getAdditionalInfo() == ExerciseViewModel.AdditionalInfo.NumberOfPlayers) {
                playersText.setText(getNumberOfPlayersString(exercise.getNumberOfPlayers()));
                playersText.setVisibility(View.VISIBLE);
            } else if (model.getAdditionalInfo() == ExerciseViewModel.AdditionalInfo.ActionButton) {
                actionButton.setVisibility(View.VISIBLE);
                actionButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (callback != null) {
                            callback.listItemActionButtonPressed(position);
                        }
                    }
                });
            }

            boolean locked = exercise instanceof ExerciseDataModelPacket && !((ExerciseDataModelPacket) exercise).isEnabled();
            lockedText.setVisibility(locked ? View.VISIBLE : View.GONE);
            convertView.setAlpha(locked ? 0.5f : 1f);
        }

        return convertView;
    }

    /**
     * 2 is medium and 3 is hard; any other value is easy.
     */
    private String getDifficultyString(int difficulty) {
        switch (difficulty) {
            case 2:
                return getContext().getString(R.string.difficulty_medium);
            case 3:
                return getContext().getString(R.string.difficulty_hard);
            default:
                return getContext().getString(R.string.difficulty_easy);
        }
    }

    /**
     * 1 is a single or partner exercise and 2 a group exercise; any other value is a team one.
     */
    private String getNumberOfPlayersString(int numberOfPlayers) {
        switch (numberOfPlayers) {
            case 1:
                return getContext().getString(R.string.singlePartnerExercise);
            case 2:
                return getContext().getString(R.string.groupExercise);
            default:
                return getContext().getString(R.string.teamExercise);
        }
    }
}
