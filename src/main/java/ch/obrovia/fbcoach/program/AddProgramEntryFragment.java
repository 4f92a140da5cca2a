/*
 * Shows a dialog with one name field and a save button. Save trims the name and refuses it if
 * empty; otherwise it wraps the name in a new ProgramEntryModel, passes it to the callback and
 * closes. setCallback must be called before save is pressed, because the handler calls the
 * callback without a null check.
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
 * Asks for the name of a new program and hands the new entry to the callback. An empty name is
 * refused and the dialog stays open.
 */
public class AddProgramEntryFragment extends DialogFragment {

    private IAddProgramEntryFragmentCallback callback;
    private EditText nameEdit;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.program_new_program));
        return inflater.inflate(R.layout.dialog_add_program_entry, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        nameEdit = (EditText) view.findViewById(R.id.programNameEdit);
        Button saveButton = (Button) view.findViewById(R.id.programSaveButton);

        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns a name of only spaces into an empty one, so "   " is refused
                // while " U12 " is saved as "U12".
                String name = nameEdit.getText().toString().trim();
                if (name.isEmpty()) {
                    nameEdit.setError(getResources().getString(R.string.program_name_empty));
                    // Returning without dismiss keeps the dialog open with the error shown at the
                    // field, so the user can correct the name.
                    return;
                }

                ProgramEntryModel entry = new ProgramEntryModel();
                // Only the name is set; every other field of the entry keeps what the
                // ProgramEntryModel constructor gives it.
                entry.setName(name);
                callback.addProgramEntry(entry);
                dismiss();
            }
        });
    }

    public void setCallback(IAddProgramEntryFragmentCallback callback) {
        this.callback = callback;
    }
}
