package ch.obrovia.fbcoach.favorites;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.MyAppContext;
import ch.obrovia.fbcoach.common.NavigationContentFragment;
import ch.obrovia.fbcoach.common.actionDialog.ActionDialogModel;
import ch.obrovia.fbcoach.training.NavigateableFragment;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModel;
import ch.obrovia.fbcoach.training.exercises.ExerciseDataModelPacket;
import ch.obrovia.fbcoach.training.exercises.ExerciseDetailFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Hosts the favorites screens and always starts with the list of saved favorites in
 * contentContainer.
 */
public class FavoritesContentFragment extends NavigationContentFragment {

    public FavoritesContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showRootFragment(new FavoritesOverviewFragment(), R.string.favorites);
    }

    //**********************************************************************************************

    /**
     * Lists the favorites kept by FavoritesStorageAdapter, sorted by name. Tapping one opens its
     * details through the navigation callback; with none saved a text says so.
     */
    public static class FavoritesOverviewFragment extends NavigateableFragment
            implements FavoritesStorageAdapter.FavoritesStorageCallback {

        private ListView listView;
        private TextView noFavoritesText;
        private FavoritesStorageAdapter storageAdapter;

        /**
         * Replaced on every load. List positions index into it.
         */
        private List<ExerciseDataModel> favorites = new ArrayList<>();

        public FavoritesOverviewFragment() {
            // Required empty public constructor
        }

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container,
                                 Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_favorites_overview, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            super.onViewCreated(view, savedInstanceState);

            listView = (ListView) view.findViewById(R.id.favoritesListView);
            noFavoritesText = (TextView) view.findViewById(R.id.noFavoritesText);

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if (callback != null)
                        ExerciseDetailFragment.openExercise(getActivity(), callback, favorites.get(position),
                                new ActionDialogModel.ActionType[]{ActionDialogModel.ActionType.SEND_BY_MAIL, ActionDialogModel.ActionType.ADD_TO_PROGRAM});
                }
            });

            // The view is rebuilt when the user comes back from a detail page, so the list is
            // read anew each time.
            storageAdapter = new FavoritesStorageAdapter(getActivity(), this);
            storageAdapter.loadFavoriteExercises();
        }

        @Override
        public void favoritesLoaded(HashMap<Integer, ExerciseDataModel> resultExercises) {
            // The answer can arrive after the user has left the screen.
            if (!isAdded() || getView() == null)
                return;

            favorites = new ArrayList<>();
            if (resultExercises != null)
                favorites.addAll(resultExercises.values());
            Collections.sort(favorites, new Comparator<ExerciseDataModel>() {
                @Override
                public int compare(ExerciseDataModel lhs, ExerciseDataModel rhs) {
                    return lhs.getName().compareToIgnoreCase(rhs.getName());
                }
            });

            // A stored packet exercise keeps the state it had when it was saved, so it is
            // unlocked again here from the current purchases and subscription.
            MyAppContext application = (MyAppContext) getActivity().getApplication();
            Set<Integer> purchasedPackages = application.getPurchasedPackagesAsInts();
            List<String> names = new ArrayList<>();
            for (ExerciseDataModel exercise : favorites) {
                if (exercise instanceof ExerciseDataModelPacket) {
                    ExerciseDataModelPacket packet = (ExerciseDataModelPacket) exercise;
                    packet.setEnabled(application.isSubscriptionActive() || purchasedPackages.contains(packet.getPacketId()));
                }
                names.add(exercise.getName());
            }

            listView.setAdapter(new ArrayAdapter<String>(getActivity(), R.layout.list_row_exercise_name, R.id.exerciseNameText, names));
            listView.setVisibility(favorites.isEmpty() ? View.GONE : View.VISIBLE);
            noFavoritesText.setVisibility(favorites.isEmpty() ? View.VISIBLE : View.GONE);
        }

        @Override
        public void favoritesSaved() {
            // A save through this adapter changes what is stored, so the list is read again.
            storageAdapter.loadFavoriteExercises();
        }
    }
}
