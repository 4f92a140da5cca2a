package ch.obrovia.fbcoach.search;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;
import ch.obrovia.fbcoach.common.database.MyCoachDatabase;
import ch.obrovia.fbcoach.training.NavigateableFragment;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDetailFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * A search field and the exercises whose names contain the typed text. Tapping a result opens
 * its details through the navigation callback.
 */
public class SearchOverviewFragment extends NavigateableFragment {

    private EditText searchField;
    private TextView searchInfoText;
    private ListView listView;

    /**
     * Replaced on every search. List positions index into it.
     */
    private List<ExerciseDataModel> results = new ArrayList<>();
    private String query = "";

    public SearchOverviewFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_search_overview, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        searchField = (EditText) view.findViewById(R.id.searchField);
        searchInfoText = (TextView) view.findViewById(R.id.searchInfoText);
        listView = (ListView) view.findViewById(R.id.searchResultsListView);

        view.findViewById(R.id.searchButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                search();
            }
        });
        searchField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    search();
                    return true;
                }
                return false;
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (callback != null)
                    ExerciseDetailFragment.openExercise(getActivity(), callback, results.get(position),
                            new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.SEND_BY_MAIL, ActionDialogModel.ActionType.ADD_TO_FAVORITES, ActionDialogModel.ActionType.ADD_TO_PROGRAM});
            }
        });

        // Coming back from a detail page rebuilds the view; the last results are shown again.
        showResults();
    }

    /**
     * An empty query searches nothing and says so. Otherwise the names are searched off the main
     * thread.
     */
    private void search() {
        final String typedQuery = searchField.getText().toString().trim();
        query = typedQuery;
        results = new ArrayList<>();
        if (typedQuery.length() == 0) {
            showResults();
            return;
        }

        final Context context = getActivity().getApplicationContext();
        new AsyncTask<String, Void, List<ExerciseDataModel>>() {
            @Override
            protected List<ExerciseDataModel> doInBackground(String... params) {
                return new MyCoachDatabase(context).searchExercises(params[0]);
            }

            @Override
            protected void onPostExecute(List<ExerciseDataModel> exercises) {
                // The answer can arrive after the user has left the screen, or after a newer
                // search was started.
                if (getView() == null || !typedQuery.equals(query))
                    return;
                results = exercises;
                showResults();
            }
        }.execute(typedQuery);
    }

    /**
     * Lists the current results, or a text for an empty query or a query without a match.
     */
    private void showResults() {
        List<String> names = new ArrayList<>();
        for (ExerciseDataModel exercise : results)
            names.add(exercise.getName());
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_row_exercise_name, R.id.exerciseNameText, names));

        if (query.length() == 0) {
            searchInfoText.setText(R.string.searchEmptyQuery);
        } else if (results.isEmpty()) {
            searchInfoText.setText(getString(R.string.searchNoResults, query));
        }
        listView.setVisibility(results.isEmpty() ? View.GONE : View.VISIBLE);
        searchInfoText.setVisibility(results.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
