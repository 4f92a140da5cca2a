package ch.obrovia.fbcoach.training;

import android.os.Bundle;
import android.view.View;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;
import ch.obrovia.fbcoach.training.categories.CategoriesOverviewFragment;

/**
 * Hosts the training screens and always starts with the top-level categories in contentContainer.
 */
public class TrainingContentFragment extends NavigationContentFragment {

    public TrainingContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showRootFragment(new CategoriesOverviewFragment(), R.string.training);
    }
}
