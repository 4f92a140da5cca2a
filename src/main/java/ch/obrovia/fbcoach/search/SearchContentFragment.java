package ch.obrovia.fbcoach.search;

import android.os.Bundle;
import android.view.View;

import ch.obrovia.fbcoach.R;
import ch.obrovia.fbcoach.common.NavigationContentFragment;

/**
 * Hosts the search screens and always starts with the search field and its results in
 * contentContainer.
 */
public class SearchContentFragment extends NavigationContentFragment {

    public SearchContentFragment() {
        // Required empty public constructor
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        showRootFragment(new SearchOverviewFragment(), R.string.search);
    }
}
