/*
 * Shows a dialog whose name field starts with the name given to setProgramData. Save trims the
 * text, refuses an empty one, and otherwise reports the position and new name to the callback;
 * delete reports only the position. Either action closes the dialog afterwards. The position is
 * passed back unchanged, so it is the caller's own index into its list, and the callback must be
 * set before either button is pressed.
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

/**
 * Renames or deletes the program at the given position. setProgramData must be called before the
 * dialog is shown. An empty name is refused, as when adding.
 */
public class EditProgramEntryFragment extends DialogFragment {

    private IEditProgramEntryFragmentCallback callback;
    private int position;
    private String name;
    private EditText nameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.program_edit_program));
        return inflater.inflate(R.layout.dialog_edit_program_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) view.findViewById(R.id.programNameEdit);
        Button saveButton = (Button) view.findViewById(R.id.programSaveButton);
        Button deleteButton = (Button) view.findViewById(R.id.programDeleteButton);

        // If setProgramData was never called, name is null and the field starts empty.
        nameEdit.setText(name);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name is trimmed as when adding, so a rename to "  " is refused and " A " is
                // saved as "A".
                String newName = nameEdit.getText().toString().trim();
                if (newName.isEmpty()) {
                    nameEdit.setError(getResources().getString(R.string.program_name_empty));
                    return;
                }

                callback.saveProgramEntry(position, newName);
                dismiss();
            }
        });

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Delete asks for no confirmation and ignores the name field, even when it is
                // empty.
                callback.deleteProgramEntry(position);
                dismiss();
            }
        });
    }

    public void setCallback(IEditProgramEntryFragmentCallback callback) {
        this.callback = callback;
    }

    /**
     * This only stores the values; they take effect when onViewCreated and the click handlers read
     * them.
     */
    public void setProgramData(int position, String name) {
        this.position = position;
        this.name = name;
    }
}
