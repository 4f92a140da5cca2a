/*
 * Shows the stored training programs as a list that the user can open, add to, rename and delete
 * from. The list arrives asynchronously: ProgramFetcherAsyncTask calls back
 * fetchedExerciseProgram, which fills the list. Later the add and edit dialogs call back
 * addProgramEntry, saveProgramEntry and deleteProgramEntry. Each change edits the shared program
 * list in place, refreshes listAdapter and writes the whole list through storageAdapter. A
 * single-level undo keeps only the most recently deleted entry and its index. Tapping an entry
 * opens ProgramEntryOverviewFragment through the host navigation callback.
 */
package ch.obrovia.fbcoach.program;

import android.os.Build;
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.AppInfoContainer;
import ch.obrovia.fbcoach.training.NavigateableFragment;

import java.util.ArrayList;
import java.util.List;

public class ProgramOverviewFragment extends NavigateableFragment implements IProgramFetcherAsyncTaskCallback, IAddProgramEntryFragmentCallback, IEditProgramEntryFragmentCallback {

    private ListView listView;
    private TextView noEntriesText;
    private ProgressBar progressBar;
    private Button addEntryButton;
    private Button undoButton;
    private ProgramStorageAdapter storageAdapter;
    private ProgramListAdapter listAdapter;
    /**
     * This one list object is shared with listAdapter and with any opened entry fragment, so it is
     * changed in place rather than replaced once loaded.
     */
    private List<ProgramEntryModel> program;
    /**
     * Holds only the most recent deletion; a second delete overwrites it, so only the last removed
     * entry can be brought back.
     */
    private ProgramEntryModel deletedItem;
    private int indexOfDeletedItem;

    public ProgramOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_program_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        addEntryButton = (Button) view.findViewById(R.id.addEntryButton);
        undoButton = (Button) view.findViewById(R.id.undoButton);
        listView = (ListView) view.findViewById(R.id.programListView);
        noEntriesText = (TextView) view.findViewById(R.id.noEntriesText);
        progressBar = (ProgressBar) view.findViewById(R.id.programProgressBar);

        // An indexOfDeletedItem of -1 means nothing can be undone. The list itself arrives later
        // through fetchedExerciseProgram, so program and listAdapter stay null, and the add button
        // disabled by the layout, until then.
        storageAdapter = new ProgramStorageAdapter(getActivity(), null);
        indexOfDeletedItem = -1;
        // Passing this as the callback makes the task report its result through
        // fetchedExerciseProgram.
        new ProgramFetcherAsyncTask(getActivity(), this).execute("");

        addEntryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayAddSetDialog();
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                undoDelete();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                // Returning true consumes the long press so the item click listener does not also
                // fire.
                displayEditDialog(position);
                return true;
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> a, final View v, final int position, long id) {
                // Without a navigation callback from the host, the tap is ignored.
                if (callback != null) {
                    ProgramEntryModel entryModel = program.get(position);
                    ProgramEntryOverviewFragment newFragment = new ProgramEntryOverviewFragment();
                    newFragment.setProgram(program);
                    newFragment.setSelectedProgramEntry(entryModel);

                    // The final argument is true only for a non-full version on KitKat or newer;
                    // every other case passes false.
                    if (!AppInfoContainer.isFullVersion() && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        callback.navigateToFragment(newFragment, entryModel.getName(), 1, true);
                    } else {
                        callback.navigateToFragment(newFragment, entryModel.getName(), 1, false);
                    }
                }
            }
        });
    }

    /**
     * Reinserting at the saved index puts the entry back where it was: deleting index 2 of 5
     * leaves 4, and undo inserts at 2 to give 5 again. The list is written and the undo state
     * cleared even when nothing was restored.
     */
    private void undoDelete() {
        if (indexOfDeletedItem >= 0 && deletedItem != null) {
            program.add(indexOfDeletedItem, deletedItem);
            listAdapter.notifyDataSetChanged();
        }

        indexOfDeletedItem = -1;
        deletedItem = null;
        storageAdapter.writePrograms(program);
        undoButton.setVisibility(View.GONE);

        // Deleting the last entry swapped the list for the empty text; restoring one must swap
        // them back.
        if (program.size() > 0) {
            listView.setVisibility(View.VISIBLE);
            noEntriesText.setVisibility(View.GONE);
        }
    }

    private void deleteItemAtIndex(int index) {
        indexOfDeletedItem = index;
        // The entry is kept before removal because it is needed for undo. The shortened list is
        // written at once, so undo has to write again to restore the stored state.
        deletedItem = program.get(index);

        program.remove(index);
        listAdapter.notifyDataSetChanged();

        storageAdapter.writePrograms(program);
        undoButton.setVisibility(View.VISIBLE);

        if (program.size() == 0) {
            listView.setVisibility(View.GONE);
            noEntriesText.setVisibility(View.VISIBLE);
        }

        Toast.makeText(getActivity(), getResources().getString(R.string.itemDeletedMessage), Toast.LENGTH_SHORT).show();
    }

    /**
     * Removing any dialog already shown under the same tag stops two copies from stacking. Adding
     * the transaction to the back stack lets Back close the dialog.
     */
    private void displayAddSetDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("AddProgramEntryFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        AddProgramEntryFragment newFragment = new AddProgramEntryFragment();
        newFragment.setCallback(this);
        newFragment.show(ft, "AddProgramEntryFragment");
    }

    private void displayEditDialog(int position) {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment prev = getActivity().getSupportFragmentManager().findFragmentByTag("EditProgramEntryFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        EditProgramEntryFragment newFragment = new EditProgramEntryFragment();
        newFragment.setCallback(this);
        // The dialog gets the position and current name and reports back with that same position
        // through saveProgramEntry or deleteProgramEntry.
        newFragment.setProgramData(position, program.get(position).getName());
        newFragment.show(ft, "EditProgramEntryFragment");
    }

    @Override
    public void fetchedExerciseProgram(List<ProgramEntryModel> program) {
        // The async result can arrive after the fragment has been detached, so the views are only
        // touched while it is still added. A null result is treated as an empty program.
        if (isAdded() && getActivity() != null) {
            this.program = program;

            if (this.program == null) {
                this.program = new ArrayList<ProgramEntryModel>();
            }

            progressBar.setVisibility(View.GONE);
            addEntryButton.setEnabled(true);

            // The adapter is only created for a non-empty list, so listAdapter stays null on the
            // empty path until the first entry is added.
            if (this.program.size() > 0) {
                listAdapter = new ProgramListAdapter(getActivity(), R.id.programListView, this.program);
                listView.setAdapter(listAdapter);
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                listView.startAnimation(fadeInAnimation);
                listView.setVisibility(View.VISIBLE);
            } else {
                Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
                noEntriesText.startAnimation(fadeInAnimation);
                noEntriesText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void addProgramEntry(ProgramEntryModel newModel) {
        // The list view is gone when no entries were loaded or after the last one was deleted, so
        // it is faded back in here.
        if (listView.getVisibility() == View.GONE) {
            noEntriesText.setVisibility(View.GONE);

            Animation fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
            listView.startAnimation(fadeInAnimation);

            listView.setVisibility(View.VISIBLE);
        }
        // With an empty list there may be no adapter yet, so a new one is created and attached.
        // Otherwise the existing adapter only needs a refresh.
        if (program.size() == 0) {
            program.add(newModel);
            listAdapter = new ProgramListAdapter(getActivity(), R.id.programListView, program);
            listView.setAdapter(listAdapter);
        } else {
            program.add(newModel);
            listAdapter.notifyDataSetChanged();
        }

        storageAdapter.writePrograms(program);
    }

    @Override
    public void saveProgramEntry(int position, String programEntryName) {
        // Renaming only happens once the program is loaded and has entries.
        if (program != null && program.size() > 0) {
            program.get(position).setName(programEntryName);
            listAdapter.notifyDataSetChanged();

            storageAdapter.writePrograms(program);
        }
    }

    @Override
    public void deleteProgramEntry(int position) {
        deleteItemAtIndex(position);
    }
}
