/*
 * Shows a dialog with a name field and a content field. Save trims the name and refuses it if
 * empty; otherwise it builds a new ExerciseDataModel from both fields, passes it to the callback
 * and closes. setCallback must be called before save is pressed, because the handler calls the
 * callback without a check.
 */
package ch.obrovia.fbcoach.program;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;

/**
 * Asks for the name and content of an exercise of the coach's own and hands it to the callback.
 * An empty name is refused and the dialog stays open; the content may be empty.
 */
public class AddProgramExerciseFragment extends DialogFragment {

    private IAddProgramExerciseFragmentCallback callback;
    private EditText nameEdit;
    private EditText contentEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.program_new_exercise));
        return inflater.inflate(R.layout.dialog_add_program_exercise, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) view.findViewById(R.id.exerciseNameEdit);
        contentEdit = (EditText) view.findViewById(R.id.exerciseContentEdit);
        Button saveButton = (Button) view.findViewById(R.id.exerciseSaveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the name is trimmed, so a name of blanks is refused: "   " becomes "" and
                // the field shows the error.
                String name = nameEdit.getText().toString().trim();
                if (name.isEmpty()) {
                    nameEdit.setError(getResources().getString(R.string.program_name_empty));
                    return;
                }

                ExerciseDataModel exercise = new ExerciseDataModel();
                exercise.setName(name);
                // The content is stored untrimmed, so leading spaces and line breaks in the typed
                // text are kept.
                exercise.setContent(contentEdit.getText().toString());
                // Name and content are the only fields set; the rest keep what the
                // ExerciseDataModel constructor leaves in them.
                callback.addProgramExercise(exercise);
                dismiss();
            }
        });
    }

    public void setCallback(IAddProgramExerciseFragmentCallback callback) {
        this.callback = callback;
    }
}
