/*
 * Displays a program's own exercise as two texts filled from the exercise given to setExercise. On
 * the action button it hands that exercise and the actions from setAvailableActions to
 * ExerciseDetailFragment.showActionDialog. Both values are plain fields that the caller sets;
 * nothing here creates or changes them.
 */
package ch.obrovia.fbcoach.program;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;
import ch.obrovia.fbcoach.training.NavigateableFragment;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDetailFragment;

/**
 * Shows an exercise the coach wrote into a program: its name and content. The action button
 * opens the action dialog with the available actions for it. setExercise must be called before
 * the view is created.
 */
public class CustomExerciseDetailFragment extends NavigateableFragment {

    private ExerciseDataModel exercise;
    private ActionDialogModel.ActionType[] availableActions;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_custom_exercise_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView nameText = (TextView) view.findViewById(R.id.customExerciseNameTxt);
        TextView contentText = (TextView) view.findViewById(R.id.customExerciseContentTxt);

        // The texts are filled once, here; a later call to setExercise does not update a view that
        // already exists.
        nameText.setText(exercise.getName());
        contentText.setText(exercise.getContent());
    }

    @Override
    public void actionButtonPressed() {
        // The parent's handling runs first, and then the dialog opens.
        super.actionButtonPressed();

        // availableActions is passed as stored, so it is null unless setAvailableActions was
        // called; what the dialog offers depends on that array.
        ExerciseDetailFragment.showActionDialog(getActivity(), exercise, availableActions, null);
    }

    public void setExercise(ExerciseDataModel exercise) {
        this.exercise = exercise;
    }

    public void setAvailableActions(ActionDialogModel.ActionType[] availableActions) {
        this.availableActions = availableActions;
    }
}
