/*
 * Lets the user pick a stored training program and append the current exercise to it, or first
 * create a new program. When the view is created, the programs load asynchronously, and
 * fetchedExerciseProgram replaces the progress bar with either the list or an empty-state text.
 * Tapping a program appends the exercise, writes the whole list back and dismisses. The add button
 * opens a nested entry dialog, whose addProgramEntry callback appends the new program, refreshes
 * the list and saves. The program field is the list that the adapter shows and that both writes
 * store.
 */
package ch.obrovia.fbcoach.common.actionDialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.program.AddProgramEntryFragment;
import ch.obrovia.fbcoach.program.IAddProgramEntryFragmentCallback;
import ch.obrovia.fbcoach.program.IProgramFetcherAsyncTaskCallback;
import ch.obrovia.fbcoach.program.ProgramEntryModel;
import ch.obrovia.fbcoach.program.ProgramFetcherAsyncTask;
import ch.obrovia.fbcoach.program.ProgramStorageAdapter;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseViewModel;

import java.util.ArrayList;
import java.util.List;

public class AddToProgramDialogFragment extends DialogFragment implements IProgramFetcherAsyncTaskCallback, IAddProgramEntryFragmentCallback {

    private ExerciseDataModel exercise;
    private ListView listView;
    private Button addButton;
    private TextView hintText;
    private ProgressBar progressBar;
    private TextView noEntriesText;
    private ProgramStorageAdapter storageAdapter;
    /**
     * Null until the fetch returns or a program is created; after that it is the list the adapter
     * shows and writePrograms stores.
     */
    private List<ProgramEntryModel> program;
    /**
     * Null until a non-empty list is shown; addProgramEntry uses that to pick its path.
     */
    private ActionDialogProgramListAdapter listAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getDialog().setTitle(getResources().getString(R.string.select_program));
        return inflater.inflate(R.layout.fragment_add_to_program_dialog, container, false);
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        addButton = (Button)view.findViewById(R.id.addEntryButton);
        hintText = (TextView)view.findViewById(R.id.hintText);
        listView = (ListView)view.findViewById(R.id.listView);
        progressBar = (ProgressBar)view.findViewById(R.id.progressBar);
        noEntriesText = (TextView)view.findViewById(R.id.noEntriesText);
        // Created with a null callback, so completion of the writes is not reported back.
        storageAdapter = new ProgramStorageAdapter(getActivity(), null);
        // Runs in the background; the result comes back through fetchedExerciseProgram.
        new ProgramFetcherAsyncTask(getActivity(), this).execute("");
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position matches this list because the adapter was built on the same list
                // object.
                ProgramEntryModel activeProgramEntry = program.get(position);
                ExerciseViewModel viewExercise = new ExerciseViewModel();
                // This changes the exercise object the host passed in, not a copy.
                exercise.setExerciseType(ExerciseDataModel.ExerciseType.Standard);
                viewExercise.setExerciseDataModel(exercise);
                activeProgramEntry.getProgramExercises().add(viewExercise);
                // The whole list is written, not just the changed entry.
                storageAdapter.writePrograms(program);
                dismiss();
            }
        });
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                displayAddProgramDialog();
            }
        });
    }

    /**
     * Displays the input dialog to create a new training program
     */
    private void displayAddProgramDialog(){
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        // Any earlier entry dialog with the same tag is removed first, so only one is shown.
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("AddProgramEntryFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // Being on the back stack lets Back close the entry dialog and return here.
        ft.addToBackStack(null);

        // Create and show the dialog.
        AddProgramEntryFragment newFragment = new AddProgramEntryFragment();
        // The new program comes back through addProgramEntry.
        newFragment.setCallback(this);
        newFragment.show(ft, "AddProgramEntryFragment");
    }

    /**
     * Callback method implementation, gets triggered when the programs have been fetched
     * @param program The fetched list of ProgramEntryModels
     */
    @Override
    public void fetchedExerciseProgram(List<ProgramEntryModel> program) {
        // The fetch can finish after the dialog has been dismissed, when there is no activity left.
        if (!isAdded())
            return;
        // A null result is treated as no programs, so the empty-state branch below handles it.
        if (program == null)
            program = new ArrayList<>();
        this.program = program;
        Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        if (program.size() > 0){
            listView.startAnimation(fadeInAnim);
            hintText.startAnimation(fadeInAnim);

            listView.setVisibility(View.VISIBLE);
            hintText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            listAdapter = new ActionDialogProgramListAdapter(getActivity(), R.id.listView, program);
            listView.setAdapter(listAdapter);
        }
        else {
            noEntriesText.startAnimation(fadeInAnim);

            noEntriesText.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        }
        // The add button is shown in both branches, so a first program can always be created.
        addButton.startAnimation(fadeInAnim);
        addButton.setVisibility(View.VISIBLE);
    }

    /**
     * Sets the exercise that needs to be added to a program
     * @param exercise The exercise to add to a program
     */
    public void setExercise(ExerciseDataModel exercise) {
        this.exercise = exercise;
    }

    /**
     * Callback method implementation, gets triggered when a new program entry is added
     * @param entry The newly added program entry
     */
    @Override
    public void addProgramEntry(ProgramEntryModel entry) {
        // Append path: a non-empty list is already shown, so the entry is added and the adapter
        // refreshed.
        if (listAdapter != null && program != null && program.size() != 0){
            program.add(entry);
            listAdapter.notifyDataSetChanged();
        }
        else{
            // Covers the cases where no list is shown yet: the fetch found nothing, returned null,
            // or has not returned. A fresh list holding only the new entry replaces any earlier
            // value.
            program = new ArrayList<>();
            program.add(entry);
            listAdapter = new ActionDialogProgramListAdapter(getActivity(), R.id.listView, program);
            listView.setAdapter(listAdapter);
            Animation fadeInAnim = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            listView.startAnimation(fadeInAnim);

            listView.setVisibility(View.VISIBLE);

            hintText.startAnimation(fadeInAnim);

            hintText.setVisibility(View.VISIBLE);
            // Hides the empty-state text that the fetch may have shown.
            noEntriesText.setVisibility(View.GONE);
        }

        // The whole list is written, so the new program is stored even if no exercise is added
        // afterwards.
        storageAdapter.writePrograms(program);
    }
}
